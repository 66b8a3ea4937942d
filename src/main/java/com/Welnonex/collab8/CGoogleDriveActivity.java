/*
 * Browses Google Drive folders for the session. onCreate puts the shared GoogleDriveController
 * into main.googleDrive. If already signed in, it lists the root folder; otherwise it opens an
 * account chooser, and onActivityResult and SignIn carry the chosen account into a sign-in off the
 * main thread. Every listing goes through loadCurrentFolder, which lists the top of folderStack
 * and refreshes the back button. update turns the controller's notifications into refresh code
 * 2131 for the back button and 2132 for the list, and onRefresh applies them.
 */
package com.Welnonex.collab8;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Adapter.GoogleDriveListAdapter;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Showdial;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.PojoCloudFile;
import com.garsato.cloud.googledrive.GoogleDriveController;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.DriveScopes;

import java.util.Collections;
import java.util.Observable;

/**
 * Browses the user's Google Drive: folders, download, upload and share. Without a session the
 * user picks one of the device's Google accounts and signs in with it; then the root folder is
 * listed by GoogleDriveListAdapter from main.googleDrive.cloudFileList. Back returns through
 * folderStack and, at the root, to the feature grid; unlink signs out.
 */
public class CGoogleDriveActivity extends BaseActivity {

    private static final String Tag = CGoogleDriveActivity.class.getName();
    /**
     * Matched in onActivityResult; results for any other request code are ignored there.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 1301;
    private GoogleDriveListAdapter googleDriveListAdapter;
    private View btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_cloud);
        main = MainClass.getMainObj();
        main.currentContext = this;
        main.chkcurrentActivity = this;
        main.addObserver(this);
        main.registerPacketListener();
        setDetecting(true);
        setHeader();

        main.googleDrive = GoogleDriveController.getObj();
        ((TextView) findViewById(R.id.txtCloudType)).setText(R.string.GOOGLE_DRIVE_SET_TEXT);
        Button unlink = (Button) findViewById(R.id.logout);
        unlink.setText(R.string.LAYOUT_CLOUD_UNLINK);
        unlink.setOnClickListener(this);
        findViewById(R.id.imgRefresh).setOnClickListener(this);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        googleDriveListAdapter = new GoogleDriveListAdapter(this);
        ((ListView) findViewById(R.id.cloudList)).setAdapter(googleDriveListAdapter);

        if (main.googleDrive.getIsAuthenticated()) {
            // Every visit starts at the root folder.
            while (main.googleDrive.folderStack.size() > 1) {
                // The loop keeps exactly one entry, the bottom one: a stack of root, A and B pops
                // down to root.
                main.googleDrive.folderStack.pop();
            }
            loadCurrentFolder();
        } else {
            // The credential serves only to build the account chooser for the full Drive scope;
            // the chosen name is read back in onActivityResult.
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(),
                    Collections.singleton(DriveScopes.DRIVE));
            startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
        }
    }

    /**
     * The account chosen signs in; no choice returns to the feature grid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ACCOUNT_PICKER) {
            return;
        }
        // A cancelled picker, missing result data and a missing account name all give null here.
        String accountName = (resultCode == RESULT_OK && data != null) ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
        if (accountName == null) {
            CollabUtility.showToastLong(this, CollabUtility.getResourceString(this, R.string.GOOGLE_SELECT_CREATE_ACCOUNT));
            main.setFeatureView(this);
        } else {
            new SignIn().execute(accountName);
        }
    }

    private void loadCurrentFolder() {
        // Lists the folder on top of folderStack without popping it; the back-button refresh is
        // sent straight after execute, without waiting for the listing.
        main.googleDrive.new AsyncRetrieveFileList(this, PojoCloudFile.DriveType.GoogleDrive, true)
                .execute(main.googleDrive.folderStack.peek());
        hRefresh.sendEmptyMessage(2131);
    }

    @Override
    public void onBackPressed() {
        // Example: with root, A and B stacked, back lists A with the back button shown, a second
        // back lists the root with it hidden, and a third opens the feature grid.
        if (main.googleDrive.folderStack.size() > 1) {
            main.googleDrive.folderStack.pop();
            loadCurrentFolder();
            return;
        }
        super.onBackPressed();
        main.setFeatureView(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.imgRefresh:
                // Refresh before sign-in does nothing, as there is no folder to list.
                if (main.googleDrive.getIsAuthenticated()) {
                    loadCurrentFolder();
                }
                break;
            case R.id.logout:
                // main.googleDrive is taken from getObj again after logOut, so the next visit
                // checks getIsAuthenticated on what getObj returns then.
                main.googleDrive.logOut(true);
                main.googleDrive = GoogleDriveController.getObj();
                main.setFeatureView(this);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    protected void onRefresh(int what) {
        switch (what) {
            case 2131:
                // The back button shows only below the root, that is when more than one folder is
                // stacked.
                btnBack.setVisibility(main.googleDrive.folderStack.size() > 1 ? View.VISIBLE : View.INVISIBLE);
                break;
            case 2132:
                googleDriveListAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * The header's notifications are handled by BaseActivity; the list's and the back button's
     * here.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data.equals("BACKBUTTONVISIBLE")) {
            hRefresh.sendEmptyMessage(2131);
        } else if (data.equals("DOWNLOADINGFILE") || data.equals("UpdateFileList")) {
            hRefresh.sendEmptyMessage(2132);
        }
    }

    /**
     * Signs in with the chosen account behind a wait dialog, then lists the root folder; a failed
     * sign-in says so and returns to the feature grid.
     */
    private class SignIn extends AsyncTask<String, Void, Boolean> {

        private Showdial wait;

        @Override
        protected void onPreExecute() {
            wait = new Showdial(CGoogleDriveActivity.this, 0);
            wait.setMessage(CollabUtility.getResourceString(CGoogleDriveActivity.this, R.string.GOOGLE_DRIVE_AUTHENTICATION_PLEASE_WAIT));
            wait.show();
        }

        @Override
        protected Boolean doInBackground(String... accountName) {
            try {
                // Runs on the background thread; any exception here, not only a refused account,
                // counts as a failed sign-in.
                main.googleDrive.signIn(CGoogleDriveActivity.this, accountName[0]);
                return true;
            } catch (Exception e) {
                Log.e(Tag, "Google sign-in failed", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean signedIn) {
            // The wait dialog is closed before either outcome, because both relist the folder or
            // leave the screen.
            wait.dismiss();
            if (signedIn) {
                loadCurrentFolder();
            } else {
                CollabUtility.showToastLong(CGoogleDriveActivity.this,
                        CollabUtility.getResourceString(CGoogleDriveActivity.this, R.string.GOOGLE_AUTHENTICATION_FAILED));
                main.setFeatureView(CGoogleDriveActivity.this);
            }
        }
    }
}
