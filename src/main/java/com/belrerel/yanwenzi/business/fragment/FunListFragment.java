/*
 * Drives a three-tab list screen: the first two tabs share one ListView whose data is the funwords
 * list, and the third tab shows a channel list in a second ListView with its own pull-to-refresh
 * layout. Every load (local cache, first page, next page, channels, banner) runs on a new
 * background thread and hands the same Handler to the loading code. The Handler's switch on the
 * message code, run on the thread that built it, is the only place in this class that fills
 * funwords and channels and updates the paging fields page, noMore and loading. tabIndex decides
 * which reply codes take effect, so a late reply for a tab that is no longer shown leaves the
 * screen alone. A BroadcastReceiver repaints on theme changes and patches single items when their
 * like, collect or comment state changes. Per-tab timestamps in preferences trigger a reload once
 * two hours have passed.
 */
package com.belrerel.yanwenzi.business.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.api.ApiUrls;
import com.belrerel.yanwenzi.business.activity.funword.ChannelDetailsActivity;
import com.belrerel.yanwenzi.business.activity.funword.FunactActivity;
import com.belrerel.yanwenzi.business.activity.main.LoginActivity;
import com.belrerel.yanwenzi.business.adapter.ChannelAdapter;
import com.belrerel.yanwenzi.business.adapter.FunwordAdapter;
import com.belrerel.yanwenzi.business.dao.FunwordDao;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.model.ActivityModel;
import com.belrerel.yanwenzi.business.model.AppModel;
import com.belrerel.yanwenzi.business.model.ChannelModel;
import com.belrerel.yanwenzi.business.model.FunwordModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.business.service.FunwordService;
import com.belrerel.yanwenzi.business.service.PostApi;
import com.belrerel.yanwenzi.business.view.LoadingView;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.ImageLoader;
import com.belrerel.yanwenzi.common.util.NetworkUtil2;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The list mutations all sit inside handler callbacks, list listeners and the receiver, never in
 * the background threads. The lists and adapters therefore stay on one thread.
 */
public class FunListFragment extends ClipboardFragment {

    /**
     * Root background of the screen, painted with the theme color at setup and again on each
     * color-change broadcast.
     */
    private LinearLayout                               funBgLayout;

    /**
     * The three tab buttons. switchTab swaps their backgrounds and the text colors of the labels
     * below so that only the chosen tab looks selected.
     */
    private LinearLayout                               tabLeft;
    private LinearLayout                               tabCenter;
    private LinearLayout                               tabRight;
    private TextView                                   tabLeftText;
    private TextView                                   tabCenterText;
    private TextView                                   tabRightText;

    /**
     * Wraps funListView and serves both the recommend and the newest tab. Which list it shows
     * depends only on what funwords holds for the current tabIndex.
     */
    private SwipeRefreshLayout                         recommendRefresh;
    private ListView                                   funListView;                                      // 推荐列表
    private FunwordAdapter                             funAdapter;                                       // 段子列表适配器
    private FunReceiver                                receiver;
    private LoadingView                                loadingView;
    /**
     * The same list object is handed to every FunwordAdapter built here, so clearing or appending
     * to it followed by notifyDataSetChanged updates the visible rows without a new adapter.
     */
    private List<FunwordModel>                         funwords                = new ArrayList<FunwordModel>(); // 段子列表数据
    private View                                       footerView;
    private ProgressBar                                footLoading;
    private TextView                                   footText;

    /**
     * Last page number merged into funwords. Full reloads reset it to 1, and it grows only when a
     * load-more reply brings at least one item.
     */
    private int                                        page                    = 1;
    private int                                        pageSize                = 10;
    /**
     * noMore stops the scroll listener from asking for further pages. loading blocks a second
     * request while one is in flight and is cleared at the start of every handled message.
     */
    private boolean                                    noMore                  = false;
    private boolean                                    loading                 = false;

    /**
     * Wraps channelListView (layout lv_post) and is the visible container while tabIndex is
     * TAB_CHANNEL.
     */
    private SwipeRefreshLayout                         newestRefresh;
    private ListView                                   channelListView;
    private LinearLayout                               channelHeadLayout;
    /**
     * Filled only by the 65798 reply. Because the list has a header row, adapter position p maps
     * to channels.get(p - 1).
     */
    private List<ChannelModel>                         channels                = new ArrayList<ChannelModel>();
    private ChannelAdapter                             channelAdapter;

    private int                                        channelPage             = 1;
    /**
     * Channels are always requested as page 1 with this size, so one request brings the whole list
     * up to 200 entries.
     */
    private int                                        channelPageSize         = 200;

    private View                                       rootView;
    /**
     * Current tab. Handler cases compare against it before touching the list, and the 65793 case
     * also checks the tab carried in the message.
     */
    private int                                        tabIndex                = 0;
    private Handler                                    handler;

    private FrameLayout                                activityLayout;
    private ImageView                                  activityImageView;
    /**
     * Replaced by each 65796 reply, and a copy of it is sent to FunactActivity when the banner is
     * tapped.
     */
    private ActivityModel                              activityModel           = new ActivityModel();
    private ImageView                                  activityCloseView;
    public final int                                   TAB_RECOMMEND           = 0;          // 推荐标签
    public final int                                   TAB_NEWEST              = 1;          // 最新标签
    public final int                                   TAB_CHANNEL             = 2;          // 话题标签
    /**
     * Passed into every FunwordAdapter. It is cleared on a recommend pull-to-refresh and when
     * switching to the recommend tab.
     */
    private List<AppModel>                             appList                 = new ArrayList<>();
    /**
     * funwords size at the moment the current adapter was built. Replies rebuild the adapter only
     * when the new size differs. switchTab sets it to -1, a size a list never has, so the next
     * reply always rebuilds for the new tab.
     */
    private int                                        cachedCount;
    private int                                        lastTab                 = 0;

    public static FunListFragment newInstance() {
        return new FunListFragment();
    }

    /**
     * The handler must exist before onCreateView, because the cache and banner loads started there
     * post their results to it. The receiver listens on the hosting activity for four broadcast
     * actions.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initHandler();
        receiver = new FunReceiver(this.getActivity());
        receiver.registerAction("colorchangedaction");
        receiver.registerAction("funwordaction");
        receiver.registerAction("funupdateflag");
        receiver.registerAction("funapplistcloseaction");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same activity context the receiver used in registerAction.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// The pending flag is cleared only while the recommend tab is shown and only if it is set.
    	if (tabIndex == TAB_RECOMMEND && PreferenceUtil.hasPendingFlag(this.getActivity())) {
      	  	PreferenceUtil.setPendingFlag(this.getActivity(), false);
        }
    	Log.e("on Resumefra", "onResume" + tabIndex);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts are inflated with no parent, so their root layout parameters are not taken
        // from a container.
        rootView = LayoutInflater.from(this.getActivity()).inflate(R.layout.fun_list, null);
        footerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.layout_footer, null);
        this.initViews();
        this.setListeners();
        // Starts filling the list for the current tab from local cache and fetches the banner.
        // Both results arrive later through handler, after the views below exist.
        this.loadLocalFunwords(tabIndex);
        this.loadActivity();

        return rootView;
    }

    /**
     * Binds all views and adapters. Because onCreateView can run again on the same fragment
     * instance, fields such as funwords, funAdapter and channels may already hold data from an
     * earlier view.
     */
    private void initViews() {
        this.loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        this.funBgLayout = (LinearLayout) rootView.findViewById(R.id.fun_bg);
        this.tabLeft = (LinearLayout) rootView.findViewById(R.id.tab_left);
        this.tabLeftText = (TextView) rootView.findViewById(R.id.tab_left_txt);
        this.tabCenter = (LinearLayout) rootView.findViewById(R.id.tab_center);
        this.tabCenterText = (TextView) rootView.findViewById(R.id.tab_center_txt);
        this.tabRight = (LinearLayout) rootView.findViewById(R.id.tab_right);
        this.tabRightText = (TextView) rootView.findViewById(R.id.tab_right_txt);
        this.recommendRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        this.recommendRefresh.setColorSchemeColors(getResources().getColor(R.color.loading_color1), getResources().getColor(R.color.loading_color2), getResources().getColor(R.color.loading_color1), getResources().getColor(R.color.loading_color2));
        this.activityImageView = (ImageView) rootView.findViewById(R.id.fun_activity_img);
        this.activityCloseView = (ImageView) rootView.findViewById(R.id.fun_activity_close);
        this.activityLayout = (FrameLayout) rootView.findViewById(R.id.fun_activity);

        this.funListView = (ListView) rootView.findViewById(R.id.lv_fun);
        this.funBgLayout.setBackgroundColor(ThemeHelper.getThemeColor());
        // The footer is added before setAdapter, which older ListView versions require. It also
        // counts as the last item, which the scroll listener relies on.
        this.funListView.addFooterView(footerView);
        footLoading = (ProgressBar) footerView.findViewById(R.id.foot_loading);
        footLoading.setVisibility(View.GONE);
        footText = (TextView) footerView.findViewById(R.id.foot_txt);

        // Reuses a surviving adapter only when it still reports as many rows as funwords holds.
        // Otherwise it builds a new one and records that size in cachedCount.
        if (this.funAdapter == null || funwords.size() != funAdapter.getCount()) {
            funAdapter = new FunwordAdapter(this.getActivity(), this.funwords, tabIndex, appList);
            cachedCount = funwords.size();
            Log.e("get set3", "刷新");
        }
        this.funListView.setAdapter(this.funAdapter);
        // channel
        this.newestRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.layout_post);
        this.newestRefresh.setColorSchemeColors(getResources().getColor(R.color.loading_color1), getResources().getColor(R.color.loading_color2), getResources().getColor(R.color.loading_color1), getResources().getColor(R.color.loading_color2));
        this.channelListView = (ListView) rootView.findViewById(R.id.lv_post);
        View headerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.fun_list_channel_head, null);
        channelHeadLayout = (LinearLayout) headerView.findViewById(R.id.layout_channel_head);
        channelHeadLayout.setBackgroundColor(ThemeHelper.getThemeColor());
        // The header becomes position 0 of channelListView, which is why the item click listener
        // ignores position 0 and subtracts one.
        this.channelListView.addHeaderView(headerView);

        channelAdapter = new ChannelAdapter(this.getActivity(), this.channels);
        this.channelListView.setAdapter(channelAdapter);
    }

    // 设置用户交互监听
    private void setListeners() {

        this.funListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires once the user stops scrolling with the footer visible. For example, 10
                // items plus the footer give a count of 11, so last position 10 triggers a load,
                // unless all pages are in or a load is running.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !noMore && !loading) {
                    loading = true;
                    footLoading.setVisibility(View.VISIBLE);
                    footText.setText("正在加载...");
                    // When usecacheflag is 1, page 1 is loaded again as a full reload rather than
                    // the next page. The handler's 0, 65794 and 65795 cases reset the flag to 0.
                    if (PreferenceUtil.getPreference(MyApplication.getInstance(), "usecacheflag", 0) == 1) {
                        PreferenceUtil.setPreference(MyApplication.getInstance(), "lastdate", "1");
                        if (tabIndex == TAB_RECOMMEND) {
                            loadRecommend(pageSize, 1, true);
                        } else {
                            loadNewest(pageSize, 1, true);
                        }
                    } else {
                        if (tabIndex == TAB_RECOMMEND) {
                            // Requests page + 1. page itself is incremented only in the 65795
                            // case, once the reply is merged.
                            loadRecommend(pageSize, page + 1, false);
                        } else {
                            loadNewest(pageSize, page + 1, false);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });

        tabLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving the channel tab for recommend refreshes the existing adapter before
                // switchTab rebuilds the list.
                if (tabIndex == TAB_CHANNEL) {
                    Log.e("get 8", "刷新");
                    funAdapter.notifyDataSetChanged();
                }
                // Only the recommend tab sets the tab flag to true, and the other two tabs set it
                // to false, even when the tab is already selected.
                PreferenceUtil.setTabFlag(getActivity(), true);
                if (tabIndex != TAB_RECOMMEND) {
                    MobclickAgent.onEvent(getActivity(), "c_tab_recommend");
                    switchTab(TAB_RECOMMEND);
                }
            }
        });

        tabCenter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PreferenceUtil.setTabFlag(getActivity(), false);
                if (tabIndex != TAB_NEWEST) {
                    MobclickAgent.onEvent(getActivity(), "c_tab_new");
                    switchTab(TAB_NEWEST);
                }
            }
        });

        tabRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PreferenceUtil.setTabFlag(getActivity(), false);
                if (tabIndex != TAB_CHANNEL) {
                    MobclickAgent.onEvent(getActivity(), "c_tab_channel");
                    switchTab(TAB_CHANNEL);
                }
            }
        });

        recommendRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            // 从服务端加载最新的段子数据
            @Override
            public void onRefresh() {
                // Pull-to-refresh on the shared list resets paging and always reloads page 1 of
                // whichever list tab is shown.
                if (tabIndex == TAB_RECOMMEND) {
                    Log.e("get 9", "刷新");
            		funAdapter.notifyDataSetChanged();                	
                }
                PreferenceUtil.setPreference(MyApplication.getInstance(), "lastdate", "1");
                noMore = false;
                page = 1;
                recommendRefresh.setRefreshing(true);
                // Offline, the spinner is stopped at once, because no load is started that could
                // stop it later.
                if (NetworkUtil2.isOnline(getActivity())) {
                    if (tabIndex == TAB_RECOMMEND) {
                        appList.clear();
                        loadRecommend(pageSize, 1, true);
                    } else {
                        loadNewest(pageSize, 1, true);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                    recommendRefresh.setRefreshing(false);
                }
            }
        });

        newestRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Passes loadLocal false, so the current channel list stays visible while
                // reloading. Completion or failure arrives as 65798 or 65799, which stop the
                // spinner.
                newestRefresh.setRefreshing(true);
                if (NetworkUtil2.isOnline(getActivity())) {
                    loadChannels(channelPageSize, 1, false);
                } else {
                    Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                    newestRefresh.setRefreshing(false);
                }
            }

        });

        loadingView.setNodataClickListener(new LoadingView.NodataClickListener() {

            @Override
            public void onNodataClick() {
                // Retry from the no-data view. The list tabs restart from local cache, and the
                // channel tab reloads from the server with the loading view shown.
                switch (tabIndex) {
                    case TAB_RECOMMEND:
                    case TAB_NEWEST:
                        loadLocalFunwords(tabIndex);
                        break;
                    case TAB_CHANNEL:
                        loadChannels(channelPageSize, 1, true);
                        break;
                    default:
                        break;
                }
            }
        });

        this.activityCloseView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activityLayout.setVisibility(View.GONE);
            }
        });

        this.activityLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "f_activity");

                // Opens the banner activity only for a logged-in user with a non-empty id. An
                // empty id resets the login flag and sends the user to log in. A null user does
                // nothing.
                if (PreferenceUtil.getPreference(MyApplication.getInstance(), "loginflag", 0) == 1) {
                    UserModel userModel = UserStatsDao.getInstance().getUser();
                    if (userModel != null) {
                        if (StringUtils.isEmpty(userModel.getId())) {
                            PreferenceUtil.setPreference(MyApplication.getInstance(), "loginflag", 0);
                            Intent intent = new Intent(FunListFragment.this.getActivity(), LoginActivity.class);
                            FunListFragment.this.startActivity(intent);
                            Toast.makeText(MyApplication.getInstance(), "请先登录～", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(FunListFragment.this.getActivity(), FunactActivity.class);
                            ActivityModel item = new ActivityModel();
                            // Sends a copy made by ActivityModel.copy rather than the field
                            // itself.
                            intent.putExtra("activity", ActivityModel.copy(activityModel));
                            startActivity(intent);
                        }
                    }
                } else {
                    Intent intent = new Intent(FunListFragment.this.getActivity(), LoginActivity.class);
                    FunListFragment.this.startActivity(intent);
                    Toast.makeText(MyApplication.getInstance(), "请先登录～", Toast.LENGTH_SHORT).show();
                }
            }
        });

        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view and opens nothing.
                if (position != 0) {
                    MobclickAgent.onEvent(getActivity(), "c_channel_details");
                    ChannelModel channel = new ChannelModel();
                    channel = channels.get(position - 1);
                    Intent intent = new Intent(FunListFragment.this.getActivity(), ChannelDetailsActivity.class);
                    intent.putExtra("channel", channel);
                    startActivity(intent);
                }
            }
        });
    }

    /*
     * 消息响应
     */
    private void initHandler() {
        // Every load started in this class hands this handler to its worker. Because it is built
        // in onCreate, its messages run on the main thread, where list and view changes are
        // allowed.
        handler = new Handler() {

            public void handleMessage(Message msg) {
                // A reply that arrives after the screen is gone (the phone was turned mid-load)
                // has no activity to show on, and is dropped.
                if (!isAdded()) {
                    return;
                }
                // Any handled reply, including an error, ends the current load, so the scroll
                // listener may request again.
                loading = false;
                Log.e("msg", msg.what + " ");
                switch (msg.what) {
                    // The network-failure case shows a toast and then reuses case 0's cleanup by
                    // posting code 0.
                    case -1:
                        Toast.makeText(MyApplication.getInstance(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                        // 没有网络时设置recommendRefresh状态
                        handler.sendEmptyMessage(0);
                        break;
                    // Ends a list load: it stops the spinner and resets usecacheflag. If funwords
                    // is still empty, it swaps both lists for the no-data view.
                    case 0:
                        // 结束SwipeRefreshLayout下拉更新的状态
                        if (recommendRefresh != null) {
                            recommendRefresh.setRefreshing(false);
                            // 无内容时设置无内容状态
                            if (funwords.size() == 0) {
                                loadingView.showNoData();
                                recommendRefresh.setVisibility(View.GONE);
                                newestRefresh.setVisibility(View.GONE);
                            }
                            PreferenceUtil.setPreference(MyApplication.getInstance(), "usecacheflag", 0);
                        }
                        break;
                    // Local cache reply from loadLocalFunwords. It is applied only while a list
                    // tab is shown and only if arg1 names that same tab, so a cache read for a tab
                    // the user has already left is dropped.
                    case 65793:
                        if (tabIndex != TAB_CHANNEL && msg.arg1 == tabIndex) {
                            List<FunwordModel> localList = (List<FunwordModel>) msg.obj;
                            int tabNo = msg.arg1;
                            funwords.clear();
                            funwords.addAll(localList);
                            Log.e("ming 1", cachedCount + " " + funwords.size());
                            // Rebuilds the adapter when the row count changed, for example after
                            // switchTab set cachedCount to -1. Otherwise the existing adapter
                            // already holds funwords.
                            if (cachedCount != funwords.size()) {
                            	funAdapter = new FunwordAdapter(getActivity(), funwords, tabIndex, appList);
                            	Log.e("get set1", "刷新");
                            	funListView.setAdapter(funAdapter);
                            	cachedCount = funwords.size();
                            }

                            if (!PreferenceUtil.isNetworkConnected(getActivity()) && tabIndex == TAB_RECOMMEND) {
                            }

                            // A list tab uses the shared list container, so the channel container
                            // is hidden.
                            recommendRefresh.setVisibility(View.VISIBLE);
                            newestRefresh.setVisibility(View.GONE);

                            // With a non-empty cache, refreshIfStale shows it and reloads only if
                            // older than two hours. With an empty cache, the loading view is shown
                            // and page 1 is fetched at once, and that tab's timestamp is stamped.
                            if (!refreshIfStale(tabNo)) {
                                showLoadingState();
                                if (tabNo == TAB_RECOMMEND) {
                                    loadRecommend(pageSize, 1, true);
                                    PreferenceUtil.setPreference(MyApplication.getInstance(), "recommendupdateflag", System.currentTimeMillis());
                                } else {
                                    loadNewest(pageSize, 1, true);
                                    PreferenceUtil.setPreference(MyApplication.getInstance(), "newestupdateflag", System.currentTimeMillis());
                                }
                            }
                        }
                        break;
                    // First-page reply: it replaces funwords completely and resets paging to page
                    // 1 with more pages allowed.
                    case 65794:
                        if (tabIndex != TAB_CHANNEL) {
                            loadingView.hideLoading();
                            recommendRefresh.setVisibility(View.VISIBLE);
                            recommendRefresh.setRefreshing(false);
                            List<FunwordModel> cacheList = (List<FunwordModel>) msg.obj;
                            page = 1; noMore = false;
                            funwords.clear();
                            funwords.addAll(cacheList);
                            Log.e("ming 2", cachedCount + " " + funwords.size());
                            // The same size-comparison rule as the cache case. When the size
                            // matches, the existing adapter is refreshed in place.
                            if (cachedCount != funwords.size()) {
                            	funAdapter = new FunwordAdapter(getActivity(), funwords, tabIndex, appList);
                            	Log.e("get set2", "刷新");
                            	funListView.setAdapter(funAdapter);
                            	cachedCount = funwords.size();
                            } else {
                            	funAdapter.notifyDataSetChanged();
                            }

                            if (!PreferenceUtil.isNetworkConnected(getActivity()) && tabIndex == TAB_RECOMMEND) {
                            }

                            PreferenceUtil.setPreference(MyApplication.getInstance(), "usecacheflag", 0);
                            // A short first page means nothing follows. For example, with pageSize
                            // 10, a reply of 7 items sets noMore and shows the end text in the
                            // footer.
                            if (cacheList.size() < pageSize) {
                                noMore = true;
                                footLoading.setVisibility(View.GONE);
                                footText.setText("全部加载完成~");
                            }
                        }
                        break;
                    // Load-more reply: new items are appended after the current ones, with a
                    // doubled nested scan that skips any whose id already appears in funwords.
                    case 65795:
                        if (tabIndex != TAB_CHANNEL) {
                            PreferenceUtil.setPreference(MyApplication.getInstance(), "usecacheflag", 0);
                            List<FunwordModel> moreList = (List<FunwordModel>) msg.obj;
                            // An empty reply means the end of the list. noMore is set, and the
                            // footer spinner gives way to the end text.
                            if (moreList.size() > 0) {
                                // 加载更多时，根据列表项id,去除重复项
                                for (int i = 0; i < moreList.size(); i++) {
                                    boolean isExist = false;
                                    for (int j = 0; j < funwords.size(); j++) {
                                        if (moreList.get(i).getId().equals(funwords.get(j).getId())) {
                                            isExist = true;
                                            break;
                                        }
                                    }
                                    if (!isExist) {
                                        funwords.add(moreList.get(i));
                                    }
                                }
                                // page advances once per non-empty reply, even if every item was a
                                // duplicate. For example, page 1 becomes 2, so the next scroll
                                // asks for page 3.
                                page++;
                            } else {
                                noMore = true;
                                footLoading.setVisibility(View.GONE);
                                footText.setText("全部加载完成~");
                            }
                            Log.e("get 1", "刷新");
                            funAdapter.notifyDataSetChanged();
                        }
                        break;
                    // Channel reply: applied only while the channel tab is shown. It replaces the
                    // channel list and switches the visible container to the channel one.
                    case 65798:
                        if (tabIndex == TAB_CHANNEL) {
                            loadingView.hideLoading();
                            recommendRefresh.setVisibility(View.GONE);
                            newestRefresh.setVisibility(View.VISIBLE);
                            newestRefresh.setRefreshing(false);
                            List<ChannelModel> channelList = (List<ChannelModel>) msg.obj;
                            channels.clear();
                            channels.addAll(channelList);
                            channelAdapter.notifyDataSetChanged();
                        }
                        break;
                    // Channel failure, or the offline path of loadChannels: it stops the spinner
                    // and shows the no-data view only if no channels were loaded before.
                    case 65799:
                        newestRefresh.setRefreshing(false);
                        // 无内容时设置无内容状态
                        if (channels.size() == 0) {
                            loadingView.showNoData();
                            recommendRefresh.setVisibility(View.GONE);
                            newestRefresh.setVisibility(View.GONE);
                        }
                        break;
                    // Banner reply: stores the model and shows the banner layout. The image path
                    // from the model is appended to ApiUrls.primaryHost to form the image address.
                    case 65796:
                        activityModel = (ActivityModel) msg.obj;
                        activityLayout.setVisibility(View.VISIBLE);
                        ImageLoader loader = new ImageLoader(getActivity(), 0, false);
                        loader.displayImage(ApiUrls.primaryHost + activityModel.getBannerimg(), activityImageView);
                        break;

                    // Redraws the rows of the current adapter, only on the recommend tab.
                    case 65801:
                        if (tabIndex == TAB_RECOMMEND) {
                        	Log.e("get 2", "刷新");
                            funAdapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
            }

        };
    }

    private void switchTab(int tabNo) {
        // Tab numbers match TAB_RECOMMEND (0), TAB_NEWEST (1) and TAB_CHANNEL (2). Any other value
        // is treated as the channel tab. Paging restarts and the next list reply rebuilds the adapter
        // for the new tab's list type.
        page = 1; noMore = false; cachedCount = -1;
        // Selecting recommend also clears appList and reloads from cache, so the cache reply
        // rebuilds the adapter through the cachedCount of -1 set above.
        if (tabNo == 0) { // 切换到推荐标签
            tabIndex = TAB_RECOMMEND;
            appList.clear();
            newestRefresh.setRefreshing(false);
            tabLeft.setBackgroundResource(R.drawable.fun_tab_left_select_bg);
            tabCenter.setBackgroundColor(getResources().getColor(R.color.transparent));
            tabRight.setBackgroundResource(R.drawable.fun_tab_right_normal_bg);
            tabLeftText.setTextColor(getResources().getColor(R.color.text_color));
            tabCenterText.setTextColor(getResources().getColor(R.color.white));
            tabRightText.setTextColor(getResources().getColor(R.color.white));
            lastTab = TAB_RECOMMEND;
            // 从上一次加载的本地缓存获取加载推荐标签
            this.loadLocalFunwords(TAB_RECOMMEND);

        } else if (tabNo == 1) {// 切换到最新标签
            // Switching to newest keeps appList unchanged. The list is refilled from the newest
            // cache, and the 65793 case takes over from there.
            tabIndex = TAB_NEWEST;
            newestRefresh.setRefreshing(false);
            tabLeft.setBackgroundResource(R.drawable.fun_tab_left_normal_bg);
            tabCenter.setBackgroundColor(getResources().getColor(R.color.white));
            tabRight.setBackgroundResource(R.drawable.fun_tab_right_normal_bg);
            tabLeftText.setTextColor(getResources().getColor(R.color.white));
            tabCenterText.setTextColor(getResources().getColor(R.color.text_color));
            tabRightText.setTextColor(getResources().getColor(R.color.white));
            // 从上一次加载的本地缓存获取加载最新标签
            loadLocalFunwords(TAB_NEWEST);

        } else { // 切换到话题标签
            // The channel tab shows only its own container. Any list reply arriving later is
            // ignored by the tabIndex checks in the handler.
            tabIndex = TAB_CHANNEL;
            tabLeft.setBackgroundResource(R.drawable.fun_tab_left_normal_bg);
            tabCenter.setBackgroundColor(getResources().getColor(R.color.transparent));
            tabRight.setBackgroundResource(R.drawable.fun_tab_right_select_bg);
            tabLeftText.setTextColor(getResources().getColor(R.color.white));
            tabCenterText.setTextColor(getResources().getColor(R.color.white));
            tabRightText.setTextColor(getResources().getColor(R.color.text_color));
            recommendRefresh.setVisibility(View.GONE);
            recommendRefresh.setRefreshing(false);
            newestRefresh.setVisibility(View.VISIBLE);

            // 根据上一次加载话题列表的时间戳判断是否刷新
            if (channels.size() > 0) {
                // With a non-empty channel list, a reload runs only when the last stamp is more
                // than 2 * 60 * 60 * 1000 = 7,200,000 ms old. A missing stamp reads as 0, so the
                // difference is huge and it always reloads.
                long lastTimeStamp = PreferenceUtil.getPreference(MyApplication.getInstance(), "channelupdateflag", (long) 0);
                long currentTimeStamp = System.currentTimeMillis();
                if ((currentTimeStamp - lastTimeStamp) > 2 * 60 * 60 * 1000) {
                    newestRefresh.setRefreshing(true);
                    loadChannels(channelPageSize, 1, false);
                    PreferenceUtil.setPreference(MyApplication.getInstance(), "channelupdateflag", currentTimeStamp);
                }
            } else {
                // An empty channel list is always fetched, with the loading view covering both
                // containers until the reply arrives.
                loadChannels(channelPageSize, 1, true);
                PreferenceUtil.setPreference(MyApplication.getInstance(), "channelupdateflag", System.currentTimeMillis());
            }
        }
    }

    // 初次加载本地段子
    private void loadLocalFunwords(final int tabNo) {

        new Thread() {

            public void run() {
                List<FunwordModel> localList = new ArrayList<FunwordModel>();
                if (tabNo == TAB_RECOMMEND) {
                    localList = FunwordService.getInstance().markCollectStatus(FunwordDao.getInstance().getCache());
                } else {
                    localList = FunwordService.getInstance().markCollectStatus(FunwordDao.getInstance().getNewestCache());
                }
                Message msg = new Message();
                msg.what = 65793;
                msg.obj = localList;
                // The requested tab travels in arg1, because tabIndex may change before the
                // message is handled.
                msg.arg1 = tabNo;
                handler.sendMessage(msg);
            }
        }.start();

    }

    // 判断更新标签
    private boolean refreshIfStale(int tabNo) {
        // 获取上一次加载段子列表的时间戳
        long lastTimeStampRecommend = PreferenceUtil.getPreference(MyApplication.getInstance(), "recommendupdateflag", (long) 0);
        // 获取上一次加载段子列表的时间戳
        long lastTimeStampNewest = PreferenceUtil.getPreference(MyApplication.getInstance(), "newestupdateflag", (long) 0);
        long currentTimeStamp = System.currentTimeMillis();
        if (funwords.size() > 0) {
            recommendRefresh.setVisibility(View.VISIBLE);
            loadingView.hideLoading();
            if (tabNo == TAB_RECOMMEND) { // 恢复推荐标签段子列表
                // For example, a stamp set one hour ago gives 3,600,000 ms, which is not above
                // 7,200,000, so the cached list stays without a reload.
                if ((currentTimeStamp - lastTimeStampRecommend) > 2 * 60 * 60 * 1000) {
                    recommendRefresh.setRefreshing(true);
                    loadRecommend(pageSize, 1, true);
                    PreferenceUtil.setPreference(MyApplication.getInstance(), "recommendupdateflag", currentTimeStamp);
                }
            } else { // 恢复最新标签段子列表
                if ((currentTimeStamp - lastTimeStampNewest) > 2 * 60 * 60 * 1000) {
                    recommendRefresh.setRefreshing(true);
                    loadNewest(pageSize, 1, true);
                    PreferenceUtil.setPreference(MyApplication.getInstance(), "newestupdateflag", currentTimeStamp);
                }
            }
            return true;
        }
        return false;
    }

    // 加载推荐列表
    private void loadRecommend(final int pageSize, final int pageNo, final boolean flag) {
    	if (flag) {
    		PreferenceUtil.setPreference(MyApplication.getInstance(), "lastdate", "1");
		}
    	
        new Thread() {

            public void run() {
                FunwordService.getInstance().loadFunwords(handler, pageSize, pageNo,flag);
            }
        }.start();
    }

    // 加载最新列表
    private void loadNewest(final int pageSize, final int pageNo, final boolean flag) {
    	// Same pattern as loadRecommend, but the newest list goes through loadFunwordList.
    	if (flag) {
    		PreferenceUtil.setPreference(MyApplication.getInstance(), "lastdate", "1");
		}
        new Thread() {

            public void run() {
                FunwordService.getInstance().loadFunwordList(handler, pageSize, pageNo, flag);
            }
        }.start();
    }

    /**
     * loadLocal true covers both containers with the loading view first. Offline, it toasts and
     * posts 65799 so that the handler ends any spinner and decides whether to show no data.
     */
    private void loadChannels(final int pageSize, final int pageNo, final boolean loadLocal) {
        if (loadLocal) {
            showLoadingState();
        }
        if (!NetworkUtil2.isOnline(MyApplication.getInstance())) {
            Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessage(65799);
        } else {
            new Thread() {

                public void run() {
                    PostApi.getInstance().loadChannels(handler, pageSize, pageNo);
                }
            }.start();
        }
    }

    /**
     * Starts the banner request on a worker thread and hands it the handler. A banner reply is
     * shown in the handler's 65796 case.
     */
    private void loadActivity() {
        new Thread() {

            public void run() {
                FunwordService.getInstance().loadActivity(handler);
            }
        }.start();
    }

    /**
     * Shows the loading view and hides both list containers, so neither list shows behind the
     * spinner.
     */
    private void showLoadingState() {
        loadingView.showLoading();
        recommendRefresh.setVisibility(View.GONE);
        newestRefresh.setVisibility(View.GONE);
    }

    /**
     * Registered on the hosting activity's context. It reads the fragment's fields directly, so
     * its callbacks act on whatever tab and lists the fragment holds at that moment.
     */
    class FunReceiver extends BroadcastReceiver {

        private Context context;

        public FunReceiver(Context context) {
            this.context = context;
        }

        /**
         * Each call registers this same receiver with a new filter holding just one action.
         * onCreate makes four such calls.
         */
        public void registerAction(String action) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            context.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Theme change: repaints both header backgrounds with the theme color and redraws the
            // list rows if an adapter exists.
            if (intent.getAction().equals("colorchangedaction")) {
                if (funBgLayout != null) {
                    funBgLayout.setBackgroundColor(ThemeHelper.getThemeColor());
                    if (funAdapter != null) {
                    	Log.e("get 4", "刷新");
            			// Writes true only when the stored tab flag already reads 1 on the
            			// recommend tab.
            			if (tabIndex == TAB_RECOMMEND && PreferenceUtil.getTabFlag(getActivity()) == 1) {
                  	  		PreferenceUtil.setTabFlag(getActivity(), true);
                        }
                        funAdapter.notifyDataSetChanged();
                    }
                }
                if (channelHeadLayout != null) {
                    channelHeadLayout.setBackgroundColor(ThemeHelper.getThemeColor());
                }
            }

            if (intent.getAction().equals("funwordaction")) {
            	Log.e("get 5", "刷新");
                funAdapter.notifyDataSetChanged();
                // After a redraw, the list tabs also run the two-hour staleness check, which may
                // start a page-1 reload.
                if (tabIndex != TAB_CHANNEL) {
                    refreshIfStale(tabIndex);
                }
            }

            // Redraws the list only on the recommend tab and only once an adapter exists.
            if (intent.getAction().equals("funapplistcloseaction") && tabIndex == TAB_RECOMMEND && funAdapter != null) {
            	Log.e("get 6", "刷新");
                funAdapter.notifyDataSetChanged();
            }
            if (intent.getAction().equals("funupdateflag")) {
                // 根据id更新funwords状态
                if (funAdapter != null) {
                    // Missing extras keep "" and 0, which updateFunwordState treats as nothing to
                    // do.
                    String id = "";
                    int type = 0;
                    if (intent.hasExtra("funid")) {
                        id = intent.getStringExtra("funid");
                    }
                    if (intent.hasExtra("type")) {
                        type = intent.getIntExtra("type", 0);
                    }
                    updateFunwordState(id, type);
                }
            }

        }

    }

    /**
     * Patches one item in place after a change made elsewhere. Collect and like flags are re-read
     * from FunwordDao, and type adjusts a counter: 1 adds a like, 2 removes one, and 3 adds a
     * comment.
     */
    private void updateFunwordState(String id, int type) {
        if (StringUtils.isEmpty(id) || type == 0) {
            return;
        }
        // Scans the whole list and updates every entry with a matching id, not just the first.
        for (int i = 0; i < funwords.size(); i++) {
            FunwordModel fun = funwords.get(i);
            if (fun.getId().equals(id)) {
                // Both flags are reset first, so an item no longer collected or liked in
                // FunwordDao ends up at 0.
                fun.setCollect(0);
                fun.setLikeflag(0);
                if (FunwordDao.getInstance().isCollected(fun.getId())) {
                    fun.setCollect(1);
                }
                if (FunwordDao.getInstance().isLiked(fun.getId())) {
                    fun.setLikeflag(1);
                }
                switch (type) {
                    case 1:
                        fun.setLikeCount(fun.getLikeCount() + 1);
                        break;
                    case 2:
                        int likecount = fun.getLikeCount();
                        // Likes never go below zero. For example, a count of 0 with type 2 stays 0
                        // instead of becoming -1.
                        fun.setLikeCount(likecount - 1 < 0 ? 0 : likecount - 1);
                        break;
                    case 3:
                        fun.setCommentCount(fun.getCommentCount() + 1);
                        break;
                    default:
                        break;
                }
                // Writes the same object back into its slot, since the fields above already
                // changed it in place.
                funwords.set(i, fun);
            }
        }
        // Redraws only when there are rows, even if no id matched.
        if (funwords.size() > 0) {
        	Log.e("get 3", "刷新");
            funAdapter.notifyDataSetChanged();
        }
    }

}
