/*
 * Registers a new account from an email, a user name and a password, with an optional avatar
 * picked from the gallery or taken with the camera. Picking and shooting return through
 * onActivityResult with request codes 0 (gallery), 1 (camera) and 2 (crop). Large gallery images
 * and camera shots are sent to the crop intent; the crop result, or a small gallery image, becomes
 * faceBitmap and sets faceChanged. On submit the fields are checked, faceBitmap is PNG-encoded
 * into a stream only if faceChanged is set, and register sends everything to DataManager on a
 * worker thread. The main-thread Handler reads the success flag and, on success, returns result 20
 * and closes the screen.
 */
package com.belrerel.yanwenzi.business.activity;

import android.app.AlertDialog;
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

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.data.DataManager;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.CircleImageLoader;
import com.belrerel.yanwenzi.common.util.PrefHelper;
import com.belrerel.yanwenzi.common.util.StringHelper;
import com.belrerel.yanwenzi.common.util.ThemeHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterActivity extends BaseActivity {
	private LinearLayout backLayout;
	private TextView registerButton;
	private FrameLayout mainBg;
	private ImageView faceImage;
	EditText emailEditText;
	EditText usernameEditText;
	EditText passwordEditText;
	private ListView pasteListView;
	Dialog dialog;
	/**
	 * Holds the chosen avatar. It is used only while faceChanged is true, which guards its use in
	 * the submit handler.
	 */
	public Bitmap faceBitmap;
	ProgressDialog progressDialog;
	Handler handler;
	/**
	 * Set only once a picture has actually been placed in faceImage. It decides whether an image
	 * stream is built and is also passed to register.
	 */
	boolean faceChanged = false;
	DataManager dataManager = DataManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		initViews();
		initHandler();
		faceChanged = false;
	}

	private void initViews() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);// 按返回是否可以取消
		mainBg = (FrameLayout) findViewById(R.id.main_bg);
		mainBg.setBackgroundColor(PrefHelper.getInt(MyApplication.getInstance(), "themecolor", 0xff44b398));
		
		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		faceImage = (ImageView) findViewById(R.id.btn_uploadface);
		faceImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showFaceDialog();
			}
		});
		emailEditText = (EditText) findViewById(R.id.register_email);
		usernameEditText = (EditText) findViewById(R.id.register_username);
		passwordEditText = (EditText) findViewById(R.id.register_password);
		registerButton = (TextView) findViewById(R.id.btn_register);
		registerButton.setBackgroundResource(ThemeHelper.getButtonBackground());
		registerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 提交注册数据到服务器
				String email = emailEditText.getText().toString().trim();
				if (StringHelper.isEmpty(email)) {
					showToast(RegisterActivity.this, "邮箱不能为空");
					return;
				}
				if (!StringHelper.isEmailValid(email)) {
					showToast(RegisterActivity.this, "邮箱格式不正确");
					return;
				}
				String username = usernameEditText.getText().toString().trim();
				if (StringHelper.isEmpty(username)) {
					showToast(RegisterActivity.this, "用户名不能为空");
					return;
				}
				// The trimmed user name must be 2 to 16 characters; for example "a" is rejected,
				// "ab" passes, and 17 characters are too long.
				if (username.length() < 2) {
					showToast(RegisterActivity.this, "用户名至少2位");
					return;
				}
				if (username.length() > 16) {
					showToast(RegisterActivity.this, "用户名太长");
					return;
				}
				String password = passwordEditText.getText().toString().trim();
				if (StringHelper.isEmpty(password)) {
					showToast(RegisterActivity.this, "密码不能为空");
					return;
				}
				// This is the same 6 to 20 rule as the login screen, so any password registered
				// here passes the login screen's checks.
				if (password.length() < 6) {
					showToast(RegisterActivity.this, "密码至少6位");
					return;
				}
				if (password.length() > 20) {
					showToast(RegisterActivity.this, "密码太长");
					return;
				}
				if (faceChanged) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument of 100 has no effect. The whole
					// encoded image is held in memory and wrapped as an InputStream for register.
					faceBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					register(email, username, password, new ByteArrayInputStream(out.toByteArray()));
				} else {
					register(email, username, password, null);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, shot or crop leaves the current avatar as it was.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case 0:
			// 从相册选择的图片，过大时先裁剪
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			try {
				InputStream in = cr.openInputStream(uri);
				Bitmap bitmap0 = BitmapFactory.decodeStream(in);
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Only images larger than 200 in both width and height go to crop; for example, an
				// 800x150 image is used as it is, because its height is not over 200.
				if (bitmap0.getWidth() > 200 && bitmap0.getHeight() > 200) {
					// 进行裁剪
					cropImage(data.getData());

				} else {
					faceBitmap = bitmap0;
					// The radius is half the width, or half the height when the height is smaller; for
					// example, 180x120 gives 60 and 120x180 gives 60.
					int radius = bitmap0.getWidth() / 2;
					if (radius > bitmap0.getHeight() / 2) {
						radius = bitmap0.getHeight() / 2;
					}
					faceImage.setImageBitmap(CircleImageLoader.toRoundBitmap(bitmap0, radius));
					faceChanged = true;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			// 调用相机拍照
			File temp = new File(Environment.getExternalStorageDirectory() + "/faceImage.png");
			// The camera wrote its picture to faceImage.png on external storage, the EXTRA_OUTPUT
			// set in showFaceDialog, so that file is sent to crop. The camera's result data is not
			// read.
			cropImage(Uri.fromFile(temp));
			break;
		case 2:
			// The crop result carries the bitmap in its extras, because cropImage asks for
			// return-data.
			if (data != null) {
				handleCropResult(data);
			}
			break;
		default:
			break;
		}

	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					// Dismissed first, so the dialog closes whatever the reply is.
					progressDialog.dismiss();
					String json = (String) msg.obj;
					try {
						JSONObject registerJson = new JSONObject(json);
						boolean success = registerJson.getBoolean("success");
						if (success) {
							showToast(RegisterActivity.this, "注册成功");
							// Result 20 makes LoginActivity's onActivityResult close the login
							// screen as well.
							setResult(20);
							finish();
						} else {
							showToast(RegisterActivity.this, "连接失败");
						}
					} catch (JSONException e) {
						showToast(RegisterActivity.this, "连接失败");
					}
				}
			}
		};
	}

	final void register(String email, String username, String password, InputStream file) {
		progressDialog.setMessage("数据处理中...");
		if (!progressDialog.isShowing())
			progressDialog.show();
		new Thread() {
			public void run() {
				// faceChanged is read here on the worker thread, together with the stream that was
				// built from it at submit time.
				String json = dataManager.register(email, username, password, file, faceChanged);
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = json;
				handler.sendMessage(msg);
			};
		}.start();
	}

	final void showFaceDialog(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
		//对话框的标题栏
		builder.setTitle("设置头像");
		// 展开布局
		final View pasteView = LayoutInflater.from(RegisterActivity.this).inflate(R.layout.pasteview, null);
		// 获取列表
		pasteListView = (ListView) pasteView.findViewById(R.id.pasteview_listview);
		pasteListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order in which fillFaceOptions adds the rows: 0 is the
				// gallery choice and 1 the camera choice.
				if (position == 0) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, 0);
				} else if (position == 1) {
					// 相机拍照,自定义相机的方式
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "faceImage.png")));
					startActivityForResult(intent, 1);
				}
				// The chooser closes after either choice; the picked image arrives later in
				// onActivityResult.
				dialog.cancel();
			}
		});
		// This must run after pasteListView is assigned above, because it sets the adapter on that
		// field.
		fillFaceOptions();
		//把特定的布局添加到对话框中
		builder.setView(pasteView);
		dialog = builder.create();
		dialog.show();
	}
	private void fillFaceOptions() {
		List<Map<String, String>> faceOptions = new ArrayList<Map<String, String>>();
		new HashMap<String, String>();
		Map<String, String> item = new HashMap<String, String>();
		item.put("item", "从相册选择");
		faceOptions.add(item);

		item = new HashMap<String, String>();
		item.put("item", "拍照");
		faceOptions.add(item);
		
		
		SimpleAdapter simpleAdapter = new SimpleAdapter(RegisterActivity.this, faceOptions, android.R.layout.simple_list_item_1, new String[] { "item" }, new int[] { android.R.id.text1 });
		pasteListView.setAdapter(simpleAdapter);
	}
	public void cropImage(Uri uri) {
		// Asks for a square 1:1 area scaled to 200x200 and returned as a bitmap in the result
		// extras; the reply comes back with request code 2.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);//false 生成uri，true data
		startActivityForResult(intent, 2);
	}

	private void handleCropResult(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			faceBitmap = extras.getParcelable("data");
			// The crop was requested at 200x200, so a radius of 100 matches half its side.
			faceImage.setImageBitmap(CircleImageLoader.toRoundBitmap(faceBitmap, 100));
			faceChanged = true;
		}

	}

}
