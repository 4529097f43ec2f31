/*
 * Binds PostModel items to rows of the channel details layout, caching child views in a
 * PostViewHolder kept as the row's tag. getView shows the date, author, content, and comment and
 * like counts, and sets up a like toggle. The toggle updates the local ChannelPostDao record, the
 * in-memory list through updateLikeState and the server through PostApi on a new thread, then
 * calls notifyDataSetChanged to redraw. Tapping the author's name or avatar opens
 * UserdetailsActivity with type 1.
 */
package com.belrerel.yanwenzi.business.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.api.ApiUrls;
import com.belrerel.yanwenzi.business.activity.main.UserdetailsActivity;
import com.belrerel.yanwenzi.business.dao.ChannelPostDao;
import com.belrerel.yanwenzi.business.helper.CountFormatter;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.model.PostModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.business.service.PostApi;
import com.belrerel.yanwenzi.common.util.DateUtil;
import com.belrerel.yanwenzi.common.util.ImageLoader;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PostAdapter extends BaseAdapter {
    private ImageLoader imageLoader;
    /**
     * Stored by reference from the constructor, so like changes made here are seen by the caller's
     * list.
     */
    public List<PostModel> posts = new ArrayList<PostModel>();
    public Context context;

    public PostAdapter(Context context, List<PostModel> posts) {
        this.context = context;
        this.posts = posts;
        this.imageLoader = new ImageLoader(context, R.drawable.login_userface, true);
    }

    @Override
    public int getCount() {
        return posts.size();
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
        PostViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fun_channel_details_item, null);
            holder = new PostViewHolder();
            holder.userFace = (ImageView) convertView.findViewById(R.id.image_userface);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_username);
            holder.postDate = (TextView) convertView.findViewById(R.id.tv_userdate);
            holder.postContent = (TextView) convertView.findViewById(R.id.post_content);
            holder.commentCount = (TextView) convertView.findViewById(R.id.post_comments);
            holder.likeCount = (TextView) convertView.findViewById(R.id.post_likes);
            holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.layout_post_like);
            holder.likeImage = (ImageView) convertView.findViewById(R.id.post_like_image);
            convertView.setTag(holder);
        } else {
            holder = (PostViewHolder) convertView.getTag();
        }

        //---颜色---
        holder.userName.setTextColor(ThemeHelper.getThemeColor());
        holder.postDate.setTextColor(ThemeHelper.getThemeColor());

        final PostModel post = posts.get(position);
        Date publishDate = null;
        //---发表时间---
        try {
            // An empty create time clears the date view.
            if (!StringUtils.isEmpty(post.getCreatetime())) {
                // Parsed with seconds and shown to the minute. A parse failure clears the view the
                // same way an empty time does.
                publishDate = DateUtil.parseDate(post.getCreatetime(), "yyyy-MM-dd HH:mm:ss");
                holder.postDate.setText(DateUtil.formatDate(publishDate, "yyyy-MM-dd HH:mm"));
            } else {
                holder.postDate.setText("");
            }
        } catch (ParseException e) {
            holder.postDate.setText("");
        }

        final UserModel user = post.getUser();
        // With no user attached, the name, avatar and click listeners are reset.
        if (user != null) {
            holder.userName.setText(user.getNickname());
            //---加载头像---
            imageLoader.displayImage(ApiUrls.primaryHost + user.getUserface(), holder.userFace);
            holder.userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserDetails(user);
                }
            });
            holder.userFace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserDetails(user);
                }
            });
        } else {
            holder.userName.setText("");
            Glide.clear(holder.userFace);
            holder.userFace.setImageResource(R.drawable.login_userface);
            holder.userName.setOnClickListener(null);
            holder.userFace.setOnClickListener(null);
        }

        //---内容---
        holder.postContent.setText(post.getContent());

        //---评论和点赞的数量---
        holder.commentCount.setText(CountFormatter.formatCount(post.getComments()));
        holder.likeCount.setText(CountFormatter.formatCount(post.getLikes()));

        // A likeflag of 0 shows the unliked icon; any other value shows the liked one.
        if (post.getLikeflag() == 0) {
            holder.likeImage.setImageResource(R.drawable.fun_unlike);
        } else {
            holder.likeImage.setImageResource(R.drawable.fun_like);
        }

        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The direction comes from the local ChannelPostDao record, not the model flag.
                // The local record and model change at once, and the network call runs on its own
                // thread so the UI thread does not wait for it.
                if (ChannelPostDao.getInstance().hasPostLike(post.getId())) {
                    //---删除点赞---
                    ChannelPostDao.getInstance().deletePostLike(post.getId());
                    updateLikeState(post.getId(), 0);
                    new Thread() {
                        @Override
                        public void run() {
                            PostApi.getInstance().unlikePost(post.getId());
                        }
                    }.start();
                } else {
                    //---点赞---
                    ChannelPostDao.getInstance().insertPostLike(post.getId());
                    updateLikeState(post.getId(), 1);
                    new Thread() {
                        @Override
                        public void run() {
                            PostApi.getInstance().likePost(post.getId());
                        }
                    }.start();
                }
                // Runs right after the thread starts, so the row redraws from the local state
                // without waiting for the server.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * 更新状态
     */
    private void updateLikeState(int postId, int likeflag) {
        // Ids are compared as ints and only the first match changes. A like adds one, and an
        // unlike subtracts one but never goes below 0, so 5 becomes 4 and 0 stays 0.
        for (int i = 0; i < posts.size(); i++) {
            //---找到相同的那条---
            if (posts.get(i).getId() == postId) {
                PostModel post = posts.get(i);
                post.setLikes(likeflag == 1 ? post.getLikes() + 1 : (post.getLikes() - 1 >= 0 ? post.getLikes() - 1 : 0));
                post.setLikeflag(likeflag);
                posts.set(i, post);
                break;
            }
        }
    }

    /**
     * 打开其他的用户信息
     */
    private void openUserDetails(UserModel user) {
        // Opens the given user's page with type 1.
        Intent intent = new Intent(context, UserdetailsActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("user", user);
        context.startActivity(intent);
    }


    /**
     * Child views of one post row, found once at inflation and reused with the recycled view.
     */
    class PostViewHolder {
        ImageView userFace;
        TextView userName;
        TextView postDate;
        TextView postContent;
        TextView commentCount;
        TextView likeCount;
        ImageView likeImage;
        LinearLayout likeLayout;

    }

}
