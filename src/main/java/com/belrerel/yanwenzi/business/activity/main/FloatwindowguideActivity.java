/*
 * Shows a guide screen whose close button finishes it and starts FastActivity in a new task.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belrerel.yanwenzi.R;

public class FloatwindowguideActivity extends BaseActivity2 {

	private ImageView closebtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.float_window_guide);
		closebtn = (ImageView) findViewById(R.id.image_close);
		closebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// finish is called before the start, so this guide is not left in the back stack
				// behind FastActivity.
				Intent intent = new Intent(FloatwindowguideActivity.this,FastActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}

}
