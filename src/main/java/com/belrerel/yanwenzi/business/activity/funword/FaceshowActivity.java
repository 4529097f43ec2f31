/*
 * Shows a user avatar scaled to screen width, and closes when tapped. loadUserFace reads an image
 * path from the "userface" extra, shows a placeholder, and starts a worker thread. That thread
 * takes the bitmap from the disk cache, or downloads and caches it, scales it, and posts it to
 * imageHandler, which sets it on the main thread. initHandler must run before loadUserFace so the
 * handler exists when the thread posts.
 */
package com.belrerel.yanwenzi.business.activity.funword;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.activity.main.BaseActivity2;
import com.belrerel.yanwenzi.business.helper.DiskImageCache;
import com.belrerel.yanwenzi.api.ApiUrls;
import com.belrerel.yanwenzi.remote.RemoteClient;

/**
 * 显示自己的头像
 */
public class FaceshowActivity extends BaseActivity2 {

	private ImageView faceImage;
	private Handler imageHandler;
	
	DiskImageCache bitmapCache = DiskImageCache.getInstance();
	
	/**
	 * Message code set by the worker thread and matched in the handler; any other code is ignored.
	 */
	private final int loadDoneWhat = 0x00010101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_faceshow);
		
		initViews();
		initHandler();
		
		loadUserFace();
	}
	
	private void initViews() {
		faceImage = (ImageView)this.findViewById(R.id.faceshow);
		faceImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initHandler() {
		// Created in onCreate on the main thread, so this handler runs there, and it is the only
		// place the loaded bitmap reaches faceImage.
		imageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case loadDoneWhat:
					Bitmap bmp = (Bitmap)msg.obj;
					if (bmp != null) {
						faceImage.setImageBitmap(bmp);
					}
					break;
				}
			}
		};
	}
	
	private void loadUserFace() {
		Bundle extras = getIntent().getExtras();
		// The extra holds a path relative to ApiUrls.primaryHost; without it nothing is loaded and
		// the layout's image stays.
		if (extras.containsKey("userface")) {
			String headimg = extras.getString("userface");
			faceImage.setImageResource(R.drawable.login_userface);
			loadFaceAsync(ApiUrls.primaryHost + headimg);
		}
	}
	
	private void loadFaceAsync(final String url) {

		new Thread() {

			@Override
			public void run() {
				Bitmap img = loadBitmap(url);
				if (img != null) {
					int w = img.getWidth();
					int h = img.getHeight();

					// scale the avatar to fit the screen width
					float scale = (float)screenWidth / (float)w ;
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);

					Bitmap resizeBmp = Bitmap.createBitmap(img, 0, 0, w, h, matrix, true);		

					Message message = new Message();
					message.what = loadDoneWhat;
					message.obj = resizeBmp;
					imageHandler.sendMessage(message);
				}
			}
		}.start();
	}
	
	/**
	 * Runs on the worker thread: it checks the cache first and saves only non-null downloads. Any
	 * exception is logged and returns null, so nothing is posted and the placeholder stays.
	 */
	private Bitmap loadBitmap(String url) {
		Bitmap img = bitmapCache.getCachedBitmap(url, this);
		if (img != null) {
			return img;
		}

		Bitmap result = null;
		try {
			result = RemoteClient.fetchBitmap(this, url);
			if (result != null) {
				bitmapCache.saveBitmap(result, url);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}
