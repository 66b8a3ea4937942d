/*
 * Shows the current Dropbox folder listing, kept in the shared MainClass object's listOfCloudFile,
 * as rows with name, type, size and a download progress bar. Tapping a folder row starts
 * RetrieveDropBoxList, which fetches that folder on a worker thread, keeps only supported image,
 * PDF and video files plus entries with no extension, and swaps the new list in on the UI thread
 * before refreshing the adapter. Tapping a file row either warns that a download is under way or
 * starts CheckDirForFilesAndFolder, which records in chkDir whether the path is a folder and then
 * opens the file options dialog or browses into it.
 */
package com.Adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Showdial;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.FileDownloadingInfo;
import com.garsato.cloud.PojoCloudFile;
import com.dropbox.client2.DropboxAPI;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class DropBoxAdapter extends BaseAdapter {
	
	/**
	 * Used to inflate rows and to build toasts, resource strings and the progress dialog.
	 */
	private Context context;
	/**
	 * Shared object fetched once in the constructor; count, items and clicks all read its
	 * listOfCloudFile, so replacing that list changes what this adapter shows.
	 */
	MainClass mainClass;
	private static final String TAG="DropBoxAdapter Class";
	
	public DropBoxAdapter(Context context) {
		Log.v("CCLOUD ACTIVITY","Value of data inside getView Method Class ");
		this.context=context;
		mainClass=MainClass.getMainObj();
	}

	/**
	 * Reads the shared list directly, so the count follows whatever list MainClass currently
	 * holds.
	 */
	public int getCount() {
		return mainClass.listOfCloudFile.size();
	}

	public Object getItem(int position) {
		return mainClass.listOfCloudFile.get(position);
	}

	/**
	 * The id is simply the row position.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches a row's views; pos is the list index last bound to the row, which the click handler
	 * uses to find its entry.
	 */
	public class ViewHolder {
		TextView fileName;
		TextView fileSize;
		TextView fileType;
		ProgressBar progressBar;
		int pos;
	}
	
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View v=convertView;
		ViewHolder viewHolder=null;
		if(v==null){

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.cloud_list_item, null);

			viewHolder=new ViewHolder();
			viewHolder.fileName = (TextView)v.findViewById(R.id.fileName);
			viewHolder.progressBar = (ProgressBar)v.findViewById(com.tordarex.wind.R.id.progressBar1);
			viewHolder.fileSize = (TextView) v.findViewById(R.id.fileSize);
			viewHolder.fileType = (TextView) v.findViewById(R.id.fileType);
			viewHolder.pos=position;
			// The progress bar's tag keeps the position from when the row was created and is not
			// updated on later binds.
			viewHolder.progressBar.setTag(viewHolder.pos);
			v.setTag(viewHolder);
			
			// Attached once, when the row is first created; recycled rows keep this listener, so
			// it reads pos from the holder tag, which each bind refreshes, instead of capturing
			// position.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					ViewHolder tempHolder=(ViewHolder) view.getTag();
					
					PojoCloudFile tempPojo=mainClass.listOfCloudFile.get(tempHolder.pos);
					
					if(tempPojo.getIsDir())
					{
						// The current folder path is set before the listing is fetched.
						mainClass.currentFolder.setFilePath(tempPojo.getFilePath());
						FileDownloadingInfo tempFolder = new FileDownloadingInfo(tempPojo.getDriveType());
						tempFolder.setFilePath(tempPojo.getFilePath());
						tempFolder.setFileName(tempPojo.getFileName());
						new RetrieveDropBoxList().execute(tempFolder);
						mainClass.notifyObserver("BACKBUTTONVISIBLE");
					}
					else
					{
					  FileDownloadingInfo temp=new FileDownloadingInfo(tempPojo.getDriveType());
					  temp.setFilePath(tempPojo.getFilePath());
					  // A probe holding only the drive type and path is looked up in
					  // downloadingFileList to see whether this file already has a download entry.
					  if(mainClass.downloadingFileList.contains(temp))
					  	{
							FileDownloadingInfo temp1=mainClass.downloadingFileList.get(mainClass.downloadingFileList.indexOf(temp));
							// The toast shows only for a status strictly between 1 and 100, e.g.
							// 50; at 0, 1 or 100 the tap does nothing and no new task starts.
							if(temp1.getDownloadStatus()>1&&temp1.getDownloadStatus()<100)
								CollabUtility.showToastLong(context ,CollabUtility.getStringResource(context.getResources(), R.string.DRIVE_ADAPTER_LOADING_PLEASE_WAIT));
					  	}
						else{
							
								FileDownloadingInfo currentFileSelection = new FileDownloadingInfo(tempPojo.getDriveType());
						        currentFileSelection.setFileName(mainClass.listOfCloudFile.get(tempHolder.pos).getFileName());
						        currentFileSelection.setFilePath(mainClass.listOfCloudFile.get(tempHolder.pos).getFilePath());
						        currentFileSelection.setFileNameWithExt(mainClass.listOfCloudFile.get(tempHolder.pos).getFileNameWithExt());
						        currentFileSelection.setPosition(tempHolder.pos);
						        // Runs on the thread pool executor, so it runs in parallel with
						        // tasks started with execute(), which run one after another.
						        new CheckDirForFilesAndFolder().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentFileSelection);

							}
					}
					
					// Set on both the folder and the file branch.
					mainClass.setUIChanged(true);    

				}
			});
		}
		else{
			viewHolder = (ViewHolder) v.getTag();
		}
		PojoCloudFile entry = null;
		// An out-of-range position leaves entry null, so nothing below is bound and the row keeps
		// whatever it showed before.
		try {
			entry = mainClass.listOfCloudFile.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (entry != null) {
			FileDownloadingInfo fileTemp = new FileDownloadingInfo(entry.getDriveType());
			fileTemp.setFilePath(entry.getFilePath());
			
			// The bar is visible only when the path has a download entry and the entry is still in
			// the list; otherwise it is hidden but still set from the probe's own status.
			if (mainClass.downloadingFileList.size() > 0) {
				if (mainClass.downloadingFileList.contains(fileTemp)
						&& mainClass.listOfCloudFile.contains(entry)) {
					
					FileDownloadingInfo fileTemp1 = mainClass.downloadingFileList
							.get(mainClass.downloadingFileList
									.indexOf(fileTemp));

					viewHolder.progressBar.setVisibility(View.VISIBLE);
					viewHolder.progressBar.setProgress((int) fileTemp1.getDownloadStatus());
				} else {
					
					viewHolder.progressBar.setVisibility(View.INVISIBLE);
					viewHolder.progressBar.setProgress((int) fileTemp
							.getDownloadStatus());
				}
			} else {
				
				viewHolder.progressBar.setVisibility(View.INVISIBLE);
				viewHolder.progressBar.setProgress((int) fileTemp.getDownloadStatus());
			}
		

		
			String fileType=entry.getFileType();
			String fileSize=entry.getFileSize();
			// Extension stripped first, then the name is passed through fileNameContinuation for
			// display.
			String fileNameWithOutExt=FilenameUtils.removeExtension(entry.getFileNameWithExt());
			fileNameWithOutExt=CollabUtility.fileNameContinuation(fileNameWithOutExt);
			viewHolder.fileName.setText(fileNameWithOutExt);
			viewHolder.fileType.setText(fileType);
			viewHolder.fileSize.setText(fileSize);
			// Refreshing pos here makes a recycled row's click target the entry it now shows.
			viewHolder.pos=position;
		}
	    
		return v;
	}
	
	/**
	 * Loads a folder's entries; the dialog opens in onPreExecute, the fetch runs in doInBackground
	 * and the list is swapped in onPostExecute.
	 */
	public class RetrieveDropBoxList extends AsyncTask<FileDownloadingInfo, String , String>
	{
		// Filled on the worker thread; the list shown takes it on the UI thread.
		private List<PojoCloudFile> listing;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Showdial showDial = new Showdial(context, 0);
			// Stored in MainClass so onPostExecute can close it through hideShowDial.
			MainClass.getMainObj().setShowDial(showDial);				
			MainClass.getMainObj().getShowDial().setMessage(CollabUtility.getStringResource(context.getResources(), R.string.DRIVE_ADAPTER_LOADING_PLEASE_WAIT));
			MainClass.getMainObj().getShowDial().setCancelable(true);
			MainClass.getMainObj().getShowDial().show();
			mainClass.setUIChanged(true);
		}
		
		@Override
		protected String doInBackground(FileDownloadingInfo... params) {
			FileDownloadingInfo file= params[0];
			Log.v(TAG," Value of paramsFIleName is "+file.getFilePath());
			
			// Blocking call on the worker thread; a null result or a non-folder leaves listing
			// null, and the current list stays as it is.
			DropboxAPI.Entry dropBoxDir = MainClass.dropBoxAuthentication.getDropBoxDataPath(file.getFilePath());
			if (dropBoxDir != null && dropBoxDir.isDir) {
				List<DropboxAPI.Entry> contents = dropBoxDir.contents;
				if (contents != null) {
					listing = new ArrayList<PojoCloudFile>();
					for(int i=0;i<contents.size();i++){
						DropboxAPI.Entry e = contents.get(i);
						String fileName = e.fileName();
						String fullFileNameWithExtension = e.fileName();
						String fileType=e.mimeType;
						String fileSize=e.size;
						String filePath =e.path; 
						// A size of "0 bytes" is shown as an empty size.
						if(fileSize.equalsIgnoreCase("0 bytes")){
							fileSize="";
						}
					     String ext = FilenameUtils.getExtension(fileName);
					     String fileNameWithOutExt=FilenameUtils.removeExtension(fileName);
					     
					     Log.v(TAG,"Value of FileType is "+fileType);
				     
						// The extension is lowercased before the lookup; e.g. "Report.PDF" is
						// checked as "pdf", and a name with no dot gives an empty extension and is
						// kept.
						if(CollabUtility.supportedImageFileTypes.contains(ext.toLowerCase())
								||CollabUtility.supportedPdfFile.contains(ext.toLowerCase())
								||CollabUtility.supportedVideoFileTypes.contains(ext.toLowerCase())
								||ext.equals(""))
						{
							
							// i is the index in the unfiltered contents, so stored indexes skip
							// the entries that were dropped.
							PojoCloudFile item=new PojoCloudFile(filePath, fileNameWithOutExt, ext, fileSize, filePath, fullFileNameWithExtension, i, PojoCloudFile.DriveType.DropBox,-1,-1);
							// entries without an extension are treated as folders
							if(ext.trim().equals(""))
								item.setIsDir(true);
							else
								item.setIsDir(false);
							listing.add(item);
						}
					}
				}
			}
			
			// The result travels in the listing field, not the return value.
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is closed whether or not a listing was loaded.
			MainClass.getMainObj().hideShowDial();
			if (listing != null) {
				// An empty folder yields an empty, non-null list, so the rows clear; a failed
				// fetch leaves the old rows.
				mainClass.listOfCloudFile = listing;
				notifyDataSetChanged();
			}
			mainClass.setUIChanged(true);
			mainClass.notifyObserver("DOWNLOADINGFILE");
			mainClass.setUIChanged(true);
		}
		
	}
	
	/**
	 * Decides on the worker thread whether the tapped path is a folder, then acts on the UI
	 * thread.
	 */
	private class CheckDirForFilesAndFolder extends AsyncTask<FileDownloadingInfo, String, FileDownloadingInfo>
    {
        @Override
        protected FileDownloadingInfo doInBackground(FileDownloadingInfo... params) {
        	FileDownloadingInfo file= params[0];
            Log.v(TAG," Value of paramsFIleName is "+file.getFilePath());

            		 PojoCloudFile tempPojo = new PojoCloudFile(PojoCloudFile.DriveType.DropBox);
            		 tempPojo.setFilePath(file.getFilePath());
	                  // If the path is not in the shared list, chkDir keeps its previous value.
	                  if(mainClass.listOfCloudFile.contains(tempPojo))
	                  {
	                	     PojoCloudFile tempPojo1=mainClass.listOfCloudFile.get(mainClass.listOfCloudFile.indexOf(tempPojo));
	                	     if(tempPojo1.getIsDir())
	                	     {
	                	    	 mainClass.chkDir = true;
	                	     }
	                	     else{
	                	    	 mainClass.chkDir = false;
	                	     }
	                  }
           
            // Returns its input so onPostExecute has the name, path and position.
            return file;

        }

        @Override
        protected void onPostExecute(FileDownloadingInfo file) {
            super.onPostExecute(file);            
            // false opens the file options dialog; true browses into the path as a folder tap
            // does.
            if(!(mainClass.chkDir)){
                mainClass.openDialogFileOptions(context, file, file.getDriveType());                               
            }
            else{
            	new RetrieveDropBoxList().execute(file);
            	mainClass.notifyObserver("BACKBUTTONVISIBLE");
	        }
            mainClass.setUIChanged(true);
        }
    }
	
}
