/*
 * Shows emoticon categories in a two-level expandable list beside a list of expressions: a tap
 * copies an expression and records its use, and a long press adds or removes it as a favorite.
 * Loading runs on short-lived worker threads that post their results to a main-looper Handler.
 * That Handler copies each result into the shared firstCategories, secondCategories and
 * expressions lists and refreshes the adapters. Startup follows a fixed chain: loadFirstCategories
 * posts MSG_FIRST_CATEGORIES, which starts loadSecondCategories, which posts
 * MSG_SECOND_CATEGORIES, which posts MSG_REFRESH, and MSG_REFRESH opens a default category while
 * nothing is shown. Selection highlighting lives in each CategoryModel's select flag, broadcasts
 * trigger reloads or recoloring, and each resume starts a sync at most once per twelve hours.
 */
package com.belrerel.yanwenzi.business.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.activity.funword.ExpressionClickActivity;
import com.belrerel.yanwenzi.business.activity.main.FastActivity;
import com.belrerel.yanwenzi.business.adapter2.CategoryExpandableAdapter;
import com.belrerel.yanwenzi.business.adapter2.ExpressionAdapter;
import com.belrerel.yanwenzi.business.dao.ExpressionDatabase;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.model.CategoryModel;
import com.belrerel.yanwenzi.business.model.ExpressionModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.business.service.ExpressionService;
import com.belrerel.yanwenzi.business.helper.ExpressionUpdateHelper;
import com.belrerel.yanwenzi.business.helper.LoginHelper;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.config.AppConstants;
import com.belrerel.yanwenzi.common.service.OrderChangeService;
import com.belrerel.yanwenzi.common.util.DateUtil;
import com.belrerel.yanwenzi.common.util.DensityUtil;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.belrerel.yanwenzi.common.util.ToastUtil2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Uses localStore, clipboardManager and copyToClipboard, which are not declared here and so come
 * from ClipboardFragment or one of its ancestors.
 */
public class ExpressionFragment extends ClipboardFragment {

    private View rootView = null;
    private LinearLayout expressionLine;
    private TextView categoryShow;

    /**
     * Parallel lists: secondCategories.get(i) holds the children of firstCategories.get(i). Both
     * list objects are handed to CategoryExpandableAdapter in initViews, so they are only ever
     * cleared and refilled in place, never reassigned.
     */
    private List<CategoryModel> firstCategories = new ArrayList<>();
    private List<List<CategoryModel>> secondCategories = new ArrayList<>();

    /**
     * Backs expressionList; a click or long-press position indexes directly into this list.
     * Handler message 0x10104 replaces its contents.
     */
    private List<ExpressionModel> expressions = new ArrayList<>();

    private ExpandableListView categoryList;
    private ListView expressionList;
    private CategoryExpandableAdapter categoryAdapter;
    private ExpressionAdapter expressionAdapter;
    private TextView collectionHint;
    private LinearLayout mainLayout;

    private ActionReceiver actionReceiver;

    private Handler handler;
    /**
     * Message codes for the handler; codes 0x10104 (expression list loaded) and 0x10105 (category
     * reset) are handled as bare literals in handleMessage.
     */
    private final int MSG_FIRST_CATEGORIES = 0x10101;
    private final int MSG_SECOND_CATEGORIES = 0x10102;
    private final int MSG_REFRESH = 0x10103;

    private List<HashMap<String, Object>> dataMaps = new ArrayList<>();
    //自定义表情
    private EditText diyEditText;
    private Dialog diyDialog;
    //菜单
    private ListView pasteListView;
    private Dialog pasteDialog;

    //是否收藏编辑模式
    private boolean manageMode = false;

    /**
     * Reused across clicks, so it keeps more than analytics data: its "category" entry, written on
     * each child click, is read by message 0x10104 to decide whether an empty list shows the
     * collection hint.
     */
    private HashMap<String, String> eventParams = new HashMap<>();

    /**
     * Factory with no arguments; all state is built in onCreate and onCreateView.
     */
    public static ExpressionFragment newInstance() {
        return new ExpressionFragment();
    }

    public ExpressionFragment() {
    }

    /**
     * The handler is created before the receiver is registered, because several broadcast actions
     * post to it. Registration uses the activity context, and onDestroy unregisters from that same
     * activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHandler();

        actionReceiver = new ActionReceiver(getActivity());
        //刷新收藏列表
        actionReceiver.registerAction("favoritedeleteaction");
        //刷新表情类别
        actionReceiver.registerAction("orderchangeaction");
        actionReceiver.registerAction("colorchangedaction");
        actionReceiver.registerAction("initlistaction");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(actionReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, but syncIfDue throttles itself through a stored timestamp.
        syncIfDue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initViews creates the views and categoryAdapter that setListeners and the
        // handler messages from loadFirstCategories then touch.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.main_expression, null);
        initViews();
        setListeners();
        loadFirstCategories();
        return rootView;
    }


    private void initViews() {
        expressionLine = (LinearLayout) rootView.findViewById(R.id.expression_line);
        categoryShow = (TextView) rootView.findViewById(R.id.main_categoryshow);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.main_bg);

        categoryList = (ExpandableListView) rootView.findViewById(R.id.expression_category_list);
        // The adapter reads the fragment's own lists, so changes made in place show up after
        // notifyDataSetChanged without building a new adapter.
        categoryAdapter = new CategoryExpandableAdapter(getActivity(), firstCategories, secondCategories);
        categoryList.setAdapter(categoryAdapter);

        expressionList = (ListView) rootView.findViewById(R.id.expression_expression_list);
        collectionHint = (TextView) rootView.findViewById(R.id.tv_collection_hint);

        // The theme colour is applied once here; MSG_REFRESH applies it again later so that a
        // colour-change broadcast recolours the same views.
        mainLayout.setBackgroundColor(ThemeHelper.getThemeColor());

        categoryList.setDivider(new ColorDrawable(ThemeHelper.getThemeColor()));
        // The divider is 1 dp, converted to pixels for the current screen density.
        categoryList.setDividerHeight(DensityUtil.dp2px(MyApplication.getInstance(), 1.0F));
    }

    private void setListeners() {
        // While a child of a group is selected, collapsing that group moves the highlight onto the
        // group header so the choice stays visible. Example: a child of group 3 is selected and
        // group 3 collapses, so firstCategories[3] gets select=1 and every other header gets 0.
        categoryList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                //如果在选择，在一级收缩后，调整高亮显示
                boolean flag = false;
                // secondCategories stays empty until MSG_SECOND_CATEGORIES arrives, so the lookup
                // by groupPosition is guarded.
                if (secondCategories.size() > 0) {
                    List<CategoryModel> items = secondCategories.get(groupPosition);
                    for (int i = 0; i < items.size(); i++) {
                        CategoryModel item = items.get(i);
                        //有选择，就设置collapse组的名字高亮显示，并且清除其它选择
                        if (item.getSelect() == 1) {
                            flag = true;
                            break;
                        }
                    }
                }
                if (flag) {
                    for (int i = 0; i < firstCategories.size(); i++) {
                        CategoryModel item = firstCategories.get(i);
                        if (i == groupPosition) {
                            item.setSelect(1);
                        } else {
                            item.setSelect(0);
                        }
                        firstCategories.set(i, item);
                    }
                    categoryAdapter.notifyDataSetChanged();
                }

                HashMap<String, String> firstCategoryParams = new HashMap<>();
                // Sends an analytics event carrying the collapsed group's name.
                firstCategoryParams.put("firstcategory", firstCategories.get(groupPosition).getName());
                MobclickAgent.onEvent(getActivity(), "firstcategorycollapse", firstCategoryParams);
            }
        });

        // The reverse of the collapse rule: when the expanded group holds the selected child, the
        // child's own highlight becomes visible again, so all header highlights are cleared.
        categoryList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                //如果选择在展开的组内有，那么将自动收缩组内容时的高亮显示
                boolean flag = false;
                if (secondCategories.size() > 0) {
                    List<CategoryModel> items = secondCategories.get(groupPosition);
                    for (int i = 0; i < items.size(); i++) {
                        CategoryModel item = items.get(i);
                        //组内有选中的子项
                        if (item.getSelect() == 1) {
                            flag = true;
                            break;
                        }
                    }
                }
                //因为只能展开一组，所以把其它组合，全部关闭
                for (int i = 0; i < firstCategories.size(); i++) {
                    if (groupPosition != i) {
                        categoryList.collapseGroup(i);
                    }
                }
                if (flag) {
                    for (int i = 0; i < firstCategories.size(); i++) {
                        CategoryModel item = firstCategories.get(i);
                        item.setSelect(0);
                        firstCategories.set(i, item);
                    }
                    categoryAdapter.notifyDataSetChanged();
                }

                HashMap<String, String> firstCategoryParams = new HashMap<>();
                firstCategoryParams.put("firstcategory", firstCategories.get(groupPosition).getName());
                MobclickAgent.onEvent(getActivity(), "firstcategoryexpand", firstCategoryParams);

            }
        });

        // Chooses the data source by position. Group 0 is the fixed "我的" group (child 0 recent,
        // child 1 collected, any later child DIY). Group 1 is the VIP group, whose children map
        // 0→5001, 1→5002 and others→5003. Any other group uses the child's real category id. These
        // positions match loadFirstCategories, which inserts "我的" at index 0 and "VIP表情" at index
        // 1.
        categoryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Written before any loading starts, so the 0x10104 handler sees the newly clicked
                // category's name.
                eventParams.put("category", secondCategories.get(groupPosition).get(childPosition).getName());
                MobclickAgent.onEvent(getActivity(), "category_click", eventParams);

                //设为非编辑模式
                manageMode = false;

                if (groupPosition == 0) {
                    if (childPosition == 0) {
                        //我的分类上，最近分类
                        fetchCategories();
                    } else if (childPosition == 1) {
                        //我的分类上，收藏分类
                        loadCollectedExpressions();
                    } else {
                        //我的分组上，自定义分类
                        loadDiyExpressions();
                        //处于自定义分类模式，点选新增时弹出dialog，点选稍长可编辑删除等
                        manageMode = true;
                    }
                } else if (groupPosition == 1) { //VIP表情
                    if(childPosition == 0){
                        // Debug logging only.
                        Log.d("vipClick", "childPosition: " + childPosition);
                        loadExpressionsByCategory(5001);
                    }else if(childPosition == 1){
                        loadExpressionsByCategory(5002);
                    }else {
                        loadExpressionsByCategory(5003);
                    }
                } else {
                    //显示其它常规分组
                    int categoryId = secondCategories.get(groupPosition).get(childPosition).getId();
                    loadExpressions(categoryId);
                }
                //记录下点击，全部清除一级分组的颜色
                for (int i = 0; i < firstCategories.size(); i++) {
                    CategoryModel item = firstCategories.get(i);
                    item.setSelect(0);
                    firstCategories.set(i, item);
                }
                for (int i = 0; i < secondCategories.size(); i++) {
                    for (int j = 0; j < secondCategories.get(i).size(); j++) {
                        CategoryModel item = secondCategories.get(i).get(j);
                        //设置当前二级选择高亮
                        if (i == groupPosition && j == childPosition) {
                            item.setSelect(1);
                            categoryShow.setText("当前：" + firstCategories.get(groupPosition).getName() + "-" + item.getName());
                        } else {
                            item.setSelect(0);
                        }
                        secondCategories.get(i).set(j, item);
                    }
                }
                categoryAdapter.notifyDataSetChanged();

                //清除该分类的更新标记，有更新时刷新列表
                int categoryId = secondCategories.get(groupPosition).get(childPosition).getId();
                refreshForCategory(categoryId);

                // Returning false leaves the click unconsumed, so ExpandableListView goes on with
                // its default handling.
                return false;
            }
        });

        // Tap flow: VIP rows (category 5001–5003) require a login and a positive vip status. The
        // -99 placeholder opens the add dialog. Any other row is copied to the clipboard, its use
        // is counted and its use time is stored.
        expressionList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(getActivity(), "expression_click");

                // The position indexes the shared expressions list, which is the same list each
                // ExpressionAdapter is built on.
                ExpressionModel expression = expressions.get(position);
                int expCategory = expression.getCategoryid();

                if (expCategory == 5001
                        || expCategory == 5002
                        || expCategory == 5003) {
                    //用户未登录 或者 非vip权限
                    if (!LoginHelper.checkLogin(getActivity(), false)) {
                        ToastUtil2.show(getContext(), "请先登录！");
                        return;
                    }else if(UserStatsDao.getInstance().getUser().getVipStatus() <= 0){
                        ToastUtil2.show(getContext(), "此为会员特权表情！");
                        return;
                    }
                }

                //增加自定义分类功能，点选增加表情
                if (expression.getId().longValue() == -99l) {
                    showEditDialog(null, false);
                } else {
                    //分支判断跳转
                    String text = expression.getContent();
                    // Exact class comparison: a subclass of FastActivity takes the else branch.
                    if (getActivity().getClass() == FastActivity.class) {
                        copyToClipboard(getActivity(), text);
                    } else {
                        Intent intent = new Intent(getActivity(), ExpressionClickActivity.class);
                        startActivity(intent);

                        // Only set when clipboardManager exists; the ExpressionClickActivity is
                        // started in either case.
                        if (clipboardManager != null) {
                            clipboardManager.setText(text);
                        }
                    }
                    // Favorite and DIY rows (db2) carry their local _id: a favorite's server id is its
                    // collect id, a DIY row has none, and their use time is kept in db2.
                    boolean localRow = manageMode || expression.getCollectid() != null;
                    //增加使用统计
                    if (!manageMode) {
                        // Local rows are counted by their collect id, and other rows by their own
                        // id. Example: a favorite with collectid "42" calls increaseCount(42), and
                        // a normal row with id 7 calls increaseCount(7). Long.parseLong throws
                        // NumberFormatException if collectid is not a decimal number.
                        recordExpressionUse(localRow ? Long.parseLong(expression.getCollectid()) : expression.getId().longValue());
                    }

                    //增加收藏记录表
                    if (expCategory != 5001
                            && expCategory != 5002
                            && expCategory != 5003) {
                        expression.setUsed_time(System.currentTimeMillis());
                        if (localRow) {
                            localStore.updateUsedTime(expression);
                        } else {
                            saveExpressionUsage(expression);
                        }
                    }
                }
            }
        });

        // Long-press flow: the same VIP gate as a tap, then either the favorite toggle (normal
        // mode) or the edit menu (manage mode).
        expressionList.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(getActivity(), "favorite_click");

                ExpressionModel expression = ExpressionModel.copy(expressions.get(position));
                Integer expCategory = expression.getCategoryid();
                if (expCategory.intValue() == 5001
                        || expCategory.intValue() == 5002
                        || expCategory.intValue() == 5003) {
                    //用户未登录 或者 非vip权限
                    if (!LoginHelper.checkLogin(getActivity(), false)) {
                        ToastUtil2.show(getContext(), "请先登录！");
                        return true;
                    }else if(UserStatsDao.getInstance().getUser().getVipStatus() <= 0){
                        ToastUtil2.show(getContext(), "此为会员特权表情！");
                        return true;
                    }
                }

                //非编辑状态下 普通表情点选收藏，自定义初始点选收藏
                if (!manageMode) {
                    //点选收藏列表(收藏和自定义，都插入数据表)
                    int isCollect = localStore.getExpressionId(expression.getContent());
                    if (isCollect > 0) {
                        //已收藏了，长按删除收藏表情
                        localStore.deleteDiyExpression(isCollect);
                        Toast.makeText(getActivity(), R.string.deletefromcollect, Toast.LENGTH_SHORT).show();
                        //网络删除收藏
                        if (expCategory.intValue() != 5001
                                && expCategory.intValue() != 5002
                                && expCategory.intValue() != 5003) {
                            // The remote removal key is the collect id when present, otherwise the
                            // expression id. VIP rows are removed only locally.
                            removeFavorite(expression.getCollectid() != null ? expression.getCollectid() : String.valueOf(expression.getId()));
                        }

                    } else {
                        //未收藏，长按添加收藏
                        expression.setDiyflag(0);
                        expression.setUsed_time(System.currentTimeMillis());
                        if (expression.getCollectid() != null) {
                            // When a collect id exists, it becomes the stored id and is sent to
                            // addFavorite. Example: collectid "42" is inserted locally as id 42
                            // and uploaded as "42".
                            expression.setId(Long.valueOf(expression.getCollectid()));
                        }
                        localStore.insertDiyExpression(expression);
                        Toast.makeText(getActivity(), R.string.addtocollect, Toast.LENGTH_SHORT).show();
                        //网络上传收藏
                        if (expCategory.intValue() != 5001
                                && expCategory.intValue() != 5002
                                && expCategory.intValue() != 5003) {
                            addFavorite(String.valueOf(expression.getId()));
                        }
                    }

                    // Redraws the rows so any favorite marker the adapter shows reflects the
                    // change.
                    expressionAdapter.notifyDataSetChanged();
                } else if (expression.getId().longValue() != -99l) {
                    //编辑模式下弹出操作菜单
                    showItemMenu(expression);
                }
                // Returning true consumes the long press, so the item-click listener does not also
                // fire.
                return true;
            }
        });
    }


    /**
     * The handler runs on the main looper, so every view update and every change to the shared
     * lists happens on the UI thread; worker threads only post results.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {

            @SuppressWarnings({"unchecked"})
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_FIRST_CATEGORIES:
                        //加载完一级分类
                        List<CategoryModel> categoryModels = (List<CategoryModel>) msg.obj;
                        firstCategories.clear();
                        firstCategories.addAll(categoryModels);
                        //加载二级分类
                        loadSecondCategories(categoryModels);
                        break;
                    case MSG_SECOND_CATEGORIES:
                        //加载完二级分类，显示第一个表情
                        List<List<CategoryModel>> categoryModels2 = (List<List<CategoryModel>>) msg.obj;
                        secondCategories.clear();
                        secondCategories.addAll(categoryModels2);
                        // Children ready: MSG_REFRESH redraws the list and, if nothing is shown
                        // yet, opens the default category.
                        handler.sendEmptyMessage(MSG_REFRESH);
                        break;
                    // When the expression list is empty, this opens the first child of group 2,
                    // the first database category after "我的" and "VIP表情"; loadSecondCategories has
                    // already marked that child selected. It also reapplies the theme colour on
                    // every run, which is how colorchangedaction takes effect.
                    case MSG_REFRESH:
                        //刷新列表
                        if (categoryAdapter != null) {
                            categoryAdapter.notifyDataSetChanged();
                            //如果没有表情结果，加上个默认首页
                            if (expressions.size() == 0) {
                                //二级分类不足时重新加载一级分类
                                if (secondCategories.size() < 2) {
                                    // With fewer than two groups of children loaded, the whole
                                    // chain starts again from the top-level categories.
                                    loadFirstCategories();
                                } else {
                                    if (secondCategories.get(2).size() > 0) {
                                        int categoryId = secondCategories.get(2).get(0).getId();
                                        loadExpressions(categoryId);
                                        // Group 2 is expanded only when the list reports more than
                                        // three items.
                                        if (categoryList.getCount() > 3) {
                                            categoryList.expandGroup(2);
                                        }
                                        if (firstCategories.size() > 3) {
                                            categoryShow.setText("当前：" + firstCategories.get(2).getName() + "-" + secondCategories.get(2).get(0).getName());
                                        }
                                    }
                                }
                            }
                        }

                        if (categoryList != null) {
                            //分割线颜色
                            categoryList.setDivider(new ColorDrawable(ThemeHelper.getThemeColor()));
                            categoryList.setDividerHeight(DensityUtil.dp2px(MyApplication.getInstance(), 1.0F));
                        }
                        if (expressionLine != null) {
                            expressionLine.setBackgroundColor(ThemeHelper.getThemeColor());
                        }
                        if (categoryShow != null) {
                            categoryShow.setTextColor(ThemeHelper.getThemeColor());
                        }
                        if (mainLayout != null) {
                            mainLayout.setBackgroundColor(ThemeHelper.getThemeColor());
                        }
                        break;
                    // Replaces the shown expressions in place. An empty result while the "收藏"
                    // category is chosen hides the list and shows the collection hint. Any other
                    // result gets a new ExpressionAdapter over the shared list.
                    case 0x10104:
                        //表情列表加载完成
                        List<ExpressionModel> expressionModels = (List<ExpressionModel>) msg.obj;
                        expressions.clear();
                        expressions.addAll(expressionModels);

                        String categoryName = eventParams.get("category");
                        if (expressionModels.size() <= 0 && TextUtils.equals(categoryName, "收藏")) {
                            expressionList.setVisibility(View.GONE);
                            collectionHint.setTextColor(ThemeHelper.getThemeColor());
                            collectionHint.setVisibility(View.VISIBLE);
                        } else {
                            expressionList.setVisibility(View.VISIBLE);
                            collectionHint.setVisibility(View.GONE);

                            expressionAdapter = new ExpressionAdapter(getActivity(), expressions);
                            expressionList.setAdapter(expressionAdapter);
                        }
                        break;
                    // Full reset: clear the shown list, rebuild the categories, store the current
                    // timestamp as "categoryupdatedate", and start the expression update.
                    case 0x10105:
                        //分类数据重置
                        expressions.clear();
                        loadFirstCategories();
                        //重新设置更新时间为默认的
                        String defaultUpdateDate = DateUtil.getTimeStampNow();
                        PreferenceUtil.putString(MyApplication.getInstance(), "categoryupdatedate", defaultUpdateDate);
                        //通知更新线程重载所有数据
                        ExpressionUpdateHelper.startExpressionUpdate(getActivity());
                        break;
                }
            }
        };
    }

    /**
     * On a worker thread, reads the top categories and adds three synthetic groups: "我的" (id -1)
     * at index 0, "VIP表情" (id -2) at index 1 and "最新" (id 0) at the end. Example: the database
     * returns [A, B], giving [我的, VIP表情, A, B, 最新], so group 2 is A. The returned list must accept
     * add.
     */
    private void loadFirstCategories() {
        //从数据库中加载一级分类
        new Thread() {
            public void run() {
                List<CategoryModel> categories = localStore.getTopCategories();

                CategoryModel recentModel = new CategoryModel();
                recentModel.setId(-1);
                recentModel.setName("我的");
                recentModel.setParentid(-1);
                categories.add(0, recentModel);

                CategoryModel vipModel = new CategoryModel();
                vipModel.setId(-2);
                vipModel.setName("VIP表情");
                vipModel.setParentid(-1);
                categories.add(1,vipModel);

                CategoryModel topModel = new CategoryModel();
                topModel.setId(0);
                topModel.setName("最新");
                topModel.setParentid(-1);
                categories.add(topModel);

                Message msg = new Message();
                msg.obj = categories;
                msg.what = MSG_FIRST_CATEGORIES;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Builds the parallel child lists in the same order as the given groups; the parameter shadows
     * the field of the same name. Groups -1 and -2 get three synthetic children with ids -1, -2
     * and -3. Every other group queries localStore, with topFlag true only for "最新" (id 0).
     */
    private void loadSecondCategories(final List<CategoryModel> firstCategories) {
        //加载二级分类
        new Thread() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            public void run() {
                List<List<CategoryModel>> secondCategories = new ArrayList<>();
                for (int i = 0; i < firstCategories.size(); i++) {
                    List<CategoryModel> items = new ArrayList<>();
                    int categoryId = firstCategories.get(i).getId();
                    if (categoryId == -1) {
                        //我的：最近使用，收藏，DIY
                        CategoryModel userModel = new CategoryModel();
                        userModel.setId(-1);
                        userModel.setName("最近使用");
                        items.add(userModel);

                        CategoryModel vipModel = new CategoryModel();
                        vipModel.setId(-2);
                        vipModel.setName("收藏");
                        items.add(vipModel);

                        CategoryModel singleModel = new CategoryModel();
                        singleModel.setId(-3);
                        singleModel.setName("DIY");

                        items.add(singleModel);
                    } else if (categoryId == -2) {
                        CategoryModel userModel = new CategoryModel();
                        userModel.setId(-1);
                        userModel.setName("表情1");
                        items.add(userModel);

                        CategoryModel vipModel = new CategoryModel();
                        vipModel.setId(-2);
                        vipModel.setName("表情2");
                        items.add(vipModel);

                        CategoryModel singleModel = new CategoryModel();
                        singleModel.setId(-3);
                        singleModel.setName("表情3");

                        items.add(singleModel);
                    } else {
                        boolean topFlag = (categoryId == 0);
                        items = localStore.getCategories(topFlag, categoryId);
                    }

                    //第三个一级分类默认选中第一个二级分类
                    if (i == 2 && items.size() > 0) {
                        CategoryModel firstCategory = items.get(0);
                        firstCategory.setSelect(1);
                        items.set(0, firstCategory);
                    }
                    secondCategories.add(items);
                }
                Message msg = new Message();
                msg.obj = secondCategories;
                msg.what = MSG_SECOND_CATEGORIES;
                handler.sendMessage(msg);
            }
        }.start();
    }

    //vip表情
    private void loadExpressionsByCategory(final int categoryId) {
        //异步查询对应分类的表情
        new Thread() {
            @Override
            public void run() {
                List<ExpressionModel> expressions = localStore.getVipExpressionsByCategory(categoryId);
                Log.d("vipClick", "list: " + expressions);
                Message msg = new Message();
                msg.obj = expressions;
                msg.what = 0x10104;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Loads the expressions of a database category and hands them to the 0x10104 case.
     */
    private void loadExpressions(final int categoryId) {
        //异步查询对应分类的表情
        new Thread() {
            public void run() {
                List<ExpressionModel> expressions = localStore.getExpressionsByCategory(categoryId);
                Message msg = new Message();
                msg.obj = expressions;
                msg.what = 0x10104;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * A diy flag of false selects the collected rows, as opposed to the DIY rows that
     * loadDiyExpressions reads.
     */
    private void loadCollectedExpressions() {
        new Thread() {
            public void run() {
                List<ExpressionModel> expressions = localStore.getExpressionsByDiyFlag(false);
                Message msg = new Message();
                msg.obj = expressions;
                msg.what = 0x10104;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Inserts a placeholder with id -99 at position 0. A tap on it opens the add dialog, and a
     * long press in manage mode ignores it.
     */
    private void loadDiyExpressions() {
        new Thread() {
            public void run() {
                List<ExpressionModel> expressions = localStore.getExpressionsByDiyFlag(true);
                //插在自定义首个
                ExpressionModel diyModel = new ExpressionModel();
                diyModel.setId(-99l);
                diyModel.setContent("+添加自定义表情+");
                expressions.add(0, diyModel);
                Message msg = new Message();
                msg.obj = expressions;
                msg.what = 0x10104;
                handler.sendMessage(msg);
            }
        }.start();
    }

    private void fetchCategories() {
        new Thread() {
            public void run() {
                ExpressionService.getInstance().loadRecentExpressions(handler);
            }
        }.start();
    }


    /**
     * Runs only when a user with a non-empty id is stored. Callers pass an id string here, not
     * expression text.
     */
    private void addFavorite(final String content) {
        new Thread() {
            public void run() {
                UserModel user = UserStatsDao.getInstance().getUser();
                if (user != null && !StringUtils.isEmpty(user.getId())) {
                    ExpressionService.getInstance().recordUsage(user.getId(), content);
                }
            }
        }.start();
    }

    /**
     * The same user check as addFavorite; the key passed in is a collect id or an expression id.
     */
    private void removeFavorite(final String content) {
        new Thread() {
            public void run() {
                UserModel user = UserStatsDao.getInstance().getUser();
                if (user != null && !StringUtils.isEmpty(user.getId())) {
                    ExpressionService.getInstance().removeUsage(user.getId(), content);
                }
            }
        }.start();
    }

    /**
     * 增加表情使用次数
     */
    private void recordExpressionUse(final long id) {
        new Thread() {
            public void run() {
                UserStatsDao.getInstance().increaseCount(id);
            }
        }.start();
    }

    /**
     * 表情使用表单插入
     */
    private void saveExpressionUsage(final ExpressionModel model) {
        new Thread() {
            public void run() {
                ExpressionDatabase.getInstance().updateUserTime(model);
            }
        }.start();
    }

    /**
     * 定期更新表情分类数据 / 用户收藏
     */
    private void syncIfDue() {
        long lastSyncTime = PreferenceUtil.getLong(MyApplication.getInstance(), "expressioncontrolflag", 0L);
        long nowSyncTime = System.currentTimeMillis();
        long diff = nowSyncTime - lastSyncTime;
        if (diff > 43200000L) {
            // The new time is stored before the work starts, so quick repeated resumes do not
            // start it again, even if that work does not finish.
            PreferenceUtil.putLong(MyApplication.getInstance(), "expressioncontrolflag", nowSyncTime);
            fetchCategoryUpdates();
            syncFavorites();
            // The OrderChangeService start shares the same 12-hour throttle.
            Intent intent = new Intent(getActivity(), OrderChangeService.class);
            getActivity().startService(intent);
        }
    }

    /**
     * 获取表情更新分类信息
     */
    private void fetchCategoryUpdates() {
        new Thread() {
            public void run() {
                // Falls back to AppConstants.DEFAULT_UPDATE_DATE when no update date has been
                // stored yet.
                String updateDate = PreferenceUtil.getString(MyApplication.getInstance(), "categoryupdatedate");
                if (StringUtils.isEmpty(updateDate)) {
                    updateDate = AppConstants.DEFAULT_UPDATE_DATE;
                }
                ExpressionService.getInstance().loadCategories(handler, updateDate);
            }
        }.start();
    }

    /**
     * 同步用户的收藏
     */
    private void syncFavorites() {
        new Thread() {
            public void run() {
                ExpressionService.getInstance().uploadCounts();
            }
        }.start();
    }

    /**
     * 针对某个分类，如果有更新，同步更新该分类数据
     */
    private void refreshForCategory(final int categoryId) {
        new Thread() {
            public void run() {
                int deletedCount = UserStatsDao.getInstance().deleteUpdateByCategory(categoryId);
                if (deletedCount > 0) {
                    handler.sendEmptyMessage(MSG_REFRESH);
                }
            }
        }.start();
    }


    /**
     * Receives the four actions registered in onCreate; onReceive tests each action in turn.
     */
    public class ActionReceiver extends BroadcastReceiver {

        private Context ctx;

        public ActionReceiver(Context context) {
            ctx = context;
        }

        public void registerAction(String action) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(action);
            // Each call registers this receiver with a filter for one action, on the context given
            // to the constructor.
            ctx.registerReceiver(this, intentFilter);
        }

        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Only redraws the current adapter; the list data is not reloaded.
            if (intent.getAction().equals("favoritedeleteaction")) {
                //更新收藏后，刷新列表
                if (expressionAdapter != null) {
                    expressionAdapter.notifyDataSetChanged();
                }
            }

            if (intent.getAction().equals("orderchangeaction")) {
                //重新加载分类
                loadFirstCategories();
            }

            if (intent.getAction().equals("colorchangedaction")) {
                //横条主色调更换，刷新view即可
                handler.sendEmptyMessage(MSG_REFRESH);
            }

            if (intent.getAction().equals("initlistaction")) {
                //清空表情，重置最新列表
                expressions.clear();
                loadFirstCategories();
                //清空升级标记
                PreferenceUtil.putInt(MyApplication.getInstance(), "updateflag", 0);
            }
        }
    }


    /**
     * 添加收藏快捷方式-增加表情
     */
    private void showEditDialog(final ExpressionModel entity, final boolean isModify) {
        AlertDialog.Builder diyBuilder = new AlertDialog.Builder(getActivity());
        View diyDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_diy, null);
        final TextView title = (TextView) diyDialogView.findViewById(R.id.title);
        title.setTextColor(ThemeHelper.getThemeColor());
        LinearLayout line = (LinearLayout) diyDialogView.findViewById(R.id.line);
        line.setBackgroundColor(ThemeHelper.getThemeColor());

        // Stored in a field, which the confirm listener reads, so each new dialog replaces the one
        // read before.
        diyEditText = (EditText) diyDialogView.findViewById(R.id.diy_expression);
        LinearLayout linearLayout = (LinearLayout) diyDialogView.findViewById(R.id.layout_spinner);
        // The spinner row is hidden; the dialog only asks for text.
        linearLayout.setVisibility(View.GONE);

        if (isModify) {
            diyEditText.setText(entity.getContent());
            // Places the cursor after the existing text.
            diyEditText.setSelection(entity.getContent().length());
        }

        TextView negativeButton = (TextView) diyDialogView.findViewById(R.id.btn_negative);
        negativeButton.setBackgroundResource(ThemeHelper.getButtonBackground());
        negativeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // diyDialog is assigned below before show(), so it is set by the time any button
                // is clicked.
                diyDialog.dismiss();
            }
        });

        TextView positiveButton = (TextView) diyDialogView.findViewById(R.id.btn_positive);
        positiveButton.setBackgroundResource(ThemeHelper.getButtonBackground());
        positiveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //判断有内容
                String diyExpression = diyEditText.getText().toString();
                if (StringUtils.isEmpty(diyExpression)) {
                    Toast.makeText(getActivity(), "请填写表情~", Toast.LENGTH_SHORT).show();
                } else {
                    //自定义记录
                    if (isModify) {
                        entity.setContent(diyExpression);
                        //永远属于自定义分类id
                        entity.setCategoryid(0);
                        entity.setCategoryname("diy");
                        localStore.updateDiyExpression(entity);
                    } else {
                        ExpressionModel model = new ExpressionModel();
                        model.setCategoryname("diy");
                        //永远属于自定义分类id
                        model.setCategoryid(0);
                        model.setContent(diyExpression);
                        //插入记录区分
                        model.setDiyflag(1);
                        model.setUsed_time(System.currentTimeMillis());
                        localStore.insertDiyExpression(model);
                        Toast.makeText(getActivity(), R.string.add_expression, Toast.LENGTH_SHORT).show();

                        //上传添加到网络数据
                        FavoriteExpressionFragment.uploadDiyExpression("", "0", diyExpression);
                    }
                    diyDialog.dismiss();

                    //无论是初次创建还是修改后，都刷新自定义列表
                    loadDiyExpressions();
                }
            }
        });

        diyBuilder.setView(diyDialogView);
        diyDialog = diyBuilder.create();
        diyDialog.show();
    }

    /**
     * 默认需要修改，置顶，删除，可根据需求额外添加
     */
    private void showItemMenu(final ExpressionModel pasteItemModel) {
        AlertDialog.Builder pasteBuilder = new AlertDialog.Builder(getActivity());
        pasteBuilder.setTitle("表情操作");

        View pasteView = LayoutInflater.from(getActivity()).inflate(R.layout.pasteview, null);
        pasteListView = (ListView) pasteView.findViewById(R.id.pasteview_listview);
        pasteListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //默认需要修改，置顶，删除，可根据需求额外添加
                switch (position) {
                    case 0:
                        //编辑自定义
                        showEditDialog(pasteItemModel, true);
                        break;
                    case 1:
                        //置顶自定义
                        pasteItemModel.setUsed_time(System.currentTimeMillis());
                        localStore.updateUsedTime(pasteItemModel);
                        loadDiyExpressions();
                        break;
                    case 2:
                        //删除自定义
                        localStore.deleteExpression(pasteItemModel.getId());
                        loadDiyExpressions();
                        //网络删除标签词
                        FavoriteExpressionFragment.removeRemoteExpression(pasteItemModel.getContent());
                        break;
                }
                // The menu closes after any choice; for edit, the edit dialog has already been
                // opened.
                if (pasteDialog.isShowing()) {
                    pasteDialog.dismiss();
                }
            }
        });
        //设置显示Adapter
        setupMenuAdapter();

        pasteBuilder.setView(pasteView);
        pasteDialog = pasteBuilder.create();
        pasteDialog.show();
    }

    /**
     * Each row maps its "item" value to android.R.id.text1 of simple_list_item_1. The row order
     * sets the positions that showItemMenu's switch handles, so a new row needs a matching case
     * there.
     */
    private void setupMenuAdapter() {
        List<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();

        HashMap<String, Object> editItem = new HashMap<>();
        editItem.put("item", "编辑");
        datas.add(editItem);

        HashMap<String, Object> pinItem = new HashMap<>();
        pinItem.put("item", "置顶");
        datas.add(pinItem);

        HashMap<String, Object> deleteItem = new HashMap<>();
        deleteItem.put("item", "删除");
        datas.add(deleteItem);

        SimpleAdapter adapter = new SimpleAdapter(getActivity(), datas, android.R.layout.simple_list_item_1, new String[]{
                "item"}, new int[]{android.R.id.text1});

        pasteListView.setAdapter(adapter);
    }
}
