/*
 * Stand-in for MuPDF's document core (a native renderer no registry serves), over Apache PDFBox
 * (org.apache.pdfbox:pdfbox): opens a PDF file, counts its pages, gives a page's size and draws a
 * page into a Bitmap.
 */
package com.artifex.mupdfdemo;

import android.graphics.Bitmap;
import android.graphics.PointF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class MuPDFCore {

    private final PDDocument document;
    private final PDFRenderer renderer;

    /** Throws when the file is no readable PDF. */
    public MuPDFCore(String path) throws Exception {
        document = Loader.loadPDF(new File(path));
        renderer = new PDFRenderer(document);
    }

    public int countPages() {
        return document.getNumberOfPages();
    }

    /** The page's width and height in points, as it is shown (turned if the page says so). */
    public PointF getPageSize(int page) {
        PDPage pdPage = document.getPage(page);
        float width = pdPage.getCropBox().getWidth();
        float height = pdPage.getCropBox().getHeight();
        return pdPage.getRotation() % 180 == 0 ? new PointF(width, height) : new PointF(height, width);
    }

    /** Draws the page into bm, scaled to the bitmap's width. */
    public synchronized void drawPage(Bitmap bm, int page) throws IOException {
        BufferedImage image = renderer.renderImage(page, bm.getWidth() / getPageSize(page).x);
        int width = Math.min(bm.getWidth(), image.getWidth());
        int height = Math.min(bm.getHeight(), image.getHeight());
        bm.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
    }

    public void onDestroy() {
        try {
            document.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
