/*
 * Binds each FunwordModel in a list supplied by the caller to a recycled user_details_item row
 * showing the title, date, content, like, comment and share counts, and a like icon. The title is
 * hidden when displayMode is not 0. The like control needs a network connection: it flips the
 * matching item's flag and count in memory, records the change through FunwordDao and the
 * inherited likeItem or unlikeItem, redraws the list and broadcasts the action "funupdateflag".
 * Collect opens FunwordCollectDialog for the item. Share hands the content to ShareHelper and then
 * calls countShare, and the comment area opens FunworddetailsActivity with the item.
 */
package com.belrerel.yanwenzi.business.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.activity.funword.FunworddetailsActivity;
import com.belrerel.yanwenzi.business.dao.FunwordDao;
import com.belrerel.yanwenzi.business.helper.CountFormatter;
import com.belrerel.yanwenzi.business.helper.FunwordCollectDialog;
import com.belrerel.yanwenzi.business.helper.ShareHelper;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.model.FunwordModel;
import com.belrerel.yanwenzi.common.util.DateUtil;
import com.belrerel.yanwenzi.common.util.NetworkUtil2;
import com.belrerel.yanwenzi.common.util.StringUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * @description 笑话adapter
 */
public class FunwordAdapter2 extends com.belrerel.yanwenzi.business.adapter.base.CommentAdapter {

    /**
     * The activity is the context for inflating rows, the collect dialog, toasts, broadcasts and
     * activity starts.
     */
    public Activity activity;
    /**
     * Only 0 is tested: 0 shows the title and any other value hides it.
     */
    public int displayMode;

    /**
     * The list is held by reference, not copied, and updateLikeState changes its items in place.
     */
    public List<FunwordModel> funwords;
    private FunwordCollectDialog collectHelper;

    public FunwordAdapter2(Activity activity, List<FunwordModel> funwords, int displayMode) {
        this.activity = activity;
        this.funwords = funwords;
        this.displayMode = displayMode;
    
        // One collect dialog helper is created per adapter and reused by every row's collect
        // listener.
        collectHelper = new FunwordCollectDialog(activity);
    }

    @Override
    public int getCount() {
        return funwords.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, and getItemId always returns 0, because rows are read from funwords
        // by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FunwordViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.user_details_item, null);

            viewHolder = new FunwordViewHolder();
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.details_title);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.details_date);
            viewHolder.collectLayout = (LinearLayout) convertView.findViewById(R.id.details_collect);
            viewHolder.collectImage = (ImageView) convertView.findViewById(R.id.details_collect_img);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.details_content);
            viewHolder.likeLayout = (LinearLayout) convertView.findViewById(R.id.layout_like);
            viewHolder.likeImage = (ImageView) convertView.findViewById(R.id.fun_like_img);
            
            viewHolder.likeCountText = (TextView) convertView.findViewById(R.id.fun_likecount);
            viewHolder.shareLayout = (LinearLayout) convertView.findViewById(R.id.layout_share);
            viewHolder.commentLayout = (LinearLayout) convertView.findViewById(R.id.layout_comment);
            
            viewHolder.commentCountText = (TextView) convertView.findViewById(R.id.fun_commentcount);
            viewHolder.shareCountText = (TextView) convertView.findViewById(R.id.fun_sharecount);
            // The holder is kept in the tag, so recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FunwordViewHolder) convertView.getTag();
        }

        // Visibility is set on every bind so that a recycled row matches the current mode.
        if (displayMode == 0) {
            viewHolder.titleText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.titleText.setVisibility(View.GONE);
        }
        
        viewHolder.titleText.setTextColor(ThemeHelper.getThemeColor());
        viewHolder.dateText.setTextColor(ThemeHelper.getThemeColor());
        
        // Captured as final, so the click listeners act on the item bound at this position.
        final FunwordModel funword = funwords.get(position);
        
        viewHolder.titleText.setText(funwords.get(position).getTitle());
        
        try {
            // A blank publishTime or a parse failure clears the date.
            if (!StringUtils.isEmpty(funwords.get(position).getPublishTime())) {
                Date date = DateUtil.parse2(funwords.get(position).getPublishTime(), "yyyy-MM-dd HH:mm:ss");
                viewHolder.dateText.setText(DateUtil.format2(date, "yyyy.MM.dd "));
            } else {
                viewHolder.dateText.setText("");
            }
        } catch (ParseException e) {
            viewHolder.dateText.setText("");
        }
        
        
        
        viewHolder.contentText.setText(funwords.get(position).getContent());

        // All three counts go through CountFormatter; getShreCount is the model's share-count
        // accessor as named.
        viewHolder.likeCountText.setText(CountFormatter.formatCount(funwords.get(position).getLikeCount()));
        viewHolder.commentCountText.setText(CountFormatter.formatCount(funwords.get(position).getCommentCount()));
        viewHolder.shareCountText.setText(CountFormatter.formatCount(funwords.get(position).getShreCount()));
    
        viewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                
                if (NetworkUtil2.isNetworkAvailable(activity)) {
                    // The current flag decides the direction before updateLikeState changes it.
                    // Updating the list first means notifyDataSetChanged below redraws the row
                    // with the new flag and count.
                    if (funword.getLikeflag() == 0) {
                        updateLikeState(funword.getId(), 1);
                        
                        FunwordDao.getInstance().addLike(funword.getId());
                        
                        likeItem(funword.getId());
                    } else {
                        updateLikeState(funword.getId(), 0);
                        FunwordDao.getInstance().removeLike(funword.getId());
                        
                        unlikeItem(funword.getId());
                    }
                 
                    notifyDataSetChanged();
                    
                    // The broadcast carries only the action, with no extras, and is sent after the
                    // list has been told to redraw.
                    Intent passIntent = new Intent();
                    passIntent.setAction("funupdateflag");
                    activity.sendBroadcast(passIntent);
                    
                } else {
                    // Without a network, nothing changes: neither the list nor FunwordDao is
                    // touched.
                    Toast.makeText(activity, R.string.network_fail,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        viewHolder.collectLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                collectHelper.showCollectDialog(activity, funword);
            }
        });

        // Flag 0 means not liked, and any other value shows the liked icon. The icon is set on
        // every bind, so reused rows do not keep an old one.
        if (funwords.get(position).getLikeflag() == 0) {
            viewHolder.likeImage.setImageResource(R.drawable.fun_unlike);
        } else {
            viewHolder.likeImage.setImageResource(R.drawable.fun_like);
        }

        // The content is read back from the TextView after setText, so it is the text as
        // displayed, captured per bind for the share listener.
        final String content = viewHolder.contentText.getText().toString();
        final String funwordId = funwords.get(position).getId();
        viewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareHelper.shareContribution(activity, content, funword.getId());
                
                // After sharing, countShare has the server count the share; it belongs to the base
                // adapter and takes the id as captured at bind time.
                countShare(funwordId);
            }
        });
        
        viewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(activity, FunworddetailsActivity.class);
                intent.putExtra("funword", funword);
                activity.startActivity(intent);
            }
        });
        
        return convertView;
    }

    /**
     * Finds the first item whose id equals wordId and stops there; if none matches, nothing
     * changes. Flag 1 adds one and any other flag subtracts one, so a count of 5 becomes 6 on like
     * and 4 on unlike. The flag is then stored on the item.
     */
    private void updateLikeState(String wordId, int flag) {
        for (int i = 0; i < funwords.size(); i++) {
            if (funwords.get(i).getId().equals(wordId)) {
                FunwordModel funword = funwords.get(i);
                int likeCount = 0;
                if (flag == 1) {
                    likeCount = funword.getLikeCount() + 1;
                } else {
                    likeCount = funword.getLikeCount() - 1;
                }
                
                funword.setLikeCount(likeCount);
                
                funword.setLikeflag(flag);
                
                // Writes back the same object at the same index, since the model was already
                // changed in place.
                funwords.set(i, funword);
                
                break;
            }
        }
    }
    
    /**
     * Caches the row's views, created once per inflated row and kept in its tag.
     */
    class FunwordViewHolder {
        TextView titleText;
        TextView dateText;
        LinearLayout collectLayout;
        ImageView collectImage;
        TextView contentText;
        LinearLayout likeLayout;
        ImageView likeImage;
        
        TextView likeCountText;
        TextView commentCountText;
        TextView shareCountText;
        
        LinearLayout shareLayout;
        LinearLayout commentLayout;
    }
}
