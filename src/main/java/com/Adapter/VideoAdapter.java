/*
 * Lists MainClass.mediaVideoList as selectable rows with name, extension, file size and an upload
 * progress bar. Selection state is the shared MainClass.mediaController.multSelectionList of row
 * positions. getView draws checkmarks from it, toggleChecked edits it and redraws, and
 * getCheckedItems maps it back to documents. Taps and long presses are passed to listeners
 * registered through the two setter methods. Upload progress comes from three upload lists:
 * MainClass's, SkyDrive's and Google Drive's.
 */
package com.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Welnonex.collab8.CMultimediaActivity;
import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.Listener.IVideoListItemCheckedListener;
import com.CalraDor.collab8.Pojo.MediaDocumentInformation;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.FileUploadingInfo;
import com.garsato.cloud.skydrive.CGetSkyDriveRootList;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class VideoAdapter extends BaseAdapter{
	private Context context;
	
	MainClass mainClass ;
	CGetSkyDriveRootList cGetSkyDriveRootList;
	public VideoAdapter(Context context){
		this.context = context;
		mainClass = MainClass.getMainObj();
		this.cGetSkyDriveRootList=CGetSkyDriveRootList.getSkyDriveRootList();
	}
	@Override
	public int getCount() {
		return mainClass.mediaVideoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mainClass.mediaVideoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		int pagePosition=position;
		if(convertView==null)
		{
			LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.video_list_item, viewGroup, false);
			holder = new ViewHolder();
			holder.tvPdfName =(TextView) convertView.findViewById(R.id.mult_mediaFileName);
			holder.progressBar=(ProgressBar) convertView.findViewById(R.id.mult_progressBar1);
			holder.chkSelection=(ImageView) convertView.findViewById(R.id.mult_chkSelection);
			holder.tvFileType=(TextView) convertView.findViewById(R.id.txtFileType);
			holder.tvFileSize=(TextView) convertView.findViewById(R.id.txtFileSize);
			holder.position=pagePosition;
			holder.rlItemHolder =(RelativeLayout) convertView.findViewById(R.id.rlRowHolder);
			holder.progressBar.setTag(holder.position);
			convertView.setTag(holder);
		}
		else	
		{
			holder = (ViewHolder) convertView.getTag();
		}

		MediaDocumentInformation mediaDocumentInformation=null;

		// An out-of-range position is caught here. The row is left unbound and, if newly inflated,
		// without click handlers.
		try {
			mediaDocumentInformation =  mainClass.mediaVideoList.get(pagePosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (mediaDocumentInformation!=null) {
			String mediaFilename = mediaDocumentInformation.getDocName();
			
			// Value for Uploading file status 
			FileUploadingInfo fileTemp = new FileUploadingInfo();
			fileTemp.setFilePath(mediaDocumentInformation.getDocPath());

			// The lists are checked in the order MainClass, SkyDrive, Google Drive, and the first
			// one holding the path supplies the progress. The size checks only skip contains on
			// empty lists.
			if(mainClass.uploadingFileList.size()>0 && mainClass.uploadingFileList.contains(fileTemp) && mainClass.mediaVideoList.contains(mediaDocumentInformation)){
				FileUploadingInfo fileTemp1= mainClass.uploadingFileList.get(mainClass.uploadingFileList.indexOf(fileTemp));
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress((int) fileTemp1.getUploadStatus());

			}else if((cGetSkyDriveRootList.uploadingFileListForSkyDrive.size()>0) && cGetSkyDriveRootList.uploadingFileListForSkyDrive.contains(fileTemp) && mainClass.mediaVideoList.contains(mediaDocumentInformation)){
				fileTemp= cGetSkyDriveRootList.uploadingFileListForSkyDrive.get(cGetSkyDriveRootList.uploadingFileListForSkyDrive.indexOf(fileTemp));
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress((int) fileTemp.getUploadStatus());

			}else if((mainClass.googleDrive.uploadingFileList.size()>0)&&mainClass.googleDrive.uploadingFileList.contains(fileTemp) && mainClass.mediaVideoList.contains(mediaDocumentInformation)){
				fileTemp = mainClass.googleDrive.uploadingFileList.get(mainClass.googleDrive.uploadingFileList.indexOf(fileTemp));

				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress((int) fileTemp.getUploadStatus());
			}else{
				holder.progressBar.setVisibility(View.INVISIBLE);
				// Setting the hidden bar from the fresh probe overwrites progress that a recycled
				// row carried from another file.
				holder.progressBar.setProgress((int) fileTemp.getUploadStatus());
			}

			// File.length() returns 0 for a missing file, so the size shown is whatever
			// readableFileSize gives for 0.
			File file = new File(mediaDocumentInformation.getDocPath());
			
			holder.tvPdfName.setText(mediaFilename);
			holder.tvFileType.setText(FilenameUtils.getExtension(file.getName()));
			holder.tvFileSize.setText(CollabUtility.readableFileSize(file.length()));
			holder.position = position;
			
			// contains boxes the position to an Integer and compares by value, so a stored 3 marks
			// row 3 as checked.
			if(mainClass.mediaController.multSelectionList.contains(position))
			{
				holder.chkSelection.setImageResource(R.drawable.btn_check_on);
				holder.rlItemHolder.setBackgroundColor(Color.argb(77, 216, 216, 216));
			}
			else
			{
				holder.chkSelection.setImageResource(R.drawable.btn_check_off);
				holder.rlItemHolder.setBackgroundColor(Color.TRANSPARENT);
			}
			// The holder is set as the tag so the handlers below read holderdata.position, which
			// was just updated to this row.
			holder.rlItemHolder.setTag(holder);
			holder.rlItemHolder.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					ViewHolder holderdata = (ViewHolder) v.getTag();
					// checked reports whether the row was already selected before this tap. The
					// handler itself does not call toggleChecked and leaves that to the listener.
					Boolean checked=false;
					if(mainClass.mediaController.multSelectionList.contains(holderdata.position))
					{ checked=true;}
					if (itemCheckedListener != null) {
						itemCheckedListener.onVideoListItemChecked(holderdata.position, checked);
					} 
				}
			});
			holder.rlItemHolder.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				ViewHolder holderdata = (ViewHolder) v.getTag();
				mediaItemLongClicked.onLongPressed(MediaFileType.Video, holderdata.position);
				// Returning true consumes the long press so the click listener does not also fire.
				return true;
			}
		});
		}
		
		return convertView;

	}

	 class ViewHolder {
		TextView tvPdfName;
		ImageView chkSelection;
		TextView tvFileType;
		TextView tvFileSize;
		int position;
		RelativeLayout rlItemHolder;
		ProgressBar progressBar;
	}

	 IVideoListItemCheckedListener itemCheckedListener;
		/**
		 * The click handler skips the call when no listener has been registered here.
		 */
		public void setIVideoListItemCheckedListener(IVideoListItemCheckedListener listener)
		{
			itemCheckedListener=listener;
		}
		
		CMultimediaActivity.MediaItemLongClicked mediaItemLongClicked;
		public void onItemLongClickListener(CMultimediaActivity.MediaItemLongClicked listener)
		{
			mediaItemLongClicked=listener;
		}

	/**
	 * Adds the position if absent and removes it if present, then redraws. With [2, 5], toggling 5
	 * gives [2] and toggling 3 gives [2, 3].
	 */
	public void toggleChecked(int position) {
		
		if(mainClass.mediaController.multSelectionList.size()>0)
		{
			if(mainClass.mediaController.multSelectionList.contains(position))
			{
				try{
				// Removal goes through indexOf because remove(int) on an ArrayList<Integer>
				// removes by index, so remove(position) would drop the element at that index
				// instead.
				int index= mainClass.mediaController.multSelectionList.indexOf(position);				
				mainClass.mediaController.multSelectionList.remove(index);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			else
			{				
				mainClass.mediaController.multSelectionList.add(position);
			}
		}
		else
		{			
			mainClass.mediaController.multSelectionList.add(position);
		}
		notifyDataSetChanged();
	}

	public ArrayList<Integer> getCheckedItemPositions() {
		// Returns the shared list itself, so callers that edit it change the selection everywhere
		// it is used.
		return mainClass.mediaController.multSelectionList;
	}

	public ArrayList<MediaDocumentInformation> getCheckedItems() {
		

		ArrayList<MediaDocumentInformation> checkedItemsList = new ArrayList<MediaDocumentInformation>();
		// Items come out in the order they were selected, not in list order. Each stored position
		// must be below mediaVideoList's size, or get throws.
		for(int i= 0; i<mainClass.mediaController.multSelectionList.size();i++)
		{
			Integer selectedPosition = mainClass.mediaController.multSelectionList.get(i);
			if(selectedPosition!=null && mainClass.mediaVideoList.get(selectedPosition)!=null)
			checkedItemsList.add(mainClass.mediaVideoList.get(selectedPosition));
		}
		return checkedItemsList;
	}
}
