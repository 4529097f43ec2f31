/*
 * Lists app entries. Each row shows the name, a size formatted by AppUtils2, a short intro, a
 * "new" tag when getIsnew() is 1, and an icon loaded by ImageLoader with R.drawable.icon as its
 * placeholder. Rows are recycled through a holder that also keeps the progress ring and download
 * label views.
 */
package com.belrerel.yanwenzi.business.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.AppUtils2;
import com.belrerel.yanwenzi.business.dao.AppStorage;
import com.belrerel.yanwenzi.business.model.AppModel;
import com.belrerel.yanwenzi.business.view.RoundProgressBar;
import com.belrerel.yanwenzi.common.util.ImageLoader;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;

import java.util.List;

public class GameAdapter extends BaseAdapter{
	
	private AppStorage gameManager = AppStorage.getInstance();
	/**
	 * Read once in the constructor, so a theme change made later does not reach this adapter.
	 */
	private int themeColor;

	/**
	 * Held by reference: callers may change the list and then call notifyDataSetChanged.
	 */
	public List<AppModel> apps;
	public Context context;
	
	ImageLoader imageLoader;

	
	public GameAdapter(Context context, List<AppModel> apps) {
		this.context = context;
		this.apps = apps;
		imageLoader = new ImageLoader(context, R.drawable.icon, false);

		themeColor = PreferenceUtil.getInt(this.context, "themecolor", -6563947);
	}

	@Override
	public int getCount() {
		return apps.size();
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
		GameViewHolder holder;
		if(view == null){
			view = LayoutInflater.from(this.context).inflate(R.layout.game_list_item, null);
			holder = new GameViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.game_item_icon);
			holder.title = (TextView) view.findViewById(R.id.game_item_title);
			holder.size = (TextView) view.findViewById(R.id.game_item_size);
			holder.details = (TextView) view.findViewById(R.id.game_item_details);
			holder.circle = (LinearLayout) view.findViewById(R.id.circleview);
			holder.progress = (RoundProgressBar) view.findViewById(R.id.game_roundprogressbar);
			holder.downloadText = (TextView) view.findViewById(R.id.game_list_item_download_txt);

			holder.newTag = (ImageView) view.findViewById(R.id.game_new);
			view.setTag(holder);
		}else{
			holder = (GameViewHolder) view.getTag();
		}
		
		// position is always below apps.size(), because getCount returns that size.
		final AppModel gameModel = apps.get(position);
		holder.title.setText(gameModel.getName());
		holder.size.setText(AppUtils2.formatFileSize(gameModel.getSize()));
		holder.details.setText(gameModel.getShortintro());
		// Set in both cases, so a recycled row never keeps the tag of its previous entry.
		holder.newTag.setVisibility(gameModel.getIsnew() == 1 ? View.VISIBLE : View.GONE);
		// The icon loads asynchronously, keyed by the image string, into the holder's ImageView.
		imageLoader.displayImage(gameModel.getImage(), holder.icon);
				
		holder.circle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
		
		return view;
	}
	
	class GameViewHolder{
		ImageView icon;
		TextView title;
		TextView size;
		TextView details;

		LinearLayout circle;
		RoundProgressBar progress;
		TextView downloadText;
		
		ImageView newTag;
		
	}

}
