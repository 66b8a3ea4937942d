/*
 * Shows a chat's messages, one row per PojoGetChatData, choosing the sender or receiver half of a
 * single layout by comparing bare user names. The row count is a snapshot refreshed by
 * notifyDataSetChanged, and each getView call inflates a new row.
 */
package com.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.PojoGetChatData;

import java.util.ArrayList;

public class ChatListAdapter extends BaseAdapter {

	ViewHolder holder;
	Context context;
	String object1;
	String message = null;
	String senderAddress=null;
	ArrayList<PojoGetChatData> senderMess;
	MainClass main;

	/**
	 * The XMPP thread adds messages at any time; the list shows the count taken when it was last
	 * told of a change.
	 */
	int count;

	public ChatListAdapter(Context context, ArrayList<PojoGetChatData> rowItem) {
		this.context = context;
		this.senderMess = rowItem;
		main = MainClass.getMainObj();
		count = rowItem.size();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public void notifyDataSetChanged() {
		// Taken before the super call so the ListView gets the new size when it asks for getCount
		// after the change.
		count = senderMess.size();
		super.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return senderMess.get(position);
	}

	@Override
	public long getItemId(int position) {
		return senderMess.indexOf(senderMess.get(position));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		if (view == null) {
			// A row is inflated on every call and the recycled convertView is not used, so rows
			// carry no state from earlier messages.
			view = mInflater.inflate(R.layout.chat_list_receiver, null);
			holder = new ViewHolder();
			
			// Rows are filled only while logged in, because the user name comes from the live
			// connection; otherwise the inflated layout is returned unfilled.
			if (main.isLoggedIn()) {

				String userName = main.login.getBareUsername(main.login.connection
						.getUser().toString());
				message = senderMess.get(position).getMessage();
				senderAddress = senderMess.get(position).getMeFrom();
				String sender_Name = main.login.getBareUsername(senderAddress);

				RelativeLayout rlSender = (RelativeLayout) view
						.findViewById(R.id.senderRow);
				RelativeLayout rlRcvr = (RelativeLayout) view
						.findViewById(R.id.rcvrRow);
				
				// When the sender's bare name equals the logged-in user's, the message goes in the
				// sender row; any other sender uses the receiver row.
				if (userName.equals(sender_Name)) {
					rlSender.setVisibility(View.VISIBLE);
					rlRcvr.setVisibility(View.GONE);
					holder.mess = (TextView) view.findViewById(R.id.message_text);
					holder.name = (TextView) view.findViewById(R.id.user_sender_Name);
					view.setTag(holder);					
					holder.mess.setText(message);
					holder.name.setText(sender_Name);
				}  else if(!userName.equals(sender_Name)) {
					rlSender.setVisibility(View.GONE);
					rlRcvr.setVisibility(View.VISIBLE);	
					holder.mess= (TextView) view.findViewById(R.id.rcvr_msg);
					holder.name=(TextView) view.findViewById(R.id.rcvr_name);
					view.setTag(holder);					
					holder.mess.setText(message);
					holder.name.setText(sender_Name);			
				}				
			}
		} 
		// Setting a listener makes the row clickable, so the row takes the taps itself, and the
		// empty body does nothing with them.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return view;
	}

	class ViewHolder {
		TextView mess, name;
		int position;
	}

}
