/*
 * Lists the images in MainClass.mediaImageList, each with a numbered label, a thumbnail drawn by
 * the shared imageLoader, and an upload progress bar. For each row it checks three upload lists in
 * order: the main one, the SkyDrive one and the Google Drive one. The first list that holds the
 * image's path supplies the progress.
 */
package com.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.MediaImageInformation;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.FileUploadingInfo;
import com.garsato.cloud.googledrive.GoogleDriveController;
import com.garsato.cloud.skydrive.CGetSkyDriveRootList;

public class CustomBaseAdapterMultimedia extends BaseAdapter {
	private Context context;
	MainClass mainClass;
	CGetSkyDriveRootList cGetSkyDriveRootList;
	/**
	 * Stores the Google Drive and SkyDrive singletons and calls setPhotoLoader, so getView can
	 * read them for every row.
	 */
	public CustomBaseAdapterMultimedia(Context c) {
		context = c;
		mainClass = MainClass.getMainObj();
		mainClass.googleDrive = GoogleDriveController.getObj();		
		mainClass.setPhotoLoader();
		cGetSkyDriveRootList=CGetSkyDriveRootList.getSkyDriveRootList();
	}

	public int getCount() {
		return mainClass.mediaImageList.size();
	}


	public Object getItem(int position) {
		return mainClass.mediaImageList.get(position);
	}


	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item, viewGroup, false);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.progressBar=(ProgressBar) convertView.findViewById(com.tordarex.wind.R.id.progressBar1);
			
			holder.position = position;
			holder.progressBar.setTag(position);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MediaImageInformation mediaImageInformation = null;
		// If the list has shrunk below this position, the caught exception leaves the info null
		// and the row is returned without binding.
		try {
			mediaImageInformation = mainClass.mediaImageList.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mediaImageInformation != null) {
			// This probe holds only the image path and is what contains and indexOf compare
			// against, so matching depends on how FileUploadingInfo defines equality.
			FileUploadingInfo fileTemp=new FileUploadingInfo();
			fileTemp.setFilePath(mediaImageInformation.getImagePath());
			if (mainClass.uploadingFileList
					.size() > 0
					&& mainClass.uploadingFileList
							.contains(fileTemp)&&mainClass.mediaImageList.contains(mediaImageInformation)) {
				
				
				fileTemp  = mainClass.uploadingFileList
						.get(mainClass.uploadingFileList
								.indexOf(fileTemp));
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress((int)fileTemp.getUploadStatus());
				
			}
			else if(cGetSkyDriveRootList.uploadingFileListForSkyDrive
					.size() > 0
					&& cGetSkyDriveRootList.uploadingFileListForSkyDrive
							.contains(fileTemp)&&mainClass.mediaImageList.contains(mediaImageInformation))
			{
				fileTemp  = cGetSkyDriveRootList.uploadingFileListForSkyDrive
						.get(cGetSkyDriveRootList.uploadingFileListForSkyDrive
								.indexOf(fileTemp));
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress((int)fileTemp.getUploadStatus());
			}else if(mainClass.googleDrive.uploadingFileList
					.size() > 0
					&& mainClass.googleDrive.uploadingFileList
							.contains(fileTemp)&&mainClass.mediaImageList.contains(mediaImageInformation))
			{
				
				fileTemp  = mainClass.googleDrive.uploadingFileList
						.get(mainClass.googleDrive.uploadingFileList
								.indexOf(fileTemp));
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress((int)fileTemp.getUploadStatus());
				
			}
			else{
				// No upload list holds this path, so the bar is hidden; its progress is taken from
				// the fresh probe.
				holder.progressBar.setVisibility(View.INVISIBLE);	
				 holder.progressBar.setProgress((int)fileTemp.getUploadStatus());
				} 
			// The label number is one-based: position 0 is shown as 1 after the photo string.
			position++;
			holder.text
					.setText(CollabUtility
							.getStringResource(
									context.getResources(),
									R.string.CustomBaseAdapterMultimedia_PHOTO)
							+ position);
			mainClass.imageLoader.DisplayImage(
					mediaImageInformation.getImagePath(), holder.image);
			// The holder is stored only here, after binding, and a recycled row reads it back
			// through getTag.
			convertView.setTag(holder);
		}
		return convertView;
	}

	class ViewHolder {
		TextView text;
		ImageView image;
		ProgressBar progressBar;
		int position;
	}
}
