/*
 * Binds the user's own comments into list rows. Each row shows the commenter, the comment text, a
 * snippet of the funword or post it belongs to, and, if there is one, the user it replied to. The
 * constructor stores the caller's list object itself, so removals made here change the caller's
 * list too. The mode given at construction decides what each row's button does: modes 0 and 1 open
 * a reply dialog, and any other mode opens a delete confirmation. Deleting updates the list and
 * the view first, then records the action on a background thread, and broadcasts
 * mycommentupdateflag once the list is empty.
 */
package com.belrerel.yanwenzi.business.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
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
import com.belrerel.yanwenzi.business.activity.funword.FunworddetailsActivity;
import com.belrerel.yanwenzi.business.activity.funword.PostDetailsActivity;
import com.belrerel.yanwenzi.business.activity.main.UserdetailsActivity;
import com.belrerel.yanwenzi.business.adapter.base.CommentAdapter;
import com.belrerel.yanwenzi.business.helper.CommentDialogs;
import com.belrerel.yanwenzi.business.helper.LoginHelper;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.model.CommentModel;
import com.belrerel.yanwenzi.business.model.FunwordModel;
import com.belrerel.yanwenzi.business.model.PostModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.business.service.CommentService;
import com.belrerel.yanwenzi.common.util.DateUtil;
import com.belrerel.yanwenzi.common.util.ImageLoader;
import com.belrerel.yanwenzi.common.util.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 通用的评论列表适配器(我的评论用,带对方评论内容展示)
 */
public class CommentAdapter2 extends CommentAdapter{
	
	private List<CommentModel> comments= new ArrayList<CommentModel>();
	
	// 确定操作的对话框
	private Dialog dialog;

	private Context context;

	private ImageLoader imageLoader;
	
	/**
	 * A value of 0 or 1 turns each row's button into 回复 (reply); any other value turns it into 删除
	 * (delete).
	 */
	private int mode;

	public CommentAdapter2(Context context, List<CommentModel> comments, int mode) {
		this.context = context;
		this.comments = comments;
		this.imageLoader = new ImageLoader(context, R.drawable.login_userface,
				true);
		this.mode = mode;
		setupHandler(context);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	/**
	 * Rows read comments by position directly, so no item object or stable id is exposed; callers
	 * get null here and 0 from getItemId.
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
		// A row is inflated only when there is no view to reuse; the ViewHolder stored as the tag
		// saves the findViewById lookups on each later bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mycomment_item, null);
			holder = new ViewHolder();
			holder.userface = (ImageView) convertView.findViewById(R.id.mycomment_userface);
			holder.username = (TextView) convertView.findViewById(R.id.mycomment_username);
			holder.date = (TextView) convertView.findViewById(R.id.mycomment_date);
			holder.content = (TextView) convertView.findViewById(R.id.mycomment_content);
			holder.replyButton = (TextView) convertView.findViewById(R.id.comment_reply);
			holder.funContentLayout = (LinearLayout) convertView.findViewById(R.id.layout_funcontent);
			holder.funContent = (TextView) convertView.findViewById(R.id.mycomment_funcontent);
			holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.layout_reply);
			holder.replyName = (TextView) convertView.findViewById(R.id.reply_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// An empty createtime clears the date text, so a recycled row does not show the
			// previous item's date.
			if (!StringUtils.isEmpty(comments.get(position).getCreatetime())) {
				Date date = DateUtil.parse2(comments.get(position).getCreatetime(),
						"yyyy-MM-dd HH:mm:ss");
				// Seconds are dropped: a value stored as yyyy-MM-dd HH:mm:ss is shown as
				// yyyy-MM-dd HH:mm.
				holder.date.setText(DateUtil.format2(date, "yyyy-MM-dd HH:mm"));
			} else {
				holder.date.setText("");
			}
		} catch (ParseException e) {
			holder.date.setText("");
		}
		final CommentModel model = comments.get(position);
		final UserModel user = comments.get(position).getUser();
		final UserModel replyuser = comments.get(position).getReplyuser();
		final FunwordModel funword = comments.get(position).getFunword();
		final PostModel post = comments.get(position).getPost();
		if(user!=null){
			imageLoader.displayImage(ApiUrls.primaryHost + user.getUserface(), holder.userface);
			holder.username.setText(user.getNickname());
		}
		// Listeners are set again on every bind because rows are recycled; each one captures this
		// position's user, so the tap opens the right profile.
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
		// Type 1 means the comment belongs to a funword, and the funword supplies the quoted text;
		// any other type is treated as a post.
		if(model.getType()==1){
			holder.funContent.setText(funword.getContent());
		}else{
			holder.funContent.setText(post.getContent());
		}
		if(mode == 0|| mode ==1){
			holder.replyButton.setVisibility(View.VISIBLE);
			holder.replyButton.setText("回复");
			holder.replyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For a funword, its id is passed as is with 0; for a post, its id is turned
					// into a string and passed with 1. In both cases the reply is addressed to
					// this comment's author.
					if(model.getType()==1){
						CommentDialogs.showCommentDialog(context, funword.getId(), user.getId(), user.getNickname(), 0);
					}else{
						CommentDialogs.showCommentDialog(context,String.valueOf(post.getId()), user.getId(), user.getNickname(), 1);
					}
				}
			});
		}else{
			holder.replyButton.setVisibility(View.VISIBLE);
			holder.replyButton.setText("删除");
			holder.replyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 1 is passed on as 1 and every other type becomes 2; this is the value
					// later handed to CommentService.saveAction.
					showDeleteDialog(context,model.getId(),model.getType()==1?1:2);
				}
			});
		}
		
		// Tapping the quoted snippet opens the funword or post detail screen, using the same type
		// test that chose the snippet text.
		holder.funContentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(model.getType()==1){
					Intent intent = new Intent(context,
							FunworddetailsActivity.class);
					intent.putExtra("funword", funword);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context,PostDetailsActivity.class);
					intent.putExtra("postmodel", post);
					context.startActivity(intent);
				}
			}
		});
		// The reply line shows only when a reply user exists and has a non-empty id; in every
		// other case it is hidden, so a recycled row does not keep an old name.
		if(model.getReplyuser()!= null){
			if(!StringUtils.isEmpty(model.getReplyuser().getId())){
				holder.replyLayout.setVisibility(View.VISIBLE);
				holder.replyName.setText(model.getReplyuser().getNickname());
			}else{
				holder.replyLayout.setVisibility(View.GONE);
			}
		}else{
			holder.replyLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	
	class ViewHolder {
		ImageView userface;
		TextView username;
		TextView date;
		TextView content;
		TextView replyButton;
		LinearLayout funContentLayout;
		TextView funContent;
		LinearLayout replyLayout;
		TextView replyName;
	}
	
	/**
	 * Inflates the shared tip layout, switches it to its two-button form and applies the theme
	 * before showing it. commentId selects the rows to drop, and type is forwarded to the server
	 * call.
	 */
	public void showDeleteDialog(Context mContext,final String commentId,final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View mView = inflater.inflate(R.layout.dialog_tip, null);
		LinearLayout line = (LinearLayout) mView.findViewById(R.id.line);
		line.setBackgroundColor(ThemeHelper.getThemeColor());
		TextView msgTv = (TextView) mView.findViewById(R.id.dialog_tv);
		msgTv.setTextColor(ThemeHelper.getThemeColor());
		msgTv.setText("确定要删除该条评论吗?");
		LinearLayout double_layout = (LinearLayout) mView.findViewById(R.id.layout_double);
		LinearLayout single_layout = (LinearLayout) mView.findViewById(R.id.layout_single);
		double_layout.setVisibility(View.VISIBLE);
		single_layout.setVisibility(View.GONE);

		TextView negativeButton = (TextView) mView.findViewById(R.id.btn_negative);
		negativeButton.setBackgroundResource(ThemeHelper.getButtonBackground());
		negativeButton.setText("取消");
		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView positiveButton = (TextView) mView.findViewById(R.id.btn_positive);
		positiveButton.setBackgroundResource(ThemeHelper.getButtonBackground());
		positiveButton.setText("确定");
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is removed and the list refreshed on the UI thread before the server
				// call starts, so the row disappears at once; the background thread's outcome is
				// never reported back to this list.
				dialog.dismiss();
				removeComment(commentId);
				notifyDataSetChanged();
				new Thread() {
					public void run() {
						CommentService
								.getInstance()
								.saveAction(LoginHelper.getCurrentUserId(),
										commentId, type);
					}
				}.start();
				// The broadcast is sent only when this deletion has emptied the list.
				if (comments.size() == 0) {
					Intent it = new Intent();
					it.setAction("mycommentupdateflag");
					context.sendBroadcast(it);
				}
			}
		});

		builder.setView(mView);
		dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Rebuilds the list in place with clear and addAll instead of assigning a new list, so the
	 * caller's list object shrinks as well. Every row with a matching id is dropped, not just the
	 * first: ids a, b, a with commentId a leave only b.
	 */
	private void removeComment(String commentId) {
		List<CommentModel> result = new ArrayList<CommentModel>();
		for (int i = 0; i < comments.size(); i++) {
			if (!comments.get(i).getId().equals(commentId)) {
				result.add(comments.get(i));
			}
		}
		comments.clear();
		comments.addAll(result);
	}
}
