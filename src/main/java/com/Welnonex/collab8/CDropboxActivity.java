/*
 * Lists, navigates and manages a Dropbox folder through DropBoxAdapter, whose RetrieveDropBoxList
 * task loads main.currentFolder. onCreate starts at the root and either lists it at once or starts
 * sign-in; onResume completes sign-in when the session reports success. Folder changes, back and
 * refresh all end in loadCurrentFolder, and the BACKBUTTONVISIBLE, DOWNLOADINGFILE and
 * UpdateFileList notifications reach update, which passes them to onRefresh through hRefresh.
 */
package com.Welnonex.collab8;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Adapter.DropBoxAdapter;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.garsato.cloud.FileDownloadingInfo;
import com.garsato.cloud.PojoCloudFile;
import com.garsato.cloud.dropbox.CDropBoxAuthentication;

import java.util.Observable;

/**
 * Browses the user's Dropbox: folders, download, upload and share. The session comes from
 * MainClass.dropBoxAuthentication with the stored token; without one the Dropbox sign-in runs and
 * onResume stores the token it hands back. main.currentFolder is the folder shown.
 */
public class CDropboxActivity extends BaseActivity {

    private static final String Tag = CDropboxActivity.class.getName();
    private DropBoxAdapter dropBoxAdapter;
    private Button btnBack;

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

        ((TextView) findViewById(R.id.txtCloudType)).setText(R.string.LAYOUT_CLOUD_DROP_BOX);
        Button unlink = (Button) findViewById(R.id.logout);
        unlink.setText(R.string.DROPBOX_SET_TEXT_UNLINK);
        unlink.setOnClickListener(this);
        findViewById(R.id.imgRefresh).setOnClickListener(this);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        // Each opening starts at the root, so a folder left open earlier is not reused.
        main.currentFolder = new FileDownloadingInfo(PojoCloudFile.DriveType.DropBox);
        main.currentFolder.setFilePath("/");
        dropBoxAdapter = new DropBoxAdapter(this);
        ((ListView) findViewById(R.id.cloudList)).setAdapter(dropBoxAdapter);

        // A failed check shows why and finishes this screen.
        MainClass.dropBoxAuthentication.checkAppKeySetup(this);
        if (isFinishing()) {
            return;
        }
        AndroidAuthSession session = MainClass.dropBoxAuthentication.buildSessionForDropBox(this);
        // The API is kept in a static field so onResume can find the session again after sign-in
        // returns, and so unlinking can reach it.
        CDropBoxAuthentication.dropBoxApi = new DropboxAPI<AndroidAuthSession>(session);
        if (session.isLinked()) {
            loadCurrentFolder();
        } else {
            // Sign-in leaves this screen; the first listing then waits for onResume.
            session.startAuthentication(this);
        }
    }

    /**
     * Back from the Dropbox sign-in: its token is taken into the session and stored, then the
     * root folder is listed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // dropBoxApi is null after unlinking or when onCreate stopped early at the key check, and
        // then there is no session to finish.
        if (CDropBoxAuthentication.dropBoxApi == null) {
            return;
        }
        AndroidAuthSession session = CDropBoxAuthentication.dropBoxApi.getSession();
        if (session.authenticationSuccessful()) {
            try {
                // finishAuthentication must run before the token pair can be read.
                session.finishAuthentication();
                AccessTokenPair tokens = session.getAccessTokenPair();
                MainClass.dropBoxAuthentication.storeKeys(tokens.key, tokens.secret, this);
                MainClass.dropBoxAuthentication.setLoggedIn(true);
                loadCurrentFolder();
            } catch (IllegalStateException e) {
                Log.e(Tag, "Dropbox sign-in failed", e);
                CollabUtility.showToastLong(this, CollabUtility.getResourceString(this, R.string.DROPBOX_AUTHENTICATION_ERROR));
            }
        }
    }

    private void loadCurrentFolder() {
        // A new task is made on each call, since an AsyncTask can be executed only once.
        dropBoxAdapter.new RetrieveDropBoxList().execute(main.currentFolder);
    }

    /** Opens the parent of the folder shown; the back button hides again at the root. */
    private void openParentFolder() {
        String path = main.currentFolder.getFilePath();
        // Cuts at the last slash: /Docs/Work gives /Docs with back shown; /Docs gives an empty
        // string, which becomes / with back hidden.
        String parent = path.substring(0, path.lastIndexOf('/'));
        main.currentFolder.setFilePath(parent.length() == 0 ? "/" : parent);
        btnBack.setVisibility(parent.length() == 0 ? View.INVISIBLE : View.VISIBLE);
        loadCurrentFolder();
    }

    @Override
    public void onBackPressed() {
        // Back climbs one folder at a time and leaves the screen only from the root.
        if (!"/".equals(main.currentFolder.getFilePath())) {
            openParentFolder();
            return;
        }
        super.onBackPressed();
        main.setFeatureView(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                openParentFolder();
                break;
            case R.id.imgRefresh:
                loadCurrentFolder();
                break;
            case R.id.logout:
                // Unlinking forgets the token here and in the stored preferences.
                CDropBoxAuthentication.dropBoxApi.getSession().unlink();
                MainClass.dropBoxAuthentication.clearKeys(this);
                MainClass.dropBoxAuthentication.setLoggedIn(false);
                // With dropBoxApi null, onResume skips its sign-in check.
                CDropBoxAuthentication.dropBoxApi = null;
                // The shared file list is emptied so no entries from this account stay in main.
                main.listOfCloudFile.clear();
                CollabUtility.showToastLong(this, CollabUtility.getResourceString(this, R.string.DROPBOX_LOGGED_OUT));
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
            case 2051:
                // Code 2051 comes from BACKBUTTONVISIBLE in update.
                btnBack.setVisibility(View.VISIBLE);
                break;
            case 2052:
                // Code 2052 covers both download progress and a new file list, since either
                // changes what the adapter draws.
                dropBoxAdapter.notifyDataSetChanged();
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
            hRefresh.sendEmptyMessage(2051);
        } else if (data.equals("DOWNLOADINGFILE") || data.equals("UpdateFileList")) {
            hRefresh.sendEmptyMessage(2052);
        }
    }
}
