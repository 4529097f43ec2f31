/*
 * Lists the user's messages with their content, the day part of their timestamp and a read state.
 * A status of 0 shows "未读" in the theme color, and any other value shows "已读" in the normal text
 * color. Tapping the read area marks the message read in the list, refreshes the rows, and then
 * asks AccountService on a new thread to delete the message on the server.
 */
package com.belrerel.yanwenzi.business.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.model.MessageModel;
import com.belrerel.yanwenzi.business.service.AccountService;
import com.belrerel.yanwenzi.common.util.DateUtil;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
	
	public List<MessageModel> messages = new ArrayList<MessageModel>();
	
	public Context context;
	
	public MessageAdapter(Context context,List<MessageModel> messages){
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		MessageViewHolder holder;
		if(view == null){
			view = LayoutInflater.from(this.context).inflate(R.layout.message_item, null);
			holder = new MessageViewHolder();
			holder.content = (TextView) view.findViewById(R.id.msg_content);
			holder.date = (TextView) view.findViewById(R.id.msg_date);
			holder.readStatus = (TextView) view.findViewById(R.id.msg_read);
			holder.readLayout = (LinearLayout) view.findViewById(R.id.layout_read);
			view.setTag(holder);
		}else{
			holder = (MessageViewHolder) view.getTag();
		}
		
		
		// Dates are stored as yyyyMMddHHmmss and shown as yyyy-MM-dd, so the time part is dropped.
		// An empty date shows blank.
		try {
			if(!StringUtils.isEmpty(messages.get(position).getDate())){
				Date dateD = DateUtil.parse2(messages.get(position).getDate(), "yyyyMMddHHmmss");
				holder.date.setText(DateUtil.format2(dateD, "yyyy-MM-dd"));
			} else {
				holder.date.setText("");
			}
		} catch (ParseException e) {
			holder.date.setText("");
		}

		holder.content.setText(messages.get(position).getContent());
		// Only status 0 counts as unread, and markRead sets 1.
		if (messages.get(position).getStatus() == 0) {
			holder.readStatus.setText("未读");
			holder.readStatus.setTextColor(PreferenceUtil.getInt(context, "themecolor", -6563947));
		} else {
			holder.readStatus.setText("已读");
			holder.readStatus.setTextColor(context.getResources().getColor(R.color.text_color));
		}
		
		// Captured as final for the click listener, so the listener acts on the message shown when
		// this row was bound.
		final String id = messages.get(position).getId();
		holder.readLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The local state changes first and the list redraws right away. The server call
				// follows on its own thread, and its result is never checked.
				markRead(id);
				notifyDataSetChanged();
				
				new Thread(){
					@Override
					public void run() {
						AccountService.getInstance().deleteMessage(id);
					}
				}.start();
				
			}
		});
		
		return view;
	}
	
	class MessageViewHolder{
		TextView content;
		TextView date;
		TextView readStatus;
		LinearLayout readLayout;
	}
	
	/**
	 * Linear search by id that stops at the first match. An unknown id leaves the list unchanged.
	 */
	private void markRead(String id) {
		for (int i = 0; i < messages.size(); i++) {
			MessageModel message = messages.get(i);
			if(message.getId().equals(id)){
				message.setStatus(1);
				messages.set(i, message);
				break;
			}
		}
	}

}
