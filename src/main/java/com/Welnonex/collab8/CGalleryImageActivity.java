/*
 * Displays one image of the media list at a time and moves through it. onCreate attaches the
 * screen to main, wires the arrows to onClick and routes every touch on the image to a
 * GestureDetector; its down, fling and tap callbacks feed downX, performSwipe and performTap.
 * Every move goes through showImage, which checks the bounds, stores the new position back in
 * main.selectedImagePosition and decodes the image at screen size. A change to the media list
 * arrives through update and is settled in onRefresh.
 */
package com.Welnonex.collab8;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.Listener.DisplayImageListener;
import com.CalraDor.collab8.Pojo.Listener.OnSwipeListener;

import java.util.Observable;

/**
 * Shows one image of the media list (main.mediaImageList at main.selectedImagePosition) full
 * screen and shares it to the room display: the image view is what display me sends. The arrows
 * or a swipe move through the list, a tap shows or hides the arrows. Back returns to the media
 * screen.
 */
public class CGalleryImageActivity extends BaseActivity implements DisplayImageListener, OnSwipeListener {

    private ImageView imgView;
    private View imgBackward, imgForward;
    private GestureDetector gestures;
    /** Where the finger went down, to tell a swipe's direction. */
    private float downX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_cgallery_image);
        main = MainClass.getMainObj();
        main.currentContext = this;
        main.chkcurrentActivity = this;
        main.addObserver(this);
        main.registerPacketListener();
        setDetecting(true);
        setHeader();
        imgView = (ImageView) findViewById(R.id.imgView);
        imgBackward = findViewById(R.id.imgBackward);
        imgForward = findViewById(R.id.imgForward);
        imgBackward.setOnClickListener(this);
        imgForward.setOnClickListener(this);
        gestures = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event lets the detector receive the rest of the
                // gesture; downX is the point performSwipe compares the end of the fling against.
                downX = e.getX();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                performSwipe(e2);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                performTap();
                return true;
            }
        });
        imgView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestures.onTouchEvent(event);
            }
        });
        showImage(main.selectedImagePosition);
    }

    /**
     * Shows the image at position, sampled down to the screen's size; positions outside the list
     * are not shown.
     */
    private void showImage(int position) {
        // Example with five images: forward at position 4 asks for 5, which is rejected, so the
        // last image stays on screen; backward at 0 is refused the same way.
        if (position < 0 || position >= main.mediaImageList.size()) {
            return;
        }
        // The position is kept in main, so the arrows, a swipe and onRefresh all step from the
        // image last shown.
        main.selectedImagePosition = position;
        DisplayMetrics screen = getResources().getDisplayMetrics();
        imgView.setImageBitmap(main.decodeSampledBitmapFromUri(main.mediaImageList.get(position).getImagePath(),
                screen.widthPixels, screen.heightPixels));
        main.setUIChanged(true);
    }

    /** A swipe to the left shows the next image, to the right the one before. */
    @Override
    public void performSwipe(MotionEvent event) {
        // Example: a finger down at x = 300 and lifted at x = 100 is a leftward swipe, so position
        // 3 becomes 4.
        showImage(main.selectedImagePosition + (event.getX() < downX ? 1 : -1));
    }

    @Override
    public void performTap() {
        // The forward arrow's state decides for both, so the two arrows always switch together.
        int visibility = imgForward.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
        imgBackward.setVisibility(visibility);
        imgForward.setVisibility(visibility);
    }

    /** A long press does nothing here. */
    @Override
    public void performLongPress() {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgBackward) {
            showImage(main.selectedImagePosition - 1);
        } else if (view.getId() == R.id.imgForward) {
            showImage(main.selectedImagePosition + 1);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onBackPressed() {
        // Opens the media screen in place of the default back handling.
        main.setMultimediaView(this);
    }

    @Override
    protected void onRefresh(int what) {
        // Example: if the list drops from five images to three while position 4 is shown, index 2
        // is shown instead; an emptied list gives -1, which showImage ignores.
        if (what == 3010 && main.selectedImagePosition >= main.mediaImageList.size()) {
            showImage(main.mediaImageList.size() - 1);
        }
    }

    /** The media list changed: an image no longer in it gives way to the last one. */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data.equals("UpdateList")) {
            hRefresh.sendEmptyMessage(3010);
        }
    }
}
