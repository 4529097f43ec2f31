/*
 * Binds each PostModel in a list supplied by the caller to a recycled mywork_post_item row showing
 * a labeled start date, the content, comment and like counts, and a like icon. Tapping like checks
 * ChannelPostDao for a stored like on that post id rather than the model's flag. If a record
 * exists, it is deleted, the count is lowered and PostApi.unlikePost runs on a new thread;
 * otherwise a record is inserted, the count is raised and likePost runs. The in-memory update and
 * notifyDataSetChanged happen at once, without waiting for the background call, whose result is
 * not read.
 */
package com.belrerel.yanwenzi.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.adapter.base.CommentAdapter;
import com.belrerel.yanwenzi.business.service.PostApi;
import com.belrerel.yanwenzi.business.dao.ChannelPostDao;
import com.belrerel.yanwenzi.business.helper.CountFormatter;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.model.PostModel;
import com.belrerel.yanwenzi.common.util.DateUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PostAdapter2 extends CommentAdapter {
    
    public Context context;

    /**
     * The constructor always replaces this empty list with its argument, keeping the caller's list
     * by reference.
     */
    public List<PostModel> posts = new ArrayList<PostModel>();
    
    public PostAdapter2(Context context, List<PostModel> posts) {
        this.context = context;
        this.posts = posts;
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, and getItemId always returns 0, because rows are read from posts by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PostViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.mywork_post_item, null);

            viewHolder = new PostViewHolder();
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_createdate);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.likesText = (TextView) convertView.findViewById(R.id.tv_likes);
            viewHolder.commentsText = (TextView) convertView.findViewById(R.id.tv_comments);
            viewHolder.likeImage = (ImageView) convertView.findViewById(R.id.like_image);
            viewHolder.likeLayout = (LinearLayout) convertView.findViewById(R.id.layout_like);

            // The holder is kept in the tag, so recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PostViewHolder) convertView.getTag();
        }

        // Captured as final, so the like listener acts on the post bound at this position.
        final PostModel post = posts.get(position);
        
        // A blank createtime shows the label alone, as a parse failure does.
        try {
            if (!StringUtils.isEmpty(post.getCreatetime())) {
                
                Date date = DateUtil.parse2(post.getCreatetime(), "yyyy-MM-dd HH:mm:ss");
                      
                // The time of day is dropped: only the yyyy-MM-dd form of the parsed date follows
                // the label.
                viewHolder.dateText.setText("发起于:" + DateUtil.format2(date, "yyyy-MM-dd"));
            } else {
                viewHolder.dateText.setText("发起于:");
            }
        } catch (ParseException e) {
            viewHolder.dateText.setText("发起于:");
        }

        viewHolder.dateText.setTextColor(ThemeHelper.getThemeColor());
        
        viewHolder.contentText.setText(post.getContent());
        viewHolder.commentsText.setText(CountFormatter.formatCount(post.getComments()));
        viewHolder.likesText.setText(CountFormatter.formatCount(post.getLikes()));
        
        // Flag 0 shows the unliked icon and any other value shows the liked one; it is set on
        // every bind for reused rows.
        if (post.getLikeflag() == 0) {
            viewHolder.likeImage.setImageResource(R.drawable.fun_unlike);
        } else {
            viewHolder.likeImage.setImageResource(R.drawable.fun_like);
        }
        
        viewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                // The stored like record, not post.getLikeflag(), decides whether this tap likes
                // or unlikes the post.
                if (ChannelPostDao.getInstance().hasPostLike(post.getId())) {
                    ChannelPostDao.getInstance().deletePostLike(post.getId());
                    
                    updateLikeState(post.getId(), 0);
                    
                    // The API call runs on its own thread, so the click handler returns at once,
                    // after the DAO and the list have already been updated.
                    new Thread() {
                        public void run() {
                            PostApi.getInstance().unlikePost(post.getId());
                        }
                    }.start();
                    
                } else {
                    ChannelPostDao.getInstance().insertPostLike(post.getId());
                    
                    updateLikeState(post.getId(), 1);
                    
                    new Thread() {
                        public void run() {
                            PostApi.getInstance().likePost(post.getId());
                        }
                    }.start();
                }
                
                // The redraw happens after updateLikeState, so the row shows the new icon and
                // count.
                notifyDataSetChanged();
            }
        });
        
        return convertView;
    }
    
    /**
     * Finds the first post whose int id equals id and stops there. Like adds one. Unlike subtracts
     * one but floors at zero, so 3 becomes 2 and 0 stays 0. The flag is then stored.
     */
    private void updateLikeState(int id, int flag) {
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getId() == id) {
                PostModel post = posts.get(i);
                long likeCount = 0;
                if (flag == 1) {
                    likeCount = post.getLikes() + 1;
                } else {
                    likeCount = (post.getLikes() - 1) >= 0 ? (post.getLikes() - 1) : 0;
                }
                
                post.setLikes(likeCount);
                post.setLikeflag(flag);
                posts.set(i, post);
                
                break;
            }
        }
    }

    /**
     * Caches the row's views, created once per inflated row and kept in its tag.
     */
    class PostViewHolder {
        TextView dateText;
        TextView contentText;
        TextView likesText;
        TextView commentsText;
        ImageView likeImage;
        LinearLayout likeLayout;
    }
}
