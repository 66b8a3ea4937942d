/*
 * Drives a OneDrive browser whose listing and folder stack live in the shared CGetSkyDriveRootList
 * instance. onCreate clears the stack, sets up the list, back and unlink views, and then starts
 * the sign-in. Notifications from the sign-in and listing reach update as strings and come back
 * through hRefresh as codes 2141 to 2143. mPrevFolderIds holds the chain of opened folders, so its
 * size decides whether back stays inside OneDrive or leaves it. Unlink stays hidden until
 * ALLOWUNLINK arrives.
 */
package com.Welnonex.collab8;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Adapter.SkyDriveAdapter;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.skydrive.CGetSkyDriveRootList;
import com.garsato.cloud.skydrive.CSkyDriveSignInProcess;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveStatus;

import java.util.Observable;

/**
 * Browses the user's OneDrive: signs in through CSkyDriveSignInProcess, which loads the root
 * folder into CGetSkyDriveRootList.listOfSkyDrive, shown by SkyDriveAdapter. A folder row opens
 * that folder; back returns through mPrevFolderIds and, at the root, to the feature grid. Unlink
 * appears once signed in and signs out of OneDrive.
 */
public class CSkyDriveActivity extends BaseActivity {

    private SkyDriveAdapter skyDriveAdapter;
    private CGetSkyDriveRootList skyDriveRootList;
    private View back, unlink;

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

        // The listing object is shared, so its data and stack carry over from an earlier visit
        // until cleared below.
        skyDriveRootList = CGetSkyDriveRootList.getSkyDriveRootList();
        // Every visit starts at the root folder.
        skyDriveRootList.mPrevFolderIds.clear();
        skyDriveAdapter = new SkyDriveAdapter(this);
        ((ListView) findViewById(R.id.cloudList)).setAdapter(skyDriveAdapter);
        back = findViewById(R.id.btnBack);
        unlink = findViewById(R.id.logout);
        ((TextView) findViewById(R.id.txtCloudType)).setText(R.string.MODULE_NAME_SKY_DRIVE);
        ((Button) unlink).setText(R.string.LAYOUT_CLOUD_UNLINK);
        // INVISIBLE, not GONE, keeps the button's place in the layout until code 2143 shows it.
        unlink.setVisibility(View.INVISIBLE);
        // This screen has no refresh button.
        findViewById(R.id.imgRefresh).setVisibility(View.GONE);
        back.setOnClickListener(this);
        unlink.setOnClickListener(this);

        // Sign-in runs last, after every view it may update is set up.
        new CSkyDriveSignInProcess(this).loginSkyDrive();
    }

    /**
     * Inside a folder, back loads the folder before it (loadFolder pushes it again); at the root it
     * leaves for the feature grid, and a sign-in still running does not go on to the login.
     */
    @Override
    public void onBackPressed() {
        // A size above one means a folder below the root is open. E.g. with root, A, B (size 3), B
        // is popped, A is popped and loaded, and loadFolder pushes A back, leaving size 2.
        if (skyDriveRootList.mPrevFolderIds.size() > 1) {
            skyDriveRootList.mPrevFolderIds.pop();
            skyDriveRootList.loadFolder(this, skyDriveRootList.mPrevFolderIds.pop());
        } else {
            main.blockSkyDriveLogin = true;
            super.onBackPressed();
            main.setFeatureView(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnBack) {
            // The on-screen back button runs the same logic as the system back key.
            onBackPressed();
        } else if (view.getId() == R.id.logout) {
            unlink();
        } else {
            super.onClick(view);
        }
    }

    /**
     * Signs out of OneDrive, forgets the client and the listing, and returns to the feature grid.
     */
    private void unlink() {
        // The shared fields are reset only when logout completes; on an error only a toast is
        // shown and the session state is left as it was.
        CSkyDriveSignInProcess.mAuthClient.logout(new LiveAuthListener() {

            public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
                CGetSkyDriveRootList.liveConnectClient = null;
                skyDriveRootList.isSkyDriveAuthenticated = false;
                skyDriveRootList.listOfSkyDrive.clear();
                CollabUtility.showToastLong(CSkyDriveActivity.this,
                        CollabUtility.getResourceString(CSkyDriveActivity.this, R.string.SKYDRIVE_LOGGED_OUT));
                main.setFeatureView(CSkyDriveActivity.this);
            }

            public void onAuthError(LiveAuthException exception, Object userState) {
                CollabUtility.showToastLong(CSkyDriveActivity.this, exception.getMessage());
            }
        });
    }

    @Override
    protected void onRefresh(int what) {
        switch (what) {
            case 2141:
                skyDriveAdapter.notifyDataSetChanged();
                break;
            case 2142:
                // Back is shown only when there is a folder to return to.
                back.setVisibility(skyDriveRootList.mPrevFolderIds.size() > 1 ? View.VISIBLE : View.INVISIBLE);
                break;
            case 2143:
                unlink.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * The header's notifications are handled by BaseActivity; the listing's, its progress, the
     * back button's and unlink's here.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Downloads and file-list changes redraw the list the same way a new listing does.
        if (data.equals("SKYDRIVEADAPTERUPDATE") || data.equals("DOWNLOADINGFILE") || data.equals("UpdateFileList")) {
            hRefresh.sendEmptyMessage(2141);
        } else if (data.equals("BACKBUTTONVISIBLE")) {
            hRefresh.sendEmptyMessage(2142);
        } else if (data.equals("ALLOWUNLINK")) {
            hRefresh.sendEmptyMessage(2143);
        }
    }
}
