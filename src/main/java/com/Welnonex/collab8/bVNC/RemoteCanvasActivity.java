/*
 * Gets a socket to the gateway on a background thread while the screen offers drawing, notes and
 * saving to PDF. onCreate reads the ConnectionBean and starts connect before it looks up the
 * views, so the connection attempt never waits for the layout. Drawing works on a snapshot:
 * showDrawing copies vnc_canvas into a bitmap that DrawingView paints over. The drawn flag and the
 * note decide whether save has anything to write. save composes one bitmap and writePdf builds a
 * single-page PDF byte by byte.
 */
package com.Welnonex.collab8.bVNC;

import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.Welnonex.collab8.BaseActivity;
import com.Welnonex.collab8.R;
import com.drasano.bVNC.ConnectionBean;
import com.drasano.bVNC.RfbProto;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the gateway's display over VNC, with drawing notes on top. The connection is the saved
 * ConnectionBean in the "com.drasano.bVNC.CONNECTION" extra: an old gateway has already connected
 * to this device (RfbProto's accepted socket), a newer one is reached at the bean's address and
 * port. The VNC renderer is not rebuilt: the plain vnc_canvas view stands in for its framebuffer.
 * The screen has its own buttons and no session header. Draw freezes the frame under DrawingView;
 * Save writes frame, strokes and the typed note as a PDF in the bVncPDFFolder folder. While it
 * shows, main.isGatewayViewOn is true; back, or the gateway's Stop, returns to the last screen.
 */
public class RemoteCanvasActivity extends BaseActivity {

    private static final String TAG = "RemoteCanvasActivity";
    /**
     * Height in pixels of the strip added under the page for the note; the note's text size is
     * half of it (24) and its baseline sits two thirds down it (32).
     */
    private static final int NOTE_HEIGHT = 48;

    /**
     * Written by the connect thread and read on the UI thread in onBackPressed, hence volatile; it
     * stays null if connecting failed or has not finished yet.
     */
    private volatile Socket connection;
    private View vncCanvas;
    private DrawingView drawing;
    private Button drawButton;
    private ViewGroup paintColors;
    /**
     * Empty means no note; the note dialog stores it trimmed and save tests it with isEmpty.
     */
    private String note = "";
    /**
     * Set by any touch on the drawing layer and cleared when drawing is put away; together with
     * note it decides whether save writes anything.
     */
    private boolean drawn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.canvas);
        main = MainClass.getMainObj();
        main.currentContext = this;
        main.chkcurrentActivity = this;
        main.addObserver(this);
        main.registerPacketListener();
        setDetecting(true);
        // Set before connecting; only onBackPressed sets it back to false.
        main.isGatewayViewOn = true;

        ConnectionBean bean = new ConnectionBean(this);
        bean.Gen_populate((ContentValues) getIntent().getParcelableExtra("com.drasano.bVNC.CONNECTION"));
        // connect returns at once, so the views below are set up while the socket is still being
        // opened.
        connect(bean);

        vncCanvas = findViewById(R.id.vnc_canvas);
        drawing = (DrawingView) findViewById(R.id.drawing);
        drawButton = (Button) findViewById(R.id.draw_btn);
        paintColors = (ViewGroup) findViewById(R.id.paint_colors);
        drawing.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The listener only records that a stroke happened; returning false leaves the
                // touch for DrawingView itself to draw.
                drawn = true;
                return false;
            }
        });
        drawButton.setOnClickListener(this);
        findViewById(R.id.erase_btn).setOnClickListener(this);
        findViewById(R.id.addNotes).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.btnback).setOnClickListener(this);
        // Each colour swatch in paint_colors gets this listener; onClick tells swatches apart by
        // their parent and reads the colour from their tag.
        for (int i = 0; i < paintColors.getChildCount(); i++) {
            paintColors.getChildAt(i).setOnClickListener(this);
        }
    }

    /**
     * Takes the socket an old gateway opened to this device, or connects to the bean's address and
     * port, off the main thread.
     */
    private void connect(final ConnectionBean bean) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // new Socket blocks until it connects or fails, which is why this runs on its
                    // own thread; on failure connection keeps its old value, null on a first try.
                    connection = (RfbProto.clientSocket != null) ? RfbProto.clientSocket
                            : new Socket(bean.getAddress(), bean.getPort());
                    Log.v(TAG, "connected to " + connection.getRemoteSocketAddress());
                } catch (IOException e) {
                    Log.e(TAG, "connection to " + bean.getAddress() + ":" + bean.getPort() + " failed", e);
                }
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.draw_btn:
                // The button toggles: a hidden layer is shown with a fresh snapshot, a visible one
                // is put away.
                showDrawing(drawing.getVisibility() != View.VISIBLE);
                break;
            case R.id.erase_btn:
                // Erase stays the brush until a swatch is tapped or drawing is started again, both
                // of which set Paint.
                drawing.setBrushType(DrawingView.BrushType.Erase);
                break;
            case R.id.addNotes:
                addNote();
                break;
            case R.id.save_btn:
                save();
                break;
            case R.id.btnback:
                onBackPressed();
                break;
            default:
                // Any other view whose parent is the swatch row is a colour; its tag is cast to
                // String and handed to DrawingView.setColor.
                if (view.getParent() == paintColors) {
                    drawing.setBrushType(DrawingView.BrushType.Paint);
                    drawing.setColor((String) view.getTag());
                } else {
                    super.onClick(view);
                }
                break;
        }
    }

    /**
     * Drawing freezes the current frame under the drawing layer; resuming drops the strokes and
     * shows the live display again.
     */
    private void showDrawing(boolean show) {
        if (show) {
            // The snapshot is as large as vnc_canvas at this moment; before layout its size is
            // zero and createBitmap rejects it, so this needs a laid-out view.
            Bitmap frame = Bitmap.createBitmap(vncCanvas.getWidth(), vncCanvas.getHeight(), Bitmap.Config.ARGB_8888);
            vncCanvas.draw(new Canvas(frame));
            drawing.setLastBitmapData(frame);
            drawing.setBrushType(DrawingView.BrushType.Paint);
        } else {
            // clearView drops the strokes and drawn is reset, so a later save with no note is
            // refused.
            drawing.clearView();
            drawn = false;
        }
        drawing.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        drawButton.setText(show ? R.string.REMOTE_CANVAS_ACTIVITY_RESUME_BUTTON : R.string.REMOTE_CANVAS_ACTIVITY_DRAW_BUTTON);
    }

    private void addNote() {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(R.string.LAYOUT_DIALOG_ADD_NOTE);
        dialog.setContentView(R.layout.activity_cnote_dialog);
        final EditText text = (EditText) dialog.findViewById(R.id.addnoteText);
        // The dialog opens on the current note so it can be edited; only Close stores the text, so
        // leaving the dialog any other way keeps the old note.
        text.setText(note);
        dialog.findViewById(R.id.clear_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text.setText("");
            }
        });
        dialog.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                note = text.getText().toString().trim();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * With neither a stroke nor a note there is nothing to save, and the user is asked about it.
     * Otherwise the frozen frame with its strokes, and the note under it, become one PDF page.
     */
    private void save() {
        // A stroke or a note is enough; a note alone still saves the frozen frame with the note
        // under it.
        if (!drawn && note.isEmpty()) {
            main.AlertDialogBox();
            return;
        }
        // A note saved without drawing first freezes the current frame here, so the page shows the
        // display rather than an empty layer.
        if (drawing.getVisibility() != View.VISIBLE) {
            showDrawing(true);
        }
        // Example: a 1200 by 800 drawing with a note gives a 1200 by 848 page with the note's
        // baseline at 832; without a note the page is 1200 by 800 and the empty text falls outside
        // it.
        int band = note.isEmpty() ? 0 : NOTE_HEIGHT;
        Bitmap page = Bitmap.createBitmap(drawing.getWidth(), drawing.getHeight() + band, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        // White goes down first, so areas the layer leaves transparent come out white in the JPEG,
        // which has no transparency.
        canvas.drawColor(Color.WHITE);
        drawing.draw(canvas);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(NOTE_HEIGHT / 2);
        canvas.drawText(note, 8, drawing.getHeight() + NOTE_HEIGHT * 2 / 3, text);

        File folder = new File(Environment.getExternalStorageDirectory(), getString(R.string.bVncPDFFolder));
        // Locale.US keeps the time digits in the file name ASCII whatever the device language.
        File file = new File(folder, "Notes_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".pdf");
        try {
            // If the folder cannot be made, opening the file in writePdf throws an IOException,
            // which is logged, and no toast is shown.
            folder.mkdirs();
            writePdf(page, file);
            CollabUtility.showToastLong(this, getString(R.string.REMOTE_CANVAS_ACTIVITY_PDF_SAVED_AS, file.getAbsolutePath()));
        } catch (IOException e) {
            Log.e(TAG, "saving " + file + " failed", e);
        }
    }

    /**
     * Writes the image, as JPEG, as the one page of a PDF file.
     */
    private static void writePdf(Bitmap image, File file) throws IOException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        int w = image.getWidth();
        int h = image.getHeight();
        // The content stream scales the one-unit image to w by h, so each pixel maps to one PDF
        // point, matching the w by h MediaBox.
        String content = "q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q";
        // Objects are numbered by position, 1 to 5: catalog, page tree, page, image, content;
        // references such as 2 0 R and 4 0 R depend on this order.
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im0 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.size() + " >>\nstream\n",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // The table opens with the fixed free entry for object 0; every entry is exactly 20 bytes
        // (ten-digit offset, space, generation, space, n, space, newline), as the PDF format
        // needs.
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        pdf.write("%PDF-1.4\n".getBytes("US-ASCII"));
        for (int i = 0; i < objects.length; i++) {
            // The offset is the byte count before this object's header is written, which is where
            // the object starts.
            xref.append(String.format(Locale.US, "%010d 00000 n \n", pdf.size()));
            pdf.write(((i + 1) + " 0 obj\n" + objects[i]).getBytes("US-ASCII"));
            // Object 4's text ends with the stream keyword, so the JPEG bytes follow directly and
            // its /Length, jpeg.size(), matches them exactly.
            if (i == 3) {
                jpeg.writeTo(pdf);
                pdf.write("\nendstream".getBytes("US-ASCII"));
            }
            pdf.write("\nendobj\n".getBytes("US-ASCII"));
        }
        // startxref points at the xref table, whose offset is the size of everything written so
        // far.
        xref.append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(pdf.size()).append("\n%%EOF\n");
        pdf.write(xref.toString().getBytes("US-ASCII"));
        // The file is opened only once the whole PDF is in memory, so an error while building it
        // leaves no partial file.
        FileOutputStream out = new FileOutputStream(file);
        try {
            pdf.writeTo(out);
        } finally {
            out.close();
        }
    }

    /**
     * The gateway's Stop command calls this from the XMPP thread, so the screen is left on the
     * main thread: the connection is closed (with an old gateway's listener, so the next view can
     * listen again) and the last screen comes back.
     */
    @Override
    public void onBackPressed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                main.isGatewayViewOn = false;
                // connection and RfbProto.clientSocket can be the same socket; closing an already
                // closed socket has no further effect.
                close(connection);
                close(RfbProto.clientSocket);
                close(RfbProto.serverSocket);
                RfbProto.clientSocket = null;
                RfbProto.serverSocket = null;
                main.setLastView(RemoteCanvasActivity.this);
            }
        });
    }

    /**
     * Accepts null so sockets that were never opened can be passed; a close error is logged and
     * does not stop the closes after it.
     */
    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "close", e);
        }
    }
}
