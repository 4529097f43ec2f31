/*
 * Shows an activity passed as a serialized "activity" extra: a header with its image, introduction
 * and count, above a list of its FunwordModel items. loadData first requires a login, and without
 * one it shows a toast and finishes. Otherwise it builds the adapter over funwordList, marks
 * collect status on the model's list and posts the result to dataHandler. The handler either
 * copies the result into funwordList and refreshes the adapter (what 1) or shows the empty state
 * (what 0). initViews and initHandler must run before loadData, since it uses the header views and
 * posts to the handler.
 */
package com.belrerel.yanwenzi.business.activity.funword;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.adapter.FunwordListAdapter;
import com.belrerel.yanwenzi.business.activity.main.BaseActivity2;
import com.belrerel.yanwenzi.business.service.FunwordService;
import com.belrerel.yanwenzi.business.helper.LoginHelper;
import com.belrerel.yanwenzi.business.model.ActivityModel;
import com.belrerel.yanwenzi.business.model.FunwordModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.common.util.ImageLoader;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.api.ApiUrls;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表
 */
public class FunactActivity extends BaseActivity2 {

	private ListView funwordListView;
	/**
	 * Backs the adapter; the handler replaces its contents in place, so the adapter keeps seeing
	 * the same list object.
	 */
	private List<FunwordModel> funwordList = new ArrayList<FunwordModel>();
	private FunwordListAdapter funwordAdapter;

	private Handler dataHandler;

	private ImageLoader imageLoader;

	private View headView;
	private RelativeLayout topBar;
	private LinearLayout backLayout;
	private LinearLayout loadingLayout;
	private ImageView headImage;
	private TextView introText;
	private TextView emptyText;
	private ProgressBar loadingBar;
	private TextView activityNumberText;

	private int themeColor;

	private ActivityModel activityModel = new ActivityModel();
	private UserModel userModel = new UserModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fun_activity);

		imageLoader = new ImageLoader(this, 0, false);

		initViews();
		initHandler();
		loadData();
	}

	private void initViews() {
		// Falls back to a built-in ARGB color when no theme color is stored.
		themeColor = PreferenceUtil.getInt(this, "themecolor", -6563947);

		topBar = (RelativeLayout)findViewById(R.id.funactivity_top_bar);
		topBar.setBackgroundColor(themeColor);

		backLayout = (LinearLayout)this.findViewById(R.id.layout_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		headView = LayoutInflater.from(this).inflate(R.layout.fun_activity_head, null);

		funwordListView = (ListView)this.findViewById(R.id.lv_fun);
		// The header is added here, before loadData sets the adapter, so it appears above the list
		// rows.
		funwordListView.addHeaderView(headView);

		loadingLayout = (LinearLayout)this.findViewById(R.id.layout_loading);
		emptyText = (TextView)this.findViewById(R.id.tv_nodata);
		loadingBar = (ProgressBar)this.findViewById(R.id.pb_loading);

		headImage = (ImageView)headView.findViewById(R.id.image);
		introText = (TextView)headView.findViewById(R.id.tv_intro);
		activityNumberText = (TextView)this.findViewById(R.id.activity_number);
	}

	private void initHandler() {
		dataHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				// Empty state: the list is hidden, and the loading container stays visible with
				// its spinner swapped for the no-data text.
				case 0:
					funwordListView.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					loadingBar.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
					break;
				case 1:
					List<FunwordModel> data = (List<FunwordModel>)msg.obj;
					funwordList.clear();
					funwordList.addAll(data);
					funwordAdapter.notifyDataSetChanged();

					funwordListView.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					break;
				}
			}
		};
	}

	private void loadData() {
		Bundle extras = getIntent().getExtras();
		// On failure, finish() does not return early; the else branch is what keeps the rest from
		// running.
		if(!LoginHelper.checkLogin(FunactActivity.this, false)) {
			Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			if (extras != null) {
				if (extras.containsKey("activity")) {
					activityModel = (ActivityModel)extras.getSerializable("activity");
					introText.setText(activityModel.getIntroduction());

					imageLoader.displayImage(ApiUrls.primaryHost + activityModel.getDetailsimg(), headImage);
					// Appending "" makes the argument a String whatever getCount returns, so
					// setText shows it as text.
					activityNumberText.setText(activityModel.getCount()+"");

					funwordAdapter = new FunwordListAdapter(this, funwordList, LoginHelper.getCurrentUserId(), activityModel);
					funwordListView.setAdapter(funwordAdapter);

					List<FunwordModel> funlist = new ArrayList<FunwordModel>();

					// This local shadows the field of the same name; the field stays empty until
					// the handler copies this list into it.
					List<FunwordModel> funwordList = FunwordService.getInstance().markCollectStatus(activityModel.getFunlist());
					Message message = new Message();
					if (funwordList.size() > 0) {
						message.what = 1;
						message.obj = funwordList;
					} else {
						message.what = 0;
					}
					// Posted from the main thread, so the list is filled on a later pass of the
					// message loop, after onCreate returns.
					dataHandler.sendMessage(message);
				}
			}
		}
	}
}
