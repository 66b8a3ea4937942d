/*
 * Scans a directory tree on a background thread for image, PDF and video files and merges what it
 * finds into the shared media lists held by MainClass. Each match found by walkdir is published to
 * onProgressUpdate on the UI thread, buffered in a per-type temporary list, and moved into the
 * shared list in batches, with an "UpdateList" notification after each batch. After the walk,
 * doInBackground drops shared entries whose files no longer exist. pauseTask raises a wait flag
 * for about two seconds, which holds back batch merges and delays the cleanup pass. onPostExecute
 * flushes any leftovers and clears isBusy.
 */
package com.CalraDor.collab8;

import android.os.AsyncTask;
import android.util.Log;

import com.Welnonex.collab8.CGalleryImageActivity;
import com.Welnonex.collab8.CMultimediaActivity;
import com.CalraDor.collab8.Pojo.MediaDocumentInformation;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Pojo.MediaImageInformation;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FilenameUtils;

public class AsyncMediaListLoading extends
		AsyncTask<File, AsyncMediaListLoading.MediaFileInfo, Void> {

	/**
	 * True from onPreExecute until onPostExecute or onCancelled.
	 */
	public Boolean isBusy = false;
	private MainClass main;
	/**
	 * Written by the timer thread and read by the busy loop in doInBackground, hence volatile;
	 * while true, buffered entries are not merged and the cleanup pass does not start.
	 */
	volatile Boolean wait = false;
	Timer timer;

	/**
	 * Filled on the UI thread and moved into main's matching list once a buffer holds more than
	 * five entries, or in onPostExecute.
	 */
	ArrayList<MediaImageInformation> temp_imagelist = new ArrayList<MediaImageInformation>();
	ArrayList<MediaDocumentInformation> temp_doclist = new ArrayList<MediaDocumentInformation>();
	ArrayList<MediaDocumentInformation> temp_videolist = new ArrayList<MediaDocumentInformation>();
	/**
	 * Any entry whose absolute path contains one of these fragments is rejected by folderFilter,
	 * so walkdir never descends into such folders.
	 */
	ArrayList<String> filterpath = new ArrayList<String>(Arrays.asList(new String[]{"Android/data", "Android/obb"}));

	/**
	 * Rejects paths containing a filterpath fragment and directories named "cache" in any letter
	 * case; e.g. a folder /sdcard/DCIM/Cache is skipped, while a plain file named cache is kept.
	 * Hidden entries pass here and are screened by walkdir.
	 */
	FileFilter folderFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			boolean keep = false;
			for(String filtertext: filterpath){
				if(file.getAbsolutePath().contains(filtertext)){
					keep = false;
					Log.v("file skipped", "" + file.getAbsolutePath());
					return keep;
				}
			}

			if (file.isDirectory()
					&& file.getName().toLowerCase().equals("cache")) {
				keep = false;
				Log.v("file skipped", "" + file.getAbsolutePath());
			} else {

				keep = true;
			}
			return keep;
		}
	};

	private static final String TAG = "AsyncMediaListLoading";

	/**
	 * Reads the shared MainClass object at construction, so it must already exist.
	 */
	public AsyncMediaListLoading() {
		Log.v("AsyncMediaListLoading", "Loading file list");
		this.main = MainClass.getMainObj();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		isBusy = true;
		main.setUIChanged(true);
		temp_doclist.clear();
		temp_imagelist.clear();
		temp_videolist.clear();
		main.setUIChanged(true);
		if (main.currentContext instanceof CMultimediaActivity) {
			main.notifyObserver("ListLoadStart");
		}

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		isBusy = false;
	}

	/**
	 * Each call schedules a new Timer that clears wait after 2000 ms; resumeTask can clear it
	 * sooner.
	 */
	public void pauseTask() {
		wait = true;
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				resumeTask();
			}
		}, 2000);
	}

	public void resumeTask() {
		wait = false;
	}

	/**
	 * Recursive depth-first walk that skips hidden entries and classifies each file by its
	 * lowercased extension, testing images, then PDF, then video, so the first list that matches
	 * wins; e.g. "Photo.JPG" becomes "jpg" and is published as an Image if that list holds "jpg".
	 * Other files are ignored.
	 */
	public void walkdir(File dir) {

		File listFile[] = dir.listFiles(folderFilter);
		
		// listFiles gives null when dir is not a readable directory, and nothing is published
		// then.
		if (listFile != null) {
			for (int i = 0; i < listFile.length; i++) {
				
					if (listFile[i].isDirectory() && !listFile[i].isHidden()) {
					walkdir(listFile[i]);
				} else {
					if (!listFile[i].isHidden()) {

						String ext = FilenameUtils.getExtension(listFile[i]
								.getName());
						Log.d("file", ""+listFile[i].getAbsolutePath());
						if (CollabUtility.supportedImageFileTypes
								.contains(ext.toLowerCase())) {
							Log.d("file", ""+listFile[i].getAbsolutePath());
							MediaFileInfo fileInfo = new MediaFileInfo(
									MediaFileType.Image, listFile[i], true);
							// Hands the match to onProgressUpdate on the UI thread, with isAdd
							// true.
							publishProgress(fileInfo);
							System.gc();
						} else if (CollabUtility.supportedPdfFile
								.contains(ext.toLowerCase())) {
							Log.d("file", ""+listFile[i].getAbsolutePath());
							MediaFileInfo fileInfo = new MediaFileInfo(
									MediaFileType.PDF, listFile[i], true);
							publishProgress(fileInfo);
							System.gc();
						} else if (CollabUtility.supportedVideoFileTypes
								.contains(ext.toLowerCase())) {
							Log.d("file", ""+listFile[i].getAbsolutePath());
							MediaFileInfo fileInfo = new MediaFileInfo(
									MediaFileType.Video, listFile[i], true);
							publishProgress(fileInfo);
							System.gc();
						}
					}
				}
			}
		}
	}

	@Override
	protected Void doInBackground(File... params) {
		try {

			walkdir(params[0]);

			// Holds the cleanup pass until a pause has ended.
			while (wait) {

			}
			Iterator<MediaImageInformation> itimage = main.mediaImageList
					.iterator();
			while (itimage.hasNext()) {
				MediaImageInformation value = itimage.next();
				File garbFile = new File(value.imagePath);
				if (!garbFile.exists()) {
					// Removing through the iterator keeps this loop valid while entries are
					// dropped; the false flag tells the UI thread to refresh only.
					itimage.remove();
					MediaFileInfo fileInfo = new MediaFileInfo(
							MediaFileType.Image, garbFile, false);
					publishProgress(fileInfo);
				}
			}
			Iterator<MediaDocumentInformation> itpdf = main.mediaDocumentList
					.iterator();
			while (itpdf.hasNext()) {
				MediaDocumentInformation value = itpdf.next();
				File garbFile = new File(value.docPath);
				if (!garbFile.exists()) {
					itpdf.remove();
					MediaFileInfo fileInfo = new MediaFileInfo(
							MediaFileType.PDF, garbFile, false);
					publishProgress(fileInfo);
				}
			}
			Iterator<MediaDocumentInformation> itvideo = main.mediaVideoList
					.iterator();
			while (itvideo.hasNext()) {
				MediaDocumentInformation value = itvideo.next();
				File garbFile = new File(value.docPath);
				if (!garbFile.exists()) {
					itvideo.remove();
					MediaFileInfo fileInfo = new MediaFileInfo(
							MediaFileType.Video, garbFile, false);
					publishProgress(fileInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(MediaFileInfo... values) {
		super.onProgressUpdate(values);
		MediaFileInfo fileInfo = values[0];
		if (fileInfo.isAdd) {
			if (fileInfo.fileType == MediaFileType.Image) {
				MediaImageInformation imageinfo = new MediaImageInformation(fileInfo.Fileinfo.getName(), fileInfo.Fileinfo.getAbsolutePath());
				// Duplicates are judged by contains against both the shared list and the buffer,
				// so a file seen twice is buffered once.
				if(!main.mediaImageList.contains(imageinfo) && !temp_imagelist.contains(imageinfo))
					temp_imagelist.add(imageinfo);
				// The sixth distinct image triggers a merge of all six and a refresh. While paused
				// the buffer keeps growing and is merged on the next add after the pause, or in
				// onPostExecute.
				if (temp_imagelist.size() > 5 && !wait) {
					main.mediaImageList.addAll(temp_imagelist);
					temp_imagelist.clear();
					if(main.currentContext instanceof CMultimediaActivity
							|| main.currentContext instanceof CGalleryImageActivity)
						main.notifyObserver("UpdateList");
				}
			} else if (fileInfo.fileType == MediaFileType.NA) {
				// Do nothing for not supported file type.
			} else if (fileInfo.fileType == MediaFileType.PDF) {
				MediaDocumentInformation docInfo = new MediaDocumentInformation(
						fileInfo.Fileinfo.getName(),
						fileInfo.Fileinfo.getAbsolutePath(), false);
				if (!main.mediaDocumentList.contains(docInfo)
						&& !temp_doclist.contains(docInfo)) {
					Log.v("Filepath", "this path :" + docInfo.docPath);
					temp_doclist.add(docInfo);
				}

				if (temp_doclist.size() > 5 && !wait) {
					main.mediaDocumentList.addAll(temp_doclist);
					temp_doclist.clear();
					if(main.currentContext instanceof CMultimediaActivity
							|| main.currentContext instanceof CGalleryImageActivity)
						main.notifyObserver("UpdateList");
				}
			} else if (fileInfo.fileType == MediaFileType.Video) {
				MediaDocumentInformation docInfo = new MediaDocumentInformation(
						fileInfo.Fileinfo.getName(),
						fileInfo.Fileinfo.getAbsolutePath(), false);
				if (!main.mediaVideoList.contains(docInfo)
						&& !temp_videolist.contains(docInfo)) {
					Log.v("Filepath", "this path :" + docInfo.docPath);
					temp_videolist.add(docInfo);
				}

				if (temp_videolist.size() > 5 && !wait) {
					main.mediaVideoList.addAll(temp_videolist);
					temp_videolist.clear();
					if(main.currentContext instanceof CMultimediaActivity
							|| main.currentContext instanceof CGalleryImageActivity)
						main.notifyObserver("UpdateList");
				}
			}
		} else {
			if(main.currentContext instanceof CMultimediaActivity
					|| main.currentContext instanceof CGalleryImageActivity)
				main.notifyObserver("UpdateList");
		}
		main.setUIChanged(true);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		main.mediaImageList.addAll(temp_imagelist);
		temp_imagelist.clear();
		main.mediaDocumentList.addAll(temp_doclist);
		temp_doclist.clear();
		main.mediaVideoList.addAll(temp_videolist);
		temp_videolist.clear();
		if(main.currentContext instanceof CMultimediaActivity
				|| main.currentContext instanceof CGalleryImageActivity)
			main.notifyObserver("UpdateList");
		// Only the multimedia screen gets the start and end signals.
		if (main.currentContext instanceof CMultimediaActivity) {
			main.notifyObserver("ListLoadEnd");
		}
		main.setUIChanged(true);
		isBusy = false;

	}

	/**
	 * Progress message: file type, file, and isAdd, which is true for a file found by the walk and
	 * false for an entry dropped in cleanup.
	 */
	public class MediaFileInfo {
		public Boolean isAdd;
		public MediaFileType fileType;
		public File Fileinfo;

		public MediaFileInfo(MediaFileType fileType, File fileinfo, Boolean add) {
			this.fileType = fileType;
			Fileinfo = fileinfo;
			this.isAdd = add;
		}
	}

}
