/*
 * Renders a PDF through MuPDFCore one page at a time into an ImageView, as a bitmap as wide as the
 * screen. Callers first get a MuPDFCore from openFile, then pass it to showDocument, which stores
 * it as core and shows page 0. The arrow buttons move one page at a time through showPage, the
 * only place page changes. The core is released in onDestroy.
 */
package com.Welnonex.collab8;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.CalraDor.collab8.MainClass;
import com.artifex.mupdfdemo.MuPDFCore;

import java.io.IOException;

/**
 * Shows a PDF document page by page under the shared header, with its title and page number;
 * the arrows turn the pages. The page area (llDocHolder) is what display me sends. A screen
 * opens the document with openFile and hands it to showDocument.
 */
public class MuPDFActivity extends BaseActivity {

    /**
     * Null until showDocument; while null, showPage draws nothing, so the arrows do nothing.
     */
    private MuPDFCore core;
    /**
     * Zero-based index of the page on screen; it changes only after a page has drawn, so a failed
     * draw leaves the arrows counting from the last good page.
     */
    private int page;
    private ImageView pageView;
    private TextView pageNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_cmupdf);
        main = MainClass.getMainObj();
        main.currentContext = this;
        main.chkcurrentActivity = this;
        main.addObserver(this);
        main.registerPacketListener();
        setDetecting(true);
        setHeader();
        pageView = (ImageView) findViewById(R.id.PageImageView);
        pageNumber = (TextView) findViewById(R.id.PreviewPageNumber);
        findViewById(R.id.imgBackward).setOnClickListener(this);
        findViewById(R.id.imgForward).setOnClickListener(this);
    }

    /**
     * Opens the PDF at path; null when it cannot be read.
     */
    public MuPDFCore openFile(String path) {
        try {
            // Any exception ends in null; a null passed on to showDocument sets the title but
            // draws no page.
            return new MuPDFCore(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows the document's first page under its title.
     */
    protected void showDocument(MuPDFCore document, String title) {
        core = document;
        ((TextView) findViewById(R.id.docNameText)).setText(title);
        showPage(0);
    }

    /**
     * Draws the page at the screen's width; pages outside the document are not shown.
     */
    private void showPage(int index) {
        // The bounds check stops the arrows at the ends: on page 0, Back asks for -1 and nothing
        // changes.
        if (core == null || index < 0 || index >= core.countPages()) {
            return;
        }
        PointF size = core.getPageSize(index);
        int width = getResources().getDisplayMetrics().widthPixels;
        // The height keeps the page's proportions: a 612 by 792 page on a 1080-pixel-wide screen
        // gives a 1080 by 1398 bitmap (855360 / 612 = 1397.6, rounded).
        Bitmap bitmap = Bitmap.createBitmap(width, Math.round(width * size.y / size.x), Bitmap.Config.ARGB_8888);
        try {
            core.drawPage(bitmap, index);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        page = index;
        pageView.setImageBitmap(bitmap);
        // The shown number is one-based: index 0 of a 5-page document passes 1 and 5 to the
        // format.
        pageNumber.setText(getString(R.string.document_page_number, index + 1, core.countPages()));
        // Reached only after a page is on screen, so a failed or refused page turn flags no
        // change.
        main.setUIChanged(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgBackward) {
            showPage(page - 1);
        } else if (view.getId() == R.id.imgForward) {
            showPage(page + 1);
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // core is null when no document was shown, hence the check.
        if (core != null) {
            core.onDestroy();
        }
    }
}
