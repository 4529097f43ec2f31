/*
 * Lets the logged-in user edit avatar, nickname, sex and birthday, and also log out or open
 * password reset. initViews binds every row and the three slide-up panels, then loadUserInfo fills
 * the labels and the birth fields from UserManager's current user. Edits live only in the
 * on-screen labels, in birthYear, birthMonth and birthDay, and in avatarBitmap with avatarChanged.
 * Nothing is sent until the save confirmation runs submitUserInfo, which reads them back and
 * starts an UploadUserInfoThread behind a progress dialog that the handler later closes. Avatar
 * picking chains album or camera results through onActivityResult into the system cropper.
 */
package com.belrerel.yanwenzi.business.activity;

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
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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
import com.belrerel.yanwenzi.app.config.ServerConfig;
import com.belrerel.yanwenzi.business.manager.UserManager;
import com.belrerel.yanwenzi.business.model.UserInfo;
import com.belrerel.yanwenzi.common.util.BitmapHelper;
import com.belrerel.yanwenzi.common.util.DensityHelper;
import com.belrerel.yanwenzi.common.util.PrefHelper;
import com.belrerel.yanwenzi.common.util.StringHelper;
import com.belrerel.yanwenzi.common.util.ThemeHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class UsereditActivity extends BaseActivity {
	
	/**
	 * Request codes keep the three onActivityResult cases apart: gallery pick, camera capture into
	 * a fixed file, and crop.
	 */
	public static final int REQUEST_CODE_PICK_IMAGE = 0;
	public static final int REQUEST_CODE_FILE = 1;
	public static final int REQUEST_CODE_CROP_IMAGE = 2;
	/**
	 * Codes the handler acts on: the success code saves the user and closes the screen, and the
	 * failure code only shows a toast.
	 */
	public static final int MSG_UPLOAD_USERINFO_SUCCEED = 1011;
	public static final int MSG_UPLOAD_USERINFO_FAILED = 1012;
	private com.belrerel.yanwenzi.common.util.CircleImageLoader imageLoader;
	
	private RelativeLayout topBar; 
	private LinearLayout backLayout; 
	private LinearLayout saveLayout;
	
	private RelativeLayout userfaceRow; 
	private RelativeLayout nicknameRow; 
	private RelativeLayout sexRow; 
	private RelativeLayout ageRow; 
	private RelativeLayout passwordRow; 
	private RelativeLayout logoutRow; 
	
	/**
	 * Full-screen backgrounds for the three slide-up panels; each is made visible before its panel
	 * slides in, and is set GONE only when the slide-out animation ends.
	 */
	RelativeLayout userfaceDialogBg; 
	RelativeLayout sexDialogBg; 
	RelativeLayout ageDialogBg; 
	
	LinearLayout userfaceDialog; 
	LinearLayout sexDialog; 
	LinearLayout ageDialog; 
	
	private LinearLayout userfaceDialogLine;
	private TextView albumButton; 
	private TextView cameraButton; 
	private TextView cancelButton; 
	private ImageView userfaceImage; 
	
	private LinearLayout sexLine;
	RadioButton manRadio; 
	RadioButton womanRadio; 
	private TextView sexCancelButton; 
	private TextView sexOkButton; 
	
	private LinearLayout ageLine;
	DatePicker datePicker; 
	private TextView ageCancelButton; 
	private TextView ageOkButton; 
	
	TextView nicknameText; 
	TextView sexText; 
	TextView ageText; 
	private TextView emailText; 
	
	ProgressDialog progressDialog;
	private int themeColor;
	Handler handler; 
	
	private UserInfo user = new UserInfo();
	
	/**
	 * Birth date as picked, with month 1-based (1 to 12), unlike DatePicker's 0-based month;
	 * birthYear 0 marks no birthday and makes submitUserInfo send an empty string.
	 */
	int birthYear = 0; 
	int birthMonth = 0; 
	int birthDay = 0; 
	
	/**
	 * Last chosen avatar, either a small gallery image as decoded or the bitmap the cropper
	 * returned; submitUserInfo reads it only when avatarChanged is set.
	 */
	public Bitmap avatarBitmap; 
	
	/**
	 * Set only after a new image is shown; while false, submitUserInfo passes a null stream
	 * instead of the bitmap.
	 */
	private boolean avatarChanged = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_edit);
		
		imageLoader = new com.belrerel.yanwenzi.common.util.CircleImageLoader(this, R.drawable.default_userface, true);
		
		// initViews must run first because it binds the views and calls loadUserInfo, which writes
		// to them.
		initViews();
		initHandler();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the colour read once in initViews; it depends on onCreate having already bound
		// these views.
		applyTheme();
	}
	
	private void initViews() {
		
		// Stored theme value, with the literal as the fallback when none is stored; it is read
		// only here, so a newer stored value shows only after the activity is created again.
		themeColor = PrefHelper.getInt(getApplicationContext(), "themecolor", Integer.valueOf(-12274792));
		
		// Not cancellable, so Back cannot close it during an upload; only the handler dismisses
		// it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		
		topBar = (RelativeLayout) findViewById(R.id.edit_topbar);
		
		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		saveLayout = (LinearLayout) findViewById(R.id.layout_save);
		saveLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showSaveConfirm();
			}
		});
		
		userfaceRow = (RelativeLayout) findViewById(R.id.layout_userface);
		userfaceRow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showUserfaceDialog();
			}
		});
		
		nicknameRow = (RelativeLayout) findViewById(R.id.layout_nickname);
		nicknameRow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Passes the label's current text, so the dialog starts from any unsaved edit
				// rather than from the stored nickname.
				showNicknameDialog(nicknameText.getText().toString());
			}
		});
		
		sexRow = (RelativeLayout) findViewById(R.id.layout_sex);
		sexRow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showSexDialog();
			}
		});
		
		ageRow = (RelativeLayout) findViewById(R.id.layout_age);
		ageRow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showAgeDialog();
			}
		});
		
		passwordRow = (RelativeLayout) findViewById(R.id.layout_password);
		passwordRow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent passwordIntent= new Intent(UsereditActivity.this, ResetpasswordActivity.class);
				startActivity(passwordIntent);
			}
		});
		
		logoutRow = (RelativeLayout) findViewById(R.id.layout_loginout);
		logoutRow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showLogoutConfirm();
			}
		});
		
		nicknameText = (TextView) findViewById(R.id.tv_nickname);
		sexText = (TextView) findViewById(R.id.tv_sex);
		ageText = (TextView) findViewById(R.id.tv_age);
		emailText = (TextView) findViewById(R.id.tv_email);
		datePicker = (DatePicker) findViewById(R.id.datepicker);
		
		// Must run before loadUserInfo, which draws into userfaceImage, a view bound in
		// initUserfaceDialog.
		initUserfaceDialog();
		initSexDialog();
		initAgeDialog();
		
		loadUserInfo();
		
	}
	
	
	private void initUserfaceDialog() {
		userfaceDialogBg = (RelativeLayout) findViewById(R.id.dialog_bg);
		userfaceDialogBg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideUserfaceDialog();
			}
		});
		userfaceDialog = (LinearLayout) findViewById(R.id.dialog_userface);
		// An empty listener makes the panel consume its own taps, so they are not taken as taps on
		// the background that closes it.
		userfaceDialog.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		albumButton = (TextView) findViewById(R.id.tv_album);
		albumButton.setBackgroundResource(ThemeHelper.getButtonBackground());
		albumButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The result comes back under REQUEST_CODE_PICK_IMAGE, with the picked image's
				// content URI as the intent data.
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
			}
		});
		cameraButton = (TextView) findViewById(R.id.tv_camera);
		cameraButton.setBackgroundResource(ThemeHelper.getButtonBackground());
		cameraButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its picture to this fixed file on external storage; the
				// REQUEST_CODE_FILE branch crops the same path, so both places must name the same
				// file.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "faceImage.png")));
				startActivityForResult(intent, REQUEST_CODE_FILE);
			}
		});
		cancelButton = (TextView) findViewById(R.id.tv_cancel);
		cancelButton.setBackgroundResource(ThemeHelper.getButtonBackground());
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideUserfaceDialog();
			}
		});
		userfaceImage = (ImageView) findViewById(R.id.image_userface);
		
		userfaceDialogLine = (LinearLayout) findViewById(R.id.dialog_userface_line);
		userfaceDialogLine.setBackgroundColor(themeColor);
		
	}
	
	private void initSexDialog() {
		sexDialogBg = (RelativeLayout) findViewById(R.id.dialog_sex_bg);
		sexDialogBg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideSexDialog();
			}
		});
		sexDialog = (LinearLayout) findViewById(R.id.dialog_sex);
		sexDialog.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		sexCancelButton = (TextView) findViewById(R.id.dialog_sex_cancel);
		sexCancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideSexDialog();
			}
		});
		sexOkButton = (TextView) findViewById(R.id.dialog_sex_ok);
		sexOkButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideSexDialog();
			}
		});
		
		manRadio = (RadioButton) findViewById(R.id.rb_man);
		// The choice goes into sexText as soon as it is tapped; the OK and Cancel buttons both
		// only close the panel, so Cancel does not undo it.
		manRadio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				manRadio.setChecked(true);
				womanRadio.setChecked(false);
				sexText.setText("男");
			}
		});
		womanRadio = (RadioButton) findViewById(R.id.rb_woman);
		womanRadio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				manRadio.setChecked(false);
				womanRadio.setChecked(true);
				sexText.setText("女");
			}
		});
		
		sexLine = (LinearLayout) findViewById(R.id.sex_line);
		sexLine.setBackgroundColor(themeColor);
		
	}
	
	private void initAgeDialog() {
		ageDialogBg = (RelativeLayout) findViewById(R.id.dialog_age_bg);
		ageDialogBg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideAgeDialog();
			}
		});
		ageDialog = (LinearLayout) findViewById(R.id.dialog_age);
		ageDialog.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		ageCancelButton = (TextView) findViewById(R.id.dialog_age_cancel);
		ageCancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideAgeDialog();
			}
		});
		ageOkButton = (TextView) findViewById(R.id.dialog_age_ok);
		ageOkButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// DatePicker months run 0 to 11, hence the +1; showAgeDialog subtracts it again
				// before presetting the picker.
				birthYear = datePicker.getYear();
				birthMonth = datePicker.getMonth() + 1;
				birthDay = datePicker.getDayOfMonth();
				// Age is the plain difference of calendar years, ignoring month and day, so a
				// birthday still to come this year already counts.
				int localYear = Calendar.getInstance().get(Calendar.YEAR);
				ageText.setText(String.valueOf(localYear - birthYear));
				hideAgeDialog();
			}
		});
		
		ageLine = (LinearLayout) findViewById(R.id.age_line);
		ageLine.setBackgroundColor(themeColor);
	}
	
	private void loadUserInfo() {
		
		// Replaces the placeholder UserInfo with UserManager's current user; if that is null, the
		// labels keep their layout text and the birth fields stay 0.
		user = UserManager.getInstance().getCurrentUser();
		
		if(user != null) {
			
			// The user's avatar path is appended to the server base URL.
			imageLoader.displayImage(ServerConfig.SERVER_URL + user.getAvatar(), userfaceImage);
			
			nicknameText.setText(user.getNickname());
			emailText.setText(user.getEmail());
			
			// Negative means unknown, 0 female, anything else male
			String sex = "男";
			if(user.getSex() < 0) {
				sex = "未知";
			} else if(user.getSex() == 0) {
				sex = "女";
			}
			sexText.setText(sex);
			
			// The birthday is split on '-' into year, month and day, each trimmed and parsed; a
			// value with fewer than three parts, or a part that is not a number, throws here.
			if(!StringHelper.isEmpty(user.getBirthday())) {
				birthYear = Integer.parseInt(user.getBirthday().split("-")[0].trim());
				birthMonth = Integer.parseInt(user.getBirthday().split("-")[1].trim());
				birthDay = Integer.parseInt(user.getBirthday().split("-")[2].trim());
				int localYear = Calendar.getInstance().get(Calendar.YEAR);
				ageText.setText(String.valueOf(localYear-birthYear));
			} else {
				// With no birthday, birthYear 0 keeps the age label unset and stops showAgeDialog
				// from presetting the picker.
				birthYear = 0;
				birthMonth = Calendar.getInstance().get(Calendar.MONTH);
				birthDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			}
			
		}
		
	}
	
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Any message closes the progress dialog first, including codes not handled below.
				progressDialog.dismiss();
				switch(msg.what) {
				case MSG_UPLOAD_USERINFO_SUCCEED:
					// Saves the user object this activity holds, then leaves the screen.
					UserManager.getInstance().saveUser(user);
					finish();
					break;
				case MSG_UPLOAD_USERINFO_FAILED:
					Toast toast = Toast.makeText(UsereditActivity.this, "数据提交失败，请重新尝试。", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
					break;
				}
			};
		};
	}
	
	/**
	 * Rebuilds the values from the labels, not from user: the nickname is trimmed, and the sex
	 * label maps back to 1, 0 or -1, the reverse of loadUserInfo's mapping, with any other text
	 * giving -1.
	 */
	final void submitUserInfo() {
		String nickname = nicknameText.getText().toString().trim();
		String sex = sexText.getText().toString();
		String birthday = "";
		int sexString = -1;
		if(sex.equals("男")) {
			sexString = 1;
		} else if(sex.equals("女")) {
			sexString = 0;
		} else {
			sexString = -1;
		}
		// Month and day are not zero-padded: year Y with month 3 and day 7 gives "Y-3-7".
		if(birthYear == 0) {
			birthday = "";
		} else {
			birthday = String.valueOf(birthYear) + "-"
					+ String.valueOf(birthMonth) + "-"
					+ String.valueOf(birthDay);
		}
		// With an empty user id nothing is sent and no dialog is shown, so the save tap has no
		// visible effect.
		if(!StringHelper.isEmpty(user.getUserId())) {
			if(avatarChanged) {	
				// The avatar goes up as a stream made from avatarBitmap only when it has changed.
				uploadUserInfo(BitmapHelper.getInstance().toInputStream(avatarBitmap), user.getUserId(), nickname, sexString, birthday);
			} else {
				uploadUserInfo(null, user.getUserId(), nickname, sexString, birthday);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, capture or crop stops here, so a cancelled camera shot never reaches
		// the cropper.
		if (resultCode == RESULT_CANCELED) {
			return; 
		}
		switch (requestCode) {
		case REQUEST_CODE_PICK_IMAGE:
			Uri uri = data.getData(); 
			ContentResolver cr = this.getContentResolver();
			try {
				InputStream imageStream = cr.openInputStream(uri);
				Bitmap bitmap;
				try {
					// The image is decoded only to measure it; the finally block closes the stream
					// whatever decodeStream does.
					bitmap = BitmapFactory.decodeStream(imageStream);
				} finally {
					try {
						imageStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// An image that cannot be decoded leaves the current avatar unchanged.
				if(bitmap == null) {
					break;
				}
				// Large pictures go through the cropper, small ones are used as they are
				if((bitmap.getWidth() > 200) && (bitmap.getHeight() > 200)) {
					// The cropper is given the original URI again, not the decoded bitmap.
					cropImage(data.getData());
				} else {
					// The picture is used directly unless both sides exceed 200, so 300x150 stays
					// as it is; the round mask radius is half the shorter side, 150/2 = 75.
					int radius = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight()/2 : bitmap.getWidth()/2;
					avatarBitmap = bitmap;
					userfaceImage.setImageBitmap(com.belrerel.yanwenzi.common.util.CircleImageLoader.toRoundBitmap(bitmap, radius));
					avatarChanged = true;
					hideUserfaceDialog();
				}
			} catch (FileNotFoundException e) {  
				e.printStackTrace();  
			}
			break;
		case REQUEST_CODE_FILE: 
			// Crops the same file the camera was told to write to.
			cropImage(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/faceImage.png")));
			break;
		case REQUEST_CODE_CROP_IMAGE: 
			// A null result intent is ignored, and the avatar stays as it was.
			if (data != null) { 
				handleCropResult(data);
			} 
			break;
		}
	}
	
	/**
	 * Asks the system crop activity, through these extras, for a square 1:1 crop scaled to 200x200
	 * and returned as a bitmap in the "data" extra, which is where handleCropResult reads it.
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}
	
	private void handleCropResult(Intent data) {
		Bundle extras = data.getExtras();  
		if (extras != null) {  
			Bitmap photo = extras.getParcelable("data");  
			avatarBitmap = photo;
			// Radius 100 is half of the 200-pixel side requested in cropImage, which gives a full
			// circle; the two numbers must change together.
			userfaceImage.setImageBitmap(com.belrerel.yanwenzi.common.util.CircleImageLoader.toRoundBitmap(photo, 100));
			avatarChanged = true;
			hideUserfaceDialog();
		}  
	}
	
	private void uploadUserInfo(final InputStream fileStream, final String userID, 
			final String nickname, final int sex, final String birthday) {
		
		// One dialog is reused and shown only if it is not already showing; the handler dismisses
		// it when a result code arrives.
		progressDialog.setMessage("数据处理中...");
		if(!progressDialog.isShowing()) {
			progressDialog.show();
		}
		// Starts the work on its own thread; the handler's two codes are what close the dialog.
		new UploadUserInfoThread(this, fileStream, userID, nickname, sex, birthday).start();
	}
	
	final void showSexDialog() {
		sexDialogBg.setVisibility(View.VISIBLE);
		// The panel slides up from 180 dp below its laid-out place to that place in 200 ms, and
		// setFillAfter keeps it there once the animation ends.
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				0.0F, 0.0F, 
				DensityHelper.dipToPx(this, 180), 0.0F);
		mHiddenAction.setFillAfter(true);
		mHiddenAction.setDuration(200); 
		mHiddenAction.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
			}
		});
		sexDialog.startAnimation(mHiddenAction);
	}
	
	final void hideSexDialog() {
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				0.0F, 0.0F,
				0.0F, DensityHelper.dipToPx(this, 180));
		mHiddenAction.setFillAfter(true);
		mHiddenAction.setDuration(200); 
		mHiddenAction.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			// The background hides only when the slide-down ends, so the panel stays visible while
			// it moves; the distance must match showSexDialog's 180 dp.
			public void onAnimationEnd(Animation animation) {
				sexDialogBg.setVisibility(View.GONE);
			}
		});
		sexDialog.startAnimation(mHiddenAction);
	}
	
	final void showAgeDialog() {
		ageDialogBg.setVisibility(View.VISIBLE);
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				0.0F, 0.0F, 
				DensityHelper.dipToPx(this, 200), 0.0F);
		mHiddenAction.setFillAfter(true);
		mHiddenAction.setDuration(200); 
		mHiddenAction.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				// Presets the picker after the slide-in, and only when a birth year is known;
				// birthMonth - 1 turns the month back into the picker's 0-based form.
				if(birthYear != 0) {
					datePicker.updateDate(birthYear, birthMonth - 1, birthDay);
				}
			}
		});
		ageDialog.startAnimation(mHiddenAction);
	}
	
	final void hideAgeDialog() {
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				0.0F, 0.0F, 
				0.0F, DensityHelper.dipToPx(this, 200));
		mHiddenAction.setFillAfter(true);
		mHiddenAction.setDuration(200); 
		mHiddenAction.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				ageDialogBg.setVisibility(View.GONE);
			}
		});
		ageDialog.startAnimation(mHiddenAction);
	}
	
	final void showUserfaceDialog() {
		userfaceDialogBg.setVisibility(View.VISIBLE);
		// Same slide pattern as the other panels but over 200 dp, matching the distance in
		// hideUserfaceDialog.
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				0.0F, 0.0F, 
				DensityHelper.dipToPx(this, 200), 0.0F);
		mHiddenAction.setFillAfter(true);
		mHiddenAction.setDuration(200); 
		mHiddenAction.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
			}
		});
		userfaceDialog.startAnimation(mHiddenAction);
	}
	
	final void hideUserfaceDialog() {
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				0.0F, 0.0F, 
				0.0F, DensityHelper.dipToPx(this, 200));
		mHiddenAction.setFillAfter(true);
		mHiddenAction.setDuration(200); 
		mHiddenAction.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				userfaceDialogBg.setVisibility(View.GONE);
			}
		});
		userfaceDialog.startAnimation(mHiddenAction);
	}
	
	public void showNicknameDialog(String nickname) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final EditText nicknameInput = new EditText(this);
		nicknameInput.setText(nickname);
		builder.setView(nicknameInput);
		builder.setTitle("修改昵称");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the label changes here; the nickname is sent when the save runs
				// submitUserInfo.
				nicknameText.setText(nicknameInput.getText().toString());
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
	
	public void showLogoutConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示:");
		builder.setMessage("你确定要退出登录吗？");
		builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears the user data and marks the user logged out through UserManager, then
				// closes this screen; no upload is made from here.
				UserManager.getInstance().clear();
				UserManager.getInstance().setLoginStatus(false);
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
	
	public void showSaveConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示:");
		builder.setMessage("你确定要保存用户信息吗？");
		builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This confirmation is the only path to submitUserInfo.
				submitUserInfo();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
	
	public void applyTheme(){
		// Only these views are recoloured here; the panel divider lines get the colour once, in
		// their init methods.
		topBar.setBackgroundColor(themeColor);
		sexCancelButton.setTextColor(themeColor);
		sexOkButton.setTextColor(themeColor);
		ageCancelButton.setTextColor(themeColor);
		ageOkButton.setTextColor(themeColor);
	}
	
}
