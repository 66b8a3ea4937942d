/*
 * Tests the Dropbox feature against a local DropboxServer that serves the FOLDER directory over
 * HTTPS. servers() makes sure the gateway offers the DropBox feature and publishes the server's
 * address in the dropbox.server property. dropboxFolder then rebuilds the folder before each test,
 * so every test starts from the same two entries. openDropbox walks the whole path: login, tap on
 * the feature grid, CDropboxActivity, AuthActivity sign-in, resume, and a listing of two rows. The
 * tests then drive file options, upload, share and unlink and check the files on both sides. Lists
 * are measured and laid out by hand because a ListView only creates child rows during layout.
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

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.dropbox.client2.android.AuthActivity;
import com.garsato.cloud.CFileOptionDialogCloud;
import com.garsato.cloud.CNotificationDialogForUploadFile;
import com.garsato.cloud.FileUploadingInfo;
import com.garsato.cloud.dropbox.CDropBoxAuthentication;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Random;

import dropbox.DropboxServer;

/**
 * J21: Dropbox against the Dropbox stand-in, whose folder holds a folder Photos (with beach.jpg)
 * and agenda.pdf: sign in and browse, download, upload, e-mail a share link; then the rules the
 * file options, the upload and the unlink rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

    /**
     * A relative path under the working directory. It is the server's content and is deleted and
     * rewritten before each test.
     */
    private static final File FOLDER = new File("target/dropbox-standin");
    private static DropboxServer server;

    @BeforeClass
    public static void servers() throws Exception {
        Host.gateway();
        // The feature is appended with its '#' separator only when missing, so repeated runs never
        // add it twice.
        if (!Host.gateway().features.contains(EFeature.DropBox.toString())) {
            Host.gateway().features += "#" + EFeature.DropBox;
        }
        if (server == null) {
            // The null check starts the server only the first time. Port 0 lets it pick a free
            // port, which httpsPort() reports.
            server = new DropboxServer(FOLDER).start(new File("stubs/gateway"), 0);
        }
        // Set after start because the HTTPS port is only known once the server is listening.
        System.setProperty("dropbox.server", DropboxServer.HOST + ":" + server.httpsPort());
    }

    @Before
    public void dropboxFolder() throws Exception {
        // Deleting first removes what earlier tests left, such as an uploaded party.jpg or a
        // deleted agenda.pdf.
        FileUtils.deleteDirectory(FOLDER);
        FileUtils.writeByteArrayToFile(new File(FOLDER, "agenda.pdf"), bytes(3000));
        FileUtils.writeByteArrayToFile(new File(FOLDER, "Photos/beach.jpg"), bytes(5000));
    }

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        // Seeding with the size makes equal sizes give identical bytes and different sizes give
        // different content. This is why the byte comparisons can tell files apart.
        new Random(size).nextBytes(data);
        return data;
    }

    private static void layOut(AbsListView list) {
        // Lays the list out exactly 1000 by 5000 pixels, tall enough for every row, so
        // getChildCount covers all entries rather than none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
    }

    /** The names the Dropbox list shows, in order. */
    private static String shown(ListView list) {
        layOut(list);
        // Names are joined by single spaces and the trailing one is trimmed. A root listing reads
        // "Photos agenda", with names shown without extensions.
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.fileName)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    private static View row(ListView list, String name) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.fileName)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Throwing AssertionError makes a missing row fail the test with the missing name in the
        // message.
        throw new AssertionError(name + " not listed");
    }

    private static Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        // Each poll takes the next recorded activity start and consumes it. The first non-null one
        // is returned.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs in, taps Dropbox on the feature grid and signs in; returns the screen listing the root. */
    private static CDropboxActivity openDropbox(String nick) throws Exception {
        CFeatureActivity features = login(nick);
        ViewGroup grid = (ViewGroup) features.findViewById(R.id.gridFeature);
        waitFor(() -> ((AbsListView) grid).getAdapter().getCount() > 0);
        layOut((AbsListView) grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View button = grid.getChildAt(i).findViewById(R.id.btnFeature);
            // The tag is compared by identity, which works because EFeature.DropBox is a single
            // enum constant. Every cell carrying it is clicked.
            if (button.getTag() == EFeature.DropBox) {
                button.performClick();
            }
        }
        Intent intent = nextStarted();
        assertEquals(CDropboxActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume. During these the Dropbox screen starts the
        // sign-in activity, which the next lines pick up.
        ActivityController<CDropboxActivity> controller = Robolectric.buildActivity(CDropboxActivity.class, intent).setup();
        // The sign-in screen hands back a token from the stand-in, then the Dropbox screen resumes.
        Intent signIn = nextStarted();
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, signIn).setup().get();
        // The sign-in activity finishes on its own once it has a token from the server.
        waitFor(auth::isFinishing);
        // Pausing and resuming runs onResume again, where the screen finishes sign-in and loads
        // the root. The wait for two entries shows that listing completed.
        controller.pause().resume();
        ListView list = (ListView) controller.get().findViewById(R.id.cloudList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        return controller.get();
    }

    private static CFileOptionDialogCloud fileOptions(CDropboxActivity dropbox, String name) throws Exception {
        row((ListView) dropbox.findViewById(R.id.cloudList), name).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CFileOptionDialogCloud && ShadowDialog.getLatestDialog().isShowing());
        return (CFileOptionDialogCloud) ShadowDialog.getLatestDialog();
    }

    private static File downloaded(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Dropbox/" + name);
    }

    @Test
    public void signInListsTheDropboxAndAFolderOpensAndGoesBack() throws Exception {
        CDropboxActivity dropbox = openDropbox("dbx12a");
        ListView list = (ListView) dropbox.findViewById(R.id.cloudList);
        assertEquals("Photos agenda", shown(list));
        // After sign-in, the key is stored in the "prefs" preferences. The unlink test checks that
        // it is gone afterwards.
        assertTrue(dropbox.getSharedPreferences("prefs", 0).contains("YOUR_COLLAB8_DROPBOX_APP_KEY"));
        View back = dropbox.findViewById(R.id.btnBack);
        // The back button is hidden at the root and shown only inside a folder.
        assertEquals(View.INVISIBLE, back.getVisibility());

        row(list, "Photos").performClick();
        waitFor(() -> "beach".equals(shown(list)));
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        waitFor(() -> "Photos agenda".equals(shown(list)));
        assertEquals(View.INVISIBLE, back.getVisibility());
        dropbox.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void downloadSavesTheFileAndAddsItToTheMediaLists() throws Exception {
        CDropboxActivity dropbox = openDropbox("dbx12b");
        fileOptions(dropbox, "agenda").findViewById(R.id.download_file).performClick();
        File file = downloaded("agenda.pdf");
        MainClass main = MainClass.getMainObj();
        // The download counts as finished only when its absolute path appears in
        // mediaDocumentList. Only then are the bytes compared with the server's copy.
        waitFor(() -> main.mediaDocumentList.stream().anyMatch(d -> file.getAbsolutePath().equals(d.getDocPath())));
        assertArrayEquals(FileUtils.readFileToByteArray(new File(FOLDER, "agenda.pdf")), FileUtils.readFileToByteArray(file));
        // The toast is the name without its extension followed by the success text.
        assertEquals("agenda" + dropbox.getString(R.string.DROPBOX_DOWNLOAD_SUCCESSFULLY), ShadowToast.getTextOfLatestToast());
        dropbox.findViewById(R.id.closepic).performClick();
    }

    /** The upload dialog is opened as the photo album's long press opens it. */
    @Test
    public void aLongPressedImageUploadsToDropbox() throws Exception {
        CDropboxActivity dropbox = openDropbox("dbx12c");
        // The image is written under external storage first, so the upload dialog has a real file
        // to send.
        File image = new File(Environment.getExternalStorageDirectory(), "DCIM/party.jpg");
        FileUtils.writeByteArrayToFile(image, bytes(7000));
        FileUploadingInfo upload = new FileUploadingInfo();
        upload.setFileNameWithExt(image.getName());
        upload.setFilePath(image.getPath());
        upload.setPosition(0);
        new CNotificationDialogForUploadFile(dropbox, upload).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.dropboxbtn).performClick();
        // Both checks are needed: uploadingFileList is already empty before the upload is queued,
        // and only the success toast shows it finished.
        waitFor(() -> MainClass.getMainObj().uploadingFileList.isEmpty()
                && ("party.jpg" + dropbox.getString(R.string.DROPBOX_UPLOADED_SUCCESSFULLY)).equals(ShadowToast.getTextOfLatestToast()));
        // The file must reach the server folder under the same name with identical bytes.
        assertArrayEquals(FileUtils.readFileToByteArray(image), FileUtils.readFileToByteArray(new File(FOLDER, "party.jpg")));
        dropbox.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void shareMailsTheLinkToTheFile() throws Exception {
        // A mail app is installed so the share has somewhere to go, and the test reads the chooser
        // that wraps it.
        Host.installMailApp();
        CDropboxActivity dropbox = openDropbox("dbx12d");
        fileOptions(dropbox, "agenda").findViewById(R.id.share_file).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // (?s) lets .* span line breaks in the mail body. The link must be quoted and point at
        // /s/<id>/agenda.pdf on the server's HTTPS port.
        assertTrue(text, text.matches("(?s).*\"https://127\\.0\\.0\\.1:" + server.httpsPort() + "/s/\\w+/agenda\\.pdf\".*"));
        dropbox.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void openNeedsADownloadedCopyAFailedDownloadIsNoSuccessAndACopyIsNotOverwrittenUnasked() throws Exception {
        CDropboxActivity dropbox = openDropbox("dbx12e");
        MainClass main = MainClass.getMainObj();
        fileOptions(dropbox, "agenda").findViewById(R.id.open_file).performClick();
        // Open with no local copy only shows the not-found toast.
        assertEquals(dropbox.getString(R.string.CFileOptionDialogCloud_FILE_NOT_FOUND), ShadowToast.getTextOfLatestToast());

        // The file goes from Dropbox after it was listed: no success, no file, nothing listed.
        new File(FOLDER, "agenda.pdf").delete();
        // agenda.pdf is still listed but is gone from the server, so the download must fail.
        fileOptions(dropbox, "agenda").findViewById(R.id.download_file).performClick();
        // Checked at once: the download is queued during the tap, and the list empties again once
        // it has failed.
        assertFalse(main.downloadingFileList.isEmpty());
        waitFor(() -> main.downloadingFileList.isEmpty());
        assertEquals(dropbox.getString(R.string.CFileOptionDialogCloud_FILE_NOT_FOUND), ShadowToast.getTextOfLatestToast());
        assertFalse(downloaded("agenda.pdf").exists());
        // A failed download leaves no file and adds nothing to mediaDocumentList.
        assertTrue(main.mediaDocumentList.isEmpty());

        // A 10-byte local copy now exists, so the download tap must ask before overwriting it.
        FileUtils.writeByteArrayToFile(downloaded("agenda.pdf"), bytes(10));
        fileOptions(dropbox, "agenda").findViewById(R.id.download_file).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dropbox.getString(R.string.CFileOptionDialogCloud_FILE_ALREADY_EXIST_WANT_TO_OVERRIDE),
                shadowOf(ask).getMessage().toString());
        // The negative answer queues nothing and leaves the 10-byte copy in place.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(main.downloadingFileList.isEmpty());

        fileOptions(dropbox, "agenda").findViewById(R.id.open_file).performClick();
        // With a local copy present, open starts ACTION_VIEW with the pdf type and the downloaded
        // file's path.
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(downloaded("agenda.pdf").getAbsolutePath(), view.getData().getPath());
        dropbox.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void unlinkForgetsTheTokenAndUploadThenWaitsForSignIn() throws Exception {
        CDropboxActivity dropbox = openDropbox("dbx12f");
        // Logging out shows its toast, returns to CFeatureActivity, clears dropBoxApi and removes
        // the stored key.
        dropbox.findViewById(R.id.logout).performClick();
        assertEquals(dropbox.getString(R.string.DROPBOX_LOGGED_OUT), ShadowToast.getTextOfLatestToast());
        Intent next = nextStarted();
        assertEquals(CFeatureActivity.class.getName(), next.getComponent().getClassName());
        // The returned feature screen is built so that the upload dialog has an activity to run
        // in.
        CFeatureActivity features = Robolectric.buildActivity(CFeatureActivity.class, next).setup().get();
        assertNull(CDropBoxAuthentication.dropBoxApi);
        assertFalse(dropbox.getSharedPreferences("prefs", 0).contains("YOUR_COLLAB8_DROPBOX_APP_KEY"));

        File image = new File(Environment.getExternalStorageDirectory(), "DCIM/late.jpg");
        FileUtils.writeByteArrayToFile(image, bytes(100));
        FileUploadingInfo upload = new FileUploadingInfo();
        upload.setFileNameWithExt(image.getName());
        upload.setFilePath(image.getPath());
        Dialog dialog = new CNotificationDialogForUploadFile(features, upload);
        dialog.show();
        // After unlinking, the upload only shows the toast asking for sign-in. Nothing is queued
        // and nothing reaches the server.
        dialog.findViewById(R.id.dropboxbtn).performClick();
        assertEquals(features.getString(R.string.CNOTIFICATIONDIALOGFORUPLOADFILE_UPLOAD_FILE_AFTER_AUTHETICATION),
                ShadowToast.getTextOfLatestToast());
        assertTrue(MainClass.getMainObj().uploadingFileList.isEmpty());
        assertFalse(new File(FOLDER, "late.jpg").exists());
        features.findViewById(R.id.closepic).performClick();
    }
}
