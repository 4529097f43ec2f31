/*
 * Shows a list of collected funwords in the fun_list_item layout, with the author block visible,
 * the title and the top and bottom blocks hidden, and the collect button showing a delete icon.
 * Each row binds the author face, name, formatted publish date, content and formatted like, share
 * and comment counts. Content and comment clicks open FunworddetailsActivity, author face, name
 * and date clicks open UserdetailsActivity, like toggles the like state, share hands the text to
 * ShareHelper, and the delete button asks for confirmation. Likes and deletions change the shared
 * funwords list and FunwordDao, refresh the list and send funupdateflag or collectupdateflag
 * broadcasts.
 */
package com.belrerel.yanwenzi.business.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.belrerel.yanwenzi.api.ApiUrls;
import com.belrerel.yanwenzi.business.activity.funword.FunworddetailsActivity;
import com.belrerel.yanwenzi.business.activity.main.UserdetailsActivity;
import com.belrerel.yanwenzi.business.adapter.base.CommentAdapter;
import com.belrerel.yanwenzi.business.dao.FunwordDao;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.helper.CountFormatter;
import com.belrerel.yanwenzi.business.helper.ShareHelper;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.model.FunwordModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.common.util.DateUtil;
import com.belrerel.yanwenzi.common.util.ImageLoader;
import com.belrerel.yanwenzi.common.util.NetworkUtil2;
import com.belrerel.yanwenzi.common.util.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FunwordCollectAdapter extends CommentAdapter{
	/**
	 * Used to inflate rows, start activities, show dialogs and toasts, and send broadcasts.
	 */
	public Activity activity;
	private ImageLoader imageLoader;
	public List<FunwordModel> funwords=new ArrayList<FunwordModel>();

	/**
	 * The caller's list is stored, not copied, and it is the same list that deletions refill and
	 * like toggles update.
	 */
	public FunwordCollectAdapter(Activity activity,List<FunwordModel> funwords){
		this.activity = activity;
		this.funwords=funwords;
		imageLoader=new ImageLoader(activity,
                R.drawable.login_userface, true);
	}
	@Override
	public int getCount() {
		return funwords.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		CollectViewHolder viewHolder;
		// A recycled row brings back its CollectViewHolder from the tag, so every view, visibility
		// and listener below is set again on each call to replace the previous row's data.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.fun_list_item,null);
			
			viewHolder = new CollectViewHolder();
			viewHolder.topLayout = (RelativeLayout) convertView.findViewById(R.id.layout_top);
			viewHolder.topTitle = (ImageView) convertView.findViewById(R.id.top_title);
			viewHolder.topDate = (TextView) convertView.findViewById(R.id.top_date);
			
			viewHolder.userLayout = (LinearLayout) convertView.findViewById(R.id.layout_user);
			viewHolder.userFace = (ImageView) convertView.findViewById(R.id.image_userface);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.tv_username);
			viewHolder.userDate=(TextView)convertView.findViewById(R.id.tv_userdate);
			viewHolder.funTitle = (TextView) convertView.findViewById(R.id.fun_title);
			viewHolder.funContent = (TextView) convertView.findViewById(R.id.fun_content);
			viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
			
			viewHolder.collectLayout = (LinearLayout) convertView.findViewById(R.id.fun_addtocollect);
			viewHolder.likeCount = (TextView) convertView.findViewById(R.id.fun_likecount);
			viewHolder.shareCount = (TextView) convertView.findViewById(R.id.fun_sharecount);
			viewHolder.commentCount = (TextView) convertView.findViewById(R.id.fun_commentcount);
			viewHolder.likeLayout = (LinearLayout) convertView.findViewById(R.id.layout_like);
			viewHolder.shareLayout = (LinearLayout) convertView.findViewById(R.id.layout_share);
			viewHolder.commentLayout = (LinearLayout) convertView.findViewById(R.id.layout_comment);
			viewHolder.likeImg = (ImageView) convertView.findViewById(R.id.fun_like_img);
			viewHolder.collectImg = (ImageView)convertView.findViewById(R.id.fun_collect_img);

			convertView.setTag(viewHolder);

		}else{
			viewHolder = (CollectViewHolder) convertView.getTag();
		}
		// A missing or unparsable publish time leaves the date text empty.
		try {
			if (!StringUtils.isEmpty(funwords.get(position).getPublishTime())) {
				// The stored time is read with the fourteen-digit pattern yyyyMMddHHmmss and shown
				// as year, month and day separated by dots, followed by a trailing space.
				Date date = DateUtil.parse2(funwords.get(position).getPublishTime(), "yyyyMMddHHmmss");
				viewHolder.userDate.setText(DateUtil.format2(date, "yyyy.MM.dd "));
			} else {
				viewHolder.userDate.setText("");
			}
		} catch (ParseException e) {
			viewHolder.userDate.setText("");
		}
		
		// Final so the click listeners below can capture this row's model; it is the same object
		// the list holds, so changes made by updateLikeState reach it.
		final FunwordModel funword = funwords.get(position);
		
		imageLoader.displayImage(ApiUrls.primaryHost+funwords.get(position).getAuthorFace(), viewHolder.userFace);
		viewHolder.collectImg.setImageResource(R.drawable.delete);
		viewHolder.userName.setTextColor(ThemeHelper.getThemeColor());
		viewHolder.userDate.setTextColor(ThemeHelper.getThemeColor());

		// FunwordListAdapter inflates the same layout, so this row sets each section's visibility
		// itself: only the author block and the content are shown.
		viewHolder.topLayout.setVisibility(View.GONE);
		viewHolder.userLayout.setVisibility(View.VISIBLE);
		viewHolder.funTitle.setVisibility(View.GONE);
		viewHolder.bottomLayout.setVisibility(View.GONE);

		viewHolder.userName.setText(funwords.get(position).getAuthorName());
		viewHolder.funContent.setText(funwords.get(position).getContent());
		viewHolder.funContent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent= new Intent(activity,FunworddetailsActivity.class);
				mIntent.putExtra("funword", funword);
				mIntent.putExtra("type",1);
				activity.startActivity(mIntent);
			}
		});
		viewHolder.likeCount.setText(CountFormatter.formatCount(funwords.get(position).getLikeCount()));
		viewHolder.shareCount.setText(CountFormatter.formatCount(funwords.get(position).getShreCount()));
		viewHolder.commentCount.setText(CountFormatter.formatCount(funwords.get(position).getCommentCount()));
		
		viewHolder.userFace.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openAuthorDetails(funword);
			}
		});
		viewHolder.userName.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserModel userModel=new UserModel();
				userModel.setId(funword.getAuthorId());
				userModel.setNickname(funword.getAuthorName());
				userModel.setUserface(funword.getAuthorFace());
				userModel.setMyword(funword.getAuthorword());
				userModel.setHousebg(funword.getAuthorbackground());
				openAuthorDetails(funword);
			}
		});
		viewHolder.userDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserModel userModel=new UserModel();
				userModel.setId(funword.getAuthorId());
				userModel.setNickname(funword.getAuthorName());
				userModel.setUserface(funword.getAuthorFace());
				userModel.setMyword(funword.getAuthorword());
				userModel.setHousebg(funword.getAuthorbackground());
				openAuthorDetails(funword);
			}
		});
		viewHolder.commentLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent= new Intent(activity,FunworddetailsActivity.class);
				mIntent.putExtra("funword", funword);
                mIntent.putExtra("type",1);
                activity.startActivity(mIntent);
 				
			}
		});
		
		// Captured once at bind time from the text just set, so sharing uses the content shown in
		// this row.
		final String content=viewHolder.funContent.getText().toString();
		viewHolder.collectLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			    // Nothing is removed yet; the dialog performs the deletion only when the user
			    // confirms.
			    confirmDeleteRecord(funword.getId());
			}
		});
		viewHolder.likeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Without a network the like state stays unchanged and only a toast appears.
				if(NetworkUtil2.isNetworkAvailable(activity)){
					// A likeflag of 0 means not liked, so a click toggles it: the local count and
					// flag change first, then FunwordDao records the change and likeItem or
					// unlikeItem is called with the id.
					if(funword.getLikeflag()==0){
						updateLikeState(funword.getId(),1);
						FunwordDao.getInstance().addLike(funword.getId());
						likeItem(funword.getId());
					}else{
						updateLikeState(funword.getId(),0);
						FunwordDao.getInstance().removeLike(funword.getId());
						unlikeItem(funword.getId());
					}
					// Re-binding redraws the icon and count from the updated model; the
					// funupdateflag broadcast lets receivers registered for that action refresh.
					notifyDataSetChanged();
					Intent updateIntent = new Intent();
		            updateIntent.setAction("funupdateflag");
		            activity.sendBroadcast(updateIntent);
				}else{
					Toast.makeText(activity, R.string.network_fail,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		viewHolder.shareLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareHelper.shareContribution(activity, content, funword.getId());
				// Sharing also has the server count the share of the funword id.
				countShare(funword.getId());
			}
		});
		// Set on every bind because a recycled row may still carry the other icon.
		if(funwords.get(position).getLikeflag()==0){
			viewHolder.likeImg.setImageResource(R.drawable.fun_unlike);
		}else{
			viewHolder.likeImg.setImageResource(R.drawable.fun_like);
		}
		return convertView;
	}
	
	/**
	 * Asks for confirmation before deleting the collected funword with the given id; cancelling
	 * only closes the dialog.
	 */
	public void confirmDeleteRecord(final String recordId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示:");
        builder.setMessage("您确定要删除该条记录吗？");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
            	// The DAO entry is removed before the list is rebuilt from getCollections, so the
            	// rebuilt list no longer holds it.
            	FunwordDao.getInstance().removeCollection(recordId);
				// The caller's list is refilled from the DAO in place, so it keeps backing this adapter.
				funwords.clear();
				funwords.addAll(FunwordDao.getInstance().getCollections());
				notifyDataSetChanged();
				// An emptied collection also sends collectupdateflag; funupdateflag is sent after
				// it in every case.
				if(funwords.size()==0){
					Intent updateIntent = new Intent();
		            updateIntent.setAction("collectupdateflag");
		            activity.sendBroadcast(updateIntent);
				}
				Intent updateIntent = new Intent();
		        updateIntent.setAction("funupdateflag");
		        activity.sendBroadcast(updateIntent);
				// The local deletion happens even when no user is stored; deleteCollection is
				// called with the user id and the record id only when a stored user has a
				// non-empty id.
				UserModel u=UserStatsDao.getInstance().getUser();
				if(u!=null&&!StringUtils.isEmpty(u.getId())){
					deleteCollection(u.getId(),recordId);
				}	
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
	
	/**
	 * Finds the first entry whose id matches, moves its like count by one in the flag's direction
	 * (10 becomes 11 for flag 1 and goes back to 10 for flag 0), then stores the flag. An unknown
	 * id changes nothing, and every entry checked before the match needs a non-null id.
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
	 * Copies the author's id, nickname, face, word and background into a new UserModel and opens
	 * UserdetailsActivity with it as the user extra and type 1.
	 */
	private void openAuthorDetails(FunwordModel funwordModel) {
		    UserModel userModel=new UserModel();
            userModel.setId(funwordModel.getAuthorId());
            userModel.setNickname(funwordModel.getAuthorName());
            userModel.setUserface(funwordModel.getAuthorFace());
            userModel.setMyword(funwordModel.getAuthorword());
            userModel.setHousebg(funwordModel.getAuthorbackground());

			final Intent mIntent = new Intent(activity,
                    UserdetailsActivity.class);
			mIntent.putExtra("type",1);
			mIntent.putExtra("user",userModel);
			activity.startActivity(mIntent);
	}

	/**
	 * Holds the row's views, looked up once at inflation, so later binds avoid repeated
	 * findViewById calls.
	 */
	class CollectViewHolder {
		RelativeLayout topLayout;
		ImageView topTitle;
		TextView topDate;
		
		LinearLayout userLayout;
		ImageView userFace;
		TextView userName;
		TextView userDate;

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
	}
}
