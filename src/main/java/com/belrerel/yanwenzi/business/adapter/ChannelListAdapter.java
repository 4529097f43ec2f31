/*
 * Binds a list of ChannelModel entries to rows of the fun_channel_item layout. getView reuses
 * recycled rows through a ChannelViewHolder stored as the view tag, loads the channel face image
 * from the primary host joined with the model's face path, and fills in the name, the tag and a
 * formatted post count. A badge shows how far the update number exceeds the stored post number,
 * capped at 999.
 */
package com.belrerel.yanwenzi.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.api.ApiUrls;
import com.belrerel.yanwenzi.business.adapter.base.CommentAdapter;
import com.belrerel.yanwenzi.business.helper.CountFormatter;
import com.belrerel.yanwenzi.business.model.ChannelModel;
import com.belrerel.yanwenzi.common.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <strong>笑话或段子频道列表</strong>
 * </p>
 */
public class ChannelListAdapter extends CommentAdapter {

	public Context context;
	public List<ChannelModel> channels=new ArrayList<ChannelModel>();
	private ImageLoader imageLoader;

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list show after
	 * notifyDataSetChanged; one ImageLoader is shared by every row.
	 */
	public ChannelListAdapter (Context mContext, List<ChannelModel> channels){
		context = mContext;
		this.channels=channels;
		imageLoader=new ImageLoader(mContext,
				R.drawable.login_userface, true);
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

		ChannelViewHolder viewHolder;

		// Only a fresh row is inflated and has its views looked up; a recycled row brings its
		// holder back through getTag, so every field below must be set again on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fun_channel_item,null);
			viewHolder = new ChannelViewHolder();
			
			viewHolder.channelFace = (ImageView) convertView.findViewById(R.id.channel_face);
			viewHolder.channelName = (TextView) convertView.findViewById(R.id.channel_name);
			viewHolder.channelTag = (TextView) convertView.findViewById(R.id.channel_tag);
			viewHolder.postNumber = (TextView) convertView.findViewById(R.id.channel_postnumber);
			viewHolder.updateCount=(TextView)convertView.findViewById(R.id.tv_updatecount);
			convertView.setTag(viewHolder);

		}else{
			viewHolder = (ChannelViewHolder) convertView.getTag();
		}
		ChannelModel channelModel=channels.get(position);
		
		imageLoader.displayImage(	ApiUrls.primaryHost+channelModel.getChannelFace(),viewHolder.channelFace);
		viewHolder.channelName.setText(channelModel.getChannelName());
		viewHolder.channelTag.setText(channelModel.getChannelTag());		
		viewHolder.postNumber.setText(CountFormatter.formatCount(channelModel.getPostNumber()));	
		// Example: an update number of 1500 and a post number of 200 give 1300, which is capped to
		// 999 and shown as "+999". An equal or lower update number hides the badge, and GONE must
		// be set explicitly because a recycled row may still show it.
		if(channelModel.getPostUpdateNumber()>channelModel.getPostNumber()){
			viewHolder.updateCount.setVisibility(View.VISIBLE);
			long number=channelModel.getPostUpdateNumber()-channelModel.getPostNumber();
			if(number>999) number=999;
			viewHolder.updateCount.setText("+"+String.valueOf(number));
		}else{
			viewHolder.updateCount.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ChannelViewHolder {
		ImageView channelFace;
		TextView channelName;
		TextView channelTag;
		TextView postNumber;
		TextView updateCount;

	}
}
