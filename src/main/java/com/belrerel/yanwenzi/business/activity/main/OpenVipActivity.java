/*
 * Shows the membership purchase screen, with three tier rows and a data-package row. Tapping a
 * tier row when logged in fills the benefits panel with that tier's title and text and opens that
 * tier's purchase dialog; when logged out it opens the login dialog instead. Tapping the
 * data-package row queries the server for the user's membership and opens WebActivity with a
 * recharge address chosen from the reply. Separately, each VipCheckEvent posted on RxBus runs the
 * same query, writes the result into the stored user and shows a success dialog. Each dialog is
 * created on first use, reused after that, and dismissed in onDestroy if it is still showing.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.helper.LoginHelper;
import com.belrerel.yanwenzi.business.helper.Logger;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.business.model.VipResultModel;
import com.belrerel.yanwenzi.business.view.AdvanceVipDialog;
import com.belrerel.yanwenzi.business.view.IntermediateVipDialog;
import com.belrerel.yanwenzi.business.view.LoginDialog;
import com.belrerel.yanwenzi.business.view.OpenVipSucceedDialog;
import com.belrerel.yanwenzi.business.view.PrimaryVipDialog;
import com.belrerel.yanwenzi.common.event.VipCheckEvent;
import com.belrerel.yanwenzi.common.util.ErrorReporter;
import com.belrerel.yanwenzi.common.util.NetworkUtil;
import com.belrerel.yanwenzi.common.util.PayAdUtil;
import com.belrerel.yanwenzi.common.util.PrefsUtil;
import com.belrerel.yanwenzi.common.util.RxBus;
import com.belrerel.yanwenzi.common.util.ToastUtil2;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 开通会员
 */
public class OpenVipActivity extends BaseActivity {

    /**
     * ButterKnife fills these fields in onCreate, so they stay null until ButterKnife.bind has
     * run.
     */
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.ll_benefits)
    LinearLayout mLlBenefits;
    @BindView(R.id.ll_primary_vip)
    LinearLayout mLlPrimaryVip;
    @BindView(R.id.ll_intermediate_vip)
    LinearLayout mLlIntermediateVip;
    @BindView(R.id.ll_advance_vip)
    LinearLayout mLlAdvanceVip;
    @BindView(R.id.ll_date_package)
    LinearLayout mLlDatePackage;
    @BindView(R.id.tv_member_benefits)
    TextView mTvMemberBenefits;
    @BindView(R.id.tv_member_benefits_content)
    TextView mTvMemberBenefitsContent;

    /**
     * Each tier dialog is built on its first successful tap and then reused, so repeated taps show
     * the same instance.
     */
    private Dialog primaryVipDialog, intermediateVipDialog, advanceVipDialog;//体验会员，中级会员，高级会员开通对话框
    private OpenVipSucceedDialog openVipSucceedDialog;
    /**
     * All four rows use this same login dialog when the user is logged out.
     */
    private Dialog loginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_vip);
        // Binding has to come before initListeners, because that method dereferences the bound
        // views.
        ButterKnife.bind(this);
        initData();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        // Any dialog still showing is dismissed here so none stays attached to the window of a
        // destroyed activity; super.onDestroy runs only after all five checks.
        if (primaryVipDialog != null && primaryVipDialog.isShowing()) {
            primaryVipDialog.dismiss();
        }
        if (intermediateVipDialog != null && intermediateVipDialog.isShowing()) {
            intermediateVipDialog.dismiss();
        }
        if (advanceVipDialog != null && advanceVipDialog.isShowing()) {
            advanceVipDialog.dismiss();
        }
        if (openVipSucceedDialog != null && openVipSucceedDialog.isShowing()) {
            openVipSucceedDialog.dismiss();
        }
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initData() {

    }

    private void initListeners() {
        //返回
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //体验会员
        mLlPrimaryVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginHelper.checkLogin(mContext, false)) {
                    // The panel is revealed and filled before the dialog opens, so it still shows
                    // the chosen tier even when the network check in showPrimaryVipDialog fails
                    // and no dialog appears.
                    mLlBenefits.setVisibility(View.VISIBLE);
                    mTvMemberBenefits.setText("体验会员权益");
                    mTvMemberBenefitsContent.setText(R.string.kaitong_primary_vip);

                    showPrimaryVipDialog();
                } else {
                    showLoginDialog();
                }
            }
        });

        //中级会员
        mLlIntermediateVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This follows the same order as the primary row: the panel is filled first, then
                // the network-gated dialog opens.
                if (LoginHelper.checkLogin(mContext, false)) {
                    mLlBenefits.setVisibility(View.VISIBLE);
                    mTvMemberBenefits.setText("中级会员权益");
                    mTvMemberBenefitsContent.setText(R.string.kaitong_intermediate_vip);

                    showIntermediateVipDialog();
                } else {
                    showLoginDialog();
                }
            }
        });

        //高级会员
        mLlAdvanceVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This follows the same pattern, with the advanced tier's title and text.
                if (LoginHelper.checkLogin(mContext, false)) {
                    mLlBenefits.setVisibility(View.VISIBLE);
                    mTvMemberBenefits.setText("高级会员权益");
                    mTvMemberBenefitsContent.setText(R.string.kaitong_advance_vip);

                    showAdvanceVipDialog();
                } else {
                    showLoginDialog();
                }
            }
        });

        //日期流量包
        mLlDatePackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked first, then connectivity, and only then is the query sent; when
                // offline, a tip is shown and no request is made.
                if (!LoginHelper.checkLogin(mContext, false)) {
                    showLoginDialog();
                }else if (NetworkUtil.isNetworkAvailable(mContext)) {
                    // The reply string is parsed into VipResultModel with fastjson. A parse error
                    // is caught and only printed, and a null model falls through, so in both cases
                    // the tap ends with nothing visible.
                    PayAdUtil.queryUserVip(mContext, new PayAdUtil.StringCallback() {
                        @Override
                        public void onResult(String response) {
                            Logger.logDebug("vipResult", "response: " + response);
                            try {
                                VipResultModel model = JSON.parseObject(response, VipResultModel.class);
                                if (model != null) {
                                    int retcode = model.getRetcode();
                                    if(retcode==0){//非会员，用默认的流量充值1链接
                                        ToastUtil2.showMessage(mContext,"非VIP用户");
                                        Intent intent = new Intent(mContext, WebActivity.class);

                                        // Every branch reads its address from preferences under
                                        // flow_charge_url_N and falls back to the built-in default
                                        // when no value is stored.
                                        intent.putExtra("web_loading_url", PrefsUtil.getString(mContext, "flow_charge_url_1", "http://flow-charge.example/rANuTS"));
                                        startActivity(intent);
                                    }else {
                                        // For any non-zero retcode the address comes from vipType
                                        // alone. For example, retcode 1 with vipType 2 opens the
                                        // address stored under flow_charge_url_2, while a vipType
                                        // outside 1 to 3 opens nothing.
                                        int vipType = model.getVipType();
                                        long vipEndTime = model.getVipEndTime();


                                        Logger.logInfo("vipInfo","retcode="+retcode+"   vipType="+vipType);

                                        if(vipType==1){//用流量充值1链接
                                            Intent intent = new Intent(mContext, WebActivity.class);
                                            intent.putExtra("web_loading_url", PrefsUtil.getString(mContext, "flow_charge_url_1", "http://flow-charge.example/rANuTS"));
                                            startActivity(intent);
                                        }else if(vipType==2){//用流量充值2链接
                                            Intent intent = new Intent(mContext, WebActivity.class);
                                            intent.putExtra("web_loading_url", PrefsUtil.getString(mContext, "flow_charge_url_2", "http://flow-charge.example/rAblrh"));
                                            startActivity(intent);
                                        }else if(vipType==3){//用流量充值3链接
                                            Intent intent = new Intent(mContext, WebActivity.class);
                                            intent.putExtra("web_loading_url", PrefsUtil.getString(mContext, "flow_charge_url_3", "http://flow-charge.example/rAblrW"));
                                            startActivity(intent);
                                        }

                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    ToastUtil2.showTip(mContext, "请检查网络是否连接！");
                }
            }
        });
        // The subscription is made once per activity. bindToLifecycle ties it to this activity's
        // lifecycle, and observeOn moves each event to the main thread before the query starts.
        RxBus.getInstance().toObservable(VipCheckEvent.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<VipCheckEvent>() {
                    @Override
                    public void call(VipCheckEvent event) {
                        // Each event starts a fresh membership query, so two events in a row send
                        // two requests and can show the success dialog twice.
                        PayAdUtil.queryUserVip(mContext, new PayAdUtil.StringCallback() {
                            @Override
                            public void onResult(String response) {
                                Logger.logDebug("vipResult", "response: " + response);
                                try {
                                    VipResultModel model = JSON.parseObject(response, VipResultModel.class);
                                    if (model != null) {
                                        int retcode = model.getRetcode();
                                        // A retcode of 0 after a check is only reported, as
                                        // VipStateError with the current user id; the user sees
                                        // nothing.
                                        if(retcode==0){//开通会员失败
                                            ErrorReporter.reportEvent(mContext,"checkVip","VipStateError","userId="+LoginHelper.getCurrentUserId());
                                        }else {
                                            int vipType = model.getVipType();
                                            long vipEndTime = model.getVipEndTime();

                                            // If a stored user exists, it gets the new type and
                                            // end time and is saved back. If there is none, the
                                            // save is skipped, but the counter reset and the
                                            // success dialog still happen.
                                            UserModel userModel = UserStatsDao.getInstance().getUser();
                                            if (userModel != null) {
                                                userModel.setVipStatus(vipType);
                                                userModel.setVipEndTime(vipEndTime);
                                                UserStatsDao.getInstance().saveUser(userModel);
                                            }

                                            PrefsUtil.putInt(mContext, "sp_key_use_wallpaper_times", 0);//清除壁纸使用次数
                                            showOpenVipSucceedDialog(vipType);
                                        }
                                    }else {
                                        // A null model and a thrown exception are reported under
                                        // different event names, so the two failures can be told
                                        // apart.
                                        ErrorReporter.reportEvent(mContext,"checkVip","VipResultModel","model=null");
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    ErrorReporter.reportEvent(mContext,"checkVip","checkVipError",e.getMessage());
                                }

                            }
                        });
                    }
                });
    }

    /**
     * 显示体验会员对话框
     */
    private void showPrimaryVipDialog() {
        // Connectivity is checked before the dialog is created, so an offline tap neither builds
        // nor shows it.
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            if (primaryVipDialog == null) {
                primaryVipDialog = new PrimaryVipDialog(this);
            }
            primaryVipDialog.show();
        } else {
            ToastUtil2.show(mContext, "请检查网络配置！");
        }
    }

    /**
     * 显示中级会员对话框
     */
    private void showIntermediateVipDialog() {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            if (intermediateVipDialog == null) {
                intermediateVipDialog = new IntermediateVipDialog(this);
            }
            intermediateVipDialog.show();
        } else {
            ToastUtil2.show(mContext, "请检查网络配置！");
        }
    }

    /**
     * 显示高级会员对话框
     */
    private void showAdvanceVipDialog() {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            if (advanceVipDialog == null) {
                advanceVipDialog = new AdvanceVipDialog(this);
            }
            advanceVipDialog.show();
        } else {
            ToastUtil2.show(mContext, "请检查网络配置！");
        }
    }

    /**
     * 显示开通会员成功对话框
     */
    private void showOpenVipSucceedDialog(int vipType) {
        // The reused dialog gets the current vipType before every show, so a later event with a
        // different type updates what it displays.
        if (openVipSucceedDialog == null) {
            openVipSucceedDialog = new OpenVipSucceedDialog(this);
        }
        openVipSucceedDialog.setVipType(vipType);
        openVipSucceedDialog.show();
    }

    /**
     * 显示登录对话框
     */
    private void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = new LoginDialog(this);
        }
        loginDialog.show();
    }
}
