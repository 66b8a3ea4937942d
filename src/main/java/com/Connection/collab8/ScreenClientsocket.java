/*
 * Connects to a display server over TCP, sends the user's padded name, and then exchanges data in
 * two directions. A background thread reads newline-terminated status lines, and each line updates
 * MainClass state: display count, FULL/NOTFULL, DND visibility and presence. In projection mode a
 * second thread takes encoded video chunks from a queue and writes each one after a 72-byte text
 * header that gives its length and the display size. Connect sets things up in order: choose the
 * port, open the streams, start the reader, write the name, open the chunk gate, then start the
 * writer and the encoder. Both threads share socket, output and bConnected with the caller, and
 * CloseConnection clears them.
 */
package com.Connection.collab8;

import android.util.Log;
import android.util.Size;

import com.Welnonex.collab8.R;
import com.Connection.collab8.Projection.ProjectionController;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.projectionlibrary.Logger;
import com.garsato.projectionlibrary.VideoChunk;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.concurrent.LinkedBlockingDeque;

public class ScreenClientsocket {
    private static final String Tag = ScreenClientsocket.class.getSimpleName();

    //To send the image
    private static final int BUFFER_SIZE = 1024;
    /**
     * packBytes pads each header with spaces to this many bytes, so every header takes the same
     * space on the wire.
     */
    private static final int BUFFER_LENGTH_SCREEN = 72; //this is a fixced length for Screensize
    /**
     * Used only when the projection API checks in Connect fail; otherwise ProjectionDisplayPort
     * (9994) is used.
     */
    private static final int NormalDisplayPort = 9987;
    private final static int ProjectionDisplayPort = 9994;
    public Socket socket = null;
    /**
     * The reader and writer loops both test this flag, so clearing it is how CloseConnection stops
     * them.
     */
    public Boolean bConnected = false;
    Boolean isProjection;
    Timer pauseTimer;
    MainClass main;
    StringBuffer sb = new StringBuffer();
    /**
     * Gate for addChunk: chunks are dropped until Connect has written the name.
     */
    Boolean isFirstDataWritten = false;
    /**
     * Used as a FIFO queue: addChunk pushes at the front and the writer thread takes from the
     * back, blocking while the queue is empty.
     */
    LinkedBlockingDeque<VideoChunk> mVideoChunks = new LinkedBlockingDeque<>();
    int time = 100;
    public ProjectionController.ProjectionSocketStatus projectionSocketStatus = ProjectionController.ProjectionSocketStatus.Invalid;
    /**
     * Points at the current writer runnable's listener; it stays null until a projection connect,
     * so setDisplaySize only stores the size before then.
     */
    UpdateSizeChangeListener updateSize;
    Size displaySize = null;
    OutputStream outStream = null;
    public Thread outputDataThread;
    private BufferedReader input;
    private DataOutputStream output;
    public Thread inputReaderThread;
    /**
     * The constructor is private, but getInstance returns a fresh object on every call, so callers
     * must keep the reference to reach the same socket.
     */
    private ScreenClientsocket(MainClass main) {
        this.main = main;
    }

    public Boolean getIsFirstDataWritten() {
        return isFirstDataWritten;
    }

    public static ScreenClientsocket getInstance(MainClass main) {
        return new ScreenClientsocket(main);
    }

    //Socket connection
    public void Connect(final String strHost, Boolean isprojecting) {
        try {
            // A failed lookup throws UnknownHostException, which is caught below and leaves
            // bConnected false.
            InetAddress serverAddr = InetAddress.getByName(strHost);
            int displayport = 0;

            // Both checks must pass to use the projection port; the same pair of checks gates the
            // writer thread further down.
            if (CollabUtility.isProjectionAPIAvailable() && CollabUtility.isProjectionServerAPIAvailable()) {
                //Changing the port number
                displayport = ProjectionDisplayPort;
            } else {
                displayport = NormalDisplayPort;
            }
            isProjection = isprojecting;

            //Creating a socket service
            socket = new Socket(serverAddr, displayport);
            socket.setKeepAlive(true);
            socket.setReuseAddress(false);
            // Creating an input buffer to read the data coming from the server
            input = new BufferedReader(new InputStreamReader(socket.getInputStream()), BUFFER_SIZE);
            // Creating an output buffer to write the data into the server
            output = new DataOutputStream(socket.getOutputStream());
            // Must be set before the reader thread starts, because the reader loop exits at once
            // while this is false.
            bConnected = true;

            //Creating a thread to read the inputS
            inputReaderThread = new Thread(new readFromServer());
            // The reader starts before the name is written, so server replies are picked up as
            // soon as they arrive.
            inputReaderThread.start();
            // The name is written before isFirstDataWritten is set. addChunk discards every chunk
            // until then.
            writeNameToServer();
            isFirstDataWritten = true;
            if (CollabUtility.isProjectionAPIAvailable() && CollabUtility.isProjectionServerAPIAvailable()) {
                if (isProjection) {
                    createDumpFile();

                    // The runnable starts with the size known at connect time; later changes reach
                    // it through updateSize.
                    OutputThreadRunnable opRunnable = new OutputThreadRunnable(main.projectionController.getDisplaySize());
                    updateSize = opRunnable.getUpdateSizeChangeListener();//interface reference
                    outputDataThread = new Thread(opRunnable);
                    outputDataThread.start();
                    displaySize = main.projectionController.getDisplaySize();

                    projectionSocketStatus = ProjectionController.ProjectionSocketStatus.Started;
                    // The encoder is started last, after the chunk gate is open and the writer
                    // thread is running, so its chunks are queued and consumed.
                    startEncoderTask();
                }
            }

        } catch (UnknownHostException e1) {
            bConnected = false;
            Log.e(Tag, "UnknownHostException");
            e1.printStackTrace();
        } catch (IOException e1) {
            bConnected = false;
            Log.e(Tag, "IOException");
            e1.printStackTrace();
        } catch (Exception e1) {
            bConnected = false;
            Log.e(Tag, "Exception");
            e1.printStackTrace();
        }
    }

    //To start the encoder Task on socket connection
    public void startEncoderTask() {
        // When the listener is null, no encoder is started.
        if (CollabUtility.isProjectionAPIAvailable() && CollabUtility.isProjectionServerAPIAvailable()) {
            if (main.getProjectionController().getEncoderEventListener() != null) {
                main.getProjectionController().getEncoderEventListener().startEncoder();
            }
        }
    }

    //To check whether socket is connected or not
    public Boolean socketConnected() {
        if (socket == null)
            return false;
        // Socket.isConnected stays true once a socket has connected, even after it is closed, so
        // only a null socket makes this false.
        bConnected = socket.isConnected();
        return bConnected;
    }

    //To write image to server
    public void writeImgToServer(byte[] imagebytes) {
        try {
            // A null array or a missing socket means nothing is written and nothing is reported.
            if (imagebytes != null && socketConnected()) {
                try {
                    Log.v(Tag, "writeImgToServer");
                    output.write(imagebytes);
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                    main.disconnectDisplayME();
                    main.notifyObserver("FULL");
                }
                try {
                    if (output != null && socketConnected())
                        output.flush();
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                    main.disconnectDisplayME();
                    main.notifyObserver("FULL");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (socketConnected() == false) {
                Log.e(Tag, "something was seriously wrong");
                main.disconnectDisplayME();
                main.notifyObserver("FULL");
            } else {
                Log.e(Tag, "All OK; this socket was forcefully closed");
                main.disconnectDisplayME();
                main.notifyObserver("FULL");
            }
        }
    }

    //To write data to the server
    public void writeNameToServer() {
        int maxNameLenth = main.currentContext.getResources().getInteger(R.integer.LOGIN_USERNAME_INPUT_LENGHT);
        String nickName = main.appVariable.mstrNickName.trim();
        // Pads by character count, for example max 20 and name "Ann" gives 17 spaces; a name
        // longer than the maximum is sent untruncated.
        int nameLength = (maxNameLenth - nickName.length());
        if (nickName.length() < maxNameLenth) {
            for (int i = 0; i < nameLength; i++) {
                nickName += " ";
            }
        }
        writeNameToServer(nickName);
        System.gc();
    }

    //To write data to server
    public void writeNameToServer(String cName) {
        try {
            if (cName != null && output != null) {
                // Re-decoding the UTF-8 bytes as ISO-8859-1 gives one char per byte, and
                // writeBytes sends the low byte of each char, so the wire carries the UTF-8 bytes.
                // A name with "é" therefore takes one byte more than its padded character count.
                cName = new String(cName.getBytes("UTF-8"), "ISO-8859-1");
                Log.v(Tag, "{ NAME UTF TO WRITE " + cName);
                output.writeBytes(cName);
                output.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //To write Img Length to the server
    public void writeImgLengthToServer(int length) {
        // Example: length 5000 gives "IMGS-5000", 9 bytes copied into a zero-filled 16-byte array.
        // The longest int, -2147483648, gives exactly 16 bytes, so the copy always fits.
        String strImgsTag = "IMGS-" + String.valueOf(length);
        Log.v(Tag, "writeImgLengthToServer " + strImgsTag);
        byte[] btImgTag = strImgsTag.getBytes();
        byte[] btImgTag1 = new byte[16];
        for (int i = 0; i < btImgTag.length; i++)
            btImgTag1[i] = btImgTag[i];
        writeImgToServer(btImgTag1);
    }

    //To close the Connection
    public void CloseConnection() {
        Log.v(Tag, "CloseConnection");
        // Cleared first so that the reader and writer loops fail their condition at the next
        // check.
        bConnected = false;
        main.displayCount = 0;
        try {
            //found it is not null. clean closing
            if (socket != null) {
                closeDumpFileStream();
                try {
                    // After shutdownInput, reads on the stream return end of stream, so the
                    // reader's readLine yields null and its loop ends.
                    socket.shutdownInput();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Each close has its own try, so a failure on one does not skip the rest.
                try {
                    if (input != null)
                        input.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    if (output != null)
                        output.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    if (socket != null)
                        socket.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // References are dropped so socketConnected reports false and the writer loop's
                // socket != null check fails.
                inputReaderThread = null;
                input = null;
                output = null;
                socket = null;
            }

            // The listener is told even when the socket was already null, so each call to
            // CloseConnection notifies it.
            if (main.getProjectionController().getEncoderEventListener() != null) {
                main.getProjectionController().getEncoderEventListener().connectionClosed();
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }


    /**
     * Written by the reader thread for each line and also logged by parseMessage.
     */
    String readStr;

    public class readFromServer implements Runnable {
        // To read the incoming strings over the socket connection
        @Override
        public void run() {
            try {

                // The loop ends on bConnected false, input nulled, or end of stream; lines that
                // are empty after trimming are skipped.
                while (bConnected && input != null && (readStr = input.readLine()) != null) {
                    readStr = readStr.trim();
                    Log.e(Tag, "readFromServer String " + readStr + " length " + readStr.length());

                    if (!readStr.equals("")) {
                        parseMessage(readStr);
                    }
                }


            } catch (SocketException e) {
                e.printStackTrace();
                Log.v(Tag, "SocketException ");
                //this socket was forcefully closed
                main.disconnectDisplayME();
                main.notifyObserver("FULL");
            } catch (IOException e) {
                e.printStackTrace();
                Log.v(Tag, "IOException ");
                //break from the loop
                main.disconnectDisplayME();
                main.notifyObserver("FULL");
            }
        }


        //To parse the message
        private void parseMessage(String str) {
            Log.e(Tag, "parseMessage" + readStr);

            String finalValue = CollabUtility.stripGarbage(str).trim();
            Log.v(Tag, "final Value is " + finalValue);

            // Messages are matched by substring, not prefix, and "9|" is tested first, so a line
            // containing both "9|" and "a|" goes to this branch.
            if (finalValue.contains("9|")) {
                // Refusal texts are checked before the screen-number parsing below, which would
                // fail to parse them as numbers.
                if (finalValue.contains("7|Full Screen") || finalValue.contains("7|No Empty Space")) {
                    CloseConnection();

                    String mess = CollabUtility.getResourceString(main.currentContext, R.string.GENERAL_PRESENTATION_STARTED_OR_NO_MORE_SPACE);
                    main.toastLong(mess);
                    main.notifyObserver("7|Full Screen");
                    if (str.contains("7|No Empty Space")) {
                        main.toastLong(mess);
                    }
                    main.displayCount = 0;
                    if (main.isDNDFeatureEnabled) {
                        main.showDND = false;
                        main.notifyObserver(MainClass.DND_EVENT.UpdateDNDButton.getName());
                    }
                    main.setPresenceNotPresenting();
                } else {
                    String secondValue;
                    // This expects "9|" at the start and one character between the bars. Example:
                    // "9|3|1" gives secondValue "1" and split1 ["3","1"], so ScreenNumberNew is
                    // "1" and displayCount is 1.
                    secondValue = finalValue.substring(4);
                    String[] split1 = finalValue.substring(2).split("\\|");
                    main.ScreenNumberNew = split1[1];
                    Log.v(Tag, "PassMessage Value of main.ScreenNumberNew " + main.ScreenNumberNew);
                    Log.v(Tag, "Value of secondValue for ScreenNumber is " + secondValue);
                    int l = Integer.parseInt(secondValue);
                    main.displayCount = l;
                    // Two or more displays count as FULL, and the DND button is hidden only when
                    // the DND feature is enabled.
                    if (main.displayCount >= 2) {
                        if (main.isDNDFeatureEnabled) {
                            main.showDND = false;
                            main.notifyObserver(MainClass.DND_EVENT.UpdateDNDButton.getName());
                        }
                        main.setValue("FULL");
                    } else {
                        // Fewer than two is NOTFULL. NONPRESENTATION and PRESENTATION_ADMIN get
                        // the moderator DND view, PRESENTATION_USER gets the non-moderator one,
                        // and any other user type leaves showDND as it was.
                        main.fullScreenDisplay = false;
                        main.setValue("NOTFULL");
                        switch (main.appVariable.userType) {
                            case NONPRESENTATION:
                                main.showDND = true;
                                main.notifyObserver(MainClass.DND_EVENT.DNDModeratorUpdate.getName());
                                break;
                            case PRESENTATION_ADMIN:
                                main.showDND = true;
                                main.notifyObserver(MainClass.DND_EVENT.DNDModeratorUpdate.getName());
                                break;
                            case PRESENTATION_USER:
                                main.showDND = false;
                                main.notifyObserver(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName());
                                break;
                        }

                        main.notifyObserver(MainClass.DND_EVENT.UpdateDNDButton.getName());
                    }
                    // Presence is updated with the count on both the FULL and NOTFULL paths.
                    main.setPresencePresenting(main.displayCount);
                }
            } else if (finalValue.contains("a|")) {
                String secondValue;
                // Example: "a|2" gives "2", so displayCount becomes 2 and the state is FULL; the
                // text must be exactly "a|" followed by digits for parseInt to succeed.
                secondValue = finalValue.substring(2);
                int k = Integer.parseInt(secondValue);
                main.displayCount = k;
                if (main.displayCount >= 2) {

                    Log.v(Tag, "Greater than 2");
                    if (main.isDNDFeatureEnabled) {
                        main.showDND = false;
                        main.notifyObserver(MainClass.DND_EVENT.UpdateDNDButton.getName());
                    }
                    main.setValue("FULL");
                } else {
                    Log.v(Tag, "NOTFULL");
                    main.setValue("NOTFULL");

                    switch (main.appVariable.userType) {
                        case NONPRESENTATION:
                            main.showDND = true;
                            main.notifyObserver(MainClass.DND_EVENT.DNDModeratorUpdate.getName());
                            break;
                        case PRESENTATION_ADMIN:
                            main.showDND = true;
                            main.notifyObserver(MainClass.DND_EVENT.DNDModeratorUpdate.getName());
                            break;
                        case PRESENTATION_USER:
                            main.showDND = false;
                            main.notifyObserver(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName());
                            break;
                    }
                    main.notifyObserver(MainClass.DND_EVENT.UpdateDNDButton.getName());

                }
                main.setPresencePresenting(main.displayCount);
            } else if (str.contains("7|Full Screen") || str.contains("7|No Empty Space")) {
                CloseConnection();

                String mess = CollabUtility.getResourceString(main.currentContext, R.string.GENERAL_PRESENTATION_STARTED_OR_NO_MORE_SPACE);
                main.toastLong(mess);
                main.notifyObserver("7|Full Screen");
                // A "No Empty Space" refusal shows the same toast a second time.
                if (str.contains("7|No Empty Space")) {
                    main.toastLong(mess);
                }
                main.displayCount = 0;
                main.showDND = false;
                main.notifyObserver(MainClass.DND_EVENT.UpdateDNDButton.getName());
                main.setPresenceNotPresenting();

            }
        }

    }

    /**
     * Only the check-then-add is done under the deque's lock. A chunk offered before Connect opens
     * the gate is lost, not held back.
     */
    public void addChunk(VideoChunk chunk) {
        synchronized (mVideoChunks) {
            if (isFirstDataWritten) {
                mVideoChunks.addFirst(chunk);
                Log.i(Tag, "Chunks: " + mVideoChunks.size());
            }
        }
    }

    //Drops all queued video chunks
    public void clearVideoQueue() {
        // The queue is only cleared when both projection checks pass; otherwise it is left as it
        // is.
        if (CollabUtility.isProjectionAPIAvailable() && CollabUtility.isProjectionServerAPIAvailable()
                && mVideoChunks != null && mVideoChunks.size() > 0) {
            mVideoChunks.clear();
        }
    }

    //Updates the display size and passes it on to the output thread
    public void setDisplaySize(Size displaySize) {
        // displaySize must be non-null, since toString is called on it before any other use.
        Log.e(Tag, "Resetting Display size to " + displaySize.toString());
        Logger.addRecordToLog(Tag + " Resetting Display size to " + displaySize.toString());
        this.displaySize = displaySize;
        // Forwards the size to the writer runnable, so the next header carries the new width and
        // height.
        if (updateSize != null) {
            updateSize.isSizeChanged(displaySize);
        }
    }

    /**
     * Lets the outer class push size changes into the running OutputThreadRunnable without holding
     * a direct reference to it.
     */
    interface UpdateSizeChangeListener {
        void isSizeChanged(Size displaySize);
    }

    public class OutputThreadRunnable implements Runnable {
        /**
         * The runnable's own copy of the size, read once for each chunk when building its header.
         */
        Size displaySize;
        UpdateSizeChangeListener updateSizeChangeListener = new UpdateSizeChangeListener() {
            @Override
            public void isSizeChanged(Size displaySize) {
                OutputThreadRunnable.this.setDisplaySize(displaySize);
            }
        };

        public UpdateSizeChangeListener getUpdateSizeChangeListener() {
            return updateSizeChangeListener;
        }

        public void setDisplaySize(Size displaySize) {
            this.displaySize = displaySize;
        }

        OutputThreadRunnable(Size displaysize) {
            displaySize = displaysize;
        }

        //To write the data to the server
        @Override
        public void run() {
            // The condition is rechecked only after a chunk is handled, because takeLast blocks
            // while the queue is empty.
            while (socket != null && socket.isConnected() && bConnected) {
                try {

                    // Takes the oldest chunk, since addChunk inserts at the front.
                    VideoChunk chunk = mVideoChunks.takeLast();  //For FIFO Queuing foramt
                    Log.e(Tag, "Display Data ");
                    // When either flag is false, the chunk already taken is dropped, not put back.
                    if (main.mbDisplayMe && main.isStopWriteData()) {
                        int length = chunk.getData().length;
                        // Example: length 4096 at 1280x720 gives a 61-byte header,
                        // "<scr><len>4096</len><wd>1280</wd><ht>720</ht><or>0</or></scr>", which
                        // packBytes pads with 11 spaces to 72.
                        String datatowrite = registerDisplayDetails(length, displaySize.getWidth(), displaySize.getHeight());
                        datatowrite = packBytes(new StringBuilder().append(datatowrite), BUFFER_LENGTH_SCREEN);
                        Log.e(Tag, "Display Data ");
                        Logger.addRecordToLog(Tag + " Display Data ");
                        // The header is always written and flushed before its chunk's bytes.
                        writeData(output, datatowrite);
                        Log.e(Tag, "Chunk to socket >> flag " + chunk.getFlags() + " Size " + chunk.getData().length + " time " + chunk.getTimeUs());
                        Logger.addRecordToLog(Tag + " Chunk to socket >> flag " + chunk.getFlags() + " Size " + chunk.getData().length + " time " + chunk.getTimeUs());
                        writeData(output, chunk.getData());
                        writeToDumpFile(chunk.getData());

                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    //To write the data to the server
    private void writeData(DataOutputStream dataOut, String datatowrite) throws IOException {
        Log.e(Tag, datatowrite);
        Logger.addRecordToLog(Tag + " " + datatowrite);
        // writeBytes sends only the low byte of each char, so the text must use single-byte
        // characters to match the padded length.
        dataOut.flush();
        dataOut.writeBytes(datatowrite);
        dataOut.flush();

    }

    private void writeData(DataOutputStream dataOut, byte[] datatowrite) throws IOException {
        dataOut.flush();
        dataOut.write(datatowrite);
        dataOut.flush();

    }

    //Pads the string with spaces up to BUFFER_LENGTH bytes
    private String packBytes(StringBuilder datatowrite, int BUFFER_LENGTH) {
        int pkgSize;
        do {
            String str = datatowrite.toString();
            pkgSize = str.getBytes().length;
            if (pkgSize < BUFFER_LENGTH)
                datatowrite.append(" ");
        }
        while (pkgSize < BUFFER_LENGTH);
        return datatowrite.toString();
    }


    /**
     * Builds the header text with decimal values; the orientation field is always 0, whatever
     * isOrientationChanged holds.
     */
    public String registerDisplayDetails(int length, int width, int height) {
        if (main.getProjectionController().isOrientationChanged) {
            // the orientation flag is always sent as 0
        }
        int orchange = 0;
        return "<scr><len>" + length + "</len><wd>" + width + "</wd><ht>" + height + "</ht><or>" + orchange + "</or></scr>";
    }

    public void createDumpFile() {
    }

    public void deleteDumpFile() {
    }

    public void writeToDumpFile(byte[] data) {
    }

    public void closeDumpFileStream() {
    }
}
