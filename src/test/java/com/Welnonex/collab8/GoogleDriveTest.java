/*
 * Tests the Google Drive feature against a local DriveServer that serves FOLDER; its root URL
 * reaches the app through the GoogleDriveController.ROOT_URL property. Before each test, the
 * gateway's feature string gains "#B27" and the folder is rebuilt with three entries. Both are
 * undone or rebuilt again for the next test. open() taps the grid, starts CGoogleDriveActivity and
 * answers its account chooser, while openDrive first adds a com.google account to the device. Rows
 * are read by calling the adapter's getView directly, without any layout. Only Photos and agenda
 * are expected in the root listing even though notes.txt is in the folder.
 */
package com.Welnonex.collab8;

import static com.Welnonex.collab8.LoginTest.login;
import static com.Welnonex.collab8.LoginTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.garsato.cloud.CFileOptionDialogCloud;
import com.garsato.cloud.CNotificationDialogForUploadFile;
import com.garsato.cloud.FileUploadingInfo;
import com.garsato.cloud.googledrive.GoogleDriveController;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import googledrive.DriveServer;

/**
 * J22: Google Drive against the Drive stand-in, whose folder holds a folder Photos (with
 * beach.jpg), agenda.pdf and notes.txt, with a Google account on the device: sign in and browse,
 * download, upload, e-mail the link; then the rules the grid, the upload and the unlink rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveTest {

    private static final File FOLDER = new File("target/googledrive-standin");
    private static final String ACCOUNT = "gdrive13@example.com";
    private static DriveServer server;
    /**
     * Holds the gateway's feature string from before driveOffered changed it, so restore can put
     * it back after every test.
     */
    private String features;

    @BeforeClass
    public static void server() throws Exception {
        Host.gateway();
        if (server == null) {
            server = new DriveServer(FOLDER).start(new File("stubs/gateway"), 0);
        }
        System.setProperty(GoogleDriveController.ROOT_URL, server.rootUrl());
    }

    @Before
    public void driveOffered() throws Exception {
        features = Host.gateway().features;
        // Inserts "#B27" before "#BN". If "#BN" is absent, the string is left unchanged.
        Host.gateway().features = features.replace("#BN", "#B27#BN");
        FileUtils.deleteDirectory(FOLDER);
        // Larger than one 256 KiB chunk, so it comes down in parts.
        FileUtils.writeByteArrayToFile(new File(FOLDER, "agenda.pdf"), bytes(300000));
        // notes.txt sits in the root but is absent from every listing the tests expect.
        FileUtils.writeByteArrayToFile(new File(FOLDER, "notes.txt"), bytes(10));
        FileUtils.writeByteArrayToFile(new File(FOLDER, "Photos/beach.jpg"), bytes(5000));
    }

    @After
    public void restore() {
        Host.gateway().features = features;
    }

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    private static void addAccount() {
        // The shadow AccountManager is given one com.google account. Without it, the grid tap only
        // shows the register toast, as withoutADeviceAccountTheGridSaysToRegisterOne checks.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(ACCOUNT, "com.google"));
    }

    /** Taps Google Drive on the feature grid. */
    private static void tapGoogleDrive(CFeatureActivity features) throws Exception {
        GridView grid = (GridView) features.findViewById(R.id.gridFeature);
        PojoFeature googleDrive = new PojoFeature(EFeature.GoogleDrive);
        // contains and indexOf rely on PojoFeature equality. The feature's index in featureList is
        // used as the grid position.
        waitFor(() -> MainClass.getMainObj().featureList.contains(googleDrive) && grid.getAdapter().getCount() > 0);
        int at = MainClass.getMainObj().featureList.indexOf(googleDrive);
        // getView with a null convertView builds the cell directly, so the grid need not be laid
        // out to click its button.
        grid.getAdapter().getView(at, null, grid).findViewById(R.id.btnFeature).performClick();
    }

    private static Intent next(Class<?> screen) throws Exception {
        Intent[] next = new Intent[1];
        // Consumes recorded starts until one appears, then checks that it targets the expected
        // screen.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Opens the Drive screen from the grid and answers its account chooser with accountName (null: cancel). */
    private static CGoogleDriveActivity open(CFeatureActivity features, String accountName) throws Exception {
        tapGoogleDrive(features);
        CGoogleDriveActivity screen = Robolectric.buildActivity(CGoogleDriveActivity.class, next(CGoogleDriveActivity.class)).setup().get();
        // Takes the chooser that was started for a result. The next line drops one plain start
        // from the queue, so later next() calls see only new screens.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser must have the same component as the platform's choose-account intent for
        // com.google accounts.
        assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, true, null, null, null, null)
                .getComponent(), chooser.intent.getComponent());
        // A null name answers RESULT_CANCELED with no data. Any other name answers RESULT_OK with
        // the name under KEY_ACCOUNT_NAME.
        shadowOf(screen).receiveResult(chooser.intent, accountName == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                accountName == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName));
        return screen;
    }

    /** Logs in, opens Google Drive and signs in with the device's account; returns the screen listing the root. */
    private static CGoogleDriveActivity openDrive(String nick) throws Exception {
        addAccount();
        CGoogleDriveActivity screen = open(login(nick), ACCOUNT);
        // Folders show an empty type, so the root reads "Photos|" then "agenda|pdf".
        waitFor(() -> rows(screen).equals(Arrays.asList("Photos|", "agenda|pdf")));
        return screen;
    }

    private static View row(CGoogleDriveActivity screen, int i) {
        ListView list = (ListView) screen.findViewById(R.id.cloudList);
        return list.getAdapter().getView(i, null, list);
    }

    /** The list as shown: "name|type" per row. */
    private static List<String> rows(CGoogleDriveActivity screen) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((ListView) screen.findViewById(R.id.cloudList)).getAdapter().getCount(); i++) {
            View row = row(screen, i);
            rows.add(((TextView) row.findViewById(R.id.fileName)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.fileType)).getText());
        }
        return rows;
    }

    /** Taps agenda (the second row) and returns the file options it opens. */
    private static CFileOptionDialogCloud agendaOptions(CGoogleDriveActivity screen) throws Exception {
        // agenda is index 1 because the root is listed as Photos then agenda, the order openDrive
        // waits for.
        row(screen, 1).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CFileOptionDialogCloud && ShadowDialog.getLatestDialog().isShowing());
        return (CFileOptionDialogCloud) ShadowDialog.getLatestDialog();
    }

    private static File downloaded(String name) {
        return new File(Environment.getExternalStorageDirectory(), "GoogleDrive/" + name);
    }

    private static FileUploadingInfo localImage(String name, int size) throws Exception {
        File image = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        FileUtils.writeByteArrayToFile(image, bytes(size));
        FileUploadingInfo upload = new FileUploadingInfo();
        upload.setFileNameWithExt(image.getName());
        upload.setFilePath(image.getPath());
        return upload;
    }

    @Test
    public void signInListsTheDriveAFolderOpensAndBackReturns() throws Exception {
        CGoogleDriveActivity screen = openDrive("gdrive13a");
        View back = screen.findViewById(R.id.btnBack);
        assertEquals(View.INVISIBLE, back.getVisibility());

        row(screen, 0).performClick();
        waitFor(() -> rows(screen).equals(Arrays.asList("beach|jpg")));
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        waitFor(() -> rows(screen).equals(Arrays.asList("Photos|", "agenda|pdf")));
        assertEquals(View.INVISIBLE, back.getVisibility());
        screen.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void downloadSavesTheFileWithTheSameBytes() throws Exception {
        CGoogleDriveActivity screen = openDrive("gdrive13b");
        // Download goes through the file options. The 300000-byte file must arrive whole even
        // though it comes down in parts.
        agendaOptions(screen).findViewById(R.id.download_file).performClick();
        File file = downloaded("agenda.pdf");
        MainClass main = MainClass.getMainObj();
        waitFor(() -> main.mediaDocumentList.stream().anyMatch(d -> file.getAbsolutePath().equals(d.getDocPath())));
        assertArrayEquals(FileUtils.readFileToByteArray(new File(FOLDER, "agenda.pdf")), FileUtils.readFileToByteArray(file));
        // Unlike Dropbox, the toast carries the full name with extension.
        assertEquals("agenda.pdf" + screen.getString(R.string.GOOGLE_DRIVE_DOWNLOAD_SUCCESSFULLY), ShadowToast.getTextOfLatestToast());
        // Once finished, the download no longer appears in googleDrive's downloadingFileList.
        assertTrue(main.googleDrive.downloadingFileList.isEmpty());
        screen.findViewById(R.id.closepic).performClick();
    }

    /** The upload dialog is opened as the photo album's long press opens it. */
    @Test
    public void aLongPressedImageUploadsToTheDrive() throws Exception {
        CGoogleDriveActivity screen = openDrive("gdrive13c");
        // 300000 bytes also exceeds one 256 KiB chunk, so the upload is split too.
        FileUploadingInfo upload = localImage("party.jpg", 300000);
        new CNotificationDialogForUploadFile(screen, upload).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.googledrivebtn).performClick();
        // Here the success toast has a space between the file name and the text.
        waitFor(() -> MainClass.getMainObj().uploadingFileList.isEmpty()
                && ("party.jpg " + screen.getString(R.string.GOOGLE_DRIVE_UPLOADED_SUCCESSFULLY)).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(FileUtils.readFileToByteArray(new File(upload.getFilePath())),
                FileUtils.readFileToByteArray(new File(FOLDER, "party.jpg")));
        screen.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void shareMailsTheLinkToTheFile() throws Exception {
        Host.installMailApp();
        CGoogleDriveActivity screen = openDrive("gdrive13d");
        agendaOptions(screen).findViewById(R.id.share_file).performClick();
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent email = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        String text = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The dots in the root URL are escaped so they match literally. The link must be quoted
        // and have the form file/d/<id>/view, where id may contain hyphens.
        assertTrue(text, text.matches("(?s).*\"" + server.rootUrl().replace(".", "\\.") + "file/d/[\\w-]+/view\".*"));
        screen.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void withoutADeviceAccountTheGridSaysToRegisterOne() throws Exception {
        CFeatureActivity features = login("gdrive13e");
        tapGoogleDrive(features);
        assertEquals(features.getString(R.string.GOOGLE_REGISTER_ACCOUNT), ShadowToast.getTextOfLatestToast());
        // peek leaves the queue as it is; null shows that no Drive screen was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        features.findViewById(R.id.closepic).performClick();
    }

    /**
     * Upload waits for the sign-in; no account chosen returns to the grid; a failed download is no
     * success and leaves no file; unlink signs out.
     */
    @Test
    public void uploadWaitsForSignInAFailedDownloadIsNoSuccessAndUnlinkSignsOut() throws Exception {
        addAccount();
        CFeatureActivity features = login("gdrive13f");
        // Before any sign-in, the Drive upload only shows its toast, and nothing is queued.
        new CNotificationDialogForUploadFile(features, localImage("early.jpg", 100)).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.googledrivebtn).performClick();
        assertEquals(features.getString(R.string.GOOGLE_DRIVE_AUTHETICATED_FOR_FILEUPLOAD), ShadowToast.getTextOfLatestToast());
        assertTrue(MainClass.getMainObj().uploadingFileList.isEmpty());

        // Cancelling the chooser shows the select-account toast and starts CFeatureActivity again.
        // That screen is built on the next line and used for a signed-in open.
        open(features, null);
        assertEquals(features.getString(R.string.GOOGLE_SELECT_CREATE_ACCOUNT), ShadowToast.getTextOfLatestToast());
        features = Robolectric.buildActivity(CFeatureActivity.class, next(CFeatureActivity.class)).setup().get();
        CGoogleDriveActivity screen = open(features, ACCOUNT);
        waitFor(() -> rows(screen).equals(Arrays.asList("Photos|", "agenda|pdf")));

        // The file goes from the drive after it was listed.
        new File(FOLDER, "agenda.pdf").delete();
        MainClass main = MainClass.getMainObj();
        agendaOptions(screen).findViewById(R.id.download_file).performClick();
        // Checked at once: the download is queued during the tap, then removed when it fails.
        assertFalse(main.googleDrive.downloadingFileList.isEmpty());
        waitFor(() -> main.googleDrive.downloadingFileList.isEmpty());
        assertFalse(downloaded("agenda.pdf").exists());
        assertTrue(main.mediaDocumentList.isEmpty());
        // String.valueOf turns a missing toast into "null", so the check runs instead of throwing.
        // The last toast must not contain the success text.
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).contains(screen.getString(R.string.GOOGLE_DRIVE_DOWNLOAD_SUCCESSFULLY)));

        screen.findViewById(R.id.logout).performClick();
        // Logging out shows its toast and returns to the feature screen. After that, googleDrive
        // is not authenticated and its cloudFileList is empty.
        assertEquals(screen.getString(R.string.GOOGLE_DRIVE_LOGOUT), ShadowToast.getTextOfLatestToast());
        features = Robolectric.buildActivity(CFeatureActivity.class, next(CFeatureActivity.class)).setup().get();
        assertFalse(main.googleDrive.getIsAuthenticated());
        assertTrue(main.googleDrive.cloudFileList.isEmpty());
        features.findViewById(R.id.closepic).performClick();
    }
}
