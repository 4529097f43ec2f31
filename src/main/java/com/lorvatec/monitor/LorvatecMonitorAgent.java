/*
 * Acts as the public entry point of the monitoring SDK. Host code calls its methods from
 * application, activity and WebView callbacks; each call checks its arguments, asks AgentCore
 * whether the SDK is ready, then hands the work to stores, managers and executors such as
 * ConfigStore, DataStore, DataSender and SessionManager. Page timing, the page record and
 * event-deduplication state all live in the shared AgentCore from AgentCore.holder, so onPageStart
 * must run before onPageEnd for an end to be recorded. Bad arguments are only logged, and only
 * when MonitorConfig.logEnabled is set. Most methods catch every Throwable, so failures do not
 * reach the caller.
 */
package com.lorvatec.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.lorvatec.monitor.campaign.CampaignManager;
import com.lorvatec.monitor.data.DbInitializer;
import com.lorvatec.monitor.data.SignOffHelper;
import com.lorvatec.monitor.database.DataStore;
import com.lorvatec.monitor.debug.DebugMonitor;
import com.lorvatec.monitor.executor.TaskExecutor;
import com.lorvatec.monitor.imp.EGUser;
import com.lorvatec.monitor.imp.EventInfo;
import com.lorvatec.monitor.imp.PageInfo;
import com.lorvatec.monitor.imp.PushIdInfo;
import com.lorvatec.monitor.manager.DataSender;
import com.lorvatec.monitor.manager.ProfileSignOffTask;
import com.lorvatec.monitor.manager.PushInfoManager;
import com.lorvatec.monitor.manager.SessionManager;
import com.lorvatec.monitor.response.JsBridgeHandler;
import com.lorvatec.monitor.response.UrlUtils;
import com.lorvatec.monitor.utils.ConfigStore;
import com.lorvatec.monitor.utils.PageStore;
import com.lorvatec.monitor.utils.ServiceChecker;

import java.util.HashMap;
import java.util.Map;

public class LorvatecMonitorAgent {

    private CampaignManager campaignManager = new CampaignManager();

    /**
     * Private so the only instance is the one held by InstanceHolder and returned by getInstance.
     */
    private LorvatecMonitorAgent() {

    }

    public static LorvatecMonitorAgent getInstance() {
        // The JVM initializes InstanceHolder only on the first call here, so the agent is created
        // lazily, exactly once, without explicit locking.
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        /**
         * Created during class initialization of the holder, which the language guarantees to run
         * once even under concurrent first calls.
         */
        private static final LorvatecMonitorAgent instance = new LorvatecMonitorAgent();
    }

    /**
     * 添加CampaignId和isDefault两个参数
     *
     * @param context    Context
     * @param campaignId Campaign id
     * @param isDefault  Default flag
     */
    public void addCampaign(Context context, String campaignId, boolean isDefault) {
        // Passes a null listener, so the caller receives no internal messages; use the
        // four-argument overload to receive them.
        CampaignManager.add(context, campaignId, isDefault, null);
    }

    /**
     * 添加CampaignId和isDefault两个参数
     *
     * @param context    Context
     * @param campaignId Campaign id
     * @param isDefault  Default flag
     * @param listener   获取内部消息
     */
    public void addCampaign(Context context, String campaignId, boolean isDefault, PushInfoManager.PushListener listener) {
        // Delegates straight to the static CampaignManager.add, with none of the null, readiness
        // or Throwable handling that the other entry points apply.
        CampaignManager.add(context, campaignId, isDefault, listener);
    }

    /**
     * Disable Push feature for the given provider.
     * <p>
     * 关闭pushId的上报功能，移除传入来源（provider）的pushId
     * </p>
     *
     * @param context  Context
     * @param provider The push token provider
     */
    public void disablePush(Context context, String provider) {
        try {
            // Each argument failure below only logs and returns, so nothing is removed when the
            // context is null or the provider is empty.
            if (context == null) {
                if (MonitorConfig.logEnabled) {
                    Log.e(MonitorConfig.tag, "disablePush()传入Context参数为空!");
                }
            } else {
                if (TextUtils.isEmpty(provider)) {
                    if (MonitorConfig.logEnabled) {
                        Log.e(MonitorConfig.tag, "disablePush传入provider参数为空!");
                    }
                } else {
                    AgentCore.holder.get();
                    try {
                        // Readiness is checked against the caller's context; if the SDK is not
                        // ready the call silently does nothing.
                        if (AgentCore.isReady(context)) {
                            // The DataStore is bound to PushInfoManager's own context rather than
                            // the caller's, and only IDs stored under this provider are removed;
                            // IDs from other providers stay.
                            DataStore.getInstance(PushInfoManager.getInstance(context).context).removePushIds(provider);
                        }
                    } catch (Throwable e) {
                        if (MonitorConfig.traceEnabled) {
                            new StringBuilder("disablePush:").append(e.toString());
                        }
                    }
                }
            }
        } catch (Throwable e) {
            if (MonitorConfig.traceEnabled) {
                String tag = LogTags.tag;
                new StringBuilder("APICheck -> addPushId: ").append(e.toString());
            }
        }
    }

    /**
     * Enable Push feature. Records the push token together with its provider.
     * <p>
     * 开启pushId的上报功能，接受用户传入的token，以及token的来源（provider）
     * </p>
     *
     * @param context Context
     * @param provider Push Token Provider
     * @param pushId PushId
     */
    public void enablePush(Context context, String provider, String pushId) {
        try {
            // All three arguments are required: a null context, or an empty provider or pushId,
            // logs and stores nothing.
            if (context == null) {
                if (MonitorConfig.logEnabled) {
                    Log.e(MonitorConfig.tag, "enablePush()传入Context参数为空!");
                }
            } else {
                if (TextUtils.isEmpty(provider)) {
                    if (MonitorConfig.logEnabled) {
                        Log.e(MonitorConfig.tag, "enablePush传入provider参数为空!");
                    }
                } else {
                    if (TextUtils.isEmpty(pushId)) {
                        if (MonitorConfig.logEnabled) {
                            Log.e(MonitorConfig.tag, "enablePush传入pushId参数为空!");
                        }
                    } else {
                        AgentCore.holder.get();
                        try {
                            if (AgentCore.isReady(context)) {
                                // The manager is fetched only for its context, which selects the
                                // DataStore that keeps the push IDs, the same one that disablePush
                                // removes from.
                                PushInfoManager manager = PushInfoManager.getInstance(context);
                                // Provider and token are stored together, so disablePush can later
                                // remove by provider alone.
                                PushIdInfo info = new PushIdInfo();
                                info.provider = provider;
                                info.pushId = pushId;
                                DataStore.getInstance(manager.context).addPushId(info);
                            }
                        } catch (Throwable e) {
                            if (MonitorConfig.traceEnabled) {
                                new StringBuilder("enablePush:").append(e.toString());
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            if (MonitorConfig.traceEnabled) {
                String tag = LogTags.tag;
                new StringBuilder("APICheck -> addPushId: ").append(e.toString());
            }
        }
    }

    /**
     * Records an event.
     *
     * @param context 上下文
     * @param eventcode 事件ID
     * @param datas 事件数据
     */
    public void eventInfo(Context context, String eventcode, Map<String, Object> datas) {
        try {
            if (context == null) {
                if (MonitorConfig.logEnabled) {
                    Log.e(MonitorConfig.tag, "LorvatecMonitorAgent接口eventInfo()传入Context参数为空!");
                }
            } else {
                // An empty event code is logged but not rejected; the event is still recorded,
                // with an empty or null EI.
                if (TextUtils.isEmpty(eventcode)) {
                    if (MonitorConfig.logEnabled) {
                        Log.e(MonitorConfig.tag, "LorvatecMonitorAgent接口eventInfo()传入eventID参数为空!");
                    }
                }

                AgentCore core = AgentCore.holder.get();
                // Readiness here is checked on the core's stored context, which initLorvatec sets,
                // not on the context passed in.
                if (AgentCore.isReady(core.context)) {
                    // skip the same event repeated within one second
                    if (!TextUtils.isEmpty(core.lastEventId) && !core.lastEventId.equals(eventcode)
                            || core.lastEventTime != 0L && System.currentTimeMillis() - core.lastEventTime > 1000L) {
                        // Reached when the last saved ID is set and differs from this one, or when
                        // the previous ready call was more than 1000 ms ago; && binds tighter than
                        // ||. Only a saved event updates lastEventId. Example: last saved "A",
                        // previous call at t=4000: "B" at t=4300 is saved because the ID differs,
                        // while "A" at t=4300 is skipped because 300 ms is not over 1000.
                        core.lastEventId = eventcode;
                        try {
                            // NT, IP and GL are always empty strings here; EHT is the current time
                            // in milliseconds as a decimal string, and EPD is the caller's map or
                            // an empty string when none is given.
                            Map event = new HashMap<>();
                            event.put("EI", eventcode);
                            event.put("EHT", "" + System.currentTimeMillis());
                            event.put("NT", "");
                            event.put("SSD", SessionManager.getSessionId());
                            event.put("IP", "");
                            event.put("GL", "");
                            event.put("EPD", datas == null ? "" : datas);
                            // Saving goes through DataSender bound to the caller's context; a
                            // failure is caught here so lastEventTime below is still updated.
                            DataSender.getInstance(context).saveEvent(event);
                        } catch (Throwable e) {
                            if (MonitorConfig.traceEnabled) {
                                new StringBuilder("eventInfo:").append(e.toString());
                            }
                        }
                    }
                    // Updated on every ready call, saved or not, so the one-second window counts
                    // from the latest call: repeating "A" every 500 ms keeps each repeat skipped.
                    core.lastEventTime = System.currentTimeMillis();
                }
            }
        } catch (Throwable e) {
            if (MonitorConfig.traceEnabled) {
                String tag = LogTags.tag;
                new StringBuilder("APICheck -> eventInfoDelegate: ").append(e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Get SDK Version
     *
     * @return SDK Version
     */
    public String getSDKVersion() {
        // A fixed string with two parts joined by a vertical bar; nothing is read from build
        // configuration.
        return "3.7.8.1|20171124";
    }

    /**
     * Initializes the LorvatecMonitor SDK with the AppKey and Channel,
     * and inits the core components of this SDK
     *
     * @param context Application context
     * @param appKey The key of your app
     * @param channel The channel
     */
    public void initLorvatec(Context context, String appKey, String channel) {
        try {
            if (context == null) {
                if (MonitorConfig.logEnabled) {
                    Log.e(MonitorConfig.tag, "initLorvatec()传入Context参数为空!");
                }
            } else {
                // The key must be exactly 17 characters; a 16- or 18-character key falls to the
                // else branch, which only logs, so no state below is set.
                if (!TextUtils.isEmpty(appKey) && appKey.length() == 17) {
                    AgentCore core = AgentCore.holder.get();
                    if (AgentCore.isReady(context)) {
                        // Keeps the application context rather than the caller's, so the core
                        // never holds an Activity; later methods pass this context to isReady.
                        core.context = context.getApplicationContext();
                        // Key and channel go both into LogTags static fields for in-process use
                        // and into ConfigStore for persistence.
                        LogTags.appKey = appKey;
                        LogTags.channel = channel;
                        ConfigStore.getInstance(context);
                        ConfigStore.setAppKey(appKey);
                        ConfigStore.getInstance(context);
                        ConfigStore.setChannel(channel);
                        // The database is initialized before the service check and the lifecycle
                        // callbacks, which may then record data.
                        DbInitializer.Holder.get();
                        DbInitializer.init(context);
                        // The service is started, off the calling thread via TaskExecutor, only
                        // when it is not already running, is declared for this app, and the stored
                        // service state is not "1".
                        boolean running = ServiceChecker.isServiceRunning(context,
                                "com.lorvatec.monitor.fangzhou.service.MonitorService");
                        ConfigStore.getInstance(context);
                        String serviceState = ConfigStore.getServiceState();
                        if (!running && ServiceChecker.isServiceDeclared("com.lorvatec.monitor.fangzhou.service.MonitorService")
                                && !serviceState.equals("1")) {
                            TaskExecutor.execute(new StartServiceTask(core, context));
                        }
                        // Activity lifecycle callbacks need API 14; on older versions onResume and
                        // onPause must be called by hand instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            ((Application) context.getApplicationContext())
                                    .registerActivityLifecycleCallbacks(core.new LifecycleCallbacks((byte) 0));
                        }
                    }
                } else {
                    if (MonitorConfig.logEnabled) {
                        Log.e(MonitorConfig.tag, "请检查 initLorvatec()传入Key值!");
                    }
                }

            }
        } catch (Throwable e) {
            if (MonitorConfig.traceEnabled) {
                String tag = LogTags.tag;
                new StringBuilder("APICheck -> initLorvatecDelegate: ").append(e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * A nested intent from the launching intent is started only when it resolves to an activity
     * of this app, and without the URI permission grants that it may carry.
     */
    private static boolean isOwnActivity(Activity context, Intent target) {
        // The grant flags are cleared on the passed intent itself before resolving, so a target
        // that is later started carries no URI read or write grant; the change stays even when
        // this returns false.
        target.setFlags(target.getFlags()
                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        // Resolves against the package manager; null means no activity matches, which makes the
        // check false.
        ComponentName component = target.resolveActivity(context.getPackageManager());
        // Only a resolved activity whose package equals this app's package passes, so a nested
        // intent cannot launch another app's component.
        return component != null && context.getPackageName().equals(component.getPackageName());
    }

    /**
     * Call in the onCreate of an activity. Handles notification, app pull and
     * H5 deep link intents.
     *
     * @param context activity,must input
     * @param listener 监听回调
     */
    public void onCreate(Activity context, PushInfoManager.PushListener listener) {
        try {
            if (context == null) {
                if (MonitorConfig.logEnabled) {
                    Log.e(MonitorConfig.tag, "onCreateDelegate()传入Activity参数为空!");
                }
            } else {
                AgentCore core = AgentCore.holder.get();
                if (AgentCore.isReady(core.context)) {
                    Intent intent = context.getIntent();
                    // Both variables refer to the same launching intent; each branch below reads
                    // its own extras from it.
                    Intent notificationIntent = context.getIntent();
                    Intent target = (Intent) notificationIntent.getParcelableExtra("intent_key");
                    // A nested intent under intent_key is started only if isOwnActivity accepts
                    // it, and the flag change made there is what the started intent carries.
                    if (target != null && isOwnActivity(context, target)) {
                        String notificationId = notificationIntent.getStringExtra("notification_id");
                        // The activity is started first; the click is then reported on the
                        // executor with notification_id, which is null when that extra is absent.
                        context.startActivity(target);
                        TaskExecutor.Holder.executor.submit(new NotificationClickTask(core, notificationId, context));
                    }
                    // App-pull handling has its own catch, so a bad appPullIntentKey extra does
                    // not stop the deep-link check below.
                    try {
                        Intent pullIntent = context.getIntent();
                        Intent pullTarget = (Intent) pullIntent.getParcelableExtra("appPullIntentKey");
                        if (pullTarget != null && isOwnActivity(context, pullTarget)) {
                            context.startActivity(pullTarget);
                            String deepLink = pullIntent.getStringExtra("deepLink");
                            String packageName = pullIntent.getStringExtra("packageName");
                            // The pull is reported asynchronously with the deepLink and
                            // packageName extras, either of which may be null.
                            TaskExecutor.Holder.executor.submit(new AppPullTask(core, context, packageName, deepLink));
                        }
                    } catch (Throwable ignored) {
                    }
                    if (intent.getData() != null) {
                        // The URI is rebuilt from the data string; only the exact scheme h5sdk
                        // with host h5.sdk.example is handled, other URIs are ignored.
                        Uri uri = Uri.parse(intent.getDataString());
                        if (uri != null) {
                            String scheme = uri.getScheme();
                            String host = uri.getHost();
                            if ("h5sdk".equals(scheme) && "h5.sdk.example".equals(host)) {
                                SessionManager sessionManager = SessionManager.getInstance(core.context);
                                // Listener and URI are stored on the session manager before the
                                // task is posted, because uriTask reads them when it runs.
                                sessionManager.listener = listener;
                                sessionManager.uri = uri;
                                // Removing any pending uriTask first means repeated onCreate calls
                                // leave a single run queued; the zero delay still defers it to the
                                // handler's next message.
                                sessionManager.handler.removeCallbacks(sessionManager.uriTask);
                                sessionManager.handler.postDelayed(sessionManager.uriTask, 0L);
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            if (MonitorConfig.traceEnabled) {
                String tag = LogTags.tag;
                new StringBuilder("APICheck -> onCreateDelegate: ").append(e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * It's a method to close session immediately.
     *
     * @param context
     *            Activity context
     */
    public void onKillProcess(Context context) {
        try {
            if (context == null) {
                if (MonitorConfig.logEnabled) {
                    Log.e(MonitorConfig.tag, "LorvatecMonitorAgent接口onKillProcessDelegate()传入Context参数为空!");
                }
            } else {
                AgentCore core = AgentCore.holder.get();
                // Readiness is checked with the caller's context, unlike onCreate, which checks
                // the core's stored one.
                if (AgentCore.isReady(context)) {
                    SessionManager sessionManager = SessionManager.getInstance(context);
                    // The end time is kept in the static SessionManager.endTime and copied into
                    // sessionInfo as AET before closing.
                    SessionManager.endTime = System.currentTimeMillis();
                    sessionManager.sessionInfo.put("AET", SessionManager.endTime);
                    // The pending timeout task is removed so it cannot fire after the close task;
                    // the close task is then queued to run immediately.
                    sessionManager.handler.removeCallbacks(sessionManager.timeoutTask);
                    sessionManager.handler.postDelayed(sessionManager.closeTask, 0L);
                    // give the close task up to one second
                    synchronized (core.lock) {
                        try {
                            // Blocks the calling thread for at most about one second, or less if
                            // another thread notifies core.lock, giving the close task time to run
                            // before the process ends.
                            core.lock.wait(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            if (MonitorConfig.traceEnabled) {
                String tag = LogTags.tag;
                new StringBuilder("APICheck -> onKillProcessDelegate: ").append(e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     *
     * @param webView
     *            WebView
     * @param url
     *            H5页面的Url，包含参数等
     *
     */
    public void onLoadResource(WebView webView, String url) {
        try {
            if (webView == null) {
                if (MonitorConfig.logEnabled) {
                    Log.e(MonitorConfig.tag, "onLoadResourceDelegate()传入WebView参数为空!");
                }
            } else {
                if (TextUtils.isEmpty(url)) {
                    if (MonitorConfig.logEnabled) {
                        Log.e(MonitorConfig.tag, "onLoadResourceDelegate()传入url参数为空!");
                    }
                } else {
                    AgentCore core = AgentCore.holder.get();
                    if (AgentCore.isReady(core.context)) {
                        JsBridgeHandler bridgeHandler = JsBridgeHandler.getInstance(core.context);
                        // The action parsed from the URL is stored on the shared bridge handler,
                        // so it stays visible there after this call; a URL with an unknown action
                        // does nothing.
                        bridgeHandler.action = UrlUtils.getAction(url);
                        if ("EGPageStart".equals(bridgeHandler.action)) {
                            Map map = PageInfo.parse(UrlUtils.getParams(url), webView);
                            // TYPE "1" marks H5 pages; onPageStart marks native pages with "0".
                            map.put("TYPE", "1");
                            AgentCore.holder.get().onH5PageStart(map);
                        } else if ("EGPageEnd".equals(bridgeHandler.action)) {
                            Map map = PageInfo.parse(UrlUtils.getParams(url), webView);
                            map.put("TYPE", "1");
                            AgentCore.holder.get().onH5PageEnd(map);
                        } else if ("EGEvent".equals(bridgeHandler.action)) {
                            // Events carry no TYPE field; their parameters are parsed from the URL
                            // alone, without the WebView.
                            Map map = EventInfo.parse(UrlUtils.getParams(url));
                            AgentCore.holder.get().onH5Event(map);
                        } else if ("EGUInfo".equals(bridgeHandler.action)) {
                            String params = UrlUtils.getParams(url);
                            // Sign type "0" maps to sign-on and "1" to sign-update; any other
                            // value parses the user but records nothing.
                            String signType = JsBridgeHandler.getSignType(params);
                            EGUser user = EGUser.parse(params);
                            if (signType.equals("0")) {
                                AgentCore.holder.get();
                                AgentCore.profileSignOn(bridgeHandler.context, user);
                            } else if (signType.equals("1")) {
                                AgentCore.holder.get();
                                AgentCore.profileSignUpdate(bridgeHandler.context, user);
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            if (MonitorConfig.traceEnabled) {
                String tag = LogTags.tag;
                new StringBuilder("APICheck -> onLoadResourceDelegate: ").append(e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     *
     * Call when a page ends to record its end time
     *
     * @param context Activity context,must input
     * @param pageId 页面标识
     * @param url 页面地址
     * @param datas 额外属性
     *
     */
    public void onPageEnd(Context context,String pageId,String url,Map<String,Object> datas) {
        try {
            if (context == null) {
                if (MonitorConfig.logEnabled) {
                    Log.e(MonitorConfig.tag, "LorvatecMonitorAgent接口onPageEnd()传入Context参数为空!");
                }
            } else {
                if (TextUtils.isEmpty(pageId)) {
                    if (MonitorConfig.logEnabled) {
                        Log.e(MonitorConfig.tag, "LorvatecMonitorAgent接口onPageEnd()传入pageId参数为空!");
                    }
                }
                if (TextUtils.isEmpty(url)) {
                    if (MonitorConfig.logEnabled) {
                        Log.e(MonitorConfig.tag, "LorvatecMonitorAgent接口onPageEnd()传入url参数为空!");
                    }
                }
                AgentCore core = AgentCore.holder.get();
                if (AgentCore.isReady(context)) {
                    // Readiness is checked with the caller's context; the timestamp is taken once,
                    // so the duration check and PET use the same value.
                    long currentTimeMillis = System.currentTimeMillis();
                    // only pages shown for more than one second are recorded
                    if (core.pageStartTime != 0L && currentTimeMillis - core.pageStartTime > 1000L) {
                        try {
                            // Example: a page started at t=10000 and ended at t=10800 is not saved
                            // because 800 ms is not over 1000; ended at t=11500 it is saved with
                            // PET "11500". pageStartTime is not reset here, so a second call for
                            // the same start passes the check again.
                            core.pageInfo.put("PET", String.valueOf(currentTimeMillis));
                            core.pageInfo.put("PID", pageId);
                            core.pageInfo.put("URL", url == null ? "" : url);
                            core.pageInfo.put("PPD", datas == null ? "" : datas);
                            // The record built by onPageStart is reused with its end fields
                            // overwritten; 1 marks an end record, against 0 at start.
                            DataSender.getInstance(context).savePage(core.pageInfo, 1);
                        } catch (Throwable e) {
                            if (MonitorConfig.traceEnabled) {
                                new StringBuilder("pageInfoPaused:").append(e.toString());
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            if (MonitorConfig.traceEnabled) {
                String tag = LogTags.tag;
                new StringBuilder("APICheck -> onPageStartDelegate: ").append(e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     *
     * When a page is launched, call this method to record the time.
     *
     * @param context
     *            Activity context,must input
     * @param pageId 页面标识
     */
    public void onPageStart(Context context,String pageId) {
        try {
            if (context == null) {
                if (MonitorConfig.logEnabled) {
                    Log.e(MonitorConfig.tag, "LorvatecMonitorAgent接口onPageStart()传入Context参数为空!");
                }
            } else {
                if (TextUtils.isEmpty(pageId)) {
                    if (MonitorConfig.logEnabled) {
                        Log.e(MonitorConfig.tag, "LorvatecMonitorAgent接口onPageStart()传入pageId参数为空!");
                    }
                }
                AgentCore core = AgentCore.holder.get();
                // The start time is set before the readiness check, so onPageEnd measures from
                // here even when this start record was not saved.
                core.pageStartTime = System.currentTimeMillis();
                if (context != null) {
                    try {
                        if (AgentCore.isReady(core.context)) {
                            // Cleared so end fields such as URL and PPD from the previous page do
                            // not leak into this record.
                            core.pageInfo.clear();
                            String canonicalName = context.getClass().getCanonicalName();
                            // The page is keyed by the calling object's canonical class name; a
                            // return of 1 means first access.
                            int firstAccess = PageStore.checkFirstAccess(canonicalName);
                            core.pageInfo.put("SSD", SessionManager.getSessionId());
                            core.pageInfo.put("PST", "" + core.pageStartTime);
                            core.pageInfo.put("CN", canonicalName);
                            core.pageInfo.put("PET", "");
                            core.pageInfo.put("PID", pageId);
                            core.pageInfo.put("NT", "");
                            core.pageInfo.put("PF", "");
                            core.pageInfo.put("PT", "");
                            core.pageInfo.put("URL", "");
                            core.pageInfo.put("TYPE", "0");
                            // PFA is "1" only on first access, and the page is then marked, so
                            // later starts of the same class record "0".
                            core.pageInfo.put("PFA", firstAccess == 1 ? "1" : "0");
                            if (firstAccess == 1) {
                                PageStore.markAccessed(canonicalName);
                            }
                            // Saved with 0 as the start record; PET and URL stay empty until
                            // onPageEnd fills them.
                            DataSender.getInstance(core.context).savePage(core.pageInfo, 0);
                        }
                    } catch (Throwable e) {
                        if (MonitorConfig.traceEnabled) {
                            new StringBuilder("pageInfoResumed2:").append(e.toString());
                        }
                    }
                }
            }
        } catch (Throwable e) {
            if (MonitorConfig.traceEnabled) {
                String tag = LogTags.tag;
                new StringBuilder("APICheck -> onPageStartDelegate: ").append(e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Call in the onPause of every activity. Only has an effect for api
     * version <= 13.
     */
    public void onPause(Context context) {
        try {
            if (context == null) {
                if (MonitorConfig.logEnabled) {
                    Log.e(MonitorConfig.tag, "LorvatecMonitorAgent接口onPause()传入Context参数为空!");
                }
            } else {
                AgentCore.holder.get();
                // On API 14 and later initLorvatec registers the core's LifecycleCallbacks
                // instead, so this call does nothing there.
                if (AgentCore.isReady(context) && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    SessionManager.getInstance(context).pause();
                }
            }
        } catch (Throwable e) {
            if (MonitorConfig.traceEnabled) {
                String tag = LogTags.tag;
                new StringBuilder("APICheck -> onPauseDelegate: ").append(e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * 调用账号登录接口，当前APP的帐号结束登录。
     */
    public void onProfileSignOff(Context context) {
        try {
            if (context == null) {
                if (MonitorConfig.logEnabled) {
                    Log.e(MonitorConfig.tag, "onProfileSignOffDelegate()传入Context参数为空!");
                }
            } else {
                AgentCore.holder.get();
                try {
                    if (AgentCore.isReady(context)) {
                        // The sign-off helper runs synchronously on the calling thread before the
                        // sign-off task is queued on the executor.
                        SignOffHelper.signOff();
                        TaskExecutor.execute(new ProfileSignOffTask(context));
                    }
                } catch (Throwable e) {
                    if (MonitorConfig.traceEnabled) {
                        new StringBuilder("onProfileSignOff:").append(e.toString());
                    }
                }
            }
        } catch (Throwable e) {
            if (MonitorConfig.traceEnabled) {
                String tag = LogTags.tag;
                new StringBuilder("APICheck -> onProfileSignOffDelegate: ").append(e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * 调用账号登录接口，传入当前APP的帐号，标记该用户登录操作。
     *
     * @param eguser bean 用户信息 Bean
     */
    public void onProfileSignOn(Context context, EGUser eguser) {
        try {
            if (context == null) {
                if (MonitorConfig.logEnabled) {
                    Log.e(MonitorConfig.tag, "onProfileSignOnDelegate()传入Context参数为空!");
                }
            } else {
                // The user ID must be 1 to 64 non-whitespace characters; "user 1" fails on the
                // space and a 65-character ID fails on length. A null user or user ID throws and
                // is caught below.
                if (eguser.userId.matches("^\\S{1,64}$")) {
                    AgentCore.holder.get();
                    AgentCore.profileSignOn(context, eguser);
                } else {
                    if (MonitorConfig.logEnabled) {
                        Log.e(MonitorConfig.tag, "userid异常,请重新检查,用户账号ID，长度小于64字节");
                    }
                }
            }
        } catch (Throwable e) {
            if (MonitorConfig.traceEnabled) {
                String tag = LogTags.tag;
                new StringBuilder("APICheck -> onProfileSignOnDelegate: ").append(e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Same validation as onProfileSignOn, but updates the signed-in profile instead of starting a
     * sign-on; its logs reuse the sign-on wording.
     */
    public void onProfileSignUpdate(Context context, EGUser eguser) {
        try {
            if (context == null) {
                if (MonitorConfig.logEnabled) {
                    Log.e(MonitorConfig.tag, "onProfileSignOnDelegate()传入Context参数为空!");
                }
            } else {
                if (eguser.userId.matches("^\\S{1,64}$")) {
                    AgentCore.holder.get();
                    AgentCore.profileSignUpdate(context, eguser);
                } else {
                    if (MonitorConfig.logEnabled) {
                        Log.e(MonitorConfig.tag, "userid异常,请重新检查,用户账号ID，长度小于64字节");
                    }
                }
            }
        } catch (Throwable e) {
            if (MonitorConfig.traceEnabled) {
                String tag = LogTags.tag;
                new StringBuilder("APICheck -> onProfileSignOnDelegate: ").append(e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Call in the onResume of every activity. Only has an effect for api
     * version <= 13.
     */
    public void onResume(Context context) {
        try {
            if (context == null) {
                if (MonitorConfig.logEnabled) {
                    Log.e(MonitorConfig.tag, "LorvatecMonitorAgent接口onResume()传入Context参数为空!");
                }
            } else {
                AgentCore.holder.get();
                // Counterpart of onPause: only below API 14, where no lifecycle callbacks are
                // registered, does this resume the session.
                if (AgentCore.isReady(context) && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    SessionManager.getInstance(context).resume();
                }
            }
        } catch (Throwable e) {
            if (MonitorConfig.traceEnabled) {
                String tag = LogTags.tag;
                new StringBuilder("APICheck -> onResumeDelegate: ").append(e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     *
     * SDK debug mode
     *
     * @param debug
     *            The debug mode, either true or false
     *
     */
    public void setDebugMode(Context context, boolean debug) {
        try {
            if (context == null) {
                if (MonitorConfig.logEnabled) {
                    Log.e(MonitorConfig.tag, "LorvatecMonitorAgent接口setDebugModeDelegate()传入Context参数为空!");
                }
            } else {
                AgentCore.holder.get();
                if (AgentCore.isReady(context)) {
                    // The flag is pushed to LogTags, ConfigStore and PageStore; each getInstance
                    // call binds the store to this context before its static setter runs.
                    LogTags.setDebug(debug);
                    ConfigStore.getInstance(context);
                    ConfigStore.setDebugMode(debug);
                    PageStore.getInstance(context);
                    PageStore.setDebugMode(debug);
                    LogTags.debugMode = debug;
                    // Turning debug on starts the debug monitor, and turning it off stops it, so
                    // repeated calls toggle it to match the latest flag.
                    if (debug) {
                        DebugMonitor.getInstance(context);
                        DebugMonitor.start();
                    } else {
                        DebugMonitor.getInstance(context);
                        DebugMonitor.stop();
                    }
                }
            }
        } catch (Throwable e) {
            if (MonitorConfig.traceEnabled) {
                String tag = LogTags.tag;
                new StringBuilder("APICheck -> setDebugModeDelegate: ").append(e.toString());
                e.printStackTrace();
            }
        }
    }
}
