/*
 * Builds the album grid from a background scan of external storage. A worker thread walks the
 * storage with findAlbums into local collections. Then, on the UI thread, main's album lists and
 * counts are cleared and refilled in one step and the grid is redrawn. AlbumAdapter takes rows
 * from main.folderContainingImageList and counts from photoAlbumCntMap by folder path, so the two
 * are filled together. findAlbums goes depth first and puts each folder ahead of its subfolders.
 */
package com.Welnonex.collab8;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.MediaImageInformation;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * Lists the device's photo album folders: every folder of the external storage that holds images,
 * with its name, its number of images and its first image as thumbnail (main.folderNameList,
 * folderContainingImageList and photoAlbumCntMap, each keyed by the folder's path). A tap shows
 * the folder's images. Folders are skipped as the album loader skips them: hidden ones, app data
 * and caches.
 */
public class CPhotoAlbumActivity extends BaseActivity {

    private AlbumAdapter albumAdapter;

    @Override
    protected void onRefresh(int what) {
        // 2019 redraws the grid from main's current lists.
        if (what == 2019) {
            albumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the base back handling, main opens the feature grid.
        main.setFeatureView(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cphoto_album);
        main = MainClass.getMainObj();
        main.currentContext = this;
        main.chkcurrentActivity = this;
        main.addObserver(this);
        main.registerPacketListener();
        setDetecting(true);
        setHeader();

        // This runs before the grid gets its adapter and starts drawing thumbnails.
        main.setPhotoLoaderForPhotoAlbum();
        GridView albumGridView = (GridView) findViewById(R.id.gridView1);
        albumAdapter = new AlbumAdapter();
        albumGridView.setAdapter(albumAdapter);
        albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes folderContainingImageList, the list the adapter shows, and the
                // folder path goes to the image selection screen.
                main.showSelectedAlbumImageActivity(CPhotoAlbumActivity.this,
                        main.folderContainingImageList.get(position).getPathWithoutFileName());
            }
        });

        // The storage is walked off the main thread; the shared lists change on it.
        final File root = Environment.getExternalStorageDirectory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Results go to local collections, so the worker thread never writes main's lists
                // while the grid reads them.
                final List<MediaImageInformation> folders = new ArrayList<MediaImageInformation>();
                final Map<String, Integer> counts = new HashMap<String, Integer>();
                findAlbums(root, folders, counts);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // main's album data is cleared here, at the end of the scan, and the clear
                        // and refill happen in one UI-thread run so list and counts stay in step.
                        main.clearAllPhotoAlbumArrayList();
                        main.photoAlbumCntMap.clear();
                        for (MediaImageInformation folder : folders) {
                            main.folderNameList.add(folder.getPathWithoutFileName());
                        }
                        main.folderContainingImageList.addAll(folders);
                        main.photoAlbumCntMap.putAll(counts);
                        albumAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Adds dir, when it holds images, ahead of its subfolders: (name, first image, path) and the
     * count under its path.
     */
    private void findAlbums(File dir, List<MediaImageInformation> folders, Map<String, Integer> counts) {
        // listFiles returns null for a path that cannot be read or is not a directory, and that
        // ends this branch.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Sorting by path makes the order repeatable, and the first image by name becomes the
        // folder's thumbnail.
        Arrays.sort(files);
        // at is where this folder goes if it has images. Subfolders found in the loop are appended
        // after it, so inserting at at puts the folder ahead of them. E.g. DCIM holds a.jpg and
        // subfolder Camera: Camera is added at 0, then DCIM is inserted at 0, giving DCIM, Camera.
        int at = folders.size();
        String firstImage = null;
        int count = 0;
        for (File file : files) {
            String path = file.getAbsolutePath();
            // Hidden entries and any path containing Android/data or Android/obb are passed over,
            // folders and files alike.
            if (file.isHidden() || path.contains("Android/data") || path.contains("Android/obb")) {
                continue;
            }
            if (file.isDirectory()) {
                // A folder named cache in any letter case is not entered.
                if (!file.getName().toLowerCase().equals("cache")) {
                    findAlbums(file, folders, counts);
                }
            } else if (CollabUtility.supportedImageFileTypes.contains(FilenameUtils.getExtension(file.getName()).toLowerCase())) {
                // count++ == 0 is true only for the first image, which becomes the thumbnail.
                if (count++ == 0) {
                    firstImage = path;
                }
            }
        }
        // A folder with no images is left out, though its subfolders were still scanned above.
        if (count > 0) {
            folders.add(at, new MediaImageInformation(dir.getName(), firstImage, dir.getAbsolutePath()));
            counts.put(dir.getAbsolutePath(), count);
        }
    }

    /**
     * One cell per album folder: thumbnail, name and number of images.
     */
    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Rows come straight from main.folderContainingImageList.
            return main.folderContainingImageList.size();
        }

        @Override
        public Object getItem(int position) {
            return main.folderContainingImageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled cell gets every field set again below, so nothing from an earlier
                // folder remains.
                convertView = getLayoutInflater().inflate(R.layout.album_adapter_item, parent, false);
            }
            MediaImageInformation folder = main.folderContainingImageList.get(position);
            ((TextView) convertView.findViewById(R.id.textview_file_name)).setText(folder.getFolderName());
            ((TextView) convertView.findViewById(R.id.textview_size)).setText(
                    String.valueOf(main.photoAlbumCntMap.get(folder.getPathWithoutFileName())));
            main.imageLoaderForAlbumItem.DisplayImage(folder.getImagePath(),
                    (ImageView) convertView.findViewById(R.id.imageView1));
            return convertView;
        }
    }
}
