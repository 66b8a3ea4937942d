package com.CalraDor.collab8;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.LinearLayout;
import com.Welnonex.collab8.CGalleryImageActivity;
import com.Welnonex.collab8.CMultimediaActivity;
import com.Welnonex.collab8.CParticipantListActivity;
import com.Welnonex.collab8.R;
import com.Connection.collab8.ScreenClientsocket;
import com.Connection.collab8.XMPPLoginConfig;
import com.CalraDor.collab8.Pojo.MediaDocumentInformation;
import com.CalraDor.collab8.Pojo.MediaImageInformation;
import com.CalraDor.collab8.Pojo.PojoGetParticipantListUser;
import com.CalraDor.collab8.Utils.CollabUtility;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import org.apache.commons.io.FilenameUtils;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.RosterEntry;

/**
 * Holds the shared session state for the screens and receives XMPP stanzas as a StanzaListener.
 * Screens learn of changes through string event names passed to notifyObserver.
 */
public class MainClass extends Observable implements StanzaListener {

    /**
     * Presences from other users are ignored until this reaches FirsRunCompleted.
     */
    public enum AsyncReloadRosterState {
        Init,
        FirstRun,
        FirsRunCompleted
    }

    private static MainClass mainObj;

    private static final String Tag = MainClass.class.getName();
    public static String Presence_Status_Not_Presenting = "NotPresenting";
    public static String Presence_Status_Presenting = "Presenting";
    public static String Presence_Status_Waiting = "Waiting";
    public enum EModeratorButton {
        LeaveModeration("Leave Moderation"),
        BecomeModerator("Become Moderator"),
        ModeratorIs("Is Moderator"),
        Null("Null");

        public final String text;

        EModeratorButton(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }

        /**
         * Matches the exact, case-sensitive label text. Returns null, not the Null constant, when
         * nothing matches.
         */
        public static EModeratorButton fromString(String mimetype) {
            for (EModeratorButton me : EModeratorButton.values()) {
                if (me.text.equals(mimetype))
                    return me;
            }
            return null;
        }
    }

    public XMPPLoginConfig login;

    public ArrayList<PojoGetParticipantListUser> ListOfParticipants = new ArrayList<PojoGetParticipantListUser>();
    public ScreenClientsocket mcScreenSend;
    public boolean chkDisplayWaitingStatus = false;
    /**
     * Starts as "-999", so the "3" check on own presence fails until another value is assigned.
     */
    public String p3FinalStatus = "-999";


    /**
     * Compared as "> 1" and "< 2" in the DND logic, and sent as the third status field while
     * presenting.
     */
    public int displayCount = 0;

    public ArrayList<MediaImageInformation> mediaImageList = new ArrayList<MediaImageInformation>();
    public ArrayList<MediaDocumentInformation> mediaDocumentList = new ArrayList<MediaDocumentInformation>();
    public Context currentContext;
    public AppVariables appVariable = new AppVariables();
    public ModeratorInfo moderatorInfo = new ModeratorInfo(EModeratorButton.Null, new String(""), false);
    public Boolean isDNDFeatureEnabled = false;
    public boolean showDND = false;
    public boolean mbDisplayMe=false;
    public ArrayList<String> listOfChatUser = new ArrayList<String>();
    public ArrayList<String> listOfChatCount = new ArrayList<String>();
    public int cnt = 1;
    /**
     * Unread count per bare sender name, kept by ChatCount and read by getRecords.
     */
    public HashMap<String, Integer> map = new HashMap<String, Integer>();
    public boolean pdfOpenSelectedStatus = false;
    public boolean isShareScreenPending = false;
    public boolean isOutOfContext = false;
    public AsyncReloadRosterState asyncReloadRosterState = AsyncReloadRosterState.Init;

    /**
     * Observers receive getName(), the constant's name, not the numeric value.
     */
    public enum DND_EVENT {
        NonDNDModeratorUpdate(2014),
        DNDModeratorUpdate(2015),
        UpdateDNDButton(2016),
        SetDNDAdmin(2017),
        UnSetDNDAdmin(2018);

        public String getName() {
            return this.name();
        }

        public int getValue() {
            return value;
        }

        private int value;

        private DND_EVENT(int val) {
            value = val;
        }
    };

    AlertDialog shareScreenDialog;
    /**
     * Does nothing unless getLcBConnected() is true. A presence where from, to and the logged-in
     * user are the same bare name updates this user's type and DND state. Any other presence is
     * handled only after the first roster reload has completed and while logged in.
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
                // When the roster holds no status for this user's own presence, the state is only
                // logged and nothing is updated.
                if (mypresence.getStatus() == null) {
                    Log.e(Tag, "From "+from+" To "+to+" User status " + login.getRoster().getPresence(login.connection.getUser().toString()).toString());
                } else {
                    switch (presence.getType()) {
                        case available:
                            String status = presence.getStatus();
                            XMPPLoginConfig.PresenceStatusDetails presenceStatusDetails = login.parsePresenceStatus(status);
                            // The to/from/user test repeats the outer one. Inside this block
                            // p3FinalStatus is already "3", so the "3" branches below are the ones
                            // taken.
                            if(p3FinalStatus.equals("3") && to.equals(from) && to.equals(user))
                            {
                                // User type "4" sets PRESENTATION_ADMIN and "9" sets
                                // PRESENTATION_USER. Any other value leaves userType as it was.
                                if(presenceStatusDetails.getUserType().equals("4")){
                                    mainObj.appVariable.userType = AppVariables.UserType.PRESENTATION_ADMIN;
                                    if(!p3FinalStatus.equals("3")){
                                        moderatorInfo = new ModeratorInfo(MainClass.EModeratorButton.Null, "", true);
                                    }
                                    else if(p3FinalStatus.equals("3")) {
                                        moderatorInfo = new ModeratorInfo(MainClass.EModeratorButton.LeaveModeration, "", true);
                                    }
                                    // Only the participant list screen is told to refresh its chat
                                    // status button. A null context fails instanceof and is
                                    // skipped.
                                    if((Activity) currentContext instanceof CParticipantListActivity)
                                    {
                                        notifyObserver("ChatStatusButton");
                                    }

                                }
                                else if(presenceStatusDetails.getUserType().equals("9")){
                                    mainObj.appVariable.userType = AppVariables.UserType.PRESENTATION_USER;
                                    if((Activity) currentContext instanceof CParticipantListActivity)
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



                            // showDND is always assigned before UpdateDNDButton is sent, so
                            // observers of that event read the new value.
                            if(isDNDFeatureEnabled) {
                                switch (appVariable.userType) {
                                    case NONPRESENTATION:
                                        // With more than one display, DND is hidden, and the
                                        // moderator event depends on isDNDModerator().
                                        if (displayCount > 1) {
                                            showDND = false;
                                            if (isDNDModerator()) {
                                                notifyObserver(DND_EVENT.DNDModeratorUpdate.getName());
                                            }else{
                                                notifyObserver(DND_EVENT.NonDNDModeratorUpdate.getName());
                                            }
                                            notifyObserver(DND_EVENT.UpdateDNDButton.getName());
                                        } else {
                                            // With one display or none, a non-presentation user
                                            // gets DND only while presenting and while the screen
                                            // socket is connected. mcScreenSend must be non-null
                                            // here.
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
                                            // An admin gets DND whenever presenting, with no
                                            // socket check.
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
                                        // A presentation user never gets DND. The NonDND event is
                                        // sent only when not displaying itself and with at most
                                        // one display.
                                        if (!mbDisplayMe && displayCount < 2) {
                                            notifyObserver(DND_EVENT.NonDNDModeratorUpdate.getName());
                                        }
                                        showDND = false;
                                        notifyObserver(DND_EVENT.UpdateDNDButton.getName());
                                        break;

                                }
                            }

                                // Ends the available case. Other presence types change nothing.
                                break;
                        default:

                            break;
                    }
                }

            }
            else {
                if(asyncReloadRosterState != AsyncReloadRosterState.FirsRunCompleted)
                    return;
                if(isLoggedIn()){
                    RosterEntry entry = login.getRoster().getEntry(presence.getFrom());
                    boolean statusCheck = false;
                    // true only for an available presence that carries a status.
                    if(presence.getStatus() != null){
                        if(presence.getType() == Presence.Type.available)
                            statusCheck = true;
                        else
                            statusCheck = false;
                    }
                    else
                        statusCheck = false;
                    Log.e("New Presence>>","Presence "+presence.getFrom()+"statusCheck "+statusCheck);
                    // An available sender not yet in the roster is sent a subscribe request from
                    // this user's JID. A send failure is only logged, and processing continues.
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
                    // Runs for every other-user presence, whether or not a subscribe request was
                    // sent.
                    login.retrieveState_mode(presence);
                    findModerator();
                    Log.e("New Presence>>","End Process");
                }
            }
        }
    }

    /**
     * Sends a chat message with subject "Command" and body "SetDND" to the admin at
     * mstrLocationIp. A not-connected failure is only logged.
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

    /**
     * Same as enableDnd but with the body "UnSetDND".
     */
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
     * ll needs at least two children whose params are LinearLayout.LayoutParams. Weights 1 and 0
     * give all leftover space to child 0.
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
     * Mirror of showChild0: weights 0 and 1 give all leftover space to child 1.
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
     * The status is "Condition|xmpptype|count", for example "Presenting|2|1" with xmpptype 2 and
     * one display. It is resent only when the current condition agrees with the local flags.
     * Otherwise nothing is sent.
     */
    public void updateXMPPTypePresence(int xmpptype){
        String status = login.presence.getStatus();
        XMPPLoginConfig.PresenceStatusDetails presenceStatusDetails = login.parsePresenceStatus(status);

        // Presenting is resent only while mbDisplayMe is set and not waiting, and it carries the
        // field displayCount.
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
            // This local shadows the field, so "NotPresenting" always carries a count of 0.
            int displayCount = 0;
            login.presence.setStatus(Presence_Status_Not_Presenting+"|"+ xmpptype +"|"+displayCount);
            try {
                login.connection.sendPacket(login.presence);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }else if(presenceStatusDetails.getDisplayCondition().equalsIgnoreCase("Waiting") && chkDisplayWaitingStatus)
        {
            // This local also shadows the field, so "Waiting" always carries a count of 0.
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
     * The first message from a sender stores 1, and each later one adds 1. Three messages from one
     * sender leave 3. The empty-map branch behaves the same as a missing key.
     */
    public void ChatCount(String sender) {
        if (map.size() == 0) {
            map.put(sender, 1);
        } else if (map.size() > 0) {
            if (!map.containsKey(sender)) {
                map.put(sender, 1);
            } else if (map.containsKey(sender)) {
                int chatCount = map.get(sender);
                int chatCount1 = chatCount + 1;
                map.put(sender, chatCount1);
            }
        }

    }

    /**
     * Replaces any existing dialog, so at most one is shown. The try only covers posting to the UI
     * thread. Exceptions thrown later inside run() are not caught here.
     */
    private  void openShareScreenDialog() {
        Log.v("Current CONTEXT ", "" + ((Activity) currentContext).getClass().getName());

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
                                            // Accepting clears both pending flags and sends
                                            // PresentStop before pdfOpenSelectedStatus is set and
                                            // setViewMainActivity runs.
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
                                            // Rejecting only clears the flags.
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
     * The bare form of receivername is the key. It is counted before the lists are touched, so the
     * stored count includes this message. listOfChatUser and listOfChatCount are parallel: entry i
     * of each belongs to the same user, and the count is stored as a string.
     */
    void getRecords(String receivername,String sendername) {
        String sender_Name = login.getBareUsername(receivername);
        ChatCount(sender_Name);
        if (listOfChatUser != null && listOfChatUser.size() > 1) {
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

                // A known user keeps its position, and only its count is refreshed. cnt grows by
                // one for each such repeat.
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
     * Only senders containing "@" are handled. They are matched to participants by trimmed,
     * case-insensitive user name.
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
            } else {
                ListOfParticipants.get(iUserposition).setImg(R.drawable.chatsmallactive);
            }


            // LISTUPDATE is sent only while the participant list screen is current.
            if (currentContext instanceof CParticipantListActivity) {
                notifyObserver("LISTUPDATE");
            }
        }
    }

    /**
     * Decided by the lowercased extension, with membership tested by the equals of the info
     * classes. An unsupported extension returns false.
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
     * Throws Resources.NotFoundException when the file is not listed. Otherwise it returns the
     * index of the first equal entry.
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
     * Throws Resources.NotFoundException when the image is not listed. Otherwise it returns the
     * index of the first equal entry.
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
     * Adds a supported file once, with no duplicates. UpdateList is still sent even when the file
     * was already listed, but only to the multimedia or gallery screens. Unsupported extensions
     * are ignored.
     */
    public void addPathToMediaFiles(File file){
        Log.e(Tag,"media file "+file.getAbsolutePath());
        String ext = FilenameUtils.getExtension(file.getName());
        if (CollabUtility.supportedImageFileTypes.contains(ext.toLowerCase())) {
            MediaImageInformation imageinfo = new MediaImageInformation(file.getName(),file.getAbsolutePath());
            if (!mediaImageList.contains(imageinfo)) {
                mediaImageList.add(imageinfo);
            }
            if((Activity) this.currentContext instanceof  CMultimediaActivity ||
                    (Activity) this.currentContext instanceof  CGalleryImageActivity) {
                notifyObserver("UpdateList");
            }
            System.gc();
        } else if (CollabUtility.supportedPdfFile.contains(ext.toLowerCase())){
            MediaDocumentInformation docInfo = new MediaDocumentInformation(file.getName(), file.getAbsolutePath(), false);
            if (!mediaDocumentList.contains(docInfo)) {
                mediaDocumentList.add(docInfo);
            }
            if((Activity) this.currentContext instanceof  CMultimediaActivity ||
                    (Activity) this.currentContext instanceof  CGalleryImageActivity) {
                notifyObserver("UpdateList");
            }
            System.gc();
        }
    }
}
