/*
 * Shows a list of plain strings as single-text rows built from the dialog_collect_item layout.
 * Each row's text view is cached in a holder kept in the view's tag. The list passed in is used by
 * reference, so changes to it appear once the list view redraws.
 */
package com.belrerel.yanwenzi.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

public class CollectAdapter extends BaseAdapter {

	public Context context;
	public List<String> items = new ArrayList<String>();

	public CollectAdapter(Context context, List<String> list) {
		this.context = context;
		items = list;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		CollectViewHolder vh = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dialog_collect_item, null);
			vh = new CollectViewHolder();
			vh.text = (TextView) convertView.findViewById(R.id.item_txt);

			convertView.setTag(vh);
		} else {
			vh = (CollectViewHolder) convertView.getTag();
		}

		// The color is fetched from ThemeHelper on every bind rather than cached, so a recycled
		// row always takes the current theme color.
		vh.text.setTextColor(ThemeHelper.getThemeColor());
		vh.text.setText(items.get(position));
		return convertView;
	}

	class CollectViewHolder {

		TextView text;
	}
}
