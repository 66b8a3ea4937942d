/*
 * Shows a participant list with a status icon, a chat icon and a file-transfer icon per row, each
 * drawn from a resource id stored on the PojoGetParticipantListUser. The chat and file-transfer
 * icons are visible only when main.featureList contains the matching feature. Every bind stores
 * the row position in each icon's tag and attaches fresh click listeners, and each listener reads
 * that tag to find its user in rowitem. notifyDataSetChanged sorts rowitem in place before
 * refreshing, so positions and tags always refer to the sorted order.
 */
package com.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.AppVariables;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Pojo.PojoGetParticipantListUser;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.xmppfiletransfer.CXmppFileTransferManager;

import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;

public class ParticipantListAdapter extends BaseAdapter {
	public class ViewHolder {
		TextView senderText;
		ImageView chatImage;
		ImageView fileTransferImage;
		ImageView displayStatus;
		Integer pos;
	}

	/**
	 * This is the caller's own list object, so the sort in notifyDataSetChanged reorders it for
	 * the caller too.
	 */
	List<PojoGetParticipantListUser> rowitem;
	protected static final String Tag = "ParticipantListAdapter";
	private Context context;
	/**
	 * Kept as a field but only meaningful during one getView call; the listeners use view tags,
	 * not this field.
	 */
	ViewHolder holder = null;
	MainClass main;
	CXmppFileTransferManager xmppFileManager;

	public ParticipantListAdapter(Context applicationContext, List<PojoGetParticipantListUser> listOfName) {
		context = applicationContext;
		this.rowitem = listOfName;
		this.main = MainClass.getMainObj();
		xmppFileManager = main.getXMPPTransferManager();
	}

	@Override
	public int getCount() {
		return rowitem.size();
	}

	@Override
	public Object getItem(int position) {
		return rowitem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the index of the first element equal to the one at position. This equals
		// position unless an earlier element compares equal to it.
		return rowitem.indexOf(getItem(position));
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		PojoGetParticipantListUser entry = null;

		// An out-of-range position leaves entry null. The row still gets new tags and listeners,
		// but keeps its previous text and icons.
		try {
			entry = rowitem.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item, null);

			holder = new ViewHolder();

			holder.senderText = (TextView) convertView.findViewById(R.id.locationtext);
			holder.chatImage = (ImageView) convertView.findViewById(R.id.chatIcon);
			holder.displayStatus = (ImageView) convertView.findViewById(R.id.displayStatus);
			holder.fileTransferImage = (ImageView) convertView.findViewById(R.id.fileShareIcon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, not only on inflation, because recycled views would otherwise keep an
		// earlier row's position in the tags the listeners read.
		holder.pos = position;
		holder.chatImage.setTag(holder.pos);
		holder.displayStatus.setTag(holder.pos);
		holder.fileTransferImage.setTag(holder.pos);
		if (entry != null) {
			String name = entry.getUserName();
			int imageStatus = entry.getStatusImage();
			int chatimage = entry.getImg();
			int fileShareImage = entry.getFileStatusImage();

			holder.displayStatus.setImageResource(imageStatus);
			holder.chatImage.setImageResource(chatimage);
			holder.fileTransferImage.setImageResource(fileShareImage);

			holder.senderText.setText(name);
			// The lookup builds a new PojoFeature, so it depends on PojoFeature equality rather
			// than identity.
			if(main.featureList.contains(new PojoFeature(EFeature.Chat)))
			 holder.chatImage.setVisibility(ImageView.VISIBLE);
                        else
                         holder.chatImage.setVisibility(ImageView.INVISIBLE);
                        
                        if(main.featureList.contains(new PojoFeature(EFeature.FileTransfer)))
                         holder.fileTransferImage.setVisibility(ImageView.VISIBLE);
                        else
                         holder.fileTransferImage.setVisibility(ImageView.INVISIBLE);
                        
		}

		// Each bind replaces the previous listener, so a recycled view never acts on a stale row.
		holder.chatImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chat starts only if the Chat feature is present, the participant list is not
				// blocked for DND, and chat is enabled. Otherwise the tap does nothing.
				if (main.featureList.contains(new PojoFeature(EFeature.Chat)) && !main.blockedForDNDForPlist() && main.isChatEnabled) {
					int selection = (Integer) v.getTag();
					PojoGetParticipantListUser tempSelectedUser = ParticipantListAdapter.this.rowitem.get(selection);
					String senderName = tempSelectedUser.getUserName();
					String fullSenderName = senderName + "@" + main.appVariable.mstrLocationIp;
					Presence receiverPresence = main.login.getRoster().getPresence(fullSenderName);
					// Any presence other than available ends the tap silently.
					if (receiverPresence.getType() == Presence.Type.available) {
						// The Jabber id must contain "/" after its first character. The resource
						// is the text after the last "/", so "alice@host/touchpad" yields
						// "touchpad" and gets the guest-mode toast.
						if (tempSelectedUser.getJabberID() != null && tempSelectedUser.getJabberID().lastIndexOf("/") > 0) {
							String from = tempSelectedUser.getJabberID();
							String resource = from.substring(from.lastIndexOf("/") + 1);
							if(!resource.equalsIgnoreCase("touchpad")){
								// The user object now carries the active chat icon, which appears
								// on the next bind.
								tempSelectedUser.setImg(R.drawable.chatsmallactiveon);
								String userName = main.login.connection.getUser();
								main.getChatMessage(context, fullSenderName, userName);
								main.chatStatus = true;
								Log.v(Tag, "Reciever >>" + senderName + "<< Presence status >>" + receiverPresence + "<< Sender >>" + fullSenderName);
								Log.v(Tag, "Reciever is " + receiverPresence.getType());
								// Called before the indexOf below, so chatSelectedPosition is
								// looked up after this call; indexOf gives -1 if the name is
								// absent.
								main.addSelectedUserForChat(senderName);
								main.chatSelectedUser = senderName;
								main.chatSelectedPosition = main.listOfChatUser.indexOf(senderName);
								main .setChatView(context);
							}
							else{
								CollabUtility.showThreadFreeToastLong(context, CollabUtility.getResourceString(context,R.string.PARTICIPANT_THIS_USER_IS_IN_GUEST_MODE_CHAT_CAN_NOT_START_WITH_THIS_USER));
							}
						}
					}
				}
			}
		});
		holder.displayStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int selection = (Integer) v.getTag();
				String name = rowitem.get(selection).getUserName();
				String ip = main.appVariable.mstrLocationIp;
				String jabberId = name + "@" + ip;
				Log.v(Tag, "p3FInalStatus is " + main.p3FinalStatus);
				Log.v(Tag, "userType is " + main.appVariable.userType.name());
				// Only a presentation admin can act here, and only on a participant whose name is
				// neither the admin name nor the master name.
				if(main.appVariable.userType == AppVariables.UserType.PRESENTATION_ADMIN) {
					boolean tempClient = !name.equals(main.appVariable.getAdminName(true)) && !name.equals(main.appVariable.getMasterName());

					if (tempClient) {
						Log.v("JabberID IS ", "" + jabberId);
						if(!main.blockedForDNDForPlist())
						{
							main.sendMessage(8, jabberId);
						}
					}
				}
			}
		});
		holder.fileTransferImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int selection = (Integer) v.getTag();
				PojoGetParticipantListUser tempSelectedUser = ParticipantListAdapter.this.rowitem.get(selection);
				if (!main.blockedForDNDForPlist()) {
					// The target Jabber id is stored on the shared xmppFileManager before any
					// dialog or chooser opens.
					xmppFileManager.NameWithJabberID = "";
					xmppFileManager.NameWithJabberID = tempSelectedUser.getJabberID();
					Log.v(Tag, "Filetransfer Reciever Jabberid :" + xmppFileManager.NameWithJabberID);
					String username = main.login.getBareUsername(xmppFileManager.NameWithJabberID);
					// The admin user is offered the cloud option dialog instead of the file
					// chooser.
					if (main.appVariable.getAdminName(true).equals(username)) {
						main.showCloudOptionDialog();
					} else {
						// Same resource rule as chat: a "touchpad" resource gets the guest-mode
						// toast instead of the chooser.
						if (tempSelectedUser.getJabberID() != null && tempSelectedUser.getJabberID().lastIndexOf("/") > 0) {
							String from = tempSelectedUser.getJabberID();
							String resource = from.substring(from.lastIndexOf("/") + 1);
							if(resource != null || resource.length() > 0) {
								if(!resource.equalsIgnoreCase("touchpad")){
									main.showFileChooser(MainClass.ShareTo.FILE_SELECT_CODE_ONETOONE);
								}
								else{
									CollabUtility.showThreadFreeToastLong(context, CollabUtility.getResourceString(context,R.string.PARTICIPANT_THIS_USER_IS_IN_GUEST_MODE_FILE_TRANSFER_CAN_NOT_START_WITH_THIS_USER));
								}
							}
						}
					}
				}
			}
		});
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Sorted by PojoGetParticipantListUser's natural ordering before the base refresh, so rows
		// are bound in sorted order.
		Collections.sort(rowitem);
		super.notifyDataSetChanged();
	}
}
