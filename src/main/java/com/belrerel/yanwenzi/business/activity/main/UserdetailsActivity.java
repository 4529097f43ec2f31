/*
 * Shows one user's profile header above a list of that user's funword entries, with a footer that
 * reports the load state. onCreate sets up image loaders, views and the Handler before reading the
 * intent extras, because reading the extras fills the header and starts the load. The load runs on
 * a worker thread in AccountService, which reports back to the Handler by message code; the
 * Handler then swaps the shared funwords list in place. A broadcast receiver re-marks collect
 * status on the same list when a "funupdateflag" intent arrives.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.api.ApiUrls;
import com.belrerel.yanwenzi.business.adapter.FunwordAdapter2;
import com.belrerel.yanwenzi.business.activity.funword.FaceshowActivity;
import com.belrerel.yanwenzi.business.helper.CommentDialogs;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.model.FunwordModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.business.service.AccountService;
import com.belrerel.yanwenzi.business.service.FunwordService;
import com.belrerel.yanwenzi.business.view.LoadingView;
import com.belrerel.yanwenzi.common.util.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserdetailsActivity extends BaseActivity2 {

	private ImageView userfaceImage;
	private ImageView backgroundImage;
	private TextView usernameText;
	private TextView myWordText;
	/**
	 * This is the list handed to the adapter, so it is changed in place (clear then addAll) rather
	 * than replaced, and the adapter sees each update.
	 */
	private List<FunwordModel> funwords=new ArrayList<FunwordModel>();
	/**
	 * Starts as an empty model, so the header click handlers and the userid fallback have an
	 * object to read when no "user" extra is passed.
	 */
	private UserModel user=new UserModel();
	private FunwordAdapter2 adapter;
	private ImageLoader userfaceLoader;
	private ImageLoader backgroundLoader;
	private LoadingView loadingView;
	private Handler handler;
	private ListView listView;
	private LinearLayout backLayout;
	private View headerView;
	private View footerView;
	private ProgressBar footLoading;
	private TextView footText;
	private TextView sendCommentText;
	private RelativeLayout topBar;
	private FunUpdateReceiver userReceiver;
	/**
	 * Every load asks for page 1 with this size, and this screen never requests a later page.
	 */
	private final int pageSize=60;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_details);
		userfaceLoader=new ImageLoader(this, R.drawable.login_userface,true);
		backgroundLoader=new ImageLoader(this,R.drawable.details_bg,false);
		// The order matters: readIntentData writes into header views and may start a load that
		// posts to the handler, so both must exist first.
		initViews();
		initHandler();
		readIntentData();
		userReceiver=new FunUpdateReceiver(this);
		userReceiver.register("funupdateflag");
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Undoes the registerReceiver call that register made in onCreate.
		unregisterReceiver(userReceiver);
	}

	private void initViews(){
		topBar=(RelativeLayout) findViewById(R.id.details_top_bar);
		topBar.setBackgroundColor(ThemeHelper.getThemeColor());
		backLayout=(LinearLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headerView=LayoutInflater.from(this).inflate(R.layout.user_details_head, null);
		footerView=LayoutInflater.from(this).inflate(R.layout.layout_comment_footer, null);
		footLoading=(ProgressBar) footerView.findViewById(R.id.foot_loading);
		footText=(TextView) footerView.findViewById(R.id.foot_txt);
		listView=(ListView) findViewById(R.id.lv_details);
		// The header sits at list position 0, so each funword index is its list position minus
		// one. The footer follows the last entry.
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int index, long id) {

				// With 3 funwords, positions 1 to 3 map to indices 0 to 2. Position 0 (header) and
				// 4 (footer) are skipped. The long press is consumed either way.
				if(index<=funwords.size() && index!=0){
					FunwordModel word=new FunwordModel();
					word=funwords.get(index-1);
					copySectionToClipboard(UserdetailsActivity.this, word.getContent());
				}
				return true;
			}
		});
		userfaceImage=(ImageView) headerView.findViewById(R.id.details_userface);
		userfaceImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the stored userface value without the primaryHost prefix that the header
				// image uses.
				Intent intent=new Intent(UserdetailsActivity.this,FaceshowActivity.class);
				intent.putExtra("userface", user.getUserface());
				startActivity(intent);
			}
		});
		usernameText=(TextView) headerView.findViewById(R.id.details_username);
		loadingView=(LoadingView) findViewById(R.id.loadingView);
		myWordText=(TextView) headerView.findViewById(R.id.details_myword);
		backgroundImage=(ImageView) headerView.findViewById(R.id.details_background);
		sendCommentText=(TextView) headerView.findViewById(R.id.tv_sendComment);
		sendCommentText.setTextColor(ThemeHelper.getThemeColor());
		sendCommentText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(UserdetailsActivity.this, "c_privatemsg_send");
				// Opens the comment dialog addressed to the shown user's id and nickname.
				CommentDialogs.showCommentDialog(UserdetailsActivity.this, "",user.getId(), user.getNickname(),2);
			}
		});
	}

	private void initHandler(){
		// The no-argument Handler binds to the looper of the thread that creates it, here the main
		// thread, so handleMessage may touch views.
		handler=new Handler(){
			@Override
			public void handleMessage(Message message){
				switch(message.what){
					// Code 0 means the load finished with no entries.
					case 0:
						listView.setVisibility(View.VISIBLE);
						footText.setText("暂无段子~");
						footLoading.setVisibility(View.GONE);
						loadingView.hideLoading();
						break;
					// Code 1 carries the loaded list in obj.
					case 1:
						@SuppressWarnings("unchecked")
						List<FunwordModel> tempWords=(List<FunwordModel>) message.obj;
						funwords.clear();
						funwords.addAll(tempWords);
						adapter.notifyDataSetChanged();
						loadingView.hideLoading();
						listView.setVisibility(View.VISIBLE);
						footText.setText("以上为全部段子~");
						footLoading.setVisibility(View.GONE);
						break;
					// Only the signature text is refreshed; the user field keeps its old model.
					case 65793:
						UserModel updatedUser=(UserModel) message.obj;
						myWordText.setText(updatedUser.getMyword());
						break;
					// Any other code is ignored. Each list-related case undoes the hidden list and
					// spinner set by loadFunwords.
					case -1:
						//failed
						listView.setVisibility(View.VISIBLE);
						loadingView.hideLoading();
						footText.setText("暂无段子~");
						footLoading.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
						break;
						default:break;
				}
			}
		};
	}

	/*
	 * 读取携带过来的数据：用户(user)，类型(type)，用户id(userid)
	 */
	private void readIntentData(){
		// Without extras nothing is filled in and no load starts.
		Bundle bundle=getIntent().getExtras();
		if(bundle != null){
			if(bundle.containsKey("user")){
				user=(UserModel) bundle.getSerializable("user");
				userfaceLoader.displayImage(ApiUrls.primaryHost+user.getUserface(), userfaceImage);
				usernameText.setText(user.getNickname());
				myWordText.setText(user.getMyword());
				backgroundLoader.displayImage(ApiUrls.primaryHost+user.getHousebg(), backgroundImage);
			}
			// Without a "type" extra no adapter is created, so adapter stays null, which the
			// receiver checks for.
			if(bundle.containsKey("type")){
				int type=bundle.getInt("type");
				adapter=new FunwordAdapter2(this, funwords, type);
				listView.setAdapter(adapter);
				// Type 0 calls the plain account load with an empty userId; any other type loads
				// by key.
				if(type==0){
					loadFunwords(0, "", pageSize, 1);
				}else{
					// When a userid extra is also present, that id is loaded instead.
					if(bundle.containsKey("userid")){
						loadFunwords(1, bundle.getString("userid"), pageSize, 1);
					}else{
						// Falls back to the "user" extra's id, or to the empty default model's id
						// if that extra was absent.
						loadFunwords(1, user.getId(), pageSize, 1);
					}
				}
			}
		}

	}

	private void loadFunwords(final int type,final String userId,final int pageSize,final int page){
		// The list is hidden and the spinner shown until the handler receives a result message.
		listView.setVisibility(View.GONE);
		loadingView.showLoading();
		// The service call runs off the main thread. Its result comes back only through messages
		// posted to handler.
		new Thread(){
			public void run(){
				if(type==0){
					AccountService.getInstance().loadFunwords(handler,pageSize,page);
				}else{
					AccountService.getInstance().loadFunwordsByKey(handler, userId,pageSize, page);
				}
			}
		}.start();
	}

	class FunUpdateReceiver extends BroadcastReceiver{
		private Context context;
		public FunUpdateReceiver(Context context){
			this.context=context;
		}
		public void register(String action){
			IntentFilter filter=new IntentFilter();
			filter.addAction(action);
			context.registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			// adapter is null when the intent had no "type" extra.
			if(intent.getAction().equals("funupdateflag") &&adapter!=null){
				// The result is assigned back to funwords, so the adapter refresh below relies on
				// this returned list.
				funwords=FunwordService.getInstance().markCollectStatus(funwords);
				// An empty list needs no redraw, so notifyDataSetChanged is skipped.
				if(funwords.size()>0){
					adapter.notifyDataSetChanged();
				}
			}
		}

	}


}
