package com.Welnonex.collab8;

import com.artifex.mupdfdemo.MuPDFCore;

/**
 * Shows a PDF document page by page.
 */
public class MuPDFActivity extends BaseActivity {

    /**
     * Opens the PDF at path; null when it cannot be read.
     */
    public MuPDFCore openFile(String path) {
        try {
            return new MuPDFCore(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
