/*
 * Robolectric end-to-end tests that log in through LoginTest.login and drive the album and
 * all-files screens by clicking their views. They talk to the upload servers over real sockets on
 * the loopback address. Files are first written to the emulated external storage, Wi-Fi is faked
 * through shadow WifiManagers, and the FTP service is started by hand from the intent the screen
 * asked for. Each test stops the web server and destroys the service at its end, because later
 * tests bind the same ports.
 */
package com.Welnonex.collab8;

import static com.Welnonex.collab8.LoginTest.login;
import static com.Welnonex.collab8.LoginTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.MediaImageInformation;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.Connection.collab8.Media.HttpMultimediaServer;
import com.garsato.ftpserver.service.FTPServerService;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * J17-J18: photo albums; every file on the device with share; the web and FTP upload server.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The gateway's feature string as it was before this class changed it, restored after each
     * test.
     */
    private String features;

    @Before
    public void photoAlbumOffered() {
        features = Host.gateway().features;
        // Inserts the code B31 ahead of the #BN marker, so the gateway's feature list carries it
        // for the login that follows.
        Host.gateway().features = features.replace("#BN", "#B31#BN");
    }

    @After
    public void restore() {
        Host.gateway().features = features;
    }

    /** Writes a file of the device's storage. */
    static File file(String path, byte[] content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Parent folders are made first, since Files.write does not create them.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    /** Gives the device the Wi-Fi address ip, or none. */
    static void wifi(Context context, String ip) throws Exception {
        // Both the screen and the application context get the fake connection, since either may be
        // asked for the Wi-Fi service.
        for (Context c : new Context[] {context, context.getApplicationContext()}) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            // A null ip leaves the info without an address, which the second test relies on to get
            // the no-Wi-Fi toast.
            if (ip != null) {
                shadowOf(info).setInetAddress(InetAddress.getByName(ip));
            }
            shadowOf((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        }
    }

    /** Posts a file to the web upload form as a browser does; returns the page. */
    static String post(String name, String content) throws Exception {
        // Port 12345 is the web upload address the popup shows, as the FTP test checks.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:12345/").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (OutputStream out = http.getOutputStream()) {
            // Sends one part named uploadfile holding the content under the given file name,
            // followed by the closing boundary, as a browser form posts it.
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"uploadfile\"; filename=\"" + name
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + content + "\r\n--XyZ--\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next returns the whole
            // response.
            return in.useDelimiter("\\A").next();
        }
    }

    /** Opens the all-files screen from the login screen's document button. */
    static CGetAllFilesActivity allFiles() {
        CLoginActivity login = Robolectric.buildActivity(CLoginActivity.class).setup().get();
        // The document button starts the all-files screen through an intent, which next picks up
        // and checks before the screen is built from it.
        login.findViewById(R.id.doc_btn).performClick();
        return Robolectric.buildActivity(CGetAllFilesActivity.class, next(CGetAllFilesActivity.class)).setup().get();
    }

    /**
     * Taps upload and starts the FTP service the screen asks for (Robolectric runs no services:
     * the test does what Android would); returns the service and the popup's text.
     */
    ServiceController<FTPServerService> upload(CGetAllFilesActivity files, String[] text) {
        files.findViewById(R.id.file_upload).performClick();
        // The popup is the latest one the application shadow recorded; its two text views, joined
        // by a newline, hold the login and FTP details.
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        text[0] = ((TextView) popup.findViewById(R.id.txtUploadLogin)).getText() + "\n"
                + ((TextView) popup.findViewById(R.id.txtUploadFtpInfo)).getText();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FTPServerService.class.getName(), started.getComponent().getClassName());
        // create followed by startCommand mirrors what Android does for startService, so the FTP
        // server is listening when this returns.
        return Robolectric.buildService(FTPServerService.class, started).create().startCommand(0, 1);
    }

    static Intent next(Class<?> screen) {
        // Fails the test if the next started activity is not the expected screen, and otherwise
        // returns its intent so the caller can build that screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void albumsShowFoldersWithCountsAndAFoldersImagesSelectAll() throws Exception {
        // Two camera images and one trip image make two albums. The text file is not an image and
        // the hidden .thumbnails folder is not shown, as the count of two checks.
        file("DCIM/Camera/a.jpg", new byte[] {1});
        file("DCIM/Camera/b.jpg", new byte[] {2});
        file("Pictures/Trip/c.png", new byte[] {3});
        file("Pictures/Trip/notes.txt", new byte[] {4});
        file(".thumbnails/t.jpg", new byte[] {5});
        CFeatureActivity grid = login("album10a");
        final GridView features = (GridView) grid.findViewById(R.id.gridFeature);
        final PojoFeature album = new PojoFeature(EFeature.PhotoAlbum);
        // The feature grid fills only after the gateway's list arrives, so the test waits for both
        // the album feature and a non-empty adapter.
        waitFor(() -> MainClass.getMainObj().featureList.contains(album) && features.getAdapter().getCount() > 0);
        features.getAdapter().getView(MainClass.getMainObj().featureList.indexOf(album), null, features)
                .findViewById(R.id.btnFeature).performClick();

        CPhotoAlbumActivity albums = Robolectric.buildActivity(CPhotoAlbumActivity.class, next(CPhotoAlbumActivity.class)).setup().get();
        final GridView folders = (GridView) albums.findViewById(R.id.gridView1);
        // Folders load in the background, hence the wait; each cell shows the folder name and its
        // image count.
        waitFor(() -> folders.getAdapter().getCount() == 2);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View cell = folders.getAdapter().getView(i, null, folders);
            shown.add(((TextView) cell.findViewById(R.id.textview_file_name)).getText() + "|"
                    + ((TextView) cell.findViewById(R.id.textview_size)).getText());
            final ImageView thumbnail = (ImageView) cell.findViewById(R.id.imageView1);
            // Thumbnails also load asynchronously, so each cell waits for its drawable.
            waitFor(() -> thumbnail.getDrawable() != null);
        }
        assertEquals(Arrays.asList("Camera|2", "Trip|1"), shown);

        folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
        CSelectedPhotoAlbumViewActivity images = Robolectric.buildActivity(CSelectedPhotoAlbumViewActivity.class,
                next(CSelectedPhotoAlbumViewActivity.class)).setup().get();
        final List<MediaImageInformation> list = MainClass.getMainObj().mediaImageListForGridView;
        waitFor(() -> list.size() == 2);
        List<String> names = new ArrayList<>();
        for (MediaImageInformation image : list) {
            names.add(image.getImageName());
        }
        // The image order on screen is not fixed, so names are sorted before comparing.
        names.sort(null);
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), names);

        final GridView grid2 = (GridView) images.findViewById(R.id.mygallery);
        images.findViewById(R.id.selectAll).performClick();
        // Idling the main looper runs the pending redraw, so the checkboxes reflect the new
        // selection.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid2.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertTrue(list.get(i).isSelection());
            assertTrue(((CheckBox) grid2.getChildAt(i).findViewById(R.id.itemCheckBox)).isChecked());
        }
        images.findViewById(R.id.deSelectAll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 2; i++) {
            assertFalse(list.get(i).isSelection());
            assertFalse(((CheckBox) grid2.getChildAt(i).findViewById(R.id.itemCheckBox)).isChecked());
        }
        images.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void allFilesShareOneAndUploadByFtpAndWeb() throws Exception {
        file("DCIM/a.jpg", new byte[] {1});
        file("Docs/report.pdf", new byte[] {2});
        file("Movies/clip.mp4", new byte[] {3});
        CGetAllFilesActivity files = allFiles();
        final GridView grid = (GridView) files.findViewById(R.id.gridviewfiles);
        // The three files are a jpg, a pdf and an mp4, all supported types, so all three show.
        waitFor(() -> grid.getAdapter().getCount() == 3);

        // A video without a frame to show still shows its name, and opens as a file.
        int clip = 0;
        // The file order is not fixed, so the clip's index is found by its name.
        while (!MainClass.getMainObj().listOfAllFiles.get(clip).getFileName().equals("clip.mp4")) {
            clip++;
        }
        View video = grid.getAdapter().getView(clip, null, grid);
        assertEquals("clip.mp4", ((TextView) video.findViewById(R.id.fileName)).getText().toString());
        video.findViewById(R.id.imageView).performClick();
        // A tap on the video opens it through a file URI rather than inside the app.
        assertEquals("file", shadowOf(app).getNextStartedActivity().getData().getScheme());

        // Registers a mail compose activity that accepts text/plain sends, so share finds a target
        // and opens a chooser.
        ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gmail);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gmail, send);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageview_file_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Uri shared = Uri.fromFile(new File(MainClass.getMainObj().listOfAllFiles.get(0).getFilePath()));
        // The shared file's URI travels both in the chooser's main intent and in its first initial
        // intent.
        assertEquals(shared, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(shared, ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0])
                .getParcelableExtra(Intent.EXTRA_STREAM));

        // A Wi-Fi address is needed before upload starts any server, and loopback lets the test
        // reach them.
        wifi(files, "127.0.0.1");
        String[] text = new String[1];
        ServiceController<FTPServerService> service = upload(files, text);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The popup text must name the admin user, the web address and the FTP host; the double
        // space is part of the expected text.
        assertTrue(text[0], text[0].contains("admin") && text[0].contains("http://127.0.0.1:12345")
                && text[0].contains("Connect to  127.0.0.1"));
        // The password is not fixed, so it is read from the popup text.
        Matcher password = Pattern.compile("Password: (\\S+)").matcher(text[0]);
        assertTrue(text[0], password.find());
        FTPClient ftp = new FTPClient();
        // 20000 is the port the FTP server listens on in this set-up.
        ftp.connect("127.0.0.1", 20000);
        assertTrue(ftp.login("admin", password.group(1)));
        // Passive mode makes the client open the data connection, and the binary type keeps the
        // bytes unchanged.
        ftp.enterLocalPassiveMode();
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        assertTrue(ftp.storeFile("ftp.jpg", new ByteArrayInputStream(new byte[] {5, 6})));
        ftp.disconnect();
        File uploads = new File(Environment.getExternalStorageDirectory(), "Upload");
        // FTP uploads land in the Upload folder of external storage, which is the FTP user's home
        // directory.
        assertArrayEquals(new byte[] {5, 6}, Files.readAllBytes(new File(uploads, "ftp.jpg").toPath()));
        // The web form saves into the same Upload folder and answers with its success page.
        assertTrue(post("web.pdf", "%PDF").contains("The upload was successfull"));
        assertEquals("%PDF", new String(Files.readAllBytes(new File(uploads, "web.pdf").toPath()), StandardCharsets.UTF_8));
        String listing = post("<i>x.pdf", "%PDF");
        // The page lists uploaded names with HTML escaped, so a name containing markup shows as
        // text.
        assertTrue(listing, listing.contains("&lt;i&gt;x.pdf") && !listing.contains("<i>x.pdf"));

        // Closing the popup asks for the FTP service to stop; Robolectric only records that
        // request, so the test destroys the service itself.
        popup.getContentView().findViewById(R.id.btnCloseUpload).performClick();
        assertFalse(popup.isShowing());
        assertEquals(FTPServerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        try {
            // Once the service is destroyed the server no longer accepts connections, so connect
            // must be refused.
            new FTPClient().connect("127.0.0.1", 20000);
            fail("the FTP server still runs");
        } catch (java.net.ConnectException expected) {
        }
        // The web server still answers but refuses uploads once the FTP service is gone, and the
        // file is not saved.
        assertTrue(post("late.pdf", "x").contains("Please enable service"));
        assertFalse(new File(uploads, "late.pdf").exists());

        // Kept before cancel so the test can stop the web server afterwards and free its port for
        // later tests.
        HttpMultimediaServer web = MainClass.getMainObj().mediaController.httpServer;
        files.findViewById(R.id.btn_cancel).performClick();
        web.stop();
        next(CLoginActivity.class);
    }

    /**
     * Without Wi-Fi no upload server starts; the FTP server takes only the password shown; share
     * without a mail app only says so.
     */
    @Test
    public void uploadNeedsWifiAndTheShownPasswordShareNeedsAMailApp() throws Exception {
        file("a.jpg", new byte[] {1});
        CGetAllFilesActivity files = allFiles();
        final GridView grid = (GridView) files.findViewById(R.id.gridviewfiles);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        HttpMultimediaServer web = MainClass.getMainObj().mediaController.httpServer;

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageview_file_share).performClick();
        // With no app to take the share intent, no activity starts and only a toast appears.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(files.getString(R.string.PLEASE_CONFIGURE_A_MAIL_CLIENT_TO_SEND_MAIL), ShadowToast.getTextOfLatestToast());

        wifi(files, null);
        files.findViewById(R.id.file_upload).performClick();
        assertEquals(files.getString(R.string.LOGIN_NO_WIFI_CONNECTION), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        wifi(files, "127.0.0.1");
        ServiceController<FTPServerService> service = upload(files, new String[1]);
        FTPClient ftp = new FTPClient();
        ftp.connect("127.0.0.1", 20000);
        // Any password other than the one shown is refused.
        assertFalse(ftp.login("admin", "wrong!"));
        ftp.disconnect();
        files.findViewById(R.id.btn_cancel).performClick();
        // Destroying the service and stopping the web server free both ports for other tests.
        service.destroy();
        web.stop();
    }
}
