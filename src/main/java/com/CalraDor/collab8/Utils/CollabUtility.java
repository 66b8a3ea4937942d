package com.CalraDor.collab8.Utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.Connection.collab8.LoginConnection;
import com.Welnonex.collab8.BroadcastListeners.CancelNotificationReceiver;
import com.Welnonex.collab8.BroadcastListeners.DisplayNotificationReceiver;
import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.garsato.mouse.socket.client.MouseController;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the whole app: resources, toasts, the display-me notification, device
 * queries and plain file-name, size and text rules.
 */
public class CollabUtility {

    /**
     * Lower-case extensions without the dot. None holds "", so callers test a missing extension
     * on their own.
     */
    public static final List<String> supportedImageFileTypes = Collections.unmodifiableList(Arrays.asList(
            "jpg", "jpeg", "png"));
    public static final List<String> supportedVideoFileTypes = Collections.unmodifiableList(Arrays.asList(
            "mov", "m4v", "mkv", "avi", "wmv", "mp4", "mpeg", "mpg", "vob"));
    public static final List<String> supportedPdfFile = Collections.unmodifiableList(Arrays.asList(
            "pdf"));

    /**
     * Filters of the upload server's "files only" listing. Videos are the ones the player takes.
     */
    public static final List<String> video_pattern = supportedVideoFileTypes;
    public static final List<String> document_pattern = Collections.unmodifiableList(Arrays.asList(
            "pdf", "doc", "docx", "ppt", "pptx", "xls", "xlsx", "txt"));
    public static final List<String> audio_pattern = Collections.unmodifiableList(Arrays.asList(
            "mp3", "wav", "aac", "m4a", "ogg", "wma", "flac"));

    /**
     * Gateway app version from which the Collaboration feature is offered.
     */
    public static final int FeatureAvailablityVersion_Collaboration = 13;

    /**
     * Alphabet of the FTP password shown to the user. Look-alike characters (0/O, 1/l/I) are left
     * out so it can be typed from the screen.
     */
    public static final String validPasswordChars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    /**
     * The H.264 stream on the projection port is taken by gateways newer than this version, the
     * same boundary that splits the old and new gateways for View Gateway.
     */
    public static final int ProjectionServerVersion = 13;

    private static final int DisplayMeNotificationId = 1142;
    public static final String DisplayMeChannelId = "display_me";
    private static final int FileNameDisplayLength = 20;
    private static final String[] SizeUnits = {"B", "KB", "MB", "GB", "TB"};
    private static final SecureRandom random = new SecureRandom();

    /**
     * Returns "" when the context is null, as it can be before the first screen is shown.
     */
    public static String getResourceString(Context ctx, int resId) {
        if (ctx == null)
            return "";
        return ctx.getResources().getString(resId);
    }

    public static String getStringResource(Resources res, int resId) {
        return res.getString(resId);
    }

    public static int getColorResource(Context ctx, int colorResId) {
        return ctx.getResources().getColor(colorResId);
    }

    /**
     * Shown at once on the UI thread, posted to it from any other thread. A null context shows
     * nothing.
     */
    public static void showToastLong(Context ctx, String msg) {
        showThreadFreeToastLong(ctx, msg);
    }

    /**
     * Safe from any thread: off the UI thread the toast is posted to the main looper.
     */
    public static void showThreadFreeToastLong(final Context ctx, final String msg) {
        if (ctx == null)
            return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Posts the ongoing "presenting" notification. Stop Display broadcasts to
     * DisplayNotificationReceiver, Cancel and a tap on the notification to
     * CancelNotificationReceiver. The receivers reach the activity through MainClass, so act is
     * not needed here.
     */
    public static void displayMeNotification(Context ctx, Activity act) {
        if (ctx == null)
            return;
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null)
            return;

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags |= PendingIntent.FLAG_IMMUTABLE;

        Intent stopIntent = new Intent(ctx, DisplayNotificationReceiver.class);
        stopIntent.setAction(getResourceString(ctx, R.string.CUSTOM_INTENT_STOP_DISPLAY));
        PendingIntent stopPending = PendingIntent.getBroadcast(ctx,
                DisplayNotificationReceiver.DisplayNotiRequestCode, stopIntent, flags);

        Intent cancelIntent = new Intent(ctx, CancelNotificationReceiver.class);
        cancelIntent.setAction(getResourceString(ctx, R.string.CUSTOM_INTENT_CANCEL_NOTIFICATION));
        PendingIntent cancelPending = PendingIntent.getBroadcast(ctx,
                CancelNotificationReceiver.CancelNotiRequestCode, cancelIntent, flags);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(DisplayMeChannelId,
                    getResourceString(ctx, R.string.Header_Icon_Text_Display_Me), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(ctx, DisplayMeChannelId);
        } else {
            builder = new Notification.Builder(ctx);
        }
        builder.setSmallIcon(R.drawable.notification)
                .setContentTitle(getResourceString(ctx, R.string.app_name))
                .setContentText(getResourceString(ctx, R.string.MULTIMEDIA_YOUR_PRESENTATION_HAS_BEEN_STARTED_ON_MAIN_DISPLAY))
                .setOngoing(true)
                .setContentIntent(cancelPending)
                .addAction(new Notification.Action.Builder(0,
                        getResourceString(ctx, R.string.Header_Icon_Text_Stop_Display), stopPending).build())
                .addAction(new Notification.Action.Builder(0,
                        getResourceString(ctx, R.string.LAYOUT_DIALOG_CANCEL_BUTTON), cancelPending).build());

        manager.notify(DisplayMeNotificationId, builder.build());
    }

    /**
     * Does nothing for a null context or when no notification is shown.
     */
    public static void cancelDisplayMeNotification(Context ctx) {
        if (ctx == null)
            return;
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
            manager.cancel(DisplayMeNotificationId);
    }

    /**
     * Brings the existing instance of act's screen back to the front.
     */
    public static void bringApplicationToFront(Context ctx, Activity act) {
        Intent intent = new Intent(ctx, act.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(ctx instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * MediaProjection arrived with Lollipop.
     */
    public static boolean isProjectionAPIAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * True when the logged-in gateway's app version is a number above ProjectionServerVersion.
     * Before login, or with a non-numeric version, the JPEG path is used.
     */
    public static boolean isProjectionServerAPIAvailable() {
        String version = LoginConnection.srvrServerAppVersion;
        if (version == null)
            return false;
        try {
            return Integer.parseInt(version.trim()) > ProjectionServerVersion;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Screen size in pixels, x the width and y the height.
     */
    public static MouseController.Dimension getDeviceResolution(Context ctx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        return MainClass.getMainObj().mouseController.new Dimension(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Dotted Wi-Fi address, "0.0.0.0" when Wi-Fi is off or not connected.
     */
    public static String getWifiFormatterIPStatus(Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return "0.0.0.0";
        WifiInfo info = wifiManager.getConnectionInfo();
        return Formatter.formatIpAddress(info == null ? 0 : info.getIpAddress());
    }

    public static Account[] getListOfAccounts(Context ctx) {
        return AccountManager.get(ctx).getAccountsByType("com.google");
    }

    /**
     * MIME type from the file extension, "application/octet-stream" when it is unknown.
     */
    public static String getMimeType(String path) {
        String ext = getFileExt(new File(path).getName()).toLowerCase(Locale.ENGLISH);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mimeType != null ? mimeType : "application/octet-stream";
    }

    /**
     * Text after the last dot, "" when there is none.
     */
    public static String getFileExt(String fileName) {
        if (fileName == null)
            return "";
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    /**
     * Names longer than 20 characters are cut to 20 and end with "...".
     */
    public static String fileNameContinuation(String name) {
        if (name == null || name.length() <= FileNameDisplayLength)
            return name;
        return name.substring(0, FileNameDisplayLength) + "...";
    }

    /**
     * 1024-based, e.g. "12.3 KB". Exactly "0" for 0 (and for negative sizes).
     */
    public static String readableFileSize(long bytes) {
        if (bytes <= 0)
            return "0";
        int group = sizeGroup(bytes);
        return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, group)) + " " + SizeUnits[group];
    }

    /**
     * Only the unit readableFileSize would use: "B", "KB", "MB", "GB" or "TB".
     */
    public static String readableGroup(long bytes) {
        return SizeUnits[sizeGroup(bytes)];
    }

    private static int sizeGroup(long bytes) {
        int group = 0;
        double value = bytes;
        while (value >= 1024 && group < SizeUnits.length - 1) {
            value /= 1024;
            group++;
        }
        return group;
    }

    public static long parseIntToLong(long value) {
        return value;
    }

    /**
     * The string's UTF-8 bytes.
     */
    public static byte[] fixEncoding(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Keeps printable ASCII (space to '~') and drops everything else, e.g. NUL padding and line
     * ends.
     */
    public static String stripGarbage(String s) {
        if (s == null)
            return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= 0x20 && c <= 0x7E)
                sb.append(c);
        }
        return sb.toString();
    }

    public static void copyFile(File src, File dst) throws IOException {
        FileUtils.copyFile(src, dst);
    }

    /**
     * length characters drawn from chars with a SecureRandom.
     */
    public static String generateRandomPassword(String chars, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }
}
