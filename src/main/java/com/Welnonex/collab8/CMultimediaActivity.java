/*
 * Wires the multimedia screen to the shared MainClass object. onCreate registers the activity as
 * main's observer, builds the three adapters and their views, and hooks the whole player bar to
 * one MultiMediaEventListener before it starts media loading. Notifications reach update as
 * strings. update turns them into message codes posted through hRefresh, and onRefresh matches
 * each code from 3001 to 3006 to a view change. showList records the chosen type in main so it
 * lasts across visits, and showPlayer copies MediaController's player state onto this screen's
 * bar. Both read the view fields, so onCreate calls them only after every view is found.
 */
package com.Welnonex.collab8;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Adapter.CustomBaseAdapterMultimedia;
import com.Adapter.MediaDocumentAdapter;
import com.Adapter.VideoAdapter;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.Listener.IVideoListItemCheckedListener;
import com.CalraDor.collab8.Pojo.Listener.MultiMediaEventListener;
import com.CalraDor.collab8.Pojo.MediaDocumentInformation;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.Connection.collab8.Media.HttpMultimediaServer;
import com.Connection.collab8.Media.MediaController;
import com.garsato.cloud.CNotificationDialogForUploadFile;
import com.garsato.cloud.FileUploadingInfo;

import java.util.Observable;

/**
 * Lists the device's images, documents and videos and plays them on the room display. The lists
 * (main.mediaImageList, mediaDocumentList, mediaVideoList) are filled by AsyncMediaListLoading;
 * the tab buttons pick one. An image opens in the gallery view, a document in the document
 * viewer; videos are selected by tapping them and played with the player bar
 * (MultiMediaEventListener), the gateway fetching them from the app's web server on 12345. A long
 * press on a video offers it for a cloud upload.
 */
public class CMultimediaActivity extends BaseActivity implements IVideoListItemCheckedListener {

    /**
     * Told when a row of a media list is long-pressed.
     */
    public interface MediaItemLongClicked {
        /**
         * The video adapter's callback below uses position as an index into main.mediaVideoList.
         */
        void onLongPressed(MediaFileType mediaFileType, int position);
    }

    /**
     * These are kept as fields because onRefresh, showList and showPlayer reach them after
     * onCreate has returned.
     */
    private CustomBaseAdapterMultimedia imageAdapter;
    private MediaDocumentAdapter documentAdapter;
    private VideoAdapter videoAdapter;
    private GridView imageList;
    private ListView documentList, videoList;
    private SeekBar seekProgress, seekVol;
    private TextView txtCurrentPlaying;
    private ToggleButton btnVol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_cmultimedia);
        // main is the single shared object: currentContext and chkcurrentActivity point it at this
        // screen, and addObserver makes update receive its notifications.
        main = MainClass.getMainObj();
        main.currentContext = this;
        main.chkcurrentActivity = this;
        main.addObserver(this);
        main.registerPacketListener();
        setDetecting(true);
        setHeader();

        // The image adapter comes first: it sets main.googleDrive, which all three adapters read.
        imageAdapter = new CustomBaseAdapterMultimedia(this);
        documentAdapter = new MediaDocumentAdapter(this);
        videoAdapter = new VideoAdapter(this);
        videoAdapter.setIVideoListItemCheckedListener(this);
        // A long press passes the row position, which indexes main.mediaVideoList, so the
        // adapter's rows must be in that list's order.
        videoAdapter.onItemLongClickListener(new MediaItemLongClicked() {
            @Override
            public void onLongPressed(MediaFileType mediaFileType, int position) {
                offerForUpload(main.mediaVideoList.get(position), position);
            }
        });
        imageList = (GridView) findViewById(R.id.mygallery);
        imageList.setAdapter(imageAdapter);
        imageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is kept in main for the gallery, and the call itself gets only the
                // image name.
                main.selectedImagePosition = position;
                main.setGalleryImageControlView(CMultimediaActivity.this, main.mediaImageList.get(position).getImageName());
            }
        });
        documentList = (ListView) findViewById(R.id.doclist);
        documentList.setAdapter(documentAdapter);
        documentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes main.mediaDocumentList, the list documentAdapter shows, and the
                // path and name go to the document viewer.
                MediaDocumentInformation document = main.mediaDocumentList.get(position);
                main.setPdfView(CMultimediaActivity.this, document.getDocPath(), document.getDocName());
            }
        });
        videoList = (ListView) findViewById(R.id.mediaList);
        videoList.setAdapter(videoAdapter);
        // The three tab buttons land in this class's onClick, which picks the list; other clicks
        // fall through to BaseActivity.
        findViewById(R.id.imgButton).setOnClickListener(this);
        findViewById(R.id.docButton).setOnClickListener(this);
        findViewById(R.id.mediaButton).setOnClickListener(this);

        // One listener object takes the seven transport buttons, both seek bars and the volume
        // toggle.
        MultiMediaEventListener player = new MultiMediaEventListener();
        for (int id : new int[]{R.id.btn_media_previous, R.id.btn_media_rewind, R.id.btn_media_stop, R.id.btn_media_play,
                R.id.btn_media_pause, R.id.btn_media_forward, R.id.btn_media_next}) {
            findViewById(id).setOnClickListener(player);
        }
        seekProgress = (SeekBar) findViewById(R.id.seek_mult_progress);
        seekVol = (SeekBar) findViewById(R.id.seek_mult_vol);
        seekProgress.setOnSeekBarChangeListener(player);
        seekVol.setOnSeekBarChangeListener(player);
        btnVol = (ToggleButton) findViewById(R.id.btn_media_vol);
        btnVol.setOnCheckedChangeListener(player);
        // The toggle is also handed to the shared MediaController.
        main.mediaController.setVolButton(btnVol);
        txtCurrentPlaying = (TextView) findViewById(R.id.txtCurrentPlaying);

        try {
            // The gateway fetches the videos it plays from this server; it is started once.
            if (main.mediaController.httpServer == null) {
                main.mediaController.httpServer = new HttpMultimediaServer();
                main.mediaController.httpServer.start();
            }
        } catch (Exception e) {
            // A failed start is only logged, and the screen goes on setting up its lists.
            e.printStackTrace();
        }
        // The last chosen type is read back from main, and NA falls back to the image list;
        // leaving on the video tab reopens on the video tab.
        showList(main.getMediaFileType() == MediaFileType.NA ? MediaFileType.Image : main.getMediaFileType());
        showPlayer();
        // Loading starts after the views and adapters are ready, because its notifications end in
        // onRefresh, which redraws the adapters and shows or hides the progress view.
        main.loadMediaFiles();
    }

    /** Shows the list of that type, which the player's commands then go by. */
    private void showList(MediaFileType type) {
        // Because the type is stored in main, the next onCreate reopens on it; afterwards exactly
        // one of the three views is visible.
        main.setMediaFileType(type);
        imageList.setVisibility(type == MediaFileType.Image ? View.VISIBLE : View.GONE);
        documentList.setVisibility(type == MediaFileType.PDF ? View.VISIBLE : View.GONE);
        videoList.setVisibility(type == MediaFileType.Video ? View.VISIBLE : View.GONE);
    }

    /** The player bar as MediaController has it: progress, what plays, volume. */
    private void showPlayer() {
        // This runs from onCreate and again on code 3004, and re-reads all of MediaController's
        // player state each time.
        MediaController media = main.mediaController;
        media.setSeekMultProgressStatus(seekProgress, media.mediaProgress);
        media.setProgressSeekBarEnableStatus(seekProgress);
        // With nothing playing the label is empty; otherwise it reads the prefix text, a space and
        // the file name, e.g. the prefix then "clip.mp4".
        media.setTxtCurrentlyPlaying(txtCurrentPlaying, media.fileCurrentlyPlaying == null ? ""
                : getString(R.string.MULTIMEDIA_TEXT_CURRENTLY_PLAYING) + " " + media.fileCurrentlyPlaying.getName());
        media.setVolSeekBarEnableStatus(seekVol);
    }

    private void offerForUpload(MediaDocumentInformation video, int position) {
        // The upload description is built from the video's name and path, and its row position
        // goes with it into the upload dialog.
        FileUploadingInfo file = new FileUploadingInfo();
        file.setFileNameWithExt(video.getDocName());
        file.setFilePath(video.getDocPath());
        file.setPosition(position);
        new CNotificationDialogForUploadFile(this, file).show();
    }

    @Override
    public void onVideoListItemChecked(Integer position, Boolean isChecked) {
        videoAdapter.toggleChecked(position);
    }

    @Override
    public void onClick(View view) {
        // Tab ids are tested first; any other view, such as a header button, goes to
        // BaseActivity's onClick.
        if (view.getId() == R.id.imgButton) {
            showList(MediaFileType.Image);
        } else if (view.getId() == R.id.docButton) {
            showList(MediaFileType.PDF);
        } else if (view.getId() == R.id.mediaButton) {
            showList(MediaFileType.Video);
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void onRefresh(int what) {
        switch (what) {
            // Each code pairs with strings in update. A list change redraws all three adapters,
            // since the notification does not say which list changed.
            case 3001:
                imageAdapter.notifyDataSetChanged();
                documentAdapter.notifyDataSetChanged();
                videoAdapter.notifyDataSetChanged();
                break;
            // 3002 and 3003 show and hide the loading indicator around a list load.
            case 3002:
                findViewById(R.id.mediaLoadProgress).setVisibility(View.VISIBLE);
                break;
            case 3003:
                findViewById(R.id.mediaLoadProgress).setVisibility(View.GONE);
                break;
            case 3004:
                showPlayer();
                break;
            case 3005:
                // The toggle's current state picks opening or closing the volume bar.
                if (btnVol.isChecked()) {
                    main.mediaController.animateVolOpen(btnVol);
                } else {
                    main.mediaController.animateVolClose();
                }
                break;
            case 3006:
                // A presentation user asks for the display first, as the header's button does.
                onClick(findViewById(R.id.displaypic));
                break;
            default:
                break;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Strings are compared one by one and several map to one code. A string not listed here is
        // handled only by the super call.
        if (data.equals("UpdateList") || data.equals(MediaController.MULTIMEDIA_MEDIA_LIST_UPDATE)
                || data.equals("UPLOADINGFILE") || data.equals("SKYDRIVEADAPTERUPDATE")) {
            hRefresh.sendEmptyMessage(3001);
        } else if (data.equals("ListLoadStart")) {
            hRefresh.sendEmptyMessage(3002);
        } else if (data.equals("ListLoadEnd")) {
            hRefresh.sendEmptyMessage(3003);
        } else if (data.equals(MediaController.MULTIMEDIA_MEDIA_PROGRESS) || data.equals(MediaController.MULTIMEDIA_MEDIA_PROGRESS_DISABLE)
                || data.equals(MediaController.MULTIMEDIA_CURRENTLY_PLAYING) || data.equals(MediaController.SYNC_VOLUME)) {
            hRefresh.sendEmptyMessage(3004);
        } else if (data.equals(MediaController.MULTIMEDIA_VIEW_VOL_BAR)) {
            hRefresh.sendEmptyMessage(3005);
        } else if (data.equals(MediaController.MULTIMEDIA_PUSER_REQUEST_DISPLAY)) {
            hRefresh.sendEmptyMessage(3006);
        }
    }
}
