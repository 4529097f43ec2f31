/*
 * Shows the user's saved expressions in three modes: favorites, DIY, and recently used. The three
 * top-level groups sit in an expandable list, and their sub-categories come from the local store.
 * Each load runs on a new background thread and posts a Message with a numeric `what` code to the
 * single Handler. The Handler then replaces the shared lists on the main thread and refreshes the
 * adapters. The current mode is kept in the "favoriteselectflag" preference (0 favorites, 1 DIY, 2
 * recent), and every click, long-click, dialog action and broadcast reads that value to decide
 * what to reload.
 */
package com.belrerel.yanwenzi.business.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.adapter2.CategoryAdapter;
import com.belrerel.yanwenzi.business.adapter2.CategoryExpandableAdapter;
import com.belrerel.yanwenzi.business.favorite.FavoriteExpressionAdapter;
import com.belrerel.yanwenzi.business.dao.ExpressionDatabase;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.model.CategoryModel;
import com.belrerel.yanwenzi.business.model.ExpressionModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.business.service.ExpressionService;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.DensityUtil;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Copies tapped expressions via the inherited copyToClipboard. Uses the inherited localStore and
 * expressionApi for storage and upload.
 */
public class FavoriteExpressionFragment extends ClipboardFragment {
	/**
	 * Backing list of the expression ListView, refilled in place only by the Handler. Row 0 may be
	 * a placeholder: the DIY "add" row, or a hint row with category id -1 when favorites are
	 * empty.
	 */
	private List<ExpressionModel> expressions;
	private ListView expressionListView;

	/**
	 * One CategoryModel per categoryTable row, in the same order, so a group position is also an
	 * index here.
	 */
	private List<CategoryModel> categories;
	private ExpandableListView categoryListView;

	private View rootView;

	private CategoryExpandableAdapter categoryAdapter;
	private FavoriteExpressionAdapter expressionAdapter;
	/**
	 * Children per group, indexed like categories. Loads build one list per categoryTable row, and
	 * row 2's list is always empty.
	 */
	private List<List<CategoryModel>> categoryGroups;
	//选择的分类id
	private int selectedCategoryId;
	/**
	 * Id of the chosen DIY sub-category. 0 means none is chosen, and the save and reload branches
	 * test for that.
	 */
	private int selectedDiyCategoryId;

	/**
	 * The only channel from background threads back to the UI. It must exist before any load
	 * thread posts to it.
	 */
	private Handler handler;
	
	/**
	 * Only column 1, the display name, is read in this class.
	 */
	private String[][] categoryTable = { { "0", "收藏" }, { "1", "DIY" }, { "2", "近期使用" } };
	private LinearLayout lineLayout,bgLayout;
	private TextView categoryTextView;
	
	private Dialog operationDialog;
	private ListView operationListView;
	private Dialog diyDialog;
	private EditText diyEditText;
	/**
	 * Created and registered in onCreate, then unregistered and cleared in onDestroy.
	 */
	private FavoriteActionReceiver receiver;
	private Spinner mainCategorySpinner;
	private Spinner subCategorySpinner;
	private CategoryAdapter mainCategoryAdapter;
	private CategoryAdapter subCategoryAdapter;
	private List<CategoryModel> mainCategories;
	/**
	 * Backing list of the sub-category spinner. It is refilled with clear and addAll rather than
	 * reassigned, so subCategoryAdapter and the save handler read the same list object.
	 */
	private List<CategoryModel> subCategories;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created first so the Handler exists before loadCategories or the receiver can start
		// threads that post to it.
		this.createHandler();
		
		expressions = new ArrayList<ExpressionModel>();
		categories = new ArrayList<CategoryModel>();
		categoryGroups = new ArrayList<List<CategoryModel>>();
		subCategories = new ArrayList<CategoryModel>();
		
		// Registers the receiver on the activity as soon as the fragment is created. onDestroy
		// unregisters it again.
		receiver = new FavoriteActionReceiver(getActivity());
		receiver.registerAction("datachangedaction");
		//添加颜色切换action
		receiver.registerAction("colorchangedaction");
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			// One unregister call removes every filter this receiver was registered with, covering
			// both actions.
			receiver.context.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.favorite_expression, null);
		this.initViews();
		this.bindListeners();
		// Resets the mode to favorites on every view creation, before loadCategories starts, so
		// the first Handler refresh and the listeners agree.
		PreferenceUtil.putValue(MyApplication.getInstance(), "favoriteselectflag", 0);
		this.loadCategories();
		return rootView;
	}

	private void initViews() {
		lineLayout=(LinearLayout) rootView.findViewById(R.id.favorite_line);
		categoryTextView=(TextView) rootView.findViewById(R.id.favorite_categoryshow);
		categoryTextView.setTextColor(ThemeHelper.getThemeColor());
		bgLayout=(LinearLayout) rootView.findViewById(R.id.favorite_bg);
		categoryListView = (ExpandableListView) rootView.findViewById(R.id.favorite_category_elv);
		categoryAdapter = new CategoryExpandableAdapter(getActivity(),categories,categoryGroups);
		categoryListView.setAdapter(categoryAdapter);
		expressionListView = (ListView) rootView.findViewById(R.id.favorite_expression_lv);
	}

	private void bindListeners() {
		// Records the clicked group's mode, starts its load, then updates the highlight flags. A
		// group click clears every child highlight, so only the group stays marked.
		categoryListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Group 1 is DIY and group 0 is favorites. Any other position, which is only group
				// 2 with three groups, is recent.
				if (groupPosition == 1) {
					PreferenceUtil.putValue(MyApplication.getInstance(), "favoriteselectflag", 1);
					selectedDiyCategoryId = 0;// diy分类未选择
					loadFavoriteExpressions(true);
					categoryTextView.setText("当前：DIY");
				} else if(groupPosition==0){
					PreferenceUtil.putValue(MyApplication.getInstance(), "favoriteselectflag", 0);
					categoryTextView.setText("当前：收藏");
					// Clears the DIY group's highlight if the favorites group has no
					// sub-categories.
					checkFavoriteCategories();
					loadFavoriteExpressions(false);
					selectedCategoryId=0;
				}else {
					PreferenceUtil.putValue(MyApplication.getInstance(), "favoriteselectflag", 2);
					categoryTextView.setText("当前：近期使用");
					loadRecentExpressions();
				}
				//重置分类和选择
				for (int i = 0; i < categoryGroups.size(); i++) {
					for (int j = 0; j < categoryGroups.get(i).size(); j++) {
						CategoryModel category = categoryGroups.get(i).get(j);
						category.setSelect(0);
						categoryGroups.get(i).set(j, category);
					}
				}
				//选中点击的分组
				for (int i = 0; i < categories.size(); i++) {
					CategoryModel category = categories.get(i);
					if (i == groupPosition) {
						category.setSelect(1);// 选中
					} else {
						category.setSelect(0);// 不选中
					}
					categories.set(i, category);
				}
				
				// Returning false leaves the default expand or collapse to the ExpandableListView.
				return false;
			}
		});

		categoryListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override	
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The chosen child's id drives the expression load. In group 1 it also becomes
				// selectedDiyCategoryId, so later edits and reloads target that DIY category.
				selectedCategoryId = categoryGroups.get(groupPosition).get(childPosition).getId();
				
				String categoryname=categoryGroups.get(groupPosition).get(childPosition).getName();
				if(groupPosition==0){
					PreferenceUtil.putValue(MyApplication.getInstance(), "favoriteselectflag", 0);
					loadExpressionsByCategory(selectedCategoryId,false);
					categoryTextView.setText("当前：收藏-"+categoryname);
				}else if(groupPosition==1){
					PreferenceUtil.putValue(MyApplication.getInstance(), "favoriteselectflag", 1);
					loadExpressionsByCategory(selectedCategoryId,true);
					selectedDiyCategoryId=categoryGroups.get(groupPosition).get(childPosition).getId();
				}
				
				//重置分类
				for (int i = 0; i < categoryGroups.size(); i++) {
					for (int j = 0; j < categoryGroups.get(i).size(); j++) {
						CategoryModel category = categoryGroups.get(i).get(j);
						if (i == groupPosition && j == childPosition) {
							category.setSelect(1);
						} else {
							category.setSelect(0);
						}
						categoryGroups.get(i).set(j, category);
					}
				}

				// Top-level groups are all unmarked, so only the clicked child shows as selected.
				for (int i = 0; i < categories.size(); i++) {
					CategoryModel category = categories.get(i);
					category.setSelect(0);// 不选中
					categories.set(i, category);
				}

				categoryAdapter.notifyDataSetChanged();
				return false;
			}
		});

		expressionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				MobclickAgent.onEvent(getActivity(), "expression_click");
				// In DIY mode, row 0 is the "add" placeholder and opens an empty DIY dialog
				// instead of copying. In the other modes, the hint row with category id -1 is
				// ignored.
				if (PreferenceUtil.getValue(MyApplication.getInstance(), "favoriteselectflag", 0) == 1) {
					if (position == 0) {
						MobclickAgent.onEvent(getActivity(), "diy_click");
						showDiyDialog(null, false);
						return; 
					}
				} else {
					if(expressions.get(position).getCategoryid()==-1){
						return;
					}
				}

				if (expressions != null) {
					copyToClipboard(getActivity(), expressions.get(position).getContent());
					ExpressionModel expExpressionModel=expressions.get(position);
					// Stamps the current time before saving, so the recent list can pick up this
					// use.
					expExpressionModel.setUsed_time(System.currentTimeMillis());
					saveUsedExpression(expExpressionModel);
				}

			}
		});
		expressionListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// Long-press menus are allowed only on real rows. The favorites hint row (category
				// -1) is skipped, the DIY add row is skipped, and recent mode never gets a menu.
				// Returning true consumes the press.
				if (PreferenceUtil.getValue(MyApplication.getInstance(), "favoriteselectflag", 0) == 0) {
					if(expressions.get(position).getCategoryid()==-1){
						return true;
					}
				} else if (PreferenceUtil.getValue(MyApplication.getInstance(), "favoriteselectflag", 0) == 1) {
					if (position == 0) {
						return true;
					}
				} else {
					return true;
				}
				showOperationDialog(expressions.get(position));
				return false;
			}
		});

	}


	private void createHandler() {
		
		// The no-argument Handler binds to the looper of the thread that runs onCreate, which is
		// the main thread. That lets it touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				List<ExpressionModel> exps = null;
				switch (msg.what) {
				// Category children arrived. They are stored, then a refresh message is queued
				// rather than refreshing inline.
				case 65794:// 分类加载完成
					categoryGroups.clear();
					categoryGroups.addAll((List<List<CategoryModel>>) msg.obj);
					handler.sendEmptyMessage(1052691);
					break;
				case 1052691:// 刷新分类显示
					if (categoryAdapter != null) {
						categoryAdapter.notifyDataSetChanged();

						if (categoryGroups.size() > 0) {
							// With no expressions loaded yet and at least one favorite child, the
							// first child becomes the selection. For example, children with ids
							// [4, 7] and empty expressions give selectedCategoryId 4. Otherwise
							// the current id is reused, which may still be 0.
							if (expressions.size() == 0 && categoryGroups.get(0).size() > 0) {
								selectedCategoryId=categoryGroups.get(0).get(0).getId();
								categoryTextView.setText("当前：收藏-"+categoryGroups.get(0).get(0).getName());
								
							}
							loadExpressionsByCategory(selectedCategoryId,false);
						}
					}
					
					if (categoryListView != null) {
						// Group 0 is expanded each time, and divider, line, label and background
						// are recolored from the theme. This is how a color-change broadcast
						// reaches these views.
						categoryListView.expandGroup(0);
						categoryListView.setDivider(new ColorDrawable(ThemeHelper.getThemeColor()));
						categoryListView.setDividerHeight(DensityUtil.dipToPx(MyApplication.getInstance(), 1.0f));
					}
					if(lineLayout!=null){
						lineLayout.setBackgroundColor(ThemeHelper.getThemeColor());
					}
					if(categoryTextView!=null){
						categoryTextView.setTextColor(ThemeHelper.getThemeColor());
					}
					if(bgLayout!=null){
						bgLayout.setBackgroundColor(ThemeHelper.getThemeColor());
					}
					break;
					
				case 65793:// 表情加载完成
					// Expression list arrived. arg1 carries the DIY flag set by the loader.
					exps = (List<ExpressionModel>) msg.obj;
					expressions.clear();
					expressions.addAll(exps);
					boolean isDiyCategory = msg.arg1 == 1 ? true : false;
					// DIY lists always get the add row at index 0, even when empty. Non-DIY lists
					// get the -1 hint row only when empty.
					if (isDiyCategory) {
						ExpressionModel expressionModel = new ExpressionModel();
						expressionModel.setContent("+添加自定义表情+");
						expressions.add(0, expressionModel);
					}else if (expressions.size() == 0) {
						ExpressionModel hintExpression = new ExpressionModel();
						hintExpression.setCategoryid(-1);
						hintExpression.setContent("长按表情可添加收藏哦~");
						expressions.add(0, hintExpression);
					}
					// A new adapter is built on each load because the DIY flag passed to it can
					// change between loads.
					expressionAdapter = new FavoriteExpressionAdapter(getActivity(), expressions, isDiyCategory);
					if (expressionListView != null) {
						expressionListView.setAdapter(expressionAdapter);
					}
					break;
				// Unlike 65794, this replaces the groups and redraws without triggering any
				// expression reload.
				case 1052694:// DIY分类加载完成
					categoryGroups.clear();
					categoryGroups.addAll((List<List<CategoryModel>>) msg.obj);
					categoryAdapter.notifyDataSetChanged();
					break;
				case 1052692:// 取消DIY分组的选中
					// Index 1 is the DIY group. The size check guards against a category list that
					// has not been filled yet.
					if (categories.size() > 1) {
						CategoryModel category = categories.get(1);
						category.setSelect(0);// 不选中
						categories.set(1, category);
					}
					categoryAdapter.notifyDataSetChanged();
					break;
				// Posted by ExpressionService through the handler passed to loadRecentExpressions.
				// No placeholder row is added here.
				case 65796:// 近期使用表情加载完成
					exps = (List<ExpressionModel>) msg.obj;
					expressions.clear();
					expressions.addAll(exps);
					expressionAdapter = new FavoriteExpressionAdapter(getActivity(), expressions, false);
					if (expressionListView != null) {
						expressionListView.setAdapter(expressionAdapter);
					}
					break;
				
				default:
					break;
				}
			}
		};
	}

	
	/**
	 * The top groups are rebuilt synchronously. The children are loaded on a thread and delivered
	 * as message 65794, which then triggers the first expression load.
	 */
	private void loadCategories() {
		categories.clear();
		// One group per categoryTable row, with the display name in column 1.
		for (int i = 0; i < categoryTable.length; i++) {
			CategoryModel categoryModel = new CategoryModel();
			categoryModel.setName(categoryTable[i][1]);
			//取消选中状态
			categoryModel.setSelect(0);
			categories.add(categoryModel);
		}


		new Thread() {
			public void run() {
				// One-time migration guarded by a preference flag. The flag is written only after
				// assignCategoryIds returns, so if that call throws, it runs again on the next
				// load.
				int categoryflag=PreferenceUtil.getValue(MyApplication.getInstance(), "flag20150210", 0);
				if(categoryflag==0){
					ExpressionService.getInstance().assignCategoryIds();
					PreferenceUtil.putValue(MyApplication.getInstance(), "flag20150210", 1);
				}
				
				
				// This local list shadows the categories field. It holds the per-group children,
				// not the top groups.
				List<List<CategoryModel>> categories = new ArrayList<List<CategoryModel>>();
				for (int i = 0; i < categoryTable.length; i++) {
					List<CategoryModel> diyCategories = new ArrayList<CategoryModel>();
					if (i == 0) {
						diyCategories = localStore.getDiyCategories("0");// 获取收藏自定义分类

						// Marks the first favorite child as selected. This matches the Handler's
						// choice of child 0 when no expressions are loaded.
						if (diyCategories.size() > 0 && i == 0) {
							CategoryModel model = diyCategories.get(0);// 得到第一个model
							model.setSelect(1);
							diyCategories.set(0, model);
						}
					} else if (i == 1) {
						diyCategories = localStore.getDiyCategories("1");
					}
					categories.add(diyCategories);
				}

				Message msg = new Message();
				msg.obj = categories;
				msg.what = 65794;// 传类型
				handler.sendMessage(msg);
			};
		}.start();

	}
	/**
	 * 维护分类状态
	 */
	private void reloadCategorySelection() {

		new Thread() {
			public void run() {
				List<List<CategoryModel>> categories = new ArrayList<List<CategoryModel>>();
				for (int i = 0; i < categoryTable.length; i++) {
					List<CategoryModel> diyCategories = new ArrayList<CategoryModel>();
					if (i == 0) {
						diyCategories = localStore.getDiyCategories("0");
						for (int j = 0; j < diyCategories.size(); j++) {
							CategoryModel model = diyCategories.get(j);
							if (diyCategories.get(j).getId() == selectedCategoryId) {
								model.setSelect(1);
							} else {
								model.setSelect(0);
							}
							diyCategories.set(j, model);
						}
					} else if (i == 1) {
						diyCategories = localStore.getDiyCategories("1");
					}
					categories.add(diyCategories);
				}

				Message msg = new Message();
				msg.obj = categories;
				msg.what = 65794;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 维护分类状态
	 */
	private void reloadDiySubCategories() {

		new Thread() {
			public void run() {
				List<List<CategoryModel>> categories = new ArrayList<List<CategoryModel>>();
				for (int i = 0; i < categoryTable.length; i++) {
					List<CategoryModel> diyCategories = new ArrayList<CategoryModel>();
					if (i == 0) {
						diyCategories = localStore.getDiyCategories("0");
					} else if (i == 1) {
						diyCategories = localStore.getDiyCategories("1");
						
						for(int j=0;j<diyCategories.size();j++){
							CategoryModel model = diyCategories.get(j);
							if(diyCategories.get(j).getId()==selectedDiyCategoryId){
								model.setSelect(1);
							}else{
								model.setSelect(0);
							}
							diyCategories.set(j, model);
						}
						
					}
					categories.add(diyCategories);
				}

				Message msg = new Message();
				msg.obj = categories;
				msg.what = 1052694;
				handler.sendMessage(msg);
			}
		}.start();
	}

	
	/**
	 * Loads every expression with the given DIY flag, ignoring sub-categories. The flag returns in
	 * arg1, so the Handler can add the DIY add row.
	 */
	private void loadFavoriteExpressions(final boolean isDiyType) {

		new Thread() {
			public void run() {
				List<ExpressionModel> models = new ArrayList<ExpressionModel>();
				models = localStore.getExpressionsByDiyFlag(isDiyType);
				Message msg = new Message();
				msg.obj = models;
				msg.arg1 = isDiyType ? 1 : 0;
				msg.what = 65793;
				handler.sendMessage(msg);
			}
		}.start();
	}

	
	private void loadRecentExpressions(){
		new Thread(){
			public void run() {
				// The service is given the handler. Its results come back as message 65796.
				ExpressionService.getInstance().loadRecentExpressions(handler);
			}
		}.start();
	}
	
	/**
	 * Same message as loadFavoriteExpressions, but filtered to one category id.
	 */
	private void loadExpressionsByCategory(final int categoryId, final boolean isDiyType) {
		new Thread() {
			public void run() {
				List<ExpressionModel> models = new ArrayList<ExpressionModel>();
				models = localStore.getExpressionsByCategoryAndDiy(categoryId, isDiyType);
				Message msg = new Message();
				msg.obj = models;
				msg.arg1 = isDiyType ? 1 : 0;
				msg.what = 65793;
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 没有收藏分类时取消DIY分组的选中
	private void checkFavoriteCategories(){
		new Thread(){
			@Override
			public void run() {
				List<CategoryModel> categories= localStore.getDiyCategories("0");
				if(categories.size()==0){
				Message msg=new Message();
				msg.what=1052692;
				msg.obj=categories;
				handler.sendMessage(msg);
				}
			}
			}.start();
	}
	
	/**
	 * Builds the long-press menu for one expression. Positions 0, 1 and 2 match the row order
	 * built in initOperationList.
	 */
	private void showOperationDialog(final ExpressionModel expressionModel) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle("表情操作");
		View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.pasteview, null);
		operationListView = (ListView) menuView.findViewById(R.id.pasteview_listview);
		operationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				switch (position) {
				case 0:
					// In favorites mode the DIY selection is reset, and the dialog opens with
					// isEdit false. The text box is not prefilled, and saving inserts a new DIY
					// expression. In DIY mode the expression itself is edited.
					if (PreferenceUtil.getValue(MyApplication.getInstance(), "favoriteselectflag", 0) == 0) {
						selectedDiyCategoryId = 0;
						showDiyDialog(expressionModel, false);
					} else {
						showDiyDialog(expressionModel, true);
					}
					break;
				case 1:
					// Pinning stamps the current time and writes it. The current view is then
					// reloaded: the favorite category, the chosen DIY category, or all DIY
					// expressions when none is chosen.
					expressionModel.setUsed_time(System.currentTimeMillis());
					localStore.updateUsedTime(expressionModel);
					if (PreferenceUtil.getValue(MyApplication.getInstance(), "favoriteselectflag", 0) == 0) {
						loadExpressionsByCategory(selectedCategoryId,false);
					} else {
						if (selectedDiyCategoryId > 0) {
							loadExpressionsByCategory(selectedDiyCategoryId, true);
						} else {
							loadFavoriteExpressions(true);
						}
					}
					break;
				case 2:					
					// "favoritedelete" is written here but not read anywhere in this class.
					PreferenceUtil.putValue(MyApplication.getInstance(), "favoritedelete", 1);
					localStore.deleteExpression(expressionModel.getId());
					if (PreferenceUtil.getValue(MyApplication.getInstance(), "favoriteselectflag", 0) == 0) {
						loadExpressionsByCategory(selectedCategoryId,false);
						// Favorites are removed remotely by collect id, and DIY expressions by
						// content. Both remote calls run on their own threads.
						removeRemoteCollect(expressionModel.getCollectid());
					} else {
						if (selectedDiyCategoryId > 0) {
							loadExpressionsByCategory(selectedDiyCategoryId, true);
						} else {
							loadFavoriteExpressions(true);
						}
						removeRemoteExpression(expressionModel.getContent());
					}
					break;
				default:
					break;
				}
				// The dialog is closed after any row, including unmatched positions.
				if(operationDialog.isShowing()){
					operationDialog.dismiss();
				}
			}
		});
		this.initOperationList();
		dialog.setView(menuView);
		this.operationDialog = dialog.create();
		this.operationDialog.show();
	}

	/**
	 * Builds the three menu rows, with only the first label depending on mode. Reordering these
	 * rows would change which switch case each row runs.
	 */
	private void initOperationList() {
		List<Map<String, String>> data=new ArrayList<Map<String,String>>();
		Map<String,String> editItem=new HashMap<String, String>();
		if (PreferenceUtil.getValue(MyApplication.getInstance(), "favoriteselectflag", 0) == 0) {
			editItem.put("item","编辑并保存至DIY");
		} else {
			editItem.put("item","编辑");
		}
		data.add(editItem);
		Map<String,String> pinItem=new HashMap<String, String>();
		pinItem.put("item", "置顶");
		data.add(pinItem);
		Map<String,String> deleteItem=new HashMap<String, String>();
		deleteItem.put("item", "删除");
		data.add(deleteItem);
		
		SimpleAdapter adapter=new SimpleAdapter(getActivity(), data, android.R.layout.simple_list_item_1, 
				new String[]{"item"},
				new int[]{android.R.id.text1});
		operationListView.setAdapter(adapter);
	}

	/**
	 * Shared by the add and edit flows. isEdit decides whether the text is prefilled and whether
	 * saving updates expressionModel or inserts a new row.
	 */
	private void showDiyDialog(final ExpressionModel expressionModel, final boolean isEdit) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_diy, null);
		TextView title = (TextView) menuView.findViewById(R.id.title);
		title.setTextColor(ThemeHelper.getThemeColor());
		LinearLayout line = (LinearLayout) menuView.findViewById(R.id.line);
		line.setBackgroundColor(ThemeHelper.getThemeColor());
		diyEditText = (EditText) menuView.findViewById(R.id.diy_expression);

		if (isEdit) {
			diyEditText.setText(expressionModel.getContent());
			diyEditText.setSelection(expressionModel.getContent().length());// 光标到最后
		}
		mainCategorySpinner = (Spinner) menuView.findViewById(R.id.sp_maincategory);
		subCategorySpinner = (Spinner) menuView.findViewById(R.id.sp_subcategory);
		mainCategories = localStore.getTopCategories();
		CategoryModel firstItem = new CategoryModel();
		firstItem.setId(0);
		firstItem.setName("选择一级分类");
		// Placeholder with id 0 at position 0. The save check treats position 0 in either spinner
		// as "not chosen".
		mainCategories.add(0, firstItem);
		mainCategoryAdapter = new CategoryAdapter(getActivity(), mainCategories);
		mainCategorySpinner.setAdapter(mainCategoryAdapter);
		subCategoryAdapter = new CategoryAdapter(getActivity(), subCategories);
		subCategorySpinner.setAdapter(subCategoryAdapter);

		// Preselects the parent of the current DIY category. indexOfCategory falls back to 0, the
		// placeholder, when the parent is not in the list.
		CategoryModel currentCategoryModel = localStore.getCategory(selectedDiyCategoryId);
		int topCateIdx = indexOfCategory(mainCategories, currentCategoryModel.getParentid());
		mainCategorySpinner.setSelection(topCateIdx);

		// Fires after setSelection and on each user change. It refills subCategories with a
		// placeholder plus the children of the chosen top category, then preselects
		// selectedDiyCategoryId if present.
		mainCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				List<CategoryModel> subCategories = localStore.getCategories(false, mainCategories.get(position).getId());
				CategoryModel secondItem = new CategoryModel();
				secondItem.setId(0);
				secondItem.setName("选择二级分类");
				subCategories.add(0, secondItem);

				FavoriteExpressionFragment.this.subCategories.clear();
				FavoriteExpressionFragment.this.subCategories.addAll(subCategories);
				subCategoryAdapter.notifyDataSetChanged();

				// 默认选中
				int idx = indexOfCategory(FavoriteExpressionFragment.this.subCategories, selectedDiyCategoryId);
				subCategorySpinner.setSelection(idx);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		TextView negative = (TextView) menuView.findViewById(R.id.btn_negative);
		negative.setBackgroundResource( ThemeHelper.getButtonBackground());
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				diyDialog.dismiss();
			}
		});

		TextView positive = (TextView) menuView.findViewById(R.id.btn_positive);
		positive.setBackgroundResource(ThemeHelper.getButtonBackground());
		positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mainCategorySpinner.getSelectedItemPosition() == 0 || subCategorySpinner.getSelectedItemPosition() == 0) {
					Toast.makeText(getActivity(), "请选择分类~", Toast.LENGTH_SHORT).show();
					return;
				}

				String content = diyEditText.getText().toString();
				if (StringUtils.isEmpty(content)) {
					Toast.makeText(getActivity(), "请填写表情~", Toast.LENGTH_SHORT).show();
				} else {
					int idx = subCategorySpinner.getSelectedItemPosition();
					// Refers to the subCategories field refilled by the spinner listener, so the
					// spinner position indexes it directly.
					CategoryModel selectedCategoryModel = subCategories.get(idx);

					if (isEdit) {
						expressionModel.setContent(content);
						expressionModel.setCategoryid(selectedCategoryModel.getId());
						expressionModel.setCategoryname(selectedCategoryModel.getName());
						localStore.updateDiyExpression(expressionModel);
					} else {
						ExpressionModel expressionModel = new ExpressionModel();
						expressionModel.setCategoryname(selectedCategoryModel.getName());
						expressionModel.setCategoryid(selectedCategoryModel.getId());
						expressionModel.setContent(content);
						expressionModel.setDiyflag(1);
						expressionModel.setUsed_time(System.currentTimeMillis());
						localStore.insertDiyExpression(expressionModel);
						Toast.makeText(getActivity(), R.string.add_expression, Toast.LENGTH_SHORT).show();
						// New DIY expressions are also uploaded, with an empty DIY id string.
						uploadDiyExpression("", String.valueOf(selectedCategoryModel.getId()), content);
					}

					diyDialog.dismiss();
					// With no DIY sub-category selected, the groups are reloaded, and in DIY mode
					// the full DIY list too. Otherwise the selection follows the category just
					// saved into, and only that category is reloaded.
					if (selectedDiyCategoryId == 0) {
						reloadDiySubCategories();
						if (PreferenceUtil.getValue(MyApplication.getInstance(), "favoriteselectflag", 0) == 1) {
							loadFavoriteExpressions(true);
						}
					} else {
						// When the saved category differs from the chosen one, the selection moves
						// to it and the DIY group highlight is rebuilt before that category is
						// reloaded.
						if (selectedCategoryModel.getId() != selectedDiyCategoryId) {
							selectedDiyCategoryId = selectedCategoryModel.getId();
							reloadDiySubCategories();
						}
						loadExpressionsByCategory(selectedDiyCategoryId, true);
					}
				}

			}
		});
		dialog.setView(menuView);
		this.diyDialog = dialog.create();
		this.diyDialog.show();
	}

	/**
	 * Static so other classes can call it. A missing user id is sent as an empty string rather
	 * than skipping the upload.
	 */
	public static void uploadDiyExpression(final String diyid, final String categoryId, final String content) {
		new Thread() {
			public void run() {
				UserModel userModel = UserStatsDao.getInstance().getUser();
				String userid = userModel.getId();
				if (StringUtils.isEmpty(userid)) {
					userid = "";
				}
				ClipboardFragment.expressionApi.submitExpression(userid,diyid,categoryId,content);
			};
		}.start();
	}

	/**
	 * Runs only for a user with a non-empty id. Anonymous users get no remote update.
	 */
	public static void removeRemoteExpression(final String content) {
		new Thread() {
			public void run() {
				UserModel userModel = UserStatsDao.getInstance().getUser();
				if (userModel != null && !StringUtils.isEmpty(userModel.getId())) {
					ExpressionService.getInstance().updateRecord(userModel.getId(), content);
				}
			};
		}.start();
	}

	/**
	 * Same user guard as removeRemoteExpression, keyed by collect id.
	 */
	private void removeRemoteCollect(final String collectid) {
		new Thread() {
			public void run() {
				UserModel userModel = UserStatsDao.getInstance().getUser();
				if (userModel != null && !StringUtils.isEmpty(userModel.getId())) {
					ExpressionService.getInstance().removeUsage(userModel.getId(), collectid);
				}
			};
		}.start();
	}

	/**
	 * Returns the first index whose id matches, or 0 when none does. For ids [0, 5, 9], id 9 gives
	 * 2 and id 7 gives 0, the placeholder row.
	 */
	private int indexOfCategory(List<CategoryModel> categories, int categoryId) {
		for (int i = 0; i < categories.size(); i++) {
			if (categories.get(i).getId() == categoryId) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 保存表情使用情况
	 * 
	 * @param expression
	 */
	private void saveUsedExpression(final ExpressionModel expression) {

		new Thread() {
			@Override
			public void run() {
				// Writes through ExpressionDatabase directly rather than localStore, on a
				// background thread.
				ExpressionDatabase.getInstance().updateUsedTime(expression);
			}
		}.start();
	}

	/**
	 * 监听广播
	 * <p>
	 * 当用户收藏表情或切换颜色之后，更新界面显示
	 */
	class FavoriteActionReceiver extends BroadcastReceiver {

		/**
		 * The activity the receiver is registered on. onDestroy unregisters through it as well.
		 */
		private Context context;

		public FavoriteActionReceiver(Context context) {
			this.context = context;
		}

		/**
		 * Each call adds a separate registration of the same receiver with its own one-action
		 * filter.
		 */
		public void registerAction(String action) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(action);
			context.registerReceiver(this, intentFilter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions trigger the same reload, and the color refresh happens in the Handler's
			// 1052691 branch.
			if (intent.getAction().equals("datachangedaction")||intent.getAction().equals("colorchangedaction")) {
				if (PreferenceUtil.getValue(MyApplication.getInstance(), "favoriteselectflag", 0)==0) {
					// With no favorite child chosen, the list is cleared so the Handler's
					// empty-list check picks the first child again. Otherwise the current
					// selection is kept.
					if(selectedCategoryId==0){
						expressions.clear();
						loadCategories();
					}else{
						reloadCategorySelection();
					}
					
				} else if (PreferenceUtil.getValue(MyApplication.getInstance(), "favoriteselectflag", 0)==1) {
					// In DIY mode, only a chosen sub-category is reloaded. With no DIY
					// sub-category chosen, nothing is refreshed.
					if (selectedDiyCategoryId > 0) {
						loadExpressionsByCategory(selectedDiyCategoryId, true);
					}
				}else{
					loadRecentExpressions();
				}
			}
		}
	}

}
