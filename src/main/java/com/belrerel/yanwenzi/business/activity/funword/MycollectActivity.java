/*
 * Shows the signed-in user's collected items in three tabs: channels on the left (index 0), posts
 * in the centre (index 1) and funwords on the right (index 2). Selecting a tab shows the loading
 * view and starts a worker thread, which reports back through the shared Handler; message 0 means
 * no data, and message 1 puts the list from msg.obj into the list of the tab that is current.
 * While a load is running, the other two tabs are disabled so that currentTab cannot change before
 * the result arrives. Clearing a tab runs the local delete, then the refresh message, then one
 * server removal per item. A BroadcastReceiver patches the lists in place when items are changed
 * or removed elsewhere.
 */
package com.belrerel.yanwenzi.business.activity.funword;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.activity.main.BaseActivity2;
import com.belrerel.yanwenzi.business.adapter.ChannelListAdapter;
import com.belrerel.yanwenzi.business.adapter.FunwordCollectAdapter;
import com.belrerel.yanwenzi.business.adapter.PostAdapter;
import com.belrerel.yanwenzi.business.service.FunwordService;
import com.belrerel.yanwenzi.business.service.PostApi;
import com.belrerel.yanwenzi.business.helper.LoginHelper;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.dao.ChannelPostDao;
import com.belrerel.yanwenzi.business.dao.FunwordDao;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.model.ChannelModel;
import com.belrerel.yanwenzi.business.model.CollectUpdateModel;
import com.belrerel.yanwenzi.business.model.FunwordModel;
import com.belrerel.yanwenzi.business.model.PostModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.business.view.LoadingView;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The three lists below are shared between the UI thread and the handler; each adapter wraps the
 * same list object, so the lists are changed with clear and addAll rather than being reassigned,
 * and then the adapter is notified.
 */
public class MycollectActivity extends BaseActivity2 implements OnClickListener {
    private LinearLayout tabLeft;
    private LinearLayout tabCenter;
    private LinearLayout tabRight;
    private TextView tabCenterText;
    private TextView tabLeftText;
    private TextView tabRightText;
    private ListView funwordList;
    private ListView channelList;
    private ListView postList;
    private Handler handler;
    private FunwordCollectAdapter funwordAdapter;
    private ChannelListAdapter channelAdapter;
    private PostAdapter postAdapter;
    private List<FunwordModel> funwords = new ArrayList();
    private List<PostModel> posts = new ArrayList();
    private List<ChannelModel> channels = new ArrayList();
    private LoadingView loadingView;
    private LinearLayout tabLine;
    private LinearLayout tabLine2;
    /**
     * Same value as the case 65793 branch of the handler, which the clear methods send after
     * deleting local data; the switch uses the literal rather than this field.
     */
    private final int refreshWhat = 65793;
    /**
     * Holds one of the tab indexes 0, 1 or 2, and decides where message 1 data goes, which list
     * the clear-all and dialog act on, and when removePostById shows the empty view.
     */
    private int currentTab = 0;
    /**
     * These constants match the values used as literals in the switches and in selectTab, but
     * nothing in the class reads them.
     */
    public final int tabIndexLeft = 0;
    public final int tabIndexCenter = 1;
    public final int tabIndexRight = 2;
    private RelativeLayout topBar;
    private LinearLayout backLayout;
    private LinearLayout clearAllLayout;
    private LinearLayout tabMainLayout;
    private LinearLayout dividerLayout;
    private CollectReceiver collectReceiver;

    /**
     * The order matters here: the views must exist before listeners are attached to them, and the
     * handler must exist before loadChannels starts a thread that posts to it. The activity opens
     * on the channel tab, loading page 1 with a page size of 200.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycollect);
        initViews();
        initListeners();
        initHandler();
        runFlagMigration();
        this.loadChannels(LoginHelper.getCurrentUserId(), 200, 1);
        // Matches what selectTab(0) does: the other tabs stay disabled until the handler gets
        // message 0 or 1 and enables all three.
        this.tabCenter.setEnabled(false);
        this.tabRight.setEnabled(false);
        // The receiver is registered once for each action, each time with its own single-action
        // filter, so the one instance receives all six actions.
        this.collectReceiver = new MycollectActivity.CollectReceiver(this);
        this.collectReceiver.registerAction("collectupdateflag");
        this.collectReceiver.registerAction("deletechannelcollectflag");
        this.collectReceiver.registerAction("deletepostcollectflag");
        this.collectReceiver.registerAction("deletepostaction");
        this.collectReceiver.registerAction("postupdateaction");
        this.collectReceiver.registerAction("deletefuncollectaction");
    }

    /**
     * Unregisters the receiver that was registered in onCreate, so broadcasts no longer reach an
     * activity that has been destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.collectReceiver);
    }

    private void initViews() {
        this.topBar = (RelativeLayout)this.findViewById(R.id.collect_top_bar);
        this.topBar.setBackgroundColor(ThemeHelper.getThemeColor());
        this.tabMainLayout = (LinearLayout)this.findViewById(R.id.tab_main);
        this.tabMainLayout.setBackgroundResource(ThemeHelper.getTabBackground());
        this.backLayout = (LinearLayout)this.findViewById(R.id.layout_back);
        // The back area just closes the activity and returns no result.
        this.backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MycollectActivity.this.finish();
            }
        });
        this.clearAllLayout = (LinearLayout)this.findViewById(R.id.layout_clearall);
        // Clear-all does nothing while the current tab's list is empty, so the confirmation dialog
        // only opens when there is something to delete.
        this.clearAllLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(MycollectActivity.this.currentTab) {
                    case 0:
                        if(MycollectActivity.this.channels.size() == 0) {
                            return;
                        }
                        break;
                    case 1:
                        if(MycollectActivity.this.posts.size() == 0) {
                            return;
                        }
                        break;
                    case 2:
                        if(MycollectActivity.this.funwords.size() == 0) {
                            return;
                        }
                }

                MycollectActivity.this.showClearDialog();
            }
        });
        this.funwordList = (ListView)this.findViewById(R.id.lv_collect);
        // A long press on a funword copies its content to the clipboard. The position check keeps
        // a stale or out-of-range row, such as a footer, from indexing past the list.
        this.funwordList.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(position < MycollectActivity.this.funwords.size()) {
                    BaseActivity2.copySectionToClipboard(MycollectActivity.this, MycollectActivity.this.funwords.get(position).getContent());
                }

                // Returning true consumes the long press, so no normal item click follows it.
                return true;
            }
        });
        this.loadingView = (LoadingView)this.findViewById(R.id.loadingView);
        this.loadingView.setNodataImage(R.drawable.no_collect);
        this.tabLine = (LinearLayout)this.findViewById(R.id.tab_line);
        this.tabLine.setBackgroundColor(ThemeHelper.getThemeColor());
        this.tabLine2 = (LinearLayout)this.findViewById(R.id.tab_line2);
        this.tabLine2.setBackgroundColor(ThemeHelper.getThemeColor());
        this.tabLeftText = (TextView)this.findViewById(R.id.tab_left_txt);
        this.tabCenterText = (TextView)this.findViewById(R.id.tab_center_txt);
        this.tabRightText = (TextView)this.findViewById(R.id.tab_right_txt);
        this.tabLeft = (LinearLayout)this.findViewById(R.id.tab_left);
        this.tabLeft.setOnClickListener(this);
        this.tabCenter = (LinearLayout)this.findViewById(R.id.tab_center);
        this.tabCenter.setOnClickListener(this);
        this.tabRight = (LinearLayout)this.findViewById(R.id.tab_right);
        this.tabRight.setOnClickListener(this);
        // Left is the default tab, so it starts with the themed selector; selectTab resets and
        // reapplies these backgrounds whenever the tab changes.
        this.tabLeft.setBackgroundResource(ThemeHelper.getTabLeftSelector());
        this.channelList = (ListView)this.findViewById(R.id.lv_collect_channel);
        this.postList = (ListView)this.findViewById(R.id.lv_collect_post);
        this.dividerLayout = (LinearLayout)this.findViewById(R.id.mycollect_dividline);
        this.dividerLayout.setBackgroundColor(ThemeHelper.getThemeColor());
    }

    /**
     * Tapping a channel or a post opens its detail screen, passing the model from the shared list
     * at the tapped position as an extra.
     */
    private void initListeners() {
        this.channelList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                ChannelModel channel = new ChannelModel();
                // The channel passed in the intent is the same object as the one in the list, so
                // its position must still match the adapter's data.
                channel = MycollectActivity.this.channels.get(position);
                Intent intent = new Intent(MycollectActivity.this, ChannelDetailsActivity.class);
                intent.putExtra("channel", channel);
                MycollectActivity.this.startActivity(intent);
            }
        });
        this.postList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent(MycollectActivity.this, PostDetailsActivity.class);
                intent.putExtra("postmodel", MycollectActivity.this.posts.get(position));
                MycollectActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Clicking the tab that is already selected is ignored, so it does not trigger a reload.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.tab_left:
                if(this.currentTab != 0) {
                    this.selectTab(0);
                }
                break;
            case R.id.tab_center:
                if(this.currentTab != 1) {
                    this.selectTab(1);
                }
                break;
            case R.id.tab_right:
                if(this.currentTab != 2) {
                    this.selectTab(2);
                }
        }

    }

    /**
     * Handler() with no Looper argument binds to the thread that creates it. Because this is
     * called from onCreate, handleMessage runs on the UI thread, even when the message was sent
     * from a worker thread.
     */
    private void initHandler() {
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    // No data: all tabs are enabled again, the empty image is shown, and all three
                    // lists are hidden. The same message is reused by the receiver and the remove
                    // methods when a list becomes empty.
                    case 0:
                        MycollectActivity.this.tabLeft.setEnabled(true);
                        MycollectActivity.this.tabCenter.setEnabled(true);
                        MycollectActivity.this.tabRight.setEnabled(true);
                        MycollectActivity.this.loadingView.showNoData();
                        MycollectActivity.this.funwordList.setVisibility(View.GONE);
                        MycollectActivity.this.channelList.setVisibility(View.GONE);
                        MycollectActivity.this.postList.setVisibility(View.GONE);
                        break;
                    // Loaded data. msg.obj is treated as a raw List, and its element type has to
                    // match the current tab, because it is copied into the channel, post or
                    // funword list with no check. A new adapter is then created and set.
                    case 1:
                        MycollectActivity.this.tabLeft.setEnabled(true);
                        MycollectActivity.this.tabCenter.setEnabled(true);
                        MycollectActivity.this.tabRight.setEnabled(true);
                        MycollectActivity.this.funwordList.setVisibility(View.GONE);
                        MycollectActivity.this.channelList.setVisibility(View.GONE);
                        MycollectActivity.this.postList.setVisibility(View.GONE);
                        List wordlist;
                        if(MycollectActivity.this.currentTab == 0) {
                            wordlist = (List)msg.obj;
                            MycollectActivity.this.channels.clear();
                            MycollectActivity.this.channels.addAll(wordlist);
                            MycollectActivity.this.channelAdapter = new ChannelListAdapter(MycollectActivity.this, MycollectActivity.this.channels);
                            MycollectActivity.this.channelList.setAdapter(MycollectActivity.this.channelAdapter);
                            MycollectActivity.this.channelList.setVisibility(View.VISIBLE);
                            // Only the channel tab asks for update counts once its list is shown.
                            // The reply is matched to these channels in the 69889 branch.
                            MycollectActivity.this.loadChannelUpdates(MycollectActivity.this.channels);
                        } else if(MycollectActivity.this.currentTab == 1) {
                            wordlist = (List)msg.obj;
                            MycollectActivity.this.posts.clear();
                            MycollectActivity.this.posts.addAll(wordlist);
                            MycollectActivity.this.postAdapter = new PostAdapter(MycollectActivity.this, MycollectActivity.this.posts);
                            MycollectActivity.this.postList.setAdapter(MycollectActivity.this.postAdapter);
                            MycollectActivity.this.postList.setVisibility(View.VISIBLE);
                        } else {
                            wordlist = (List)msg.obj;
                            MycollectActivity.this.funwords.clear();
                            MycollectActivity.this.funwords.addAll(wordlist);
                            MycollectActivity.this.funwordAdapter = new FunwordCollectAdapter(MycollectActivity.this, MycollectActivity.this.funwords);
                            MycollectActivity.this.funwordList.setAdapter(MycollectActivity.this.funwordAdapter);
                            MycollectActivity.this.funwordList.setVisibility(View.VISIBLE);
                        }

                        // The loading view is switched to content only after the right list has
                        // been made visible.
                        MycollectActivity.this.loadingView.showContent();
                        break;
                    // Needs the current tab's adapter to exist already. Each clear method is
                    // reached only from the dialog, which opens only after that tab's list has
                    // been filled through message 1.
                    case 65793:
                        // all collections of the current tab were cleared
                        if(MycollectActivity.this.currentTab == 0) {
                            MycollectActivity.this.channels.clear();
                            MycollectActivity.this.channelAdapter.notifyDataSetChanged();
                        } else if(MycollectActivity.this.currentTab == 1) {
                            MycollectActivity.this.posts.clear();
                            MycollectActivity.this.postAdapter.notifyDataSetChanged();
                        } else {
                            MycollectActivity.this.funwords.clear();
                            MycollectActivity.this.funwordAdapter.notifyDataSetChanged();
                        }

                        MycollectActivity.this.loadingView.showNoData();
                        MycollectActivity.this.funwordList.setVisibility(View.GONE);
                        MycollectActivity.this.channelList.setVisibility(View.GONE);
                        MycollectActivity.this.postList.setVisibility(View.GONE);
                        // After a clear, a broadcast with action "funupdateflag" is sent so that
                        // other registered receivers can refresh.
                        Intent intent = new Intent();
                        intent.setAction("funupdateflag");
                        MycollectActivity.this.sendBroadcast(intent);
                        break;
                    // Each CollectUpdateModel is matched to channels by id, and its count is
                    // written to postUpdateNumber. Example: for a reply item with id 7 and count
                    // 3, the channel whose channelId is 7 gets 3. Ids with no matching channel are
                    // skipped.
                    case 69889:
                        // new post counts for the collected channels
                        List list = (List)msg.obj;
                        if(list.size() > 0) {
                            for(int i = 0; i < list.size(); ++i) {
                                for(int j = 0; j < MycollectActivity.this.channels.size(); ++j) {
                                    // Nested loops over the reply and the channel list, so the
                                    // cost is the product of the two sizes. A channel that appears
                                    // twice in the list is updated both times.
                                    if(((CollectUpdateModel)list.get(i)).getId() == MycollectActivity.this.channels.get(j).getChannelId()) {
                                        MycollectActivity.this.channels.get(j).setPostUpdateNumber(((CollectUpdateModel)list.get(i)).getCount());
                                    }
                                }
                            }

                            // The adapter is refreshed only when the reply held at least one item.
                            MycollectActivity.this.channelAdapter.notifyDataSetChanged();
                        }
                }

            }
        };
    }

    // one-time cleanup of the local funword collections for a logged-in user
    private void runFlagMigration() {
        // The local funword collections are cleared only for a user with a non-empty id while the
        // preference is still 0. The preference is then set to 1, so later launches skip this
        // step.
        UserModel user = UserStatsDao.getInstance().getUser();
        if(user != null && !StringUtils.isEmpty(user.getId()) && PreferenceUtil.getValue(this.getApplicationContext(), "flag20150311", 0) == 0) {
            FunwordDao.getInstance().clearCollections();
            PreferenceUtil.putValue(this.getApplicationContext(), "flag20150311", 1);
        }

    }

    /**
     * Every tab is first reset to its normal background and text colour, and then the chosen tab
     * is highlighted and its data is loaded.
     */
    private void selectTab(int index) {
        this.tabLeft.setBackgroundResource(R.drawable.tab_left_normal);
        this.tabCenter.setBackgroundColor(this.getResources().getColor(R.color.transparent));
        this.tabRight.setBackgroundResource(R.drawable.tab_right_normal);
        this.tabLeftText.setTextColor(this.getResources().getColor(R.color.text_color));
        this.tabCenterText.setTextColor(this.getResources().getColor(R.color.text_color));
        this.tabRightText.setTextColor(this.getResources().getColor(R.color.text_color));
        LoginHelper.getCurrentUserId();
        // Each branch sets currentTab before it starts loading, because the handler reads
        // currentTab when the result arrives to decide which list gets the data.
        if(index == 0) {
            this.currentTab = 0;
            this.tabLeft.setBackgroundResource(ThemeHelper.getTabLeftSelector());
            this.tabLeftText.setTextColor(this.getResources().getColor(R.color.white));
            this.loadChannels(LoginHelper.getCurrentUserId(), 200, 1);
            // The tabs that were not chosen are disabled during the load; handler messages 0 and 1
            // enable them again.
            this.tabCenter.setEnabled(false);
            this.tabRight.setEnabled(false);
        } else if(index == 1) {
            this.currentTab = 1;
            this.tabCenter.setBackgroundColor(ThemeHelper.getThemeColor());
            this.tabCenterText.setTextColor(this.getResources().getColor(R.color.white));
            this.loadPosts(LoginHelper.getCurrentUserId(), 200, 1);
            this.tabLeft.setEnabled(false);
            this.tabRight.setEnabled(false);
        } else {
            this.currentTab = 2;
            this.tabRight.setBackgroundResource(ThemeHelper.getTabRightSelector());
            this.tabRightText.setTextColor(this.getResources().getColor(R.color.white));
            this.loadFunwords();
            this.tabLeft.setEnabled(false);
            this.tabCenter.setEnabled(false);
        }

    }

    /**
     * The funword load takes no user id or paging arguments, unlike the channel and post loads;
     * the service is given the handler to report to.
     */
    private void loadFunwords() {
        this.resetViews();
        (new Thread() {
            @Override
            public void run() {
                FunwordService.getInstance().loadCollections(MycollectActivity.this.handler);
            }
        }).start();
    }

    private void clearFunwords() {
        final List<FunwordModel> tmpList = new ArrayList();
        // The list is copied before the refresh message clears the shared list. Each item
        // is then removed from the server's collection, one call per copied item.
        tmpList.addAll(MycollectActivity.this.funwords);
        (new Thread() {
            @Override
            public void run() {
                // The local store is cleared before the refresh message is sent, so the UI never
                // shows an empty list while the local data still has items.
                FunwordDao.getInstance().clearCollections();
                MycollectActivity.this.handler.sendEmptyMessage(65793);
                // The server-side removals run only if the user is logged in, and they run after
                // the UI has already been emptied. Each call happens one after another on this
                // worker thread.
                if(LoginHelper.checkLogin(MycollectActivity.this.getApplicationContext(), false)) {
                    for(int i = 0; i < tmpList.size(); ++i) {
                        FunwordService.getInstance().uncollectFunword(LoginHelper.getCurrentUserId(), tmpList.get(i).getId());
                    }
                }

            }
        }).start();
    }

    /**
     * The user id, page size and start page are passed straight to loadChannelsWithCache; onCreate
     * and selectTab both use a page size of 200 and start page 1.
     */
    private void loadChannels(final String userid, final int pagesize, final int startpage) {
        this.resetViews();
        (new Thread() {
            @Override
            public void run() {
                PostApi.getInstance().loadChannelsWithCache(MycollectActivity.this.handler, userid, pagesize, startpage);
            }
        }).start();
    }

    /**
     * Works like clearFunwords: copy the list, delete all local channels, send the refresh
     * message, then remove each copied channel from the favourites by channelId if the user is
     * logged in.
     */
    private void clearChannels() {
        final List<ChannelModel> tmpList = new ArrayList();
        tmpList.addAll(MycollectActivity.this.channels);
        (new Thread() {
            @Override
            public void run() {
                ChannelPostDao.getInstance().deleteAllChannels();
                MycollectActivity.this.handler.sendEmptyMessage(65793);
                if(LoginHelper.checkLogin(MycollectActivity.this.getApplicationContext(), false)) {
                    for(int i = 0; i < tmpList.size(); ++i) {
                        PostApi.getInstance().removeFavorite(LoginHelper.getCurrentUserId(), tmpList.get(i).getChannelId());
                    }
                }

            }
        }).start();
    }

    /**
     * Loads the post tab the same way loadChannels loads channels, through loadPostsWithCache with
     * the same three arguments.
     */
    private void loadPosts(final String userid, final int pagesize, final int startpage) {
        this.resetViews();
        (new Thread() {
            @Override
            public void run() {
                PostApi.getInstance().loadPostsWithCache(MycollectActivity.this.handler, userid, pagesize, startpage);
            }
        }).start();
    }

    /**
     * Works like clearChannels, but for posts: delete all local posts, send the refresh message,
     * then uncollect each copied post by id if the user is logged in.
     */
    private void clearPosts() {
        final List<PostModel> tmpList = new ArrayList();
        tmpList.addAll(MycollectActivity.this.posts);
        (new Thread() {
            @Override
            public void run() {
                ChannelPostDao.getInstance().deleteAllPosts();
                MycollectActivity.this.handler.sendEmptyMessage(65793);
                if(LoginHelper.checkLogin(MycollectActivity.this.getApplicationContext(), false)) {
                    for(int i = 0; i < tmpList.size(); ++i) {
                        PostApi.getInstance().uncollectPost(LoginHelper.getCurrentUserId(), tmpList.get(i).getId());
                    }
                }

            }
        }).start();
    }

    /**
     * Builds a comma-separated list of channel ids and fetches their update counts on a worker
     * thread. An empty list makes no request.
     */
    private void loadChannelUpdates(final List<ChannelModel> channels) {
        if(channels.size() > 0) {
            String idlist = "";

            // Each id is added with a leading comma. Example: ids 3 and 7 give ",3,7".
            for(int i = 0; i < channels.size(); ++i) {
                idlist = idlist + "," + channels.get(i).getChannelId();
            }

            // Removes the first leading comma, so ",3,7" becomes "3,7". The size check above makes
            // sure the string is not empty here.
            idlist = idlist.substring(1);
            final String ids = idlist;
            (new Thread() {
                @Override
                public void run() {
                    PostApi.getInstance().loadCollectUpdates(MycollectActivity.this.handler, ids);
                }
            }).start();
        }

    }

    /**
     * Shows the loading indicator and hides all three lists; it is called before every load
     * starts.
     */
    private void resetViews() {
        this.loadingView.showLoading();
        this.funwordList.setVisibility(View.GONE);
        this.channelList.setVisibility(View.GONE);
        this.postList.setVisibility(View.GONE);
    }

    /**
     * The dialog text is built from a fixed prefix, a kind name chosen by currentTab and a fixed
     * suffix.
     */
    public void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("\u63d0\u793a:");
        String kindName = "";
        switch(this.currentTab) {
            case 0:
                kindName = "\u9891\u9053";
                break;
            case 1:
                kindName = "\u5e16\u5b50";
                break;
            case 2:
                kindName = "\u989c\u5c0f\u6bb5";
        }

        builder.setMessage("\u60a8\u786e\u5b9a\u8981\u5220\u9664" + kindName + "\u7684\u5168\u90e8\u6536\u85cf\u5417?");
        builder.setPositiveButton("\u5220\u9664", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // Reads currentTab when the button is pressed, not when the dialog was built.
                // Because the dialog is modal, the two normally match.
                switch(MycollectActivity.this.currentTab) {
                    case 0:
                        MycollectActivity.this.clearChannels();
                        break;
                    case 1:
                        MycollectActivity.this.clearPosts();
                        break;
                    case 2:
                        MycollectActivity.this.clearFunwords();
                }

            }
        });
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Applies a like or comment change to every loaded post with the given id. Calls where postid
     * or type is 0 or negative do nothing, and the receiver passes 0 when an extra is missing.
     */
    private void applyPostUpdate(int postid, int type) {
        if(postid > 0 && type > 0) {
            for(int i = 0; i < this.posts.size(); ++i) {
                PostModel bindpost = this.posts.get(i);
                if(bindpost.getId() == postid) {
                    // The like flag is taken again from the local store rather than from the
                    // broadcast: it is 1 only if a like is recorded for this post, otherwise 0.
                    bindpost.setLikeflag(0);
                    if(ChannelPostDao.getInstance().hasPostLike(bindpost.getId())) {
                        bindpost.setLikeflag(1);
                    }

                    // Type 1 adds a like, type 2 removes one and type 3 adds a comment. Any other
                    // positive type only refreshes the like flag.
                    switch(type) {
                        case 1:
                            bindpost.setLikes(bindpost.getLikes() + 1L);
                            break;
                        case 2:
                            // The like count is kept at zero or above. Example: with 0 likes, 0 -
                            // 1 is below 0, so the count stays 0; with 5 likes it becomes 4.
                            bindpost.setLikes(bindpost.getLikes() - 1L < 0L?0L:bindpost.getLikes() - 1L);
                            break;
                        case 3:
                            bindpost.setComments(bindpost.getComments() + 1L);
                    }

                    this.posts.set(i, bindpost);
                }
            }

            // The adapter is notified only when it exists and the list has items. The post tab may
            // not have been opened yet.
            if(this.posts.size() > 0 && this.postAdapter != null) {
                this.postAdapter.notifyDataSetChanged();
            }
        }

    }

    private void removePostById(int postid) {
        // the post tab has not been loaded yet
        if(this.postAdapter == null) {
            return;
        }

        // The list is rebuilt without the matching id instead of being changed in place, and then
        // copied back, so the adapter's list object stays the same.
        List<PostModel> posts = new ArrayList();

        for(int i = 0; i < this.posts.size(); ++i) {
            if(this.posts.get(i).getId() != postid) {
                posts.add(this.posts.get(i));
            }
        }

        this.posts.clear();
        this.posts.addAll(posts);
        this.postAdapter.notifyDataSetChanged();
        // Removing the last item while the post tab is shown switches to the no-data view
        // through message 0.
        if(this.posts.size() == 0 && this.currentTab == 1) {
            this.handler.sendEmptyMessage(0);
        }

    }

    /**
     * Funword ids are strings compared with equals; the receiver passes an empty string when the
     * "funid" extra is missing, which matches nothing.
     */
    private void removeFunwordById(String wordid) {
        // the funword tab has not been loaded yet
        if(this.funwordAdapter == null) {
            return;
        }

        List<FunwordModel> funwords = new ArrayList();

        for(int i = 0; i < this.funwords.size(); ++i) {
            if(!this.funwords.get(i).getId().equals(wordid)) {
                funwords.add(this.funwords.get(i));
            }
        }

        this.funwords.clear();
        this.funwords.addAll(funwords);
        this.funwordAdapter.notifyDataSetChanged();
        // Unlike removePostById, this sends message 0 whenever the funword list becomes empty,
        // whatever tab is current.
        if(this.funwords.size() == 0) {
            this.handler.sendEmptyMessage(0);
        }

    }

    /**
     * An inner class, so it can reach the activity's lists, handler and remove methods directly.
     * The context given to it is only used to register it.
     */
    class CollectReceiver extends BroadcastReceiver {
        private Context context;

        public CollectReceiver(Context context) {
            this.context = context;
        }

        /**
         * Each call registers the same receiver again, each time with a new filter that holds just
         * this one action.
         */
        public void registerAction(String action) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(action);
            this.context.registerReceiver(this, intentFilter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is tested in its own if statement rather than an else chain. For this
            // action the handler shows the no-data view.
            if(intent.getAction().equals("collectupdateflag")) {
                MycollectActivity.this.handler.sendEmptyMessage(0);
            }

            Bundle bd;
            int channelid;
            List channels;
            int i;
            // Removes the channel with the given channelid by rebuilding the list, and shows the
            // no-data view once the list is empty. Nothing happens if the extras do not include
            // "channelid".
            if(intent.getAction().equals("deletechannelcollectflag")) {
                bd = intent.getExtras();
                if(bd.containsKey("channelid")) {
                    channelid = bd.getInt("channelid");
                    channels = new ArrayList();

                    for(i = 0; i < MycollectActivity.this.channels.size(); ++i) {
                        if(MycollectActivity.this.channels.get(i).getChannelId() != channelid) {
                            channels.add(MycollectActivity.this.channels.get(i));
                        }
                    }

                    MycollectActivity.this.channels.clear();
                    MycollectActivity.this.channels.addAll(channels);
                    // Uses channelAdapter directly, so this relies on the channel tab having been
                    // loaded at least once.
                    MycollectActivity.this.channelAdapter.notifyDataSetChanged();
                    if(MycollectActivity.this.channels.size() == 0) {
                        MycollectActivity.this.handler.sendEmptyMessage(0);
                    }
                }
            }

            // Both post-removal actions read the "postid" extra and call removePostById; the local
            // variable named channelid is reused here to hold the post id.
            if(intent.getAction().equals("deletepostcollectflag")) {
                bd = intent.getExtras();
                if(bd.containsKey("postid")) {
                    channelid = bd.getInt("postid");
                    MycollectActivity.this.removePostById(channelid);
                }
            }

            if(intent.getAction().equals("deletepostaction")) {
                bd = intent.getExtras();
                if(bd.containsKey("postid")) {
                    channelid = bd.getInt("postid");
                    MycollectActivity.this.removePostById(channelid);
                }
            }

            if(intent.getAction().equals("postupdateaction")) {
                // A missing "postid" or "type" extra leaves the value at 0, and applyPostUpdate
                // then ignores the broadcast.
                channelid = 0;
                int type = 0;
                if(intent.hasExtra("postid")) {
                    channelid = intent.getIntExtra("postid", 0);
                }

                if(intent.hasExtra("type")) {
                    type = intent.getIntExtra("type", 0);
                }

                MycollectActivity.this.applyPostUpdate(channelid, type);
            }

            if(intent.getAction().equals("deletefuncollectaction")) {
                // Starts as an empty string, so a missing "funid" extra still leads to a call that
                // removes nothing.
                String specialid = "";
                if(intent.hasExtra("funid")) {
                    specialid = intent.getStringExtra("funid");
                }

                MycollectActivity.this.removeFunwordById(specialid);
            }

        }
    }
}
