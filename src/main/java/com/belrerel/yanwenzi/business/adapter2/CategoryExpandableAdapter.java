/*
 * Drives the two-level category menu: groups.get(i) is a top category and children.get(i) holds
 * its sub-categories, so the two lists must stay aligned by index. A group or child whose
 * getSelect() is 1 is drawn filled with the theme color and white text; any other is drawn
 * transparent with theme-colored text. On every bind, each row asks UserStatsDao for its update
 * count. A group shows the count, capped at "999+", and a child shows only a badge. The theme
 * color is read from preferences on each bind, with a fixed fallback.
 */
package com.belrerel.yanwenzi.business.adapter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.model.CategoryModel;
import com.belrerel.yanwenzi.common.util.ImageLoader;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页表列expandablelistview适配器
 */
public class CategoryExpandableAdapter extends BaseExpandableListAdapter{
	
	private Context context;
	private List<CategoryModel> groups;
	/**
	 * Parallel to groups: index i holds the children of group i, and getChildrenCount, getChild
	 * and getChildView all index into it by groupPosition.
	 */
	private List<List<CategoryModel>> children;
	
	List<CategoryModel> allCategories = new ArrayList<CategoryModel>();
	
	public CategoryExpandableAdapter(Context context,List<CategoryModel> groups,List<List<CategoryModel>> children){
		this.context = context;
		this.groups = groups;
		this.children = children;
	}
	
	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// While children is still empty, every group reports zero children, so the groups can
		// render before the child data arrives.
		if(children.size() > 0){
			return children.get(groupPosition).size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the child's name String, not the CategoryModel, so callers of getChild must cast
		// to String.
		return children.get(groupPosition).get(childPosition).getName();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View view, ViewGroup parent) {
		
		CategoryExpandableViewHolder holder;
		if(view == null){
			// Group and child rows inflate different layouts and share one holder class, so each
			// holder has only the fields of its own layout filled in.
			view = LayoutInflater.from(context).inflate(R.layout.main_list_group_item, null);
			holder = new CategoryExpandableViewHolder();
			holder.title = (TextView) view.findViewById(R.id.list_group_txt);
			holder.updateLayout = (LinearLayout) view.findViewById(R.id.list_group_updateshow);
			holder.updateText = (TextView) view.findViewById(R.id.list_group_updateshow_txt);
			view.setTag(holder);
		}else{
			holder = (CategoryExpandableViewHolder) view.getTag();
		}
		
		// When groups is empty, a recycled view is returned as it is, without rebinding.
		if (groups.size() > 0) {
			if (groups.get(groupPosition).getSelect() == 1) {
				holder.title.setBackgroundColor(PreferenceUtil.getInt(context, "themecolor", -6563947));
				holder.title.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				holder.title.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				holder.title.setTextColor(PreferenceUtil.getInt(context, "themecolor", -6563947));
			}
			holder.title.setText(groups.get(groupPosition).getName());
			
			// A DAO lookup runs on the calling thread for each group bind, keyed by the group's
			// id.
			long updateCount = UserStatsDao.getInstance().getUpdateCountByParent(groups.get(groupPosition).getId());
			if(updateCount > 0){
				holder.updateLayout.setVisibility(View.VISIBLE);
				// Example: a count of 1500 shows "999+", 42 shows "42", and 0 hides the whole
				// update layout.
				if(updateCount > 999){
					holder.updateText.setText("999+");
				}else{
					holder.updateText.setText(updateCount + "");
				}
			}else{
				holder.updateLayout.setVisibility(View.GONE);
			}
		}
		
		return view;
	}
	

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		
		CategoryExpandableViewHolder holder;
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.main_list_child_item, null);
			holder = new CategoryExpandableViewHolder();
			holder.title = (TextView) view.findViewById(R.id.list_child_txt);
			holder.selectIcon = (ImageView) view.findViewById(R.id.list_child_select);
			holder.layout = (LinearLayout) view.findViewById(R.id.list_child_layout);
			holder.lineTop = (LinearLayout) view.findViewById(R.id.list_child_line_top);
			holder.lineBottom = (LinearLayout) view.findViewById(R.id.list_child_line_bottom);
			holder.updateBadge = (LinearLayout) view.findViewById(R.id.list_child_updateshow);
			view.setTag(holder);
		}else{
			holder = (CategoryExpandableViewHolder) view.getTag();
		}
		
		if(children.size() > 0){
			
			//为Bitmap设置上颜色
			Bitmap b = ImageLoader.toRoundBitmap(drawableToBitmap(new ColorDrawable(PreferenceUtil.getInt(context, "themecolor", -6563947))));
			
			if (children.get(groupPosition).size() >= childPosition) {
				holder.title.setText(children.get(groupPosition).get(childPosition).getName());
				holder.title.setTextColor(PreferenceUtil.getInt(context, "themecolor", -6563947));
				holder.selectIcon.setImageBitmap(b);
				if (children.get(groupPosition).get(childPosition).getSelect() == 1) {
					holder.layout.setBackgroundColor(PreferenceUtil.getInt(context, "themecolor", -6563947));
					holder.title.setTextColor(context.getResources().getColor(R.color.white));
				} else {
					holder.layout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
					holder.title.setTextColor(PreferenceUtil.getInt(context, "themecolor", -6563947));
				}
				
				// Dividers: the first child shows only the top line, the last shows only the
				// bottom line, and middle children show neither. In a one-child group, position 0
				// takes the first branch, so only the top line shows.
				if(childPosition == 0){
					holder.lineTop.setVisibility(View.VISIBLE);
					holder.lineBottom.setVisibility(View.GONE);
				}else if(childPosition == children.get(groupPosition).size() - 1){
					holder.lineTop.setVisibility(View.GONE);
					holder.lineBottom.setVisibility(View.VISIBLE);
				}else{
					holder.lineTop.setVisibility(View.GONE);
					holder.lineBottom.setVisibility(View.GONE);
				}
				
				
				// The child badge is a plain marker with no number: any count above 0 shows it.
				long updateCount = UserStatsDao.getInstance().getUpdateCountByCategory(children.get(groupPosition).get(childPosition).getId());
				if(updateCount > 0){
					holder.updateBadge.setVisibility(View.VISIBLE);
				}else{
					holder.updateBadge.setVisibility(View.GONE);
				}
			}
		}
		
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Rasterizes any drawable at a fixed 100x100, whatever its own intrinsic size, by setting its
	 * bounds to the canvas and drawing once.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable){
		int width = 100;
		int height = 100;
		
		// When getOpacity() returns -1 the bitmap uses RGB_565, which has no alpha channel; any
		// other value gets ARGB_8888.
		Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		
		return bitmap;
	}
	
	
	/**
	 * Used by both row kinds: group rows fill title, updateLayout and updateText, while child rows
	 * fill title, selectIcon, layout, the two lines and updateBadge.
	 */
	class CategoryExpandableViewHolder{
		TextView title;
		ImageView selectIcon;
		LinearLayout layout;
		LinearLayout lineTop;
		LinearLayout lineBottom;
		
		LinearLayout updateLayout;
		TextView updateText;
		
		LinearLayout updateBadge;
	}
	

}
