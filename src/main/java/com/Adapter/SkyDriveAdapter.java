/*
 * Shows the current SkyDrive folder listing, held by the shared CGetSkyDriveRootList singleton, as
 * rows with name, extension, size and a download progress bar. getView binds each PojoCloudFile
 * and records the row's position in its ViewHolder, and the click listener reads that position
 * back through the view tag. Tapping a folder asks the singleton to load it and tells MainClass
 * observers to show a back button. Tapping a file that is not already queued starts
 * CheckDirForFilesAndFolder, which sets MainClass.chkDir on a worker thread and then opens the
 * file options dialog. The adapter never adds to or removes from listOfSkyDrive or
 * downloadingFileListForSkyDrive.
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
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.FileDownloadingInfo;
import com.garsato.cloud.PojoCloudFile;
import com.garsato.cloud.skydrive.CGetSkyDriveRootList;

import org.apache.commons.io.FilenameUtils;

public class SkyDriveAdapter extends  BaseAdapter
{

    private Context context;
    private static final String TAG = "DropBoxAdapter Class" ;
    MainClass mainClass ;
    /**
     * Cached singleton whose listOfSkyDrive is the data set, so getCount, getItem, getView and the
     * click handler all index into the same list.
     */
    CGetSkyDriveRootList cGetSkyDriveRootList;
    public SkyDriveAdapter(Context context) {
        this.context = context;
        this.mainClass = MainClass.getMainObj();
        this.cGetSkyDriveRootList=CGetSkyDriveRootList.getSkyDriveRootList();
    }

    @Override
    public int getCount() {
       return cGetSkyDriveRootList.listOfSkyDrive.size();
    }

    @Override
    public Object getItem(int position) {
        return cGetSkyDriveRootList.listOfSkyDrive.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the row position, so it refers to a different entry once the listing is
        // reloaded.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {


        final ViewHolder holder;

        // The click listener is attached only when a row view is first inflated, and recycled
        // views keep it. It finds the current row through holder.pos, which is rewritten on every
        // bind below.
        if (convertView == null) {

            LayoutInflater mInflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate (R.layout.cloud_list_item, null);

            holder = new ViewHolder();

            holder.fileName = (TextView) convertView.findViewById (R.id.fileName);
            holder.progressBar = (ProgressBar)convertView.findViewById (R.id.progressBar1);
            holder.fileSize = (TextView) convertView.findViewById (R.id.fileSize);
            holder.fileType = (TextView) convertView.findViewById (R.id.fileType);
            holder.pos=position;
            holder.progressBar.setTag(holder.pos);
            convertView.setTag(holder);

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ViewHolder tempHolder = (ViewHolder) v.getTag();

                    // The entry is read at click time, so if listOfSkyDrive is reloaded between
                    // bind and click, the handler acts on whatever now sits at that position.
                    PojoCloudFile tempPojo= cGetSkyDriveRootList.listOfSkyDrive.get(tempHolder.pos);

                    if(tempPojo.getIsDir()==true)
                    {
                        CGetSkyDriveRootList.getSkyDriveRootList().loadFolder(context, tempPojo.getId());
                        mainClass.notifyObserver("BACKBUTTONVISIBLE");
                    }
                    else
                    {

                        // This probe holds only the path and ID, so whether it matches a queued
                        // download depends on how FileDownloadingInfo defines equality.
                        FileDownloadingInfo temp= new FileDownloadingInfo(PojoCloudFile.DriveType.SkyDrive);
                        temp.setFilePath(tempPojo.getFilePath());
                        temp.setFileFolderID(tempPojo.getId());

                        if(cGetSkyDriveRootList.downloadingFileListForSkyDrive.contains(temp)){
                            FileDownloadingInfo temp1 = cGetSkyDriveRootList.downloadingFileListForSkyDrive.get(cGetSkyDriveRootList.downloadingFileListForSkyDrive.indexOf(temp));
                            // Only a download in progress gets a message. A status of 50 shows the
                            // wait toast, while 0, 1 or 100 leave the tap with no effect.
                            if(temp1.getDownloadStatus()>1 && temp1.getDownloadStatus()<100){
                                CollabUtility.showToastLong(context,CollabUtility.getStringResource(context.getResources(), R.string.DRIVE_ADAPTER_LOADING_PLEASE_WAIT));
                            }

                        }else{

                            // Copies name, path, name with extension, ID and row position, so the
                            // background task and the options dialog get a self-contained record.
                            FileDownloadingInfo currentFileSelection = new FileDownloadingInfo(PojoCloudFile.DriveType.SkyDrive);
                            currentFileSelection.setFileName(cGetSkyDriveRootList.listOfSkyDrive.get(tempHolder.pos).getFileName());
                            currentFileSelection.setFilePath(cGetSkyDriveRootList.listOfSkyDrive.get(tempHolder.pos).getFilePath());
                            currentFileSelection.setFileNameWithExt(cGetSkyDriveRootList.listOfSkyDrive.get(tempHolder.pos).getFileNameWithExt());
                            currentFileSelection.setFileFolderID(cGetSkyDriveRootList.listOfSkyDrive.get(tempHolder.pos).getId());
                            currentFileSelection.setPosition(tempHolder.pos);
                            // The thread pool executor lets this task run alongside other
                            // AsyncTasks instead of queueing behind them on the default serial
                            // executor.
                            new CheckDirForFilesAndFolder().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,currentFileSelection);
                        }


                    }

                }
            });


        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A position past the end of the list is caught here and leaves entry null, so the row is
        // returned unbound.
        PojoCloudFile entry = null;
        try {
            entry = cGetSkyDriveRootList.listOfSkyDrive.get(position);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (entry!=null) {

            String fileName = entry.getFileName();

            FileDownloadingInfo fileTemp = new FileDownloadingInfo(PojoCloudFile.DriveType.SkyDrive);
            fileTemp.setFilePath(entry.getFilePath());

            // Download progress for this entry
            if(cGetSkyDriveRootList.downloadingFileListForSkyDrive.size()> 0 ) {
                // The probe carries only the path. A match shows the bar with the queued entry's
                // status cast to int; otherwise the bar is hidden.
                if(cGetSkyDriveRootList.downloadingFileListForSkyDrive.contains(fileTemp) &&
                        cGetSkyDriveRootList.listOfSkyDrive.contains(entry)) {
                    FileDownloadingInfo fileTemp1 = cGetSkyDriveRootList.downloadingFileListForSkyDrive.get(cGetSkyDriveRootList.downloadingFileListForSkyDrive.indexOf(fileTemp));
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress((int) fileTemp1.getDownloadStatus());
                }else {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    // Setting the hidden bar from the fresh probe overwrites any progress that a
                    // recycled row carried from another file.
                    holder.progressBar.setProgress((int) fileTemp.getDownloadStatus());
                }
            }else{
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.progressBar.setProgress((int) fileTemp.getDownloadStatus());
            }


            String fileSize = entry.getFileSize();
            String fileID = entry.getId();

            String fileNameWithOutExt = FilenameUtils.removeExtension(fileName);
            String ext = FilenameUtils.getExtension(fileName);
            fileNameWithOutExt  = CollabUtility.fileNameContinuation(fileNameWithOutExt);

            // Files show type and size, and folders blank them.
            if (!entry.getIsDir()) {


                holder.fileName.setText(fileNameWithOutExt);
                holder.fileType.setText(ext);
                holder.fileSize.setText(fileSize);

            } else {
                // A folder's name has no extension to strip: "Trip.2024" stays whole.
                holder.fileName.setText(CollabUtility.fileNameContinuation(fileName));
                holder.fileType.setText("");
                holder.fileSize.setText("");
            }

            // Set on every bind so the shared click listener reads this row's position; a row
            // whose entry is null keeps its old value.
            holder.pos = position;

        }

        return convertView;
    }


    /**
     * One holder exists per inflated row and is stored as the view's tag; pos is the only field
     * the click listener relies on.
     */
    public class ViewHolder{

        TextView fileName;
        ProgressBar progressBar;
        TextView fileSize;
        TextView fileType;
        int pos;
    }


    /**
     * Runs the folder check on a worker thread and then opens the options dialog on the UI thread.
     */
    public class CheckDirForFilesAndFolder extends AsyncTask<FileDownloadingInfo, String, FileDownloadingInfo> {


        @Override
        protected FileDownloadingInfo doInBackground(FileDownloadingInfo... params) {

            FileDownloadingInfo file = params[0];

            Log.v(TAG, " Value of paramsFIleName is " + file.getFilePath());
            /**
             * Checks whether the selected entry is a folder
             */

            PojoCloudFile tempPojo = new PojoCloudFile(PojoCloudFile.DriveType.SkyDrive);
            tempPojo.setFilePath(file.getFilePath());
            tempPojo.setId(file.getFileFolderID());

            // When no entry with the probe's path and ID is found, chkDir keeps its previous
            // value. The click handler starts this task only for entries whose getIsDir() was
            // false at click time.
            if (cGetSkyDriveRootList.listOfSkyDrive.contains(tempPojo)) {
                PojoCloudFile tempPojo1 = cGetSkyDriveRootList.listOfSkyDrive.get(cGetSkyDriveRootList.listOfSkyDrive.indexOf(tempPojo));
                if (tempPojo1.getIsDir()) {
                    mainClass.chkDir = true;
                } else {
                    mainClass.chkDir = false;
                }
            }

            return file;
        }

        @Override

        protected void onPostExecute(FileDownloadingInfo result) {
            super.onPostExecute(result);

            // Runs on the UI thread after doInBackground. The result's drive type is SkyDrive, set
            // when the click handler built it.
            mainClass.openDialogFileOptions(
                    context, result ,result.getDriveType()
            );

        }
    }





}
