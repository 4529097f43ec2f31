/*
 * Binds a list of channel models to list-view rows, each showing a face image, name, tag and
 * formatted post count. The list passed to the constructor is kept by reference, so its size and
 * order drive getCount and getView directly. getView inflates a row only when no recycled view is
 * offered, caches the row's child views in a holder stored as the view's tag, and then refills
 * those views for the channel at that position.
 */
package com.belrerel.yanwenzi.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.api.ApiUrls;
import com.belrerel.yanwenzi.business.helper.CountFormatter;
import com.belrerel.yanwenzi.business.model.ChannelModel;
import com.belrerel.yanwenzi.common.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends BaseAdapter {

	Context context;
	/**
	 * The constructor replaces this with the caller's list, so this empty list only exists until
	 * the constructor runs.
	 */
	List<ChannelModel> channels = new ArrayList<ChannelModel>();

	private ImageLoader imageLoader;

	public ChannelAdapter(Context context, List<ChannelModel> channels) {
		this.context = context;
		this.channels = channels;

		imageLoader = new ImageLoader(context, R.drawable.login_userface, true);
	}

	@Override
	public int getCount() {
		return channels.size();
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
		ChannelViewHolder vh = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fun_channel_item, null);
			vh = new ChannelViewHolder();

			vh.face = (ImageView)convertView.findViewById(R.id.channel_face);
			vh.nameText = (TextView)convertView.findViewById(R.id.channel_name);
			vh.tagText = (TextView)convertView.findViewById(R.id.channel_tag);
			vh.postNumberText = (TextView)convertView.findViewById(R.id.channel_postnumber);
			
			convertView.setTag(vh);
		} else {
			vh = (ChannelViewHolder) convertView.getTag();
		}
		
		ChannelModel channel = channels.get(position);
		// The model holds a path that is appended to ApiUrls.primaryHost, so the full image
		// address is the host string followed by that path.
		imageLoader.displayImage(ApiUrls.primaryHost + channel.getChannelFace(), vh.face);
		vh.nameText.setText(channel.getChannelName());
		vh.tagText.setText(channel.getChannelTag());
		vh.postNumberText.setText(CountFormatter.formatCount(channel.getPostNumber()));

		return convertView;
	}
	
	/**
	 * Caches the four child views of one row so that rebinding a recycled row needs no further
	 * findViewById lookups.
	 */
	class ChannelViewHolder {
		ImageView face;
		TextView nameText, tagText, postNumberText;
	}
}
