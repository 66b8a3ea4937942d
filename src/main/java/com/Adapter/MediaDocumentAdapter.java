/*
 * Shows mainClass.mediaDocumentList by document name, with a progress bar for documents that are
 * being uploaded. For each row it builds a FileUploadingInfo probe holding only the document path.
 * It then checks three upload lists in a fixed order: mainClass.uploadingFileList, the
 * CGetSkyDriveRootList singleton's uploadingFileListForSkyDrive, and
 * mainClass.googleDrive.uploadingFileList. The first list holding an equal element supplies the
 * progress value, and a row with no match gets a hidden bar.
 */
package com.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.MediaDocumentInformation;
import com.garsato.cloud.FileUploadingInfo;
import com.garsato.cloud.skydrive.CGetSkyDriveRootList;

public class MediaDocumentAdapter extends BaseAdapter {
    

    private Context context;
    MainClass mainClass;
    CGetSkyDriveRootList cGetSkyDriveRootList;
    
    /**
     * Both singletons are captured once here and read on every bind.
     */
    public MediaDocumentAdapter(Context context) {
	    this.context = context;
	    mainClass=MainClass.getMainObj();
	    cGetSkyDriveRootList=CGetSkyDriveRootList.getSkyDriveRootList();
    }

    @Override
    public int getCount() {
	    return mainClass.mediaDocumentList.size();
    }

    @Override
    public Object getItem(int position) {
	    return mainClass.mediaDocumentList.get(position);
    }

    @Override
    public long getItemId(int position) {
	    return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

	    ViewHolder holder;
	    if (convertView == null) {
	    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    // Passing the parent with attachToRoot false applies its layout params without adding
		    // the row to it.
		    convertView = inflater.inflate(R.layout.documentlist, viewGroup, false);
		    holder = new ViewHolder();
		    holder.tvPdfName = (TextView) convertView.findViewById(R.id.mediaFileName); 
		    holder.progressBar = (ProgressBar) convertView.findViewById(com.tordarex.wind.R.id.progressBar1); 
		    holder.position=position;
		    holder.progressBar.setTag(holder.position);
	    } else {
		    // This holder was stored by the setTag at the end of the previous bind of this view.
		    holder = (ViewHolder) convertView.getTag();
	    }

	    MediaDocumentInformation mediaDocumentInformation = null;
            // An out-of-range position leaves the document null, and the row is returned without
            // rebinding.
            try {
            	mediaDocumentInformation = mainClass.mediaDocumentList.get(position);
            	
            } catch (Exception e) {
            	e.printStackTrace();
            }
	    if(mediaDocumentInformation != null) 
	    {
	    	final String fileName = mediaDocumentInformation.getDocName();
	    	// The probe carries only the path, so each contains/indexOf below matches only if
	    	// FileUploadingInfo equality accepts an object with just the path set.
	    	FileUploadingInfo fileTemp=new FileUploadingInfo();
	    	fileTemp.setFilePath(mediaDocumentInformation.getDocPath());
	    	// The order of these branches decides the result: a path found in more than one list
	    	// shows the progress from the first list that holds it.
	    	if(mainClass.uploadingFileList.size()>0 && mainClass.uploadingFileList.contains(fileTemp) && 
	    			mainClass.mediaDocumentList.contains(mediaDocumentInformation))
	    	{
	    		// The probe is swapped for the stored element so its real upload status is shown.
	    		fileTemp=mainClass.uploadingFileList.get(mainClass.uploadingFileList.indexOf(fileTemp));
		    	holder.progressBar.setVisibility(View.VISIBLE);
		    	holder.progressBar.setProgress((int) fileTemp.getUploadStatus());
	    	}
	    	else if(cGetSkyDriveRootList.uploadingFileListForSkyDrive.size()>0 && 
	    			cGetSkyDriveRootList.uploadingFileListForSkyDrive.contains(fileTemp) && mainClass.mediaDocumentList.contains(mediaDocumentInformation))
	    	{
	    		fileTemp=cGetSkyDriveRootList.uploadingFileListForSkyDrive.get
	    				(cGetSkyDriveRootList.uploadingFileListForSkyDrive.indexOf(fileTemp));
		    	holder.progressBar.setVisibility(View.VISIBLE);
		    	holder.progressBar.setProgress((int) fileTemp.getUploadStatus());
	    	}
	    	else if(mainClass.googleDrive.uploadingFileList.size()>0 && 
	    			mainClass.googleDrive.uploadingFileList.contains(fileTemp) && mainClass.mediaDocumentList.contains(mediaDocumentInformation))
	    	{
	    		fileTemp=mainClass.googleDrive.uploadingFileList.get(mainClass.googleDrive.uploadingFileList.indexOf(fileTemp));
		    	holder.progressBar.setVisibility(View.VISIBLE);
		    	holder.progressBar.setProgress((int) fileTemp.getUploadStatus());
	    	}
	    	else
	    	{
	    		// With no match, the hidden bar is reset from the fresh probe's status, so a
	    		// recycled row does not carry another row's progress.
	    		holder.progressBar.setVisibility(View.INVISIBLE);
	    		holder.progressBar.setProgress((int) fileTemp.getUploadStatus());
	    	}
		    holder.tvPdfName.setText(fileName);
		    // Updated on every bind because rows are recycled.
		    holder.position=position;
		    convertView.setTag(holder);
	    }

	    return convertView;
    }

    class ViewHolder {
	    TextView tvPdfName;
	    ProgressBar progressBar;
	    int position;
    }

}
