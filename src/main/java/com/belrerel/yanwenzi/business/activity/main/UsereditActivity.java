/*
 * Lets a logged-in user edit their profile (avatar, nickname, sex and birthday), save it, or log
 * out. onCreate finds the views, loads the stored user from UserStatsDao into the text views and
 * the birth fields, and wires the click listeners. The avatar, sex and age pickers are panels
 * inside the layout that animateDialog slides in and out; they are not system dialogs. Edits
 * change only the on-screen text, the birth fields and the faceBitmap/hasNewFace pair. On confirm,
 * saveUser reads these back and submitUserInfo uploads them on a background thread, which reports
 * to the Handler: what 0 shows an error toast, and what 1 shows a success toast and closes the
 * screen.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.api.ApiUrls;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.business.dao.FunwordDao;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.service.AccountService;
import com.belrerel.yanwenzi.common.util.BitmapEncoder;
import com.belrerel.yanwenzi.common.util.DensityUtil;
import com.belrerel.yanwenzi.common.util.ImageLoader;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class UsereditActivity extends BaseActivity2 {

    private RelativeLayout editTopBar;

    private LinearLayout backLayout;
    private LinearLayout saveLayout;

    private LinearLayout dialogUserfaceLayout;
    private LinearLayout dialogSexLayout;
    private LinearLayout dialogAgeLayout;


    private RelativeLayout userLayout;
    private RelativeLayout userfaceLayout;
    private RelativeLayout nicknameLayout;
    private RelativeLayout sexLayout;
    private RelativeLayout ageLayout;
    private RelativeLayout passwordLayout;
    private RelativeLayout logoutLayout;

    private LinearLayout userLine;
    private LinearLayout dialogUserfaceLine;
    private LinearLayout sexLine;
    private LinearLayout ageLine;
    private LinearLayout passwordLine;

    private TextView tvAlbum;
    private TextView tvCamera;
    private TextView tvCancel;
    private TextView dialogSexCancel;
    private TextView dialogSexOk;
    private TextView dialogAgeCancel;
    private TextView dialogAgeOk;

    private TextView tvNickname;
    private TextView tvSex;
    private TextView tvAge;
    private TextView tvEmail;

    private ImageLoader imageLoader;
    private ImageView imageUserface;
    private DatePicker datePicker;
    private RadioButton rbMan;
    private RadioButton rbWoman;

    /**
     * Starts as an empty model and is replaced in loadUser by whatever the DAO returns; saveUser
     * submits only when this user's id is non-empty.
     */
    private UserModel user = new UserModel();
    private Handler handler;
    private ProgressDialog progressDialog;

    private int birthYear = 0;
    private int birthMonth = 0;
    private int birthDay = 0;

    /**
     * faceBitmap and hasNewFace are set together by the small-album-image path and by
     * handleCropResult; saveUser encodes faceBitmap only when hasNewFace is true, otherwise it
     * sends a null stream.
     */
    private Bitmap faceBitmap;//头像图片
    private boolean hasNewFace = false;//是否有新头像

    private RelativeLayout dialogBg;
    private RelativeLayout dialogSexBg;
    private RelativeLayout dialogAgeBg;

    /**
     * Read only once, in initViews, so applyTheme on each resume repaints with this cached value
     * rather than re-reading the preference.
     */
    private int themeColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.user_edit);

        // Must exist before initViews runs, because loadUser inside it draws the avatar through
        // this loader.
        imageLoader = new ImageLoader(this, R.drawable.default_userface, true);

        // Runs after initViews because every view it attaches listeners to is looked up there.
        initViews();
        bindListeners();

        // The handler is only needed once a save is confirmed by a click, so creating it after the
        // views is early enough.
        initHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repaints the top bar and the sex/age dialog buttons with themeColor each time the screen
        // comes to the front.
        applyTheme();
    }

    private void initViews() {
        // -6563947 is the fallback colour used when no "themecolor" value is stored.
        themeColor = PreferenceUtil.getInt(getApplicationContext(), "themecolor", -6563947);

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user can't dismiss it while the upload thread runs; only the
        // handler's dismiss closes it.
        progressDialog.setCancelable(false);

        editTopBar = (RelativeLayout) this.findViewById(R.id.edit_topbar);
        backLayout = (LinearLayout) findViewById(R.id.layout_back);
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        userLayout = (RelativeLayout) findViewById(R.id.layout_user);
        userLine = (LinearLayout) findViewById(R.id.user_line);
        passwordLine = (LinearLayout) findViewById(R.id.password_line);
        saveLayout = (LinearLayout) this.findViewById(R.id.layout_save);
        userfaceLayout = (RelativeLayout) this.findViewById(R.id.layout_userface);
        nicknameLayout = (RelativeLayout) this.findViewById(R.id.layout_nickname);
        sexLayout = (RelativeLayout) this.findViewById(R.id.layout_sex);
        ageLayout = (RelativeLayout) this.findViewById(R.id.layout_age);
        passwordLayout = (RelativeLayout) this.findViewById(R.id.layout_password);
        // A "logintype" of 1 hides the account and password rows together with their divider
        // lines; any other value, including the default 0, shows all four.
        if (PreferenceUtil.getInt(getApplicationContext(), "logintype", 0) == 1) {
            passwordLayout.setVisibility(View.GONE);
            userLayout.setVisibility(View.GONE);
            userLine.setVisibility(View.GONE);
            passwordLine.setVisibility(View.GONE);
        } else {
            passwordLayout.setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.VISIBLE);
            userLine.setVisibility(View.VISIBLE);
            passwordLine.setVisibility(View.VISIBLE);
        }
        logoutLayout = (RelativeLayout) this.findViewById(R.id.layout_loginout);
        tvNickname = (TextView) this.findViewById(R.id.tv_nickname);
        tvSex = (TextView) this.findViewById(R.id.tv_sex);
        tvAge = (TextView) this.findViewById(R.id.tv_age);
        tvEmail = (TextView) this.findViewById(R.id.tv_email);
        datePicker = (DatePicker) this.findViewById(R.id.datepicker);

        // initUserfaceDialog must run before loadUser, because it looks up imageUserface, which
        // loadUser draws the avatar into.
        initUserfaceDialog();
        initSexDialog();
        initAgeDialog();

        loadUser();
    }

    private void bindListeners() {
        saveLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSave();
            }
        });
        userfaceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MobclickAgent.onEvent(UsereditActivity.this, "f_menu_userface");
                showUserfaceDialog();
            }
        });
        nicknameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MobclickAgent.onEvent(UsereditActivity.this, "f_menu_nickname");
                // Passes the name currently shown, so the edit box opens with any unsaved rename
                // rather than the stored name.
                showNicknameDialog(tvNickname.getText().toString().trim());
            }
        });
        sexLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showSexDialog();
            }
        });
        ageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MobclickAgent.onEvent(UsereditActivity.this, "f_age");
                // With no birthday yet, the picker starts at today's date.
                int year = birthYear, month = birthMonth, day = birthDay;
                if (birthYear == 0) {
                    year = Calendar.getInstance().get(Calendar.YEAR);
                    month = Calendar.getInstance().get(Calendar.MONTH);
                    day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                }
                // The picker is re-initialised on every open so it starts from the current birth
                // fields. Only the OK button copies the picked date into those fields, so a date
                // scrolled to and then cancelled is dropped. The month here is the picker's
                // 0-based value, and it is stored and parsed back in that same form.
                datePicker.init(year, month, day, null);
                showAgeDialog();
            }
        });
        passwordLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Password changes go through their own screen and are not part of this profile
                // save.
                Intent intent = new Intent(UsereditActivity.this, PasswordActivity.class);
                startActivity(intent);
            }
        });
        logoutLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                logout();
            }
        });
    }

    private void initUserfaceDialog() {
        dialogBg = (RelativeLayout) findViewById(R.id.dialog_bg);
        dialogBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideUserfaceDialog();
            }
        });

        dialogUserfaceLayout = (LinearLayout) findViewById(R.id.dialog_userface);
        // The empty listener makes the panel consume taps, so a tap inside it does not fall
        // through to dialogBg, whose listener would close the dialog.
        dialogUserfaceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                return;
            }
        });

        tvAlbum = (TextView) findViewById(R.id.tv_album);
        tvAlbum.setBackgroundResource(ThemeHelper.getButtonBackground());
        tvAlbum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();

                // Request code 0 sends the picked image to the album branch of onActivityResult.
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 0);
            }
        });
        tvCamera = (TextView) findViewById(R.id.tv_camera);
        tvCamera.setBackgroundResource(ThemeHelper.getButtonBackground());
        tvCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its photo to faceImage.png in the external storage root; the
                // request-code-1 branch of onActivityResult crops that same path, so the two file
                // names must match.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                        .getExternalStorageDirectory(), "faceImage.png")));

                startActivityForResult(intent, 1);
            }
        });
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setBackgroundResource(ThemeHelper.getButtonBackground());
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideUserfaceDialog();
            }
        });
        imageUserface = (ImageView) findViewById(R.id.image_userface);
        dialogUserfaceLine = (LinearLayout) findViewById(R.id.dialog_userface_line);
        dialogUserfaceLine.setBackgroundColor(themeColor);
    }

    private void initSexDialog() {
        dialogSexBg = (RelativeLayout) findViewById(R.id.dialog_sex_bg);
        dialogSexBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideSexDialog();
            }
        });

        dialogSexLayout = (LinearLayout) this.findViewById(R.id.dialog_sex);
        dialogSexLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                return;
            }
        });

        dialogSexCancel = (TextView) this.findViewById(R.id.dialog_sex_cancel);
        dialogSexCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideSexDialog();
            }
        });
        dialogSexOk = (TextView) this.findViewById(R.id.dialog_sex_ok);
        dialogSexOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // If neither button is checked, tvSex keeps its previous text, for example "未知".
                if (rbMan.isChecked()) {
                    tvSex.setText("男");
                }
                if (rbWoman.isChecked()) {
                    tvSex.setText("女");
                }

                hideSexDialog();
            }
        });
        rbMan = (RadioButton) findViewById(R.id.rb_man);
        rbMan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MobclickAgent.onEvent(UsereditActivity.this, "f_sex_man");
                // Each button unchecks the other by hand, so a click always leaves exactly one of
                // the two checked.
                rbMan.setChecked(true);
                rbWoman.setChecked(false);
            }
        });
        rbWoman = (RadioButton) findViewById(R.id.rb_woman);
        rbWoman.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MobclickAgent.onEvent(UsereditActivity.this, "f_sex_woman");
                rbMan.setChecked(false);
                rbWoman.setChecked(true);
            }
        });

        sexLine = (LinearLayout) this.findViewById(R.id.sex_line);
        sexLine.setBackgroundColor(themeColor);
    }

    private void initAgeDialog() {
        dialogAgeBg = (RelativeLayout) findViewById(R.id.dialog_age_bg);
        dialogAgeBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideAgeDialog();
            }
        });
        dialogAgeLayout = (LinearLayout) this.findViewById(R.id.dialog_age);
        dialogAgeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                return;
            }
        });
        dialogAgeCancel = (TextView) this.findViewById(R.id.dialog_age_cancel);
        dialogAgeCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideAgeDialog();
            }
        });
        dialogAgeOk = (TextView) this.findViewById(R.id.dialog_age_ok);
        dialogAgeOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The only place the birth fields change after loading, so a cancelled dialog
                // leaves them as they were.
                birthYear = datePicker.getYear();
                birthMonth = datePicker.getMonth();
                birthDay = datePicker.getDayOfMonth();
                // Age is just the difference in years, ignoring month and day; a picked year one
                // past the current year gives -1, which is clamped to 0.
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                int age = currentYear - birthYear;
                if (age < 0) {
                    age = 0;
                }
                tvAge.setText(age + "");
                hideAgeDialog();
            }
        });
        ageLine = (LinearLayout) this.findViewById(R.id.age_line);
        ageLine.setBackgroundColor(themeColor);
    }

    private void loadUser() {
        // If the DAO returns null, nothing is filled in and the views keep their layout defaults.
        user = UserStatsDao.getInstance().getUser();
        if (null != user) {
            imageLoader.displayImage(ApiUrls.primaryHost + user.getUserface(), imageUserface);
            tvNickname.setText(user.getNickname());
            tvEmail.setText(user.getEmail());
            // Maps the stored int to text: any negative value gives "未知", 0 gives "女" and any
            // positive value gives "男"; saveUser maps these texts back to -1, 0 and 1.
            tvSex.setText(user.getSex() < 0 ? "未知" : (user.getSex() == 0 ? "女" : "男"));
            if (!StringUtils.isEmpty(user.getBirthday())) {
                // Expects three '-'-separated integers in the form saveUser writes them; an empty
                // birthday skips this block and leaves birthYear at 0, which means no birthday.
                birthYear = Integer.parseInt(user.getBirthday().split("-")[0].trim());
                birthMonth = Integer.parseInt(user.getBirthday().split("-")[1].trim());
                birthDay = Integer.parseInt(user.getBirthday().split("-")[2].trim());

                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                int age = currentYear - birthYear;
                tvAge.setText(age + "");
            }
        }
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Dismissed for every message, so the blocking progress dialog closes whatever the
                // outcome.
                progressDialog.dismiss();
                switch (msg.what) {
                    case 0:// 修改失败
                        // For a failure, msg.obj is read as the error text to show.
                        String error = (String) msg.obj;
                        Toast.makeText(getApplicationContext(), "修改失败:" + error, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 1:// 修改成功
                        Toast.makeText(getApplicationContext(), "修改成功~", Toast.LENGTH_SHORT).show();

                        // Only success closes the screen; after a failure the edits stay on screen
                        // so the user can save again.
                        finish();
                        break;
                }
            }
        };
    }

    private void saveUser() {
        String nickName = tvNickname.getText().toString().trim();
        // Rebuilds the sex code from the displayed label, so the label strings here must match
        // those set in loadUser and the sex dialog.
        int sex = 0;
        if (tvSex.getText().toString().equals("男")) {
            sex = 1;
        } else if (tvSex.getText().toString().equals("女")) {
            sex = 0;
        } else {
            sex = -1;//未知
        }
        // The month is written with no zero padding, as the picker's 0-based index, so a January
        // birthday gets a month part of 0; loadUser reads it back unchanged.
        String birthday = "";
        if (birthYear == 0) {
            birthday = "";
        } else {
            birthday = birthYear + "-" + birthMonth + "-" + birthDay;
        }

        // Without a user id nothing is submitted, and the confirmed save then has no visible
        // effect.
        if (!StringUtils.isEmpty(user.getId())) {
            if (hasNewFace) {
                // A non-null stream carries the new avatar; the null passed in the other branch
                // keeps the avatar on the server as it is.
                InputStream inputStream = BitmapEncoder.getInstance().encode(faceBitmap);
                submitUserInfo(inputStream, user.getId(), nickName, sex, birthday);
            } else {
                submitUserInfo(null, user.getId(), nickName, sex, birthday);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result skips all three request codes: album (0), camera (1) and crop (2).
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 0://选择相册中的照片
                    Uri uri = data.getData();
                    ContentResolver resolver = getContentResolver();
                    try {
                        // A picture that does not decode is ignored. A FileNotFoundException is
                        // caught and ignored, which leaves the dialog open.
                        InputStream in = resolver.openInputStream(uri);
                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            try {
                                in.close();
                            } catch (IOException ignored) {
                            }
                        }
                        if (bitmap == null) {
                            break;
                        }
                        // Only images wider and taller than 300 go to the cropper; others are used
                        // as they are. For example, 400x250 is not over 300 in both sides, and
                        // since 400 > 250 the value passed to toRoundCorner is 250/2 = 125, while
                        // a 200x280 image passes its width, 200.
                        if (bitmap.getWidth() > 300 && bitmap.getHeight() > 300) {
                            cropImage(data.getData());
                        } else {
                            faceBitmap = bitmap;
                            int minWidth = bitmap.getWidth();
                            if (bitmap.getWidth() > bitmap.getHeight()) {
                                minWidth = bitmap.getHeight() / 2;
                            }
                            imageUserface.setImageBitmap(ImageLoader.toRoundCorner(bitmap, minWidth));
                            hasNewFace = true;
                            hideUserfaceDialog();
                        }
                    } catch (FileNotFoundException e) {

                    }

                    break;
                case 1:
                    // Crops the photo the camera wrote to the path given in tvCamera's intent.
                    cropImage(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/faceImage.png")));
                    break;
                case 2:
                    // A crop result without an intent is ignored, and the avatar dialog stays
                    // open.
                    if (data != null) {
                        handleCropResult(data);
                    }
                    break;
            }
        }
    }

    /**
     * Asks for a square 1:1 crop scaled to 300x300, with the bitmap returned in the result extras
     * ("return-data"), which handleCropResult reads under the key "data". The result arrives as
     * request code 2.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 输出是X方向的比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("outputX", 300);// 输出图片大小
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    private void handleCropResult(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            faceBitmap = extras.getParcelable("data");
            // 150 is half of the 300-pixel output side requested in cropImage.
            imageUserface.setImageBitmap(ImageLoader.toRoundCorner(faceBitmap, 150));
            hasNewFace = true;
            hideUserfaceDialog();
        }
    }


    private void submitUserInfo(final InputStream inputStream, final String userId,
                                final String nickName, final int sex, final String birthday) {
        // Shown only if not already visible, so a second save reuses the same dialog.
        progressDialog.setMessage("数据处理中...");
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // The upload runs off the main thread; uploadUserFile is given the handler, which was
        // created on the main thread in onCreate, so handleMessage runs there.
        Thread thread = new Thread() {
            @Override
            public void run() {
                AccountService.getInstance().uploadUserFile(handler, inputStream, userId,
                        nickName, sex, birthday);
            }
        };
        thread.start();
    }


    /**
     * When appearing, parent is shown at once and target slides up from a 200.0F offset converted
     * by DensityUtil.dip2px. When disappearing, target slides down by that offset, and both views
     * are hidden only at the end of the animation. setFillAfter keeps target at the animation's
     * end position after the 200 ms run.
     */
    private void animateDialog(final View parent, final View target, boolean appear) {
        if (appear) {
            parent.setVisibility(View.VISIBLE);
            TranslateAnimation trans = new TranslateAnimation(0, 0, DensityUtil.dip2px(this, 200.0F), 0);
            trans.setFillAfter(true);
            trans.setDuration(200);
            trans.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // target becomes visible only when the slide starts, so it first appears at
                    // its offset position.
                    target.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            target.startAnimation(trans);
        } else {
            TranslateAnimation trans = new TranslateAnimation(0, 0, 0, DensityUtil.dip2px(this, 200.0F));
            trans.setFillAfter(true);
            trans.setDuration(200);
            trans.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding both only after the slide keeps the background overlay up, still
                    // catching taps, until the panel has moved out of view.
                    parent.setVisibility(View.GONE);
                    target.setVisibility(View.GONE);
                }
            });
            target.startAnimation(trans);
        }
    }


    /**
     * Each show/hide pair ties one background overlay to its panel; the background's own click
     * listener calls the matching hide.
     */
    private void showSexDialog() {
        animateDialog(dialogSexBg, dialogSexLayout, true);
    }

    private void hideSexDialog() {
        animateDialog(dialogSexBg, dialogSexLayout, false);
    }

    private void showAgeDialog() {
        animateDialog(dialogAgeBg, dialogAgeLayout, true);
    }

    private void hideAgeDialog() {
        animateDialog(dialogAgeBg, dialogAgeLayout, false);
    }

    private void showUserfaceDialog() {
        animateDialog(dialogBg, dialogUserfaceLayout, true);
    }

    private void hideUserfaceDialog() {
        animateDialog(dialogBg, dialogUserfaceLayout, false);
    }

    /**
     * 修改昵称
     */
    public void showNicknameDialog(String nickname) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A new EditText is built on every call, so each dialog starts with the nickname passed
        // in.
        final EditText editText = new EditText(this);
        editText.setText(nickname);

        builder.setView(editText);
        builder.setTitle("修改昵称");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String nickName = editText.getText().toString();
                // An empty entry keeps the old nickname; a new name only changes tvNickname and
                // reaches the server when the profile is saved.
                if (StringUtils.isEmpty(nickName)) {
                    return;
                }
                tvNickname.setText(nickName);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * 退出登录
     */
    public void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示:");
        builder.setMessage("你确定要退出登录吗？");

        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logout is local: it sets "loginflag", "adclose" and "newshowadflag" to 0, clears
                // the stored user and the saved collections and works, and removes the QQ and
                // WeChat authorisations before closing.
                PreferenceUtil.putInt(UsereditActivity.this.getApplicationContext(), "loginflag", 0);//未登录
                PreferenceUtil.putInt(getApplicationContext(), "adclose", 0);
                PreferenceUtil.putInt(getApplicationContext(), "newshowadflag", 0);
                UserStatsDao.getInstance().clearUser();
                FunwordDao.getInstance().clearCollections();
                FunwordDao.getInstance().clearWorks();

                //删除授权
                UMShareAPI.get(context).deleteOauth(UsereditActivity.this, SHARE_MEDIA.QQ, null);
                // A null listener is passed, so the screen finishes right away without waiting for
                // either deauthorisation to complete.
                UMShareAPI.get(context).deleteOauth(UsereditActivity.this, SHARE_MEDIA.WEIXIN, null);
                UsereditActivity.this.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 点击保存按钮，确认是否保存用户信息
     */
    public void confirmSave() {
        // Only the positive button calls saveUser; cancelling leaves every edit on screen and
        // unsaved.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示:");
        builder.setMessage("你确定要保存用户信息吗？");

        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveUser();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    public void applyTheme() {
        // Uses the themeColor cached in initViews; the dialog divider lines are coloured once, in
        // the init methods, not here.
        editTopBar.setBackgroundColor(themeColor);

        dialogSexCancel.setTextColor(themeColor);
        dialogSexOk.setTextColor(themeColor);

        dialogAgeCancel.setTextColor(themeColor);
        dialogAgeOk.setTextColor(themeColor);
    }
}
