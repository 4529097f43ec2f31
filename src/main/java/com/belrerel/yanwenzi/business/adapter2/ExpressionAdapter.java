/*
 * Lists expressions: each row shows the content text, a "new" tag when getIsnew() is above 0, and
 * a collected marker whose visibility CollectedIconLoader sets later off the UI thread. The marker
 * is driven by the content string itself, not by an id.
 */
package com.belrerel.yanwenzi.business.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.dao.ExpressionDatabase;
import com.belrerel.yanwenzi.business.model.ExpressionModel;

import java.util.ArrayList;
import java.util.List;

public class ExpressionAdapter extends BaseAdapter {

	private Context context;
	private List<ExpressionModel> expressions = new ArrayList<ExpressionModel>();

	private ExpressionDatabase manager = ExpressionDatabase.getInstance();

	private CollectedIconLoader imageLoader;


	public ExpressionAdapter(Context context, List<ExpressionModel> expression) {
		this.context = context;
		// The list is kept by reference, so the caller can change it and then call
		// notifyDataSetChanged.
		this.expressions = expression;

		// One loader per adapter, but every loader shares the same static thread pool.
		imageLoader = new CollectedIconLoader(context);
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
	public View getView(int position, View view, ViewGroup parent) {
		ExpressionViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.expression_item, null);
			holder = new ExpressionViewHolder();
			holder.text = (TextView) view.findViewById(R.id.expression_tv);
			holder.collected = (ImageView) view
					.findViewById(R.id.expression_collected);
			holder.newTag = (ImageView) view
					.findViewById(R.id.expression_new);
			view.setTag(holder);
		} else {
			holder = (ExpressionViewHolder) view.getTag();
		}

		// When the list is empty, a recycled row is returned unbound.
		if (expressions.size() > 0) {
			holder.text.setText(expressions.get(position).getContent());
			// The content string is the lookup key. The marker is hidden right away and shown only
			// if the database confirms, which may happen after getView has returned.
			imageLoader.display(expressions.get(position).getContent(),
					holder.collected);
			
			/*
			 * 是否是新表情的逻辑
			 */
			if (expressions.get(position).getIsnew() > 0) {
				// Both branches set the visibility, so a recycled row never keeps the tag of its
				// previous item.
				holder.newTag.setVisibility(View.VISIBLE);
			} else {
				holder.newTag.setVisibility(View.GONE);
			}
		}

		return view;
	}

	/**
	 * 内部表情ViewHolder
	 */
	class ExpressionViewHolder {
		TextView text;
		ImageView collected;
		ImageView newTag;
	}

}
