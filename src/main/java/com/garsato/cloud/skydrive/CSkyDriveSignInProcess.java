/*
 * Drives the sign-in state shared with the listing singleton: its authenticated flag decides
 * between simply reloading the root folder and running a full sign-in. A full sign-in runs
 * initialize, then the interactive login unless the program's blockSkyDriveLogin flag has been set
 * meanwhile. A connected login sets the flag, builds a connect client from the session and stores
 * it in the singleton's static field. The login callback then loads the root folder and, for an
 * instance built with an upload record, starts that upload. The auth client is static, so every
 * instance shares one.
 */
package com.garsato.cloud.skydrive;

import android.app.Activity;
import android.content.Context;

import com.Welnonex.collab8.CSkyDriveActivity;
import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.FileUploadingInfo;
import com.garsato.cloud.PojoCloudFile;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveStatus;

import java.util.Arrays;

/**
 * Signs in with initialize, which checks for an existing session, and then with an interactive
 * login. The resulting client is published for listing and downloads; a sign-in asked for by an
 * upload then sends that file.
 */
public class CSkyDriveSignInProcess {

	/**
	 * Assigned only in loginSkyDrive's unauthenticated branch, so callAuthenticationAPI must
	 * follow such a call; setSkyDriveAuthClient reads it.
	 */
	CSkyDriveAuthentication skyDriveAuthentication;
	protected static final String Tag = "CSkyDriveSignInProcess";
	FileUploadingInfo currentFileInfo;
	public boolean isCancelledByBack = false;
	MainClass mainClass = MainClass.getMainObj();
	private CGetSkyDriveRootList cGetSkyDriveRootList;
	/**
	 * Static and created only when null, so later instances reuse the same auth client.
	 */
	public static LiveAuthClient mAuthClient;
	Context context;

	/**
	 * With a file record, a connected interactive login also uploads that file.
	 */
	public CSkyDriveSignInProcess(Context context, FileUploadingInfo fileInfo) {
		this.context = context;
		currentFileInfo = fileInfo;
		cGetSkyDriveRootList=CGetSkyDriveRootList.getSkyDriveRootList();
	}

	public CSkyDriveSignInProcess(Context context) {
		cGetSkyDriveRootList=CGetSkyDriveRootList.getSkyDriveRootList();
		this.context = context;
	}

	public void loginSkyDrive() {

		// Cleared on every attempt; if other code sets it before initialize completes, the
		// interactive login is not started.
		mainClass.blockSkyDriveLogin = false;

		if (!cGetSkyDriveRootList.isSkyDriveAuthenticated) {
			skyDriveAuthentication = new CSkyDriveAuthentication();

			if (mAuthClient == null)
				mAuthClient = new LiveAuthClient(
						context,
						context.getResources().getString(
								R.string.SkyDriveClientID));
			skyDriveAuthentication.setAuthClient(mAuthClient);
			// Whatever status initialize reports on completion, the interactive login follows
			// unless it is blocked.
			mAuthClient.initialize(Arrays.asList(CSkyDriveConfig.SCOPES),
					new LiveAuthListener() {

						public void onAuthError(LiveAuthException exception,
								Object userState) {
							exception.printStackTrace();
							CollabUtility
									.showThreadFreeToastLong(
											mainClass.currentContext,
											CollabUtility
													.getResourceString(
															context,
															R.string.SKYDRIVE_USER_CANCELLED_THE_LOGIN_OPERATION));
							mainClass.setFeatureView(context);
						}

						public void onAuthComplete(final LiveStatus status,
								final LiveConnectSession session,
								final Object userState) {

							if (!(mainClass.blockSkyDriveLogin)) {
								callAuthenticationAPI();
							}

						}
					});
		} else {
			// Already authenticated: only the root listing is reloaded, so a pending upload record
			// is not sent on this path.
			dataLoadToList();
		}

	}

	public void callAuthenticationAPI() {
		// The context is cast to Activity here, so this needs an Activity context.
		mAuthClient.login((Activity) context,
				Arrays.asList(CSkyDriveConfig.SCOPES), new LiveAuthListener() {

					public void onAuthError(LiveAuthException exception,
							Object userState) {
						exception.printStackTrace();

						// A cancellation by the user shows no toast while any other error does;
						// both cases return to the feature view.
						if (!exception.getMessage().contains(
								"The user cancelled the login operation")) {

							CollabUtility
									.showThreadFreeToastLong(
											mainClass.currentContext,
											CollabUtility
													.getResourceString(
															context,
															R.string.SKYDRIVE_USER_CANCELLED_THE_LOGIN_OPERATION));
						}
						mainClass.setFeatureView(context);
					}

					public void onAuthComplete(final LiveStatus status,
							final LiveConnectSession session,
							final Object userState) {

						if (status == LiveStatus.CONNECTED) {

							cGetSkyDriveRootList.isSkyDriveAuthenticated = true;
							// The auth client is normally non-null here; the second branch
							// rebuilds it only if it was cleared and login is not blocked.
							if (mAuthClient != null) {

								setSkyDriveAuthClient(session);
								dataLoadToList();

							} else if (!(mainClass.blockSkyDriveLogin)) {

								if (mAuthClient == null)
									mAuthClient = new LiveAuthClient(
											context,
											context.getResources()
													.getString(
															R.string.SkyDriveClientID));
								skyDriveAuthentication
										.setAuthClient(mAuthClient);
								setSkyDriveAuthClient(session);
								dataLoadToList();

							}
							// A sign-in asked for by an upload sends that file and shows OneDrive.
							if (currentFileInfo != null) {
								new UploadFileToSkyDrive(context, currentFileInfo,
										PojoCloudFile.DriveType.SkyDrive).execute();
								mainClass.notifyObserver("CSKYDRIVEACTIVITYISVISIBLE");
							}
						} else if (status == LiveStatus.UNKNOWN) {
							// UNKNOWN loads nothing and leaves the user signed out.
						} else {
							// Any other status is shown after a resource message, followed by a
							// period.
							String loginStatus = CollabUtility
									.getResourceString(context,
											R.string.SKYDRIVE_LOGIN_NOT_CONNECT);
							CollabUtility.showToastLong(context,
									loginStatus + status + ".");
						}

					}

				});

	}

	private void dataLoadToList() {

		// Nothing is loaded unless the drive activity is current; loadFolder also pushes the root
		// ID onto the folder history.
		if (mainClass.currentContext instanceof CSkyDriveActivity) {

			if (mainClass.currentContext instanceof CSkyDriveActivity) {

				CGetSkyDriveRootList.getSkyDriveRootList().loadFolder(
						context, 
						CollabUtility
										.getResourceString(
												mainClass.currentContext,
												R.string.SKYDRIVE_ROOT_FOLDER));
			}

			if (mainClass.currentContext instanceof CSkyDriveActivity) {
				mainClass.notifyObserver("ALLOWUNLINK");
			}
			
		}

	}

	/**
	 * Wraps the session in a connect client and publishes it in the static field that loadFolder
	 * and downloads read.
	 */
	private void setSkyDriveAuthClient(LiveConnectSession session) {
		skyDriveAuthentication.setSession(session);
		skyDriveAuthentication.setConnectClient(new LiveConnectClient(session));
		CGetSkyDriveRootList.liveConnectClient = skyDriveAuthentication
				.getConnectClient();
		mAuthClient = skyDriveAuthentication.getAuthClient();
	}
}
