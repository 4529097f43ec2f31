/*
 * Binds comment models to rows that show the author's avatar, nickname, content and time, plus an
 * optional reply-to nickname. getView reuses rows through a holder stored in the view's tag. On
 * each bind it sets fresh click listeners that capture that row's comment, author and reply
 * target. Taps on the avatar, name or time open the author's details, a tap on the reply-to name
 * opens that user's details, and the reply button builds a ReplyModel for CommentDialogs.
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
import com.belrerel.yanwenzi.business.helper.CommentDialogs;
import com.belrerel.yanwenzi.business.model.CommentModel;
import com.belrerel.yanwenzi.business.model.FunwordModel;
import com.belrerel.yanwenzi.business.model.ReplyModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.common.util.DateUtil;
import com.belrerel.yanwenzi.common.util.ImageLoader;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends com.belrerel.yanwenzi.business.adapter.base.CommentAdapter {

	public Context context;
	public List<CommentModel> comments = new ArrayList<CommentModel>();

	private ImageLoader imageLoader;

	/**
	 * This color is read once, in the constructor, so a theme change made later is only seen by a
	 * newly built adapter.
	 */
	private int themeColor;

	public CommentAdapter(Context context, List<CommentModel> comms) {
		this.context = context;
		comments = comms;

		imageLoader = new ImageLoader(context, R.drawable.login_userface, true);
		setupHandler(context);
		// Falls back to the opaque ARGB color 0xFF9BD795 when no themecolor preference is stored.
		themeColor = PreferenceUtil.get(this.context, "themecolor",
				Integer.valueOf(0xFF9BD795));
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		CommentViewHolder vh = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fun_details_item, null);
			vh = new CommentViewHolder();
			vh.avatar = (ImageView) convertView
					.findViewById(R.id.image_userface);
			vh.nameText = (TextView) convertView.findViewById(R.id.comment_name);
			vh.contentText = (TextView) convertView
					.findViewById(R.id.comment_content);
			vh.dateText = (TextView) convertView.findViewById(R.id.comment_date);
			vh.replyButton = (LinearLayout) convertView
					.findViewById(R.id.fun_details_reply);
			vh.replyLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_reply);
			vh.replyNameText = (TextView) convertView
					.findViewById(R.id.reply_name);
			convertView.setTag(vh);
		} else {
			vh = (CommentViewHolder) convertView.getTag();
		}

		// 设置时间
		try {
			// A create time stored as yyyy-MM-dd HH:mm:ss is shown as yyyy-MM-dd HH:mm, which
			// drops the seconds. An empty or unparseable value clears the text instead, so a
			// recycled row never keeps the previous comment's time.
			if (!StringUtils.isEmpty(comments.get(position).getCreatetime())) {
				Date date = com.belrerel.yanwenzi.common.util.DateUtil.parse2(comments.get(position)
						.getCreatetime(), "yyyy-MM-dd HH:mm:ss");
				String time = DateUtil.format2(date, "yyyy-MM-dd HH:mm");
				vh.dateText.setText(time);
			} else {
				vh.dateText.setText("");
			}
		} catch (ParseException e) {
			vh.dateText.setText("");
		}

		// 设置头像
		imageLoader.displayImage(ApiUrls.primaryHost
				+ comments.get(position).getUser().getUserface(), vh.avatar);

		// These final locals let the click listeners below capture this row's data. Because the
		// listeners are replaced on every bind, a recycled row never acts on an earlier comment.
		final CommentModel comment = comments.get(position);
		final UserModel user = comment.getUser();
		final UserModel replyUser = comment.getReplyuser();
		final FunwordModel funword = comment.getFunword();

		vh.avatar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				openUserDetails(user);
			}
		});

		vh.nameText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				openUserDetails(user);
			}
		});

		vh.dateText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				openUserDetails(user);
			}
		});

		// Opens the reply target rather than the author, using the same extras as openUserDetails.
		vh.replyNameText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(context, UserdetailsActivity.class);
				i.putExtra("type", 1);
				i.putExtra("user", replyUser);
				context.startActivity(i);
			}
		});

		vh.nameText.setTextColor(themeColor);
		vh.replyNameText.setTextColor(themeColor);

		vh.nameText.setText(user.getNickname());
		vh.contentText.setText(comment.getContent());
		// The reply is built only when the button is tapped. It takes this comment's id, its
		// funword's id, the author's id and nickname, and type 0.
		vh.replyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ReplyModel reply = new ReplyModel();
				reply.setCommentId(comment.getId());
				reply.setContentId(funword.getId());
				reply.setToUserId(user.getId());
				reply.setToUserName(user.getNickname());
				reply.setType(0);
				CommentDialogs.showReplyMenu(context, reply);
			}
		});

		// The reply line is shown only when a reply user exists and has a non-empty id. Both other
		// cases set GONE explicitly, because a recycled row keeps whatever visibility it had
		// before.
		if (comments.get(position).getReplyuser() != null) {
			if (StringUtils.isEmpty(comments.get(position).getReplyuser()
					.getId())) {
				vh.replyLayout.setVisibility(View.GONE);
			} else {
				vh.replyLayout.setVisibility(View.VISIBLE);
				vh.replyNameText.setText(comments.get(position).getReplyuser()
						.getNickname());
			}
		} else {
			vh.replyLayout.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Starts UserdetailsActivity with type 1 and the given user as extras. The avatar, name and
	 * time listeners all share this method.
	 */
	private void openUserDetails(UserModel user) {
		Intent i = new Intent(context, UserdetailsActivity.class);
		i.putExtra("type", 1);
		i.putExtra("user", user);
		context.startActivity(i);
	}

	/**
	 * Caches the child views of one comment row, including the reply button and the layout that
	 * holds the reply-to name.
	 */
	class CommentViewHolder {

		ImageView avatar;
		TextView nameText, contentText, dateText, replyNameText;
		LinearLayout replyButton, replyLayout;
	}
}
