/*
 * Shows a grid of third-party shortcut entries that are held on the shared MainClass object, and
 * refreshes it when that list changes. onCreate makes this activity the current context and an
 * observer of main, binds the adapter, and opens a loading dialog if the list is still empty. When
 * update receives "THIRDPARTYLISTUPDATE", it closes that dialog and posts message 2019 to
 * hRefresh. onRefresh matches 2019 and redraws the grid.
 */
package com.Welnonex.collab8;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Adapter.CCustomThirdPartyAppAdapter;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Showdial;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.util.Observable;
import java.util.Observer;

public class CThirdPartyShortcutActivity extends BaseActivity implements View.OnClickListener,Observer {
    CCustomThirdPartyAppAdapter thirdPartyAdapter ;
    GridView thirdPartyGridView ;

    private static final String Tag = CThirdPartyShortcutActivity.class.getName();

    @Override
    protected void onRefresh(int what) {
        // Only code 2019, the one update posts, reloads the adapter; every other code is ignored.
        switch (what) {
                case 2019:
                    thirdPartyAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
        }
    }

    /**
     * This function is called on Activity is back pressed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        main.setFeatureView(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        Log.e("CFeatureActivity", "onConfigurationChanged");
        // Only sets a flag on the shared main object; nothing in this activity is rebuilt here.
        main.setUIChanged(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Used to Prevents the Activity from being About to Sleep
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_cthirdpartyinput);
        // main must be fetched before these lines, because the fields set below live on it.
        main=MainClass.getMainObj();
        main.currentContext = this;
        //Indicating this activity is in active state.
        main.chkcurrentActivity = this;
        //To Check with the LC Observer updates
        main.addObserver(this);
        //Packet Listener
        main.registerPacketListener();

        setDetecting(true);
        setHeader();
        thirdPartyGridView = (GridView) findViewById(R.id.gridThirdPartyAppFeature);
        thirdPartyAdapter = new CCustomThirdPartyAppAdapter(this);
        thirdPartyGridView.setAdapter(thirdPartyAdapter);


        Log.v("CThirdPartyAppShortcut","Size of thirdPartyFeatureList is "+ main.thirdPartyFeatureList.size() );

        // An empty list means the entries have not arrived yet, so a wait dialog stays up until
        // update dismisses it.
        if(main.thirdPartyFeatureList.size()<=0)
        {
            Showdial showDial = new Showdial(CThirdPartyShortcutActivity.this, 0);
            // The dialog is stored on MainClass so that update can later find and close it.
            MainClass.getMainObj().setShowDial(showDial);
            MainClass.getMainObj().getShowDial().setMessage(CollabUtility.getResourceString(CThirdPartyShortcutActivity.this,R.string.DRIVE_ADAPTER_LOADING_PLEASE_WAIT));
            MainClass.getMainObj().getShowDial().show();
        }

    }

    /**
     * The header's notifications are handled by BaseActivity; the shortcut list's here.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data.equals("THIRDPARTYLISTUPDATE"))
        {
            Log.v("CThirdPartyAppShortcut"," THIRDPARTYLISTUPDATE on handler is called  ");
            // If the list was already filled in onCreate, no dialog may exist, hence the null and
            // isShowing checks.
            if(MainClass.getMainObj().getShowDial() != null && MainClass.getMainObj().getShowDial().isShowing()) {
                MainClass.getMainObj().getShowDial().dismiss();
            }
            hRefresh.sendEmptyMessage(2019);

        }
    }
}
