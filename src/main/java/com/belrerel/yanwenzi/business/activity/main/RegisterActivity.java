/*
 * Collects an email, nickname and password, optionally with an avatar from the gallery or camera,
 * and registers the account on a background thread. Avatar picking runs through request codes 0
 * (gallery), 1 (camera) and 2 (crop). onActivityResult either sends large images to the crop
 * screen or uses small ones directly, storing the result in faceBitmap and setting hasCustomFace.
 * On submit the fields are checked in order, the password is MD5-hashed and the avatar, if any,
 * becomes a stream before AccountService.register runs with the handler. The handler dismisses the
 * progress dialog and reacts to what codes -1, 0 and 1; on success it saves login flags and
 * finishes with result 20.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.service.AccountService;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.common.util.BitmapEncoder;
import com.belrerel.yanwenzi.common.util.ImageLoader;
import com.belrerel.yanwenzi.common.util.Md5Util;
import com.belrerel.yanwenzi.common.util.NetworkUtil2;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class RegisterActivity extends BaseActivity2 {
    private EditText emailInput;
    private EditText usernameInput;
    private EditText passwordInput;
    private TextView registerButton;
    private LinearLayout backLayout;
    private ImageView faceImage;
    /**
     * Shared AccountService instance; register is called on it from a worker thread and reports
     * back only through handler.
     */
    private AccountService dataManager = AccountService.getInstance();
    /**
     * Created in initHandler, which onCreate calls right after initViews; it must exist before
     * doRegister hands it to the service.
     */
    private Handler handler;
    private ProgressDialog progressDialog;
    private Dialog pasteDialog;
    private ListView pasteListView;
    /**
     * Avatar chosen by the user; it is read on submit only when hasCustomFace is true.
     */
    private Bitmap faceBitmap;
    /**
     * Set to true only after a bitmap has been shown in faceImage, so a failed or cancelled pick
     * leaves it false.
     */
    private boolean hasCustomFace = false;
    private FrameLayout mainBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_register);
        initViews();
        initHandler();
        // Starts with no avatar, so submit passes a null stream until a pick or crop succeeds.
        hasCustomFace = false;

    }

    private void initViews() {
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot close it while the registration thread runs; only the
        // handler dismisses it.
        progressDialog.setCancelable(false);
        mainBackground = (FrameLayout) findViewById(R.id.main_bg);
        mainBackground.setBackgroundColor(ThemeHelper.getThemeColor());
        backLayout = (LinearLayout) findViewById(R.id.layout_back);
        backLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        faceImage = (ImageView) findViewById(R.id.btn_uploadface);
        faceImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarDialog();
            }
        });
        emailInput = (EditText) findViewById(R.id.register_email);
        usernameInput = (EditText) findViewById(R.id.register_username);
        passwordInput = (EditText) findViewById(R.id.register_password);
        registerButton = (TextView) findViewById(R.id.btn_register);
        registerButton.setBackgroundResource(ThemeHelper.getButtonBackground());
        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields are trimmed, so leading or trailing spaces in the password are
                // not part of what gets hashed.
                String email = emailInput.getText().toString().trim();
                String username = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                // Checks run in this order: empty email, email format, empty nickname, empty
                // password; the first failure shows a toast and nothing is sent.
                if (StringUtils.isEmpty(email)) {
                    Toast.makeText(getApplicationContext(), "请填写邮箱~", Toast.LENGTH_SHORT).show();
                } else {
                    if (!NetworkUtil2.isEmail(email)) {
                        Toast.makeText(getApplicationContext(), "邮箱格式不正确~", Toast.LENGTH_SHORT).show();
                    } else {
                        if (StringUtils.isEmpty(username)) {
                            Toast.makeText(getApplicationContext(), "请填写昵称~", Toast.LENGTH_SHORT).show();
                        } else {
                            if (StringUtils.isEmpty(password)) {
                                Toast.makeText(getApplicationContext(), "请填写密码~", Toast.LENGTH_SHORT).show();

                            } else {
                                // With an avatar, the bitmap is turned into an InputStream and
                                // sent with the form; without one, the service receives null for
                                // the image.
                                if (hasCustomFace) {
                                    BitmapEncoder encoder = BitmapEncoder.getInstance();
                                    InputStream isBm = encoder.toInputStream(faceBitmap);
                                    // The password is MD5-hashed here, so the raw text never
                                    // reaches doRegister or the service.
                                    doRegister(email, Md5Util.md5(password), username, isBm);

                                } else {
                                    doRegister(email, Md5Util.md5(password), username, null);
                                }
                            }

                        }
                    }

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of 0 is the cancel result, so a cancelled pick, capture or crop leaves the
        // current avatar unchanged.
        if (resultCode != 0) {
            switch (requestCode) {
                case 0:
                    Uri uri = data.getData();
                    ContentResolver cr = this.getContentResolver();
                    try {
                        // The stream is closed in the finally block even if decoding throws.
                        InputStream in = cr.openInputStream(uri);
                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            try {
                                in.close();
                            } catch (IOException ignored) {
                            }
                        }
                        // decodeStream returns null when the data cannot be decoded; in that case
                        // the avatar is left as it was.
                        if (bitmap == null) {
                            break;
                        }
                        // Only images larger than 300 in both dimensions go to cropping; for
                        // example 400x250 is used directly because its height is not above 300.
                        if (bitmap.getWidth() > 300 && bitmap.getHeight() > 300) {
                            // 调用切图
                            cropImage(data.getData());
                        } else {
                            // 设置图片
                            faceBitmap = bitmap;
                            // Radius passed to toRoundCorner: a 200x100 image gives 100 / 2 = 50,
                            // while a 100x200 image gives its width, 100.
                            int sizeBoder = 0;
                            if (bitmap.getWidth() > bitmap.getHeight()) {
                                sizeBoder = (int) (bitmap.getHeight() / 2);
                            } else {
                                sizeBoder = bitmap.getWidth();
                            }
                            // 获得圆角图片并且显示
                            faceImage.setImageBitmap(ImageLoader.toRoundCorner(bitmap, sizeBoder));
                            hasCustomFace = true;

                        }

                    } catch (FileNotFoundException e) {

                    }
                    break;

                case 1:
                    // The camera was told to write its photo to faceImage.png in external storage,
                    // so that file is cropped instead of the returned intent's data.
                    cropImage(Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory() + "/faceImage.png")));

                    break;
                case 2:
                    // The crop result arrives as request 2 and is applied by onCropResult only
                    // when an intent came back.
                    if (data != null)
                        onCropResult(data);
                    break;
            }
        }

    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Dismissed first for every message, including what codes the switch does not
                // handle.
                progressDialog.dismiss();
                switch (msg.what) {
                    // Code -1 means the network was unavailable.
                    case -1:
                        Toast.makeText(getApplicationContext(), "网络连接不可用~", Toast.LENGTH_SHORT).show();
                        break;
                    case 0:
                        // Code 0 carries the text to show in msg.obj.
                        String infoStr = msg.obj.toString();
                        Toast.makeText(getApplicationContext(), infoStr, Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        // On success, loginflag 1 and logintype 0 are saved to preferences before
                        // the activity closes.
                        PreferenceUtil.putInt(getApplicationContext(), "loginflag", 1);
                        PreferenceUtil.putInt(getApplicationContext(), "logintype", 0);
                        Toast.makeText(getApplicationContext(), "注册成功~", Toast.LENGTH_SHORT).show();
                        // Result code 20 lets the caller detect a completed registration.
                        setResult(20);
                        finish();
                        break;
                }
            }
        };
    }

    /**
     * Shows the progress dialog, only if it is not already showing, and then runs
     * AccountService.register off the UI thread; the response comes back through handler, which
     * dismisses the dialog.
     */
    private void doRegister(final String email, final String pwd, final String nickname, final InputStream isBm) {
        progressDialog.setMessage("数据处理中...");
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        new Thread() {
            @Override
            public void run() {
                dataManager.register(handler, email, pwd, nickname, isBm);
            }

        }

                .start();
    }

    /**
     * Builds and shows a new two-item chooser each time the avatar is tapped; pasteListView is
     * reassigned first because initPasteList sets its adapter.
     */
    private void showAvatarDialog() {
        Builder builder = new Builder(this);
        builder.setTitle("设置头像");
        View view = LayoutInflater.from(this).inflate(R.layout.pasteview, null);
        pasteListView = (ListView) view.findViewById(R.id.pasteview_listview);
        pasteListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Position 0 opens an image picker with request 0; position 1 opens the camera
                // with request 1 and a fixed output file.
                switch (position) {
                    case 0:
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intent, 0);
                        break;
                    case 1:
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), "faceImage.png")));
                        startActivityForResult(cameraIntent, 1);
                        break;
                }

                // The chooser is closed after either choice.
                if (pasteDialog.isShowing()) {
                    pasteDialog.dismiss();
                }
            }

        });
        initPasteList();
        builder.setView(view);
        pasteDialog = builder.create();
        pasteDialog.show();

    }

    /**
     * Fills the chooser with two rows whose order must match the positions handled in
     * showAvatarDialog's click switch: gallery first, camera second.
     */
    private void initPasteList() {
        ArrayList<HashMap<String, String>> alist = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map;

        map = new HashMap<String, String>();
        map.put("item", "从相册选择");
        alist.add(map);
        map = new HashMap<String, String>();
        map.put("item", "拍照");
        alist.add(map);
        SimpleAdapter pasteAdapter = new SimpleAdapter(this, alist, android.R.layout.simple_list_item_1,
                new String[]{"item"}, new int[]{android.R.id.text1});
        pasteListView.setAdapter(pasteAdapter);
    }

    /**
     * 剪切图片
     *
     * @param uri
     */
    public void cropImage(Uri uri) {
        // Asks a crop activity for a square 300x300 result returned inline under the "data" extra,
        // since return-data is true; the reply comes back as request 2.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    /**
     * Reads the cropped bitmap from the "data" extra and shows it; a missing extras bundle leaves
     * the avatar unchanged.
     */
    private void onCropResult(Intent data) {

        Bundle bundle = data.getExtras();

        if (bundle != null) {

            Bitmap bitmap = bundle.getParcelable("data");

            faceBitmap = bitmap;

            // 150 is half of the 300-pixel output size requested in cropImage.
            faceImage.setImageBitmap(ImageLoader.toRoundCorner(bitmap, 150));
            hasCustomFace = true;

        }
    }
}
