package com.Connection.collab8;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.CalraDor.collab8.AppVariables;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.Connection.collab8.Media.MediaController;
import com.Welnonex.collab8.R;

import java.io.File;
import java.io.IOException;

/**
 * The control channel to the gateway, over SSLSocketClient on its default port. It carries the
 * login and its answer, the play status (PLS) and the media commands, one line each, fields split
 * by '|':
 * <pre>
 * app:     LOGIN|nick or user name|roomCode|password   PLS|      (media commands as they are)
 * gateway: OK|version|Windows or Linux|p2|p3|4 or 9|DND 0 or 1
 *          NEED|loginType   (1 room code, 2 user name and password)
 *          ERR|ROOMCODE, NICK, USER, AUTH, VERSION or NOADMIN
 *          PLS|status
 *          PLAYING|file URL   PROG|progress   VOL|volume   DONE|   (media being played)
 * </pre>
 * Progress and volume come in the gateway's own form (MediaController.rcvProgVal reads it); DONE
 * says the media has ended.
 */
public class LoginConnection {

    private static final String Tag = LoginConnection.class.getName();
    public static final int PORT = 9985;
    public static final int LOGIN_TYPE_ROOM_CODE = 1;
    public static final int LOGIN_TYPE_USER_PASSWORD = 2;
    /**
     * Version of the gateway's server app, as the login answer gives it.
     */
    public static String srvrServerAppVersion;

    private final Context context;
    private final MainClass main;
    private SSLSocketClient client;
    private SSLSocketClient.IOBuffers buffers;
    private boolean bConnected = false;

    public LoginConnection(Context ctx) {
        context = ctx;
        main = MainClass.getMainObj();
    }

    /**
     * Connects and logs in. Returns null when the gateway lets the user in, "MISSINGDATA" when it
     * asks for a room code or a user name and password first (main.loginType tells which), else
     * the error text to show. Runs off the UI thread.
     */
    public String login(String location, String nickName, String roomCode, String password) {
        try {
            if (client == null || !client.isConnected()) {
                client = new SSLSocketClient();
                client.connect(location, PORT, SSLSocketClient.SSLMode.TLSv1_2, main);
                buffers = client.startReadWrite();
            }
            writeData("LOGIN|" + nickName + "|" + (roomCode.isEmpty() ? main.bypassRoomCodeString : roomCode) + "|"
                    + password + "\r\n");
            String reply = buffers.getInStream().readLine();
            Log.v(Tag, "login reply " + reply);
            String[] part = (reply == null) ? new String[]{"ERR"} : reply.split("\\|");
            if (part[0].equals("NEED")) {
                main.loginType = Integer.parseInt(part[1]);
                main.isRoomCodeVisible = main.loginType == LOGIN_TYPE_ROOM_CODE;
                main.isUserNameVisible = main.isPasswordVisible = main.loginType == LOGIN_TYPE_USER_PASSWORD;
                return "MISSINGDATA";
            }
            if (!part[0].equals("OK")) {
                closeConnection();
                return errorText(part.length > 1 ? part[1] : "");
            }
            srvrServerAppVersion = part[1];
            main.gatewayOperatingSystem = MainClass.OSType.valueOf(part[2]);
            main.p2Status = Integer.parseInt(part[3]);
            main.p3FinalStatus = part[4];
            main.appVariable.userType = part[5].equals("9") ? AppVariables.UserType.PRESENTATION_USER
                    : (part[4].equals("3") ? AppVariables.UserType.PRESENTATION_ADMIN : AppVariables.UserType.NONPRESENTATION);
            main.isDNDFeatureEnabled = part[6].equals("1");
            main.appVariable.mstrLocationIpForParticipant = location;
            main.appVariable.user_Nick_Name = nickName;
            main.appVariable.roomCode = roomCode;
            main.appVariable.password = password;
            bConnected = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    readReplies();
                }
            }).start();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            closeConnection();
            return CollabUtility.getResourceString(context, R.string.LOGIN_PLEASE_TRY_AGAIN_LATER);
        }
    }

    private String errorText(String code) {
        int id;
        switch (code) {
            case "ROOMCODE": id = R.string.LOGIN_CONNECTION_PLEASE_ENTER_CORRECT_ROOM_CODE; break;
            case "NICK": id = R.string.LOGIN_CONNECTION_NICK_NAME_ALREADY_IN_USE_PLEASE_TRY_WITH_ANOTHER_NICK_NAME; break;
            case "USER": id = R.string.LOGIN_CONNECTION_PLEASE_ENTER_VALID_USER_NAME_PASSWORD; break;
            case "AUTH": id = R.string.LOGIN_CONNECTION_NOT_AUTHORIZED_USER_TO_LOGIN_TO_THIS_ROOM; break;
            case "VERSION": id = R.string.LOGIN_NOT_AUTHORISED_VERSION_INCOMPATIBLE; break;
            case "NOADMIN": id = R.string.LOGIN_ADMINISTRATOR_NOT_AVAILABLE; break;
            default: id = R.string.LOGIN_NOT_AUTHORISED_TO_LOGIN;
        }
        return CollabUtility.getResourceString(context, id);
    }

    /**
     * Hands each PLS answer to MainClass (to the PIP path while pipStatus is set) and each media
     * report to MediaController until the connection closes.
     */
    private void readReplies() {
        client.setSoTimeout(0);
        try {
            String line;
            while ((line = buffers.getInStream().readLine()) != null) {
                Log.v(Tag, "reply " + line);
                if (line.startsWith("PLS|") && main.pipStatus) {
                    // PIP asked: PIPMode is sent unless media is playing.
                    if (line.substring(4).equals("1")) {
                        main.pipStatus = false;
                    } else {
                        main.sendMessage(2);
                    }
                } else if (line.startsWith("PLS|")) {
                    main.sendDataStatus(line.substring(4));
                } else {
                    mediaReply(line);
                }
            }
        } catch (IOException e) {
            Log.v(Tag, "control channel closed " + e.getMessage());
        }
    }

    /**
     * The gateway's reports on the media it plays, into MediaController and to its observers.
     */
    private void mediaReply(String line) {
        MediaController media = main.mediaController;
        String value = line.substring(line.indexOf('|') + 1);
        if (line.startsWith("PLAYING|")) {
            media.fileCurrentlyPlaying = new File(Uri.parse(value).getPath());
            main.notifyObserver(MediaController.MULTIMEDIA_CURRENTLY_PLAYING);
        } else if (line.startsWith("PROG|")) {
            media.mediaProgress = media.rcvProgVal(value);
            main.notifyObserver(MediaController.MULTIMEDIA_MEDIA_PROGRESS);
        } else if (line.startsWith("VOL|")) {
            media.currentVol = "" + media.rcvProgVal(value);
            main.notifyObserver(MediaController.SYNC_VOLUME);
        } else if (line.startsWith("DONE|")) {
            // Nothing is playing any more, so stopMultimedia only resets the player.
            media.multIsPlaying = false;
            media.stopMultimedia();
        }
    }

    /**
     * Asks the gateway whether it is playing media; the answer reaches MainClass.sendDataStatus,
     * or PIP while MainClass.pipStatus is set.
     */
    public void getPlsCommand() throws IOException {
        writeData("PLS|\r\n");
    }

    public synchronized void writeData(String data) throws IOException {
        if (buffers == null) {
            throw new IOException("Not connected");
        }
        buffers.getOutStream().write(data.getBytes("UTF-8"));
        buffers.getOutStream().flush();
    }

    public boolean getbConnected() {
        return bConnected;
    }

    public void setbConnected(boolean value) {
        bConnected = value;
    }

    public void closeConnection() {
        bConnected = false;
        if (client != null) {
            client.disconnect();
        }
        buffers = null;
    }
}
