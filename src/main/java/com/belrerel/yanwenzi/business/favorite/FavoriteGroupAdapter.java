/*
 * Binds CategoryModel entries to favorite_group_item rows. Each row shows the category name in the
 * stored theme color, plus an indicator in the same color that is visible only for the selected
 * category. Rows are recycled through a ViewHolder kept in the view tag, so every property is set
 * again on each bind.
 */
package com.belrerel.yanwenzi.business.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.model.CategoryModel;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;

import java.util.List;

public class FavoriteGroupAdapter extends BaseAdapter {

    public Context context;

    public List<CategoryModel> categories;

    public FavoriteGroupAdapter(Context context, List<CategoryModel> data) {
        this.context = context;
        categories = data;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.favorite_group_item, null);
            holder = new ViewHolder();

            holder.titleView = (TextView) view.findViewById(R.id.favorite_group_title);
            holder.selectView = (LinearLayout) view.findViewById(R.id.favorite_group_select);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.titleView.setText(categories.get(position).getName());
        // The theme color is read from preferences on every bind, so a changed theme shows up the
        // next time the list redraws.
        holder.titleView.setTextColor(PreferenceUtil.getInt(context, "themecolor", -6563947));
        holder.selectView.setBackgroundColor(PreferenceUtil.getInt(context, "themecolor", -6563947));
        // Only select == 1 counts as selected, and any other value hides the indicator. Hiding it
        // explicitly also clears the state left on a recycled row.
        if (categories.get(position).getSelect() == 1) {
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.selectView.setVisibility(View.GONE);
        }

        return view;
    }

    class ViewHolder {
        TextView titleView;
        LinearLayout selectView;
    }

}
