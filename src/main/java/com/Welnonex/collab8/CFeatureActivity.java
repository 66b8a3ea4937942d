/*
 * Shows the session's features as a grid and keeps it current. onCreate attaches this screen to
 * the shared main object as current activity and observer, and binds FeatureGridAdapter straight
 * to main.featureList, so later changes to that list appear once the adapter is told. A feature
 * list update or a poll start or stop, reported through update, is passed on as refresh 2030,
 * which onRefresh turns into notifyDataSetChanged.
 */
package com.Welnonex.collab8;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.GridView;

import com.Adapter.FeatureGridAdapter;
import com.CalraDor.collab8.MainClass;

import java.util.Observable;

/**
 * The feature grid of a session, under the shared header. The grid follows main.featureList,
 * which the gateway's SetFeature fills and its PollStarted / PollStoped add the Poll button to and
 * remove it from.
 */
public class CFeatureActivity extends BaseActivity {

    private FeatureGridAdapter featureGridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_cfeature);
        main = MainClass.getMainObj();
        main.currentContext = this;
        main.chkcurrentActivity = this;
        main.addObserver(this);
        main.registerPacketListener();
        setDetecting(true);
        setHeader();
        featureGridAdapter = new FeatureGridAdapter(main.featureList);
        ((GridView) findViewById(R.id.gridFeature)).setAdapter(featureGridAdapter);
    }

    @Override
    protected void onRefresh(int what) {
        if (what == 2030) {
            featureGridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Observers can be called from other threads, so the grid is not touched here but through
        // a message to hRefresh.
        if (data.equals("FEATURELISTUPDATE") || data.equals(MainClass.POLL_EVENT.PollStarted.getName())
                || data.equals(MainClass.POLL_EVENT.PollStopped.getName())) {
            hRefresh.sendEmptyMessage(2030);
        }
    }
}
