/*
 * Shows the images in MainClass.mediaImageListForGridView as a grid of thumbnails with check
 * boxes, keeping each item's selection flag on the shared object in step with its box. Select-all
 * and deselect-all are requested through two MainClass flags, photoAlbumListSelectAll and
 * isPhotoAlbumListDeselectAll, which getView applies to the whole list each time it binds a row. A
 * manual check change clears both flags. A long press on a thumbnail opens a cloud upload dialog
 * when a DropBox, Google Drive or OneDrive feature is present in MainClass.featureList.
 */
package com.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.MediaImageInformation;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.garsato.cloud.CNotificationDialogForUploadFile;
import com.garsato.cloud.FileUploadingInfo;
import com.garsato.cloud.skydrive.CGetSkyDriveRootList;

import java.io.File;

public class CCustomSelectedAlbumAdapter extends BaseAdapter {

	private Context mContext;
	MainClass mainClass;
	CGetSkyDriveRootList cGetSkyDriveRootList;

	public CCustomSelectedAlbumAdapter(Context c) {
		mContext = c;
		mainClass = MainClass.getMainObj(); 
		// Called in the constructor, so it comes before getView draws thumbnails through
		// mainClass.imageLoader.
		mainClass.setPhotoLoader();
		cGetSkyDriveRootList=CGetSkyDriveRootList.getSkyDriveRootList();

	}
	 
	public int getCount() {

		return mainClass.mediaImageListForGridView.size();
	}

	public Object getItem(int position) {

		return mainClass.mediaImageListForGridView.get(position);
	}

	public long getItemId(int position) {

		return position;
	} 

	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.photoalbumselecteditem, viewGroup, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.itemCheckBox);
			// Attached once per inflated view; it finds its item through the check box tag, which
			// getView rewrites on every bind.
			holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
				{
					int checkedPosition = (Integer) buttonView.getTag();
					// Reads isChecked from the button, so a setChecked during binding that changes
					// the box also runs this listener and clears both bulk-selection flags.
					mainClass.mediaImageListForGridView.get(checkedPosition).setSelection(buttonView.isChecked());
					mainClass.setUIChanged(true);
					// Any single change ends a pending select-all or deselect-all, so later binds
					// stop overriding the user's choice.
					mainClass.photoAlbumListSelectAll = false;
					mainClass.isPhotoAlbumListDeselectAll = false;

				}
				
			});
			convertView.setTag(holder);
			// Besides the holder in the default tag, the check box is also stored under the
			// R.id.itemCheckBox key.
			convertView.setTag(R.id.itemCheckBox,holder.checkbox);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// While the flag stays set, each bind walks the entire list, not just this row, and marks
		// every item selected.
		if (mainClass.photoAlbumListSelectAll) 
		{
			for (int i = 0; i < mainClass.mediaImageListForGridView.size(); i++) {
				mainClass.mediaImageListForGridView.get(i).setSelection(true);
			}
			mainClass.setUIChanged(true);
		}
		
		
		// If both flags are set, this loop runs second, so deselect wins and every item ends up
		// unselected.
		if (mainClass.isPhotoAlbumListDeselectAll) {
			for (int i = 0; i < mainClass.mediaImageListForGridView.size(); i++) {
				mainClass.mediaImageListForGridView.get(i).setSelection(false);
			}
			mainClass.setUIChanged(true);
		}

		try {
			
			// A position outside the list throws here and is caught, leaving this row's image and
			// check state as they were.
			MediaImageInformation mediaImageInformation = mainClass.mediaImageListForGridView.get(position);
			 
			// The tag is set before setChecked so that any listener call fired by setChecked reads
			// this bind's position.
			holder.checkbox.setTag(position); 
			
			mainClass.imageLoader.DisplayImage(mediaImageInformation.getImagePath(),holder.imageView);
			
			holder.checkbox.setChecked(mainClass.mediaImageListForGridView.get(position).isSelection());
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// Unlike the check box, this listener captures the bind's position directly and is
		// replaced on every bind.
		holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) 
			{
				// Offer a cloud upload of the image when a cloud feature is available
				String filePath =mainClass.mediaImageListForGridView.get(position).getImagePath();
				File fileupload = new File(filePath);
				// The upload dialog is offered only for an image that still exists on disk.
				if(fileupload.exists())
				{
					FileUploadingInfo currentFileSelection = new FileUploadingInfo();
					currentFileSelection.setFileNameWithExt(mainClass.mediaImageListForGridView.get(position).getImageName());
					currentFileSelection.setFilePath(mainClass.mediaImageListForGridView.get(position).getImagePath());
					currentFileSelection.setPosition(position);
					CNotificationDialogForUploadFile cloudUploadFile;
					PojoFeature pojoDropBoxFeature = new PojoFeature(EFeature.DropBox);
					PojoFeature pojoGoogleDriveFeature = new PojoFeature(EFeature.GoogleDrive);
					PojoFeature pojoOneDriveDriveFeature = new PojoFeature(EFeature.OneDrive);
					// contains compares the newly built features through PojoFeature equality
					// against the shared feature list.
					if (mainClass.featureList.contains(pojoDropBoxFeature)
							|| mainClass.featureList.contains(pojoGoogleDriveFeature)
							|| mainClass.featureList.contains(pojoOneDriveDriveFeature)) {
						cloudUploadFile= new CNotificationDialogForUploadFile(mContext, currentFileSelection);
						cloudUploadFile.show();
					}
					
				
			}
				Toast.makeText(mContext, "Long CLickListener called", Toast.LENGTH_LONG).show();
		// Returning false reports the long press as not consumed.
		return false;
		}
		});
		
		
		
		return convertView;
	}
	
	public class ViewHolder {
		CheckBox checkbox;
		ImageView imageView;

	}

}
