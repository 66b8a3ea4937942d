package com.CalraDor.collab8;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Welnonex.collab8.BroadcastListeners.OrientationBroadcastReceiver;
import com.Welnonex.collab8.R;
import com.Connection.collab8.LoginConnection;
import com.Connection.collab8.Media.MediaController;
import com.Connection.collab8.Projection.ProjectionController;
import com.Connection.collab8.ScreenClientsocket;
import com.Connection.collab8.XMPPLoginConfig;
import com.CalraDor.collab8.CustomUI.CNotificationDialog;
import com.CalraDor.collab8.Pojo.MediaDocumentInformation;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Pojo.MediaImageInformation;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Pojo.PojoGetChatData;
import com.CalraDor.collab8.Pojo.PojoGetParticipantListUser;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.CFileOptionDialogCloud;
import com.garsato.cloud.FileDownloadingInfo;
import com.garsato.cloud.FileUploadingInfo;
import com.garsato.cloud.PojoCloudFile;
import com.garsato.cloud.dropbox.CDropBoxAuthentication;
import com.garsato.cloud.googledrive.GoogleDriveController;
import com.garsato.ftpserver.service.FTPServerService;
import com.garsato.mouse.socket.client.MouseController;
import com.garsato.xmppfiletransfer.CXmppFileTransferManager;
import com.database.Mydb;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.microsoft.live.LiveConnectClient;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Timer;
import org.jivesoftware.smack.StanzaListener;

/**
 * An application-wide holder of session, UI and media state, reached only through getMainObj
 * because the constructor is private.
 */
public class MainClass extends Observable implements StanzaListener {

    public static final int INTENT_MAIL = 111;
    public static DropboxAPI<AndroidAuthSession> dropBoxApi;
    public static LiveConnectClient liveConnectClinet;
    /**
     * This is the single shared instance, created lazily by getMainObj.
     */
    private static MainClass mainObj = null;
    private static final String Tag = MainClass.class.getName();
    public static String Presence_Status_Not_Presenting = "NotPresenting";
    public static String Presence_Status_Presenting = "Presenting";
    public static String Presence_Status_Waiting = "Waiting";
    public static String ScreenNumberNew = "0";
    public static CDropBoxAuthentication dropBoxAuthentication = new CDropBoxAuthentication();
    public static String ExitModeShutDown = "ExitModeShutDown";
    public static String ExitModeLogout = "ExitModeLogout";
    public static String ExitNone = "ExitNone";
    public static int FILE_SHARE_SELECTION_INTENT_REQUEST_CODE = 510;
    public String albumRootFolderPath;
    public FileDownloadingInfo currentFolder;
    public GoogleDriveController googleDrive;
    public Activity lasActivity;
    public XMPPLoginConfig login;
    boolean mLoggedIn = false;
    public String viewMainGatewauDisplayStatus;
    public MediaController mediaController;
    public String deviceIPForViewMainDisplay = "";
    public MouseController mouseController;
    public ScreenClientsocket mcScreenSend;
    public ProjectionController projectionController;
    public String bypassRoomCodeString = "Blank";

    /**
     * Empty Constructor Call of Main Class
     */
    private MainClass() {
    }

    /**
     * This returns null when the projection API is unavailable, so callers must check for it.
     */
    public ProjectionController getProjectionController() {
        return projectionController;
    }

    /**
     * Returns single object for main class
     */
    public static MainClass getMainObj() {

        // The instance is created on first use and stored before the controllers below are built,
        // so each controller is handed this same object.
        if (mainObj == null) {
            Log.v(Tag, "Main is null");
            mainObj = new MainClass();
            mainObj.appVariable = new AppVariables();
            // This replaces the CDropBoxAuthentication made by the field initializer, so the first
            // call to getMainObj discards that instance.
            dropBoxAuthentication = new CDropBoxAuthentication();
        }
        // The public fields below can be set to null from outside. Every call to getMainObj
        // re-creates whichever of them is missing.
        if (mainObj.appVariable == null) {
            mainObj.appVariable = new AppVariables();
        }
        if (mainObj.mediaController == null) {
            mainObj.mediaController = MediaController.getInstance(mainObj);
        }
        if (mainObj.mouseController == null) {
            mainObj.mouseController = MouseController.getInstance(mainObj);
        }
        if (mainObj.mcScreenSend == null) {
            mainObj.mcScreenSend = ScreenClientsocket.getInstance(mainObj);
        }

        // The projection controller is created only where the projection API is available.
        // Elsewhere it stays null.
        if (CollabUtility.isProjectionAPIAvailable()) {
            if (mainObj.projectionController == null) {
                mainObj.projectionController = ProjectionController.getInstance(mainObj);
            }
        }

        return mainObj;
    }

    /**
     * The transfer manager is created on first request and then reused for the life of this
     * object.
     */
    public CXmppFileTransferManager getXMPPTransferManager() {
        if (xmppFileTransfer == null) {
            xmppFileTransfer = new CXmppFileTransferManager();
        }
        return xmppFileTransfer;
    }

    public enum AsyncReloadRosterState {
        Init, FirstRun, FirsRunCompleted
    }

    public interface OnProjection {
        public void onStartProjection();
    }

    public static enum PIPStatus {
        Null, Requesting, PIPOpen, PIPClose
    }

    public static enum OSType {
        Windows, Linux
    }

    public static enum MediaCheck {
        Null, Pending, Done
    }

    /**
     * PollInvalid is the starting value of poll_Event_Status and is the only negative code.
     */
    public enum POLL_EVENT {
        PollStarted(2120),
        PollStopped(2121),
        PollRunning(2122),
        PollAck(2123),
        PollInvalid(-2199);

        private int value;

        private POLL_EVENT(int value) {
            this.value = value;
        }

        public String getName() {
            return this.name();
        }

        public int getValue() {
            return this.value;
        }

    }

    public enum BrowserActivityType {
        BrowseHomeUrl, EExam, Poll, Invalid
    }

    /**
     * ExamInvalid is the starting value of eeExam_EVENT_status and is the only negative code.
     */
    public enum EExam_EVENT {
        ExamStarted(2020),
        ExamStopped(2021),
        ExamRunning(2022),
        ExamInvalid(-2099);

        private int value;

        private EExam_EVENT(int value) {

            this.value = value;
        }

        public String getName() {
            return this.name();
        }

        public int getValue() {
            return this.value;
        }

    }

    /**
     * NONE is the starting value of shareToPrefs.
     */
    public enum ShareTo {
        FILE_SELECT_CODE_ONETOONE(11), FILE_SELECT_CODE_TOADMIN(12), FILE_SELECT_CODE_TOALL(13), NONE(-999);

        int value;

        ShareTo(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum EModeratorButton {
        /**
         * toString returns this text, so the text is both what is displayed and the key fromString
         * matches on.
         */
        LeaveModeration("Leave Moderation"), BecomeModerator("Become Moderator"), ModeratorIs("Is Moderator"), Null("Null");

        public final String text;

        EModeratorButton(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }

        /**
         * Returns the button whose text matches, or null if none does
         */
        public static EModeratorButton fromString(String value) {
            // Matching uses each button's display text, so changing a text also changes which
            // strings parse back to that button.
            for (EModeratorButton button : values()) {
                if (button.text.equals(value)) {
                    return button;
                }
            }
            // This returns null, not EModeratorButton.Null, when nothing matches, including for
            // null input, since equals(null) is false.
            return null;
        }
    }

    /**
     * This is an inner class, so each UIChanged holds a reference to its MainClass.
     */
    public class UIChanged {
        private boolean uichanged = false;

        public UIChanged(boolean b) {
            uichanged = b;
        }

        public void setUichanged(boolean uichanged) {
            this.uichanged = uichanged;
        }

        public boolean getUichanged() {
            return uichanged;
        }
    }

    public interface OnUIChangedListener {
        void UIChanged();
    }

    CountDownTimer cancelUIChangedTimer;
    CountDownTimer uiChangedTimer;

    Mydb db;
    /**
     * Used for displaying dialog progress bar
     */
    Showdial dial;


    View vuCloudOptionsDlg;
    Dialog dlgCloudOption;

    String chkAutoLoginForQRCode;
    CNotificationDialog cNotificationDialog;
    CFileOptionDialogCloud cNotificationDialogDropBox;
    ChatInfoDialog dlgChatInfoDialog;
    AlertDialog shareScreenDialog, newPollAlertDialog;
    Timer timer;
    private PopupWindow popupWindow;
    private CXmppFileTransferManager xmppFileTransfer;
    OnProjection onProjectionListener;
    OrientationBroadcastReceiver orientationBroadcastReceiver;

    public LoginConnection lc;
    public ArrayList<PojoGetParticipantListUser> ListOfParticipants = new ArrayList<>();
    public ArrayList<PojoFeature> featureList = new ArrayList<>();
    public ArrayList<PojoFeature> thirdPartyFeatureList = new ArrayList<>();
    public boolean requestState = false;
    public Boolean isWIFIon = false;
    /**
     * ip string variable
     */
    public String ipValue = "";
    /**
     * requesting user name in string
     */
    public String requestUserName = "";
    /**
     * boolean check for waiting participant screen
     */
    public boolean chkDisplayWaitingStatus = false;
    /**
     * boolean check for display
     */
    public Boolean isRoomCodeVisible = false;
    /**
     * boolean check for display
     */
    public Boolean isUserNameVisible = false;
    /**
     * boolean check for display
     */
    public Boolean isPasswordVisible = false;
    public boolean autoLoginFromExtractedIp = false;
    /**
     * autoLoginFromScannerIp
     */
    public boolean autoLoginFromScannerIp = false;
    public boolean nfcLoginTagEnable = false;
    /**
     * chk for auto login for nfc
     */
    public boolean nfcLoginLogoutChk = false;
    /*
     * boolean for open Room code
     */
    public boolean nick_Room_Code = false;
    /*
     * boolean for user name and password
     */
    public boolean user_Name_pass = false;
    /*
     * for open Room code for type FTITextfeature Code
     */
    public boolean chkRoomCode = false;
    /*
     * for open Room code type
     */
    public int loginType = -1;
    /*
     * for room code for FTI
     */
    public int isRoomcoded = 0;
    public int p2Status = 0;
    public String p3FinalStatus = "-999";
    public int displayCount = 0;
    public boolean mbNameChk = false;
    public boolean backbuttonClicked = false;
    public ArrayList<MediaImageInformation> mediaImageList = new ArrayList<>();
    public ArrayList<MediaDocumentInformation> mediaDocumentList = new ArrayList<>();
    public ArrayList<MediaDocumentInformation> mediaVideoList = new ArrayList<>();
    public ArrayList<CGetAllTypesFile> listOfAllFiles = new ArrayList<>();
    /**
     * Current Context object
     */
    public Context currentContext = null;
    /**
     * Application variable store by getter/setter method
     */
    public AppVariables appVariable = new AppVariables();
    /**
     * True if you are Logged in otherwise False
     */
    public boolean LoginStatus = false;

    /**
     * RoomCode for printing on log screen
     */
    public String roomCode = "";

    /**
     * Boolean isLoggedin is true, if logged in otherwise false
     */
    private boolean isLoggedin = false;

    Handler handler = null;

    private boolean stopWriteData = false;

    private UIChanged uiChanged = new UIChanged(false);
    /**
     * The moderator state starts at EModeratorButton.Null with an empty string and false.
     */
    public ModeratorInfo moderatorInfo = new ModeratorInfo(EModeratorButton.Null, new String(""), false);
    public Boolean isChatEnabled = true;
    public Boolean isChatEnabledFeatureAvailable = true;
    public Boolean isDNDEnabled = false;
    public String DNDModerator = "";
    public Boolean isDNDFeatureEnabled = false;
    public boolean showDND = false;
    public String urlToLoad = "";

    /**
     * This no-op default gives setUIChanged a listener to call until another one is assigned.
     */
    OnUIChangedListener uiChangedListener = new OnUIChangedListener() {

        @Override
        public void UIChanged() {

        }

    };
    public boolean mbDisplayMe = false;
    public boolean stopWriteDataPause = false;
    public boolean fullScreenDisplay = false;
    public boolean pipStatus = false;
    public boolean chatStatus = false;

    public String finalSkypeCallerName = "";

    public boolean isConnectedSkype = true;

    public ArrayList<String> listOfChatUser = new ArrayList<String>();
    public ArrayList<String> listOfChatCount = new ArrayList<String>();
    public ArrayList<PojoGetChatData> senderMessage = new ArrayList<PojoGetChatData>();
    public String chatSelectedUser = "";
    public int chatSelectedPosition = -1;
    public boolean currentChatStatus = false;
    public int cnt = 1;
    public HashMap<String, Integer> map = new HashMap<String, Integer>();
    public String ftpUserName = "admin";
    public int ftpPortNumber = 20000;
    public String ftpRandomNumber = "";
    public boolean chkMultimedia_pdf = false;
    public int defaultParentWidth = 0;
    public int defaultParentHeight = 0;
    public int defaultHeaderHeight = 0;
    public boolean chkMediaPlay = false;
    public boolean pdfOpenSelectedStatus = false;
    public boolean pdfDialogSelectedStaus = false;

    public OSType gatewayOperatingSystem = OSType.Windows;
    public boolean mainViewDrawStatus = false;
    public boolean isGatewayViewOn = false;
    public int selectedImagePosition = 0;
    public boolean chkSaveFileToSdCard = false;
    public List<PojoCloudFile> listOfCloudFile = new ArrayList<PojoCloudFile>();
    public ArrayList<FileDownloadingInfo> downloadingFileList = new ArrayList<FileDownloadingInfo>();
    public ArrayList<FileUploadingInfo> uploadingFileList = new ArrayList<FileUploadingInfo>();
    /**
     * isShareScreenPending
     */
    public boolean isShareScreenPending = false;
    public boolean isOutOfContext = false;
    public InetAddress address;
    public boolean chkDir = false;
    public Activity chkcurrentActivity = null;
    public String strFilePathPDF = "";
    public Uri uriPDFFile = null;
    public String strPDFTitle = "";
    public ArrayList<MediaImageInformation> mediaImageListForGridView = new ArrayList<MediaImageInformation>();
    public ArrayList<MediaImageInformation> mediaImageTempListGridView = new ArrayList<MediaImageInformation>();
    public boolean photoAlbumListSelectAll = false;
    public boolean isPhotoAlbumListDeselectAll = false;
    public ArrayList<String> folderNameList = new ArrayList<String>();
    public ArrayList<MediaImageInformation> folderContainingImageList = new ArrayList<MediaImageInformation>();
    public HashMap<String, Integer> photoAlbumCntMap = new HashMap<String, Integer>();
    public boolean ftpDialog = false;
    public boolean chkBoxStatusForFtp = false;
    public Boolean cancelledVerify = false;
    public Boolean isFeatureAvailable = false;
    public Boolean blockSkyDriveLogin = false;
    public MediaCheck mediaCheck = MediaCheck.Null;
    private MediaFileType eMediaListDisplay = MediaFileType.NA;
    public Boolean uploadEnabled = false;
    public Boolean uploadBsy = false;
    PIPStatus pipMode = PIPStatus.Null;
    public boolean isThirdPartyAppCall = false;
    public BrowserActivityType browserActivityType = BrowserActivityType.Invalid;

    public ShareTo shareToPrefs = ShareTo.NONE;// shareTo feature

    public AsyncReloadRosterState asyncReloadRosterState = AsyncReloadRosterState.Init;
    public EExam_EVENT eeExam_EVENT_status = EExam_EVENT.ExamInvalid;
    public POLL_EVENT poll_Event_Status = POLL_EVENT.PollInvalid;
    public String bleSelectedIP = "";
    public Boolean isLoginFromBle = false;
    public AsyncMediaListLoading asyncMediaListLoading;
    public AsyncAlbumListLoading asyncAlbumListLoading;
    public ImageLoader imageLoader;
    public ImageLoaderForAlbumItem imageLoaderForAlbumItem;
    public AsyncAllMediaFileLoading asyncAllMediaFileLoading;
    public AsyncThirdPartyAppListLoading asynchThirdPartyAppLoading;
    CXmppFileTransferManager saveXmppFileTransferManager;

    public void setUIChanged(Boolean uIChanged) {

        // A null argument throws NullPointerException when it is unboxed into setUichanged's
        // boolean parameter.
        uiChanged.setUichanged(uIChanged);
    }

    public void setUIChanged(Boolean uIChanged, Boolean stat) {
        uiChanged.setUichanged(uIChanged);
        // stat and uIChanged are Boolean, so passing null throws NullPointerException on unboxing.
        // The listener fires only when stat is true, the flag is true, mbDisplayMe is set and
        // stopWriteData is true.
        if (stat == true && uiChanged.getUichanged() && mbDisplayMe
                && stopWriteData && uiChangedListener != null) {
            if (uiChanged.getUichanged() == true && mbDisplayMe
                    && stopWriteData)
                uiChangedListener.UIChanged();

        }
    }

    public MediaFileType getMediaFileType() {
        return eMediaListDisplay;
    }

    public void setMediaFileType(MediaFileType mediaFileType) {
        eMediaListDisplay = mediaFileType;
    }

    /**
     * The loader is built once with whatever currentContext holds at that moment. A later change
     * of context does not reach it.
     */
    public void setPhotoLoader() {

        if (imageLoader == null)
            imageLoader = new ImageLoader(mainObj.currentContext);
    }

    public FileLoader fileLoader;

    /**
     * Same rule as setPhotoLoader: created once with the current context, then kept.
     */
    public void setFileLoader() {

        if (fileLoader == null)
            fileLoader = new FileLoader(mainObj.currentContext);
    }

    /**
     * Same rule as setPhotoLoader: created once with the current context, then kept.
     */
    public void setPhotoLoaderForPhotoAlbum() {

        if (imageLoaderForAlbumItem == null)
            imageLoaderForAlbumItem = new ImageLoaderForAlbumItem(mainObj.currentContext);
    }


    /**
     * The dialog is closed only when it is showing. Both dismiss and cancel are called on it.
     */
    public void hideCNotificationDialog() {
        if (cNotificationDialog != null) {
            if (cNotificationDialog.isShowing()) {
                cNotificationDialog.dismiss();
                cNotificationDialog.cancel();
            }
        }
    }

    public void hideCNotificationDialogDropBox() {
        if (cNotificationDialogDropBox != null) {
            if (cNotificationDialogDropBox.isShowing()) {
                cNotificationDialogDropBox.dismiss();
                cNotificationDialogDropBox.cancel();
            }
        }
    }

    public void hideDlgChatInfoDialog() {
        if (dlgChatInfoDialog != null) {
            if (dlgChatInfoDialog.isShowing()) {
                dlgChatInfoDialog.dismiss();
                dlgChatInfoDialog.cancel();
            }
        }
    }

    public void hideShareScreenDialog() {
        if (shareScreenDialog != null) {
            if (shareScreenDialog.isShowing()) {
                shareScreenDialog.dismiss();
                shareScreenDialog.cancel();
            }
        }
    }

    private Showdial showDial;

    public Showdial getShowDial() {
        return showDial;
    }

    /**
     * currentContext is cast to Activity here, so it must hold an Activity whenever a progress
     * dialog is set. Otherwise this throws ClassCastException before anything is posted.
     */
    public void hideShowDial() {
        if (getShowDial() != null) {
            ((Activity) currentContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // The runnable runs later on the UI thread, so it reads the dialog again
                    // through getMainObj. By then it may already have been replaced or cleared.
                    if (MainClass.getMainObj().getShowDial() != null)
                        if (MainClass.getMainObj().getShowDial().isShowing()) {
                            MainClass.getMainObj().getShowDial().dismiss();
                            MainClass.getMainObj().getShowDial().cancel();
                            // The reference is cleared only when the dialog was showing. A dialog
                            // that is set but not showing stays referenced.
                            MainClass.getMainObj().setShowDial(null);
                        }
                }
            });
        }
    }

    /**
     * Any previous dialog is only forgotten here, not dismissed. If it is on screen it stays
     * there, so hideShowDial has to be called first to close it.
     */
    public void setShowDial(Showdial showDial) {
        if (this.showDial != null) {
            if (this.showDial.isShowing()) {
            }
            this.showDial = null;
        }
        this.showDial = showDial;
    }

    public void dismissUploadPopUpWindow() {

        if (popupWindow != null) {

            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * uploadEnabled decides the direction. When it is true the service starts and observers
     * receive "FileUploadDisable". When it is false observers receive "FileUploadEnable" first,
     * and then the service stops.
     */
    public void startStopFtpServer(Context ctx) {
        Intent inentFtpServer = new Intent(ctx, FTPServerService.class);
        if (uploadEnabled) {
            ctx.startService(inentFtpServer);
            notifyObserver("FileUploadDisable");
        } else {
            notifyObserver("FileUploadEnable");
            ctx.stopService(inentFtpServer);
        }
    }


    public void showUploadPopUpWindow(final Context ctx) {

        // The popup is shown only when both uploadEnabled and ftpDialog are true. ftpDialog is
        // cleared at the end, so later calls do nothing until it is set true again, for example by
        // the close button.
        if (uploadEnabled && ftpDialog) {
            if (ftpDialog) {

                popupWindow = new PopupWindow(ctx);

                // create a popuptext instance with it's layout and it's
                // controle.
                final View popupView = ((Activity) ctx).getLayoutInflater().inflate(
                        R.layout.upload_dialog, null);
                TextView txtUploadLogin, txtUploadFtpInfo;

                txtUploadLogin = (TextView) popupView.findViewById(R.id.txtUploadLogin);
                txtUploadFtpInfo = (TextView) popupView.findViewById(R.id.txtUploadFtpInfo);

                Button btnUploadClose = (Button) popupView.findViewById(R.id.btnCloseUpload);

                /**
                 * close popupwindow
                 */
                btnUploadClose.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Close is ignored while an upload is busy. Closing clears the password so
                        // the next popup generates a new one. It also re-arms ftpDialog and, with
                        // uploadEnabled now false, stops the FTP service.
                        if (uploadBsy == false) {
                            popupWindow.dismiss();
                            dismissUploadPopUpWindow();
                            uploadEnabled = false;
                            ftpRandomNumber = "";
                            ftpDialog = true;
                            startStopFtpServer(ctx);
                        }
                    }
                });

                if (popupWindow.isShowing() == false) {

                    /**
                     * set text on text view
                     */
                    txtUploadLogin.setText(getUploadLoginString());
                    txtUploadFtpInfo.setText(getFTPUploadLoginString());

                    // making popup visible on screen
                    popupWindow.setContentView(popupView);

                    MouseController.Dimension dim = CollabUtility.getDeviceResolution(currentContext);

                    // The width is the shorter screen side minus 150 px. For example, 1080x1920
                    // gives 930. A screen side of 150 px or less would give zero or a negative
                    // width.
                    int screenSize = (int) Math.min(dim.x, dim.y);
                    //IF POPUP WINDOW SIZE IS TOO LARGE THEN CHANGE FROM HERE ONLY
                    int padding = 150;
                    popupWindow.setWidth(screenSize - padding);
                    popupWindow.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                    /**
                     * for touchable elements in popup set popuptext touchble to
                     * be true
                     */
                    popupWindow.setTouchable(true);
                    /**
                     * focus must be false
                     */
                    popupWindow.setFocusable(false);

                    // displaying the popup at the specified location, + offsets
                    if (popupView != null) {
                        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                    }

                }
            }
            ftpDialog = false;
        }
    }

    private String getFTPUploadLoginString() {

        StringBuffer sbUploadInfo = new StringBuffer();

        // Builds one line from the connect-to text, the local IP and the FTP port string resource,
        // ending in a newline.
        sbUploadInfo.append(CollabUtility.getResourceString(currentContext,
                R.string.MULTIMEDIA_UPLOAD_connect_to)
                + "  "
                + appVariable.getLocalIP(currentContext)
                + " "
                + CollabUtility.getResourceString(currentContext,
                R.string.MULTIMEDIA_FTP_UPLOAD_PORT_STRING) + "\n");

        return "" + sbUploadInfo.toString();

    }

    private String getUploadLoginString() {

        StringBuilder sbUploadLoginInfo = new StringBuilder();

        // A 6-character password is generated only when none exists. It is then reused on every
        // popup until the close button clears it.
        if (ftpRandomNumber.equals("")) {
            ftpRandomNumber = CollabUtility.generateRandomPassword(CollabUtility.validPasswordChars, 6);
        }

        sbUploadLoginInfo.append(CollabUtility.getResourceString(currentContext, R.string.MULTIMEDIA_UPLOAD_the_ftp_server_has_been_enabled_please_use_ftp_client_software_to_transfer_any_file_to_this_device));
        sbUploadLoginInfo.append(CollabUtility.getResourceString(currentContext, R.string.MULTIMEDIA_UPLOAD_ftp_user_id_is));
        sbUploadLoginInfo.append("\n");
        // The user name shown is the literal "admin". It is not read from ftpUserName, so changing
        // that field does not change this text.
        sbUploadLoginInfo.append(CollabUtility.getResourceString(currentContext, R.string.MULTIMEDIA_UPLOAD_admin) + "admin");
        sbUploadLoginInfo.append("\n");
        sbUploadLoginInfo.append(CollabUtility.getResourceString(currentContext, R.string.MULTIMEDIA_UPLOAD_password) + " " + ftpRandomNumber);
        sbUploadLoginInfo.append("\n");
        sbUploadLoginInfo.append(CollabUtility.getResourceString(currentContext, R.string.MULTIMEDIA_UPLOAD_or) + " ");

        sbUploadLoginInfo.append(CollabUtility.getResourceString(currentContext, R.string.MULTIMEDIA_UPLOAD_use_your_laptop_pc_web_browser_to_upload_media_file_with_following_address));
        sbUploadLoginInfo.append("\n");
        sbUploadLoginInfo.append("http://" + appVariable.getLocalIP(currentContext) + ":12345");

        return sbUploadLoginInfo.toString();
    }

    public void setOnProjectionListener(OnProjection l) {
        onProjectionListener = l;
    }

}
