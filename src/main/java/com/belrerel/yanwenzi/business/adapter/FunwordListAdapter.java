/*
 * Shows funwords tied to one ActivityModel in the fun_list_item layout, hiding the top and
 * top-user blocks and binding the content with plain like, share and comment counts. Like clicks
 * need a network, log an analytics event, toggle the local like state, record it in FunwordDao,
 * call likeItem or unlikeItem and refresh the list. Share clicks log an event, start two
 * background FunwordService calls for the activity and hand the activity's share text to
 * ShareHelper; comment clicks open FunworddetailsActivity. Analytics events use f_mw names for the
 * first row and f_select names for all others.
 */
package com.belrerel.yanwenzi.business.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.activity.funword.FunworddetailsActivity;
import com.belrerel.yanwenzi.business.adapter.base.CommentAdapter;
import com.belrerel.yanwenzi.business.dao.FunwordDao;
import com.belrerel.yanwenzi.business.helper.ShareHelper;
import com.belrerel.yanwenzi.business.model.ActivityModel;
import com.belrerel.yanwenzi.business.model.FunwordModel;
import com.belrerel.yanwenzi.business.service.FunwordService;
import com.belrerel.yanwenzi.common.util.NetworkUtil2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FunwordListAdapter extends CommentAdapter{
	private Activity activity;
	private List<FunwordModel> funwords=new ArrayList<FunwordModel>();
	private String activityId;
	private String shareContent;
	private String shareSource;

	/**
	 * activityModel must not be null, because its id and share content are read once here and used
	 * by every share click; the caller's list is stored, not copied.
	 */
	public FunwordListAdapter(Activity activity,List<FunwordModel> funwords,String shareSource,ActivityModel activityModel){
		this.activity = activity;
		this.funwords=funwords;
		this.activityId=activityModel.getId();
		this.shareSource=shareSource;
		this.shareContent=activityModel.getSharecontent();
	}
	@Override
	public int getCount() {
		return  funwords.size();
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
	public View getView(final int position, View convertView, final ViewGroup parent) {

		FunwordViewHolder viewHolder;
		// Only a new row is inflated and has its views looked up; a recycled row returns its
		// FunwordViewHolder through the tag and is fully re-bound below.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.fun_list_item,null);
			
			viewHolder = new FunwordViewHolder();
			viewHolder.topLayout = (RelativeLayout) convertView.findViewById(R.id.layout_top);
			viewHolder.topTitle = (ImageView) convertView.findViewById(R.id.top_title);
			viewHolder.topDate = (TextView) convertView.findViewById(R.id.top_date);
			
			viewHolder.userLayout = (LinearLayout) convertView.findViewById(R.id.layout_user);
			viewHolder.userFace = (ImageView) convertView.findViewById(R.id.image_userface);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.tv_username);

			viewHolder.funTitle = (TextView) convertView.findViewById(R.id.fun_title);
			viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
			
			viewHolder.shareLayout = (LinearLayout) convertView.findViewById(R.id.layout_share);
			viewHolder.funContent = (TextView) convertView.findViewById(R.id.fun_content);
			viewHolder.likeCount = (TextView) convertView.findViewById(R.id.fun_likecount);
			viewHolder.shareCount = (TextView) convertView.findViewById(R.id.fun_sharecount);
			
			viewHolder.collectLayout = (LinearLayout) convertView.findViewById(R.id.fun_addtocollect);
			viewHolder.collectImg = (ImageView) convertView.findViewById(R.id.fun_collect_img);
			
			viewHolder.likeLayout = (LinearLayout) convertView.findViewById(R.id.layout_like);
			viewHolder.likeImg = (ImageView) convertView.findViewById(R.id.fun_like_img);
			
			viewHolder.topUser = (RelativeLayout) convertView.findViewById(R.id.top_user);
			viewHolder.commentCount = (TextView) convertView.findViewById(R.id.fun_commentcount);
			viewHolder.commentLayout = (LinearLayout) convertView.findViewById(R.id.layout_comment);
			

			convertView.setTag(viewHolder);

		}else{
			viewHolder = (FunwordViewHolder) convertView.getTag();
		}
		
		// These sections are hidden on every bind, since the layout is shared and a recycled row
		// must not show them.
		viewHolder.topLayout.setVisibility(View.GONE);
		viewHolder.topUser.setVisibility(View.GONE);
		viewHolder.funContent.setText(funwords.get(position).getContent());
		// Counts are concatenated as plain decimal text, so 12345 likes shows as 12345, without
		// CountFormatter.
		viewHolder.likeCount.setText(""+funwords.get(position).getLikeCount());

		viewHolder.shareCount.setText(""+funwords.get(position).getShreCount());

		viewHolder.commentCount.setText(""+funwords.get(position).getCommentCount());
		
		// The icon is chosen on each bind from likeflag, where 0 means not liked.
		if(funwords.get(position).getLikeflag()==0){
			viewHolder.likeImg.setImageResource(R.drawable.fun_unlike);
		}else{
			viewHolder.likeImg.setImageResource(R.drawable.fun_like);
		}
		final FunwordModel funword = funwords.get(position);
		viewHolder.likeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(NetworkUtil2.isNetworkAvailable(activity)){
					// position is final and captured, so the event name depends on the row this
					// view was last bound for: row 0 logs f_mw_like and any other row logs
					// f_select_like.
					if(position==0){
						MobclickAgent.onEvent(activity, "f_mw_like");
					}else{
						MobclickAgent.onEvent(activity, "f_select_like");
					}
					// Toggling updates the list entry first, so notifyDataSetChanged redraws the
					// new icon and a count raised or lowered by one.
					if(funword.getLikeflag()==0){
						updateLikeState(funword.getId(),1);
						FunwordDao.getInstance().addLike(funword.getId());
						likeItem(funword.getId());
					}else{
						updateLikeState(funword.getId(),0);
						FunwordDao.getInstance().removeLike(funword.getId());
						unlikeItem(funword.getId());
					}
					notifyDataSetChanged();
				}else{
					Toast.makeText(activity, R.string.network_fail,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		viewHolder.shareLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(position==0){
					MobclickAgent.onEvent(activity, "f_mw_share");
				}else{
					MobclickAgent.onEvent(activity, "f_select_share");
				}
				// Both server calls run on new threads so the click returns at once; ShareHelper
				// is called right after starting them, without waiting for either result.
				recordShareAsync(activityId);
				shareFunwordAsync(activityId, shareSource, funword.getId());
				// The shared text is the activity's share content taken in the constructor, sent
				// with this funword's id, not the row's content.
				ShareHelper.shareContribution(activity, shareContent, funword.getId());
			}
		});
		
		viewHolder.commentLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent= new Intent(activity,FunworddetailsActivity.class);
                mIntent.putExtra("type",1);
				mIntent.putExtra("funword", funword);
				activity.startActivity(mIntent);
				
			}
		});
		
		return convertView;
	}

	/**
	 * Finds the first entry with the matching id and shifts its like count by one (7 becomes 8
	 * when likeFlag is 1, or 6 when it is 0), then stores the flag; with no match nothing changes.
	 */
	private void updateLikeState(String id,int likeFlag){
		for(int i=0;i<funwords.size();i++){
			if(funwords.get(i).getId().equals(id)){
				FunwordModel funword=funwords.get(i);
				funword.setLikeCount(likeFlag==1?funword.getLikeCount()+1:funword.getLikeCount()-1);
				funword.setLikeflag(likeFlag);
				funwords.set(i, funword);
				break;
			}
		}
	}
	/**
	 * Starts a new thread that calls addActivityCount with the activity id; nothing waits for or
	 * reports its result.
	 */
	private void recordShareAsync(final String activityId) {
		new Thread()
		{
			public void run() {
				FunwordService.getInstance().addActivityCount(activityId);
			};
		}.start();
	}
	/**
	 * Starts a new thread that calls submitActivityFunword with the activity id, the share source
	 * given to the constructor and the funword id.
	 */
	private void shareFunwordAsync(final String activityId,final String source,final String favoriteId) {
		new Thread()
		{
			public void run() {
				FunwordService.getInstance().submitActivityFunword(activityId, source, favoriteId);
			};
		}.start();
	}
	/**
	 * Caches the row's views, found once when the row is inflated.
	 */
	class FunwordViewHolder {
		RelativeLayout topLayout;
		ImageView topTitle;
		TextView topDate;
		
		LinearLayout userLayout;
		ImageView userFace;
		TextView userName;

		TextView funTitle;
		TextView funContent;
		LinearLayout bottomLayout;
		

		LinearLayout collectLayout;
		TextView likeCount;
		TextView shareCount;
		TextView commentCount;
		LinearLayout likeLayout;
		LinearLayout shareLayout;
		LinearLayout commentLayout;
		ImageView likeImg;
		ImageView collectImg;
		RelativeLayout topUser;
	}
}
