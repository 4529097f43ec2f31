/*
 * Binds each CommentModel in a list supplied by the caller to a recycled fun_details_item row,
 * filling in the avatar, nickname, formatted date, content and an optional reply-to name. Tapping
 * the avatar, nickname, date or reply-to name starts UserdetailsActivity with type 1 and a user
 * extra. The reply button packs the comment, its post and its author into a ReplyModel for
 * CommentDialogs.showReplyMenu. The list is held by reference, so getCount follows changes the
 * caller makes to it. Every bind re-sets text, colors, listeners and visibility because rows are
 * reused for other positions.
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
import com.belrerel.yanwenzi.business.activity.main.UserdetailsActivity;
import com.belrerel.yanwenzi.business.helper.CommentDialogs;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.model.CommentModel;
import com.belrerel.yanwenzi.business.model.PostModel;
import com.belrerel.yanwenzi.business.model.ReplyModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.common.util.DateUtil;
import com.belrerel.yanwenzi.common.util.ImageLoader;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.belrerel.yanwenzi.api.ApiUrls;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentAdapter3 extends com.belrerel.yanwenzi.business.adapter.base.CommentAdapter {

    public Context context;
    private ImageLoader imageLoader;

    /**
     * The constructor always replaces this empty list with its argument, and it keeps the caller's
     * list by reference rather than copying it.
     */
    public List<CommentModel> comments = new ArrayList<CommentModel>();

    public CommentAdapter3(Context context, List<CommentModel> comments) {
        this.context = context;
        this.comments = comments;
        // One loader serves the whole adapter, and it is given the same login_userface drawable
        // that rows without a user show.
        imageLoader = new ImageLoader(context, R.drawable.login_userface, true);
        
        
        // setupHandler is inherited from the base CommentAdapter and receives the same context
        // used for inflating and starting activities.
        setupHandler(context);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, and getItemId always returns 0, because getView reads comments by
        // position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView,
            final ViewGroup parent) {
        CommentViewHolder viewHolder;

        if (convertView == null) {
            // With a null root, the layout_ attributes on the inflated layout's root are not
            // resolved against the parent list.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.fun_details_item, null);

            viewHolder = new CommentViewHolder();

            viewHolder.userFaceImage = (ImageView) convertView
                    .findViewById(R.id.image_userface);
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.comment_name);
            viewHolder.contentText = (TextView) convertView
                    .findViewById(R.id.comment_content);
            viewHolder.dateText = (TextView) convertView
                    .findViewById(R.id.comment_date);
            viewHolder.replyButton = (LinearLayout) convertView
                    .findViewById(R.id.fun_details_reply);
            viewHolder.replyContainer = (LinearLayout) convertView
                    .findViewById(R.id.layout_reply);
            viewHolder.replyNameText = (TextView) convertView.findViewById(R.id.reply_name);

            // The holder is stored in the row's tag, so a recycled convertView skips all the
            // findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder) convertView.getTag();
        }

        try {
            // A blank createtime or a parse failure clears the recycled row's old date text.
            if (!StringUtils.isEmpty(comments.get(position).getCreatetime())) {

                Date date = DateUtil.parse2(comments.get(position)
                        .getCreatetime(), "yyyy-MM-dd HH:mm:ss");

                viewHolder.dateText.setText(DateUtil.format2(date,
                        "yyyy-MM-dd HH:mm"));
            } else {
                viewHolder.dateText.setText("");
            }
        } catch (ParseException e) {
            viewHolder.dateText.setText("");
        }

        final CommentModel comment = comments.get(position);
        final UserModel user = comment.getUser();

        final UserModel replyUser = comment.getReplyuser();

        final PostModel post = comment.getPost();

        // With no user, the avatar falls back to the default face and the name is blanked, so a
        // reused row does not show the previous author.
        if (user != null) {
            // The avatar URL is the host prefix from ApiUrls joined directly to the user's
            // userface value, with no separator added.
            imageLoader.displayImage(ApiUrls.primaryHost + user.getUserface(),
                    viewHolder.userFaceImage);
            viewHolder.nameText.setText(user.getNickname());
            viewHolder.userFaceImage.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    openUserDetails(user);
                }
            });
            viewHolder.nameText.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    openUserDetails(user);
                }
            });
            // The date listener is set only when user is non-null; otherwise it is cleared below.
            viewHolder.dateText.setOnClickListener(new View.OnClickListener() {
                
                public void onClick(View v) {
                    openUserDetails(user);
                }
            });
        } else {
            viewHolder.userFaceImage.setImageResource(R.drawable.login_userface);
            viewHolder.nameText.setText("");
            viewHolder.dateText.setOnClickListener(null);
        }

        // These are set on every bind after the branch above, so they replace its avatar and name
        // listeners. They build the same intent as openUserDetails, using this row's user.
        viewHolder.userFaceImage.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(context,
                        UserdetailsActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("user", user);
                context.startActivity(intent);
            }
        });
        viewHolder.nameText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(context,
                        UserdetailsActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("user", user);
                context.startActivity(intent);
            }
        });

        // This is set on every bind, even when the reply container ends up hidden, and the extra
        // is this row's replyUser.
        viewHolder.replyNameText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        UserdetailsActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("user", replyUser);
                context.startActivity(intent);
            }
        });
        
        // The theme color is read on each bind, so reused rows pick up the color current at bind
        // time.
        viewHolder.nameText.setTextColor(ThemeHelper.getThemeColor());
        viewHolder.replyNameText.setTextColor(ThemeHelper.getThemeColor());
        
        viewHolder.contentText.setText(comments.get(position).getContent());

        /* 回复按钮 */
        viewHolder.replyButton.setOnClickListener(new View.OnClickListener() {

            // Does nothing unless both post and user are present.
            public void onClick(View v) {
                if (post == null || user == null) {
                    return;
                }
                // The reply targets this comment, the post id as a string and the comment's author
                // as recipient, with type 1.
                ReplyModel reply = new ReplyModel();
                reply.setCommentId(comment.getId());
                reply.setContentId(String.valueOf(post.getId()));
                reply.setToUserId(user.getId());
                reply.setToUserName(user.getNickname());
                reply.setType(1);

                CommentDialogs.showReplyMenu(context, reply);
            }
        });
        
        // The reply container shows only when a reply user exists and has a non-empty id. Both
        // other cases hide it, so a reused row does not keep an old reply name.
        if (replyUser != null) {
            if (StringUtils.isEmpty(replyUser.getId())) {
                viewHolder.replyContainer.setVisibility(View.GONE);
            } else {
                viewHolder.replyContainer.setVisibility(View.VISIBLE);
                
                viewHolder.replyNameText.setText(replyUser.getNickname());
            }
        } else {
            viewHolder.replyContainer.setVisibility(View.GONE);
        }
        
        return convertView;
    }
    
    /**
     * The avatar, name and date listeners in the non-null user branch share this method, which
     * starts the activity from the adapter's context.
     */
    private void openUserDetails(UserModel user) {
        Intent intent = new Intent(context,
                UserdetailsActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("user", user);
        context.startActivity(intent);
        
    }

    /**
     * Caches the row's views; it is created once per inflated row and kept in its tag.
     */
    class CommentViewHolder {
        ImageView userFaceImage;
        TextView nameText;
        TextView dateText;
        TextView contentText;
        LinearLayout replyButton;
        LinearLayout replyContainer;
        TextView replyNameText;
    }
}
