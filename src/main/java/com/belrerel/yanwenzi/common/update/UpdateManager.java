/*
 * Checks a remote endpoint for a newer version of a package, asks the user, downloads the package
 * file to external storage and launches the installer. Background threads store their results in
 * fields and post numbered messages to a handler that runs the dialogs. Message 1 shows the prompt
 * or the up-to-date toast, 2 updates progress, 3 reports a failure, 4 installs, and 5 offers a
 * retry after a cancel. checkUpdate must run first, because the download reads the file name and
 * URL it fills in. The handler binds to the creating thread's looper, so the manager belongs on
 * the main thread.
 */
package com.belrerel.yanwenzi.common.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.remote.RemoteClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class UpdateManager {
    private Context context;

    private Boolean hasUpdate = false;
    private int latestVersionCode;
    private int currentVersionCode;
    private String versionName;
    private String versionDetail;
    private String fileName;
    private String downloadUrl;
    /**
     * Written by the download thread just before each progress message; the handler reads this
     * field, not the message, so it shows the latest value.
     */
    private int downloadProgress;
    /**
     * Set by the cancel button and checked by the download loop after each chunk.
     */
    private Boolean cancelled = false;
    /**
     * When false, a check that finds no update stays silent instead of showing a toast.
     */
    private Boolean showToastIfLatest = true;
    Dialog dialog = null;

    protected String packageName;

    /**
     * External storage root; downloads are resolved under it, and installApk reads from it.
     */
    private static final String storageDir = Environment
            .getExternalStorageDirectory().getPath();

    /**
     * 更新提示设置
     */
    private String updateTitle = "更新:";
    private String newVersionPrefix = "发现新版本：";
    private String updatePrompt = "是否立即更新";
    private String updateNowLabel = "立即更新";
    private String laterLabel = "下次再说";
    private String downloadingMessage = "正在下载更新。。。";
    private String cancelDownloadLabel = "取消下载";
    private String warningTitle = "警告";
    private String cancelWarningMessage = "本次下载已经被取消，是否重新下载？";
    private String errorTitle = "错误";
    private String retryMessage = "下载更新失败，是否重试？";
    private String retryLabel = "重新下载";
    private String laterRetryLabel = "以后再说";

    /**
     * Runs on the thread that created the manager, so the dialogs are built there and not on the
     * worker threads.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showUpdateDialog(hasUpdate, versionName, versionDetail);
                    break;
                case 2:
                    updateProgress(downloadProgress);
                    break;
                case 3:
                    // A failure message may carry no text, in which case an empty string precedes
                    // the retry prompt.
                    handleDownloadResult(false, msg.obj == null ? "" : msg.obj.toString());
                    break;
                case 4:
                    handleDownloadResult(true, "");
                    break;
                case 5:
                    showCancelWarning();
                    break;
            }
        }
    };

    private ProgressDialog progressDialog;

    public UpdateManager(Context context, String packageName, boolean showToast) {
        this.context = context;
        this.packageName = packageName;
        showToastIfLatest = showToast;
    }

    /**
     * Reads the installed version code synchronously, then fetches metadata on a new thread.
     * Message 1 is sent whether or not the fetch succeeds, so a network or parse error ends up in
     * the up-to-date branch.
     */
    public void checkUpdate() {
        loadCurrentVersionCode();
        // Reset so that a failed fetch cannot reuse a true left over from an earlier check.
        hasUpdate = false;
        new Thread() {
            public void run() {
                try {
                    String response = RemoteClient.fetchString(context, packageName, "");
                    JSONObject jo = new JSONObject(response);
                    // The version code is read as a string and parsed; a non-numeric value throws
                    // and leaves hasUpdate false.
                    latestVersionCode = Integer.parseInt(jo
                            .getString("versionCode"));
                    versionName = jo.getString("versionName");
                    versionDetail = jo.getString("versionDetail");
                    fileName = jo.getString("versionFilename");
                    downloadUrl = jo.getString("versionPath");
                    // Only a strictly higher remote code counts: remote 12 against installed 12
                    // shows no prompt.
                    if (latestVersionCode > currentVersionCode)
                        hasUpdate = true;
                } catch (Exception ex) {
                }

                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    private void loadCurrentVersionCode() {
        try {
            currentVersionCode = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to 1, so any remote version code above 1 is treated as newer.
            currentVersionCode = 1;
        }

    }

    /**
     * Builds the themed prompt from the inflated layout, colouring the divider, title and body
     * with the stored theme colour. Without an update it only shows the toast, and only if that is
     * enabled.
     */
    private void showUpdateDialog(Boolean hasUpdate,
                                  final CharSequence title, CharSequence content) {
        if (hasUpdate) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View layout_main = LayoutInflater.from(context).inflate(R.layout.dialog_tip, null);
            int themecolor = PreferenceUtil.getInt(context, "themecolor", 0xff9bd795);
            LinearLayout line = (LinearLayout) layout_main.findViewById(R.id.line);
            TextView dialog_title = (TextView) layout_main.findViewById(R.id.dialog_title);
            TextView dialogTv = (TextView) layout_main.findViewById(R.id.dialog_tv);
            TextView negativeBt = (TextView) layout_main.findViewById(R.id.btn_negative);
            TextView positiveBt = (TextView) layout_main.findViewById(R.id.btn_positive);


            line.setBackgroundColor(themecolor);
            dialog_title.setTextColor(themecolor);
            dialogTv.setTextColor(themecolor);



            negativeBt.setBackgroundResource(ThemeHelper.getButtonBackground());
            positiveBt.setBackgroundResource(ThemeHelper.getButtonBackground());
            dialogTv.setText(newVersionPrefix + title + "\n" + content);
            dialog_title.setText(updateTitle);
            // 设置确定按钮
            positiveBt.setText(updateNowLabel);
            positiveBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dialog is the field assigned below before show, so it is set by the time a
                    // click arrives.
                    dialog.dismiss();
                    showProgressAndDownload();
                }
            });
            // 设置取消按钮
            negativeBt.setText(laterLabel);
            negativeBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            builder.setView(layout_main);
            dialog = builder.create();


				/* 显示对话框 */
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            if (showToastIfLatest) {
                Toast.makeText(context, "已是最新版本..", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a horizontal progress dialog from 0 to 100 whose button sets cancelled, then starts
     * the download. Both the prompt and the two retry dialogs use it.
     */
    private void showProgressAndDownload() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(downloadingMessage);
        progressDialog.setIndeterminate(false);
        progressDialog
                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(true);
        progressDialog.setButton(cancelDownloadLabel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        cancelled = true;
                        dialog.cancel();
                    }
                });
        progressDialog.show();
        downloadApk();
    }

    /**
     * Streams the file in 512-byte chunks and sends a progress message after each read. A read of
     * zero or less counts as end of stream and sends 4. A cancel leaves the loop and sends 5. URL
     * or IO errors send 3 with the exception text. The streams are also closed in finally.
     */
    private void downloadApk() {
        new Thread() {
            public void run() {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // Cleared here so that a retry after a cancel starts fresh.
                    cancelled = false;
                    // Resolved before connecting, so a bad file name fails as an IOException
                    // without any network call.
                    File file = resolveDownloadFile(fileName);
                    URL url = new URL(downloadUrl);
                    HttpURLConnection c = (HttpURLConnection) url
                            .openConnection();
                    c.connect();
                    int total = c.getContentLength();

                    is = c.getInputStream();
                    // Removes a file left by an earlier attempt before writing.
                    if (file.exists())
                        file.delete();
                    fos = new FileOutputStream(file);
                    byte[] buffer = new byte[512];
                    int readLength = 0;
                    int downloadSize = 0;
                    do {
                        readLength = is.read(buffer);
                        downloadSize += readLength;
                        // Percentage of the reported content length: 51200 of 204800 bytes gives
                        // 25.
                        downloadProgress = (int) (((float) downloadSize / total) * 100);
                        handler.sendMessage(handler.obtainMessage(2));
                        if (readLength <= 0) {
                            // end of stream: download finished
                            handler.sendEmptyMessage(4);
                            break;
                        }
                        fos.write(buffer, 0, readLength);
                    } while (!cancelled);
                    if (cancelled)
                        handler.sendEmptyMessage(5);
                    fos.close();
                    is.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    Message message = handler.obtainMessage(3, e.getMessage());
                    handler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    Message message = handler.obtainMessage(3, e.getMessage());
                    handler.sendMessage(message);
                } finally {
                    try {
                        if (fos != null)
                            fos.close();
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Resolves the name against the canonical storage root and rejects any result outside it, such
     * as one reached through .. segments. The separator is appended so that a sibling directory
     * cannot pass the prefix test. With base /x/data, the name ../data2/f resolves to /x/data2/f,
     * which starts with /x/data but not /x/data/, so it is rejected.
     */
    private static File resolveDownloadFile(String name) throws IOException {
        if (name == null) {
            throw new IOException("Invalid file name");
        }
        File base = new File(storageDir).getCanonicalFile();
        File file = new File(base, name).getCanonicalFile();
        String basePath = base.getPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!file.getPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    private void updateProgress(int progress) {
        // Ignores progress messages that arrive after the dialog has been dismissed or cancelled.
        if (progressDialog == null || !progressDialog.isShowing()) {
            return;
        }
        progressDialog.setProgress(progress);
    }

    /**
     * Closes the progress dialog first, then installs on success or offers a retry that restarts
     * the whole download.
     */
    private void handleDownloadResult(boolean isSuccess, CharSequence error) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (isSuccess) {
            installApk();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(error + "\n" + retryMessage);
            builder.setTitle(errorTitle);
            builder.setPositiveButton(retryLabel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            showProgressAndDownload();
                        }
                    });
            builder.setNegativeButton(laterRetryLabel, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Opens the downloaded file under the storage root with the package-archive MIME type so that
     * the system installer handles it.
     */
    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(storageDir, fileName)),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Shown after the user cancels a download; its retry button starts a fresh download.
     */
    private void showCancelWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(cancelWarningMessage);
        builder.setTitle(warningTitle);
        builder.setPositiveButton(retryLabel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showProgressAndDownload();
                    }
                });
        builder.setNegativeButton(laterRetryLabel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
