/*
 * Opens one album folder's images in a selectable grid backed by main.mediaImageListForGridView.
 * onCreate empties that list, resets both selection flags and attaches the adapter, and then asks
 * main to load the folder. Each UpdateList notification is posted as 2019 and redraws the grid.
 * The select all and deselect all buttons set the two flags opposite to each other and redraw the
 * grid.
 */
package com.Welnonex.collab8;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.Adapter.CCustomSelectedAlbumAdapter;
import com.CalraDor.collab8.MainClass;

import java.util.Observable;

/**
 * Shows the images of one photo album folder (main.albumRootFolderPath) for selection, with
 * select all and deselect all. The album loader fills the grid in batches and tells this screen
 * with "UpdateList". Back returns to the album folders.
 */
public class CSelectedPhotoAlbumViewActivity extends BaseActivity {

    private CCustomSelectedAlbumAdapter albumImageAdapter;

    @Override
    protected void onRefresh(int what) {
        if (what == 2019) {
            albumImageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the base back handling, main opens the album folder list.
        main.showPhotoAlbumActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cselected_photo_album_view);
        main = MainClass.getMainObj();
        main.currentContext = this;
        main.chkcurrentActivity = this;
        main.addObserver(this);
        main.registerPacketListener();
        setDetecting(true);
        setHeader();

        // The loader adds to what the list holds, so another folder's images and selection go first.
        main.mediaImageListForGridView.clear();
        // Both flags false is the neutral state, in which neither select all nor deselect all
        // applies.
        main.photoAlbumListSelectAll = false;
        main.isPhotoAlbumListDeselectAll = false;
        albumImageAdapter = new CCustomSelectedAlbumAdapter(this);
        ((GridView) findViewById(R.id.mygallery)).setAdapter(albumImageAdapter);
        findViewById(R.id.selectAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flags are set as a pair, so at most one of them is true.
                main.photoAlbumListSelectAll = true;
                main.isPhotoAlbumListDeselectAll = false;
                albumImageAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.deSelectAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                main.isPhotoAlbumListDeselectAll = true;
                main.photoAlbumListSelectAll = false;
                albumImageAdapter.notifyDataSetChanged();
            }
        });
        // Loading starts last, once the adapter is attached for the UpdateList redraws.
        main.loadMediaFilesForPhotoAlbum(main.albumRootFolderPath);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data.equals("UpdateList")) {
            hRefresh.sendEmptyMessage(2019);
        }
    }
}
