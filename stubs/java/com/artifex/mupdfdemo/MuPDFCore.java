/*
 * Stand-in for MuPDF's document core (a native renderer no registry serves), over Android's
 * PdfRenderer: opens a PDF file and counts its pages.
 */
package com.artifex.mupdfdemo;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;

public class MuPDFCore {

    private final PdfRenderer renderer;

    public MuPDFCore(String path) throws Exception {
        renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY));
    }

    public int countPages() {
        return renderer.getPageCount();
    }
}
