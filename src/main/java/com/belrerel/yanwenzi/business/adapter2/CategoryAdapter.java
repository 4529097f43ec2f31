/*
 * Fills a simple list, such as a spinner or dialog, with category names. Each row reuses its view
 * through a holder and is painted in the current theme color on every bind.
 */
package com.belrerel.yanwenzi.business.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.model.CategoryModel;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter{
	
	public Context context;
	public List<CategoryModel> categories = new ArrayList<CategoryModel>();
	
	/**
	 * The caller's list is kept by reference, not copied, so changes the caller makes show up
	 * after notifyDataSetChanged.
	 */
	public CategoryAdapter(Context context,List<CategoryModel> categories){
		this.categories = categories;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		CategoryViewHolder holder;
		// A recycled row already carries its holder in its tag, so inflation and findViewById run
		// only for brand-new rows.
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.dialog_diy_item, null);
			holder = new CategoryViewHolder();
			holder.text = (TextView) view.findViewById(R.id.spinner_item);
			view.setTag(holder);
		}else{
			holder = (CategoryViewHolder) view.getTag();
		}
		
		// The color is set again on each bind, so a theme change made between binds shows up when
		// a row is recycled.
		holder.text.setTextColor(ThemeHelper.getThemeColor());
		holder.text.setText(categories.get(position).getName());
		
		return view;
	}
	
	class CategoryViewHolder{
		TextView text;
	}

}
