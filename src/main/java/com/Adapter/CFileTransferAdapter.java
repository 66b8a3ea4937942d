/*
 * Lists the file transfers kept in the XMPP transfer manager's shared list, one row per transfer,
 * and turns the row buttons into actions on that transfer. getView recycles rows through
 * ViewHolder. setFileTransferDetails hands each transfer the row's progress bar and two text
 * views, sets the labels, and chooses which of the Save, Cancel, Open and Remove buttons show from
 * the transfer's direction and status. Each button carries the transfer's stream ID as its tag,
 * and the four shared click listeners look the transfer up again by that ID at click time rather
 * than by row position. The row count changes only through notifyDataSetChanged.
 */
package com.Adapter;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.xmppfiletransfer.CXmppFileTransferManager;
import com.garsato.xmppfiletransfer.PojoXmppFile;
import com.garsato.xmppfiletransfer.PojoXmppFile.ProgressStatus;
import com.garsato.xmppfiletransfer.PojoXmppFile.TransferType;

import java.io.File;

public class CFileTransferAdapter extends BaseAdapter {
	private static final String Tag = "CFileTransferAdapter";

	/**
	 * Shared with the transfer threads; every lookup in this adapter reads its fileListForXmpp
	 * directly rather than a copy.
	 */
	CXmppFileTransferManager xmppFileManager;
	private Context context;
	ListView listView;
	MainClass main;
	private int count;

	public CFileTransferAdapter(Context context, ListView listview) {
		this.context = context;
		main = MainClass.getMainObj();
		xmppFileManager = main.getXMPPTransferManager();
		listView = listview;
		count = xmppFileManager.fileListForXmpp.size();
	}

	@Override
	public int getCount() {
		// The transfer threads change the manager's shared list at any time, while ListView
		// requires the count to change only with notifyDataSetChanged, so the count is the one
		// taken there.
		return count;
	}

	@Override
	public void notifyDataSetChanged() {
		// The snapshot is taken before the super call, so the ListView sees the new size when it
		// rereads getCount on the change notice.
		count = xmppFileManager.fileListForXmpp.size();
		super.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		// Always null, and getItemId is always 0; nothing here reads items this way, because the
		// listeners fetch transfers by stream ID.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		Log.e(Tag, "getView");
		// A new row gets its views looked up once and the shared listeners attached. A recycled
		// row reuses the holder in its tag, and its listeners still fit because they read the
		// stream ID from the button at click time.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getInflatedLayoutView(viewGroup);
			setViewHolderReference(holder, convertView);
			setListeners(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setFileTransferDetails(holder, position);
		// For a fresh row this is where the holder is stored, so the next recycle of this view
		// finds it through getTag.
		convertView.setTag(holder);
		return convertView;
	}

	private void setFileTransferDetails(ViewHolder holder, int position) {

		PojoXmppFile pojoSaveXmppFile = null;

		// The shared list may have shrunk since the count snapshot; a position past its end leaves
		// the row's views as they were.
		if (xmppFileManager.fileListForXmpp.size() > position) {
			pojoSaveXmppFile = xmppFileManager.fileListForXmpp.get(position);
		}
		if (pojoSaveXmppFile != null) {
			// Each button's tag becomes this transfer's stream ID, which is all the click
			// listeners use to find it.
			setTag(holder, pojoSaveXmppFile.getStreamID());
			// These views go to the transfer the row shows now; the transfer it showed before
			// lets them go, so its progress no longer lands on this row.
			if (holder.shown != null && holder.shown.getPbTransferProgress() == holder.progressBar) {
				// The check above skips the detach when the old transfer's progress bar is no
				// longer this row's, so a row that has since taken that transfer keeps its views
				// attached.
				holder.shown.setPbTransferProgress(null);
				holder.shown.setTvProgress(null);
				holder.shown.setTvDataWritten(null);
			}
			// Remembered so the next bind of this recycled row can detach these views from this
			// transfer.
			holder.shown = pojoSaveXmppFile;
			pojoSaveXmppFile.setPbTransferProgress(holder.progressBar);
			pojoSaveXmppFile
					.setTvProgress(holder.textViewSetCurrentProgressStatus);

			pojoSaveXmppFile.setTvDataWritten(holder.textViewCurrentFileSize);

			holder.textUserName
					.setText(pojoSaveXmppFile.getFileSenderReceiverName());
			holder.textViewFileType.setText(pojoSaveXmppFile.getFileName());
			// The full size from getFullFileSize goes through parseIntToLong and readableFileSize
			// before it is shown.
			holder.textViewFileSize.setText(""
					+ CollabUtility.readableFileSize(CollabUtility
							.parseIntToLong(pojoSaveXmppFile
									.getFullFileSize())));
			
			TransferType dir = pojoSaveXmppFile.getTransferDirection();
			// Direction picks the button layout. Incoming shows Save until accepted and Open when
			// complete, outgoing shows only Cancel, and cloud incoming also offers Remove once
			// complete.
			switch (dir) {

			case INCOMING: {
				ProgressStatus downloadingStatus = pojoSaveXmppFile
						.getProgressStatus();
				int downloadPercentage = pojoSaveXmppFile
						.getPercentOfDownload();
				long dataRead = pojoSaveXmppFile.getDataWrite();

				holder.textFileDirection
						.setText(CollabUtility.getResourceString(
								context, R.string.FILE_TRANSFER_TEXT_FROM));

				// The bar is set one above the percentage, for example 0% draws 1 and 40% draws
				// 41; ProgressBar clamps any value above its maximum.
				holder.progressBar.setProgress(downloadPercentage + 1);
				holder.textViewSetCurrentProgressStatus
						.setText(downloadPercentage + "%");
				holder.textViewCurrentFileSize.setText(CollabUtility
						.readableFileSize(CollabUtility
								.parseIntToLong(dataRead)));
				// A completed download keeps only Open, so the received file can be viewed; Save,
				// Cancel and Remove are hidden.
				if (downloadingStatus == ProgressStatus.COMPLETED) {
					holder.saveFileBtn.setVisibility(View.GONE);
					holder.cancelFileBtn.setVisibility(View.GONE);
					holder.openFileBtn.setVisibility(View.VISIBLE);
					holder.removeFileBtn.setVisibility(View.GONE);
				} else if (downloadingStatus == ProgressStatus.INPPROGRESS) {
					holder.saveFileBtn.setVisibility(View.VISIBLE);
					// While bytes are flowing, Save is shown but cannot be pressed; only
					// REQUESTING below enables it.
					holder.saveFileBtn.setEnabled(false);
					if (holder.cancelFileBtn.getVisibility() != View.VISIBLE) {
						holder.cancelFileBtn.setVisibility(View.VISIBLE);
					}
					holder.openFileBtn.setVisibility(View.GONE);
					holder.removeFileBtn.setVisibility(View.GONE);
				} else if (downloadingStatus == ProgressStatus.REQUESTING) {
					holder.saveFileBtn.setVisibility(View.VISIBLE);
					// Only a requested, not yet accepted incoming transfer has an enabled Save,
					// and pressing it runs saveOnClickListener.
					holder.saveFileBtn.setEnabled(true);
					if (holder.cancelFileBtn.getVisibility() != View.VISIBLE) {
						holder.cancelFileBtn.setVisibility(View.VISIBLE);
					}
					holder.openFileBtn.setVisibility(View.GONE);
					holder.removeFileBtn.setVisibility(View.GONE);
				} else if (downloadingStatus == ProgressStatus.ACCEPTED) {
					holder.saveFileBtn.setVisibility(View.VISIBLE);
					holder.saveFileBtn.setEnabled(false);
					if (holder.cancelFileBtn.getVisibility() != View.VISIBLE) {
						holder.cancelFileBtn.setVisibility(View.VISIBLE);
					}
					holder.openFileBtn.setVisibility(View.GONE);
					holder.removeFileBtn.setVisibility(View.GONE);
				}
				break;
			}
			// Outgoing rows read no status: at every stage only Cancel is shown, and Save, Open
			// and Remove are hidden.
			case OUTGOING: {

				int downloadPercentage = pojoSaveXmppFile
						.getPercentOfDownload();
				long dataRead = pojoSaveXmppFile.getDataWrite();

				holder.textFileDirection.setText(CollabUtility
						.getResourceString(context, R.string.FILE_TRANSFER_TEXT_TO));

				holder.progressBar.setProgress(downloadPercentage + 1);
				holder.textViewSetCurrentProgressStatus
						.setText(downloadPercentage + "%");
				holder.textViewCurrentFileSize.setText(CollabUtility
						.readableFileSize(CollabUtility
								.parseIntToLong(dataRead)));

				holder.saveFileBtn.setVisibility(View.GONE);
				if (holder.cancelFileBtn.getVisibility() != View.VISIBLE) {
					holder.cancelFileBtn.setVisibility(View.VISIBLE);
				}
				holder.openFileBtn.setVisibility(View.GONE);
				holder.removeFileBtn.setVisibility(View.GONE);
				break;
			}

			// The progress display matches INCOMING. In the status branches, completion also
			// offers Remove, and REQUESTINGSIZE is handled like REQUESTING.
			case CLOUDINCOMING: {
				ProgressStatus downloadingStatus = pojoSaveXmppFile
						.getProgressStatus();
				int downloadPercentage = pojoSaveXmppFile
						.getPercentOfDownload();
				long dataRead = pojoSaveXmppFile.getDataWrite();
				holder.progressBar.setProgress(downloadPercentage + 1);
				holder.textViewSetCurrentProgressStatus
						.setText(downloadPercentage + "%");
				holder.textViewCurrentFileSize.setText(CollabUtility
						.readableFileSize(CollabUtility
								.parseIntToLong(dataRead)));
				if (downloadingStatus == ProgressStatus.COMPLETED) {
					holder.saveFileBtn.setVisibility(View.GONE);
					holder.cancelFileBtn.setVisibility(View.GONE);
					holder.openFileBtn.setVisibility(View.VISIBLE);
					// Remove is offered only for completed cloud downloads; its listener ends the
					// transfer through rejectTransferThread.
					holder.removeFileBtn.setVisibility(View.VISIBLE);
				} else if (downloadingStatus == ProgressStatus.INPPROGRESS) {
					holder.saveFileBtn.setVisibility(View.VISIBLE);
					holder.saveFileBtn.setEnabled(false);
					if (holder.cancelFileBtn.getVisibility() != View.VISIBLE) {
						holder.cancelFileBtn.setVisibility(View.VISIBLE);
					}
					holder.openFileBtn.setVisibility(View.GONE);
					holder.removeFileBtn.setVisibility(View.GONE);
				} else if (downloadingStatus == ProgressStatus.REQUESTING || downloadingStatus == ProgressStatus.REQUESTINGSIZE) {
					holder.saveFileBtn.setVisibility(View.VISIBLE);
					holder.saveFileBtn.setEnabled(true);
					if (holder.cancelFileBtn.getVisibility() != View.VISIBLE) {
						holder.cancelFileBtn.setVisibility(View.VISIBLE);
					}
					holder.openFileBtn.setVisibility(View.GONE);
					holder.removeFileBtn.setVisibility(View.GONE);
				} else if (downloadingStatus == ProgressStatus.ACCEPTED) {
					holder.saveFileBtn.setVisibility(View.VISIBLE);
					holder.saveFileBtn.setEnabled(false);
					if (holder.cancelFileBtn.getVisibility() != View.VISIBLE) {
						holder.cancelFileBtn.setVisibility(View.VISIBLE);
					}
					holder.removeFileBtn.setVisibility(View.GONE);
					holder.openFileBtn.setVisibility(View.GONE);
				}
				break;
			}
			}
		}
	}

	/**
	 * The ID is kept in the holder and copied onto all four buttons, because each listener
	 * receives only the clicked View and reads the ID from its tag.
	 */
	public void setTag(ViewHolder holder, String transferid) {
		holder.transferid = transferid;
		holder.saveFileBtn.setTag(holder.transferid);
		holder.cancelFileBtn.setTag(holder.transferid);
		holder.openFileBtn.setTag(holder.transferid);
		holder.removeFileBtn.setTag(holder.transferid);
	}

	/**
	 * Every row gets the same four listener instances; they tell rows apart only by the clicked
	 * button's tag, so no per-row state is captured.
	 */
	public void setListeners(ViewHolder holder) {
		// Save Button
		holder.saveFileBtn.setOnClickListener(saveOnClickListener);
		// cancelFileBtn button
		holder.cancelFileBtn.setOnClickListener(cancelOnClickListener);
		// Open Button
		holder.openFileBtn.setOnClickListener(openOnClickListener);
		// Remove Button
		holder.removeFileBtn.setOnClickListener(removeOnClickListener);
	}

	/**
	 * Accepts a requested incoming transfer. If no file is at the target path, or a cloud
	 * download's file there is empty, the status goes straight to ACCEPTED and the row is
	 * refreshed through updateToListRow; otherwise the user is asked whether to overwrite.
	 */
	View.OnClickListener saveOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String streamID = (String) v.getTag();
			// indexOf with a probe built by getDummy from the stream ID finds the live transfer.
			// The match depends on PojoXmppFile's equals, and -1 means the transfer has left the
			// list.
			int selection = xmppFileManager.fileListForXmpp
					.indexOf(PojoXmppFile.getDummy(streamID));

			// Both bounds are checked because the shared list can change between indexOf and get.
			if (selection >= 0 && xmppFileManager.fileListForXmpp.size() > selection) {
				final PojoXmppFile pojofile = xmppFileManager.fileListForXmpp
						.get(selection);

				File file = new File(pojofile.getFilePath());

				if (file.exists()) {
					// An existing zero-length file at a cloud download's path counts as nothing to
					// overwrite, so no prompt is shown.
					if(pojofile.getTransferDirection() == TransferType.CLOUDINCOMING && file.length() <= 0) {
						pojofile.setProgressStatus(ProgressStatus.ACCEPTED);
						xmppFileManager
						.updateToListRow(pojofile);
					} else {
						new AlertDialog.Builder(main.currentContext)
						.setTitle("File already exists!")
						.setMessage(
								"File already exists.Do you wish to overwrite?")
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									// Yes deletes the existing file before marking the transfer
									// ACCEPTED. No ends the transfer through rejectTransferThread
									// instead of saving.
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// user clicked yes
										new File(pojofile.getFilePath())
										.delete();
										pojofile.setProgressStatus(ProgressStatus.ACCEPTED);
										xmppFileManager
										.updateToListRow(pojofile);
									}
								})
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// user clicked no
										main.getXMPPTransferManager()
										.rejectTransferThread(
												pojofile);
									}
								}).setIcon(android.R.drawable.ic_dialog_alert)
								.show();	
					}
				} else {
					pojofile.setProgressStatus(ProgressStatus.ACCEPTED);
					xmppFileManager
							.updateToListRow(pojofile);
				}
			}
		}
	};
	/**
	 * Ends a transfer from either side. A cancel message goes to the peer only when the peer is
	 * not the admin JID and the transfer is outgoing and not yet INPPROGRESS; the local transfer
	 * is rejected in every case.
	 */
	View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String streamID = (String) v.getTag();
			int selection = xmppFileManager.fileListForXmpp
					.indexOf(PojoXmppFile.getDummy(streamID));
			if (selection >= 0 && xmppFileManager.fileListForXmpp.size() > selection) {
				PojoXmppFile pojofile = xmppFileManager.fileListForXmpp
						.get(selection);
				if (!main.getAdminJabberID().equals(
						pojofile.getNameWithFullJabberID())) {
					// The unbraced if governs only the message send below; rejectTransferThread
					// runs regardless of it.
					if (pojofile.getTransferDirection() == TransferType.OUTGOING && pojofile.getProgressStatus() != ProgressStatus.INPPROGRESS)
					main.getXMPPTransferManager().sendMessageForCancelFileTransfer(
							pojofile.getNameWithFullJabberID(),
							pojofile.getStreamID());
				}
				main.getXMPPTransferManager()
				.rejectTransferThread(pojofile);
				
			}
		}
	};
	/**
	 * Opens a finished file in whatever app handles its type, via ACTION_VIEW on a file URI.
	 */
	View.OnClickListener openOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String streamID = (String) v.getTag();
			int selection = xmppFileManager.fileListForXmpp
					.indexOf(PojoXmppFile.getDummy(streamID));
			if (selection >= 0 && xmppFileManager.fileListForXmpp.size() > selection) {
				// Get The file path
				String filePath = xmppFileManager.fileListForXmpp
						.get(selection).getFilePath();
				File file = new File(filePath);
				MimeTypeMap myMime = MimeTypeMap.getSingleton();
				Intent newIntent = new Intent(android.content.Intent.ACTION_VIEW);
				String mimeType = myMime.getMimeTypeFromExtension(MimeTypeMap
						.getFileExtensionFromUrl(file.getName()));
				if(mimeType == null)
				{
					mimeType = "*/*";
				}
				newIntent.setDataAndType(Uri.fromFile(file), mimeType);
				// If no activity can handle the intent, the exception is caught and a toast is
				// shown on main.currentContext instead.
				try {
					context.startActivity(newIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					CollabUtility.showThreadFreeToastLong(main.currentContext,
							"No application available to open the file!!");
				}
			}
		}
	};
	/**
	 * Removes a completed cloud download using the same rejectTransferThread call that Cancel
	 * uses.
	 */
	View.OnClickListener removeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String streamID = (String) v.getTag();
			int selection = xmppFileManager.fileListForXmpp
					.indexOf(PojoXmppFile.getDummy(streamID));
			if (selection >= 0 && xmppFileManager.fileListForXmpp.size() > selection) {
				PojoXmppFile pojofile = xmppFileManager.fileListForXmpp
						.get(selection);
				main.getXMPPTransferManager().rejectTransferThread(pojofile);
			}
		}
	};

	

	private View getInflatedLayoutView(ViewGroup viewGroup) {
		// Inflating against the parent with attachToRoot false gives the row the parent's layout
		// params and leaves attaching it to the ListView.
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.file_transfer_adapter, viewGroup, false);
		return view;
	}

	/**
	 * Looks up each row view once per inflated row; setListeners and setFileTransferDetails depend
	 * on all of these being set first.
	 */
	private void setViewHolderReference(ViewHolder holder, View convertView) {
		holder.textUserName = (TextView) convertView
				.findViewById(R.id.text_user_name);
		holder.textFileDirection = (TextView) convertView
				.findViewById(R.id.tvFileDirection);
		holder.textViewFileType = (TextView) convertView
				.findViewById(R.id.text_view_name_type);
		holder.textViewFileSize = (TextView) convertView
				.findViewById(R.id.text_view_full_size);
		holder.textViewCurrentFileSize = (TextView) convertView
				.findViewById(R.id.text_view_current_size);

		holder.progressBar = (ProgressBar) convertView
				.findViewById(R.id.seekBar1);
		holder.textViewSetCurrentProgressStatus = (TextView) convertView
				.findViewById(R.id.currentPercentageOfDownload);

		// Buttons
		holder.saveFileBtn = (Button) convertView.findViewById(R.id.savefilebtn);
		holder.cancelFileBtn = (Button) convertView.findViewById(R.id.cancelfilebtn);
		holder.openFileBtn = (Button) convertView.findViewById(R.id.openfilebtn);
		holder.removeFileBtn = (Button) convertView
				.findViewById(R.id.removefilebtn);

	}

	/**
	 * Per-row cache of views, held in the row's tag. transferid is the stream ID on the buttons,
	 * and shown is the transfer whose progress views this row currently holds.
	 */
	class ViewHolder {
		TextView textViewFileSize, textViewFileType, textFileDirection,
				textUserName;

		TextView textViewSetCurrentProgressStatus;
		TextView textViewCurrentFileSize;

		ProgressBar progressBar;
		Button saveFileBtn, cancelFileBtn, openFileBtn, removeFileBtn;
		String transferid;
		PojoXmppFile shown;
	}

}
