/*
 * Binds a list of ExpressionModel entries to favorite_expression_item rows, and reuses inflated
 * rows through a ViewHolder kept in the view tag. Each row shows the expression text in the
 * layout's default color, and highlighted rows switch to the stored theme color. In category mode
 * only position 0 is highlighted and the category label stays hidden. Otherwise, rows whose
 * category id is -1 are highlighted, and the label shows when the favoriteshowflag preference is
 * nonzero. The list is held by reference, not copied.
 */
package com.belrerel.yanwenzi.business.favorite;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.model.ExpressionModel;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;

import java.util.List;

public class FavoriteExpressionAdapter extends BaseAdapter {

    public Context context;

    public List<ExpressionModel> expressions;

    // when set, only the first item is highlighted and the category label stays hidden
    public boolean category = false;

    public FavoriteExpressionAdapter(Context context, List<ExpressionModel> data, boolean category) {
        this.context = context;
        expressions = data;
        this.category = category;
    }

    @Override
    public int getCount() {
        return expressions.size();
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
            view = LayoutInflater.from(context).inflate(R.layout.favorite_expression_item, null);
            holder = new ViewHolder();

            holder.contentView = (TextView) view.findViewById(R.id.favorite_expression_tv);
            // Captured once at inflation, before any color is set, so recycled rows can go back to
            // the layout's own colors.
            holder.defaultTextColors = holder.contentView.getTextColors();
            holder.categoryView = (TextView) view.findViewById(R.id.favorite_expression_category);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Text color is reset to the layout's default so a recycled view does not keep the theme
        // color it got from an earlier position.
        holder.contentView.setText(expressions.get(position).getContent());
        holder.contentView.setTextColor(holder.defaultTextColors);

        if (category) {
            if (position == 0) {
                // -6563947 is the fallback color used when no theme color has been stored.
                holder.contentView.setTextColor(PreferenceUtil.getInt(context, "themecolor", -6563947));
            }
        } else {
            if (expressions.get(position).getCategoryid() == -1) {
                holder.contentView.setTextColor(PreferenceUtil.getInt(context, "themecolor", -6563947));
            }
        }

        // Both branches set visibility because a recycled row may carry either state from an
        // earlier position.
        if (!category && PreferenceUtil.getInt(context, "favoriteshowflag", 0) != 0) {
            holder.categoryView.setVisibility(View.VISIBLE);
        } else {
            holder.categoryView.setVisibility(View.GONE);
        }

        return view;
    }

    class ViewHolder {
        TextView contentView;
        TextView categoryView;
        ColorStateList defaultTextColors;
    }
}
