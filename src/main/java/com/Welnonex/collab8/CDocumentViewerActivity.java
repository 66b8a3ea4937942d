/*
 * Opens a PDF through MuPDFActivity's openFile and showDocument, taking the file and title from
 * main.
 */
package com.Welnonex.collab8;

import android.net.Uri;
import android.os.Bundle;

/**
 * The document viewer: shows the PDF that main.setPdfView checked (main.uriPDFFile, opened the
 * same way, titled main.strPDFTitle). Back returns to the media screen.
 */
public class CDocumentViewerActivity extends MuPDFActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uri.decode turns the encoded path back into plain characters, e.g. %20 into a space,
        // before openFile reads it.
        showDocument(openFile(Uri.decode(main.uriPDFFile.getEncodedPath())), main.strPDFTitle);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling does not run; main.setMultimediaView
        // takes over.
        main.setMultimediaView(this);
    }
}
