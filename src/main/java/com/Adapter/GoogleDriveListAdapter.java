/*
 * Shows the entries of main.googleDrive.cloudFileList as rows with the name minus its extension,
 * the type, a readable size, and a progress bar for entries that are also in downloadingFileList.
 * The list contents, folderStack and downloadingFileList all live on the MainClass singleton and
 * are read at bind time and again at click time. Tapping a folder pushes its id on folderStack and
 * starts AsyncRetrieveFileList for that id. Tapping a file that is not in downloadingFileList goes
 * through CheckDirForFilesAndFolder, whose onPostExecute opens the file options dialog on the UI
 * thread.
 */
package com.Adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.PojoCloudFile;

import org.apache.commons.io.FilenameUtils;

public class GoogleDriveListAdapter extends BaseAdapter {
	/**
	 * Taken once when the adapter is created; every count, lookup and click goes through this
	 * shared instance.
	 */
	MainClass main = MainClass.getMainObj();
	public class ViewHolder {
		TextView fileName;
		TextView fileSize;
		TextView fileType;
		ProgressBar progressBar;
		/**
		 * Row position as of the last bind. The click handler indexes cloudFileList with it, so it
		 * must be refreshed each time a recycled row is rebound.
		 */
		int pos;
	}

	/**
	 * The context argument is ignored; inflation and dialogs use main.currentContext instead.
	 */
	public GoogleDriveListAdapter(Context applicationContext) {
	}

	@Override
	public int getCount() {
		return main.googleDrive.cloudFileList.size();
	}

	@Override
	public Object getItem(int position) {
		return main.googleDrive.cloudFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) main.currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.cloud_list_item, null);
			holder = new ViewHolder();

			holder.fileName = (TextView) convertView.findViewById(R.id.fileName);
			holder.progressBar = (ProgressBar) convertView.findViewById(com.tordarex.wind.R.id.progressBar1);
			holder.fileSize = (TextView) convertView.findViewById(R.id.fileSize);
			holder.fileType = (TextView) convertView.findViewById(R.id.fileType);

			holder.pos = position;
			holder.progressBar.setTag(holder.pos);
			// Attached only when a row is first inflated. It reads the holder from the row's tag
			// rather than capturing position, so the same listener stays correct after the view is
			// reused for another row.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder tempHolder = (ViewHolder) v.getTag();
					PojoCloudFile tempPojo = main.googleDrive.cloudFileList.get(tempHolder.pos);
					if (tempPojo.getIsDir()) {
						if(main.googleDrive.getIsAuthenticated()) {
							String root_id = tempPojo.getId();
							// Pushed before the task starts, so the peek on the next line returns
							// this folder's id.
							main.googleDrive.folderStack.push(tempPojo.getId());
							main.googleDrive.new AsyncRetrieveFileList(main.currentContext, tempPojo.getDriveType(), true).execute(main.googleDrive.folderStack.peek());
							main.notifyObserver("BACKBUTTONVISIBLE");
						}
					} else {
						// The status is read from the element held in downloadingFileList, found
						// by equality, not from the tapped list element.
						if (main.googleDrive.downloadingFileList.contains(tempPojo)) {
							tempPojo =main. googleDrive.downloadingFileList.get(main.googleDrive.downloadingFileList.indexOf(tempPojo));
							// Only a status strictly between 1 and 100 shows the wait toast. For
							// example, 50 shows it, while 0, 1 or 100 make the tap do nothing
							// here.
							if (tempPojo.getDownloadStatus() > 1 && tempPojo.getDownloadStatus() < 100) {
								CollabUtility.showToastLong(main.currentContext, CollabUtility.getStringResource(main.currentContext.getResources(),
										R.string.DRIVE_ADAPTER_LOADING_PLEASE_WAIT));
							}
						} else {
							// The background step returns its argument unchanged; the real work
							// happens in onPostExecute on the UI thread.
							new CheckDirForFilesAndFolder().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tempPojo);
						}

					}
					main.setUIChanged(true);
				}

			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PojoCloudFile entry = null;
		// An out-of-range position is caught and leaves entry null, so the row comes back unbound
		// and keeps its old tag.
		try {
			entry = main.googleDrive.cloudFileList.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (entry != null) {
			final String fileName = entry.getFileName();
			if (main.googleDrive.downloadingFileList.size() > 0) {
				// The bar is shown only for an entry that is in both lists.
				if (main.googleDrive.downloadingFileList.contains(entry) && main.googleDrive.cloudFileList.contains(entry)) {
					try {
						int idx = main.googleDrive.downloadingFileList.indexOf(entry);
						if(idx>=0){
						holder.progressBar.setVisibility(View.VISIBLE);
						int downloadStatus = (int) main.googleDrive.downloadingFileList.get(idx).getDownloadStatus();
						holder.progressBar.setProgress(downloadStatus);
						}					
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					holder.progressBar.setVisibility(View.INVISIBLE);
					// The bar is hidden but still takes the entry's own status, so a reused row
					// does not keep another row's progress.
					holder.progressBar.setProgress((int) entry.getDownloadStatus());
				}
			} else {
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.progressBar.setProgress((int) entry.getDownloadStatus());
			}

			String fileType = entry.getFileType();
			String fileSize = entry.getFileSize();
			// For example, "report.final.pdf" becomes "report.final" before the continuation step
			// shortens it.
			String fileNameWithOutExt = FilenameUtils.removeExtension(fileName);
			fileNameWithOutExt = CollabUtility.fileNameContinuation(fileNameWithOutExt);
			holder.fileName.setText(fileNameWithOutExt);
			holder.fileType.setText(fileType);
			// A blank size counts as 0, and a non-numeric value makes Long.parseLong throw. A
			// result of "0" is then cleared, so zero or blank sizes show no text.
			String printableSize = CollabUtility.readableFileSize(fileSize.trim().equals("")?0:Long.parseLong(fileSize.trim()));
			if(printableSize.equals("0"))
			{
				printableSize="";
			}
			holder.fileSize.setText(printableSize);
			holder.pos = position;
			convertView.setTag(holder);
		}
		main.setUIChanged(true);
		return convertView;
	}

	/**
	 * Hands the tapped entry to the UI thread. A non-folder opens the file options dialog for its
	 * drive type. A folder reloads the id already on top of folderStack, without pushing a new
	 * one.
	 */
	private class CheckDirForFilesAndFolder extends AsyncTask<PojoCloudFile, String, PojoCloudFile> {

		@Override
		protected PojoCloudFile doInBackground(PojoCloudFile... params) {
			PojoCloudFile file = params[0];
			return file;
		}

		@Override
		protected void onPostExecute(PojoCloudFile result) {
			super.onPostExecute(result);
			if (result.getIsDir() == false) {
				main.openDialogFileOptions(main.currentContext, result,result.getDriveType());
			} else {
				if(main.googleDrive.getIsAuthenticated()) {
				main.googleDrive.new AsyncRetrieveFileList(main.currentContext, result.getDriveType(), true).execute(main.googleDrive.folderStack.peek());
				}
				main.notifyObserver("BACKBUTTONVISIBLE");
			}
			main.setUIChanged(true);
		}
	}
}
