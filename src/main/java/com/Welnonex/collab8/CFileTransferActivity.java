/*
 * Lists file transfers and keeps their progress moving. onCreate attaches the screen to main,
 * registers it with the XMPP transfer manager and binds CFileTransferAdapter to the list view.
 * Transfer threads call notifyListUpdate when the list changes and updateRowItem for a row's
 * progress. Each path keeps at most one message pending, REFRESH_LIST or REFRESH_ROWS, and
 * onRefresh handles it by rebinding the whole list or by running the latest update of each row.
 */
package com.Welnonex.collab8;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Adapter.CFileTransferAdapter;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.xmppfiletransfer.CXmppFileTransferManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lists the files sent and received over XMPP and from the gateway's cloud, with accept, open and
 * cancel, under the shared header. The transfer threads report through
 * UIFileTransferUpdateListener, so every change they make is applied on the main thread.
 */
public class CFileTransferActivity extends BaseActivity implements CXmppFileTransferManager.UIFileTransferUpdateListener {

    private static final int REFRESH_LIST = 2030;
    private static final int REFRESH_ROWS = 2031;

    private CFileTransferAdapter fileTransferAdapter;
    /**
     * Holds the latest pending update for each progress bar; a new report for the same bar
     * replaces the old one, so if 10%, 11% and 12% arrive before the main thread runs, only 12% is
     * drawn. It is concurrent because transfer threads write it while the main thread drains it.
     */
    private final Map<ProgressBar, Runnable> rowUpdates = new ConcurrentHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_cfile_transfer);
        main = MainClass.getMainObj();
        main.currentContext = this;
        main.chkcurrentActivity = this;
        main.addObserver(this);
        main.registerPacketListener();
        setDetecting(true);
        setHeader();
        // Registered first, so a change made while the list is built still refreshes it.
        main.getXMPPTransferManager().registerUIUpdateListener(this);
        ListView fileList = (ListView) findViewById(R.id.file_loading_list);
        fileTransferAdapter = new CFileTransferAdapter(this, fileList);
        fileList.setAdapter(fileTransferAdapter);
    }

    /**
     * Back leads to the feature grid, as the screen that opened this one was finished.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        main.setFeatureView(this);
    }

    @Override
    protected void onRefresh(int what) {
        if (what == REFRESH_LIST) {
            fileTransferAdapter.notifyDataSetChanged();
        } else if (what == REFRESH_ROWS) {
            for (ProgressBar row : rowUpdates.keySet()) {
                // Each entry is removed before it runs, so it runs only once. A report put after
                // its removal waits for the next message, which updateRowItem queues because none
                // is pending by then.
                Runnable update = rowUpdates.remove(row);
                if (update != null) {
                    update.run();
                }
            }
        }
    }

    /**
     * The transfer threads call this on every turn of their loops, so one refresh at a time is
     * queued.
     */
    @Override
    public void notifyListUpdate() {
        if (!hRefresh.hasMessages(REFRESH_LIST)) {
            hRefresh.sendEmptyMessage(REFRESH_LIST);
        }
    }

    /**
     * Moves one row's progress without rebinding the list. The views are those the row handed to
     * its transfer, so they are null until the row has been shown. Only the latest values of each
     * row wait for the main thread.
     */
    @Override
    public void updateRowItem(final ProgressBar pbProgress, final int progress, final TextView tvprogress,
                              final TextView tvwritten, final long datawritten) {
        if (pbProgress == null || tvprogress == null || tvwritten == null) {
            return;
        }
        rowUpdates.put(pbProgress, new Runnable() {
            @Override
            public void run() {
                // The bar is set one above the reported percentage: a report of 49 puts the bar at
                // 50 while the text reads 49%.
                pbProgress.setProgress(progress + 1);
                tvprogress.setText(progress + "%");
                tvwritten.setText(CollabUtility.readableFileSize(CollabUtility.parseIntToLong(datawritten)));
            }
        });
        if (!hRefresh.hasMessages(REFRESH_ROWS)) {
            hRefresh.sendEmptyMessage(REFRESH_ROWS);
        }
    }
}
