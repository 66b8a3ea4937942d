/*
 * Holds the shared state for browsing a cloud drive through the Live Connect client: the current
 * folder listing, the in-progress download and upload records, and a stack of visited folder IDs.
 * One instance is created lazily and handed to every caller. loadFolder shows a wait dialog and
 * asks the static client for a folder's children. It keeps only folders, albums and supported
 * image, PDF and video files, then hides the dialog and notifies observers. The static client must
 * be assigned by sign-in code before loadFolder can fetch anything.
 */
package com.garsato.cloud.skydrive;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.Welnonex.collab8.CSkyDriveActivity;
import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Showdial;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.FileDownloadingInfo;
import com.garsato.cloud.FileUploadingInfo;
import com.garsato.cloud.PojoCloudFile;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CGetSkyDriveRootList {
	private static CGetSkyDriveRootList instance = null;
	MainClass mainClass;

	public List<PojoCloudFile> listOfSkyDrive = new ArrayList<PojoCloudFile>();
	public ArrayList<FileDownloadingInfo> downloadingFileListForSkyDrive = new ArrayList<FileDownloadingInfo>();
	public ArrayList<FileUploadingInfo> uploadingFileListForSkyDrive = new ArrayList<FileUploadingInfo>();
	/**
	 * Static, so the most recently requested folder is shared across the program; loadFolder
	 * overwrites it before each request.
	 */
	static String folderID = "";
	/**
	 * Set after sign-in; while it is null, loadFolder requests nothing and leaves the listing as
	 * it was.
	 */
	public static LiveConnectClient liveConnectClient;

	/**
	 * loadFolder pushes every folder it opens, repeats included; nothing in this class pops it.
	 */
	public Stack<String> mPrevFolderIds = new Stack<String>();
	public boolean isSkyDriveAuthenticated = false;

	/**
	 * Created on the first call and reused afterward, so the lists above are shared by every
	 * caller.
	 */
	public static CGetSkyDriveRootList getSkyDriveRootList() {

		if (instance == null) {
			instance = new CGetSkyDriveRootList();
		}

		return instance;
	}

	public void removeFileDownloadingList(FileDownloadingInfo file,
			PojoCloudFile.DriveType driveType) {
			if (downloadingFileListForSkyDrive.contains(file)) {
				downloadingFileListForSkyDrive.remove(file);
			}
	}

	/**
	 * The entry equal to the given one is removed and the given object re-appended unless its
	 * download is complete. An unfinished record therefore moves to the end carrying the new
	 * progress, a finished one drops out, and a record not already present is ignored.
	 */
	public void updateFileDownloadingList(FileDownloadingInfo file,
			PojoCloudFile.DriveType driveType) {
			if (downloadingFileListForSkyDrive.contains(file)) {
				int index = downloadingFileListForSkyDrive.indexOf(file);
				downloadingFileListForSkyDrive.remove(index);
				if (!(file.isDownloadComplete())) {
					downloadingFileListForSkyDrive.add(file);
				}
			}
	}

	/**
	 * A record already present by equals is not added a second time.
	 */
	public void addFileDownloadingList(FileDownloadingInfo file,
			PojoCloudFile.DriveType driveType) {
			if (!downloadingFileListForSkyDrive.contains(file)) {
				downloadingFileListForSkyDrive.add(file);
			}
	}

	public void addFileUploadingList(FileUploadingInfo file) {

		if (!uploadingFileListForSkyDrive.contains(file)) {
			uploadingFileListForSkyDrive.add(file);
		}

	}

	public void removeFileUploadingList(FileUploadingInfo file) {

		if (uploadingFileListForSkyDrive.contains(file)) {
			uploadingFileListForSkyDrive.remove(file);
		}

	}

	/**
	 * Same replace-or-drop rule as updateFileDownloadingList, keyed on upload completion instead.
	 */
	public void updateFileUploadingList(FileUploadingInfo file) {

		if (uploadingFileListForSkyDrive.contains(file)) {
			int index = uploadingFileListForSkyDrive.indexOf(file);
			uploadingFileListForSkyDrive.remove(index);
			if (!(file.isUploadComplete())) {
				uploadingFileListForSkyDrive.add(file);
			}
		}

	}

	/**
	 * Records folderid as current, pushes it onto the history stack and starts an asynchronous
	 * fetch; the listing is rebuilt only when the completion callback arrives.
	 */
	public void loadFolder(final Context context, final String folderid) {

		folderID = folderid;
		mainClass = MainClass.getMainObj();
		mPrevFolderIds.push(folderID);

		Showdial showDial = new Showdial(context, 0);
		// The context is cast to Activity to own the dialog, so callers must pass an Activity.
		showDial.setOwnerActivity((Activity) context);
		MainClass.getMainObj().setShowDial(showDial);

		MainClass
				.getMainObj()
				.getShowDial()
				.setMessage(
						CollabUtility
								.getResourceString(
										context,
										R.string.DRIVE_ADAPTER_LOADING_PLEASE_WAIT));
		// The dialog is shown only when its owner is the drive activity, and the completion
		// callback hides it under the same test.
		if (showDial.getOwnerActivity() instanceof CSkyDriveActivity) {
			Log.v("CGetSkyDriveRootList", " Verifystep2");
			MainClass.getMainObj().getShowDial().show();
		}

		if (liveConnectClient != null) {
			// Cleared before the request, so the list stays empty until the callback refills it.
			listOfSkyDrive.clear();
			// Children are requested by appending "/files" to the folder ID, e.g. "folder.abc"
			// becomes "folder.abc/files".
			liveConnectClient.getAsync(folderID + "/files",
					new LiveOperationListener() {

						public void onComplete(LiveOperation operation) {

							JSONObject result = operation.getResult();

							// An error object is reported only by its code in a toast, and the
							// list stays empty.
							if (result.has("error")) {
								JSONObject error = result.optJSONObject("error");
								String code = error.optString("code");

								CollabUtility.showToastLong(context, ""
										+ code);
							} else {

								JSONArray data = result.optJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									try {
										// A missing name, type, size, link or id raises
										// JSONException, which skips only that entry. Folders
										// and albums are the entries that hold others.
										String fileNamewithExtension = data
												.optJSONObject(i)
												.getString("name");
										String type = data.optJSONObject(i)
												.getString("type");
										boolean isFolder = type.equals("folder") || type.equals("album");
										String tmp_Size = data.optJSONObject(i)
												.getString("size");
										long fileSizeinLong = Long
												.valueOf(tmp_Size);
										String fileSize = CollabUtility
												.readableFileSize(fileSizeinLong);
										String fileLinkPath = data
												.optJSONObject(i)
												.getString("link");
										String fileID = data.optJSONObject(i)
												.getString("id");

										// getExtension takes the text after the last dot, e.g.
										// "Report.PDF" gives "PDF". getName only strips a
										// directory prefix, so the value named as having no
										// extension still reads "Report.PDF".
										String ext = FilenameUtils
												.getExtension(fileNamewithExtension);
										String fileNameWithOutExt = FilenameUtils
												.getName(fileNamewithExtension);

										// Extensions are lowercased first, so "PNG" matches "png".
										// Only images, PDFs, videos and folders are kept.
										if (CollabUtility
												.supportedImageFileTypes
												.contains(ext.toLowerCase())
												|| CollabUtility.supportedPdfFile
														.contains(ext
																.toLowerCase())
												|| CollabUtility.supportedVideoFileTypes
														.contains(ext
																.toLowerCase())
												|| isFolder) {
											// The position passed is the index in the server
											// array, so after filtering, positions in
											// listOfSkyDrive can skip numbers.
											PojoCloudFile cloudFile = new PojoCloudFile(
													fileID,
													fileNameWithOutExt,
													ext,
													fileSize,
													fileLinkPath,
													fileNamewithExtension,
													i,
													PojoCloudFile.DriveType.SkyDrive,
													-1, -1);

											if (isFolder)
												cloudFile.setIsDir(true);
											else
												cloudFile.setIsDir(false);

											listOfSkyDrive.add(cloudFile);
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								// Each check guards the next: a missing dialog, a hidden one, or
								// one owned by another screen is left alone.
								if (mainClass.getShowDial() != null) {
									if (mainClass.getShowDial().isShowing()) {
										if (mainClass.getShowDial()
												.getOwnerActivity() instanceof CSkyDriveActivity) {
											Log.v("CGetSkyDriveRootList",
													" step3");
											mainClass.hideShowDial();
										}
									}
								}

								// Observers hear of the new listing only while the drive activity
								// is current; otherwise it is stored without notice.
								if (mainClass.currentContext instanceof CSkyDriveActivity) {
									Log.v("CGetSkyDriveRootList", " step4");
									mainClass
											.notifyObserver("ALLOWUNLINK");
									mainClass
											.notifyObserver("SKYDRIVEADAPTERUPDATE");
									mainClass
											.notifyObserver("BACKBUTTONVISIBLE");
									mainClass
											.setUIChanged(true);
								}

							}

						}

						public void onError(LiveOperationException exception,
								LiveOperation operation) {
							// A failed request only shows the exception message in a toast; the
							// list stays cleared.
							CollabUtility.showToastLong(context, ""
									+ exception.getMessage().toString());
						}
					});

		}

	}
}
