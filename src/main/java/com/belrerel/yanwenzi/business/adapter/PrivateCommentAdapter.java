/*
 * Binds private messages into list rows that show the sender, the time, the text and the
 * recipient's name. Tapping the reply area opens a private reply dialog addressed to the sender.
 * Rows whose fromSystem value is 1 hide both the private block and the reply area, and only the
 * other rows get profile links on the avatar and name. The caller's list is kept by reference, and
 * the recipient is shown as 你 when it matches the logged-in user.
 */
package com.belrerel.yanwenzi.business.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.api.ApiUrls;
import com.belrerel.yanwenzi.business.activity.main.UserdetailsActivity;
import com.belrerel.yanwenzi.business.adapter.base.CommentAdapter;
import com.belrerel.yanwenzi.business.helper.CommentDialogs;
import com.belrerel.yanwenzi.business.helper.LoginHelper;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.model.CommentModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.common.util.DateUtil;
import com.belrerel.yanwenzi.common.util.ImageLoader;
import com.belrerel.yanwenzi.common.util.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 通用的评论列表适配器(私信列表用)
 */
public class PrivateCommentAdapter extends CommentAdapter{
	
	private List<CommentModel> comments= new ArrayList<CommentModel>();
	

	private Context context;

	private ImageLoader imageLoader;

	/**
	 * The given list object is stored itself, so the caller's later changes appear after
	 * notifyDataSetChanged; the image loader uses the login avatar as its placeholder.
	 */
	public PrivateCommentAdapter(Context context, List<CommentModel> comments) {
		this.context = context;
		this.comments = comments;
		this.imageLoader = new ImageLoader(context, R.drawable.login_userface,
				true);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	/**
	 * Rows read comments by position directly, so null and 0 are returned instead of an item or a
	 * stable id.
	 */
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
		ViewHolder holder;
		// A row is inflated only when there is no view to reuse; the ViewHolder tag keeps the view
		// lookups for later binds.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mycomment_private_item, null);
			holder = new ViewHolder();
			holder.userface = (ImageView) convertView.findViewById(R.id.mycomment_userface);
			holder.username = (TextView) convertView.findViewById(R.id.mycomment_username);
			holder.date = (TextView) convertView.findViewById(R.id.mycomment_date);
			holder.content = (TextView) convertView.findViewById(R.id.mycomment_content);
			holder.replyButton = (TextView) convertView.findViewById(R.id.comment_reply);
			holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.layout_reply);
			holder.replyName = (TextView) convertView.findViewById(R.id.reply_name);
			holder.privateLayout = (LinearLayout) convertView.findViewById(R.id.layout_private);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// An empty createtime or a parse failure blanks the recycled row's old date.
			if (!StringUtils.isEmpty(comments.get(position).getCreatetime())) {
				Date date = DateUtil.parse2(comments.get(position).getCreatetime(),
						"yyyy-MM-dd HH:mm:ss");
				holder.date.setText(DateUtil.format2(date, "yyyy-MM-dd HH:mm"));
			} else {
				holder.date.setText("");
			}
		} catch (ParseException e) {
			holder.date.setText("");
		}
		final UserModel user = comments.get(position).getUser();
		final UserModel replyuser = comments.get(position).getReplyuser();
		// Without a sender, the placeholder avatar and an empty name are set, so a recycled row
		// does not keep the previous sender.
		if(user!=null){
			imageLoader.displayImage(ApiUrls.primaryHost + user.getUserface(), holder.userface);
			holder.username.setText(user.getNickname());
		} else {
			holder.userface.setImageResource(R.drawable.login_userface);
			holder.username.setText("");
		}
		// A fromSystem value of 1 hides the private block and the reply area, and no profile links
		// are attached to the avatar or name in that case.
		if(comments.get(position).getFromSystem() ==1){
			holder.privateLayout.setVisibility(View.GONE);
			holder.replyLayout.setVisibility(View.GONE);
		}else{
			holder.privateLayout.setVisibility(View.VISIBLE);
			holder.replyLayout.setVisibility(View.VISIBLE);
			holder.userface.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,UserdetailsActivity.class);  
					intent.putExtra("type", 1);
					intent.putExtra("user", user);
					context.startActivity(intent);
				}
			});
			holder.username.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,UserdetailsActivity.class);  
					intent.putExtra("type", 1);
					intent.putExtra("user", user);
					context.startActivity(intent);
				}
			});
		}
		// The recipient link is attached on every bind, system message or not, and opens the
		// replyuser held by this position.
		holder.replyName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,UserdetailsActivity.class);  
				intent.putExtra("type", 1);
				intent.putExtra("user", replyuser);
				context.startActivity(intent);
			}
		});
		holder.username.setTextColor(ThemeHelper.getThemeColor());
		holder.replyName.setTextColor(ThemeHelper.getThemeColor());
		holder.content.setText(comments.get(position).getContent());
		// The nickname is set first. It is replaced by 你 only when a user is logged in and the
		// recipient's id equals the current user id; the null checks keep equals from being called
		// on a missing id.
		if (replyuser != null) {
			holder.replyName.setText(replyuser.getNickname());
		}
		if (LoginHelper.checkLogin(context, false)) {
			if(replyuser != null && replyuser.getId() != null && replyuser.getId().equals(LoginHelper.getCurrentUserId())){
				holder.replyName.setText("你");
			}
		}
		//回复
		holder.replyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 2 sends a private reply to the author, so no content id is passed. Without an
				// author there is no one to reply to.
				if (user == null) {
					return;
				}
				CommentDialogs.showCommentDialog(context,"", user.getId(), user.getNickname(), 2);
			}
		});
		return convertView;
	}

	
	class ViewHolder {
		ImageView userface;
		TextView username;
		TextView date;
		TextView content;
		TextView replyButton;
		LinearLayout replyLayout;
		TextView replyName;
		LinearLayout privateLayout;
	}
	
}
