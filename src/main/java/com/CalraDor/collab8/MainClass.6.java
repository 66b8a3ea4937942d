package com.CalraDor.collab8;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;
import com.Welnonex.collab8.CChatActivity;
import com.Welnonex.collab8.CFileTransferActivity;
import com.Welnonex.collab8.CLoginActivity;
import com.Welnonex.collab8.CParticipantListActivity;
import com.Welnonex.collab8.R;
import com.Welnonex.collab8.bVNC.RemoteCanvasActivity;
import com.Connection.collab8.Media.MediaController;
import com.Connection.collab8.XMPPLoginConfig;
import com.CalraDor.collab8.CustomUI.CNotificationDialog;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Pojo.PojoGetChatData;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.database.Mydb;
import java.util.ArrayList;
import java.util.Observable;
import java.util.concurrent.TimeUnit;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.util.XmppStringUtils;

/**
 * Shared state and message handling used by the xmpp module and GUI classes.
 * <p/>
 * 1) "mainObj" static variable is object of this class.
 * 2) Global variables which are required to be available.
 */
public class MainClass extends Observable implements StanzaListener {

    private static MainClass mainObj;

    public XMPPLoginConfig login;

    private static final String Tag = MainClass.class.getName();   // use this class name as tag name

    /**
     * ====Global variable====
     */

    public static String Presence_Status_Not_Presenting = "NotPresenting";

    public static String ScreenNumberNew = "0";

    public static String ExitModeShutDown = "ExitModeShutDown";

    public ArrayList<PojoFeature> featureList = new ArrayList<PojoFeature>();

    public boolean requestState = false, chkDisplayWaitingStatus = false;

    public String p3FinalStatus = "-999";

    public Context currentContext = null;

    public AppVariables appVariable = new AppVariables();

    public Boolean isChatEnabled = true, isDNDEnabled = false;

    public String DNDModerator = "";
    public Boolean isDNDFeatureEnabled = false;

    public boolean showDND = false;

    public boolean mbDisplayMe = false;

    public boolean stopWriteDataPause = false;

    public ArrayList<String> listOfChatUser = new ArrayList<String>();

    public ArrayList<String> listOfChatCount = new ArrayList<String>();

    public ArrayList<PojoGetChatData> senderMessage = new ArrayList<PojoGetChatData>();

    public String chatSelectedUser = "";

    public Boolean isFeatureAvailable = false;

    public MediaController mediaController = null;

    public EExam_EVENT eeExam_EVENT_status = EExam_EVENT.ExamInvalid;

    public POLL_EVENT poll_Event_Status = POLL_EVENT.PollInvalid;

    Mydb db;

    private void processMessageStanza(final Message message) {

        final String messageSubject = message.getSubject();

        Log.v(Tag, "Message subject " + messageSubject);

        if (messageSubject != null) {
            if (messageSubject.equalsIgnoreCase("Command")) {

                String strPayLoad = message.getBody();

                Log.v(Tag, " Message subject " + messageSubject);

                Log.v(Tag, " Message Body " + strPayLoad.toString());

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

                    requestState = true;

                    toastLong(CollabUtility
                            .getResourceString(currentContext,
                                    R.string.GENERAL_ALREADY_IN_REQUESTING_MODE));

                } else if (strPayLoad.equalsIgnoreCase("GDARequestProcess")) {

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

                    if (mbDisplayMe == true) {

                        Log.e(Tag, "PresentUnStaff");

                        stopWriteDataPause = false;

                        chkDisplayWaitingStatus = false;
                        mbDisplayMe = true;

                        getStatusForMultimedia();
                    }

                } else if (strPayLoad.equalsIgnoreCase(DND_EVENT.SetDNDAdmin.getName())) {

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

                    eeExam_EVENT_status = EExam_EVENT.ExamStarted;
                    notifyObserver(EExam_EVENT.ExamStarted.getName());

                } else if (strPayLoad.equalsIgnoreCase("ExamStoped")) {
                    eeExam_EVENT_status = EExam_EVENT.ExamStopped;
                    notifyObserver(EExam_EVENT.ExamStopped.getName());
                    if (poll_Event_Status.equals(POLL_EVENT.PollStarted)) {
                        addToFeatureList(new PojoFeature(EFeature.Poll));
                        showNewPollStartedNotification();
                        notifyObserver(POLL_EVENT.PollStarted.getName());
                    }

                } else if (strPayLoad.equalsIgnoreCase("PollStarted")) {
                    poll_Event_Status = POLL_EVENT.PollStarted;

                    if (!eeExam_EVENT_status.equals(EExam_EVENT.ExamStarted)) {
                        addToFeatureList(new PojoFeature(EFeature.Poll));
                        showNewPollStartedNotification();
                        notifyObserver(POLL_EVENT.PollStarted.getName());
                    }
                } else if (strPayLoad.equalsIgnoreCase("PollStoped")) {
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

                String strPayLoad = message.getBody();

                Log.v(Tag, "Message Body " + strPayLoad);

                if (strPayLoad.contains("downloadCont.php?file=")) {
                    String[] csplittedMessage = strPayLoad.toString().split(
                            "file=");
                    String encodedString = csplittedMessage[1];
                    final String[] csplitencodedStringName = encodedString
                            .split("\\|");

                    String username = csplitencodedStringName[1];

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

                        new Thread(new Runnable() {

                            @Override
                            public void run() {


                                new SSlCloudManager(finalStr,
                                        new SSlCloudManager.FileSocketValidationListener() {
                                            @Override
                                            public void isValidate(int received, SSlCloudManager sSlCloudManager) {
                                                Thread sSlCloudManagerThread = new Thread(sSlCloudManager);
                                                sSlCloudManagerThread.start();


                                                if (!((Activity) currentContext instanceof CFileTransferActivity)) {

                                                    showCFileTransferActivity(currentContext);

                                                }


                                            }
                                        });
                            }
                        }).start();

                    }
                } else if (strPayLoad.startsWith("http://") || strPayLoad.startsWith("https://")) {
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
                String strPayLoad = message.getBody();

                Log.v(Tag, "Message Body " + strPayLoad);

                String streamid = strPayLoad;

                getXMPPTransferManager().rejectTranferThread(streamid);

            } else if (messageSubject.equalsIgnoreCase("GrantDisplayIsBusy")) {

            } else if (messageSubject
                    .equalsIgnoreCase("GrantDisplayNotAllowed")) {

            } else if (messageSubject.equalsIgnoreCase("GrantRequestState")) {

                CollabUtility.showToastLong(currentContext, CollabUtility
                        .getResourceString(currentContext,
                                R.string.GENERAL_GRANT_REQUEST_STATE));

            } else if (messageSubject.equalsIgnoreCase("GDARequestShare")) {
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
                String strPayLoad = message.getBody();

                Log.v(Tag, " Message Body " + strPayLoad);

                String jabberId = strPayLoad;
                String name = login.getBareUsername(jabberId);

                viewCommonDialog(CNotificationDialog.DisplayRequestType.GDARequestFull,
                        currentContext, name, jabberId);

            } else if (messageSubject.equalsIgnoreCase("SetFeature")) {

                String strPayLoad = message.getBody();

                Log.v(Tag, " Message Body " + strPayLoad);


                String[] arrFeatureList = message.getBody().toString()
                        .split("#");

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

            } else if (messageSubject.equalsIgnoreCase("TPApps")) {
                final String xmlMessage = message.getBody().toString();

                if (xmlMessage.equalsIgnoreCase("SendAgainTPApps")) {

                    try {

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

                String strMessage = message.getBody();

                Log.v(Tag, "DNDEnabled moderator " + strMessage);
                isDNDEnabled = true;

                DNDModerator = strMessage;

                Log.e(Tag, "DNDModerator :: " + DNDModerator);

                String mtrNickName = login.getBareUsername(login.connection.getUser().toString());

                if (!mtrNickName.equals(DNDModerator)) {
                    notifyObserver(DND_EVENT.NonDNDModeratorUpdate.getName());

                    if (!((Activity) currentContext instanceof CParticipantListActivity) && !((Activity) currentContext instanceof RemoteCanvasActivity) && !((Activity) currentContext instanceof CLoginActivity)) {

                        setParticipantView(currentContext);
                    }

                } else {
                    notifyObserver(DND_EVENT.DNDModeratorUpdate.getName());
                }

            } else if (messageSubject.equalsIgnoreCase("DNDDisabled")) {

                isDNDEnabled = false;

                String mtrNickName = login.getBareUsername(login.connection.getUser().toString());

                if (!DNDModerator.equals(mtrNickName)) {
                    notifyObserver(DND_EVENT.NonDNDModeratorUpdate.getName());
                } else {
                    notifyObserver(DND_EVENT.DNDModeratorUpdate.getName());
                }
                DNDModerator = "";

            } else {



                final String currentusername = login.connection.getUser().toString();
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


        else {
            // Process chat message without subject.

            final String currentusername = login.connection.getUser().toString();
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


    /*###########################################################################################################################*/
    /**
     * =======DND (Do Not Disturb) Feature=========
     */

    public enum DND_EVENT {
        NonDNDModeratorUpdate(2014),
        DNDModeratorUpdate(2015),
        UpdateDNDButton(2016),
        SetDNDAdmin(2017),
        UnSetDNDAdmin(2018);

        private int value;

        public String getName() {
            return this.name();
        }

        public int getValue() {
            return this.value;
        }

        DND_EVENT(int val) {
            value = val;
        }
    }

    /*###########################################################################################################################*/
    /*=============================Exam================================*/

    public enum EExam_EVENT {
        ExamStarted(2020),
        ExamStopped(2021),
        ExamRunning(2022),
        ExamInvalid(-2099);

        private int value;

        public String getName() {
            return this.name();
        }

        public int getValue() {
            return this.value;
        }

        EExam_EVENT(int val) {
            value = val;
        }
    }

    public enum POLL_EVENT {
        PollStarted(2120),
        PollStopped(2121),
        PollRunning(2122),
        PollAck(2123),
        PollInvalid(-2199);

        private int value;

        public String getName() {
            return this.name();
        }

        public int getValue() {
            return this.value;
        }

        POLL_EVENT(int val) {
            value = val;
        }
    }


}
