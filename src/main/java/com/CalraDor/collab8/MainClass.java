/*
 * Holds the app's shared session state as one process-wide object and drives the XMPP side of a
 * meeting session. It sends command messages to the gateway's admin account and receives every
 * stanza through processPacket. Presence and message traffic become field changes plus string
 * events, which notifyObserver pushes to the java.util.Observer activity in front. Participants'
 * presence statuses of the form condition|type|count feed ListOfParticipants, moderator state and
 * do-not-disturb (DND) state. The display-me path sends this device's screen either as JPEG frames
 * captured from the current activity every 600 ms, or through the projection controller where that
 * API exists. Most methods cast currentContext to Activity, so it must be the foreground activity,
 * and login and lc must be set by the login flow before anything is sent or received.
 */
package com.CalraDor.collab8;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.CalraDor.collab8.CustomUI.CNotificationDialog;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.MediaDocumentInformation;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Pojo.MediaImageInformation;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Pojo.PojoGetChatData;
import com.CalraDor.collab8.Pojo.PojoGetParticipantListUser;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.Connection.collab8.LoginConnection;
import com.Connection.collab8.Media.MediaController;
import com.Connection.collab8.Projection.ProjectionController;
import com.Connection.collab8.ScreenClientsocket;
import com.Connection.collab8.XMPPLoginConfig;
import com.Welnonex.collab8.BroadcastListeners.OrientationBroadcastReceiver;
import com.Welnonex.collab8.CChatActivity;
import com.Welnonex.collab8.CCollaborateActivity;
import com.Welnonex.collab8.CDocumentViewerActivity;
import com.Welnonex.collab8.CDropboxActivity;
import com.Welnonex.collab8.CFeatureActivity;
import com.Welnonex.collab8.CFileTransferActivity;
import com.Welnonex.collab8.CGalleryImageActivity;
import com.Welnonex.collab8.CGoogleDriveActivity;
import com.Welnonex.collab8.CLoginActivity;
import com.Welnonex.collab8.CMultimediaActivity;
import com.Welnonex.collab8.CParticipantListActivity;
import com.Welnonex.collab8.CPhotoAlbumActivity;
import com.Welnonex.collab8.CSelectedPhotoAlbumViewActivity;
import com.Welnonex.collab8.CSkyDriveActivity;
import com.Welnonex.collab8.CThirdPartyShortcutActivity;
import com.Welnonex.collab8.CWebViewActivity;
import com.Welnonex.collab8.DecoderActivity;
import com.Welnonex.collab8.MuPDFActivity;
import com.Welnonex.collab8.R;
import com.Welnonex.collab8.bVNC.JavaClass.bVNCViewerConfig;
import com.Welnonex.collab8.bVNC.RemoteCanvasActivity;
import com.artifex.mupdfdemo.MuPDFCore;
import com.database.Mydb;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.garsato.cloud.CFileOptionDialogCloud;
import com.garsato.cloud.FileDownloadingInfo;
import com.garsato.cloud.FileUploadingInfo;
import com.garsato.cloud.PojoCloudFile;
import com.garsato.cloud.dropbox.CDropBoxAuthentication;
import com.garsato.cloud.googledrive.GoogleDriveController;
import com.garsato.ftpserver.service.FTPServerService;
import com.garsato.ftpserver.service.Util;
import com.garsato.mouse.socket.client.MouseController;
import com.garsato.xmppfiletransfer.CXmppFileTransferManager;
import com.microsoft.live.LiveConnectClient;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jxmpp.util.XmppStringUtils;

/**
 * Process-wide singleton reached through getMainObj. As an Observable it broadcasts string events
 * to the foreground activity. As a Smack StanzaListener it receives every stanza once
 * registerPacketListener has attached it to the XMPP connection. Nearly all state lives in public
 * fields that activities and controllers read and write directly.
 */
public class MainClass extends Observable implements StanzaListener {

    public static final int INTENT_MAIL = 111;
    public static DropboxAPI<AndroidAuthSession> dropBoxApi;
    public static LiveConnectClient liveConnectClient;
    /**
     * The single instance. logout replaces it with a new MainClass, so a reference saved before
     * logout keeps pointing at the old, logged-out state.
     */
    private static MainClass mainObj = null;
    private static final String Tag = MainClass.class.getName();
    /**
     * Presence status strings carry three fields joined by '|': one of these three display
     * conditions, the user type (4 for admins and non-presentation users, 9 for presentation
     * users) and a display count, e.g. "Presenting|9|0".
     */
    public static String Presence_Status_Not_Presenting = "NotPresenting";
    public static String Presence_Status_Presenting = "Presenting";
    public static String Presence_Status_Waiting = "Waiting";
    /**
     * Compared with "1" and "2" when the gateway sends PresentStopOne or PresentStopTwo, and with
     * "1" in fullScreenMessage.
     */
    public static String ScreenNumberNew = "0";
    public static CDropBoxAuthentication dropBoxAuthentication = new CDropBoxAuthentication();
    /**
     * Exit-mode values that setExitPrefs writes under the "EXIT" key of the default shared
     * preferences.
     */
    public static String ExitModeShutDown = "ExitModeShutDown";
    public static String ExitModeLogout = "ExitModeLogout";
    public static String ExitNone = "ExitNone";
    /**
     * Request code that showFileChooser passes to startActivityForResult, so the current
     * activity's onActivityResult can recognise the picked file.
     */
    public static int FILE_SHARE_SELECTION_INTENT_REQUEST_CODE = 510;
    public String albumRootFolderPath;
    public FileDownloadingInfo currentFolder;
    // Set here, not only by CustomBaseAdapterMultimedia, so every adapter that reads it finds it.
    public GoogleDriveController googleDrive = GoogleDriveController.getObj();
    public Activity lastActivity;
    /**
     * XMPP login holder; every send goes through its connection and presence. It is null until
     * checkLoginSuccess creates it, and logout sets it back to null.
     */
    public XMPPLoginConfig login;
    boolean mLoggedIn = false;
    public String viewMainGatewayDisplayStatus;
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
     * Returns null on devices where CollabUtility reports no projection API, because getMainObj
     * only creates the controller there.
     */
    public ProjectionController getProjectionController() {
        return projectionController;
    }

    /**
     * Returns single object for main class
     */
    public static MainClass getMainObj() {

        // The first call builds the instance with its own AppVariables and a fresh cloud
        // authentication object.
        if (mainObj == null) {
            Log.v(Tag, "Main is null");
            mainObj = new MainClass();
            mainObj.appVariable = new AppVariables();
            dropBoxAuthentication = new CDropBoxAuthentication();
        }
        // These checks run on every call. An instance built by logout starts with null
        // controllers, so it is completed the next time any caller asks for the singleton.
        if (mainObj.appVariable == null) {
            mainObj.appVariable = new AppVariables();
        }
        if (mainObj.mediaController == null) {
            mainObj.mediaController = MediaController.getInstance(mainObj);
        }
        if (mainObj.mouseController == null) {
            mainObj.mouseController = MouseController.getInstance(mainObj);
        }
        // The screen socket object is created up front, so disconnectDisplayME and
        // startDisplayProcess find one to work with.
        if (mainObj.mcScreenSend == null) {
            mainObj.mcScreenSend = ScreenClientsocket.getInstance(mainObj);
        }

        // Projection is optional. Without the API, the display path captures views as bitmaps
        // instead.
        if (CollabUtility.isProjectionAPIAvailable()) {
            if (mainObj.projectionController == null) {
                mainObj.projectionController = ProjectionController.getInstance(mainObj);
            }
        }

        return mainObj;
    }

    /**
     * Created on first use and then reused for every transfer, including cancellations received as
     * FILECANCEL messages.
     */
    public CXmppFileTransferManager getXMPPTransferManager() {
        if (xmppFileTransfer == null) {
            xmppFileTransfer = new CXmppFileTransferManager();
        }
        return xmppFileTransfer;
    }

    /**
     * Tracks the first roster reload. processPresenceStanza ignores other users' presence until
     * AsyncPreloadRoster sets FirsRunCompleted.
     */
    public enum AsyncReloadRosterState {
        Init, FirstRun, FirsRunCompleted
    }

    /**
     * Implemented by whoever starts screen projection. When the projection API is available,
     * sendDataStatus calls it instead of startDisplayProcess.
     */
    public interface OnProjection {
        public void onStartProjection();
    }

    public static enum PIPStatus {
        Null, Requesting, PIPOpen, PIPClose
    }

    /**
     * Gateway platform. Windows enables the ViewGateway feature and the share-screen prompts.
     * Linux makes the direct share path show "feature not supported" and sends cloud files
     * straight to everyone.
     */
    public static enum OSType {
        Windows, Linux
    }

    public static enum MediaCheck {
        Null, Pending, Done
    }

    /**
     * Poll states with numeric codes. getName() returns the constant's name, which is also the
     * event string sent to observers, e.g. "PollStarted".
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

    /**
     * Selects the page that showWebBrowserActivity writes into urlToLoad.
     */
    public enum BrowserActivityType {
        BrowseHomeUrl, EExam, Poll, Invalid
    }

    /**
     * Exam states. While ExamStarted holds, a poll start is recorded but not announced until the
     * ExamStoped command arrives.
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
     * Target of a file share. showFileChooser stores it in shareToPrefs, and NONE means no share
     * is pending.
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

    /**
     * Moderator button states. Each constant keeps a display text, which toString returns.
     */
    public enum EModeratorButton {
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
            for (EModeratorButton button : values()) {
                if (button.text.equals(value)) {
                    return button;
                }
            }
            return null;
        }
    }

    /**
     * Mutable flag shared by the capture timer and the methods that report UI changes. True means
     * the next timer tick should capture and send a frame.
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

    /**
     * setUIChanged(Boolean, Boolean) calls this when a change happens while a display is being
     * written. The default instance does nothing.
     */
    public interface OnUIChangedListener {
        void UIChanged();
    }

    /**
     * cancelUIChangedTimer clears the UI-changed flag 5 s after capture first sends.
     * uiChangedTimer is started in displayME and keeps the flag set for the first 10 s.
     */
    CountDownTimer cancelUIChangedTimer;
    CountDownTimer uiChangedTimer;

    /**
     * Chat database. Several methods replace it with a new Mydb, and logout deletes the chat data
     * and then sets it to null.
     */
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
    /**
     * Capture timer. It is non-null while frames are being captured, so captureWindowAndSend never
     * starts a second one. disconnectDisplayME cancels it and sets it back to null.
     */
    Timer timer;
    private PopupWindow popupWindow;
    private CXmppFileTransferManager xmppFileTransfer;
    OnProjection onProjectionListener;
    OrientationBroadcastReceiver orientationBroadcastReceiver;

    public LoginConnection lc;
    /**
     * Current participants, built from presence in InCommingMsg. Lookups use contains and indexOf,
     * so matching follows PojoGetParticipantListUser.equals.
     */
    public ArrayList<PojoGetParticipantListUser> ListOfParticipants = new ArrayList<>();
    /**
     * Features offered to the user, filled from SetFeature messages and poll events.
     * addToFeatureList keeps any Poll entry last.
     */
    public ArrayList<PojoFeature> featureList = new ArrayList<>();
    public ArrayList<PojoFeature> thirdPartyFeatureList = new ArrayList<>();
    /**
     * Set when the gateway answers with the GDARequestState command.
     */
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
    /**
     * Capture-card state that decides HDMI1, HDMI2 and PIP in isItemFeaturable: 1 enables HDMI1
     * and PIP, 2 enables all three, and -1 enables none.
     */
    public int p2Status = 0;
    /**
     * Moderation is handled only while this equals "3". Any other value makes the moderation
     * methods reset moderatorInfo to the Null button.
     */
    public String p3FinalStatus = "-999";
    /**
     * Instance display count. processPresenceStanza reads it for DND decisions, and
     * updateXMPPTypePresence uses it as the third presence field. The presence setters use a local
     * zero of the same name instead.
     */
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

    /**
     * Replaced with a new Handler on every toastLong call.
     */
    Handler handler = null;

    /**
     * True while frames or encoded video may be written to the screen socket. resumeDisplay sets
     * it; pauseDisplay, disconnectDisplayME and the media-playing and gateway-viewing replies
     * clear it.
     */
    private boolean stopWriteData = false;

    private UIChanged uiChanged = new UIChanged(false);
    /**
     * Current moderator button state. Each new ModeratorInfo also notifies the participant list
     * when that screen is current.
     */
    public ModeratorInfo moderatorInfo = new ModeratorInfo(EModeratorButton.Null, "", false);
    public Boolean isChatEnabled = true;
    public Boolean isChatEnabledFeatureAvailable = true;
    public Boolean isDNDEnabled = false;
    /**
     * Bare user name of whoever enabled DND, or "" when nobody has.
     */
    public String DNDModerator = "";
    public Boolean isDNDFeatureEnabled = false;
    /**
     * Whether this device shows the DND toggle. It is set from its own presence and from the
     * SetDNDAdmin and UnSetDNDAdmin commands.
     */
    public boolean showDND = false;
    /**
     * Page for CWebViewActivity. showWebBrowserActivity sets it here rather than putting it into
     * the intent.
     */
    public String urlToLoad = "";

    /**
     * Default listener that does nothing until an activity replaces it.
     */
    OnUIChangedListener uiChangedListener = new OnUIChangedListener() {

        @Override
        public void UIChanged() {

        }

    };
    /**
     * Set when the gateway grants a display (the "Present" command, or accepting a present
     * request). setStopDisplay and disconnectDisplayME clear it.
     */
    public boolean mbDisplayMe = false;
    /**
     * True while the user has paused the display with pauseDisplayUI. While it is set,
     * startDisplayProcess connects but does not resume writing.
     */
    public boolean stopWriteDataPause = false;
    public boolean fullScreenDisplay = false;
    public boolean pipStatus = false;
    public boolean chatStatus = false;

    public String finalSkypeCallerName = "";

    public boolean isConnectedSkype = true;

    /**
     * listOfChatUser and listOfChatCount are parallel lists: the count string at index i belongs
     * to the user at index i, and "" stands for no unread messages.
     */
    public ArrayList<String> listOfChatUser = new ArrayList<String>();
    public ArrayList<String> listOfChatCount = new ArrayList<String>();
    public ArrayList<PojoGetChatData> senderMessage = new ArrayList<PojoGetChatData>();
    /**
     * Bare name of the user whose chat is open. Messages from that user are stored as read while
     * the chat screen is showing.
     */
    public String chatSelectedUser = "";
    public int chatSelectedPosition = -1;
    public boolean currentChatStatus = false;
    public int cnt = 1;
    /**
     * Maps a user name to an unread-message count, kept beside the two chat lists.
     */
    public HashMap<String, Integer> map = new HashMap<String, Integer>();
    /**
     * FTP credentials shown in the upload popup. ftpRandomNumber holds the generated password and
     * is "" while no upload session is open.
     */
    public String ftpUserName = "admin";
    public int ftpPortNumber = 20000;
    public String ftpRandomNumber = "";
    public boolean chkMultimedia_pdf = false;
    public int defaultParentWidth = 0;
    public int defaultParentHeight = 0;
    public int defaultHeaderHeight = 0;
    public boolean chkMediaPlay = false;
    public boolean pdfOpenSelectedStatus = false;
    public boolean pdfDialogSelectedStatus = false;

    public OSType gatewayOperatingSystem = OSType.Windows;
    public boolean mainViewDrawStatus = false;
    public boolean isGatewayViewOn = false;
    public int selectedImagePosition = 0;
    public boolean chkSaveFileToSdCard = false;
    public List<PojoCloudFile> listOfCloudFile = new ArrayList<PojoCloudFile>();
    /**
     * Transfers in progress. The update methods drop an entry once it reports complete.
     */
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

    /**
     * Set by showFileChooser and reset to NONE when the cloud share dialog is cancelled.
     */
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

    /**
     * Sets the flag only. The capture timer picks it up on its next tick.
     */
    public void setUIChanged(Boolean uIChanged) {

        uiChanged.setUichanged(uIChanged);
    }

    /**
     * When stat is true and a display is being written (mbDisplayMe and stopWriteData), the change
     * is also pushed to uiChangedListener at once.
     */
    public void setUIChanged(Boolean uIChanged, Boolean stat) {
        uiChanged.setUichanged(uIChanged);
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
     * Creates the loader once, bound to the context that is current at that moment. Later calls
     * keep the first loader.
     */
    public void setPhotoLoader() {

        if (imageLoader == null)
            imageLoader = new ImageLoader(mainObj.currentContext);
    }

    public FileLoader fileLoader;

    public void setFileLoader() {

        if (fileLoader == null)
            fileLoader = new FileLoader(mainObj.currentContext);
    }

    public void setPhotoLoaderForPhotoAlbum() {

        if (imageLoaderForAlbumItem == null)
            imageLoaderForAlbumItem = new ImageLoaderForAlbumItem(mainObj.currentContext);
    }


    /**
     * Closes the dialog only if it is showing. The reference is kept for later reuse.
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
     * Dismissal is posted to the UI thread. When it runs, the dialog is fetched again through
     * getMainObj, so a dialog replaced or cleared in the meantime is handled. The reference is set
     * to null once dismissed.
     */
    public void hideShowDial() {
        if (getShowDial() != null) {
            ((Activity) currentContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (MainClass.getMainObj().getShowDial() != null)
                        if (MainClass.getMainObj().getShowDial().isShowing()) {
                            MainClass.getMainObj().getShowDial().dismiss();
                            MainClass.getMainObj().getShowDial().cancel();
                            MainClass.getMainObj().setShowDial(null);
                        }
                }
            });
        }
    }

    /**
     * Drops the old reference without dismissing it. Call hideShowDial first when the previous
     * dialog may still be on screen.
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
     * When uploadEnabled is true, the FTP service starts and observers get "FileUploadDisable".
     * Otherwise observers get "FileUploadEnable" and the service stops. Callers set uploadEnabled
     * before calling.
     */
    public void startStopFtpServer(Context ctx) {
        Intent intentFtpServer = new Intent(ctx, FTPServerService.class);
        if (uploadEnabled) {
            ctx.startService(intentFtpServer);
            notifyObserver("FileUploadDisable");
        } else {
            notifyObserver("FileUploadEnable");
            ctx.stopService(intentFtpServer);
        }
    }


    /**
     * Shows the upload instructions only when uploading is enabled and ftpDialog allows it.
     * ftpDialog is cleared at the end, so a second call shows nothing until the close button sets
     * it again.
     */
    public void showUploadPopUpWindow(final Context ctx) {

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

                        // Closing is refused while an upload is busy, so the FTP server is not
                        // stopped mid-transfer. Otherwise the popup closes, the password is
                        // forgotten, and the service stops because uploadEnabled is now false.
                        if (uploadBsy == false) {
                            popupWindow.dismiss();
                            dismissUploadPopUpWindow();
                            uploadEnabled = false;
                            ftpRandomNumber = "";
                            // Re-arms the popup so the next enable shows it again.
                            ftpDialog = true;
                            startStopFtpServer(ctx);
                        }
                    }
                });

                // A freshly built PopupWindow is not showing yet, so this branch fills and shows
                // it.
                if (popupWindow.isShowing() == false) {

                    /**
                     * set text on text view
                     */
                    txtUploadLogin.setText(getUploadLoginString());
                    txtUploadFtpInfo.setText(getFTPUploadLoginString());

                    // making popup visible on screen
                    popupWindow.setContentView(popupView);

                    MouseController.Dimension dim = CollabUtility.getDeviceResolution(currentContext);

                    // Width is the shorter screen side less 150 px, so it is the same in both
                    // orientations. On a 1080 x 1920 screen the popup is 930 px wide.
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
            // Cleared after showing, so repeated calls do not stack popups.
            ftpDialog = false;
        }
    }

    /**
     * A single line with the device's local IP and the FTP port text from resources, for users of
     * an FTP client.
     */
    private String getFTPUploadLoginString() {

        StringBuffer sbUploadInfo = new StringBuffer();

        sbUploadInfo.append(CollabUtility.getResourceString(currentContext,
                R.string.MULTIMEDIA_UPLOAD_connect_to)
                + "  "
                + appVariable.getLocalIP(currentContext)
                + " "
                + CollabUtility.getResourceString(currentContext,
                R.string.MULTIMEDIA_FTP_UPLOAD_PORT_STRING) + "\n");

        return sbUploadInfo.toString();

    }

    /**
     * The password is six characters from CollabUtility.validPasswordChars. It is generated once
     * and reused while ftpRandomNumber stays non-empty; closing the popup clears it, so the next
     * session gets a new one. The text ends with a web upload address on port 12345 of the local
     * IP.
     */
    private String getUploadLoginString() {

        StringBuilder sbUploadLoginInfo = new StringBuilder();

        if (ftpRandomNumber.equals("")) {
            ftpRandomNumber = CollabUtility.generateRandomPassword(CollabUtility.validPasswordChars, 6);
        }

        sbUploadLoginInfo.append(CollabUtility.getResourceString(currentContext, R.string.MULTIMEDIA_UPLOAD_the_ftp_server_has_been_enabled_please_use_ftp_client_software_to_transfer_any_file_to_this_device));
        sbUploadLoginInfo.append(CollabUtility.getResourceString(currentContext, R.string.MULTIMEDIA_UPLOAD_ftp_user_id_is));
        sbUploadLoginInfo.append("\n");
        // The literal user name matches ftpUserName.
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

	/**
	 * DND events with numeric codes. getName() supplies the event strings sent to observers.
	 */
	public enum DND_EVENT {

		NonDNDModeratorUpdate (2014),
		DNDModeratorUpdate (2015),
		UpdateDNDButton (2016),
		SetDNDAdmin (2017),
		UnSetDNDAdmin (2018);

		private int value;

		public String getName() {
			return this.name();
		}

		public int getValue() {
			return this.value;
		}

		DND_EVENT(int value) {
			this.value=value;
		}
	}

	/**
	 * Asks whether to save without a note. Both buttons only close the dialog, so the answer is
	 * not acted on here.
	 */
	public void AlertDialogBox() {
		Log.v(MainClass.class.getSimpleName()," AlertDialogBox");
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentContext);
		alertDialogBuilder.setTitle(CollabUtility.getResourceString(currentContext, com.tordarex.wind.R.string.app_name));
		alertDialogBuilder.setMessage(CollabUtility.getResourceString(currentContext,R.string.DIALOG_WANT_TO_SAVE_WITHOUT_ANY_NOTE)).setCancelable(false)
				.setPositiveButton(CollabUtility.getResourceString(currentContext,R.string.DIALOG_YES),new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				})
				.setNegativeButton(CollabUtility.getResourceString(currentContext,R.string.DIALOG_NO), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogNew, int id) {
						dialogNew.cancel();
					}
				});
		
		final AlertDialog alertDialogNew = alertDialogBuilder.create();
		alertDialogNew.show();
	}
	
	/**
	 * Asks the LoginConnection in lc for the multimedia status. Any failure, including lc being
	 * null, is only printed.
	 */
	public void getStatusForMultimedia() {
		Log.v("getStatusForMultimedia ", " method is Called ");
		try
		{
			lc.getPlsCommand();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts capture only while a display is granted and writing is allowed, and only if no
	 * capture timer exists yet.
	 */
	public void captureWindowAndSend() {
		Log.v(MainClass.class.getSimpleName(), "captureWindowAndSend");
		Log.v("ScreenClientsocket","mbDisplayMe "+mbDisplayMe+" stopWriteData "+stopWriteData);
		if (mbDisplayMe && stopWriteData) {
			if(timer == null)
			{
				timer = new Timer();
				// The task first runs 1 ms after scheduling, then 600 ms after each run finishes.
				// The real work is posted to the UI thread, because views may only be drawn there.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						((Activity) currentContext).runOnUiThread(new Runnable() {
							public void run() {
								Log.e("uiChanged", ""+uiChanged.getUichanged());
								View view = null;
								// A frame is taken only when the UI changed and the session is
								// logged in. Where the projection API exists, projection must also
								// not already be streaming.
								if (timer != null && uiChanged.getUichanged() && isLoggedIn()
										&& (!CollabUtility.isProjectionAPIAvailable() || projectionController.getProjectionStatus() != ProjectionController.EProjectionStatus.ProjectionStarted)) {
									try 
									{
										// Picks the part of the screen to send: the collaboration
										// root, the gallery image, or the PDF holder. For any
										// other activity it uses the root of the view tree that
										// holds R.id.displaypic.
										if (currentContext instanceof CCollaborateActivity) {
											view = ((Activity) currentContext).findViewById(R.id.llRoot);
										} else {
											if(currentContext instanceof CGalleryImageActivity)
											{
												System.gc();
											    view = ((Activity) currentContext).findViewById(R.id.imgView);
											}
											else if(currentContext instanceof MuPDFActivity)
											{
												System.gc();
												view = ((Activity) currentContext).findViewById(R.id.llDocHolder);
											}
											else
											{
												System.gc();
												view = ((Activity) currentContext).findViewById(R.id.displaypic).getRootView();
											}
										}
											
										// Checked again, because the display can be stopped or
										// paused between the tick and this point.
										if(mbDisplayMe && stopWriteData && view != null)
										createViewBitmap(view);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// After the first frame, a 5 s countdown clears the UI-changed
									// flag. Frames therefore stop after about eight 600 ms ticks,
									// and any later setUIChanged(true) resumes sending on the next
									// tick.
									if (cancelUIChangedTimer == null) {
										cancelUIChangedTimer = new CountDownTimer(5000, 10) {
											@Override
											public void onTick(long millisUntilFinished) {
					
											}
					
											@Override
											public void onFinish() {
												uiChanged.setUichanged(false);
												cancelUIChangedTimer.cancel();
												cancelUIChangedTimer = null;
											}
										};
										cancelUIChangedTimer.start();
									}
								}

							}

						});
					}
				}, 1, 600);
			}
		System.gc();
		}
	}
		
	/**
	 * Draws the view into an ARGB_8888 bitmap of its current size. It is passed on only while a
	 * display is active.
	 */
	public void createViewBitmap(View view)
	{
		Bitmap viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas viewCanvas = new Canvas(viewBitmap);
		view.draw(viewCanvas);
		if (view.getWidth() > 0 && view.getHeight() > 0 && mbDisplayMe) {
			sendMyScreen(viewBitmap);
		}
	}

	/**
	 * Compressed as JPEG at quality 100, and written only while logged in with stopWriteData set.
	 */
	public void sendMyScreen(Bitmap bitmap)
	{
		if(isLoggedIn())
		{
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bout);
			if(stopWriteData)
			{
				// length header first, then the JPEG bytes
				mcScreenSend.writeImgLengthToServer(bout.toByteArray().length);
				mcScreenSend.writeImgToServer(bout.toByteArray());
			}
		}
	}

	/**
	 * Creates the socket object if needed. It connects to the gateway IP only when not already
	 * connected, passing isprojecting through to Connect.
	 */
	public void connectScreenDisplaySocket(boolean isprojecting)
	{
		if(mcScreenSend == null)
			mcScreenSend = ScreenClientsocket.getInstance(mainObj);
		// Connect errors are only logged here; startDisplayProcess checks the socket afterwards.
		if(!mcScreenSend.socketConnected())
		{
			try {
				Log.v("ScreenClientsocket", "connectScreenDisplaySocket");
				mcScreenSend.Connect(appVariable.mstrLocationIp, isprojecting);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tears a display down in a fixed order. First the notification and DND, then the state flags,
	 * the timers, the socket and projection. Last comes the presence that tells others this device
	 * stopped presenting.
	 */
	public void disconnectDisplayME()
	{
		Log.v(Tag, "disConnectDisplayMe");
		showDND=false;
		if(currentContext!=null)
			CollabUtility.cancelDisplayMeNotification(currentContext);

		// Only the user who enabled DND releases it on stopping, and the gateway is told with
		// UnSetDND.
		if(isDNDEnabled && isDNDModerator())
		{ 
			isDNDEnabled = false;
			DNDModerator="";
			disableDND();
			notifyObserver(MainClass.DND_EVENT.DNDModeratorUpdate.getName());
		}
		notifyObserver(MainClass.DND_EVENT.UpdateDNDButton.getName());
		// Clearing these flags stops the capture callback and frame writes even before the timer
		// is cancelled.
		mbNameChk = false;
		mbDisplayMe = false;
		stopWriteDataPause = false;
		stopWriteData = false;
		fullScreenDisplay = false;
		chkDisplayWaitingStatus = false;
		try
		{
			if(uiChangedTimer!=null)
			{
				uiChangedTimer.cancel();
				uiChangedTimer=null;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		try	{
			if(timer != null)
			{
				// cancel stops future runs, and purge removes the cancelled task from the timer's
				// queue.
				timer.cancel();
				timer.purge();
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		timer = null;
		if(mcScreenSend != null)
		{
			try{
				mcScreenSend.CloseConnection();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		// Projection is stopped in this order: status first, then the encoder, then the media
		// projection.
		if(CollabUtility.isProjectionAPIAvailable() && projectionController!=null) {
			projectionController.setProjectionStatus(ProjectionController.EProjectionStatus.ProjectionStopped);
			projectionController.stopEncoder();
			projectionController.stopMediaProjection();
		}

		// A new socket object replaces the closed one, so the next display starts unconnected.
		mainObj.mcScreenSend = null;
		mainObj.mcScreenSend = ScreenClientsocket.getInstance(mainObj);
		Log.v(Tag, "disconnectDisplayMe p3FInalStatus is " + p3FinalStatus);
		Log.v(Tag, "disconnectDisplayMe userType is " + mainObj.appVariable.userType.name());
		// This local zero goes into the presence, not the displayCount field.
		int displayCount = 0;
		try {
			// Admins and non-presentation users announce type 4 and presentation users type 9,
			// e.g. "NotPresenting|9|0". The whole block is inside try, so a null login only prints
			// a stack trace.
			switch(mainObj.appVariable.userType)
			{
			case NONPRESENTATION:
				login.presence.setStatus(Presence_Status_Not_Presenting +"|4|"+displayCount);
				login.connection.sendPacket(login.presence);
				break;
			case PRESENTATION_ADMIN:
				login.presence.setStatus(Presence_Status_Not_Presenting +"|4|"+displayCount);
				login.connection.sendPacket(login.presence);
				break;
			case PRESENTATION_USER:
				login.presence.setStatus(Presence_Status_Not_Presenting +"|9|"+displayCount);
				login.connection.sendPacket(login.presence);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A presentation user also stops its playing media, but only when a type 4 participant
		// other than the admin is present.
		if(appVariable.userType == AppVariables.UserType.PRESENTATION_USER && isModeratorAvailable() && mediaController.multIsPlaying)
		{
			mediaController.stopMultimedia();
		}
	}

	/**
	 * Sends the same NotPresenting presence as disconnectDisplayME without touching the display
	 * state. A NotConnectedException is only printed.
	 */
	public void setPresenceNotPresenting()
	{
		int displayCount = 0;
		switch(appVariable.userType)
		{
			case NONPRESENTATION:
					login.presence.setStatus(Presence_Status_Not_Presenting +"|4|"+displayCount);
					try {
						login.connection.sendPacket(login.presence);
					} catch (SmackException.NotConnectedException e) {
						e.printStackTrace();
					}
			break;
			case PRESENTATION_ADMIN:
					login.presence.setStatus(Presence_Status_Not_Presenting +"|4|"+displayCount);
					try {
						login.connection.sendPacket(login.presence);
					} catch (SmackException.NotConnectedException e) {
						e.printStackTrace();
					}
			break;
			case PRESENTATION_USER:
					login.presence.setStatus(Presence_Status_Not_Presenting +"|9|"+displayCount);
					try {
						login.connection.sendPacket(login.presence);
					} catch (SmackException.NotConnectedException e) {
						e.printStackTrace();
					}
			break;
			default:
				break;
		}
	}
	
	/**
	 * Announces the Waiting condition while a display request is pending, e.g. "Waiting|4|0" for
	 * an admin.
	 */
	public void setPresenceWaiting()
	{
		int displayCount = 0;
		switch(mainObj.appVariable.userType)
		{
		case NONPRESENTATION:
				login.presence.setStatus(Presence_Status_Waiting +"|4|"+displayCount);
				try {
					login.connection.sendPacket(login.presence);
				} catch (SmackException.NotConnectedException e1) {
					e1.printStackTrace();
				}
			break;
		case PRESENTATION_ADMIN:
				login.presence.setStatus(Presence_Status_Waiting +"|4|"+displayCount);
				try {
					login.connection.sendPacket(login.presence);
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			break;
		case PRESENTATION_USER:
				login.presence.setStatus(Presence_Status_Waiting +"|9|"+displayCount);
				try {
					login.connection.sendPacket(login.presence);
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Announces Presenting with the given counter as the third field. For example,
	 * setPresencePresenting(0) for a presentation user sends "Presenting|9|0".
	 */
	public void setPresencePresenting(int displayCounter)
	{
		 switch(appVariable.userType)
		{
		case NONPRESENTATION:
				login.presence.setStatus(Presence_Status_Presenting +"|4|"+displayCounter);
				try {
					login.connection.sendPacket(login.presence);
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			break;
		case PRESENTATION_ADMIN:
				login.presence.setStatus(Presence_Status_Presenting +"|4|"+displayCounter);
				try {
					login.connection.sendPacket(login.presence);
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			break;
		case PRESENTATION_USER:
				login.presence.setStatus(Presence_Status_Presenting +"|9|"+displayCounter);
				try {
					login.connection.sendPacket(login.presence);
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			break;
		default:
			break;
		}
		
	}

	/**
	 * Toggles pause. A paused display resumes and its button shows pause. A running one pauses,
	 * unless media is playing and not paused; then the user is told to use the media player and
	 * nothing changes.
	 */
	public void pauseDisplayUI(ImageView pauseScreen){
		if(stopWriteDataPause){
			pauseScreen.setImageResource(R.drawable.pausedisp);
			resumeDisplay();
			stopWriteDataPause = false;
		}else{
			if(mediaController.multIsPlaying && (!mediaController.multIsPaused)){
				CollabUtility.showThreadFreeToastLong(currentContext,CollabUtility.getResourceString(currentContext, R.string.MEDIA_PLEASE_USE_MEDIA_PLAYER_BUTTON_TO_PAUSE_MEDIA));
			}else{
				pauseScreen.setImageResource(R.drawable.resumedisp);
				pauseDisplay();
				stopWriteDataPause = true;
			}
		}
	}
	
	public boolean isStopWriteData() {
		return stopWriteData;
	}
	
	/**
	 * Where the device can project and the server accepts projection, a paused encoder is
	 * restarted through the encoder listener and stale queued video is dropped. Writing is then
	 * allowed again, and the flag forces a fresh frame on the next capture tick.
	 */
	public void resumeDisplay() {
		if(CollabUtility.isProjectionAPIAvailable() && CollabUtility.isProjectionServerAPIAvailable())
		{
			if(mainObj.getProjectionController().getmEncoderAsyncTask() != null && mainObj.getProjectionController().getmEncoderAsyncTask().getEncoderStatus() == ProjectionController.EncoderStatus.Paused)
			{
				try {
					if(getProjectionController().getEncoderEventListener() != null){
						getProjectionController().getEncoderEventListener().startEncoder();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(mainObj.mcScreenSend != null)
				mainObj.mcScreenSend.clearVideoQueue();
		}
		stopWriteData = true;
		mainObj.uiChanged.setUichanged(true);
	}
	
	/**
	 * Stops writes at once. With projection in use, a running encoder is marked Paused and queued
	 * video is discarded, so nothing old is sent on resume.
	 */
	public void pauseDisplay() {
		stopWriteData = false;
		if(mbDisplayMe && CollabUtility.isProjectionAPIAvailable() && CollabUtility.isProjectionServerAPIAvailable())
		{
			Log.e(Tag, "pause encoder");
			if(getProjectionController().getmEncoderAsyncTask() != null && getProjectionController().getmEncoderAsyncTask().getEncoderStatus() == ProjectionController.EncoderStatus.Running)
			{
				getProjectionController().getmEncoderAsyncTask().setEncoderStatus(ProjectionController.EncoderStatus.Paused);
			}
			Log.e(Tag, "clearVideoQueue");
			if(mcScreenSend != null)
				mcScreenSend.clearVideoQueue();
		}
	}
	
	/**
	 * Handles the multimedia status reply. "1" is treated as media playing: writing stops and
	 * presence goes to NotPresenting. Otherwise, if the gateway view is closed, a granted display
	 * starts through the projection listener or startDisplayProcess. With the gateway view open,
	 * writing stops and observers get GATEWAYVIEWING.
	 */
	public void sendDataStatus(String multiResponse){
		Log.v(Tag," sendDataStatus ");
		if(multiResponse.equals("1")){
			stopWriteData = false;
			notifyObserver("MEDIAPLAYING");
			setPresenceNotPresenting();
		}
		else if(!isGatewayViewOn){
			Log.e(Tag, "sendDataStatus mbDisplayMe" +mbDisplayMe);
			if(mbDisplayMe)
			{
				if(CollabUtility.isProjectionAPIAvailable())
				{					
					if(onProjectionListener!=null)
					{
						onProjectionListener.onStartProjection();
					}
				}
				else
				{
					startDisplayProcess(false);
				}
			}
		}else{
			stopWriteData = false;
			notifyObserver("GATEWAYVIEWING");
		}
	}
	
	/**
	 * Runs on a new thread, because connecting the screen socket does network I/O.
	 */
	public void startDisplayProcess(final Boolean isProjecting){
		new Thread(new Runnable() { 

			public void run() { 
				connectScreenDisplaySocket(isProjecting);
				// Without the screen socket the display ends as it does when that socket fails.
				if(!mcScreenSend.socketConnected())
				{
					disconnectDisplayME();
					notifyObserver("FULL");
					return;
				}
				Log.v(Tag,"stopWriteDataPause "+stopWriteDataPause+" chkDisplayWaitingStatus "+chkDisplayWaitingStatus);
				// A user pause or a pending wait keeps the socket connected but does not start the
				// display. Otherwise writing resumes, observers get Present, and the presence
				// becomes Presenting with count 0.
				if(!stopWriteDataPause)
				{
					if(!chkDisplayWaitingStatus)
					{
						resumeDisplay();
						notifyObserver("Present");
						uiChanged.setUichanged(true);
						setPresencePresenting(0);
						Log.v(Tag, "captureWindowAndSend start");
						
						// With projection the encoder supplies the video, so the bitmap capture
						// timer is started only without it.
						if(!CollabUtility.isProjectionAPIAvailable())
						captureWindowAndSend();
					}
				}	
			}
		}).start();
	}
	/**
	 * Shows the display me button in its active (stop display) state.
	*/
	public void setDisplayMeOn(ImageButton displayBtn,TextView textStatus,Context context)
	{
		displayBtn.setImageResource(R.drawable.presenton);
		textStatus.setText(CollabUtility.getResourceString(context, R.string.Header_Icon_Text_Stop_Display));
		textStatus.setTextColor(CollabUtility.getColorResource(context, R.color.primary_text_color_header_icon));
	}

	/**
	 * This method is used to stop display
	*/
	
	public void setStopDisplay(ImageButton displayBtn,TextView textStatus,Context context)
	{
		mainObj.mbDisplayMe = false;
		displayBtn.setImageResource(R.drawable.presentoff);
		textStatus.setText(CollabUtility.getResourceString(context, R.string.Header_Icon_Text_Display_Me));
		textStatus.setTextColor(CollabUtility.getColorResource(context, R.color.primary_text_color_header_icon));
	}

	/**
	 * Resets the button only; no display state changes.
	 */
	public void setStopDisplayUI(ImageButton displayBtn,TextView textStatus,Context context)
	{
		displayBtn.setImageResource(R.drawable.presentoff);
		textStatus.setText(CollabUtility.getResourceString(context, R.string.Header_Icon_Text_Display_Me));
		textStatus.setTextColor(CollabUtility.getColorResource(context, R.color.primary_text_color_header_icon));
	}
	
	public void setPresentWaiting(ImageButton displayBtn,TextView textStatus,Context context)
	{
		displayBtn.setImageResource(R.drawable.presentwaiting);
		textStatus.setText(CollabUtility.getResourceString(context, R.string.Header_Icon_Text_Present_Waiting));
		textStatus.setTextColor(CollabUtility.getColorResource(context, R.color.primary_text_color_header_icon_waiting));
	}

	/**
	 * Starts a display request. Admins and non-presentation users ask for the multimedia status
	 * straight away. Presentation users send GrantDisplayMe and wait for the gateway's Present
	 * command.
	 */
	public void displayME() {
		Log.v(Tag, "displayME p3FInalStatus is " + p3FinalStatus);
		Log.v(Tag, "displayME userType is " + mainObj.appVariable.userType.name());
		try {
			pipStatus = false;
			// Ticks every 10 ms for 10 s and sets the UI-changed flag each time. The first seconds
			// of a display therefore keep sending frames even if nothing on screen changes.
			uiChangedTimer = new CountDownTimer(10000, 10) {
				@Override
				public void onTick(long millisUntilFinished) {
					uiChanged.setUichanged(true);
				}

				@Override
				public void onFinish() {
					uiChangedTimer.cancel();
					uiChangedTimer = null;
				}
			};
			uiChangedTimer.start();
			
			switch(appVariable.userType)
			{
				case NONPRESENTATION:
						getStatusForMultimedia();
					break;
				case PRESENTATION_ADMIN:
					    getStatusForMultimedia();
					break;
				case PRESENTATION_USER:
						sendMessage(4);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();		
		}
	}

	/**
	 * "FULL" marks full screen only while displaying, but observers get FullScreen either way.
	 * "NOTFULL" clears the mark.
	 */
	public void setValue(String full) 
	{
		Log.v("setValue ", "method is called "+full);
		if (full.equals("FULL")) 
		{
			if(mbDisplayMe)
				fullScreenDisplay = true;
			notifyObserver("FullScreen");
		}
		else if(full.equals("NOTFULL"))
		{
			fullScreenDisplay = false;
			notifyObserver("NOTFULL");
		}
	}
	
	/**
	 * If media is playing on screen 1, the display is paused and the user is asked to wait.
	 * Otherwise the admin account gets the FullScreenIpad command and observers get FULLINVISIBLE.
	 */
	public void fullScreenMessage() {
		Log.v(Tag, "fullScreenMessage chkMediaPlay");
		if(chkMediaPlay && ScreenNumberNew.equals("1"))
		{
			CollabUtility.showToastLong(currentContext, CollabUtility.getResourceString(currentContext, R.string.GENERAL_WAIT_MEDIA_IS_PLAYING));
			pauseDisplay();
		}
		else
		{
			String adminName = appVariable.getAdminName(true);
			Message toggleToIpad = new Message(adminName+"@" + appVariable.mstrLocationIp, Message.Type.chat);
			toggleToIpad.setSubject("Command");
			toggleToIpad.setBody("FullScreenIpad");
			try {
				login.connection.sendPacket(toggleToIpad);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
			notifyObserver("FULLINVISIBLE");
		}
	}

	/**
	 * Navigation helpers like this one finish the calling activity and start the target. The
	 * caller must be an Activity because of the cast.
	 */
	public void setQRScanActivity(Context ctx) {

		Intent qrscanIntent=new Intent(ctx,DecoderActivity.class);
		((Activity)ctx).finish();
		ctx.startActivity(qrscanIntent);
		
		
	}
	/**
	 * Unlike most helpers, this starts the login screen before finishing the caller.
	 */
	public void setLoginView(Context ctx) {

		Intent loginIntent=new Intent(ctx,CLoginActivity.class);
	
		ctx.startActivity(loginIntent);
		((Activity)ctx).finish();
		
	}
	/**
	 * commit writes synchronously, so the value is stored before the navigation that usually
	 * follows.
	 */
	public void setExitPrefs(Context context,String str)
	{
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("EXIT", str);
		ed.commit();
		
	}	
	
	public void setFeatureView(Context ctx) {

		Intent featureIntent=new Intent(ctx,CFeatureActivity.class);
		((Activity)ctx).finish();
		ctx.startActivity(featureIntent);
		
		
	}
	

	public void setCollaborateView(Context ctx) {

		Intent collaborate=new Intent(ctx,CCollaborateActivity.class);
		((Activity)ctx).finish();
		ctx.startActivity(collaborate);
		
		
	}
	public void setChatView(Context ctx) {

		Intent chatIntent = new Intent(ctx, CChatActivity.class);
		((Activity) ctx).finish();
		ctx.startActivity(chatIntent);

	}

	public void setMultimediaView(Context ctx) {
		Intent multimediaIntent=new Intent(ctx,CMultimediaActivity.class);
		((Activity)ctx).finish();
		ctx.startActivity(multimediaIntent);
	}

	

	/**
	 * Opens a PDF only after checking it. The file must exist, be non-empty and open in MuPDF with
	 * at least one page; otherwise a corrupt-file toast is shown.
	 */
	public void  setPdfView(Context ctx,String path,String str)
	 {
		 
		 
			File f= new File(path);
			
			if(f.exists() && f.length()>0)
			{
				try {
					
				Uri uri=Uri.parse(path);
					// The path is parsed as a URI and its encoded path decoded back, so
					// percent-escapes become plain characters before opening.
					MuPDFCore core=new MuPDFActivity().openFile(Uri.decode(uri.getEncodedPath()));
					if (core != null && core.countPages() == 0)
						core = null;
				
					if (core != null)
					{
						// The core is used only for the check and is closed here.
						core.onDestroy();
						File AppFolder = currentContext.getFilesDir();
						    String mPath =
						    		AppFolder.getAbsolutePath() + "/.previewcache/";
						    File mCacheDirectory = new File(mPath);
						   
					
						    // Clear the cache folder
						    if (mCacheDirectory.exists()) {
						        try {
						        	FileUtils.deleteDirectory(mCacheDirectory);
						        } catch (IOException e) {
						            e.printStackTrace();
						        }
						    }
						    try {
						        mCacheDirectory.mkdir();
						    } catch (Exception e) {
						        e.printStackTrace();
						    }
     	Intent intent=new Intent(ctx,CDocumentViewerActivity.class);
		
		intent.setAction(Intent.ACTION_VIEW);
		// The intent carries only ACTION_VIEW. The path, URI and title are left in these fields.
		strFilePathPDF=path;
		uriPDFFile=uri; 
		 strPDFTitle=str;
	
		((Activity) ctx).finish();
		ctx.startActivity(intent);
					}
					else
					{
					toastLong(CollabUtility.getResourceString(ctx, R.string.CDOCUMENT_VIEWER_PDF_FILE_CORRUPT));
					}
					}
				
				
			   catch (Exception e) {
				e.printStackTrace();
			}
		    }
			else
			{
			toastLong(CollabUtility.getResourceString(ctx, R.string.CDOCUMENT_VIEWER_PDF_FILE_CORRUPT));
			}
	
		
	   }
	public void setGalleryImageControlView(Context ctx,String strfilename) {
		Intent GalleryControl=new Intent(ctx,CGalleryImageActivity.class);
	((Activity)ctx).finish();
	ctx.startActivity(GalleryControl);
	}
	
	

	/** 
	* @Method Name      : showHelpActivity
	* @Description      : This method redirect to help web page.
	* @return           : void.
	*/
	public void showHelpActivity(){
		
		// Builds an https address from mstrLocationIpForParticipant plus the gateway's FAQ page
		// and opens it with ACTION_VIEW. startActivity throws ActivityNotFoundException when no
		// app can handle it.
		String url =appVariable.mstrLocationIpForParticipant.toString();

		String urlToLaunch = "https://"+url+"/faqs.php";

		Log.v(Tag, urlToLaunch+"");
		Intent myWebLink = new Intent(Intent.ACTION_VIEW);        
		myWebLink.setData(Uri.parse(urlToLaunch));
		currentContext.startActivity(myWebLink);	
	}
	

	
	
	
	
	/**
	 * 
	 * @Method Name      : sendMessage
	 * @Description      : This method sends the XMPP msg like request to 
							permission Display,Change stream for display,Launch application
	 * @param            : int button ID,String IP Name.
	 * @return           : nil.
	 */
	public void sendMessage(int cnt,String str)
	{
		Log.v(Tag, "sendMessage cnt "+cnt+" id "+str);
		if (cnt==8) {
			String userName = appVariable.getAdminName(true);
			Message msg=new Message(userName+"@"+appVariable.mstrLocationIp);
			msg.setSubject("GrantDisplay");
			msg.setBody(str);
			try{
				login.connection.sendPacket(msg);
			}catch(SmackException.NotConnectedException e)
			{
				
				e.printStackTrace();
			}
		
		}

		if (cnt == 9) {
			String userName = appVariable.getAdminName(true);
			Message msg = new Message(userName+"@"+appVariable.mstrLocationIp, Message.Type.chat);
			msg.setSubject("CommandIp");
			msg.setBody(str );
			try{
				login.connection.sendPacket(msg);
			}
			catch(SmackException.NotConnectedException e)
			{
				e.printStackTrace();
				
			}
		}
		
		if(cnt==10 )
		{
			String userName = appVariable.getAdminName(true);
		Message msg=new Message(userName+"@"+appVariable.mstrLocationIp, Message.Type.chat);
		msg.setSubject("LaunchApp");
		msg.setBody(str);
		try{
			login.connection.sendPacket(msg);
		}
		catch(SmackException.NotConnectedException e)
		{
			e.printStackTrace();
			
		}
		}
	}
	
	/**
	 * 
	 * @Method Name      : sendMessage
	 * @Description      : This method sends the XMPP msg like request to 
							permission Display,Change stream for display,Launch application
	 * @param            : int button ID.
	 * @return           : nil.
	 */

	public void sendMessage(int cnt)
	{
		Log.v(Tag, "sendMessage cnt "+cnt);
		
		String userName = appVariable.getAdminName(true);
		Message msg=new Message(userName+"@"+appVariable.mstrLocationIp, Message.Type.chat);
		if(cnt==0)
		{
			msg.setSubject("Command");
			msg.setBody("CaptureCard");
			try{
				login.connection.sendPacket(msg);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}else if(cnt==1)
		{
			pipStatus=true;

			getStatusForMultimedia();
		}else if(cnt==2)
		{
			pipStatus=false;
			msg.setSubject("Command");
			msg.setBody("PIPMode");
			try {
				login.connection.sendPacket(msg);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
			
		}else if(cnt==3)
		{

			msg.setSubject("Command");
			msg.setBody("CaptureCard1");
			try{
				
				login.connection.sendPacket(msg);
			}catch(SmackException.NotConnectedException e)
			{
				e.printStackTrace();
			}

		}else if(cnt==4)
		{

			msg.setSubject("Command");
			msg.setBody("GrantDisplayMe");
			try{
				
				login.connection.sendPacket(msg);
			}catch(SmackException.NotConnectedException e)
			{
				e.printStackTrace();
			}
			
		}
		else if(cnt==8)
		{
			Log.v("", "CNT 8 is Called ");
			msg.setSubject("Command");
			msg.setBody("PresentRejected");
			try {
				login.connection.sendPacket(msg);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
	
	}

	/**
	 * 
	 * @Method Name      : sendMessage
	 * @Description      : This method sends the display permission messages for the given jabber id.
	 * @param            : int button ID, Context, String jabber id.
	 * @return           : nil.
	 */
	public void sendMessage(int cnt, Context ctx, String jabberID)
	{
		Log.v(Tag, "sendMessage cnt "+cnt+" jabberID "+jabberID);
		String userName = appVariable.getAdminName(true);
		Message msg=new Message(userName+"@"+appVariable.mstrLocationIp, Message.Type.chat);
		if(cnt==5)
		{
			Log.v("cnt 5", ""+jabberID);
			msg.setSubject("GDAllowedOne");
			msg.setBody(jabberID);
			try{
				login.connection.sendPacket(msg);
			}catch(SmackException.NotConnectedException e)
			{
				e.printStackTrace();
			}
		}
		else if(cnt==6)
		{
			Log.v("cnt 6", ""+jabberID);
			msg.setSubject("GDAllowedTwo");
			Log.v("count 6 ", ""+jabberID);
			msg.setBody(jabberID);
			try{
				login.connection.sendPacket(msg);
			}catch(SmackException.NotConnectedException e)
			{
				e.printStackTrace();
			}
			notifyObserver("PPMODE");
		}
		else if(cnt==7)
		{
			Log.v("count 7 ", ""+jabberID);
			msg.setSubject("GDAllowedShare");
			msg.setBody(jabberID);
			try{
				login.connection.sendPacket(msg);
			}catch(SmackException.NotConnectedException e)
			{
				e.printStackTrace();
			}
			notifyObserver("PPMODE");
		}
	}
	
	/**
	 * 
	 * @param mess
	 * @Method Name      : toastLong
	 * @Description      : This method displays a long red toast message.
	 * @return           : void.
	 */
	public void toastLong(final String mess) {
		((Activity) currentContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				 handler = new Handler();
				 handler.post(new Runnable() {
					
					@Override
					public void run() {
						final Toast tag = Toast.makeText(currentContext, mess, Toast.LENGTH_LONG);

						ViewGroup v1 = (ViewGroup) tag.getView();
						// Apps targeting Android 11 or later get text toasts without a view to colour.
						if (v1 != null) {
							TextView tv = (TextView) v1.getChildAt(0);
							tv.setTextColor(Color.RED);
						}
						// Centred on screen, moved 100 px down.
						tag.setGravity(Gravity.CENTER, 0, 100);
						tag.show();

						new CountDownTimer(5000, 1000) {
							public void onTick(long millisUntilFinished) {
								tag.show();
							}

							public void onFinish() {
							}
						};
					}
				});
			}
		});
	}

	
	public void setParticipantView(Context ctx) {

		Intent participantIntent = new Intent(ctx,
				CParticipantListActivity.class);
		((Activity) ctx).finish();
		ctx.startActivity(participantIntent);
	}

	/**
	 * Creates the LoginConnection once. Later calls keep the first one, even with another context.
	 */
	public void logConnection(Context ctx) {
		if (lc == null)
			lc = new LoginConnection(ctx);
	}
	
	/**
	 * 
	 * @param IncMessage
	 * @Method Name      : notifyObserver
	 * @Description      : This method sends the msg to notify the IncMessage has received.
	 * @return           : void.
	 */
	public void notifyObserver(String IncMessage) {
		try {
			Log.v(Tag, "notifyObserver message "+IncMessage);
			
			// FullScreen also marks the UI as changed, so the next capture tick sends the new
			// layout.
			if (IncMessage.equals("FullScreen")) {
				uiChanged.setUichanged(true);
				fullScreenDisplay = true;

			}else {
				if(IncMessage.equals("NOTFULL")) {
					fullScreenDisplay = false;
				}
				else if(IncMessage.equals("SkypeConfigured")) {

				}
				else if(IncMessage.equals("SkypeClientOnLine")) {

				}
				else if(IncMessage.equals("7|Full Screen")) {

				}
			}
			
			// With no observer registered, the current context is added and must implement
			// Observer. Otherwise the cast throws ClassCastException, which lands in the catch
			// below.
			if (mainObj.countObservers() <= 0) {
				mainObj.addObserver((Observer) currentContext);
			}
			// Observable only delivers after setChanged; without it, notifyObservers would do
			// nothing.
			setChanged();
			notifyObservers(IncMessage);
		} catch (Exception etc) {
			etc.printStackTrace();
		}
	}
	
	/**
	 * Starts a new instance of the remembered activity's class. lastActivity must be set.
	 */
	public void setLastView(Context ctx) {
		Log.e("lastActivity", lastActivity.getClass().toString());

		Intent lastViewIntent = new Intent(ctx, lastActivity.getClass());
		((Activity) ctx).finish();
		ctx.startActivity(lastViewIntent);
		
		
	}
	/**
	 * Returns false without connecting when the nickname is empty after removing whitespace: "  "
	 * leaves the error text in mstrLoginError. Otherwise the nickname and gateway IP are stored,
	 * and an XMPPLoginConfig, created once and reused, performs the login.
	 */
	public Boolean checkLoginSuccess(String Location,String NickName) throws Exception {
		Boolean result = false;
		
		if (NickName.replaceAll("\\s", "").equalsIgnoreCase("")) {
			appVariable.mstrLoginError = "Please provide a nickname to start";
			result = false;
		} else {

			appVariable.mstrNickName = NickName;
			appVariable.mstrLocationIp = Location;

			if(login==null)
			{
				login = new XMPPLoginConfig();
			}
			Log.v(MainClass.class.getSimpleName(), "checkLoginSuccess "+Location+NickName);
				result = login.isXMPPLogin(Location, NickName,this);
			Log.v(MainClass.class.getSimpleName(), "checkLoginSuccess result "+result);
			
		}
		return result;
	}
	
	/**
	 * 
	 * @param context
	 * @Method Name      : hideVirtualKeyboard
	 * @Description      : This method hide the key pad.
	 * @return           : nil.
	 */
	public void hideVirtualKeyboard(Context context) {
		final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput (InputMethodManager.SHOW_IMPLICIT, 0); 
	}

	/**
	 * Fetches roster entries only when a login exists.
	 */
	public void preloadRosterEntries()
	{
		Log.v(Tag, "preloadRosterEntries");
		if(login!=null)
		{
			login.getRosterEntries();
		}
	}
	
	/**
	 * Needs a login. After the entries are fetched, the moderator is worked out again from
	 * ListOfParticipants.
	 */
	public void reloadRosterEntries()
	{
		login.getRosterEntries();
		findModerator();
	}
	
	
	
	/**
	 * Reloads rosters only over a live connection.
	 */
	public void refreshRosterCommand(Context ctx)
	{
		Log.v(Tag, "refreshRosterCommand");
		if(login!=null && login.connection.isConnected())
			{
			login.reloadRosters();
			}
	}
	public void startRosterListener(Context ctx)
	{
		Log.v(Tag, "startRosterListener");
		if(login!=null)
			{	
			login.startClient();
			}
	}
	
	
	/**
	 * Requests the client feature list from the admin account, named here with
	 * getAdminName(false). Nothing is sent without a connected login.
	 */
	public void getFeatureListXMPP()
	{
		Log.e(Tag, "getFeatureListXMPP");

		String userName = appVariable.getAdminName(false);
		Message msg=new Message(userName+"@"+appVariable.mstrLocationIp);
		msg.setSubject("Command");
		msg.setBody("GetClntFeature");
		try{
			if(login!=null){
				Log.e(Tag, "getFeatureListXMPP Login is not null");
				if(login.connection.isConnected()){
					Log.e(Tag, "getFeatureListXMPP Login connection is connected is not null");
					login.connection.sendPacket(msg);
				}
			}
			
		}catch(SmackException.NotConnectedException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Marks that a third-party app list was requested. A TPApps reply of SendAgainTPApps calls
	 * this again after 10 s.
	 */
	public void getThirdPartyShortcutList()
	{
		isThirdPartyAppCall=true;
		Log.e(Tag, "getThirdPartyShortcutList");
		String userName = appVariable.getAdminName(true);
		Message msg=new Message(userName+"@"+appVariable.mstrLocationIp);
		msg.setSubject("Command");
		msg.setBody("GetTPApps");
		try {
					login.connection.sendPacket(msg);
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps ListOfParticipants in step with presence. Unavailable users are removed along with
	 * their chat entries. Available users are updated, or added with icons for their display
	 * condition.
	 */
	public void InCommingMsg(Presence presence) {
		try {

			Log.v(Tag, "InComingMsg");
			String availableUser = login.getBareUsername(presence.getFrom());
				if (presence.getType() == Presence.Type.unavailable) {
					Log.v(Tag, "User "+availableUser+">>unavailable<<");
					PojoGetParticipantListUser temp_user=new PojoGetParticipantListUser(availableUser, presence.getFrom(), 0, 0, 0);
					
					if(ListOfParticipants.contains(temp_user))
					{
						// Removes the stored entry that equals the temporary probe object.
						ListOfParticipants.remove(ListOfParticipants.get(ListOfParticipants.indexOf(temp_user)));
					}
										
					if(currentContext instanceof CParticipantListActivity)
					{
						notifyObserver("LISTUPDATE");
					}
					if(removeSelectedUserFromChat(availableUser)){
					}
					// If the user whose chat was open has left, the first remaining chat user is
					// selected, their unread count set to 0 and their messages reloaded.
					if(!"".equals(chatSelectedUser) && chatSelectedUser.equals(availableUser)){
						senderMessage.clear();
						if(listOfChatUser.size()>0){
							chatSelectedUser=listOfChatUser.get(0);
							String sender = chatSelectedUser;
							map.put(sender, 0);
			    		   	sender = sender + "@"+appVariable.mstrLocationIp;

			       		   	
			    			String userName = login.connection.getUser();
			    			
			    			getChatUpdateMessage(currentContext,sender, userName);
							
						}
					}

					if(currentContext instanceof CChatActivity){
						notifyObserver("CHATLISTUPDATE");
						}
					
					removeModeratorStatus(presence, availableUser, presence.getType());
					
				} else if (presence.getType() == Presence.Type.available) {
					// Every available user is passed to setAdmin.
					appVariable.setAdmin(availableUser);
					
					PojoGetParticipantListUser temp_user=new PojoGetParticipantListUser(availableUser, presence.getFrom(), 0, 0, 0);
					
					int iUserposition=-1;
					
					if(ListOfParticipants.contains(temp_user))
					{
						iUserposition=ListOfParticipants.indexOf(temp_user);
					}
					 
					
					// For a known user, only the status icon and the stored presence change, and
					// observers get LISTUPDATE.
					if(iUserposition!=-1)
				  {
						
					Log.v(Tag, "User "+availableUser+">>available<< >>UPDATE<< "+iUserposition);
						
						XMPPLoginConfig.PresenceStatusDetails presenceStatusDetails=login.parsePresenceStatus(presence.getStatus());
						
						Log.v(Tag, " >>UPDATE<<User "+availableUser+" Position "+iUserposition+" Display status "+presenceStatusDetails.getDisplayCondition());
						
						Log.v(" USER POSITION IS ",""+iUserposition);
						
							// Icons follow the condition: presentonsmall for Presenting,
							// displaysmallactive for NotPresenting, displaysmallwaiting for
							// Waiting.
							if(presenceStatusDetails.getDisplayCondition().equalsIgnoreCase(Presence_Status_Presenting))
							{
								
								PojoGetParticipantListUser tempuser=ListOfParticipants.get(iUserposition);
								tempuser.setStatusImage(R.drawable.presentonsmall);
								tempuser.setPresence(presence);
								ListOfParticipants.set(iUserposition, tempuser);
								
								
								notifyObserver("LISTUPDATE");
								 
								}
							 if(presenceStatusDetails.getDisplayCondition().equalsIgnoreCase(Presence_Status_Not_Presenting))
							{
								 
								 PojoGetParticipantListUser tempuser=ListOfParticipants.get(iUserposition);
									tempuser.setStatusImage(R.drawable.displaysmallactive);
									tempuser.setPresence(presence);
									ListOfParticipants.set(iUserposition, tempuser);
								 
									 notifyObserver("LISTUPDATE");
								
								 
								}
							
							 if(presenceStatusDetails.getDisplayCondition().equalsIgnoreCase(Presence_Status_Waiting))
									 
							 {
								 
								 PojoGetParticipantListUser tempuser=ListOfParticipants.get(iUserposition);
									tempuser.setStatusImage(R.drawable.displaysmallwaiting);
									tempuser.setPresence(presence);
									ListOfParticipants.set(iUserposition, tempuser);
								 
									 notifyObserver("LISTUPDATE");
								 
								 
							 }
							
							
				  }
					else{
						
					
					XMPPLoginConfig.PresenceStatusDetails presenceStatusDetails=login.parsePresenceStatus(presence.getStatus());
				    Log.v("MainClassssssss", " User Jabber Iddddddddddd "+presence.getFrom()+" || Type "+presence.getType().toString()+"|| isOnline "+presence.isAvailable()+"|| presenceStatus "+presence.getStatus());
				    
				    // A new user is added only with a known display condition. An empty condition
				    // leaves the user out of the list.
				    if(!presenceStatusDetails.getDisplayCondition().equals(""))
					{				    	
				    Log.v(Tag, " >>ADD<<User "+availableUser+" Display status "+presenceStatusDetails.getDisplayCondition());
				    
				
					
						 if(presenceStatusDetails.getDisplayCondition().equalsIgnoreCase(Presence_Status_Presenting))
						 {
							 if(!ListOfParticipants.contains(temp_user)){
							 
							 // ADD HERE IF PRESENTER
							PojoGetParticipantListUser tempuser=new PojoGetParticipantListUser(availableUser, presence.getFrom(), R.drawable.chatsmallactive, R.drawable.presentonsmall, R.drawable.filetransferactive);
							tempuser.setPresence(presence);
							ListOfParticipants.add(tempuser);
							
							 }
							 notifyObserver("LISTUPDATE");
						
						 }
						 else if(presenceStatusDetails.getDisplayCondition().equalsIgnoreCase(Presence_Status_Not_Presenting)){
					            if(!ListOfParticipants.contains(temp_user))
					            {
					            	// ADD HERE IF ACTIVE
							PojoGetParticipantListUser tempuser=new PojoGetParticipantListUser(availableUser, presence.getFrom(), R.drawable.chatsmallactive, R.drawable.displaysmallactive, R.drawable.filetransferactive);
							tempuser.setPresence(presence);
							ListOfParticipants.add(tempuser);
					            }
							 notifyObserver("LISTUPDATE");
						 
						 }
						 else if(presenceStatusDetails.getDisplayCondition().equalsIgnoreCase(Presence_Status_Waiting)){
							 if(!ListOfParticipants.contains(temp_user))
					            {
					            	// ADD HERE IF WAITING
					        	  PojoGetParticipantListUser tempuser=new PojoGetParticipantListUser(availableUser, presence.getFrom(), R.drawable.chatsmallactive, R.drawable.displaysmallwaiting, R.drawable.filetransferactive);
								tempuser.setPresence(presence);
								ListOfParticipants.add(tempuser);
					            }
							 notifyObserver("LISTUPDATE");
							 
							 
						 }
						 
						 
						 setModerationStatus(presenceStatusDetails,availableUser, presence.getType());
						 
						 

						}
					
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * With moderation on, the moderator leaving (unless that user is the admin) turns the button
     * into BecomeModerator. With moderation off, the state becomes Null.
     */
    public void removeModeratorStatus(final Presence presence, final String jabberid,final Presence.Type userMode ){

        if(p3FinalStatus.equals("3") && userMode == Presence.Type.unavailable){
            if(!jabberid.equals(appVariable.getAdminName(true))){
                if(moderatorInfo.currentModerator.equals(jabberid)){
                    moderatorInfo = new ModeratorInfo(EModeratorButton.BecomeModerator, "", false);
                }
            }
        }else if(!p3FinalStatus.equals("3")){
            moderatorInfo = new ModeratorInfo(EModeratorButton.Null, "", false);
        }
    }

    /**
     * With moderation on and the user available: a type 4 user who is not the admin becomes
     * moderator. That shows as LeaveModeration when it is this user and ModeratorIs otherwise. A
     * type 4 admin, or a missing admin name, gives BecomeModerator. A type 9 user who was the
     * moderator triggers findModerator. The UI flag is set in every case, so the change is
     * captured.
     */
    public void setModerationStatus(XMPPLoginConfig.PresenceStatusDetails presenceStatusDetails, String jabberid,Presence.Type userMode){

        if(p3FinalStatus.equals("3")){

            if(userMode == Presence.Type.available){
                if(presenceStatusDetails.getUserType().equals("4") ){
                    if(appVariable.getAdminName(true)!=null){
                        if(!jabberid.equals(appVariable.getAdminName(true))){
                            if(appVariable.mstrNickName.equals(jabberid)){
                                moderatorInfo = new ModeratorInfo(EModeratorButton.LeaveModeration, jabberid, true);
                            }
                            else{
                                moderatorInfo = new ModeratorInfo(EModeratorButton.ModeratorIs, jabberid, false);
                            }
                        }
                        else{
                            moderatorInfo = new ModeratorInfo(EModeratorButton.BecomeModerator, jabberid, false);
                        }
                    }
                    else{
                        moderatorInfo = new ModeratorInfo(EModeratorButton.BecomeModerator, jabberid, false);
                    }
                }else if(presenceStatusDetails.getUserType().equals("9")){
                    if(moderatorInfo.getCurrentModerator().equals(jabberid)){
                        findModerator();
                    }
                }
            }
        }else if(!p3FinalStatus.equals("3")){
            moderatorInfo = new ModeratorInfo(EModeratorButton.Null, "", false);
        }
        uiChanged.setUichanged(true);
    }

    /**
     * Scans the participants for the first type 4 user other than the admin and rebuilds
     * moderatorInfo from that user. If there is none, this device's own presence decides between
     * LeaveModeration and BecomeModerator. Does nothing when moderation is off or the list is
     * empty.
     */
    public void findModerator(){

        if(p3FinalStatus.equals("3")&& ListOfParticipants.size() > 0 ){

            //Call this function only if P3 is selected

            if(p3FinalStatus.equals("3")){
                PojoGetParticipantListUser tempo ;
                int posn = 0;
                boolean found = false;
                for (int i = 0; i<ListOfParticipants.size(); i++)
                {
                    tempo = ListOfParticipants.get(i);
                    XMPPLoginConfig.PresenceStatusDetails presenceStatusDetails;
                    String status = tempo.getPresence().getStatus();
                    presenceStatusDetails = login.parsePresenceStatus(status);
                    if(presenceStatusDetails.getUserType().equals("4")  ){

                        if(!tempo.getUserName().equals(appVariable.getAdminName(true))){
                            found = true;
                            break;

                        }else{
                            found = false;
                        }
                    }else{
                        found = false;
                    }
                    // posn counts finished iterations, and the loop breaks before incrementing, so
                    // on a match it equals the matching index. For example, a match at index 2
                    // leaves posn at 2.
                    posn = posn + 1;
                }
                if(found){
                    tempo = ListOfParticipants.get(posn);
                    if(appVariable.getAdminName(true) !=null){
                        if(!tempo.getUserName().equals(appVariable.getAdminName(true))){
                            if(appVariable.mstrNickName.equals(tempo.getUserName())){
                                moderatorInfo = new ModeratorInfo(EModeratorButton.LeaveModeration, "", true);
                            }
                            else{
                                moderatorInfo = new ModeratorInfo(EModeratorButton.ModeratorIs, tempo.getUserName(), false);
                            }
                        }
                    }
                }else{

                    // With no other moderator, this user keeps LeaveModeration only while
                    // connected with type 4 in its own presence.
                    String status = login.presence.getStatus();
                    XMPPLoginConfig.PresenceStatusDetails presenceStatusDetails = login.parsePresenceStatus(status);

                    if((getLcBConnected() && presenceStatusDetails.getUserType().equals("4"))){
                        moderatorInfo = new ModeratorInfo(EModeratorButton.LeaveModeration, "", true);
                    }else{
                        moderatorInfo = new ModeratorInfo(EModeratorButton.BecomeModerator, "", false);
                    }
                }
            }
            else{
                moderatorInfo = new ModeratorInfo(EModeratorButton.Null, "", false);
            }
        }
    }



    /**
     * True when a type 4 participant other than the admin is present. A null admin name stops the
     * scan with false at the first type 4 entry.
     */
    public Boolean isModeratorAvailable(){
        Boolean found=false;
        if(ListOfParticipants.size() > 0)
        {

            for(PojoGetParticipantListUser participant:ListOfParticipants){
                if(found){
                    break;
                }
                String status = participant.getPresence().getStatus();
                XMPPLoginConfig.PresenceStatusDetails presenceStatusDetails = login.parsePresenceStatus(status);
                if(presenceStatusDetails.getUserType().equals("4")  ){
                    if(appVariable.getAdminName(true)!=null){
                        if(!participant.getUserName().equals(appVariable.getAdminName(true))){
                            found= true;
                            break;
                        }else{
                            found= false;
                        }
                    }else{
                        found= false;
                        break;
                    }
                }else{
                    found= false;
                }


            }
        }
        return found;

    }

    /**
     * ArrayList.add returns true, so the list is deduplicated and its counts reloaded after every
     * add.
     */
    public void addSelectedUserForChat(String User){

        if(listOfChatUser.add(User)){
            removeDuplicatesForChat(listOfChatUser);
        }
    }


    /**
     * Removes the first occurrence, then rebuilds the users and counts. Errors are printed and
     * reported as not removed.
     */
    public Boolean removeSelectedUserFromChat(String User){
        Boolean removed = false;

        try {
            if(listOfChatUser.remove(User)){
                removeDuplicatesForChat(listOfChatUser);
                removed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return removed;
    }

    /**
     * Creates the upload folder, named by a string resource, under external storage if it is
     * missing, and returns its path.
     */
    public String createFolderForFTPService(){
        String strUpLoadFolderName="/"+ CollabUtility.getResourceString(currentContext,R.string.Upload_Folder);
        String externalStoragePath = Environment.getExternalStorageDirectory().toString();
        File uploadFolder = new File(externalStoragePath + strUpLoadFolderName);
        if (!uploadFolder.exists()) {
            uploadFolder.mkdirs();
        }
        return uploadFolder.getPath();
    }

    /**
     * WifiManager reports the address as an int. A value of 0 gives null, as does Wi-Fi being off.
     * Throws NullPointerException when no context is set.
     */
    public InetAddress getWifiIp() {
        InetAddress ret = null;
        if (currentContext == null) {
            throw new NullPointerException("Global context is null");
        }
        WifiManager wifiMgr = (WifiManager) currentContext.getSystemService(Context.WIFI_SERVICE);
        if (isWifiEnabled())
        {
            int ip = wifiMgr.getConnectionInfo().getIpAddress();
            if (ip != 0)
                ret = Util.intToInet(ip);
        }
        return ret;
    }

    public boolean isWifiEnabled() {
        if (currentContext == null) {
            throw new NullPointerException("Global context is null");
        }
        WifiManager wifiMgr = (WifiManager) currentContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Keeps the first occurrence of each user, in order, and rebuilds both lists, reading each
     * user's unread count from the database. For example, ["a","b","a"] becomes ["a","b"] with two
     * counts.
     */
    public void removeDuplicatesForChat(List<String> source) {
        Log.v(MainClass.class.getSimpleName(), "removeDuplicatesForChat");

        Set<String> set = new HashSet<String>();
        ArrayList<String> destList = new ArrayList<String>();
        ArrayList<String> destListCount = new ArrayList<String>();

        int position = 0;
        for(String s : source)
        {
            if(set.add(s))
            {
                destList.add(s);
                fetchDBChatCount(s,position,destListCount,true);
                position++;
            }
        }

        listOfChatUser.clear();
        listOfChatCount.clear();

        listOfChatUser.addAll(destList);
        listOfChatCount.addAll(destListCount);
    }

    /**
     * Resolves a host name with a blocking lookup. On failure ipValue becomes "" and a timeout
     * toast is posted on the given activity's UI thread.
     */
    public String getIPAddress(String selectedHostName, final Activity context)

    {
        try
        {
            ipValue = "";
            address = InetAddress.getByName(selectedHostName);
            ipValue = address.getHostAddress();

        }
        catch (UnknownHostException e)
        {

            e.printStackTrace();
            ipValue = "";
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.e(MainClass.class.getSimpleName(), "getIPAddress Network Timeout");
                    CollabUtility.showToastLong(context,
                            CollabUtility.getResourceString(MainClass.this.currentContext, R.string.GENERAL_NETWORK_TIMEOUT));
                }
            });

        }
        return ipValue;

    }



    /**
     * Stores the requester's name and notifies NAMEUPDATE before the dialog exists. It then builds
     * and shows a new CNotificationDialog on the UI thread; the old reference is simply
     * overwritten.
     */
    public void viewCommonDialog(final CNotificationDialog.DisplayRequestType displayrequesttype, final Context context,
                                 final String nickName, final String jabberid)
    {
        try {
            Log.v(Tag, "viewCommonDialog method is Called <<<<<>>>> " + jabberid);
            this.requestUserName = nickName;
            notifyObserver("NAMEUPDATE");
            ((Activity)currentContext).runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    try {
                        MainClass.getMainObj().cNotificationDialog = new CNotificationDialog(currentContext,jabberid,nickName,displayrequesttype);
                        MainClass.getMainObj().cNotificationDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only downloads of drive type DropBox are tracked, and other drive types are ignored.
     * Duplicates are skipped by FileDownloadingInfo.equals.
     */
    public void addFileDownloadingList(FileDownloadingInfo fileData , PojoCloudFile.DriveType driveType){
        switch (driveType) {
            case DropBox:
                if(!downloadingFileList.contains(fileData)){
                    downloadingFileList.add(fileData);
                }
                break;
        }
    }

    public void removeFileDownloadingList(FileDownloadingInfo fileData , PojoCloudFile.DriveType driveType){
        switch (driveType) {
            case DropBox:
                if(downloadingFileList.contains(fileData)){
                    downloadingFileList.remove(fileData);
                }
                break;
        }
    }


    /**
     * Moves a tracked download to the end of the list, or drops it once isDownloadComplete is
     * true. Untracked entries are not added.
     */
    public void updateFileDownloadingList(FileDownloadingInfo fileData , PojoCloudFile.DriveType driveType){
        switch (driveType) {
            case DropBox:
                if(downloadingFileList.contains(fileData)){
                    downloadingFileList.remove(downloadingFileList.indexOf(fileData));
                    if(!fileData.isDownloadComplete()){
                        downloadingFileList.add(fileData);
                    }
                }
                break;
        }
    }

    /**
     * Adds an upload unless an equal one is already tracked.
     */
    public void addFileUploadingList(FileUploadingInfo fileData ){
        if(!uploadingFileList.contains(fileData)){
            uploadingFileList.add(fileData);
        }
    }

    public void removeFileUploadingList(FileUploadingInfo fileData ){
        if(uploadingFileList.contains(fileData)){
            uploadingFileList.remove(fileData);
        }
    }


    /**
     * Moves a tracked upload to the end of the list, or drops it once isUploadComplete is true.
     */
    public void updateFileUploadingList(FileUploadingInfo fileData){
        if(uploadingFileList.contains(fileData)){
            uploadingFileList.remove(uploadingFileList.indexOf(fileData));
            if(!fileData.isUploadComplete()){
                uploadingFileList.add(fileData);
            }
        }
    }
    /**
     * Replaces any visible file-option dialog with a new one for this file, built on the given
     * activity's UI thread.
     */
    public void openDialogFileOptions(final Context context,final FileDownloadingInfo fileData
            ,final PojoCloudFile.DriveType driveType  ){
        try {

            ((Activity)context).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(MainClass.getMainObj().cNotificationDialogDropBox!=null)
                    if(MainClass.getMainObj().cNotificationDialogDropBox.isShowing()){
                        MainClass.getMainObj().cNotificationDialogDropBox.dismiss();
                    }
                    MainClass.getMainObj().cNotificationDialogDropBox  = new CFileOptionDialogCloud(context,fileData
                            ,driveType);
                    MainClass.getMainObj().cNotificationDialogDropBox.show();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void openDialogFileOptions(final Context context,final PojoCloudFile fileData
            ,final PojoCloudFile.DriveType driveType  ){
        try {

            ((Activity)context).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(MainClass.getMainObj().cNotificationDialogDropBox!=null)
                        if(MainClass.getMainObj().cNotificationDialogDropBox.isShowing()){
                            MainClass.getMainObj().cNotificationDialogDropBox.dismiss();
                        }
                    MainClass.getMainObj().cNotificationDialogDropBox  = new CFileOptionDialogCloud(context,fileData
                            ,driveType);
                    MainClass.getMainObj().cNotificationDialogDropBox.show();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a connection with redirects turned off and returns its Location header, so a short
     * share link yields its target. Returns null for a malformed URL, a failed connection or a
     * response without a redirect. getHeaderField performs the network request.
     */
    public String getShareURL(String strURL){
        URLConnection conn= null;
        String finalStrUrl=null;
        try {
            URL inputURL = new URL(strURL);
            conn = inputURL.openConnection();
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).setInstanceFollowRedirects(false);
            }
        } catch (MalformedURLException e) {
            Log.d("", "Please input a valid URL");
        } catch (IOException e) {
            Log.d("", "Can not connect to the URL");
        }
        if (conn != null) {
            finalStrUrl = conn.getHeaderField("location");
        }

        return finalStrUrl;
    }

    /**
     * Builds an HTML mail body with the link and a copy-paste fallback. It opens a chooser for a
     * mail intent, plus labelled entries for apps whose package contains "mms" or "android.gm".
     * With no such app, the user is asked to configure a mail client instead.
     */
    public static void emailfileShareLink(Context context,String strFilePath){
        String strCopyPaste= CollabUtility.getResourceString(context, R.string.MAINCLASS_COPY_PASTE_THE_URL);
        String strBrowserEnter= CollabUtility.getResourceString(context, R.string.MAINCLASS_INTO_YOUR_BROWSER_ADDRESS_PRESS_ENTER);
        StringBuilder text = new StringBuilder();
        text.append("<Html><body>");
        text.append("<a href=\"" + strFilePath + "\">");
        text.append(CollabUtility.getResourceString(context, R.string.MAINCLASS_OPEN_SHARED_FILE));
        text.append("</a>");
        text.append("<br/>");
        text.append("<center>");
        text.append("====================================");
        text.append("<center>");
        text.append("<br/>");
        text.append(CollabUtility.getResourceString(context, R.string.MAINCLASS_IF_LINK_DOESNOT_WORK_BROKEN_BY_UR_SYSTEM));
        text.append("<br/>");
        text.append(strCopyPaste+ "<b>\""+strFilePath+"\"</b>"+ strBrowserEnter);
        text.append("</body></Html>");

        final Intent emailIntent = new Intent();
        emailIntent.setAction(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(text.toString()));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Share link");
        emailIntent.setType("message/rfc822");


        PackageManager pm = context.getPackageManager();


        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");


        Intent openInChooser = Intent.createChooser(emailIntent, CollabUtility.getResourceString(context, R.string.MAINCLASS_SEND_MAIL));

        // Apps are found through a plain-text ACTION_SEND query. A package containing
        // "android.email" becomes the chooser's main target.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Repackage matching messaging and mail apps in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            if(packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if(packageName.contains("mms") || packageName.contains("android.gm")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");

                if(packageName.contains("mms")) {

                    intent.putExtra(Intent.EXTRA_TEXT, "Share Sms");

                } else if(packageName.contains("android.gm")) {
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(text.toString()));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Share Link");
                    intent.setType("message/rfc822");
                }


                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        if(intentList.size() > 0)
        {
            LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            context.startActivity(openInChooser);
        }
        else
        {
            CollabUtility.showThreadFreeToastLong(mainObj.currentContext
                    , context.getString(R.string.PLEASE_CONFIGURE_A_MAIL_CLIENT_TO_SEND_MAIL));
        }
    }

    /**
     * Remembers the caller as lastActivity so setLastView can return to it, then constructs
     * bVNCViewerConfig with it.
     */
    public void setViewMainActivity(Context context) {
        lastActivity = (Activity) context;
        new bVNCViewerConfig(context);
    }

    /**
     * Picks the page from the activity type and stores it in urlToLoad and browserActivityType,
     * then finishes the caller and opens CWebViewActivity. Exam pages get role 4 for admins and
     * non-presentation users and role 9 for presentation users. Any other user type leaves role at
     * -999.
     */
    public void showWebBrowserActivity(final Context context,BrowserActivityType browserActType) {
        Intent myActivity = new Intent(context,
                CWebViewActivity.class);
        browserActivityType = browserActType;

        switch (browserActivityType){
            case BrowseHomeUrl :
                urlToLoad = currentContext.getResources().getString(R.string.webview_default_link) ;
                break;
            case EExam :
                int role = -999;
                switch (appVariable.userType) {
                    case NONPRESENTATION:
                        role = 4;
                        break;
                    case PRESENTATION_ADMIN:
                        role = 4;
                        break;
                    case PRESENTATION_USER:
                        role = 9;
                        break;
                }
                urlToLoad = "http://"+appVariable.mstrLocationIp + "/pexam.php?uname=" + appVariable.mstrNickName + "&role=" + role;
                break;
            case Poll :
                urlToLoad = "http://"+appVariable.mstrLocationIp + "/polling/index.php?uname=" + appVariable.mstrNickName ;
                break;
        }
        ((Activity) context).finish();
        context.startActivity(myActivity);
    }

    public void showCloudActivity(final Context context) {
        Intent myActivity = new Intent(context,
                CDropboxActivity.class);
        ((Activity) context).finish();
        context.startActivity(myActivity);
    }

    public void showGoogleDriveActivity(final Context context) {
        Intent myActivity = new Intent(context,
                CGoogleDriveActivity.class);
        ((Activity) context).finish();
        context.startActivity(myActivity);
    }

    public void showSkyDriveActivity(final Context context) {
        Intent myActivity = new Intent(context,
                CSkyDriveActivity.class);
        ((Activity) context).finish();
        context.startActivity(myActivity);
    }

    public void showPhotoAlbumActivity(final Context context) {
        Intent myActivity = new Intent(context,
                CPhotoAlbumActivity.class);
        ((Activity) context).finish();
        context.startActivity(myActivity);
    }

	public void showSelectedAlbumImageActivity(Context context, String folderPath){
		albumRootFolderPath = folderPath;
		Intent galleryview = new Intent(context,CSelectedPhotoAlbumViewActivity.class);
		((Activity) context).finish();
		context.startActivity(galleryview);
	}
	
	public void showCFileTransferActivity(Context context){
		Intent fileTransferIntent = new Intent(context,CFileTransferActivity.class);
		((Activity) context).finish();
		context.startActivity(fileTransferIntent);
	}
	
	public void showThirdPartyShortcutActivity(Context context){
		Intent thirdPartyIntent = new Intent(context,CThirdPartyShortcutActivity.class);
		((Activity) context).finish();
		context.startActivity(thirdPartyIntent);
	}

	/**
	 * Runs on the UI thread. It selects the sender's chat, notifies MESSAGECOME and
	 * MESSAGECOME@sender, and replaces any open chat popup with one showing "sender : message".
	 */
	public void openDialogForChat(final String message,
			final String senderAddress) {

		((Activity) currentContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				notifyObserver("MESSAGECOME");
				final String sender = login
						.getBareUsername(senderAddress);
				chatSelectedUser = sender;
				chatStatus = true;
				notifyObserver("MESSAGECOME@" + sender);

				try {
					if (dlgChatInfoDialog != null) {
						if (dlgChatInfoDialog.isShowing()) {
							dlgChatInfoDialog.dismiss();
						}
						dlgChatInfoDialog = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dlgChatInfoDialog = new ChatInfoDialog(currentContext,
						sender + " : " + message);
				dlgChatInfoDialog.show();

			}
		});

	}

	/**
	 * Uses the 12-hour HOUR field without zero padding, so 3:05:09 PM gives "3:5:9".
	 */
	public String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		int mhour = c.get(Calendar.HOUR);
		int mmin = c.get(Calendar.MINUTE);
		int msec = c.get(Calendar.SECOND);
		String currentTime = "" + mhour + ":" + mmin + ":" + msec;
		return currentTime;
	}

	/**
	 * MONTH is zero-based and the parts are not padded, so the seventh day of the third month
	 * gives "2:7:" followed by the year. Chat rows are stored and queried with this key.
	 */
	public String getCurrentDate() {
		Calendar c = Calendar.getInstance();
		int mmonth = c.get(Calendar.MONTH);
		int mdate = c.get(Calendar.DATE);
		int myear = c.get(Calendar.YEAR);
		String currentDate = "" + mmonth + ":" + mdate + ":" + myear;
		return currentDate;

	}

	/**
	 * Loads today's chat between the two users from the chat database.
	 */
	public void getChatMessage(Context context, String user1, String user2) {
		db = new Mydb(context);
		db.getUserChatMessageFromParticipant(user1, user2, getCurrentDate());
	}

	/**
	 * Opens a new Mydb and reloads today's updated messages between the two users.
	 */
	public void getChatUpdateMessage(Context context, String user1, String user2) {
		db = new Mydb(context);
		db.getUpdateUserChatMessage(user1, user2, getCurrentDate());
	}

	/**
	 * True only when the file exists under the drive's folder on external storage and is
	 * non-empty, so a zero-byte leftover counts as missing.
	 */
	public Boolean checkFileExists(String name, PojoCloudFile.DriveType driveType) {
		Boolean isFileExists = false;
		File sdCard = Environment.getExternalStorageDirectory();
		String cloudRootFolder =null;
		switch(driveType){
			case DropBox:
				cloudRootFolder =CollabUtility.getResourceString(mainObj.currentContext, R.string.DROP_BOX_FILE_PATH);
				break;
			case SkyDrive:
				cloudRootFolder =CollabUtility.getResourceString(mainObj.currentContext, R.string.SKY_DRIVE_SDCARD_PATH);
				break;
			case GoogleDrive:
				cloudRootFolder = CollabUtility.getResourceString(mainObj.currentContext, R.string.GOOGLE_DRIVE_SDCARD_PATH);
				break;
			default:
				break;
		}
		File cloudfile = new File(sdCard.getAbsolutePath() + cloudRootFolder + "/"
				+ name);
		isFileExists = cloudfile.exists() && cloudfile.length() > 0;
		return isFileExists;
	}

	/**
	 * @param vc
	 *            update to chat window
	 */
	public void chatBoxUpdate(Vector<PojoGetChatData> vc) {
		try {
			String message = "";
			String sender = "";
			if (vc != null) {
				// Only the last entry's message and sender survive the loop. An empty vector
				// leaves both as "", and the popup still opens unless the chat screen is showing.
				for (int i = 0; i < vc.size(); i++) {

					PojoGetChatData object = vc.get(i);
					message = object.getMessage().toString().trim();
					sender = object.getMeFrom().toString().trim();
					Log.v("Value of mess is ", " in chatBoxUpdate " + message);
					Log.v("Value of sender is ", " in chatBoxUpdate " + sender);
				}
				Log.v("Inside if for chat ", " user is selected ");
				if (mainObj.currentContext instanceof CChatActivity) {

				} else {
					openDialogForChat(message, sender);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Attaches this object as an asynchronous listener for every stanza, but only when the
	 * LoginConnection reports connected and an XMPP connection exists. processPacket then runs on
	 * Smack's threads, not the UI thread.
	 */
	public void registerPacketListener() {
		if (lc != null && getLcBConnected() && login != null && login.connection != null) {
			login.connection.addAsyncStanzaListener(this, new StanzaFilter() {
				
				@Override
				public boolean accept(Stanza arg0) {
					return true;
				}
			});
		}

	}

	/**
	 * Features not named in this switch, and any whose condition fails, are not offered.
	 */
	public boolean isItemFeaturable(PojoFeature featureItem) {
		boolean isFeatured = false;
		switch (featureItem.geteFeature()) {
			case Chat:
				isFeatured = true;
				break;
			case CloudFileTransfer:
				isFeatured = true;
				break;
			case FileTransfer:
				isFeatured = true;
				break;
			case Collaboration:
				// Needs the server app version as a decimal string. A non-numeric version makes
				// Integer.parseInt throw NumberFormatException.
				isFeatured = Integer.parseInt(LoginConnection.srvrServerAppVersion) >= CollabUtility.FeatureAvailablityVersion_Collaboration;
				break;

			// p2Status 1 or 2 enables HDMI1 and PIP, and only 2 enables HDMI2. Any other value
			// leaves them off.
			case HDMI1:
				if (p2Status == 1)
					isFeatured = true;
				if (p2Status == 2)
					isFeatured = true;
				if (p2Status == -1)
					isFeatured = false;
				break;
			case HDMI2:
				if (p2Status == 1)
					isFeatured = false;
				if (p2Status == 2)
					isFeatured = true;
				if (p2Status == -1)
					isFeatured = false;
				break;
			case Multimedia:
				isFeatured = true;
				break;
			case PIP:
				if (p2Status == 1)
					isFeatured = true;
				if (p2Status == 2)
					isFeatured = true;
				if (p2Status == -1)
					isFeatured = false;
				break;
			case ViewGateway:
				// View-gateway is offered for Windows gateways only.
				if (gatewayOperatingSystem == OSType.Windows) {
					isFeatured = true;
				} else if (gatewayOperatingSystem == OSType.Linux) {
					isFeatured = false;
				}
				break;
			case WebBrowser:
				isFeatured = true;
				break;

			case WhiteBoard:
				isFeatured = true;
				break;
			case DropBox:
				isFeatured = true;
				break;
			case GoogleDrive:
				isFeatured = true;
				break;
			case OneDrive:
				isFeatured = true;
				break;

			case PhotoAlbum:
				isFeatured = true;
				break;
			
			case ThirdPartyApps:
				isFeatured = true;
				break;
			default:
				break;
		}
		return isFeatured;
	}

	/**
	 * On confirm it logs out, records ExitModeLogout and goes to the login screen. The negative
	 * button only closes the dialog.
	 */
	public void setLogOutView(final Context context) {
		new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.LogoutDialogTitle).setMessage(R.string.LogoutDialogText)
				.setPositiveButton(R.string.LogoutDialogPositive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						logout(context);
						setExitPrefs(context, ExitModeLogout);
						setLoginView(context);
					}
				}).setNegativeButton(R.string.LogoutDialogNegative, null).show();
		
	}
	
	public void xmppDisconnect(){
		try{
			if (login != null && login.connection != null) {
				login.connection.disconnect();

			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Logged in means a LoginConnection exists and reports connected, and setLoggedin(true) was
	 * called.
	 */
	public Boolean isLoggedIn(){
		return lc != null && getLcBConnected() && isLoggedin;
	}
	
	public Boolean getLcBConnected(){
		return (lc == null) ? false : lc.getbConnected();
	}
	
	public void setLcBConnected(boolean value){
		if(lc != null)
			lc.setbConnected(value);
	}
	
	public void setLoggedin(boolean isLoggedin) {
		this.isLoggedin = isLoggedin;
	}
	
	/**
	 * Order matters. The exit mode is recorded, flags are cleared and any display is torn down
	 * while login still exists. Cloud and chat data are cleared next. Then the XMPP login is
	 * closed and nulled, AppVariables replaced and the LoginConnection closed, and finally the
	 * singleton is swapped for a new instance.
	 */
	public void logout(Context conext) {
		setExitPrefs(conext, ExitModeLogout);
		Log.v(MainClass.class.getSimpleName(), " logout ");
		isLoggedin = false;
		mbNameChk = false;
		if (lc != null) {
			lc.setbConnected(false);
		}
		if (mbDisplayMe) {
			disconnectDisplayME();
		}
		CollabUtility.cancelDisplayMeNotification(currentContext);
		
		if(googleDrive != null){
			try {
				googleDrive.logOut(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (appVariable != null) {
			appVariable.roomCode = "";
			appVariable.user_Nick_Name = "";
			appVariable.password = "";
		}
		nick_Room_Code =false;
		if(db != null){
			db.clearChatDataOnLogout();
			db = null;
		}
		
		if (dial != null) {
			dial.dismiss();
			dial = null;
		}
		try {
			if (login != null) {
				login.logout();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		login = null;
		if (appVariable != null) {
			appVariable = new AppVariables();
		}
		try {
			if (mainObj!= null && lc != null) {
				lc.closeConnection();				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Later getMainObj calls return this fresh instance with empty state; this object keeps
		// its old fields.
		mainObj = new MainClass();
	}

	/**
	 * Logs out, then finishes the caller and opens the login screen.
	 */
	public void exitPrefLoginView(Context context) {
		logout(context);
		((Activity) context).finish();
		this.setLoginView(context);
	}

	/**
	 * Closes the chat popup, progress dialog, notification dialog and cloud file dialog together
	 * on the UI thread.
	 */
	public void hideAllSystemDialogs(){
		((Activity) currentContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideDlgChatInfoDialog();
				hideShowDial();
				hideCNotificationDialog();
				hideCNotificationDialogDropBox();
			}
		});
	}
	
	/**
	 * Handles the gateway's Stop command. Dialogs are closed and the pending share cleared. Inside
	 * the remote viewer this acts as back; elsewhere it closes the share-screen prompt.
	 */
	public void stopScreenMessage(){
		hideAllSystemDialogs();
		isShareScreenPending = false;
		
		if (currentContext instanceof RemoteCanvasActivity) {
			((RemoteCanvasActivity) currentContext).onBackPressed();
		 } else { 
			 ((Activity) currentContext).runOnUiThread(new Runnable() {
				 @Override 
				 public void run() { 
					 if(shareScreenDialog!=null){
						 if(shareScreenDialog.isShowing()){
							 shareScreenDialog.cancel();
							 shareScreenDialog.dismiss(); 
							 }
						 shareScreenDialog = null;
						 }
					 } 
				 });
		}
	}
	
	/**
	 * Handles the Share command, for Windows gateways only; nothing happens inside the remote
	 * viewer. Without media, an in-context request opens the viewer directly when the display is
	 * off, or granted but neither writing nor paused by the user. Media playing, an active display
	 * or a user pause bring a confirm prompt instead. Out of context, the share is marked pending
	 * and the prompt shown. A Linux gateway on the direct path gets a "not supported" toast.
	 */
	public void shareScreenMessage() {
		if (mediaController.multIsPlaying) {
			Log.v("Current CONTEXT ", currentContext.getClass().getName());
			
			    if(!isOutOfContext){
			    	if (currentContext instanceof RemoteCanvasActivity) {
					}else { 
						if(gatewayOperatingSystem == OSType.Windows){
							hideAllSystemDialogs(); openShareScreenDialog();
						}
					}
			    }else{
			    	isShareScreenPending = true;
			    	if (currentContext instanceof RemoteCanvasActivity) {
					}else if(currentContext instanceof CSkyDriveActivity){

					}
					else{ 
						if(gatewayOperatingSystem == OSType.Windows){
							hideAllSystemDialogs(); openShareScreenDialog();
						}
					}
			    }
		} else if (!mbDisplayMe && !stopWriteData) {
			Log.v(Tag, "currentContext "+  currentContext.getClass().getName());
			
			if(!isOutOfContext){
				if (currentContext instanceof RemoteCanvasActivity) {
					
				}else{ 
					if(gatewayOperatingSystem == OSType.Windows){
						pdfOpenSelectedStatus = true; 
						hideAllSystemDialogs();
						setViewMainActivity(currentContext);
					}else{
						toastLong(CollabUtility.getResourceString(currentContext, R.string.GENERAL_FEATURE_NOT_SUPPORTED));
					}
				}
			}else{
				isShareScreenPending = true;
				if (currentContext instanceof RemoteCanvasActivity) {
				}else{ 
					if(gatewayOperatingSystem == OSType.Windows){
						hideAllSystemDialogs(); openShareScreenDialog();
					}
				}
			}

		} else if (!mbDisplayMe && stopWriteData) {
			Log.v("Current CONTEXT ", currentContext.getClass().getName());
			if(!isOutOfContext){
				if (currentContext instanceof RemoteCanvasActivity) {
				}else{
					if(gatewayOperatingSystem == OSType.Windows){
						pdfOpenSelectedStatus = true; 
						hideAllSystemDialogs();
						setViewMainActivity(currentContext);
					}
					else{
						toastLong(CollabUtility.getResourceString(currentContext, R.string.GENERAL_FEATURE_NOT_SUPPORTED));
					}
				}
			}else{
				isShareScreenPending = true;
				if (currentContext instanceof RemoteCanvasActivity) {
				}else{ 
					if(gatewayOperatingSystem == OSType.Windows){
						hideAllSystemDialogs(); openShareScreenDialog();
					}
				}
			}
			 
		} else if (mbDisplayMe && !stopWriteData) {

			if (stopWriteDataPause) {
				Log.v("Current CONTEXT ", currentContext.getClass().getName());
				if(!isOutOfContext){
					if (currentContext instanceof RemoteCanvasActivity) { 
						
					}else { 
						if(gatewayOperatingSystem == OSType.Windows){
							 hideAllSystemDialogs(); openShareScreenDialog();
						}
					}
					 
				}else{
					isShareScreenPending=true;
					if (currentContext instanceof RemoteCanvasActivity) {
					}else if(currentContext instanceof CSkyDriveActivity){

					}
					else{ 
						if(gatewayOperatingSystem == OSType.Windows){
							hideAllSystemDialogs(); openShareScreenDialog();
						}
					}
				}
				
			} else {
				Log.v("Current CONTEXT ", currentContext.getClass().getName());
				if(!isOutOfContext){
					if (currentContext instanceof RemoteCanvasActivity) { 
						
					}else{ 
						if(gatewayOperatingSystem == OSType.Windows){
							pdfOpenSelectedStatus = true; 
							hideAllSystemDialogs();
							setViewMainActivity(currentContext);
						}
						else{
							toastLong(CollabUtility.getResourceString(currentContext, R.string.GENERAL_FEATURE_NOT_SUPPORTED));
						}
					}
				}else{
					isShareScreenPending=true;
					if (currentContext instanceof RemoteCanvasActivity) {
		
					}else{ 
						if(gatewayOperatingSystem == OSType.Windows){
							hideAllSystemDialogs(); openShareScreenDialog();
						}
					}
				}
			}

		} else if (mbDisplayMe && stopWriteData) {
			Log.v("Current CONTEXT ", currentContext.getClass().getName());
			if(!isOutOfContext){
				if (currentContext instanceof RemoteCanvasActivity) { 

				} else { 
					if(gatewayOperatingSystem == OSType.Windows){
						hideAllSystemDialogs(); openShareScreenDialog();
					}
				}
			}else{
				
				isShareScreenPending=true;
				if (currentContext instanceof RemoteCanvasActivity) {
				}else if(currentContext instanceof CSkyDriveActivity){

				}
				else{ 
					if(gatewayOperatingSystem == OSType.Windows){
						hideAllSystemDialogs(); openShareScreenDialog();
					}
				}
			}
		}
	}

	/**
	 * Smack calls this for every stanza once the listener is registered. Presence and message
	 * stanzas are dispatched; IQs are not acted on.
	 */
	@Override
	public void processPacket(final org.jivesoftware.smack.packet.Stanza packet) {

		if (packet instanceof Presence) {
			processPresenceStanza((Presence) packet);
		} else if (packet instanceof Message) {
			processMessageStanza((Message) packet);
		} else if (packet instanceof IQ) {
			IQ iqMessage = (IQ) packet;
			iqMessage.getChildElementName();
		}
	}

    /**
     * Dispatches on the subject. A message with a subject is treated as a gateway command only
     * when it comes from the gateway account; FILECANCEL is taken from anyone. All other messages,
     * including those without a subject, are stored as chat.
     */
    private void processMessageStanza(final Message message) {

        final String messageSubject = message.getSubject();

        Log.v(Tag, "Message subject " + messageSubject);

        // Subjects carry the gateway's commands: from anyone else only a transfer's cancel is
        // taken, and any other message is chat.
        if (messageSubject != null && (appVariable.isGatewayAccount(login.getBareUsername(message.getFrom()))
                || messageSubject.equalsIgnoreCase("FILECANCEL"))) {
            // Command bodies are compared ignoring case.
            if (messageSubject.equalsIgnoreCase("Command")) {

                String strPayLoad = message.getBody();

                Log.v(Tag, " Message subject " + messageSubject);

                Log.v(Tag, " Message Body " + strPayLoad.toString());

                // Share and Stop drive the gateway screen viewer.
                if (strPayLoad.equalsIgnoreCase("Share")) {
                    try {
                            /* to share screen */
                        shareScreenMessage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (strPayLoad.equalsIgnoreCase("Stop")) { /*only stop screen share*/
                    stopScreenMessage();
                } else if (strPayLoad.equalsIgnoreCase("GrantControl") || strPayLoad.equalsIgnoreCase("CollabGoing") || strPayLoad.equalsIgnoreCase("CaptureCard")) {
                    // nothing to do for these commands
                } else if (strPayLoad
                        .equalsIgnoreCase("GrantDisplayNotAllowed")) { // not allowed
                    String mess = CollabUtility
                            .getResourceString(
                                    currentContext,
                                    R.string.GENERAL_USER_IS_STAFF_DISPLAY_NOT_ALLOWED);
                    toastLong(mess);
                } else if (strPayLoad.equalsIgnoreCase("PresentStopOne")) {
                    // display stopped for screen number one
                    if (ScreenNumberNew.equalsIgnoreCase("1")) {
                        disconnectDisplayME();
                        toastLong(CollabUtility
                                .getResourceString(
                                        currentContext,
                                        R.string.GENERAL_MODERATOR_HAS_STOPPED_DISPLAY));
                        // Only a stop for screen one also notifies FULL.
                        notifyObserver("FULL");
                    }
                } else if (strPayLoad.equalsIgnoreCase("PresentStopTwo")) {
                    if (ScreenNumberNew.equalsIgnoreCase("2")) {
                        disconnectDisplayME();
                        toastLong(CollabUtility
                                .getResourceString(
                                        currentContext,
                                        R.string.GENERAL_MODERATOR_HAS_STOPPED_DISPLAY));
                    }
                } else if (strPayLoad.equalsIgnoreCase("GrandDisplayIsBusy")) {
                    String mess = CollabUtility
                            .getResourceString(
                                    currentContext,
                                    R.string.GENERAL_MEDIA_IS_PLAYING_ON_GATEWAY);
                    toastLong(mess);
                } else if (strPayLoad
                        .equalsIgnoreCase("GrandDisplayNotAllowed")) { // display
                    // not
                    // allowed
                } else if (strPayLoad.equalsIgnoreCase("Present")) { // user is eligible
                    // for
                    // presentation.

                    Log.v("Inside present ", "----Present---");
                    // Present grants the display: pause and waiting are cleared, mbDisplayMe is
                    // set and the multimedia status is requested. If no media is playing but a
                    // media request was waiting, the user is told the presentation has started.
                    stopWriteDataPause = false;
                    chkDisplayWaitingStatus = false;
                    Log.e(Tag, "mbDisplayMe" + mbDisplayMe);
                    mbDisplayMe = true;
                    chkDisplayWaitingStatus = false;
                    Log.e(Tag, "mbDisplayMe" + mbDisplayMe);
                    getStatusForMultimedia();
                    if (!mediaController.multIsPlaying) {
                        if (mediaController.isWaitingMediaRequest) {
                            String mess = CollabUtility.getResourceString(currentContext, R.string.MULTIMEDIA_YOUR_PRESENTATION_HAS_BEEN_STARTED_ON_MAIN_DISPLAY);
                            toastLong(mess);
                        }
                    }

                } else if (strPayLoad.equalsIgnoreCase("PresentRequest")) { // presentation
                    // request
                    // came
                    notifyObserver("PRESENTREQUESTCOME");
                } else if (strPayLoad.equalsIgnoreCase("PresentStop")) {
                    disconnectDisplayME();
                    notifyObserver("PresentStop");

                } else if (strPayLoad.equalsIgnoreCase("GDARequestState")) {

                    // Remembers that a request is already pending and tells the user.
                    requestState = true;

                    toastLong(CollabUtility
                            .getResourceString(currentContext,
                                    R.string.GENERAL_ALREADY_IN_REQUESTING_MODE));

                } else if (strPayLoad.equalsIgnoreCase("GDARequestProcess")) {

                    // GDARequestProcess moves this user from NotPresenting to Waiting and notifies
                    // ConditionNine. In any other condition it is ignored.
                    XMPPLoginConfig.PresenceStatusDetails presenceStatusDetails = login
                            .parsePresenceStatus(login.presence
                                    .getStatus());

                    if (presenceStatusDetails.getDisplayCondition()
                            .equalsIgnoreCase(Presence_Status_Not_Presenting)) {

                        setPresenceWaiting();

                        notifyObserver("ConditionNine"); // it means
                        // requesting

                    }

                } else if (strPayLoad.equalsIgnoreCase("ChatEnabled")) {

                    // This case is to enable chat when moderator will enable
                    // the chat after disabling it.
                    isChatEnabled = true;
                    notifyObserver("ChatStatus");

                } else if (strPayLoad.equalsIgnoreCase("ChatDisabled")) {

                    // This case is to disable chat when moderator will disable
                    // the chat.
                    isChatEnabled = false;
                    notifyObserver("ChatStatus");

                } else if (strPayLoad.equalsIgnoreCase("SetStaff")) {
                    // The command is SetStaff from server.
                    if (p3FinalStatus.equals("3")) {
                        /**
                         * update presence as user is now set as staff
                         */
                        updateXMPPTypePresence(4);
                    }

                } else if (strPayLoad.equalsIgnoreCase("UnSetStaff")) {
                    // The command is UnSetStaff from server.
                    if (p3FinalStatus.equals("3")) {
                        /**
                         * update presence as user is now free from staff
                         */
                        updateXMPPTypePresence(9);
                    }

                } else if (strPayLoad.equalsIgnoreCase("SessionReset")) {

                    // A session reset logs out, records ExitModeShutDown and returns to the login
                    // screen.
                    CollabUtility
                            .showThreadFreeToastLong(currentContext,
                                    CollabUtility
                                            .getResourceString(
                                                    currentContext,
                                                    R.string.MAINCLASS_SESSION_IS_RESET_BY_ADMIN));

                    logout(currentContext);
                    setExitPrefs(currentContext, ExitModeShutDown);
                    setLoginView(currentContext);

                } else if (strPayLoad.equalsIgnoreCase("PresentUnStaff")) {

                    // For a running display, clears the pause and waiting flags and asks for the
                    // multimedia status again.
                    if (mbDisplayMe == true) {

                        Log.e(Tag, "PresentUnStaff");

                        stopWriteDataPause = false;

                        chkDisplayWaitingStatus = false;
                        mbDisplayMe = true;

                        getStatusForMultimedia();
                    }

                } else if (strPayLoad.equalsIgnoreCase(DND_EVENT.SetDNDAdmin.getName())) {

                    // SetDNDAdmin shows the DND toggle for admins and non-presentation users when
                    // the DND feature is on. Presentation users are unaffected.
                    if (isDNDFeatureEnabled) {
                        switch (appVariable.userType) {
                            case NONPRESENTATION:
                                showDND = true;
                                notifyObserver(DND_EVENT.UpdateDNDButton.getName());
                                notifyObserver(DND_EVENT.SetDNDAdmin.getName());
                                break;
                            case PRESENTATION_ADMIN:
                                showDND = true;
                                notifyObserver(DND_EVENT.UpdateDNDButton.getName());
                                notifyObserver(DND_EVENT.SetDNDAdmin.getName());
                                break;
                            default:
                                break;
                        }
                    }
                } else if (strPayLoad.equalsIgnoreCase(DND_EVENT.UnSetDNDAdmin.getName())) {

                    if (isDNDFeatureEnabled) {
                        switch (appVariable.userType) {
                            case NONPRESENTATION:
                                showDND = false;
                                notifyObserver(DND_EVENT.UpdateDNDButton.getName());
                                notifyObserver(DND_EVENT.UnSetDNDAdmin.getName());
                                break;
                            case PRESENTATION_ADMIN:
                                showDND = false;
                                notifyObserver(DND_EVENT.UpdateDNDButton.getName());
                                notifyObserver(DND_EVENT.UnSetDNDAdmin.getName());
                                break;
                            default:
                                break;
                        }
                    }
                } else if (strPayLoad.equalsIgnoreCase("ExamStarted")) {

                    // ExamStarted records the state and notifies observers with the event's name.
                    eeExam_EVENT_status = EExam_EVENT.ExamStarted;
                    notifyObserver(EExam_EVENT.ExamStarted.getName());

                } else if (strPayLoad.equalsIgnoreCase("ExamStoped")) {
                    // The command spelled ExamStoped sets ExamStopped. A poll that started during
                    // the exam is announced now.
                    eeExam_EVENT_status = EExam_EVENT.ExamStopped;
                    notifyObserver(EExam_EVENT.ExamStopped.getName());
                    if (poll_Event_Status.equals(POLL_EVENT.PollStarted)) {
                        addToFeatureList(new PojoFeature(EFeature.Poll));
                        showNewPollStartedNotification();
                        notifyObserver(POLL_EVENT.PollStarted.getName());
                    }

                } else if (strPayLoad.equalsIgnoreCase("PollStarted")) {
                    // A poll is announced at once unless an exam is running. The stored
                    // PollStarted state lets ExamStoped announce it later.
                    poll_Event_Status = POLL_EVENT.PollStarted;

                    if (!eeExam_EVENT_status.equals(EExam_EVENT.ExamStarted)) {
                        addToFeatureList(new PojoFeature(EFeature.Poll));
                        showNewPollStartedNotification();
                        notifyObserver(POLL_EVENT.PollStarted.getName());
                    }
                } else if (strPayLoad.equalsIgnoreCase("PollStoped")) {
                    // PollStoped removes the Poll feature, matched by PojoFeature.equals.
                    poll_Event_Status = POLL_EVENT.PollStopped;
                    if (featureList == null)
                        featureList = new ArrayList<PojoFeature>();

                    if (featureList.contains(new PojoFeature(EFeature.Poll))) {
                        featureList.remove(new PojoFeature(EFeature.Poll));

                    }
                    notifyObserver(POLL_EVENT.PollStopped.getName());

                }
            } else if (messageSubject.equalsIgnoreCase("COMMANDPORT")) {

            } else if (messageSubject.equalsIgnoreCase("CommandIp")) {

            } else if (messageSubject.equalsIgnoreCase("CommandPort")) {

            } else if (messageSubject.equalsIgnoreCase("OPENURL")) {

                // An OPENURL body is either a file download link or a plain web link, each
                // followed by '|' and a user name.
                String strPayLoad = message.getBody();

                Log.v(Tag, "Message Body " + strPayLoad);

                if (strPayLoad.contains("downloadCont.php?file=")) {
                    String[] csplittedMessage = strPayLoad.toString().split(
                            "file=");
                    // Expects "...downloadCont.php?file=<encoded>|<user>". A body missing either
                    // separator throws ArrayIndexOutOfBoundsException, which this method does not
                    // catch.
                    String encodedString = csplittedMessage[1];
                    final String[] csplitencodedStringName = encodedString
                            .split("\\|");

                    String username = csplitencodedStringName[1];

                    // Links shared by this user are skipped, as is everything while logged out.
                    if (isLoggedIn() && !username.equals(appVariable.mstrNickName)) {
                        String encodedString1 = csplitencodedStringName[0];


                        byte[] data = Base64.decode(encodedString1, Base64.DEFAULT); //Encoded Content is Decoded ones
                        String text = new String(data);


                        String s = new StringBuffer(text).reverse().toString(); //Reversing the Encoded File

                        byte[] data1 = Base64.decode(s, Base64.DEFAULT);  //Decoding Once Again
                        String text1 = new String(data1);

                        String s1 = new StringBuffer(text1).reverse().toString(); //Re-reversing the Encoded File

                        byte[] data2 = Base64.decode(s1, Base64.DEFAULT);  //Decoding Once Again

                        final String finalStr = new String(data2);  //Getting Original and Clean Content

                        Log.v("Decoded", "decoded String " + finalStr);

                        // Runs on a new thread. Once the manager reports validation, it runs on
                        // its own thread, and the file transfer screen opens unless it is already
                        // showing.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {


                                new SSlCloudManager(finalStr,
                                        new SSlCloudManager.FileSocketValidationListener() {
                                            @Override
                                            public void isValidate(int received, SSlCloudManager sSlCloudManager) {
                                                Thread sSlCloudManagerThread = new Thread(sSlCloudManager);
                                                sSlCloudManagerThread.start();


                                                if (!(currentContext instanceof CFileTransferActivity)) {

                                                    showCFileTransferActivity(currentContext);

                                                }


                                            }
                                        });
                            }
                        }).start();

                    }
                } else if (strPayLoad.startsWith("http://") || strPayLoad.startsWith("https://")) {
                    // Plain links: the part before the first '|' is opened in a browser. A body
                    // without '|' throws when the user name is read.
                    String[] csplittedMessage = strPayLoad.toString().split(
                            "\\|");
                    String strURL = csplittedMessage[0];

                    String strUsername = csplittedMessage[1];

                    openBrowserWithURL(strURL);
                }
            } else if (messageSubject.equalsIgnoreCase("FTCommand")
                    || messageSubject.equalsIgnoreCase("openOnly")
                    || messageSubject.equalsIgnoreCase("openAll")) {

            } else if (messageSubject.equalsIgnoreCase("FILECANCEL")) {
                // The body is the stream ID whose transfer is rejected.
                String strPayLoad = message.getBody();

                Log.v(Tag, "Message Body " + strPayLoad);

                String streamid = strPayLoad;

                getXMPPTransferManager().rejectTransferThread(streamid);

            } else if (messageSubject.equalsIgnoreCase("GrantDisplayIsBusy")) {

            } else if (messageSubject
                    .equalsIgnoreCase("GrantDisplayNotAllowed")) {

            } else if (messageSubject.equalsIgnoreCase("GrantRequestState")) {

                CollabUtility.showToastLong(currentContext, CollabUtility
                        .getResourceString(currentContext,
                                R.string.GENERAL_GRANT_REQUEST_STATE));

            } else if (messageSubject.equalsIgnoreCase("GDARequestShare")) {
                // Display request and grant subjects carry a jabber ID in the body. Its bare user
                // name is shown in a CNotificationDialog of the matching type.
                String strPayLoad = message.getBody();

                Log.v(Tag, " Message Body " + strPayLoad);

                String jabberId = strPayLoad;
                String name = login.getBareUsername(jabberId);

                viewCommonDialog(CNotificationDialog.DisplayRequestType.GDARequestShare, currentContext, name,
                        jabberId);
            } else if (messageSubject.equalsIgnoreCase("GDARequestShareTwo")) {

                Log.v(MainClass.class.getSimpleName(), " GDARequestShare2 ");

                String strPayLoad = message.getBody();

                Log.v(Tag, " Message Body " + strPayLoad);

                String jabberId = strPayLoad;
                String name = login.getBareUsername(jabberId);

                viewCommonDialog(CNotificationDialog.DisplayRequestType.GDARequestShare2,
                        currentContext, name, jabberId);
            } else if (messageSubject.equalsIgnoreCase("GDARequestFull")) {
                String strPayLoad = message.getBody();

                Log.v(Tag, " Message Body " + strPayLoad);

                String jabberId = strPayLoad;
                String name = login.getBareUsername(jabberId);

                viewCommonDialog(CNotificationDialog.DisplayRequestType.GDARequestFull,
                        currentContext, name, jabberId);
            } else if (messageSubject.equalsIgnoreCase("GDAGrantShare")) {
                String strPayLoad = message.getBody();

                Log.v(Tag, " Message Body " + strPayLoad);

                String jabberId = strPayLoad;
                String name = login.getBareUsername(jabberId);

                viewCommonDialog(CNotificationDialog.DisplayRequestType.GDAGrantShare, currentContext,
                        name, jabberId);
            } else if (messageSubject.equalsIgnoreCase("GDAGrantShareTwo")) {
                String strPayLoad = message.getBody();

                Log.v(Tag, " Message Body " + strPayLoad);

                String jabberId = strPayLoad;
                String name = login.getBareUsername(jabberId);

                viewCommonDialog(CNotificationDialog.DisplayRequestType.GDAGrantShareTwo,
                        currentContext, name, jabberId);
            } else if (messageSubject.equalsIgnoreCase("GDAGrantShareFull")) {
                String strPayLoad = message.getBody();

                Log.v(Tag, " Message Body " + strPayLoad);

                String jabberId = strPayLoad;
                String name = login.getBareUsername(jabberId);

                viewCommonDialog(CNotificationDialog.DisplayRequestType.GDAGrantShareFull,
                        currentContext, name, jabberId);

            } else if (messageSubject.equalsIgnoreCase("GDAGrantFull")) {
                // GDAGrantFull opens the same dialog type as GDARequestFull.
                String strPayLoad = message.getBody();

                Log.v(Tag, " Message Body " + strPayLoad);

                String jabberId = strPayLoad;
                String name = login.getBareUsername(jabberId);

                viewCommonDialog(CNotificationDialog.DisplayRequestType.GDARequestFull,
                        currentContext, name, jabberId);

            } else if (messageSubject.equalsIgnoreCase("SetFeature")) {

                // The SetFeature body is a list of feature names separated by '#', e.g.
                // "Chat#FileTransfer#BN". Unknown names are dropped. Each known name is kept if
                // isItemFeaturable allows it and it is not listed yet.
                String strPayLoad = message.getBody();

                Log.v(Tag, " Message Body " + strPayLoad);


                String[] arrFeatureList = message.getBody().toString()
                        .split("#");

                // With BN present, only the gateway's features are used. Without it, the fixed
                // list from getStaticFeatureList is appended too.
                if (searchList(arrFeatureList, "BN")) {

                    if (featureList == null) {
                        featureList = new ArrayList<PojoFeature>();
                    }

                    for (String strFeature : arrFeatureList) {

                        if (EFeature.fromString(strFeature) != null) {

                            PojoFeature pojoFeature = new PojoFeature(EFeature.fromString(strFeature));

                            if (isItemFeaturable(pojoFeature)) {

                                if (!featureList.contains(pojoFeature)) {
                                    featureList.add(pojoFeature);
                                }
                            }
                        }
                    }

                } else {
                    if (featureList == null) {
                        featureList = new ArrayList<PojoFeature>();
                    }
                    for (String strFeature : arrFeatureList) {
                        if (EFeature.fromString(strFeature) != null) {
                            PojoFeature pojoFeature = new PojoFeature(EFeature.fromString(strFeature));

                            if (isItemFeaturable(pojoFeature)) {
                                if (!featureList.contains(pojoFeature)) {
                                    featureList.add(pojoFeature);

                                }
                            }
                        }
                    }

                    addToFeatureList(getStaticFeatureList()); /* static features are added when BN is not in the list */
                }

                isFeatureAvailable = true;
                notifyObserver("FEATURELISTUPDATE");

            } else if (messageSubject.equalsIgnoreCase("TPApps")) {
                // TPApps carries the third-party app list as XML, which is parsed by a background
                // task started from the UI thread.
                final String xmlMessage = message.getBody().toString();

                if (xmlMessage.equalsIgnoreCase("SendAgainTPApps")) {

                    try {

                        // Blocks this stanza-handling thread for 10 s before asking again.
                        Thread.sleep(TimeUnit.SECONDS.toMillis(10));

                        getThirdPartyShortcutList();

                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    ((Activity) currentContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.v("CThirdPartyAppShortcut", " inside main Class ");
                            loadThirdPartyApp(currentContext, xmlMessage);
                        }
                    });

                }

            } else if (messageSubject.equalsIgnoreCase("DNDEnabled")) {

                // DNDEnabled carries the DND holder's bare name. Everyone else gets
                // NonDNDModeratorUpdate and is moved to the participant list, unless they are
                // already there, in the remote viewer or on the login screen.
                String strMessage = message.getBody();

                Log.v(Tag, "DNDEnabled moderator " + strMessage);
                isDNDEnabled = true;

                DNDModerator = strMessage;

                Log.e(Tag, "DNDModerator :: " + DNDModerator);

                String mtrNickName = login.getBareUsername(login.connection.getUser().toString());

                if (!mtrNickName.equals(DNDModerator)) {
                    notifyObserver(DND_EVENT.NonDNDModeratorUpdate.getName());

                    if (!(currentContext instanceof CParticipantListActivity) && !(currentContext instanceof RemoteCanvasActivity) && !(currentContext instanceof CLoginActivity)) {

                        setParticipantView(currentContext);
                    }

                } else {
                    notifyObserver(DND_EVENT.DNDModeratorUpdate.getName());
                }

            } else if (messageSubject.equalsIgnoreCase("DNDDisabled")) {

                // Notifies by comparing this user with the stored holder before clearing it.
                isDNDEnabled = false;

                String mtrNickName = login.getBareUsername(login.connection.getUser().toString());

                if (!DNDModerator.equals(mtrNickName)) {
                    notifyObserver(DND_EVENT.NonDNDModeratorUpdate.getName());
                } else {
                    notifyObserver(DND_EVENT.DNDModeratorUpdate.getName());
                }
                DNDModerator = "";

            } else {



                // Other subjects from the gateway account are handled as chat, the same way as the
                // subject-less branch below.
                final String currentusername = login.connection.getUser().toString();
                final String receiverName = XmppStringUtils.parseBareAddress(message.getFrom());

                if (mainObj.currentContext instanceof CChatActivity) {

                    String sender_Name = login.getBareUsername(receiverName);

                    // Flag "0" stores the message as read because its chat is open; "1" marks it
                    // unread for the count.
                    if (chatSelectedUser.equals(sender_Name)) {
                        db.addUserData(new PojoGetChatData(getCurrentDate(), getCurrentTime(), receiverName, currentusername, message.getBody(), "0"));

                    } else {

                        db.addUserData(new PojoGetChatData(getCurrentDate(), getCurrentTime(), receiverName, currentusername, message.getBody(), "1"));
                    }
                    addSelectedUserForChat(sender_Name);
                    // Highlights the sender's chat icon in the participant list and refreshes the
                    // sender's unread count.
                    updateList(receiverName, false);
                    fetchDBChatCount(sender_Name, listOfChatUser.indexOf(sender_Name), listOfChatCount, false);
                    if (chatSelectedUser.equals(sender_Name)) {
                        PojoGetChatData pojo = new PojoGetChatData();
                        pojo.setMessage(message.getBody());
                        pojo.setMeTo(currentusername);
                        pojo.setMeFrom(receiverName);
                        senderMessage.add(pojo);
                    }

                    notifyObserver("CHATLISTUPDATEFORCHAT");

                } else {
                    // Outside the chat screen, a new Mydb is opened and the message is always
                    // stored as unread.
                    db = new Mydb(currentContext);
                    String sender_Name = login.getBareUsername(receiverName);
                    db.addUserData(new PojoGetChatData(getCurrentDate(), getCurrentTime(), receiverName, currentusername, message.getBody(), "1"));
                    addSelectedUserForChat(sender_Name);
                    updateList(receiverName, false);
                    fetchDBChatCount(sender_Name, listOfChatUser.indexOf(sender_Name), listOfChatCount, false);
                    // Reloads today's offline messages between the two users.
                    db.getOffLineUserChatMessage(currentusername, receiverName, getCurrentDate(), false);

                }
            }

        }


        else {
            // Process a chat message: one without subject, or one not from the gateway.

            final String currentusername = login.connection.getUser().toString();
            // The sender's bare address, without the resource part.
            final String receiverName = XmppStringUtils.parseBareAddress(message.getFrom());

            if (mainObj.currentContext instanceof CChatActivity) {

                String sender_Name = login.getBareUsername(receiverName);

                if (chatSelectedUser.equals(sender_Name)) {
                    db.addUserData(new PojoGetChatData(getCurrentDate(), getCurrentTime(), receiverName, currentusername, message.getBody(), "0"));

                } else {

                    db.addUserData(new PojoGetChatData(getCurrentDate(), getCurrentTime(), receiverName, currentusername, message.getBody(), "1"));
                }
                addSelectedUserForChat(sender_Name);
                updateList(receiverName, false);
                fetchDBChatCount(sender_Name, listOfChatUser.indexOf(sender_Name), listOfChatCount, false);
                if (chatSelectedUser.equals(sender_Name)) {
                    PojoGetChatData pojo = new PojoGetChatData();
                    pojo.setMessage(message.getBody());
                    pojo.setMeTo(currentusername);
                    pojo.setMeFrom(receiverName);
                    senderMessage.add(pojo);
                }

                notifyObserver("CHATLISTUPDATEFORCHAT");

            } else {
                db = new Mydb(currentContext);
                String sender_Name = login.getBareUsername(receiverName);
                db.addUserData(new PojoGetChatData(getCurrentDate(), getCurrentTime(), receiverName, currentusername, message.getBody(), "1"));
                addSelectedUserForChat(sender_Name);
                updateList(receiverName, false);
                fetchDBChatCount(sender_Name, listOfChatUser.indexOf(sender_Name), listOfChatCount, false);
                db.getOffLineUserChatMessage(currentusername, receiverName, getCurrentDate(), false);

            }

        }
    }
    /**
     * Presence whose sender, recipient and this user share one bare name updates this device's
     * role and DND controls. Presence from other users, once the first roster load has finished
     * and while logged in, leads to a subscription request for unknown senders and a new moderator
     * check.
     */
    private void processPresenceStanza(Presence presence) {
        Log.v("HandleBlankModerator", " handleBlankModerator presence Changeedddddd");
        String from;
        String to;
        String user;
        from = login.getBareUsername(presence.getFrom());
        to = login.getBareUsername(presence.getTo());
        user = login.getBareUsername(login.connection.getUser().toString());
        if (getLcBConnected() == true) {
            if (to.equals(from) && to.equals(user) && login.connection.isConnected()) {
                Presence mypresence = login.getRoster().getPresence(login.connection.getUser().toString());
                // A status-less own presence is only logged.
                if (mypresence.getStatus() == null) {
                    Log.e(Tag, "From "+from+" To "+to+" User status " + login.getRoster().getPresence(login.connection.getUser().toString()).toString());
                } else {
                    switch (presence.getType()) {
                        case available:
                            String status = presence.getStatus();
                            XMPPLoginConfig.PresenceStatusDetails presenceStatusDetails = login.parsePresenceStatus(status);
                            if(p3FinalStatus.equals("3") && to.equals(from) && to.equals(user))
                            {
                                // Type 4 makes this device PRESENTATION_ADMIN with
                                // LeaveModeration. Type 9 makes it PRESENTATION_USER, and the
                                // moderator is looked up again.
                                if(presenceStatusDetails.getUserType().equals("4")){
                                    mainObj.appVariable.userType = AppVariables.UserType.PRESENTATION_ADMIN;
                                    if(!p3FinalStatus.equals("3")){
                                        moderatorInfo = new ModeratorInfo(MainClass.EModeratorButton.Null, "", true);
                                    }
                                    else if(p3FinalStatus.equals("3")) {
                                        moderatorInfo = new ModeratorInfo(MainClass.EModeratorButton.LeaveModeration, "", true);
                                    }
                                    if(currentContext instanceof CParticipantListActivity)
                                    {
                                        notifyObserver("ChatStatusButton");
                                    }

                                }
                                else if(presenceStatusDetails.getUserType().equals("9")){
                                    mainObj.appVariable.userType = AppVariables.UserType.PRESENTATION_USER;
                                    if(currentContext instanceof CParticipantListActivity)
                                    {
                                        notifyObserver("ChatStatusButton");

                                    }
                                    if(!p3FinalStatus.equals("3")){
                                        moderatorInfo = new ModeratorInfo(MainClass.EModeratorButton.Null, "", true);
                                    }
                                    else if(p3FinalStatus.equals("3")){
                                        findModerator();
                                    }
                                }
                            }



                            // DND toggle: with displayCount above 1, showDND is off. Otherwise
                            // admins and non-presentation users get the toggle while Presenting;
                            // non-presentation users also need a connected screen socket.
                            // Presentation users are never given it.
                            if(isDNDFeatureEnabled) {
                                switch (appVariable.userType) {
                                    case NONPRESENTATION:
                                        if (displayCount > 1) {
                                            showDND = false;
                                            if (isDNDModerator()) {
                                                notifyObserver(DND_EVENT.DNDModeratorUpdate.getName());
                                            }else{
                                                notifyObserver(DND_EVENT.NonDNDModeratorUpdate.getName());
                                            }
                                            notifyObserver(DND_EVENT.UpdateDNDButton.getName());
                                        } else {
                                            if (presenceStatusDetails.getDisplayCondition().equalsIgnoreCase(Presence_Status_Presenting)) {
                                                if(mcScreenSend.bConnected){
                                                    showDND = true;
                                                    notifyObserver(DND_EVENT.DNDModeratorUpdate.getName());
                                                    notifyObserver(DND_EVENT.UpdateDNDButton.getName());
                                                }else{
                                                    notifyObserver(DND_EVENT.NonDNDModeratorUpdate.getName());
                                                    showDND = false;
                                                    notifyObserver(DND_EVENT.UpdateDNDButton.getName());
                                                }

                                            } else {

                                                notifyObserver(DND_EVENT.NonDNDModeratorUpdate.getName());
                                                showDND = false;
                                                notifyObserver(DND_EVENT.UpdateDNDButton.getName());
                                            }
                                        }

                                        break;
                                    case PRESENTATION_ADMIN:
                                        if (displayCount > 1) {
                                            showDND = false;
                                            if (isDNDModerator()) {
                                                notifyObserver(DND_EVENT.DNDModeratorUpdate.getName());
                                            }else{
                                                notifyObserver(DND_EVENT.NonDNDModeratorUpdate.getName());
                                            }
                                            notifyObserver(DND_EVENT.UpdateDNDButton.getName());
                                        } else {
                                            if (presenceStatusDetails.getDisplayCondition().equalsIgnoreCase(Presence_Status_Presenting)) {
                                                showDND = true;
                                                notifyObserver(DND_EVENT.DNDModeratorUpdate.getName());
                                                notifyObserver(DND_EVENT.UpdateDNDButton.getName());

                                            } else {
                                                notifyObserver(DND_EVENT.NonDNDModeratorUpdate.getName());
                                                showDND = false;
                                                notifyObserver(DND_EVENT.UpdateDNDButton.getName());
                                            }
                                        }

                                        break;
                                    case PRESENTATION_USER:
                                        if (!mbDisplayMe && displayCount < 2) {
                                            notifyObserver(DND_EVENT.NonDNDModeratorUpdate.getName());
                                        }
                                        showDND = false;
                                        notifyObserver(DND_EVENT.UpdateDNDButton.getName());
                                        break;

                                }
                            }

                                break;
                        default:

                            break;
                    }
                }

            }
            else {
                // Other users' presence is ignored until the first roster reload has completed.
                if(asyncReloadRosterState != AsyncReloadRosterState.FirsRunCompleted)
                    return;
                if(isLoggedIn()){
                    RosterEntry entry = login.getRoster().getEntry(presence.getFrom());
                    boolean statusCheck = false;
                    // Only an available presence that carries a status counts.
                    if(presence.getStatus() != null){
                        if(presence.getType() == Presence.Type.available)
                            statusCheck = true;
                        else
                            statusCheck = false;
                    }
                    else
                        statusCheck = false;
                    Log.e("New Presence>>","Presence "+presence.getFrom()+"statusCheck "+statusCheck);
                    // An unknown sender with such a presence gets a subscribe request from this
                    // user.
                    if(entry ==null && statusCheck)
                    {
                            Log.e("New Presence>>","Start Process");
                        Presence presenceupdate = new Presence(Presence.Type.subscribe);
                        presenceupdate.setFrom(login.connection.getUser().toString());
                        presenceupdate.setTo(presence.getFrom());
                        try {
                            login.connection.sendStanza(presenceupdate);
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }

                        ((Activity) currentContext).runOnUiThread(new Runnable() {
                            public void run() {
                                // This countdown only logs.
                                new CountDownTimer(2000, 500)
                                {

                                    public void onTick(long millisUntilFinished) {
                                        Log.e("Presence>>", "Reload 1");
                                    }

                                    public void onFinish() {
                                        Log.e("New Presence>>", "Reload 2");
                                    }
                                }.start();
                            }
                        });
                        Log.e("New Presence>>","End Process available");
                    }
                    Log.e("New Presence>>","Start Process");
                    login.retrieveState_mode(presence);
                    findModerator();
                    Log.e("New Presence>>","End Process");
                }
            }
        }
    }

    /**
     * Asks the gateway to turn DND on. This method does not change isDNDEnabled; the DNDEnabled
     * handler sets it.
     */
    public void enableDnd(){
        String adminName = appVariable.getAdminName(true);
        Message msg = new Message(adminName + "@" + appVariable.mstrLocationIp, Message.Type.chat);
        msg.setSubject("Command");
        msg.setBody("SetDND");
        try {
            login.connection.sendPacket(msg);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    public void disableDND(){
        String adminName = appVariable.getAdminName(true);
        Message msg = new Message(adminName + "@" + appVariable.mstrLocationIp, Message.Type.chat);
        msg.setSubject("Command");
        msg.setBody("UnSetDND");
        try {
            login.connection.sendPacket(msg);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Assumes at least two children. Only the weights change: child 0 gets weight 1 and child 1
     * weight 0, which shows child 0 when the children are sized by weight.
     */
    public void showChild0(LinearLayout ll) {
        LinearLayout.LayoutParams params0 = (LinearLayout.LayoutParams) ll.getChildAt(0).getLayoutParams();
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) ll.getChildAt(1).getLayoutParams();
        params0.weight = 1;
        ll.getChildAt(0).setLayoutParams(params0);
        params1.weight = 0;
        ll.getChildAt(1).setLayoutParams(params1);
        ll.refreshDrawableState();
        ll.invalidate();
    }

    /**
     * The mirror of showChild0: child 1 gets weight 1 and child 0 weight 0.
     */
    public void showChild1(LinearLayout ll) {
        LinearLayout.LayoutParams params0 = (LinearLayout.LayoutParams) ll.getChildAt(0).getLayoutParams();
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) ll.getChildAt(1).getLayoutParams();
        params0.weight = 0;
        ll.getChildAt(0).setLayoutParams(params0);
        params1.weight = 1;
        ll.getChildAt(1).setLayoutParams(params1);
        ll.refreshDrawableState();
    }

    /**
     * Rewrites only the type field of the current presence, and only when the condition agrees
     * with the local flags: Presenting while displaying and not waiting, NotPresenting while not
     * displaying, Waiting while waiting. For example, "Presenting|9|0" with 4 becomes
     * "Presenting|4|" followed by the displayCount field.
     */
    public void updateXMPPTypePresence(int xmpptype){
        String status = login.presence.getStatus();
        XMPPLoginConfig.PresenceStatusDetails presenceStatusDetails = login.parsePresenceStatus(status);

        if(presenceStatusDetails.getDisplayCondition().equalsIgnoreCase(Presence_Status_Presenting) && mbDisplayMe && !chkDisplayWaitingStatus)
        {
            login.presence.setStatus(Presence_Status_Presenting+"|"+ xmpptype +"|"+this.displayCount);
            try {
                login.connection.sendPacket(login.presence);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }else if(presenceStatusDetails.getDisplayCondition().equalsIgnoreCase(Presence_Status_Not_Presenting) && !mbDisplayMe)
        {
            int displayCount = 0;
            login.presence.setStatus(Presence_Status_Not_Presenting+"|"+ xmpptype +"|"+displayCount);
            try {
                login.connection.sendPacket(login.presence);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }else if(presenceStatusDetails.getDisplayCondition().equalsIgnoreCase("Waiting") && chkDisplayWaitingStatus)
        {
            int displayCount = 0;
            login.presence.setStatus(Presence_Status_Waiting+"|"+ xmpptype +"|"+displayCount);
            try {
                login.connection.sendPacket(login.presence);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one unread message: a new sender starts at 1, and a known sender at 2 goes to 3.
     */
    public void ChatCount(String sender) {
        if (map.size() == 0) {
            map.put(sender, 1);
        } else if (map.size() > 0) {
            if (!map.containsKey(sender)) {
                map.put(sender, 1);
            } else if (map.containsKey(sender)) {
                int chatCount = map.get(sender);
                map.put(sender, chatCount + 1);
            }
        }

    }

    /**
     * Replaces any share-screen prompt with a new one on the UI thread. Accept clears the pending
     * flags, notifies PresentStop and opens the viewer; reject only clears the flags.
     */
    private  void openShareScreenDialog() {
        Log.v("Current CONTEXT ", "" + currentContext.getClass().getName());

        try {
                ((Activity) currentContext).runOnUiThread(new Runnable() {
                    public void run() {
                        if (shareScreenDialog != null) {
                            if (shareScreenDialog.isShowing()) {
                                shareScreenDialog.cancel();
                                shareScreenDialog.dismiss();
                            }
                            shareScreenDialog = null;
                        }
                        if (shareScreenDialog == null) {
                            shareScreenDialog = new AlertDialog.Builder(currentContext)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(R.string.title_activity_cdialog)
                                    .setMessage(R.string.ShareScreenMessage)
                                    .setPositiveButton(R.string.ShareScreenAccept, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            dialog.cancel();
                                            isShareScreenPending = false;
                                            isOutOfContext = false;
                                            notifyObserver("PresentStop");
                                            pdfOpenSelectedStatus = true;
                                            setViewMainActivity(currentContext);
                                        }

                                    })
                                    .setNegativeButton(R.string.ShareScreenReject, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            isShareScreenPending = false;
                                            isOutOfContext = false;
                                            dialog.dismiss();
                                            dialog.cancel();
                                        }
                                    })
                                    .create();

                        }
                        if (!shareScreenDialog.isShowing()) {
                            shareScreenDialog.show();
                        }
                    }
                });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counts one more message for the sender, then updates or appends the sender's entry in both
     * chat lists.
     */
    void getRecords(String receivername,String sendername) {
        String sender_Name = login.getBareUsername(receivername);
        ChatCount(sender_Name);
        if (listOfChatUser != null && listOfChatUser.size() > 0) {
            if (listOfChatUser.contains(sender_Name)) {
                int index = 0;
                cnt++;
                for (int i = 0; i < listOfChatUser.size(); i++) {
                    String indexValue = listOfChatUser.get(i);
                    if (indexValue.equals(sender_Name)) {
                        index = i;
                        i++;
                    }
                }

                listOfChatUser.set(index, sender_Name);
                listOfChatCount.set(index, String.valueOf(map.get(sender_Name)));

                notifyObserver("CHATLISTUPDATEFORCHAT");
            } else {
                listOfChatUser.add(sender_Name);
                listOfChatCount.add(String.valueOf(map.get(sender_Name)));
                notifyObserver("CHATLISTUPDATEFORCHAT");
            }
        } else {
            listOfChatUser.add(sender_Name);
            listOfChatCount.add(String.valueOf(map.get(sender_Name)));
            notifyObserver("CHATLISTUPDATEFORCHAT");
        }
    }

    public String splitValue(String senderName) {
        String sendername = senderName.split("")[0];
        return sendername;
    }
    /**
     * Only addresses containing '@' are handled. The matching participant, compared by trimmed
     * name ignoring case, gets the active chat icon.
     */
    public void updateList(String sender, Boolean iSDiff) {
        int iUserposition = -1;
        if (sender.contains("@")) {
            String	sender1 = login.getBareUsername(sender);

            for (int i = 0; i < ListOfParticipants.size(); i += 1) {
                if (ListOfParticipants.get(i).getUserName().trim().equalsIgnoreCase(sender1)) {
                    iUserposition = i;
                    break;
                }
            }

            if (iUserposition != -1) {
                ListOfParticipants.get(iUserposition).setImg(R.drawable.chatsmallactiveon);
            }


            if (currentContext instanceof CParticipantListActivity) {
                notifyObserver("LISTUPDATE");
            }
        }
    }

    /**
     * Checks by lowercased extension whether an equal image or PDF entry is already listed. Other
     * file types report false.
     */
    public Boolean mediaListContainsFile(File file) {
        Boolean isFileListed = false;
        Log.e("media file",""+file.getAbsolutePath());
        String ext = FilenameUtils.getExtension(file.getName());
        if (CollabUtility.supportedImageFileTypes.contains(ext.toLowerCase())) {
            MediaImageInformation imageinfo = new MediaImageInformation(file.getName(),file.getAbsolutePath());
            if (!mediaImageList.contains(imageinfo)) {
                isFileListed =false;
            }else
            {
                isFileListed =true;
            }
        } else if (CollabUtility.supportedPdfFile.contains(ext.toLowerCase())){
            MediaDocumentInformation docInfo = new MediaDocumentInformation(file.getName(), file.getAbsolutePath(), false);
            if (!mediaDocumentList.contains(docInfo)) {
                isFileListed =false;
            }else{
                isFileListed =true;
            }
        }

        return isFileListed;

    }

    /**
     * Returns the position of an equal document entry. An unlisted file throws
     * Resources.NotFoundException.
     */
    public int getMediaDocFileListPosition(File file) throws Resources.NotFoundException {
        Log.e(Tag,"media file "+file.getAbsolutePath());
        MediaDocumentInformation docInfo = new MediaDocumentInformation(file.getName(), file.getAbsolutePath(), false);
        if (!mediaDocumentList.contains(docInfo)) {
            throw new Resources.NotFoundException();
        }
        else{
            return mediaDocumentList.indexOf(docInfo);
        }
    }

    /**
     * Same lookup for images; an unlisted file throws Resources.NotFoundException.
     */
    public int getMediaImageFileListPosition(File file) throws Resources.NotFoundException {
        Log.e(Tag,"media file "+file.getAbsolutePath());
        MediaImageInformation imageinfo = new MediaImageInformation(file.getName(),file.getAbsolutePath());
        if (!mediaImageList.contains(imageinfo)) {
            throw new Resources.NotFoundException();
        }else
        {
            return mediaImageList.indexOf(imageinfo);
        }
    }

    /**
     * Adds supported images and PDFs once each and asks the media screens to refresh when one of
     * them is current.
     */
    public void addPathToMediaFiles(File file){
        Log.e(Tag,"media file "+file.getAbsolutePath());
        String ext = FilenameUtils.getExtension(file.getName());
        if (CollabUtility.supportedImageFileTypes.contains(ext.toLowerCase())) {
            MediaImageInformation imageinfo = new MediaImageInformation(file.getName(),file.getAbsolutePath());
            if (!mediaImageList.contains(imageinfo)) {
                mediaImageList.add(imageinfo);
            }
            if(this.currentContext instanceof  CMultimediaActivity ||
                    this.currentContext instanceof  CGalleryImageActivity) {
                notifyObserver("UpdateList");
            }
            System.gc();
        } else if (CollabUtility.supportedPdfFile.contains(ext.toLowerCase())){
            MediaDocumentInformation docInfo = new MediaDocumentInformation(file.getName(), file.getAbsolutePath(), false);
            if (!mediaDocumentList.contains(docInfo)) {
                mediaDocumentList.add(docInfo);
            }
            if(this.currentContext instanceof  CMultimediaActivity ||
                    this.currentContext instanceof  CGalleryImageActivity) {
                notifyObserver("UpdateList");
            }
            System.gc();
        }
    }
	/**
	 * Scans external storage in a background task. A new scan starts only when no task exists or
	 * the last one is idle; a call during a busy scan pauses it.
	 */
	public void loadMediaFiles()
	{
		File root = Environment.getExternalStorageDirectory();
		if(asyncMediaListLoading == null)
		{
			asyncMediaListLoading = new AsyncMediaListLoading();
			asyncMediaListLoading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, root);
		}
		else
		{
			if(!asyncMediaListLoading.isBusy)
			{
				asyncMediaListLoading = new AsyncMediaListLoading();
				asyncMediaListLoading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, root);
			}
			else
			{
				if(asyncMediaListLoading.isBusy)
				{
					asyncMediaListLoading.pauseTask();                            
				}
			}
		}
		 
	}
	
	/**
	 * Same start-or-pause rule as loadMediaFiles(), for the given folder.
	 */
	public void loadMediaFiles(File dir)
	{
		if(asyncMediaListLoading == null)
		{
			asyncMediaListLoading = new AsyncMediaListLoading();
			asyncMediaListLoading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dir);
		}
		else
		{
			if(!asyncMediaListLoading.isBusy)
			{
				asyncMediaListLoading = new AsyncMediaListLoading();
				asyncMediaListLoading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dir);
			}
			else
			{
				if(asyncMediaListLoading.isBusy)
				{
					asyncMediaListLoading.pauseTask();                            
				}
			}
		}
		 
	}

	/**
	 * Stores the album root first, then applies the same start-or-pause rule.
	 */
	public void loadMediaFilesForPhotoAlbum(String albumRootFolderPath)
	{
		this.albumRootFolderPath = albumRootFolderPath;
		if(asyncAlbumListLoading == null)
		{
			asyncAlbumListLoading = new AsyncAlbumListLoading();
			asyncAlbumListLoading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
		else
		{
			if(!asyncAlbumListLoading.isBusy)
			{
				asyncAlbumListLoading = new AsyncAlbumListLoading();
				asyncAlbumListLoading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
			else
			{
				if(asyncAlbumListLoading.isBusy)
				{
					asyncAlbumListLoading.pauseTask();                            
				}
			}
		}
		 
	}
	
	public void clearAllPhotoAlbumArrayList()
	{
		folderNameList.clear();
		folderContainingImageList.clear();
	}
	/**
	 * Same start-or-pause rule, scanning external storage for every supported file.
	 */
	public void loadAllFilesFromGallery(Context context)
	{
		File root = Environment.getExternalStorageDirectory();
		if(asyncAllMediaFileLoading == null)
		{
			asyncAllMediaFileLoading = new AsyncAllMediaFileLoading(context);
			asyncAllMediaFileLoading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, root);
		}
		else
		{
			if(!asyncAllMediaFileLoading.isBusy)
			{
				asyncAllMediaFileLoading = new AsyncAllMediaFileLoading(context);
				asyncAllMediaFileLoading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, root);
			}
			else
			{
				if(asyncAllMediaFileLoading.isBusy)
				{
					asyncAllMediaFileLoading.pauseTask();                            
				}
			}
		}
		 
	}
	/**
	 * Same start-or-pause rule, parsing the given XML.
	 */
	public void loadThirdPartyApp(Context context, String thirdPartyXmlData){
		if(asynchThirdPartyAppLoading == null)
		{
			asynchThirdPartyAppLoading = new AsyncThirdPartyAppListLoading(context);
			asynchThirdPartyAppLoading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, thirdPartyXmlData);
		}
		else
		{
			if(!asynchThirdPartyAppLoading.isBusy)
			{
				asynchThirdPartyAppLoading = new AsyncThirdPartyAppListLoading(context);
				asynchThirdPartyAppLoading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, thirdPartyXmlData);
			}
			else
			{
				if(asynchThirdPartyAppLoading.isBusy)
				{
					asynchThirdPartyAppLoading.pauseTask();                            
				}
			}
		}
	}
	
	/**
	 * Like emailfileShareLink, but attaches the file to every target as EXTRA_STREAM instead of
	 * sending a link.
	 */
	public static void shareAllFiles(Context context, String filePath)
	{
		Uri fileUri = Uri.fromFile(new File(filePath));
		Intent emailIntent = new Intent();
		emailIntent.setAction(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(""));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Share link");
		emailIntent.setType("message/rfc822");
		
		PackageManager pm = context.getPackageManager();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
			
		
		Intent openInChooser = Intent.createChooser(emailIntent, CollabUtility.getResourceString(context, R.string.MAINCLASS_SEND_MAIL));
		

		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();        
		for (int i = 0; i < resInfo.size(); i++) {
			// Repackage SMS and Gmail targets in a LabeledIntent
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			if(packageName.contains("android.email")) {
				emailIntent.setPackage(packageName);
			} else if(packageName.contains("mms") || packageName.contains("android.gm")) {
				Intent targetIntent = new Intent();
				targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				targetIntent.setAction(Intent.ACTION_SEND);
				targetIntent.setType("text/plain");
				targetIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
				if(packageName.contains("mms")) {
					targetIntent.putExtra(Intent.EXTRA_TEXT, "Share Sms");
				}
				else if(packageName.contains("android.gm")) {
					targetIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(""));
					targetIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Link");
					targetIntent.setType("message/rfc822");
				}
				intentList.add(new LabeledIntent(targetIntent, packageName, ri.loadLabel(pm), ri.icon));
			}
		}
		if(intentList.size() > 0){
			LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
			openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
			context.startActivity(openInChooser);
		}else{
			CollabUtility.showThreadFreeToastLong(mainObj.currentContext, context.getString(R.string.PLEASE_CONFIGURE_A_MAIL_CLIENT_TO_SEND_MAIL));
		}
	}
	
	/**
	 * No handler shows a toast, one handler opens directly, and several get a chooser.
	 */
	public void openBrowserWithURL(String url)
	{
		try
		{
			Intent browseintent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			List<ResolveInfo> activities = currentContext.getPackageManager().queryIntentActivities(browseintent, 0);
			int actCount = activities.size();
			if(actCount <= 0){
				CollabUtility.showThreadFreeToastLong(currentContext,CollabUtility.getResourceString(currentContext, R.string.FILE_TRANSFER_No_App_To_open));
			}else{
				if(actCount>1){
					Intent chooser = Intent.createChooser(browseintent, CollabUtility.getResourceString(currentContext, R.string.FILE_TRANSFER_OPEN_URL_WITH));
					currentContext.startActivity(chooser);
				}else{
					currentContext.startActivity(browseintent);
				}
			}
		}catch(ActivityNotFoundException e)
		{
			e.printStackTrace();
			CollabUtility.showThreadFreeToastLong(currentContext,CollabUtility.getResourceString(currentContext, R.string.FILE_TRANSFER_No_App_To_open));
		}
	}
	/**
	 * Accept grants the display unless the gateway view is open, in which case GATEWAYVIEWING is
	 * notified. Reject sends PresentRejected through sendMessage(8).
	 */
	public void updateProcessRequest(Context context)
	{
		new AlertDialog.Builder(context)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.title_activity_cdialog)
	    .setMessage(R.string.PresentRequestText)
	    .setPositiveButton(R.string.PresentAccept, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	if(!isGatewayViewOn){
					stopWriteDataPause = false;
					mbDisplayMe = true;
					chkDisplayWaitingStatus = false;
	
					getStatusForMultimedia();
	        	}else{
	        		notifyObserver("GATEWAYVIEWING");
	        	}
	        	
	        }
   	
	    })
	    .setNegativeButton(R.string.PresentReject, new DialogInterface.OnClickListener() {

	    	@Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	
	        	sendMessage(8);
	        	Log.v("Reject Button","is Clicked");
	        }
	    }).show();
	}
	
	/**
	 * Rebuilds both chat lists from the map. HashMap order is unspecified, so users may come back
	 * in a different order.
	 */
	public void syncUserChatCount(){
		listOfChatCount.clear();
		listOfChatUser.clear();
		for(Map.Entry<String, Integer> entry : map.entrySet()) {
			  String key = entry.getKey();
			  Integer value = entry.getValue();
			  listOfChatUser.add(key);
			  if(value <= 0) {
					listOfChatCount.add("");
				}else{
					listOfChatCount.add(Integer.toString(value));
				}
		}
	}
	
	/**
	 * Fills the counts from the database for each listed user. The map, however, is reset to 1 per
	 * user, or more if a name repeats, not to the database count.
	 */
	public void fetchChatCount(){
		listOfChatCount = new ArrayList<String>();
		map.clear();
		int count=0;
		for(String userName : listOfChatUser){
			count = db.getUserOfflineChatCount(userName);
			if(count <= 0){
				listOfChatCount.add("");
			}else{
				listOfChatCount.add(Integer.toString(count));
			}
			if(map.size() == 0) {
				map.put(userName, 1);
			} else if(map.size() > 0) {
				if(map.containsKey(userName) == false){
					map.put(userName, 1);
		        }else if(map.containsKey(userName) == true){
		        	int chatCount = map.get(userName);
		        	chatCount = chatCount+1;
		        	map.put(userName, chatCount);
		        }
			}
		}
	}
	
	/**
	 * isAdd true appends the count; false overwrites the entry at index. Counts of 0 or less show
	 * as "". The map gets the raw database count.
	 */
	public void fetchDBChatCount(String userName,int index, List<String> list, Boolean isAdd){
		int count = db.getUserOfflineChatCount(userName);
		if(isAdd){
			if(count <= 0){
				list.add("");
			}else{
				list.add(Integer.toString(count));
			}
		}else{
			if(count <= 0 ){
				list.set(index, "");
			}else{
				list.set(index, Integer.toString(count));
			}
		}
		map.put(userName, count);		
	}
	
	/**
	 * Returns null when the file cannot be decoded, since BitmapFactory.decodeFile does so on
	 * failure.
	 */
	public Bitmap decodeSampledBitmapFromUri(String imgPath, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(imgPath, options);
	}
	
	/**
	 * Uses the rounded ratio of the shorter side to its requested size. A 3000 x 2000 image with
	 * 500 x 500 requested gives round(2000 / 500) = 4, so a quarter-size decode. Images within the
	 * request keep 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
			// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and width
			if (width > height) {

				inSampleSize = Math.round((float)height / reqHeight);
			} else {

				inSampleSize = Math.round((float)width / reqWidth);
			}
		}
		return inSampleSize;
	}
	
	/**
	 * False when nobody holds DND; otherwise compares the holder with this user's bare name.
	 */
	public Boolean isDNDModerator()
	{
		if("".equals(DNDModerator)){
			return false;
		}else{
		return DNDModerator.equals(login.getBareUsername(login.connection.getUser().toString()));
		}
	}

	/**
	 * While DND is on, blocks everyone except the DND holder.
	 */
	public boolean blockedForDND(){
		boolean blockedfordnd = false;
		if(isDNDEnabled){
			if(isDNDModerator()){
				blockedfordnd = false;
			}else{
				blockedfordnd = true;
			}
		}
		return blockedfordnd;
	}
	
	/**
	 * While DND is on, blocks everyone; the holder also gets a toast explaining why.
	 */
	public boolean blockedForDNDForPlist(){
		boolean blockedfordnd = false;
		if(isDNDEnabled){
			if(isDNDModerator()){
				blockedfordnd = true;
				CollabUtility.showThreadFreeToastLong(currentContext, currentContext.getString(R.string.PARTICIPANTLIST_DND_IS_ENABLED_AND_THIS_FEATURE_CANT_BE_USED));
			}else{
				blockedfordnd = true;
			}
		}
		return blockedfordnd;
	}
	
	/**
	 * With DND on, shows who enabled it, using its own text when the holder name contains "Exam
	 * Coordinator", and switches the centre and left headers. Display me is disabled, except on a
	 * Windows gateway for a non-coordinator holder when ViewGateway is offered, where the gateway
	 * child shows instead. With DND off, everything returns to child 0 and display me is enabled.
	 */
	public void updateNonDNDModertorStatus(TextView tvDNDModerator, TextView tv_Display_Status, TextView tv_gateway_text, LinearLayout switcherLeft, LinearLayout switcherCenter, LinearLayout switcherRight, ImageButton displaMe )
	{
		if(isDNDEnabled)
		{
				if(DNDModerator.contains("Exam Coordinator"))
				{
					tvDNDModerator.setVisibility(View.VISIBLE);
					String dndString = CollabUtility.getResourceString(currentContext, R.string.EEXAM_HIGHLIGHT_EXAM_HAS_ENABLED_DND);
					tvDNDModerator.setText(dndString);
				}
				else
				{
					tvDNDModerator.setVisibility(View.VISIBLE);
					String dndString = DNDModerator + " " + CollabUtility.getResourceString(currentContext, R.string.DND_HIGHLIGHT_USER_HAS_ENABLED_DND);
					tvDNDModerator.setText(dndString);
				}
			
			    if(gatewayOperatingSystem == OSType.Linux)
			    {
			    	showChild0(switcherCenter);
			    	displaMe.setEnabled(false);
			    	tv_Display_Status.setVisibility(TextView.VISIBLE);
			    	tv_gateway_text.setVisibility(TextView.GONE);
			    }
			    else       //for windows gateway
			    {
			    	if(DNDModerator.contains("Exam Coordinator"))
					{
			    		showChild0(switcherCenter);
				    	displaMe.setEnabled(false);
				    	tv_Display_Status.setVisibility(TextView.VISIBLE);
				    	tv_gateway_text.setVisibility(TextView.GONE);
					}
					else // for dnd moderator
					{
						if(!featureList.contains(new PojoFeature(EFeature.ViewGateway)))
						{
							showChild0(switcherCenter);
					    	displaMe.setEnabled(false);
					    	tv_Display_Status.setVisibility(TextView.VISIBLE);
					    	tv_gateway_text.setVisibility(TextView.GONE);
						}
						else
						{
							showChild1(switcherCenter);
							tv_gateway_text.setVisibility(TextView.VISIBLE);
				    		tv_Display_Status.setVisibility(TextView.GONE);
						}
					}
			    }
				
				showChild1(switcherLeft);
		}
		else
		{
			tvDNDModerator.setVisibility(4);
			showChild0(switcherCenter);
	    	displaMe.setEnabled(true);
			showChild0(switcherLeft);
			
			tv_Display_Status.setVisibility(TextView.VISIBLE);
	    	tv_gateway_text.setVisibility(TextView.GONE);
		}
		
	}
	
	/**
	 * Whether or not DND is on, the label is hidden and the centre and left headers return to
	 * child 0.
	 */
	public void updateDNDModertorStatus(TextView tvDNDModerator, TextView tv_Display_Status, TextView tv_gateway_text, LinearLayout switcherCenter, LinearLayout switcherRight, LinearLayout switcherLeft)
	{
		if(isDNDEnabled)
		{
			    tvDNDModerator.setVisibility(4);			
			showChild0(switcherCenter);
			showChild0(switcherLeft);
			
			tv_Display_Status.setVisibility(TextView.VISIBLE);
	    	tv_gateway_text.setVisibility(TextView.GONE);
	    }
		else
		{
			tvDNDModerator.setVisibility(4);
			showChild0(switcherCenter);
	    	
			showChild0(switcherLeft);
			
			tv_Display_Status.setVisibility(TextView.VISIBLE);
	    	tv_gateway_text.setVisibility(TextView.GONE);
		}
		
	}
	
	/**
	 * Shows the DND toggle for admins and non-presentation users while showDND is set, checked to
	 * match isDNDEnabled. Presentation users, or a disabled feature, hide it. Ends by flagging a
	 * UI change so a running display sends the new header.
	 */
	public void updateDNDButton(LinearLayout switcherRight, ToggleButton toggleDnd)
	{
		if(isDNDFeatureEnabled)
		{
			switch(appVariable.userType)
			{
				case NONPRESENTATION:
				{
					if(showDND)
					{
						showChild1(switcherRight);
						toggleDnd.setEnabled(true);
						toggleDnd.setVisibility(View.VISIBLE);
						toggleDnd.setChecked(isDNDEnabled);
					}
					else
					{
						showChild0(switcherRight);
					}
					break;
				}
				
				case PRESENTATION_ADMIN:
				{
					if(showDND)
					{
						showChild1(switcherRight);
						toggleDnd.setEnabled(true);
						toggleDnd.setVisibility(View.VISIBLE);
						toggleDnd.setChecked(isDNDEnabled);
					}
					else
					{
						showChild0(switcherRight);
					}
					break;
				}
				
				case PRESENTATION_USER:
				{
					showChild0(switcherRight);
					toggleDnd.setEnabled(false);
					toggleDnd.setVisibility(View.INVISIBLE);
					break;
				}				
			}
		}
		else
		{
			showChild0(switcherRight);
		}
		setUIChanged(true, true);
	}
	
	/**
	 * While DND is on, stops any running display and hides the full-screen and pause buttons.
	 */
	public void stopDisplayNonDNDModerator(ImageButton displayME, TextView tv_Display_Status, ImageButton fullScreen, ImageButton pauseScreen)
	{
		if(isDNDEnabled)
		{
			if(mbDisplayMe)
			{
				disconnectDisplayME();
			}
			setStopDisplay(displayME, tv_Display_Status,currentContext);
			fullScreen.setVisibility(4);
			pauseScreen.setVisibility(4);
		}
	}
	
	/**
	 * Resets the header parts for gateways without the DND feature.
	 */
	public void noDNDFeature(TextView tvDNDModerator, TextView tv_Display_Status, TextView tv_gateway_text, LinearLayout switcherCenter, LinearLayout switcherRight, LinearLayout switcherLeft)
	{
		tvDNDModerator.setVisibility(4);
		showChild0(switcherCenter);
		showChild0(switcherRight);
		showChild0(switcherLeft);
		
		tv_Display_Status.setVisibility(TextView.VISIBLE);
    	tv_gateway_text.setVisibility(TextView.GONE);
	}
	
	/**
	 * Sends ChatDisabled to the gateway. isChatEnabled is changed by the incoming ChatEnabled and
	 * ChatDisabled commands, not here.
	 */
	public void disableChat()
	{
		String adminName = appVariable.getAdminName(true);
		Message msg = new Message(adminName + "@" + appVariable.mstrLocationIp, Message.Type.chat);
		msg.setSubject("Command");
		msg.setBody("ChatDisabled");
		try {
			login.connection.sendPacket(msg);
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}
	}
	
	public void enableChat()
	{
		String adminName = appVariable.getAdminName(true);
		Message msg = new Message(adminName + "@" + appVariable.mstrLocationIp, Message.Type.chat);
		msg.setSubject("Command");
		msg.setBody("ChatEnabled");
		try {
			login.connection.sendPacket(msg);
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}
	}

    /**
     * On a Linux gateway, the file chooser opens straight away for everyone if the admin's jabber
     * ID is known. On Windows, a dialog offers sending to the admin, sending to everyone, or
     * cancelling. Both send choices need the CloudFileTransfer feature and a non-empty admin ID;
     * otherwise the dialog just closes.
     */
    public void showCloudOptionDialog() {
        if (gatewayOperatingSystem == OSType.Linux) {
            getXMPPTransferManager().NameWithJabberID = getAdminJabberID();
            String JID = getXMPPTransferManager().NameWithJabberID;
            if (JID != null && !JID.equals("")) {
                showFileChooser(ShareTo.FILE_SELECT_CODE_TOALL);
            }
        } else {
            ContextThemeWrapper themedContext;
            // Holo Light from Honeycomb on, plain Light before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                themedContext = new ContextThemeWrapper(currentContext,
                        android.R.style.Theme_Holo_Light);
            else
                themedContext = new ContextThemeWrapper(currentContext,
                        android.R.style.Theme_Light);
            AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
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
                    if (featureList.contains(new PojoFeature(EFeature.CloudFileTransfer))) {
                        if (JID != null && !JID.equals("")) {
                            showFileChooser(ShareTo.FILE_SELECT_CODE_TOADMIN);

                        }
                    }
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
                    shareToPrefs = ShareTo.NONE;
                    dlgCloudOption.dismiss();
                }
            });

            dlgCloudOption = builder.create();
            dlgCloudOption.show();
            dlgCloudOption.setCanceledOnTouchOutside(false);
        }

    }

    public void hideCloudShareDialog()
    {
        if (dlgCloudOption != null && dlgCloudOption.isShowing()) {
            dlgCloudOption.dismiss();
            dlgCloudOption.cancel();
        }
    }


    /**
     * Reloads the roster off the UI thread, then refreshes the participant screen. It marks the
     * first run as done, so processPresenceStanza starts handling other users.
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
            if (currentContext instanceof CParticipantListActivity) {
                notifyObserver("UpdateModerator");
                notifyObserver("ChatStatus");
            }
            asyncReloadRosterState = AsyncReloadRosterState.FirsRunCompleted;
        }
    }

    /**
     * Finds the admin among the participants by name. Returns "" when logged out or when the admin
     * is not listed, because indexOf then gives -1 and get throws.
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
     * Remembers the share target, then opens a chooser for any openable file. The result comes
     * back to the current activity with FILE_SHARE_SELECTION_INTENT_REQUEST_CODE.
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
	 * Same as the popup's close button, except that ftpDialog ends false. Nothing happens while an
	 * upload is busy.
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
     * Exact, case-sensitive membership test.
     */
    public static boolean searchList(String nameList[], String searchName) {
        return Arrays.asList(nameList).contains(searchName);
    }

    /**
     * Sends the OpenWb command to the admin account.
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
     * Shown only while DND is off and a poll is started. Both buttons set PollAck, so the prompt
     * is not raised again for the same poll, and OK also opens the poll page.
     */
    public void showNewPollStartedNotification() {
        if (!isDNDEnabled && poll_Event_Status == POLL_EVENT.PollStarted) {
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
     * Shows child 0 and hides child 1. switchToExamMode does the reverse, but only while an exam
     * is started.
     */
    public void switchToFeatureMode(LinearLayout llSwitchHeaderLeft) {
        llSwitchHeaderLeft.getChildAt(0).setVisibility(View.VISIBLE);
        llSwitchHeaderLeft.getChildAt(1).setVisibility(View.GONE);
    }

    public void switchToExamMode(LinearLayout llSwitchHeaderLeft) {
        if (eeExam_EVENT_status == EExam_EVENT.ExamStarted) {
            llSwitchHeaderLeft.getChildAt(0).setVisibility(View.GONE);
            llSwitchHeaderLeft.getChildAt(1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the features not already listed, then moves Poll to the end. For example, [Chat, Poll]
     * plus [WebBrowser] becomes [Chat, WebBrowser, Poll].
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

    /**
     * Single-feature form with the same Poll-last rule.
     */
    public void addToFeatureList(PojoFeature tempPojo) {
        if (featureList == null)
            featureList = new ArrayList<PojoFeature>();
        addFeatureToFeatureList(tempPojo);
        if (featureList.contains(new PojoFeature(EFeature.Poll))) {
            int idx = featureList
                    .indexOf(new PojoFeature(EFeature.Poll));
            PojoFeature pojoPoll = featureList.get(idx);
            featureList.remove(idx);
            featureList.add(pojoPoll);
        }
    }

    private void addFeatureToFeatureList(PojoFeature tempPojo) {
        if (!featureList.contains(tempPojo)) {
            featureList.add(tempPojo);
        }
    }

    /**
     * Returns a new list on each call, so callers may change it.
     */
    public static ArrayList<PojoFeature> getStaticFeatureList() {
        return new ArrayList<PojoFeature> (Arrays.asList(new PojoFeature(EFeature.WebBrowser)
                ,new PojoFeature(EFeature.PhotoAlbum),new PojoFeature(EFeature.OneDrive),new PojoFeature(EFeature.GoogleDrive)
                ,new PojoFeature(EFeature.DropBox)));
    }

    public enum LoginType {
        PRESENTATION_NOROOMCODE, NONPRESENTATION_NOROOMCODE, NONPRESENTATION_ROOMCODE, PRESENTATION_ROOMCODE

    }

    /**
     * Moderator button and name for the participant screen. Building one notifies that screen when
     * it is the current context.
     */
    public class ModeratorInfo {
        private EModeratorButton moderatorButton = EModeratorButton.Null;
        private String currentModerator = "";
        private Boolean isModerator = false;

        public ModeratorInfo(EModeratorButton moderatorbtn,
                             String strmoderator, Boolean ismoderator) {
            this.moderatorButton = moderatorbtn;
            this.currentModerator = strmoderator;
            this.isModerator = ismoderator;

            // Only ModeratorIs keeps the name; the other buttons clear it. LeaveModeration built
            // with a name still stores "".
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

            if (currentContext != null
                    && currentContext instanceof CParticipantListActivity) {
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

    public void setOrientationBroadcastReceiver(OrientationBroadcastReceiver orientationBroadcastReceiver) {
        this.orientationBroadcastReceiver = orientationBroadcastReceiver;
    }

    public OrientationBroadcastReceiver getOrientationBroadcastReceiver() {
        return orientationBroadcastReceiver;
    }
}
