/*
 * Shows box entries as a plain list of names and opens the chosen entry's page in BoxWebActivity.
 * onCreateView builds the adapter over names, asks the host BoxActivity to show its loading state
 * and starts loadBoxContent, whose reply arrives in the handler. On success the handler flattens
 * the groups into boxes and rebuilds names in the same order, so one list position indexes both
 * lists. A click stamps the entry with the device IMEI, version and product id, records the click
 * through recordBoxClick, then opens the entry's clickUrl with its name as the title.
 */
package com.belrerel.yanwenzi.business.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.DeviceInfo;
import com.belrerel.yanwenzi.business.activity.main.BoxActivity;
import com.belrerel.yanwenzi.business.activity.main.BoxWebActivity;
import com.belrerel.yanwenzi.business.model.BoxModel;
import com.belrerel.yanwenzi.business.service.BoxService;

import java.util.ArrayList;
import java.util.List;

/**
 * 优品小屋：盒子内容（上、中、下三组）列表，点击打开网页
 */
public class BoxFragment extends Fragment {

	/* 盒子内容接口的产品编号 */
	private static final int PRODUCT_ID = 1;

	private ListView listView;
	/**
	 * boxes and names are parallel lists: row i in the ListView shows names.get(i) and opens
	 * boxes.get(i).
	 */
	private List<BoxModel> boxes = new ArrayList<BoxModel>();
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	public static BoxFragment newInstance() {
		return new BoxFragment();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The reply can arrive after the fragment has left its activity; with no activity
			// there is nothing to update, so the message is dropped.
			BoxActivity activity = (BoxActivity) getActivity();
			if (activity == null) {
				return;
			}
			if (msg.what == 1) {
				boxes.clear();
				names.clear();
				// Groups are concatenated in the order received, e.g. groups of 2, 3 and 1 entries
				// give 6 rows.
				for (List<BoxModel> group : (List<List<BoxModel>>) msg.obj) {
					boxes.addAll(group);
				}
				for (BoxModel box : boxes) {
					names.add(box.getName());
				}
				// The adapter holds the same names list, so changing it and notifying refreshes
				// the rows without building a new adapter.
				adapter.notifyDataSetChanged();
				activity.showContent();
			} else {
				activity.showError();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_box, container, false);
		listView = (ListView) view.findViewById(R.id.box_listview);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				BoxModel box = boxes.get(position);
				box.setImei(DeviceInfo.loadImei(getActivity()));
				box.setVersion(DeviceInfo.versionName);
				box.setServiceId(PRODUCT_ID);
				// A new Handler is passed, so nothing here acts on the reply to the click record.
				BoxService.getInstance().recordBoxClick(new Handler(), box, System.currentTimeMillis(), "");

				Intent intent = new Intent(getActivity(), BoxWebActivity.class);
				intent.putExtra("url", box.getClickUrl());
				intent.putExtra("title", box.getName());
				startActivity(intent);
			}
		});

		((BoxActivity) getActivity()).showLoading();
		// The reply comes back as what 1 with the groups in obj, or any other what for failure,
		// which shows the activity's error state.
		BoxService.getInstance().loadBoxContent(handler, DeviceInfo.loadImei(getActivity()), PRODUCT_ID);
		return view;
	}
}
