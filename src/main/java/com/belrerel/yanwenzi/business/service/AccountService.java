/*
 * Signs users up or in, edits profiles, and fetches messages and word lists through the remote
 * API. Each method first checks the network and usually reports to the caller's Handler with a
 * Message whose what code marks the outcome, with -1 for offline in most methods. Register, login
 * and auto-login share one path: they read pending sign dates from UserStatsDao and send them with
 * the credentials. On success each one stores the user, binds the device id through saveSetting,
 * copies the server's adpay flag into the adclose and newshowadflag preferences, and clears the
 * local sign records.
 */
package com.belrerel.yanwenzi.business.service;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.model.FunwordModel;
import com.belrerel.yanwenzi.business.model.MessageModel;
import com.belrerel.yanwenzi.business.model.MessagecountModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.business.model.VipResultModel;
import com.belrerel.yanwenzi.business.helper.Logger;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.DeviceInfo;
import com.belrerel.yanwenzi.common.util.NetworkUtil2;
import com.belrerel.yanwenzi.common.util.PayAdUtil;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.belrerel.yanwenzi.api2.RemoteApi;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance comes from getInstance; its fields are built when that instance is first
 * created, so MyApplication must already exist by then.
 */
public class AccountService {
    /**
     * Every remote call here goes through this field except loadUser and loadUserDetail, which
     * fetch RemoteApi.getInstance() directly.
     */
    private RemoteApi userDao = RemoteApi.getInstance();
    private static AccountService instance;
    /**
     * Supplies the device id that saveSetting binds to the account after register, login and
     * auto-login.
     */
    DeviceInfo deviceHelper = new DeviceInfo(MyApplication.getInstance());

    public static AccountService getInstance() {
        if (instance == null) {
            instance = new AccountService();
        }
        return instance;
    }

    /**
     * Codes: 1 on success, 0 with the server's text in obj, -1 offline; the message is sent once
     * on every path, after all local updates have run.
     */
    public void register(final Handler handler, String email, String nickname, String password, InputStream avatar) {

        Message msg = new Message();

       //判断网络是否为可用
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            // Local sign dates travel with the request and are cleared only on success, so a
            // failed attempt keeps them for the next one.
            String signDates = UserStatsDao.getInstance().getSignDates();
            UserModel user = userDao.register(email, nickname, password, avatar, signDates);
            // Only a status of 1 counts as success; every other value takes the failure branch.
            if (user.status == 1) {
                msg.what = 1;
                UserStatsDao.getInstance().saveUser(user);
                PreferenceUtil.savePreference(MyApplication.getInstance(),"currentusername",user.getEmail());
                saveSetting(user.getId(), deviceHelper.getDeviceId().toString());

                // The ad-free state is synced to the server only if ads were already switched off
                // locally before this account existed, so a newly registered user's flags are
                // checked before the server's adpay value can set them.
                if (PreferenceUtil.getPreference(MyApplication.getInstance(), "adclose", Integer.valueOf(0)) == 1
                        || PreferenceUtil.getPreference(MyApplication.getInstance(), "newshowadflag", Integer.valueOf(0)) == 1) {
                    // removeUser calls the remote logout for the new id, and only when online;
                    // because this check runs before the adpay block below, it sees the flags as
                    // they stood before this response.
                    removeUser(user.getId());
                }

                // An adpay of 1 sets both ad preferences to 1; any other value leaves them as they
                // were, so nothing here turns them back to 0.
                if (user.getAdpay() == 1) {
                    PreferenceUtil.setPreference(MyApplication.getInstance(), "adclose", 1);
                    PreferenceUtil.setPreference(MyApplication.getInstance(), "newshowadflag", 1);
                }

                UserStatsDao.getInstance().clearSigns(); //清空签到记录表
            } else {
                msg.what = 0;
                msg.obj = user.getMsg();
            }
        } else {
            msg.what = -1;
        }

        handler.sendMessage(msg);

    }

    /**
     * Codes: 1 on success, 0 with a fixed error text, -1 offline; the success message is sent from
     * the VIP callback, not at the end of this method.
     */
    public void login(final Handler handler, String account, String password) {
        Message msg = new Message();
        //判断网络是否为可用
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            String signDates = UserStatsDao.getInstance().getSignDates(); //登录签到编码
            // Declared final so the VIP callback can fill in its fields before saving it.
            final UserModel user = userDao.login(account, password, signDates);
            if (user.status == 1) {
                msg.what = 1;
                // The callback finishes the login by setting VIP type and end time, saving the
                // user and then sending msg; depending on when it runs, the handler may hear of
                // success before or after the adpay, device and sign steps below.
                PayAdUtil.queryVipStatus(user.getId(), MyApplication.getInstance(), new PayAdUtil.StringCallback(){

                    @Override
                    public void onResult (String result) {
                        Logger.logDebug("vipResult", "response: "+result);
                        // A null result skips parsing but still saves the user and sends success,
                        // so the user keeps the VIP fields from the login response.
                        if (result != null) {
                            try {
                                VipResultModel vipResutModel = JSON.parseObject(result, VipResultModel.class);

                                // VIP fields are copied only when retcode is nonzero; a parse
                                // error is printed and the save and send below still run.
                                if (vipResutModel != null && vipResutModel.getRetcode() != 0) {
                                    int vipType = vipResutModel.getVipType();
                                    long vipEndTime = vipResutModel.getVipEndTime();
                                    user.setVipStatus(vipType);
                                    user.setVipEndTime(vipEndTime);
                                }
                            } catch ( Exception e ) {
                                e.printStackTrace();
                            }
                        }
                        UserStatsDao.getInstance().saveUser(user);
                        handler.sendMessage(msg);
                    }
                });

                if (user.getAdpay() == 1) {
                    PreferenceUtil.setPreference(MyApplication.getInstance(), "adclose", 1);
                    PreferenceUtil.setPreference(MyApplication.getInstance(), "newshowadflag", 1);
                }
                saveSetting(user.getId(), deviceHelper.getDeviceId().toString());
                PreferenceUtil.savePreference(MyApplication.getInstance(),"currentusername",user.getEmail());
                UserStatsDao.getInstance().clearSigns(); //清空签到记录表

            } else {
                msg.what = 0;
                // The server's text is overwritten with a fixed wrong-user-name-or-password
                // message, whatever the actual cause.
                user.setMsg("用户名或密码错误~");
                msg.obj = user.getMsg();
                handler.sendMessage(msg);
            }
        } else {
            msg.what = -1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Third-party sign-in: success means a non-empty user id, not status, and is reported as 65793
     * from the VIP callback; an empty id gives 65794, offline -1. Unlike login, it does not store
     * the current user name.
     */
    public void autoLogin(final Handler handler, String account, String headurl, String token) {
        Message msg = new Message();
        //判断网络是否为可用
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            String signDates = UserStatsDao.getInstance().getSignDates(); //登录签到编码
            final UserModel user = userDao.thirdPartyLogin(account, headurl, token, signDates);
            if (!StringUtils.isEmpty(user.getId())) {
                msg.what = 65793;
                PayAdUtil.queryVipStatus(user.getId(), MyApplication.getInstance(), new PayAdUtil.StringCallback(){

                    @Override
                    public void onResult (String result) {
                        Logger.logDebug("vipResult", "response: "+result);
                        if (result != null) {
                            try {
                                VipResultModel vipResutModel = JSON.parseObject(result, VipResultModel.class);

                                if (vipResutModel != null && vipResutModel.getRetcode() != 0) {
                                    int vipType = vipResutModel.getVipType();
                                    long vipEndTime = vipResutModel.getVipEndTime();
                                    user.setVipStatus(vipType);
                                    user.setVipEndTime(vipEndTime);
                                }
                            } catch ( Exception e ) {
                                e.printStackTrace();
                            }
                        }

                        // Same order as login: save first, then notify, so the handler sees a
                        // stored user.
                        UserStatsDao.getInstance().saveUser(user);
                        handler.sendMessage(msg);
                    }
                });

                if (user.getAdpay() == 1) {
                    PreferenceUtil.setPreference(MyApplication.getInstance(), "adclose", 1);
                    PreferenceUtil.setPreference(MyApplication.getInstance(), "newshowadflag", 1);
                }
                saveSetting(user.getId(), deviceHelper.getDeviceId().toString());
                UserStatsDao.getInstance().clearSigns(); //清空签到记录表

            } else {
                msg.what = 65794;
                handler.sendMessage(msg);
            }
        } else {
            msg.what = -1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Codes: 1 on success, 0 with the server's text in obj, -1 offline.
     */
    public void uploadUserFile(Handler handler, InputStream fileRealPath, String userid, String nickname, int type, String path) {
        Message msg = new Message();

        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            UserModel user =  userDao.updateProfile(fileRealPath, userid, nickname, type, path);
            if (user.status == 1) {
                msg.what = 1;
                UserModel saved = UserStatsDao.getInstance().getUser();
                // The response would otherwise overwrite the stored VIP type and end time, so they
                // are copied over first; with no stored user the response is saved as it came.
                if (saved != null) { user.setVipStatus(saved.getVipStatus()); user.setVipEndTime(saved.getVipEndTime()); }
                UserStatsDao.getInstance().saveUser(user);
            } else {
                msg.what = 0;
                msg.obj = user.getMsg();
            }
        } else {
            msg.what = -1;
        }
        handler.sendMessage(msg);
    }

    /**
     * Codes: 1 with the list in obj, 0 for an empty list, -1 offline; type and what go to the API
     * unchanged.
     */
    public void loadMessages(Handler handler, String id, int type, int what) {
        Message msg = new Message();
        List<MessageModel> messages = new ArrayList<MessageModel>();
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            messages = userDao.getMessages(id, type, what);
            if (messages.size() > 0) {
                msg.what = 1;
                msg.obj = messages;
            } else {
                msg.what = 0;
            }
        } else {
            msg.what = -1;
        }
        handler.sendMessage(msg);
    }

    /**
     * Fire-and-forget: offline, the call is dropped, and no result reaches any caller in either
     * case.
     */
    public void deleteMessage(String id) {
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            userDao.deleteNews(id);
        }
    }

    /**
     * Success is 32 with the unread count in arg1; offline gives -1 and arg1 stays 0.
     */
    public void queryCount(Handler handler, String id) {
        Message msg = new Message();
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            int count = userDao.getUnreadMessageCount(id);
            msg.what = 32;
            msg.arg1 = count;
        } else {
            msg.what = -1;
        }
        handler.sendMessage(msg);
    }

    /**
     * Also called inside register, login and auto-login after success; does nothing offline.
     */
    public void saveSetting(String id, String devid) {
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            userDao.bindMac(id, devid);
        }
    }

    /**
     * Offline, no message is sent at all, so the handler gets no reply. Online, what is 3, with
     * arg1 0 and the server date string in obj, or arg1 1 when that string is empty.
     */
    public void loadToken(Handler handler) {
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            Message msg = new Message();
            String token = userDao.getServerDate();
            msg.what = 3;
            if (!StringUtils.isEmpty(token)) {
                msg.obj = token;
                msg.arg1 = 0;
            } else {
                msg.arg1 = 1;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * An empty list sends what 0 with no obj; offline gives -1.
     */
    public void loadFunwords(Handler handler, int type, int what) {
        Message msg = new Message();
        List<FunwordModel> funwords = new ArrayList<FunwordModel>();
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            funwords = userDao.getFunwords(type, what);
            // The marked list replaces the fetched one, and its size decides the result.
            funwords = FunwordService.getInstance().markCollectStatus(funwords);
            if (funwords.size() > 0) {
                msg.what = 1;
                msg.obj = funwords;
            }
        } else {
            msg.what = -1;
        }
        handler.sendMessage(msg);
    }

    /**
     * Success is 69889 with the count model in obj; offline still sends a message, with what 0 and
     * no obj rather than -1.
     */
    public void loadMessageCount(Handler handler, String id) {
        Message msg = new Message();
        MessagecountModel count = new MessagecountModel();
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            count = userDao.getMessageCount(id);
            msg.what = 69889;
            msg.obj = count;
        }
        handler.sendMessage(msg);
    }

    /**
     * what becomes 65793 only when the sync status is 0; any other status, and offline, send what
     * 0.
     */
    public void checkExists(Handler handler, String id, String detail) {
        Message msg = new Message();
        int i;
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            i = userDao.getMacSyncStatus(id, detail);
            if (i == 0) {
                msg.what = 65793;
            }
        }
        handler.sendMessage(msg);
    }

    /**
     * Sends 257 with the sign-in info in obj, or -1 offline.
     */
    public void loadUser(Handler handler, String id) {
        UserModel u = new UserModel();
        Message msg = new Message();
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            u = RemoteApi.getInstance().getSignInInfo(id);
            msg.what = 257;
            msg.obj = u;
        } else {
            msg.what = -1;
        }

        handler.sendMessage(msg);
    }

    /**
     * Works like loadUser, but for the sign-in detail and with code 258.
     */
    public void loadUserDetail(Handler handler, String id) {
        UserModel u = new UserModel();
        Message msg = new Message();
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            u = RemoteApi.getInstance().getSignInDetail(id);
            msg.what = 258;
            msg.obj = u;
        } else {
            msg.what = -1;
        }

        handler.sendMessage(msg);
    }

    /**
     * Paged keyword search; page and size pass through unchanged, and the result codes match
     * loadFunwords.
     */
    public void loadFunwordsByKey(Handler handler, String key, int page, int size) {
        Message msg = new Message();
        List<FunwordModel> funwords = new ArrayList<FunwordModel>();
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            funwords = userDao.getUserFunwords(key, page, size);
            funwords = FunwordService.getInstance().markCollectStatus(funwords);

            if (funwords.size() > 0) {
                msg.what = 1;
                msg.obj = funwords;
            }
        } else {
            msg.what = -1;
        }
        handler.sendMessage(msg);
    }

    /**
     * Sends the phone, code and new password to changePassword; any return of 0 or more counts as
     * success, so 0 gives what 1 with arg1 0; a negative value gives 0, offline -1.
     */
    public void checkStatus(Handler handler, String phone, String code, String password) {
        Message msg = new Message();
        //判断网络是否为可用
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            int user = userDao.changePassword(phone, code, password);
            if (user >= 0) {
                msg.what = 1;
                msg.arg1 = user;
            } else {
                msg.what = 0;
            }
        } else {
            msg.what = -1;
        }

        handler.sendMessage(msg);
    }

    /**
     * Sends the signature update only when online; the handler receives no message on either path.
     */
    public void updateRecord(Handler handler, String type, String id) {
        Message msg = new Message();
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            userDao.updateSignature(type, id);
        }
    }

    /**
     * Resets the comment count on the server; does nothing offline.
     */
    public void markCommentsRead(String id) {
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            userDao.clearCommentsCount(id);
        }
    }

    /**
     * Only asks the server to log this id out; no local user or preference is cleared here.
     */
    public void removeUser(String id) {
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            userDao.logout(id);
        }
    }

    /**
     * Sends the reset for the id when online; nothing is reported back.
     */
    public void resetPassword(String id) {
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            userDao.resetPassword(id);
        }
    }

    /**
     * Resets the message count on the server; does nothing offline.
     */
    public void markMessagesRead(String id) {
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            userDao.clearNewsCount(id);
        }
    }
}
