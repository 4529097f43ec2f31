/*
 * Builds the comment dialogs: a reply menu offering reply, private message and report, plus delete
 * when the logged-in user is the reply's target user, and an entry dialog that sends text on a
 * worker thread. The menu opens the entry dialog for its first two options. The entry dialog, the
 * progress dialog and the result Handler live in static fields, so only the most recently opened
 * ones are reachable, and these methods run on the UI thread. Send results come back to the
 * Handler, which dismisses the progress dialog, shows a toast and broadcasts an update. Report and
 * delete requests start threads and nothing handles their results.
 */
package com.belrerel.yanwenzi.business.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.adapter.CollectAdapter;
import com.belrerel.yanwenzi.business.dao.ChannelPostDao;
import com.belrerel.yanwenzi.business.model.ReplyModel;
import com.belrerel.yanwenzi.business.service.CommentService;
import com.belrerel.yanwenzi.business.service.FunwordService;
import com.belrerel.yanwenzi.business.service.PostApi;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.DensityUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论弹窗类
 */
public class CommentDialogs {

    /**
     * Records whether the comment in the currently shown menu is already reported. showReplyMenu
     * resets it to 0 and recomputes it on every call, and the click listener reads it to ignore
     * repeat reports.
     */
    private static int reportState = 0;

    public static void showReplyMenu(final Context context, final ReplyModel reply) {
        //表情菜单
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_collect, null);
        ListView listView = (ListView) view.findViewById(R.id.dialog_collect_item);
        listView.setDivider(new ColorDrawable(ThemeHelper.getThemeColor())); // 设置分隔线
        listView.setDividerHeight(DensityUtil.dip2px(MyApplication.getInstance(), 1));
        // Options are added in a fixed order because the click listener maps list positions 0, 1,
        // 2 and 3 directly to reply, private message, report and delete.
        List<String> list = new ArrayList<>();
        String[] options = new String[]{"回复", "传纸条", "举报"};
        for (int i = 0; i < options.length; i++) {
            list.add(options[i]);
        }
        reportState = 0;
        // The report state is kept per comment id, which must be numeric for Integer.parseInt.
        if (ChannelPostDao.getInstance().hasReport(Integer.parseInt(reply.getCommentId()), 3)) {
            //已举报
            reportState = 1;
            // Only the label changes. Position 2 still reaches the report case, which then does
            // nothing because reportState is 1.
            list.set(2, "已举报");
        }
        // Delete is added only when the current user id equals the reply's target user id, so the
        // menu has either three or four entries.
        if (LoginHelper.getCurrentUserId().equals(reply.getToUserId())) {
            list.add("删除");
        }
        listView.setAdapter(new CollectAdapter(context, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //表情菜单单击事件
                switch (position) {
                    case 0:
                        /**回复*/
                        if(LoginHelper.checkLogin(context, true)){
                            // A reply reuses the comment's content id and type, so it goes to the
                            // same funword or post service that type 0 or 1 selects in
                            // showCommentDialog.
                            showCommentDialog(context, reply.getContentId(), reply.getToUserId(), reply.getToUserName(), reply.getType());
                        }
                        break;
                    case 1:
                        /**传纸条*/
                        MobclickAgent.onEvent(context, "c_privatemsg_send");
                        if(LoginHelper.checkLogin(context, true)){
                            // Type 2 sends through submitReport, which never reads contentId, so
                            // an empty string is enough here.
                            showCommentDialog(context, "", reply.getToUserId(), reply.getToUserName(), 2);
                        }
                        break;
                    case 2:
                        /**举报*/
                        if (reportState == 0) {
                            if (LoginHelper.checkLogin(context, true)) {
                                // The report request runs on its own thread, and the local record
                                // below is written at once without waiting for the server. The
                                // next menu for this comment therefore shows the reported label.
                                CommentDialogs.sendContributionByType(LoginHelper.getCurrentUserId(), reply.getCommentId(), "暂无内容~", reply.getType());
                                Toast.makeText(context, R.string.report, Toast.LENGTH_SHORT).show();
                                ChannelPostDao.getInstance().insertReport(Integer.parseInt(reply.getCommentId()), 3);
                            }
                        }
                        break;
                    case 3:
                        /**删除*/
                        CommentDialogs.sendContribution(LoginHelper.getCurrentUserId(), reply.getCommentId(), reply.getType() == 0 ? 1 : 2);
                        Intent intent = new Intent();
                        intent.setAction("commentdeteleaction");
                        intent.putExtra("commentid", reply.getCommentId());
                        context.sendBroadcast(intent);
                        Toast.makeText(context, "评论已删除", Toast.LENGTH_SHORT).show();
                        break;
                }
                // Runs after every case, including a skipped report, so any tap closes the menu.
                // It reads the static field at click time, and by then the field holds this menu.
                replyMenuDialog.dismiss();
            }
        });
        builder.setView(view);
        replyMenuDialog = builder.create();
        if (!replyMenuDialog.isShowing()) {
            replyMenuDialog.show();
        }
        // Applied after show, this replaces the dialog's default width with 220dp.
        WindowManager.LayoutParams lp = replyMenuDialog.getWindow().getAttributes();
        lp.width = DensityUtil.dip2px(context, 220);
        replyMenuDialog.getWindow().setAttributes(lp);
    }

    /**
     * 评论框
     *
     * @param context
     * @param contentId
     * @param toUserId
     * @param toUserName
     * @param type       评论类型  0:文帖  1:图贴   2:私信
     */
    public static void showCommentDialog(final Context context, final String contentId, final String toUserId, String toUserName, final int type) {
        // A new Handler is created on each call so that results reach this call's context. It is
        // assigned before any worker thread can post to it.
        createCommentHandler(context);
        // Not cancelable, so it stays on screen until the Handler dismisses it on a result
        // message.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_comment, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView title2 = (TextView) view.findViewById(R.id.title2);
        title.setTextColor(ThemeHelper.getThemeColor());
        title2.setTextColor(ThemeHelper.getThemeColor());
        title2.setText(toUserName);
        ((LinearLayout) view.findViewById(R.id.line)).setBackgroundColor(ThemeHelper.getThemeColor());
        commentEdit = (EditText) view.findViewById(R.id.ed_comment);
        if (type == 2) {
            commentEdit.setHint("塞张小纸条，说点悄悄话");
        }
        TextView positive = (TextView) view.findViewById(R.id.btn_positive);
        positive.setBackgroundResource(ThemeHelper.getButtonBackground());
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送评论
                final String commentValue = commentEdit.getText().toString().trim();
                // The text is trimmed first, so whitespace-only input is rejected with a toast and
                // the dialog stays open.
                if (StringUtils.isEmpty(commentValue)) {
                    Toast.makeText(context, "请输入评论内容~", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog.setMessage("信息发送中...");
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    new Thread() {
                        @Override
                        public void run() {
                            // Login is checked again on the worker without redirecting. If the
                            // check fails, no request is sent.
                            if (LoginHelper.checkLogin(context, false)) {
                                // The type selects the service: 0 sends a funword comment, 1 sends
                                // a post comment with contentId parsed as an integer, and 2 sends
                                // a private message. Any other value sends nothing.
                                switch (type) {
                                    case 0:
                                        FunwordService.getInstance().addComment(commentHandler, contentId, LoginHelper.getCurrentUserId(), toUserId, commentValue);
                                        break;
                                    case 1:
                                        PostApi.getInstance().submitComment(commentHandler, Integer.parseInt(contentId), LoginHelper.getCurrentUserId(), toUserId, commentValue);
                                        break;
                                    case 2:
                                        CommentService.getInstance().submitReport(commentHandler, LoginHelper.getCurrentUserId(), toUserId, commentValue);
                                        break;
                                }
                            }
                        }
                    }.start();
                    // The entry dialog closes as soon as the thread starts, before any result
                    // arrives, and the keyboard is hidden using the button's window token.
                    commentDialog.dismiss();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        TextView negative = (TextView) view.findViewById(R.id.btn_negative);
        negative.setBackgroundResource(ThemeHelper.getButtonBackground());
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentDialog.dismiss();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        builder.setView(view);
        commentDialog = builder.create();
        if (!commentDialog.isShowing()) {
            commentDialog.show();
        }
        // After a 200 ms pause on a separate thread, the keyboard is toggled so it opens once the
        // dialog is showing and the edit field can take input.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }.start();
    }

    // 评论句柄
    public static void createCommentHandler(final Context context) {
        // Every message dismisses the progress dialog first. Code 136 logs the c_reply event,
        // shows a success toast and broadcasts commentupdateflag. Code 137 shows a retry toast.
        // Other codes only dismiss the progress dialog.
        commentHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                switch (msg.what) {
                    case 136:
                        MobclickAgent.onEvent(context, "c_reply");
                        Toast.makeText(context, "发送成功~", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setAction("commentupdateflag");
                        context.sendBroadcast(intent);
                        break;
                    case 137:
                        Toast.makeText(context, "发送失败，请重试~", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    /**
     * 在线程中调用删除评论所用的接口
     *
     */
    public static void sendContribution(final String userId, final String commentId, final int type) {
        // Starts a new thread for each call and does not wait for or report the result.
        new Thread() {
            @Override
            public void run() {
                CommentService.getInstance().saveAction(userId, commentId, type);
            }
        }.start();
    }

    public static void sendContributionByType(final String userId, final String contentId, final String comment, final int type) {
        new Thread() {
            @Override
            public void run() {
                // Type 0 reports a funword comment (removeTag) and any other type a post comment (saveTag).
                if (type == 0) {
                    CommentService.getInstance().removeTag(userId, contentId, comment);
                } else {
                    CommentService.getInstance().saveTag(userId, contentId, comment);
                }
            }
        }.start();
    }

    /**
     * Each call to showReplyMenu or showCommentDialog overwrites these shared fields. The
     * listeners and the Handler read them when they fire, so they act on whichever dialogs were
     * created last.
     */
    private static Dialog replyMenuDialog;
    private static Dialog commentDialog;
    private static EditText commentEdit;
    private static Handler commentHandler;
    private static ProgressDialog progressDialog;
}
