package com.CalraDor.collab8;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import com.Welnonex.collab8.CDropboxActivity;
import com.Welnonex.collab8.CGoogleDriveActivity;
import com.Welnonex.collab8.CPhotoAlbumActivity;
import com.Welnonex.collab8.CSkyDriveActivity;
import com.Welnonex.collab8.CWebViewActivity;
import com.Welnonex.collab8.R;
import com.Welnonex.collab8.bVNC.JavaClass.bVNCViewerConfig;
import com.Connection.collab8.XMPPLoginConfig;
import com.CalraDor.collab8.CustomUI.CNotificationDialog;
import com.CalraDor.collab8.Pojo.PojoGetParticipantListUser;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.CFileOptionDialogCloud;
import com.garsato.cloud.FileDownloadingInfo;
import com.garsato.cloud.FileUploadingInfo;
import com.garsato.cloud.PojoCloudFile;
import com.garsato.ftpserver.service.Util;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Presence;

/**
 * Holds state shared across screens: participant and chat lists, moderator state, transfer lists
 * and the URL for the web view. Observers are notified with string keys such as "NAMEUPDATE".
 */
public class MainClass extends Observable implements StanzaListener {

    private static MainClass mainObj;
    private static final String Tag = MainClass.class.getName();
    private UIChanged uiChanged = new UIChanged(false);
    public ArrayList<PojoGetParticipantListUser> ListOfParticipants = new ArrayList<PojoGetParticipantListUser>();
    public ModeratorInfo moderatorInfo = new ModeratorInfo(EModeratorButton.Null, new String(""), false);
    public String requestUserName = "";
    /**
     * Moderation logic below runs only while this equals "3". Any other value, including this
     * initial "-999", resets moderatorInfo to the Null button.
     */
    public String p3FinalStatus = "-999";
    public ArrayList<String> listOfChatUser = new ArrayList<String>();
    /**
     * Kept index-aligned with listOfChatUser. removeDuplicatesForChat rebuilds both lists
     * together.
     */
    public ArrayList<String> listOfChatCount = new ArrayList<String>();
    public ArrayList<FileDownloadingInfo> downloadingFileList = new ArrayList<FileDownloadingInfo>();
    public ArrayList<FileUploadingInfo> uploadingFileList = new ArrayList<FileUploadingInfo>();
    public BrowserActivityType browserActivityType = BrowserActivityType.Invalid;
    public enum EModeratorButton{
        LeaveModeration("Leave Moderation"),
        BecomeModerator("Become Moderator"),
        ModeratorIs("Is Moderator"),
        Null("Null");

        public final String text;
        private EModeratorButton(String text){
            this.text = text;
        }
        @Override
        public String toString() {
            return text;
        }
        /**
         * Matches the display text, not the constant name, so "LeaveModeration" gives null and
         * "Leave Moderation" gives LeaveModeration. Returns null when nothing matches.
         */
        public static EModeratorButton fromString(String text) {
            for (EModeratorButton b : EModeratorButton.values()) {
                if (b.text.equals(text)) {
                    return b;
                }
            }
            return null;
        }
    };
    public enum BrowserActivityType{
        BrowseHomeUrl,
        EExam,
        Poll,
        Invalid
    };

    /**
     * Resets the moderator only when the current moderator goes unavailable. The admin going
     * offline never clears it.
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
     * With userType "4", the state depends on who is online: a non-admin user gets LeaveModeration
     * if it is this device's nick and ModeratorIs otherwise. The admin, or an unknown admin name,
     * gets BecomeModerator. With userType "9", moderation is handed to findModerator only when
     * that user was the current moderator.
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
        // Set on every call, even when moderatorInfo did not change.
        uiChanged.setUichanged(true);
    }

    /**
     * Does nothing when the participant list is empty. The moderator is the first participant
     * whose parsed user type is "4" and who is not the admin.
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
                    // Incremented only after a non-matching entry, because the break skips it. On
                    // a match posn therefore equals that participant's index: a match at index 2
                    // breaks with posn 2.
                    posn = posn + 1;
                }
                if(found){
                    tempo = ListOfParticipants.get(posn);
                    // If the admin name is null, moderatorInfo is left unchanged even though a
                    // match was found.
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

                    // With no other moderator in the list, this device's own presence decides. It
                    // keeps moderation only if getLcBConnected() holds and its own type is "4".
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
     * True as soon as one non-admin participant has user type "4". Stops with false at the first
     * type "4" entry when the admin name is null. An empty list gives false.
     */
    public Boolean isModeratorAvailable(){
        Boolean found=false;
        if(ListOfParticipants.size() > 0)
        {

            for(PojoGetParticipantListUser login:ListOfParticipants){
                if(found){
                    break;
                }
                String status = login.getPresence().getStatus();
                XMPPLoginConfig.PresenceStatusDetails presenceStatusDetails = this.login.parsePresenceStatus(status);
                if(presenceStatusDetails.getUserType().equals("4")  ){
                    if(appVariable.getAdminName(true)!=null){
                        if(!login.getUserName().equals(appVariable.getAdminName(true))){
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

    public void addSelectedUserForChat(String User){

        // ArrayList.add always returns true, so the dedupe pass and chat-count rebuild run on
        // every call.
        if(listOfChatUser.add(User)){
            removeDuplicatesForChat(listOfChatUser);
        }
    }


    public Boolean removeSelectedUserFromChat(String User){
        Boolean removed = false;

        try {
            // Removes only the first occurrence. Returns true only if the name was present.
            if(listOfChatUser.remove(User)){
                removeDuplicatesForChat(listOfChatUser);
                removed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return removed;
    }

    public String ipValue = "";
    public InetAddress address;
    public Activity lasActivity;
    public Context currentContext = null;
    public AppVariables appVariable = new AppVariables();
    public XMPPLoginConfig login;
    public String urlToLoad = "";

    CNotificationDialog cNotificationDialog;
    CFileOptionDialogCloud cNotificationDialogDropBox;

    public String createFolderForFTPService(){
        String strUpLoadFolderName="/"+ CollabUtility.getResourceString(currentContext,R.string.Upload_Folder);
        String externalStoragePath = Environment.getExternalStorageDirectory().toString();
        File ViewMainDisplayDir = new File(externalStoragePath + strUpLoadFolderName);
        // Returns the path whether or not mkdirs succeeds.
        if (!ViewMainDisplayDir.exists()) {
            ViewMainDisplayDir.mkdirs();
        }
        return ViewMainDisplayDir.getPath();
    }

    public InetAddress getWifiIp() {
        InetAddress ret = null;
        if (currentContext == null) {
            throw new NullPointerException("Global context is null");
        }
        WifiManager wifiMgr = (WifiManager) currentContext.getSystemService(Context.WIFI_SERVICE);
        if (isWifiEnabled())
        {
            int ip = wifiMgr.getConnectionInfo().getIpAddress();
            // An address of 0 means no IPv4 address is assigned. The method then returns null, as
            // it does when Wi-Fi is not enabled.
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
        // Only WIFI_STATE_ENABLED counts. Enabling, disabling and unknown states all return false.
        if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Keeps the first occurrence of each name in its original order; for example [a, b, a, c]
     * becomes [a, b, c]. fetchDBChatCount gets the position in the deduplicated list, here 0, 1
     * and 2.
     */
    public void removeDuplicatesForChat(List<String> source) {
        Log.v(MainClass.class.getSimpleName(), "removeDuplicatesForChat");

        Set<String> set = new HashSet<String>();
        // Results go into new lists first, because source is normally listOfChatUser itself and is
        // cleared below.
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

    public String getIPAddress(String selectedHostName, final Activity context)

    {
        try
        {
            // Cleared before the lookup so a failed lookup returns "" rather than an earlier
            // result.
            ipValue = "";
            address = InetAddress.getByName(selectedHostName);
            ipValue = address.getHostAddress();

        }
        catch (UnknownHostException e)
        {

            e.printStackTrace();
            ipValue = "";
            // The toast is posted to the UI thread because the caller may be on a background
            // thread; a name lookup can block on the network.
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



    public void viewCommonDialog(final CNotificationDialog.DisplayRequestType displayrequesttype, final Context context,
                                 final String nickName, final String jabberid)
    {
        try {
            Log.v(Tag, "viewCommonDialog method is Called <<<<<>>>> " + jabberid);
            this.requestUserName = nickName;
            // Observers see the new requestUserName before the dialog is built.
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

    public void addFileDownloadingList(FileDownloadingInfo fileData , PojoCloudFile.DriveType driveType){
        // Only DropBox entries are tracked. Other drive types are a no-op here and in the remove
        // and update methods.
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
     * Entries are matched with equals. A known entry is moved to the end, or dropped once the
     * download is complete. An unknown entry is never added.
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
     * Same rule as downloads: an unknown entry is ignored, and a completed upload drops out of the
     * list.
     */
    public void updateFileUploadingList(FileUploadingInfo fileData){
        if(uploadingFileList.contains(fileData)){
            uploadingFileList.remove(uploadingFileList.indexOf(fileData));
            if(!fileData.isUploadComplete()){
                uploadingFileList.add(fileData);
            }
        }
    }
    public void openDialogFileOptions(final Context context,final FileDownloadingInfo fileData
            ,final PojoCloudFile.DriveType driveType  ){
        try {

            ((Activity)context).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Dismisses any dialog still showing, so only one file-options dialog is on
                    // screen at a time.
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
     * Returns the "location" header, the redirect target. Returns null when the URL is malformed,
     * the connection cannot be opened, or the header is absent.
     */
    public String getShareURL(String strURL){
        URLConnection conn= null;
        String finalStrUrl=null;
        try {
            URL inputURL = new URL(strURL);
            conn = inputURL.openConnection();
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
     * Builds an HTML body with the link and a copy-paste fallback. It then offers the apps that
     * handle text/plain ACTION_SEND in a chooser, matching them by package name.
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

        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Repackage matching messaging and mail apps in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // The stock email app gets the HTML emailIntent pinned to it. The mms and android.gm
            // apps get their own LabeledIntent entries below.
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

        // The chooser opens only when at least one mms or android.gm app was found. Otherwise the
        // user sees a toast asking them to configure a mail client.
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

    public void setViewMainActivity(Context context) {
        lasActivity = (Activity) context;
        new bVNCViewerConfig(context);
    }

    /**
     * The target URL is kept on this object in urlToLoad, not in the Intent. Invalid leaves
     * urlToLoad as it was. The context must be an Activity, because it is finished before the web
     * view starts.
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
                // NONPRESENTATION and PRESENTATION_ADMIN map to 4 and PRESENTATION_USER maps to 9.
                // Any other userType keeps -999.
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
}
