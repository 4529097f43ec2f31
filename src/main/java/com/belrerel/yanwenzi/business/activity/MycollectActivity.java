/*
 * Shows the user's collected items and lets the user delete them all. Two worker-thread requests
 * report back through one main-thread Handler. A what=0 message carries the collection JSON, whose
 * data field is parsed into WorkItem objects; a what=1 message carries the clear-all reply, whose
 * boolean success decides whether the list is emptied. The items field is shared between the
 * handler and the clear button, which offers the confirm dialog only while items is not empty. A
 * CollectReceiver registered in onCreate for the "collectupdateflag" action reloads the collection,
 * and onDestroy unregisters it.
 */
package com.belrerel.yanwenzi.business.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.adapter.CollectAdapter;
import com.belrerel.yanwenzi.business.data.DataManager;
import com.belrerel.yanwenzi.business.model.WorkItem;
import com.belrerel.yanwenzi.common.util.PrefHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MycollectActivity extends BaseActivity {
	private LinearLayout backLayout;
	private LinearLayout clearAllLayout;
	private LinearLayout bgLayout;
	LinearLayout whiteLayout;
	ProgressBar loadingBar;
	TextView noDataText;
	ListView listView;
	CollectAdapter collectAdapter;

	Handler handler;
	/**
	 * Each what=0 reply replaces this list, and a successful clear-all empties it. Once the
	 * handler has run it is never null, because both a null parse result and a JSON error fall
	 * back to an empty list.
	 */
	List<WorkItem> items = new ArrayList<WorkItem>();

	private final int flagValue = 0x00010101;
	private CollectReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollect);
		initViews();
		initHandler();
		loadCollects();
		receiver = new CollectReceiver(this);
		receiver.register("collectupdateflag");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void initViews() {
		bgLayout = (LinearLayout) findViewById(R.id.mycollect_bg);
		bgLayout.setBackgroundColor(PrefHelper.getInt(this, "themecolor", 0xff44b398));

		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		clearAllLayout = (LinearLayout) findViewById(R.id.layout_clearall);
		clearAllLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No server call is made when there is nothing to delete; after a successful
				// clear, for example, the list is empty and the toast shows instead.
				if (items != null && items.size() > 0) {
					// 弹出对话框
					showClearConfirm();
				} else {
					Toast.makeText(MycollectActivity.this, "没有内容可以删除哦",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		listView = (ListView) findViewById(R.id.lv_collect);
		collectAdapter = new CollectAdapter(MycollectActivity.this, items);
		listView.setAdapter(collectAdapter);

		whiteLayout = (LinearLayout) findViewById(R.id.mycollect_layout_white);
		loadingBar = (ProgressBar) findViewById(R.id.mycollect_loading);
		noDataText = (TextView) findViewById(R.id.mycollect_nodata);
		int themecolor = PrefHelper.getInt(this, "themecolor", 0xff44b398);
		noDataText.setTextColor(themecolor);
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					String json = (String) msg.obj;
					try {
						JSONObject SourceJsonObject = new JSONObject(json);
						String workAndLink = SourceJsonObject.getString("data");
						// A null result is replaced with an empty list just below, so the size
						// check that follows never sees null.
						items = JSON.parseArray(workAndLink, WorkItem.class);
						if (null == items) {
							items = new ArrayList<WorkItem>();
						}
					} catch (JSONException e) {
						items = new ArrayList<WorkItem>();
					}
					if (items != null && items.size() > 0) {
						whiteLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// The adapter is handed the list again each time, because items was
						// reassigned above.
						collectAdapter.setItems(items);
						collectAdapter.notifyDataSetChanged();
					} else {
						whiteLayout.setVisibility(View.VISIBLE);
						loadingBar.setVisibility(View.GONE);
						noDataText.setVisibility(View.VISIBLE);
						// 还没有收藏内容时的页面
					}
				} else if (msg.what == 1) {
					// 清空收藏的返回
					String json = (String) msg.obj;
					boolean success;
					try {
						JSONObject resultJon = new JSONObject(json);
						success = resultJon.getBoolean("success");
						if (success) {
							// The list is cleared in place so that the clear button's emptiness
							// check matches what the server now holds.
							items.clear();
							collectAdapter.notifyDataSetChanged();
							listView.setVisibility(View.GONE);
							whiteLayout.setVisibility(View.VISIBLE);
							loadingBar.setVisibility(View.GONE);
							noDataText.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(MycollectActivity.this, "操作失败",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(MycollectActivity.this, "操作失败",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		};
	}

	private void loadCollects() {
		// 进入本页面默认就刷新一次数据
		whiteLayout.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.VISIBLE);
		noDataText.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		new Thread() {
			public void run() {
				DataManager dataManager = DataManager.getInstance();
				String json = dataManager.getCollect();
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = json;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Runs clearCollect off the main thread; the reply is tagged what=1, so handleMessage sends it
	 * to the clear branch and not the list branch.
	 */
	final void clearAll() {
		new Thread() {
			public void run() {
				DataManager dataManager = DataManager.getInstance();
				String json = dataManager.clearCollect();
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = json;
				handler.sendMessage(msg);
			};
		}.start();
	}

	public void showClearConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示:");
		builder.setMessage("您确定要删除全部收藏吗吗");
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The positive button only starts the server call. The local list is emptied only
				// when the success reply comes back.
				clearAll();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * This is an inner class so that onReceive can reach the activity's loadCollects. It registers
	 * through the context given to its constructor, which is the activity itself.
	 */
	class CollectReceiver extends BroadcastReceiver {
		private Context context;

		public CollectReceiver(Context context) {
			this.context = context;
		}

		public void register(String Action) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Action);
			// Each call to register adds another registration of this receiver; onCreate calls it
			// once.
			context.registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again here, even though the filter holds only the one action
			// passed to register.
			if (intent.getAction().equals("collectupdateflag")) {
				loadCollects();
			}
		}

	}

}
