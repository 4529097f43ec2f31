/*
 * Binds a list of FunwordModel items to rows of a list view, inflating one row layout and caching
 * its child views in a FunwordViewHolder kept as the row's tag. Each getView call first resets
 * colours and visibility to a default row, then applies position rules that depend on listType:
 * with type 0 the first row becomes a featured entry with a header and a collect toggle, and the
 * second row gets a second header and ad areas driven by preferences. Like and collect taps change
 * the shared funwordList through updateLikeState and updateCollectState, record the change through
 * FunwordDao, and call notifyDataSetChanged so all visible rows rebind from the changed list.
 * Other taps open author or detail screens, start a share or copy text.
 */
package com.belrerel.yanwenzi.business.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.belrerel.yanwenzi.business.helper.CountFormatter;
import com.belrerel.yanwenzi.business.helper.FunwordCollectDialog;
import com.belrerel.yanwenzi.business.helper.ShareHelper;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.model.AppModel;
import com.belrerel.yanwenzi.business.model.FunwordModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.common.config.AppConfig;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.DateUtil;
import com.belrerel.yanwenzi.common.util.ImageLoader;
import com.belrerel.yanwenzi.common.util.NetworkUtil2;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Row actions report to the server through the inherited countShare, likeItem and unlikeItem calls
 * from CommentAdapter.
 */
public class FunwordAdapter extends CommentAdapter {
    public Activity activity;
    /**
     * Holds the caller's list by reference, so the like and collect counts and flags changed here
     * are seen by the list's owner, and changes the owner makes show after notifyDataSetChanged.
     */
    private List<FunwordModel> funwordList = new ArrayList<FunwordModel>(); //---数据---
    /**
     * Type 0 turns on the featured first row, the second header and the ad areas on row 1. Any
     * other value only adds the top_title3 header on row 0.
     */
    private int listType = 0; //---列表类型---
    private FunwordCollectDialog collectHelper;
    private List<AppModel> appList = new ArrayList<AppModel>();
    private ImageLoader imageLoader; //---加载图片---
    /**
     * Read again from ThemeHelper at the start of every getView, so a theme change shows on the
     * next rebind.
     */
    private int themeColor; //---主题颜色---
    /**
     * Legacy text clipboard from the application object. copyText does nothing while it is null.
     */
    public ClipboardManager clipboardManager;

    public FunwordAdapter(Activity activity, List<FunwordModel> funwords, int listType, List<AppModel> appList) {
        super();
        this.activity = activity;
        this.funwordList = funwords;
        this.imageLoader = new ImageLoader(activity, R.drawable.login_userface, true);
        this.listType = listType;
        this.collectHelper = new FunwordCollectDialog(activity);
        this.appList = appList;
        clipboardManager = (ClipboardManager) MyApplication.getInstance().getSystemService(MyApplication.getInstance().CLIPBOARD_SERVICE);
    }

    @Override
    public int getCount() {
        // One row per list item. Ad areas are not extra rows; they are parts of the row layout
        // shown only on row 1.
        return funwordList.size();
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
        Log.e("get nativead", "" + position + " " + convertView + " " + PreferenceUtil.isNativeAdLoaded(activity));
        FunwordViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.fun_list_item, null);
            holder = new FunwordViewHolder();
            holder.topLayout = (RelativeLayout) convertView.findViewById(R.id.layout_top);
            holder.topTitle = (ImageView) convertView.findViewById(R.id.top_title);
            holder.topDate = (TextView) convertView.findViewById(R.id.top_date);
            holder.userLayout = (LinearLayout) convertView.findViewById(R.id.layout_user);
            holder.userFace = (ImageView) convertView.findViewById(R.id.image_userface);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_username);
            holder.userDate = (TextView) convertView.findViewById(R.id.tv_userdate);
            holder.title = (TextView) convertView.findViewById(R.id.fun_title);
            holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.layout_share);
            holder.content = (TextView) convertView.findViewById(R.id.fun_content);
            holder.likeCount = (TextView) convertView.findViewById(R.id.fun_likecount);
            holder.shareCount = (TextView) convertView.findViewById(R.id.fun_sharecount);
            holder.commentCount = (TextView) convertView.findViewById(R.id.fun_commentcount);
            holder.collectLayout = (LinearLayout) convertView.findViewById(R.id.fun_addtocollect);
            holder.collectImage = (ImageView) convertView.findViewById(R.id.fun_collect_img);
            holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.layout_like);
            holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.layout_comment);
            holder.likeImage = (ImageView) convertView.findViewById(R.id.fun_like_img);
            holder.mainBg = (LinearLayout) convertView.findViewById(R.id.main_bg);
            holder.appLayout = (LinearLayout) convertView.findViewById(R.id.layout_app);
            holder.appListLayout = (LinearLayout) convertView.findViewById(R.id.layout_fun_applist);
            holder.appTopLayout = (RelativeLayout) convertView.findViewById(R.id.layout_app_top);
            holder.appMore = (TextView) convertView.findViewById(R.id.layout_app_more);
            holder.bannerLayout = (LinearLayout) convertView.findViewById(R.id.layout_banner);
            holder.bannerContainer = (LinearLayout) convertView.findViewById(R.id.banner_container);
            holder.bannerBottomLine = (LinearLayout) convertView.findViewById(R.id.banner_bottom_line);
            convertView.setTag(holder);
        } else {
            // A recycled view may last have shown another position, so every visibility, image,
            // text and listener below is set again on each bind.
            holder = (FunwordViewHolder) convertView.getTag();
        }

        //---根据主题设定颜色---
        themeColor = ThemeHelper.getThemeColor();
        holder.topLayout.setBackgroundColor(themeColor);
        holder.appTopLayout.setBackgroundColor(themeColor);
        holder.bottomLayout.setBackgroundColor(themeColor);
        holder.bannerBottomLine.setBackgroundColor(themeColor);
        // Default row state: header hidden, author line shown, title hidden, action bar shown. The
        // position branches below override it, and without this reset a recycled featured-row view
        // would keep its header layout at other positions.
        holder.topLayout.setVisibility(View.GONE);
        holder.topDate.setVisibility(View.VISIBLE);
        holder.userLayout.setVisibility(View.VISIBLE);
        holder.title.setVisibility(View.GONE);
        holder.bottomLayout.setVisibility(View.VISIBLE);
        holder.collectLayout.setVisibility(View.VISIBLE);

        final FunwordModel funword = funwordList.get(position);
        Date publishDate = null;
        try {
            // When publish time is empty the date views are cleared, so a recycled row does not
            // keep the previous row's date text.
            if (!StringUtils.isEmpty(funword.getPublishTime())) {
                // The stored time is parsed with seconds, then shown as a day-only date in the
                // header and to the minute in the author line.
                publishDate = DateUtil.parseDate(funword.getPublishTime(), "yyyy-MM-dd HH:mm:ss");
                holder.topDate.setText(DateUtil.formatDate(publishDate, "yyyy-MM-dd"));
                holder.userDate.setText(DateUtil.formatDate(publishDate, "yyyy-MM-dd HH:mm"));
            } else {
                holder.topDate.setText("");
                holder.userDate.setText("");
            }
        } catch (ParseException e) {
            holder.topDate.setText("");
            holder.userDate.setText("");
        }
        holder.userDate.setTextColor(themeColor);
        // Normal rows show an arrow that opens the collect dialog. The featured row replaces both
        // the icon and this listener below.
        holder.collectImage.setImageResource(R.drawable.arrow_down);
        holder.collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectHelper.showCollectDialog(activity, funword);
            }
        });

        if (listType == 0) {
            holder.topTitle.setImageResource(R.drawable.top_title1);
            // Featured row: header shown, author line and action bar hidden, title shown in the
            // theme colour, and the collect icon reflects the model's collect field (0 means not
            // collected).
            if (position == 0) {
                holder.topLayout.setVisibility(View.VISIBLE);
                holder.topTitle.setImageResource(R.drawable.top_title1);
                holder.userLayout.setVisibility(View.GONE);
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setTextColor(themeColor);
                holder.bottomLayout.setVisibility(View.GONE);

                if (funword.getCollect() == 0) {
                    holder.collectImage.setImageResource(R.drawable.fun_collect_cancel);
                } else {
                    holder.collectImage.setImageResource(R.drawable.fun_collect);
                }

                holder.collectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(activity, "f_select_collect");
                        // The direction is taken from FunwordDao.isCollected, not from the model
                        // field. The model is then set to match (1 or 0), and notifyDataSetChanged
                        // redraws the icon from it.
                        if (FunwordDao.getInstance().isCollected(funword.getId())) {
                            FunwordCollectDialog.cancelCollect(activity, funword.getId());
                            updateCollectState(funword.getId(), 0);
                        } else {
                            FunwordCollectDialog.collectFunword(activity, funword);
                            updateCollectState(funword.getId(), 1);
                        }
                        notifyDataSetChanged();
                    }
                });

                // Tapping the featured header opens the author with type 0, while taps on the
                // author line use openAuthorDetails with type 1.
                holder.topTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, UserdetailsActivity.class);
                        intent.putExtra("type", 0);
                        UserModel user = new UserModel();
                        user.setId(funword.getAuthorId());
                        user.setMyword(funword.getAuthorword());
                        user.setNickname(funword.getAuthorName());
                        user.setUserface(funword.getAuthorFace());
                        user.setHousebg(funword.getAuthorbackground());
                        intent.putExtra("user", user);
                        activity.startActivity(intent);
                    }
                });
            }

            // The second row gets the top_title2 header but keeps its author line and action bar
            // from the default state.
            if (position == 1) {
                holder.topTitle.setImageResource(R.drawable.top_title2);
                holder.topLayout.setVisibility(View.VISIBLE);
                // topDate is hidden here; the reset above makes it visible again for other rows.
                holder.topDate.setVisibility(View.GONE);
            }
        } else {
            // For other list types only row 0 gets a header, with no date.
            holder.title.setVisibility(View.GONE);
            if (position == 0) {
                holder.topLayout.setVisibility(View.VISIBLE);
                holder.topTitle.setImageResource(R.drawable.top_title3);
                holder.topDate.setVisibility(View.GONE);
            }
        }

        // The avatar URL is the primary host followed by the author's relative face path.
        imageLoader.displayImage(ApiUrls.primaryHost + funword.getAuthorFace(), holder.userFace);
        holder.title.setText(funword.getTitle());
        holder.userName.setText(funword.getAuthorName());
        holder.userName.setTextColor(themeColor);

        // Avatar, name and date all open the same author page through openAuthorDetails.
        holder.userFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAuthorDetails(funword);
            }
        });
        holder.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAuthorDetails(funword);
            }
        });
        holder.userDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAuthorDetails(funword);
            }
        });


        holder.content.setText(funword.getContent());
        holder.likeCount.setText(CountFormatter.formatCount(funword.getLikeCount()));
        holder.shareCount.setText(CountFormatter.formatCount(funword.getShreCount()));
        holder.commentCount.setText(CountFormatter.formatCount(funword.getCommentCount()));

        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Details open with type 0 only for the featured row of list type 0, and with type
                // 1 for every other row.
                int type = 1;
                if (listType == 0 && position == 0) {
                    type = 0;
                } else {
                    type = 1;
                }
                Intent intent = new Intent(activity, FunworddetailsActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("funword", funword);
                activity.startActivity(intent);
            }
        });


        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event name depends only on the position being 0, whatever the list
                // type.
                if (position == 0) {
                    MobclickAgent.onEvent(activity, "f_mw_share");
                } else {
                    MobclickAgent.onEvent(activity, "f_select_share");
                }
                ShareHelper.shareContribution(activity, funword.getContent(), funword.getId());
                // Right after the share is started, countShare on the base adapter has the server
                // count it.
                countShare(funword.getId());
            }
        });
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection the tap only shows a toast and changes no state.
                if (NetworkUtil2.isNetworkAvailable(activity)) {
                    if (position == 0) {
                        MobclickAgent.onEvent(activity, "f_mw_like");
                    } else {
                        MobclickAgent.onEvent(activity, "f_select_like");
                    }

                    // Here the direction comes from the model's likeflag. For example, with
                    // likeCount 10 and flag 0, a tap gives 11 and flag 1, adds a local like and
                    // reports it. A second tap gives back 10 and flag 0.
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

                } else {
                    Toast.makeText(activity, R.string.network_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The like icon is read from the list item that the handlers change, so it flips after
        // notifyDataSetChanged.
        if (funwordList.get(position).getLikeflag() == 0) {
            holder.likeImage.setImageResource(R.drawable.fun_unlike);
        } else {
            holder.likeImage.setImageResource(R.drawable.fun_like);
        }

        //---超过30行时截断内容---
        if (holder.content.getLineCount() > 30) {
            int endIndex = holder.content.getLayout().getLineEnd(30);
            String result = holder.content.getText().subSequence(0, endIndex - 3) + "...";
            holder.content.setText(result);
        }

        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A content tap always opens details with type 1, even on the featured row, unlike
                // the comment button.
                int type = 1;
                Intent intent = new Intent(activity, FunworddetailsActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("funword", funword);
                activity.startActivity(intent);
            }
        });

        holder.content.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Copies the full model content, not the shortened text, and returns true so the
                // long press is consumed.
                copyText(activity, funword.getContent());
                return true;
            }
        });

        //---只在第二条显示广告---
        if (position == 1 && listType == 0) {
            //---广告类型 0-不显示---
            int adTypeConfig = PreferenceUtil.getInt(activity, "funwordadtypeconfig", 1);
            // The ad type preference defaults to 1. Value 0, or a global ad switch of 0, hides
            // both areas; 1 also hides both; 2 hides only the app area; 5 shows only the banner.
            if (adTypeConfig == 0 || PreferenceUtil.getInt(activity, AppConfig.AD_SWITCH, 1) == 0) {
                //---关闭广告显示---
                holder.appLayout.setVisibility(View.GONE);
                holder.bannerLayout.setVisibility(View.GONE);
            } else if (adTypeConfig == 1) {
                holder.bannerLayout.setVisibility(View.GONE);
                holder.appLayout.setVisibility(View.GONE);
            } else if (adTypeConfig == 2) {
                holder.appLayout.setVisibility(View.GONE);
            } else if (adTypeConfig == 5) {
                holder.appLayout.setVisibility(View.GONE);
                holder.bannerLayout.setVisibility(View.VISIBLE);
            } else if (adTypeConfig == 3 || adTypeConfig == 4 || adTypeConfig == 6) {

                Log.e("showfun", "" + position + PreferenceUtil.isNativeAdLoaded(activity));

                // For types 3, 4 and 6, both areas are hidden unless a native ad is loaded and
                // enabled; otherwise they keep their current visibility. Other type values change
                // nothing.
                if (!PreferenceUtil.isNativeAdLoaded(activity) || !PreferenceUtil.isNativeAdEnabled(activity)) {
                    holder.appLayout.setVisibility(View.GONE);
                    holder.bannerLayout.setVisibility(View.GONE);
                }

            }

        } else {
            // Every other row hides both ad areas, so a recycled row-1 view shows no ads
            // elsewhere.
            holder.appLayout.setVisibility(View.GONE);
            holder.bannerLayout.setVisibility(View.GONE);
        }

        if (position == 2 && listType == 0) {
            if (PreferenceUtil.getInt(activity, AppConfig.AD_SWITCH, 1) == 1) {
                PreferenceUtil.getInt(activity, "funwordadtypeconfig", 1);
            }

            //---是否关闭---
            if (PreferenceUtil.isBannerClosed(activity)) {
                holder.bannerLayout.setVisibility(View.GONE);
            }
        }


        return convertView;
    }

    /**
     * -----更新收藏的状态---
     */
    private void updateCollectState(String funwordId, int collectstate) {
        // Finds the first item whose id equals the given one and sets its collect state; nothing
        // changes when no id matches.
        for (int i = 0; i < funwordList.size(); i++) {
            if (funwordList.get(i).getId().equals(funwordId)) {
                FunwordModel funword = funwordList.get(i);
                funword.setCollect(collectstate);
                funwordList.set(i, funword);
                break;
            }
        }
    }

    /**
     * ---更新喜欢的状态---
     */
    private void updateLikeState(String funwordId, int likeflag) {
        // Finds the first item with the given id and moves its like count by one, up for flag 1
        // and down for flag 0, then stores the flag.
        for (int i = 0; i < funwordList.size(); i++) {
            if (funwordList.get(i).getId().equals(funwordId)) {
                FunwordModel funword = funwordList.get(i);
                funword.setLikeCount(likeflag == 1 ? funword.getLikeCount() + 1 : funword.getLikeCount() - 1);
                funword.setLikeflag(likeflag);
                funwordList.set(i, funword);
                break;
            }
        }
    }

    /**
     * -----点击 作者/头像/发表日期 转向作者详情页--
     */
    private void openAuthorDetails(FunwordModel funword) {
        // Builds a UserModel from the author fields on the item and opens the user page with type
        // 1.
        UserModel user = new UserModel();
        user.setId(funword.getAuthorId());
        user.setNickname(funword.getAuthorName());
        user.setUserface(funword.getAuthorFace());
        user.setMyword(funword.getAuthorword());
        user.setHousebg(funword.getAuthorbackground());
        Intent userDetails = new Intent(activity, UserdetailsActivity.class);
        userDetails.putExtra("type", 1);
        userDetails.putExtra("user", user);
        activity.startActivity(userDetails);
    }

    //---复制文本到剪贴板---
    public void copyText(Context activity, String text) {
        // Puts the text on the clipboard and confirms with a short toast.
        if (clipboardManager != null) {
            clipboardManager.setText(text);
            Toast.makeText(activity, "段子已复制到剪贴板~", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Child views of one row, found once at inflation and reused with the recycled view.
     */
    class FunwordViewHolder {
        RelativeLayout topLayout;
        ImageView topTitle;
        TextView topDate;
        LinearLayout userLayout;
        ImageView userFace;
        TextView userName;
        TextView userDate;
        TextView title;
        LinearLayout bottomLayout;
        LinearLayout shareLayout;
        TextView content;
        TextView likeCount;
        TextView shareCount;
        TextView commentCount;
        LinearLayout collectLayout;
        ImageView collectImage;
        LinearLayout likeLayout;
        LinearLayout commentLayout;
        ImageView likeImage;
        LinearLayout mainBg;
        LinearLayout appLayout;
        LinearLayout appListLayout;
        RelativeLayout appTopLayout;
        TextView appMore;
        LinearLayout bannerLayout;
        LinearLayout bannerContainer;
        LinearLayout bannerBottomLine;
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                FunwordViewHolder holder = (FunwordViewHolder) msg.obj;
            }
        }
    };
}
