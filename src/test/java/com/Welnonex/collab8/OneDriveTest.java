/*
 * Drives the cloud-drive screen end to end under Robolectric, with a TemporaryFolder as the
 * drive's content. Each test puts files in the folder and points the LiveAuthClient.FOLDER system
 * property at it before the screen signs in. It then logs in through LoginTest.login, taps the
 * tile on the feature grid, and builds the activity from the intent that tap started. The @Before
 * edits the shared gateway's feature string and clears static sign-in state so every test starts
 * signed out; @After puts the string back. Listing, download and upload finish asynchronously, so
 * every check polls with waitFor.
 */
package com.Welnonex.collab8;

import static com.Welnonex.collab8.LoginTest.login;
import static com.Welnonex.collab8.LoginTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.garsato.cloud.skydrive.CGetSkyDriveRootList;
import com.garsato.cloud.skydrive.CSkyDriveSignInProcess;
import com.microsoft.live.LiveAuthClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * J23: the OneDrive screen over the Live SDK stand-in, whose account is a temporary folder: sign in
 * and browse, download, upload, share; then the rules sign-in, upload and unlink rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class OneDriveTest {

    /**
     * JUnit gives each test a new empty folder and deletes it afterward, so files from one test
     * never show up in another's listing.
     */
    @Rule
    public TemporaryFolder drive = new TemporaryFolder();
    /**
     * The gateway's feature string from before the test, kept so restore can put it back; without
     * that, every later test would see the edited string.
     */
    private String features;

    @Before
    public void oneDriveOffered() {
        features = Host.gateway().features;
        // String.replace inserts "#B29" before every "#BN". The tests then rely on the OneDrive
        // tile reaching featureList: open waits for it, and the upload test polls for it.
        Host.gateway().features = features.replace("#BN", "#B29#BN");
        // A fresh install: nobody signed in to OneDrive yet.
        CSkyDriveSignInProcess.mAuthClient = null;
        CGetSkyDriveRootList.liveConnectClient = null;
        // This flag lives on the object getSkyDriveRootList returns, not in a static field, so it
        // has to be reset on its own; otherwise a sign-in from an earlier test would carry over
        // into this one.
        CGetSkyDriveRootList.getSkyDriveRootList().isSkyDriveAuthenticated = false;
    }

    @After
    public void restore() {
        // Runs even when the test fails, so the edited feature string never leaks into other test
        // classes that use the same gateway.
        Host.gateway().features = features;
    }

    /** Taps OneDrive on the feature grid and returns the screen it opens. */
    static CSkyDriveActivity open(CFeatureActivity features) throws Exception {
        final GridView grid = (GridView) features.findViewById(R.id.gridFeature);
        final PojoFeature oneDrive = new PojoFeature(EFeature.OneDrive);
        // Needs both conditions: the feature must be in featureList for indexOf to find it, and
        // the adapter must have items for getView to work. The lookup depends on PojoFeature
        // equality, because a new instance is compared with the stored one.
        waitFor(() -> MainClass.getMainObj().featureList.contains(oneDrive) && grid.getAdapter().getCount() > 0);
        // Assumes the grid adapter shows the features in featureList order, so the list index is
        // also the adapter position.
        int at = MainClass.getMainObj().featureList.indexOf(oneDrive);
        // Inflates the tile for that position instead of looking for an on-screen child, so the
        // grid never needs a layout pass before the click.
        grid.getAdapter().getView(at, null, grid).findViewById(R.id.btnFeature).performClick();
        // setup() runs the activity through create, start and resume, so its sign-in and listing
        // start just as they would on a device.
        return Robolectric.buildActivity(CSkyDriveActivity.class, next(CSkyDriveActivity.class)).setup().get();
    }

    static Intent next(Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // screen. If nothing was started it returns null, and the next line fails.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static View row(CSkyDriveActivity screen, int i) {
        ListView list = (ListView) screen.findViewById(R.id.cloudList);
        // Passes no recycled view, so each call inflates a new row bound to the adapter's current
        // data. Callers re-read rows rather than keep an old view.
        return list.getAdapter().getView(i, null, list);
    }

    /** The list as shown: "name|type" per row. */
    static List<String> rows(CSkyDriveActivity screen) {
        List<String> rows = new ArrayList<>();
        // Reads the count on each pass through the loop. A folder row has an empty type, so it
        // yields entries like "Docs|", while a file yields "beach|jpg".
        for (int i = 0; i < ((ListView) screen.findViewById(R.id.cloudList)).getAdapter().getCount(); i++) {
            View row = row(screen, i);
            rows.add(((TextView) row.findViewById(R.id.fileName)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.fileType)).getText());
        }
        return rows;
    }

    /** Taps the file in row i and returns the file options it opens. */
    static CFileOptionDialogCloud fileOptions(CSkyDriveActivity screen, int i) throws Exception {
        row(screen, i).performClick();
        // The tap may open the dialog after it returns, so this waits until the latest dialog is
        // the options dialog and is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CFileOptionDialogCloud && ShadowDialog.getLatestDialog().isShowing());
        return (CFileOptionDialogCloud) ShadowDialog.getLatestDialog();
    }

    /**
     * Writes a local image and offers it for upload as a long press in the album grid does
     * (CCustomSelectedAlbumAdapter). Returns the OneDrive button of the dialog.
     */
    static View offerUpload(BaseActivity screen, File image, byte[] bytes) throws Exception {
        // Creates missing parent folders, such as DCIM under external storage. Files.write
        // replaces an existing file, so offering the same image twice rewrites it harmlessly.
        Files.createDirectories(image.getParentFile().toPath());
        Files.write(image.toPath(), bytes);
        FileUploadingInfo upload = new FileUploadingInfo();
        upload.setFileNameWithExt(image.getName());
        upload.setFilePath(image.getPath());
        upload.setPosition(0);
        // Shows the upload dialog directly with the same FileUploadingInfo the album grid would
        // build. ShadowDialog then reports it as the latest dialog.
        new CNotificationDialogForUploadFile(screen, upload).show();
        View oneDrive = ShadowDialog.getLatestDialog().findViewById(R.id.skydrivebtn);
        // Fails here if the button is hidden, rather than letting the caller click a view the user
        // could not see.
        assertEquals(View.VISIBLE, oneDrive.getVisibility());
        return oneDrive;
    }

    @Test
    public void signInListsTheDriveAFolderOpensAndBackReturns() throws Exception {
        // Creates the folder Docs holding a two-byte report.pdf. The listing is expected to put
        // the folder before beach.jpg.
        Files.write(drive.newFolder("Docs").toPath().resolve("report.pdf"), new byte[] {1, 2});
        Files.write(drive.newFile("beach.jpg").toPath(), new byte[] {3});
        // Set before open, because the sign-in reads this path when the screen starts.
        System.setProperty(LiveAuthClient.FOLDER, drive.getRoot().getPath());

        final CSkyDriveActivity screen = open(login("one14a"));
        waitFor(() -> rows(screen).equals(Arrays.asList("Docs|", "beach|jpg")));
        // Back is hidden at the root and shows only inside a folder, as the next steps check.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnBack).getVisibility());

        row(screen, 0).performClick();
        waitFor(() -> rows(screen).equals(Arrays.asList("report|pdf")));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnBack).getVisibility());

        screen.findViewById(R.id.btnBack).performClick();
        waitFor(() -> rows(screen).equals(Arrays.asList("Docs|", "beach|jpg")));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnBack).getVisibility());
        screen.findViewById(R.id.closepic).performClick();
    }

    /**
     * A failed sign-in returns to the grid and the next visit signs in; folders are told by their
     * type, not by a missing extension, and photos show name and type; unlink signs out.
     */
    @Test
    public void signInFailureFolderTypesAndUnlink() throws Exception {
        // Points at a subfolder that does not exist, which this test expects to fail the sign-in.
        // The app then returns to the feature grid and shows the "cancelled" toast.
        System.setProperty(LiveAuthClient.FOLDER, new File(drive.getRoot(), "none").getPath());
        open(login("one14b"));
        // peekNextStartedActivity leaves the intent in place, so next() can still take it on the
        // following line.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        CFeatureActivity grid = Robolectric.buildActivity(CFeatureActivity.class, next(CFeatureActivity.class)).setup().get();
        assertEquals(grid.getString(R.string.SKYDRIVE_USER_CANCELLED_THE_LOGIN_OPERATION), ShadowToast.getTextOfLatestToast());

        // A folder whose name contains a dot must still show with an empty type. The expected rows
        // leave README and notes.txt out and list only the folder and beach.jpg.
        drive.newFolder("Trip.2024");
        drive.newFile("README");
        drive.newFile("notes.txt");
        Files.write(drive.newFile("beach.jpg").toPath(), new byte[] {3});
        System.setProperty(LiveAuthClient.FOLDER, drive.getRoot().getPath());
        // Reuses the grid the failed sign-in returned to, so this second visit starts from the
        // state that failure left.
        final CSkyDriveActivity screen = open(grid);
        waitFor(() -> rows(screen).equals(Arrays.asList("Trip.2024|", "beach|jpg")));

        // Logout shows only once the sign-in has finished, so the click below acts on a signed-in
        // session.
        waitFor(() -> screen.findViewById(R.id.logout).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.logout).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        grid = Robolectric.buildActivity(CFeatureActivity.class, next(CFeatureActivity.class)).setup().get();
        assertEquals(grid.getString(R.string.SKYDRIVE_LOGGED_OUT), ShadowToast.getTextOfLatestToast());
        // Unlinking must clear the static client as well, or a later visit would reuse the old
        // session.
        assertNull(CGetSkyDriveRootList.liveConnectClient);
        grid.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void downloadSavesTheFileAndItJoinsTheMediaLists() throws Exception {
        // 100000 bytes from a fixed seed give the same content every run, so the byte-for-byte
        // comparison below is repeatable.
        byte[] photo = new byte[100000];
        new Random(23).nextBytes(photo);
        Files.write(drive.newFile("beach.jpg").toPath(), photo);
        System.setProperty(LiveAuthClient.FOLDER, drive.getRoot().getPath());
        final CSkyDriveActivity screen = open(login("one14c"));
        waitFor(() -> rows(screen).equals(Arrays.asList("beach|jpg")));

        fileOptions(screen, 0).findViewById(R.id.download_file).performClick();
        // The download lands under external storage in SkyDrive/ and keeps the drive's file name.
        final File copy = new File(Environment.getExternalStorageDirectory(), "SkyDrive/beach.jpg");
        // Waits until the saved copy's absolute path is in mediaImageList, which shows the
        // download has finished and been added to the local media lists.
        waitFor(() -> MainClass.getMainObj().mediaImageList.stream().anyMatch(i -> copy.getAbsolutePath().equals(i.getImagePath())));
        assertArrayEquals(photo, Files.readAllBytes(copy.toPath()));
        // Once the download is done, its entry must leave the downloading list.
        assertTrue(CGetSkyDriveRootList.getSkyDriveRootList().downloadingFileListForSkyDrive.isEmpty());
        screen.findViewById(R.id.closepic).performClick();
    }

    /** Not signed in yet: the upload waits for the sign-in, then OneDrive shows with the file. */
    @Test
    public void aLongPressedImageUploadsAfterSignIn() throws Exception {
        // Set before login because no screen opens here; the sign-in happens only when the upload
        // asks for it.
        System.setProperty(LiveAuthClient.FOLDER, drive.getRoot().getPath());
        final CFeatureActivity grid = login("one14d");
        waitFor(() -> MainClass.getMainObj().featureList.contains(new PojoFeature(EFeature.OneDrive)));
        byte[] photo = {4, 5, 6};
        // Clicking OneDrive while signed out does not upload at once; the toast checked below says
        // the upload waits for the sign-in.
        offerUpload(grid, new File(Environment.getExternalStorageDirectory(), "DCIM/party.jpg"), photo).performClick();
        assertEquals(grid.getString(R.string.CNOTIFICATIONDIALOGFORUPLOADFILE_UPLOAD_FILE_AFTER_AUTHETICATION),
                ShadowToast.getTextOfLatestToast());

        // The success toast is the file name followed by the success string, e.g. "party.jpg" plus
        // SKYDRIVE_UPLOADED_SUCCESSFULLY.
        waitFor(() -> ("party.jpg" + grid.getString(R.string.SKYDRIVE_UPLOADED_SUCCESSFULLY)).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(photo, Files.readAllBytes(new File(drive.getRoot(), "party.jpg").toPath()));
        // After the upload, the app started the drive screen itself, so it is built from that
        // intent instead of through open.
        final CSkyDriveActivity screen = Robolectric.buildActivity(CSkyDriveActivity.class, next(CSkyDriveActivity.class)).setup().get();
        waitFor(() -> rows(screen).equals(Arrays.asList("party|jpg")));
        screen.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void shareMailsALinkToTheFile() throws Exception {
        // A mail app must be installed for sharing to start a chooser.
        Host.installMailApp();
        File report = drive.newFile("report.pdf");
        System.setProperty(LiveAuthClient.FOLDER, drive.getRoot().getPath());
        final CSkyDriveActivity screen = open(login("one14e"));
        waitFor(() -> rows(screen).equals(Arrays.asList("report|pdf")));

        fileOptions(screen, 0).findViewById(R.id.share_file).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real mail intent in EXTRA_INTENT; the link is in that intent's
        // text.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The text must hold the file's URI inside double quotes. On failure the whole text is
        // shown as the assertion message.
        assertTrue(text, text.contains("\"" + report.toURI() + "\""));
        screen.findViewById(R.id.closepic).performClick();
    }

    /** Signed in, a long-pressed image uploads at once, and not again while it is uploading. */
    @Test
    public void signedInAnImageUploadsAtOnceAndNotTwiceWhileUploading() throws Exception {
        System.setProperty(LiveAuthClient.FOLDER, drive.getRoot().getPath());
        final CSkyDriveActivity screen = open(login("one14f"));
        // Waits for logout to show, proof the sign-in has finished, so the upload starts at once
        // instead of waiting.
        waitFor(() -> screen.findViewById(R.id.logout).getVisibility() == View.VISIBLE);
        File image = new File(Environment.getExternalStorageDirectory(), "DCIM/cake.jpg");
        byte[] photo = {1, 2, 3};
        offerUpload(screen, image, photo).performClick();
        // The second offer comes while the first upload is still in the uploading list, so the app
        // refuses it with the FILE_UPLOADING toast instead of starting it twice.
        offerUpload(screen, image, photo).performClick();
        assertEquals(screen.getString(R.string.CNOTIFICATIONDIALOGFORUPLOADFILE_FILE_UPLOADING), ShadowToast.getTextOfLatestToast());

        // The uploading list empties when the upload ends, which is what lets the same file be
        // offered again later.
        waitFor(() -> CGetSkyDriveRootList.getSkyDriveRootList().uploadingFileListForSkyDrive.isEmpty());
        assertEquals("cake.jpg" + screen.getString(R.string.SKYDRIVE_UPLOADED_SUCCESSFULLY), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(photo, Files.readAllBytes(new File(drive.getRoot(), "cake.jpg").toPath()));

        // A failed upload leaves the list too, with its reason shown.
        File gone = new File(Environment.getExternalStorageDirectory(), "DCIM/gone.jpg");
        // offerUpload writes the file so the dialog opens normally. Deleting it before the click
        // makes the upload itself fail.
        View upload = offerUpload(screen, gone, photo);
        gone.delete();
        upload.performClick();
        // String.valueOf turns a missing toast text into "null" instead of throwing. The check
        // wants both a toast naming the file and an empty uploading list.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("gone.jpg")
                && CGetSkyDriveRootList.getSkyDriveRootList().uploadingFileListForSkyDrive.isEmpty());
        screen.findViewById(R.id.closepic).performClick();
    }
}
