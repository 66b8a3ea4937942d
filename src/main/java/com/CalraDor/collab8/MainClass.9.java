package com.CalraDor.collab8;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Welnonex.collab8.BroadcastListeners.OrientationBroadcastReceiver;
import com.Welnonex.collab8.CParticipantListActivity;
import com.Welnonex.collab8.R;
import com.Connection.collab8.XMPPLoginConfig;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Pojo.PojoGetParticipantListUser;
import com.CalraDor.collab8.Utils.CollabUtility;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;

/**
 * Holds the session-wide state behind the UI: feature list, participants, dialogs and poll and
 * exam status. Observers are told about changes through string keys such as "UpdateModerator" and
 * "ChatStatus".
 */
public class MainClass extends Observable implements StanzaListener {

    public ArrayList<PojoFeature> featureList = new ArrayList<PojoFeature>();
    public Context currentContext = null;
    /**
     * Request code under which the file chooser result comes back. Static but not final, so any
     * change applies to every caller.
     */
    public static int FILE_SHARE_SELECTION_INTENT_REQUEST_CODE = 510;
    public Boolean isDNDEnabled = false;
    public String ftpRandomNumber = "";
    public boolean ftpDialog = false;

    public ShareTo shareToPrefs = ShareTo.NONE;

    public XMPPLoginConfig login;
    public ArrayList<PojoGetParticipantListUser> ListOfParticipants = new ArrayList<PojoGetParticipantListUser>();
    public AppVariables appVariable = new AppVariables();
    public OSType gatewayOperatingSystem = OSType.Windows;
    public Boolean uploadEnabled = false;
    public Boolean uploadBsy = false;
    public AsyncReloadRosterState asyncReloadRosterState = AsyncReloadRosterState.Init;
    public EExam_EVENT eeExam_EVENT_status = EExam_EVENT.ExamInvalid;
    public POLL_EVENT poll_Event_Status = POLL_EVENT.PollInvalid;

    Dialog dlgCloudOption;
    View vuCloudOptionsDlg;
    AlertDialog newPollAlertDialog;

    /**
     * On a Linux gateway no dialog is shown. The chooser opens straight away for everyone once an
     * admin JID resolves. Otherwise a three-choice dialog asks where to send the file.
     */
    public void showCloudOptionDialog() {
        if (gatewayOperatingSystem == OSType.Linux) {
            // The admin JID is looked up again on every call and stored before the chooser opens,
            // so the upload goes to whoever is admin now.
            getXMPPTransferManager().NameWithJabberID = getAdminJabberID();
            String JID = getXMPPTransferManager().NameWithJabberID;
            if (JID != null && !JID.equals("")) {
                showFileChooser(ShareTo.FILE_SELECT_CODE_TOALL);
            }
        } else {
            ContextThemeWrapper themedContext;
            if (Build.VERSION.SDK_INT >= 11)
                themedContext = new ContextThemeWrapper(currentContext,
                        android.R.style.Theme_Holo_Light);
            else
                themedContext = new ContextThemeWrapper(currentContext,
                        android.R.style.Theme_Light);
            AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
            // currentContext must be an Activity here, or the cast throws ClassCastException.
            vuCloudOptionsDlg = ((Activity) currentContext).getLayoutInflater().inflate(
                    R.layout.cloud_options_dialog, null);
            builder.setView(vuCloudOptionsDlg);

            TextView myMsg = new TextView(themedContext);
            myMsg.setText(CollabUtility.getResourceString(currentContext, R.string.CLOUD_SHARE_DIALOG_TITLE_ALERT));
            myMsg.setGravity(Gravity.CENTER_HORIZONTAL
                    | Gravity.CENTER_VERTICAL);
            myMsg.setTextAppearance(currentContext,
                    R.style.style_primary_text_color_one_large);
            builder.setCustomTitle(myMsg);

            LinearLayout llYes = (LinearLayout) vuCloudOptionsDlg
                    .findViewById(R.id.llYes);
            LinearLayout llYesToAll = (LinearLayout) vuCloudOptionsDlg
                    .findViewById(R.id.llYesToAll);
            LinearLayout llCancel = (LinearLayout) vuCloudOptionsDlg
                    .findViewById(R.id.llCancel);

            llYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getXMPPTransferManager().NameWithJabberID = getAdminJabberID();
                    String JID = getXMPPTransferManager().NameWithJabberID;
                    // A new PojoFeature serves as the lookup key, so this matches only if
                    // PojoFeature's equals compares by feature.
                    if (featureList.contains(new PojoFeature(EFeature.CloudFileTransfer))) {
                        if (JID != null && !JID.equals("")) {
                            showFileChooser(ShareTo.FILE_SELECT_CODE_TOADMIN);

                        }
                    }
                    // The dialog closes whether or not the chooser opened. Only Cancel resets
                    // shareToPrefs.
                    dlgCloudOption.dismiss();
                }
            });

            llYesToAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getXMPPTransferManager().NameWithJabberID = getAdminJabberID();
                    String JID = getXMPPTransferManager().NameWithJabberID;
                    if (featureList.contains(new PojoFeature(EFeature.CloudFileTransfer))) {
                        if (JID != null && !"".equals(JID)) {
                            getXMPPTransferManager().NameWithJabberID = JID;
                            showFileChooser(ShareTo.FILE_SELECT_CODE_TOALL);
                        }
                    }
                    dlgCloudOption.dismiss();
                }
            });
            llCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the share target so a later file-chooser result carries no leftover
                    // destination.
                    shareToPrefs = ShareTo.NONE;
                    dlgCloudOption.dismiss();
                }
            });

            dlgCloudOption = builder.create();
            dlgCloudOption.show();
            // Taps outside no longer close the dialog, but the Back key still can. That path
            // leaves shareToPrefs unchanged.
            dlgCloudOption.setCanceledOnTouchOutside(false);
        }

    }

    public void hideCloudShareDialog()
    {
        // Does nothing when the dialog was never built or is already hidden.
        if (dlgCloudOption != null && dlgCloudOption.isShowing()) {
            dlgCloudOption.dismiss();
            dlgCloudOption.cancel();
        }
    }


    /**
     * Reloads the roster off the main thread, and only while connected. The state is marked
     * completed even when no reload ran.
     */
    public class AsyncPreloadRoster extends
            AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (getLcBConnected()) {
                reloadRosterEntries();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // instanceof is false for a null context. A non-Activity context makes the cast throw.
            if ((Activity) currentContext instanceof CParticipantListActivity) {
                notifyObserver("UpdateModerator");
                notifyObserver("ChatStatus");
            }
            asyncReloadRosterState = AsyncReloadRosterState.FirsRunCompleted;
        }
    }

    /**
     * Returns "" when not logged in or when the admin is not in ListOfParticipants. In the second
     * case indexOf gives -1, get(-1) throws, and the catch swallows it. A fresh user object is
     * used as the lookup key, so this only matches if that class's equals compares the fields
     * filled here.
     */
    public String getAdminJabberID() {
        if (isLoggedIn()) {
            try {
                PojoGetParticipantListUser admininfo = ListOfParticipants.get(ListOfParticipants.indexOf(new PojoGetParticipantListUser(appVariable.getAdminName(true), "", 0, 0, 0)));
                return admininfo.getJabberID();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * shareToPrefs is set before launching so the result for request code 510 can tell where the
     * file goes. If no chooser can start, the error is only logged and shareToPrefs keeps the new
     * target.
     */
    public void showFileChooser(ShareTo to) {
        shareToPrefs = to;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            ((Activity) currentContext).startActivityForResult(
                    Intent.createChooser(intent, "Select a File to Upload"),
                    FILE_SHARE_SELECTION_INTENT_REQUEST_CODE);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Does nothing while an upload is busy. The upload state is reset only when idle.
	 */
	public void cancelFileHttpFtpProcess(Context fragment_context) {
		if (!uploadBsy) {
			dismissUploadPopUpWindow();
			uploadEnabled = false;
			ftpRandomNumber = "";
			ftpDialog = false;
			startStopFtpServer(fragment_context);
		}
	}

    /**
     * An exact, case-sensitive match through equals. A null array throws NullPointerException.
     */
    public static boolean searchList(String nameList[], String searchName) {
        return Arrays.asList(nameList).contains(searchName);
    }

    /**
     * Sends a chat to admin@mstrLocationIp with subject "Command" and body "OpenWb". If not
     * connected, the message is dropped and the error logged. login must already be set.
     */
    public void showWhiteBoardCommand() {
        String admin = appVariable.getAdminName(true);
        Message msg = new Message(admin + "@" + appVariable.mstrLocationIp,
                Message.Type.chat);
        msg.setSubject("Command");
        msg.setBody("OpenWb");
        try {
            login.connection.sendPacket(msg);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown only when DND is off and the poll has just started. Either button sets PollAck, so
     * later calls do nothing until the status is set back to PollStarted.
     */
    public void showNewPollStartedNotification() {
        if (!isDNDEnabled && poll_Event_Status == POLL_EVENT.PollStarted) {
            // Any earlier poll dialog is closed first, so at most one is on screen.
            dismissNewPollNotification();
            newPollAlertDialog = null;
            ((Activity) currentContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            currentContext);
                    alertDialogBuilder
                            .setTitle(CollabUtility
                                    .getResourceString(currentContext,
                                            com.tordarex.wind.R.string.app_name));
                    alertDialogBuilder
                            .setMessage(
                                    CollabUtility
                                            .getResourceString(
                                                    currentContext,
                                                    R.string.POLL_DIALOG_NEW_POLL))
                            .setCancelable(true)
                            .setPositiveButton(
                                    CollabUtility
                                            .getResourceString(
                                                    currentContext,
                                                    R.string.LAYOUT_DIALOG_OK_BUTTON),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            {
                                                poll_Event_Status = POLL_EVENT.PollAck;
                                                dialog.cancel();
                                                showWebBrowserActivity(
                                                        currentContext,
                                                        BrowserActivityType.Poll);
                                            }
                                        }
                                    })
                            .setNegativeButton(
                                    CollabUtility
                                            .getResourceString(
                                                    currentContext,
                                                    R.string.LAYOUT_DIALOG_CANCEL_BUTTON),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            {
                                                poll_Event_Status = POLL_EVENT.PollAck;
                                                dialog.cancel();
                                            }
                                        }
                                    });
                    newPollAlertDialog = alertDialogBuilder.create();
                    newPollAlertDialog.show();
                }
            });
        }
    }

    public void dismissNewPollNotification() {
        if (newPollAlertDialog != null && newPollAlertDialog.isShowing()) {
            newPollAlertDialog.dismiss();
        }
    }

    /**
     * Expects at least two children: index 0 is the feature header, index 1 the exam header.
     */
    public void switchToFeatureMode(LinearLayout llSwitchHeaderLeft) {
        llSwitchHeaderLeft.getChildAt(0).setVisibility(View.VISIBLE);
        llSwitchHeaderLeft.getChildAt(1).setVisibility(View.GONE);
    }

    /**
     * Switches only while an exam has started. Otherwise the layout is left as it is.
     */
    public void switchToExamMode(LinearLayout llSwitchHeaderLeft) {
        if (eeExam_EVENT_status == EExam_EVENT.ExamStarted) {
            llSwitchHeaderLeft.getChildAt(0).setVisibility(View.GONE);
            llSwitchHeaderLeft.getChildAt(1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds without duplicates, then moves Poll to the end. For example, [Poll, WebBrowser] plus
     * [PhotoAlbum] gives [WebBrowser, PhotoAlbum, Poll]. A null tempset throws.
     */
    public void addToFeatureList(ArrayList<PojoFeature> tempset) {
        if (featureList == null)
            featureList = new ArrayList<PojoFeature>();
        for (PojoFeature feature : tempset) {
            addFeatureToFeatureList(feature);
        }
        // keep the poll feature at the end of the list
        if (featureList.contains(new PojoFeature(EFeature.Poll))) {
            int idx = featureList
                    .indexOf(new PojoFeature(EFeature.Poll));
            PojoFeature pojoPoll = featureList.get(idx);
            featureList.remove(idx);
            featureList.add(pojoPoll);
        }
    }

    public void addToFeatureList(PojoFeature tempPojo) {
        if (featureList == null)
            featureList = new ArrayList<PojoFeature>();
        addFeatureToFeatureList(tempPojo);
        // Same reordering as the list overload, so Poll stays last after each single add.
        if (featureList.contains(new PojoFeature(EFeature.Poll))) {
            int idx = featureList
                    .indexOf(new PojoFeature(EFeature.Poll));
            PojoFeature pojoPoll = featureList.get(idx);
            featureList.remove(idx);
            featureList.add(pojoPoll);
        }
    }

    /**
     * Duplicate check relies on PojoFeature's equals. The first instance added is kept.
     */
    private void addFeatureToFeatureList(PojoFeature tempPojo) {
        if (!featureList.contains(tempPojo)) {
            featureList.add(tempPojo);
        }
    }

    /**
     * Builds a new mutable list of five features on every call, so callers may change it freely.
     */
    public static ArrayList<PojoFeature> getStaticFeatureList() {
        return new ArrayList<PojoFeature> (Arrays.asList(new PojoFeature(EFeature.WebBrowser)
                ,new PojoFeature(EFeature.PhotoAlbum),new PojoFeature(EFeature.OneDrive),new PojoFeature(EFeature.GoogleDrive)
                ,new PojoFeature(EFeature.DropBox)));
    }

    public enum OSType {
        Windows, Linux
    }

    public enum LoginType {
        PRESENTATION_NOROOMCODE, NONPRESENTATION_NOROOMCODE, NONPRESENTATION_ROOMCODE, PRESENTATION_ROOMCODE

    }

    public enum AsyncReloadRosterState {
        Init, FirstRun, FirsRunCompleted;
    }

    public class UIChanged {
        private boolean uichanged = false;

        public UIChanged(boolean value) {
            uichanged = value;
        }

        public void setUichanged(boolean uichanged) {
            this.uichanged = uichanged;
        }

        public boolean getUichanged() {
            return uichanged;
        }
    }

    /**
     * The constructor keeps the moderator name only for ModeratorIs. Every other button clears it
     * to "". A null button throws in the switch.
     */
    public class ModeratorInfo {
        private EModeratorButton moderatorButton = EModeratorButton.Null;
        private String currentModerator = new String();
        private Boolean isModerator = false;

        public ModeratorInfo(EModeratorButton moderatorbtn,
                             String strmoderator, Boolean ismoderator) {
            this.moderatorButton = moderatorbtn;
            this.currentModerator = strmoderator;
            this.isModerator = ismoderator;

            switch (moderatorbtn) {
                case BecomeModerator:
                    currentModerator = "";
                    break;
                case LeaveModeration:
                    currentModerator = "";
                    break;
                case Null:
                    currentModerator = "";
                    break;
            }

            // Observers are told only while the participant list screen is current.
            if (currentContext != null
                    && (Activity) currentContext instanceof CParticipantListActivity) {
                notifyObserver("UpdateModerator");
                notifyObserver("ChatStatus");
            }
        }

        public String getCurrentModerator() {
            return currentModerator;
        }

        public void setCurrentModerator(String moderator) {
            this.currentModerator = moderator;
        }

        public Boolean getIsModerator() {
            return isModerator;
        }

        public EModeratorButton getModeratorButton() {
            return moderatorButton;
        }
    }


    public enum EModeratorButton {
        LeaveModeration("Leave Moderation"), BecomeModerator("Become Moderator"), ModeratorIs(
                "Is Moderator"), Null("Null");

        public final String text;

        private EModeratorButton(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }

        /**
         * Matches the display text, not the constant name, and is case-sensitive. "Become
         * Moderator" gives BecomeModerator. "BecomeModerator" or null gives null.
         */
        public static EModeratorButton fromString(String mimetype) {
            for (EModeratorButton dbtn : EModeratorButton.values()) {
                if (dbtn.text.equals(mimetype)) {
                    return dbtn;
                }
            }
            return null;
        }
    }

    public interface OnProjection {
        public abstract void onStartProjection();
    }

    OrientationBroadcastReceiver orientationBroadcastReceiver;

    public void setOrientationBroadcastReceiver(OrientationBroadcastReceiver orientationBroadcastReceiver) {
        this.orientationBroadcastReceiver = orientationBroadcastReceiver;
    }

    public OrientationBroadcastReceiver getOrientationBroadcastReceiver() {
        return orientationBroadcastReceiver;
    }

    public enum MediaCheck {
        Null, Pending, Done
    }

    public enum PIPStatus {
        Null,
        Requesting, PIPOpen, PIPClose
    }

    /**
     * Each constant carries a fixed numeric code apart from its name. getName returns the constant
     * name, not the code.
     */
    public enum EExam_EVENT {
        ExamStarted(2020), ExamStopped(2021), ExamRunning(2022), ExamInvalid(
                -2099);
        private int value;

        public String getName() {
            return this.name();
        }

        public int getValue() {
            return value;
        }

        private EExam_EVENT(int val) {
            value = val;
        }
    }

    public enum POLL_EVENT {
        PollStarted(2120), PollStopped(2121), PollRunning(2122), PollAck(2123), PollInvalid(
                -2199);
        private int value;

        public String getName() {
            return this.name();
        }

        public int getValue() {
            return value;
        }

        private POLL_EVENT(int val) {
            value = val;
        }
    }

	public enum DND_EVENT {
		NonDNDModeratorUpdate(2014), DNDModeratorUpdate(2015), UpdateDNDButton(
				2016), SetDNDAdmin(2017), UnSetDNDAdmin(2018);
		private int value;

		public String getName() {
			return this.name();
		}

		public int getValue() {
			return value;
		}

		private DND_EVENT(int val) {
			value = val;
		}
	}

	public enum BrowserActivityType {
		BrowseHomeUrl, EExam, Poll, Invalid
	}

	public interface OnUIChangedListener {
		public abstract void UIChanged();
	}

	/**
	 * Numeric codes 11 to 13 name the share destination. NONE (-999) means no destination is
	 * pending.
	 */
	public enum ShareTo {
		FILE_SELECT_CODE_ONETOONE(11), FILE_SELECT_CODE_TOADMIN(12), FILE_SELECT_CODE_TOALL(
				13), NONE(-999);

		int value;

        ShareTo(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}
}
