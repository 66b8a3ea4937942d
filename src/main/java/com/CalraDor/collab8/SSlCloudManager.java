/*
 * Downloads one named file from the cloud gateway over a TLS socket into the local drive folder,
 * and tracks it as a row in the shared XMPP transfer list. The constructor adds a list entry in
 * REQUESTINGSIZE and connects. The status listener then validates the session, takes the socket
 * streams, notifies the FileSocketValidationListener and sends a SIZE command. run() reads the
 * SIZE reply, waits while the entry stays REQUESTING, sends Download once the entry reads
 * ACCEPTED, and copies bytes to the file until the reported size is reached. The list entry is the
 * shared state: removing it from the list stops every phase.
 */
package com.CalraDor.collab8;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.Welnonex.collab8.R;
import com.Connection.collab8.SSLSocketClient;
import com.CalraDor.collab8.Pojo.Listener.LoginListener;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.xmppfiletransfer.CXmppFileTransferManager;
import com.garsato.xmppfiletransfer.PojoXmppFile;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.UUID;

/**
 * Implements Runnable so run() can read the socket on its own thread; run() needs inputStream,
 * which is only set after the validation callback succeeds.
 */
public class SSlCloudManager implements Runnable {
    private MainClass main;
    private SSLSocketClient sslSocketClient;
    private File drivefolder;
    /**
     * Buffered socket input, set in validation(); run() reads both the SIZE reply and the file
     * bytes from it, and closeConnection() nulls it.
     */
    private InputStream inputStream;  /*Stream*/
    /**
     * Destination file stream, opened by startFileDownload(); it stays null if the drive path
     * cannot be resolved.
     */
    private OutputStream fileOutputStream; /*Stream*/
    private int port = 5555;
    /**
     * Told once validation succeeds, with the entry's index in the transfer list.
     */
    FileSocketValidationListener fileSocketValidationListener;
    private static final String Tag = "SSlCloudManager";
    LoginListener validationListener;
    DataOutputStream output;
    /**
     * Set when any phase of run() ends the transfer; every loop in run() checks it, and run()
     * resets it to false after phases that succeed.
     */
    Boolean cancel = false;/*To cancel file transfer*/
    CXmppFileTransferManager fileListManager;/*List */
    /**
     * The list entry for this transfer; it is re-read from fileListForXmpp through indexOf before
     * use, so status changes made on the list's element are seen here.
     */
    PojoXmppFile pojoFile;/*Object*/
    String filename = "";
    /**
     * Chooses updateToListPartial for the first allowed progress update and updateProgress for
     * later ones.
     */
    boolean inProgress = false; /*Whether the partial progress row has already been shown*/
    /**
     * Total bytes expected, parsed from the SIZE reply by getData(); the download loop stops once
     * this many bytes are written.
     */
    private int fileSize;

    /**
     * Order matters: createParentFolder() sets drivefolder before the target path is built, and
     * the entry is added to the list before connecting, because validation() looks it up in the
     * list.
     */
    public SSlCloudManager(String FileName, FileSocketValidationListener listener) {


        /*Creating a drive folder if it doe not exists*/
        createParentFolder();
        filename = FileName;
        fileSocketValidationListener = listener;
        main = MainClass.getMainObj();/*It maintains a single OBJECT*/

        /*Fetching list and assigning to fileListManager*/
        fileListManager = main.getXMPPTransferManager();/*Now we have a list object.It will be used whereever required*/
        sslSocketClient = new SSLSocketClient();/*Object of SSLSOCKET*/
        String streamID = UUID.randomUUID().toString();/*Streamid will go here*/
        File file = new File(drivefolder + "/" + filename);
        // The entry starts with empty first two fields, size 0 and status REQUESTINGSIZE, and its
        // path points at drivefolder/filename.
        pojoFile = new PojoXmppFile("", "", filename, 0, streamID, file.getAbsolutePath(), PojoXmppFile.TransferType.CLOUDINCOMING, PojoXmppFile.ProgressStatus.REQUESTINGSIZE, this);
        fileListManager.addToList(pojoFile);/*Adding obj to the list*/
        // connect() reports back through sslClientStatusListner, which drives the rest of the
        // setup.
        connectSSLClientForCloud(main.appVariable.mstrLocationIp, SSLSocketClient.SSLMode.TLSv1_2);
    }

    /**
     * Builds the folder path from the external storage root plus a string resource, creating
     * missing parent folders too; if creation fails, the error only shows up later when
     * startFileDownload opens the file.
     */
    public void createParentFolder() {
        main = MainClass.getMainObj();
        File sdcard = Environment.getExternalStorageDirectory();
        drivefolder = new File(sdcard.getAbsolutePath() + CollabUtility.getResourceString(main.currentContext, R.string.CLOUD_DRIVE_SDCARD_PATH));
        if (!drivefolder.exists()) {/*If folder does not exist*/
            drivefolder.mkdirs();/*Creating the drive folder*/
        }
    }/*Create Main Drive folder */


    /**
     * Callbacks from SSLSocketClient: isConnected leads to validateSession, whose outcome arrives
     * in validation; only a validated session gets streams and the SIZE request.
     */
    private SSLSocketClient.SSLClientStatusListner sslClientStatusListner = new SSLSocketClient.SSLClientStatusListner() {

        @Override
        public void isConnected(Boolean isConnected) {/*Connected to server or not*/
            if (isConnected) {
                sslSocketClient.validateSession();
            }
        }

        @Override
        public void validation(Boolean isvalidate, Context context) {
            if (isvalidate) {
                /*Connected to server with authentication*/
                try {
                    /*Obtaining the socket streams*/
                    SSLSocketClient.IOBuffers ioBuffers = sslSocketClient.startReadWrite();
                    if (ioBuffers != null) {
                        output = ioBuffers.getOutStream();/*Writing in socket*/
                        // Wrapped once here so run() and closeConnection() share the same buffered
                        // stream.
                        inputStream = new BufferedInputStream(ioBuffers.getInputStream(),10240);/*Reading from socket*/
                        if (fileSocketValidationListener != null) {
                            // The index passed is -1 if the entry has already left the list.
                            fileSocketValidationListener.isValidate(fileListManager.fileListForXmpp.indexOf(pojoFile), SSlCloudManager.this);
                            // If the entry was removed in the meantime, the transfer is cancelled
                            // instead of sending SIZE.
                            if (fileListManager.fileListForXmpp.contains(pojoFile)) {
                                pojoFile = fileListManager.fileListForXmpp.get(fileListManager.fileListForXmpp.indexOf(pojoFile));
                                pojoFile.setProgressStatus(PojoXmppFile.ProgressStatus.REQUESTINGSIZE);/*Now we are asking for SIZE of file*/
                                fileListManager.updateToListRow(pojoFile);
                                /*Write on socket to receive SIZE on the other side*/
                                writeSocketForCloud(main.appVariable.user_Nick_Name, "", "SIZE", getFilename(), "", "", "", "");
                            } else {
                                cancel = true;
                                rejectTransfer(pojoFile);
                            }
                        }
                    } else {
                        sslSocketClient.unregisterListener();
                        Log.e(Tag, "Cloud transfer failed");
                        CollabUtility.showThreadFreeToastLong(main.currentContext, CollabUtility.getResourceString(main.currentContext, R.string.GENERAL_NETWORK_TIMEOUT));
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        @Override
        public void disConnected() {

        }


    };


    /**
     * Called once the socket is validated; position is the entry's index in fileListForXmpp, and
     * the manager itself is passed along.
     */
    public interface FileSocketValidationListener {
        public void isValidate(int position, SSlCloudManager fileSocketClient);
    }

    /**
     * Each close step has its own try, so one failing step does not skip the rest. Nothing happens
     * when the client is null or reports not connected. Nulling sslSocketClient makes
     * isConnected() and isSecured() return false, ends run()'s loops and makes later calls return
     * at once, so rejectTransfer can be called repeatedly.
     */
    public void closeConnection() {/*This function is to disconnect SSL Connection*/
        if (sslSocketClient != null) {
            boolean isconnected = sslSocketClient.isConnected();/*If socket is connected then a connected object is assigned 'true'*/
            try {
                if (isconnected) {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    try {
                        sslSocketClient.shutdownInput();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        sslSocketClient.shutdownOutput();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        sslSocketClient.setSoTimeout(1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        sslSocketClient.disconnect();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        if (output != null) {
                            output.close();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    inputStream = null;
                    sslSocketClient = null;
                    output = null;
                    System.gc();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Writes the string's bytes in the platform default charset and flushes; write failures are
     * only logged, so callers get no signal that a command was not sent.
     */
    public void writeSocket(String dataToWrite) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.e(Tag, "Lollipop");
            if (main.gatewayOperatingSystem == MainClass.OSType.Windows) {

            }
        }
        Log.e(Tag, "dataToWrite " + dataToWrite);
        byte[] b = dataToWrite.getBytes();
        try {
            if (output != null) {
                output.write(b, 0, b.length);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            output.flush();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }


    public int getSize() {
        return fileSize;
    }

    public void setSize(int size) {
        this.fileSize = size;
    }

    /**
     * Opens the destination, overwriting any existing file, before asking for data so incoming
     * bytes have somewhere to go. If the path is rejected, the stream stays null but the Download
     * command is still sent; the first write in run() then throws, and that ends the transfer
     * through rejectTransfer.
     */
    public void startFileDownload() {/*At this point we have file name and also the written file also in the 'Drive' folder*/
        try {
            File f = resolveInDriveFolder(filename);
            fileOutputStream = new FileOutputStream(f);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        writeSocketForCloud(main.appVariable.user_Nick_Name, "", "Download", filename, "", "", "", "");/*Using socket to send Download command*/
    }

    /**
     * Canonicalizes both paths so '..' segments and symbolic links are resolved before the prefix
     * check. With a base of /sdcard/Drive, 'a.txt' gives /sdcard/Drive/a.txt and passes, while
     * '../x' gives /sdcard/x, which lacks the /sdcard/Drive/ prefix and throws
     * FileNotFoundException. Appending the separator also rejects siblings such as
     * /sdcard/Drive2/x.
     */
    private File resolveInDriveFolder(String name) throws IOException {
        File base = drivefolder.getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new FileNotFoundException(name);
        }
        return target;
    }

    public void registerLoginListener(LoginListener loginListener) {
        this.validationListener = loginListener;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * Returns false once closeConnection() has cleared the client.
     */
    public Boolean isConnected() {

        return sslSocketClient != null ? sslSocketClient.isConnected() : false;
    }

    public Boolean isSecured() {

        return sslSocketClient != null ? sslSocketClient.isSecured() : false;
    }


    /**
     * Installs the status listener before connecting so no callback is missed, and connects only
     * if not already connected. Every failure unregisters the listener; most also show a toast,
     * while NoSuchProviderException is only logged.
     */
    public void connectSSLClientForCloud(String host, SSLSocketClient.SSLMode sslmode) {
        sslSocketClient.setSSLClientStatusListner(sslClientStatusListner);
        try {
            if (!sslSocketClient.isConnected()) {
                sslSocketClient.connect(host, port, sslmode, main);
            }
        } catch (KeyManagementException e) {
            e.printStackTrace();
            sslSocketClient.unregisterListener();
            CollabUtility.showThreadFreeToastLong(main.currentContext, CollabUtility.getResourceString(main.currentContext, R.string.LOGIN_NOT_AUTHORISED_TO_LOGIN));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            sslSocketClient.unregisterListener();
            CollabUtility.showThreadFreeToastLong(main.currentContext, CollabUtility.getResourceString(main.currentContext, R.string.LOGIN_NOT_AUTHORISED_TO_LOGIN));
        } catch (UnknownHostException e) {
            e.printStackTrace();
            sslSocketClient.unregisterListener();
            Log.e(Tag, "Login failed");
            CollabUtility.showThreadFreeToastLong(main.currentContext, CollabUtility.getResourceString(main.currentContext, R.string.GENERAL_NETWORK_TIMEOUT));
        } catch (IOException e) {
            e.printStackTrace();
            sslSocketClient.unregisterListener();
            Log.e(Tag, "cloud socket failed");
            CollabUtility.showThreadFreeToastLong(main.currentContext, CollabUtility.getResourceString(main.currentContext, R.string.GENERAL_NETWORK_TIMEOUT));
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            sslSocketClient.unregisterListener();
        }
    }


    /**
     * Builds the framed command
     * <P><UN>..</UN><Pwd>..</Pwd><Cmd>..</Cmd><P1>..</P1>…<P5>..</P5></P> with the values inserted
     * verbatim, and writes it on a new thread so the caller never blocks on the socket. Each call
     * starts its own thread, so the code fixes no order between two quick calls.
     */
    public void writeSocketForCloud(final String userName, final String pass, final String cmd, final String param1, final String param2, final String param3, final String param4, final String param5) {
        new Thread() {
            public void run() {
                String dataWrite = "<P>" + "<UN>" + userName + "</UN>" + "<Pwd>" + pass + "</Pwd>" + "<Cmd>" + cmd + "</Cmd>"
                        + "<P1>" + param1 + "</P1><P2>" + param2 + "</P2><P3>" + param3 + "</P3><P4>" + param4 + "</P4><P5>" + param5 + "</P5>" + "</P>";/*This is the complete message written on the socket*/
                writeSocket(dataWrite);
            }
        }.start();
    }
    /*This is used to write on the socket*/


    public void rejectTransfer(PojoXmppFile pojoFile) {
        /*Removes the transfer from the list and closes the connection*/
        fileListManager.removeList(pojoFile);
        // Because the entry is removed first, every loop in run() sees it missing and stops;
        // closeConnection() then ends the socket.
        closeConnection();
    }

    /**
     * Accepts a reply containing 'SIZE|' and parses the field after the first bar: 'SIZE|2048'
     * sets fileSize to 2048 and returns true. A reply without that marker, or 'SIZE|' with nothing
     * after it, returns false. A non-numeric or too-large field throws NumberFormatException,
     * which run()'s outer catch handles before closing the connection.
     */
    private boolean getData(String final_Result) {
        boolean isValid = true;
        Log.e(Tag, "getData >>" + final_Result);
        if (final_Result.contains("SIZE|")) {
            String[] fileSizesplit = final_Result.split("\\|");
            if (fileSizesplit != null && fileSizesplit.length >= 2) {
                String filesize_ = fileSizesplit[1];
                int filesize = Integer.parseInt(filesize_);
                setSize(filesize);/*Storing size of file*/
            } else {
                isValid = false;
            }
        } else {
            Log.e(Tag, "getData >>" + final_Result);
            isValid = false;
        }
        return isValid;
    }


    @Override
    public void run() {
        // If the entry has already left the list, indexOf gives -1 and get throws
        // IndexOutOfBoundsException; the outer catch then rejects the transfer.
        pojoFile = fileListManager.fileListForXmpp.get(fileListManager.fileListForXmpp.indexOf(pojoFile));
        try {
            int charsRead = 0;/*Chars read are 0*/
            char[] inputChars = new char[1024];/*Size of the buffer*/

            StringBuilder response = new StringBuilder();/*content of buffer*/
            StringBuffer sbForCloud = new StringBuffer();
            String final_Result;
            Boolean isValidSize = false;
            // Decodes the same buffered socket stream as text for reading the SIZE reply.
            BufferedReader input = new BufferedReader(
                    new InputStreamReader(inputStream));/*Creating a buffer for socket connecting inputsteam*/

            // Phase 1 reads the reply to SIZE. It runs only while logged in, securely connected
            // and not cancelled, with the entry still listed in REQUESTINGSIZE. It exits through
            // break once a size is parsed, or through cancel otherwise, so it normally makes a
            // single pass.
            while (main.isLoggedIn() && sslSocketClient != null && sslSocketClient.isConnected() && sslSocketClient.isSecured() && input != null && !cancel && fileListManager.fileListForXmpp.contains(pojoFile)
                    && fileListManager.fileListForXmpp.get(fileListManager.fileListForXmpp.indexOf(pojoFile)).getProgressStatus() == PojoXmppFile.ProgressStatus.REQUESTINGSIZE && !isValidSize) {
                if (fileListManager.fileListForXmpp.contains(pojoFile)) {/*If File List Manager actually contains pojoFile*/
                    pojoFile = fileListManager.fileListForXmpp.get(fileListManager.fileListForXmpp.indexOf(pojoFile));/*pojoble is fetched from file list manager if it contains*/
                    cancel = false;
                } else {
                    cancel = true;
                    rejectTransfer(pojoFile);
                }

                try {
                    if (!cancel && input != null) {
                        // A single read of up to 1024 chars; each pass parses only the chars this
                        // read returned.
                        charsRead = input.read(inputChars);
                        if (charsRead != -1) {
                            // response is empty here, so after the whole buffer is appended,
                            // substring(0, charsRead) keeps just the chars this read filled.
                            response.append(inputChars);
                            String inputLine = response.substring(0, charsRead);
                            // CRLF-separated lines are trimmed and joined, so 'SIZE|2048\r\n'
                            // becomes 'SIZE|2048'.
                            String[] fetch = inputLine.split("\r\n");
                            for (int i = 0; i < fetch.length; i++) {
                                String dataFetched = fetch[i].trim();
                                sbForCloud.append(dataFetched);
                            }
                        } else {
                            cancel = true;
                            rejectTransfer(pojoFile);
                        }
                    } else {
                        cancel = true;
                        rejectTransfer(pojoFile);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (cancel) {
                    cancel = true;
                    rejectTransfer(pojoFile);
                } else {
                    response.delete(0, response.length());

                    final_Result = sbForCloud.toString();
                    sbForCloud.delete(0, sbForCloud.length());
                    // A read of only whitespace leaves isValidSize false, which cancels below.
                    if (!final_Result.trim().equals("")) {/*This is for check is there something to read or not*/
                        Log.v("readdata ", " final_Result " + final_Result);
                        isValidSize = getData(final_Result);
                    }
                    if (!isValidSize) {
                        /*Size could not be read*/
                        cancel = true;
                        rejectTransfer(pojoFile);
                    } else {
                        if (fileListManager.fileListForXmpp.contains(pojoFile)) {
                            pojoFile = fileListManager.fileListForXmpp.get(fileListManager.fileListForXmpp.indexOf(pojoFile));
                            // The status moves to REQUESTING, and the full size is stored on the
                            // entry so the row can show it.
                            pojoFile.setProgressStatus(PojoXmppFile.ProgressStatus.REQUESTING);
                            pojoFile.setFullFileSize(getSize());
                            fileListManager.updateToListRow(pojoFile);
                            cancel = false;
                            break;
                        } else {
                            cancel = true;
                            rejectTransfer(pojoFile);
                        }
                    }
                }

            }

            // Phase 2 loops without any blocking call while the entry stays REQUESTING. It ends
            // when code elsewhere changes the status or removes the entry, or when the connection
            // drops.
            while (main.isLoggedIn() && sslSocketClient != null && sslSocketClient.isConnected() && sslSocketClient.isSecured() && !cancel && fileListManager.fileListForXmpp.contains(pojoFile)
                    && fileListManager.fileListForXmpp.get(fileListManager.fileListForXmpp.indexOf(pojoFile)).getProgressStatus() == PojoXmppFile.ProgressStatus.REQUESTING) {
                if (fileListManager.fileListForXmpp.contains(pojoFile)) {
                    cancel = false;
                } else {
                    cancel = true;
                    rejectTransfer(pojoFile);
                }
            }

            // Phase 3: only an ACCEPTED status starts the download; any other status, or a missing
            // entry, rejects the transfer.
            if (!cancel && fileListManager.fileListForXmpp.contains(pojoFile)) {/*I have fetched the size of file over socket*/
                pojoFile = fileListManager.fileListForXmpp.get(fileListManager.fileListForXmpp.indexOf(pojoFile));
                if (pojoFile.getProgressStatus() == PojoXmppFile.ProgressStatus.ACCEPTED) {/*If progress status is 'ACCEPTED'*/
                    pojoFile.setProgressStatus(PojoXmppFile.ProgressStatus.INPPROGRESS);
                    fileListManager.updateToListRow(pojoFile);
                    startFileDownload();/*It writes Download command along with file name on SOCKET*/
                } else {
                    cancel = true;
                    rejectTransfer(pojoFile);
                }
                // cancel is reset even after a rejection, but the entry is then gone and the
                // client is null, so phase 4 still does not run.
                cancel = false;
            } else {
                cancel = true;
                rejectTransfer(pojoFile);
            }

            // Phase 4 copies socket bytes into the file while the entry stays INPPROGRESS.
            while (main.isLoggedIn() && sslSocketClient != null && sslSocketClient.isConnected() && sslSocketClient.isSecured() && inputStream != null && !cancel
                    && fileListManager.fileListForXmpp.contains(pojoFile)
                    && fileListManager.fileListForXmpp.get(fileListManager.fileListForXmpp.indexOf(pojoFile)).getProgressStatus() == PojoXmppFile.ProgressStatus.INPPROGRESS) {
                if (fileListManager.fileListForXmpp.contains(pojoFile)) {/*Okay that file is present*/
                    pojoFile = fileListManager.fileListForXmpp.get(fileListManager.fileListForXmpp.indexOf(pojoFile));/*Fetching the pojofile*/

                    cancel = false;
                } else {

                    cancel = true;
                    rejectTransfer(pojoFile);/*Remove from transfer list*/
                }

                if (!cancel) {
                    // This local copy shadows the field. With a fileSize of 0, the percentage
                    // division below throws ArithmeticException, and the catch(Exception) turns
                    // that into a rejection.
                    int fileSize = getSize();
                    int av;/*av is amount of bytes read*/
                    int dataRead = 0;
                    long appendSize = 0;
                    byte[] bytes = new byte[1024];
                    try {/*File starts here*/
                        // A read that returns 0 or -1 ends the loop; the entry is checked again
                        // after the loop.
                        while (!cancel && inputStream != null && (av = inputStream.read(bytes)) > 0) {
                            if (fileListManager.fileListForXmpp.contains(pojoFile)) {
                                pojoFile = fileListManager.fileListForXmpp.get(fileListManager.fileListForXmpp.indexOf(pojoFile));
                                cancel = false;
                            } else {
                                cancel = true;
                                rejectTransfer(pojoFile);
                            }
                            if (cancel) {
                                rejectTransfer(pojoFile);
                                break;
                            } else {
                                dataRead = dataRead + av;
                                fileOutputStream.write(bytes, 0, av);
                                appendSize = dataRead;
                                // Computed in long so 100 times a large byte count cannot
                                // overflow: 3072 bytes of 10240 gives 307200 / 10240 = 30 percent.
                                long now = 100 * appendSize;
                                int progress = (int) (now / fileSize);
                                Log.v("total ", "percentOfDownload " + progress);
                                Log.v("total ", "totalSize " + fileSize);
                                Log.v("total ", "downloaded data " + appendSize);
                                if (pojoFile != null) {
                                    pojoFile.setProgressStatus(PojoXmppFile.ProgressStatus.INPPROGRESS);
                                    pojoFile.setPercentOfDownload(progress);
                                    pojoFile.setDataWrite(appendSize);
                                }


                                // The first update that sendProgressUpdate allows builds the row's
                                // progress with updateToListPartial; later ones only refresh the
                                // progress views stored on the entry.
                                if (appendSize < fileSize) {
                                    if (!inProgress) {
                            /*update has to be done here*/
                                        if (fileListManager.sendProgressUpdate(pojoFile.getFullFileSize(), appendSize, progress)) {
                                            fileListManager.updateToListPartial(pojoFile, progress);
                                            inProgress = true;
                                        }
                                    } else {
                                        if (fileListManager.sendProgressUpdate(pojoFile.getFullFileSize(), appendSize, progress)) {
                                            fileListManager.updateProgress(pojoFile.getPbTransferProgress(), pojoFile.getPercentOfDownload(), pojoFile.getTvProgress(), pojoFile.getTvDataWritten(), pojoFile.getDataWrite());
                                        }
                                    }
                                }

                                // Reaching or passing fileSize marks the entry COMPLETED and stops
                                // reading; any extra bytes in the same read have already been
                                // written.
                                if (appendSize >= fileSize) {
                                    /*Download is complete here*/
                                    Log.v("total ", "Complete download downloaded data " + appendSize);
                                    pojoFile.setProgressStatus(PojoXmppFile.ProgressStatus.COMPLETED);
                            /*Update apdater here*/
                                    fileListManager.updateToListRow(pojoFile);
                                    break;
                                }

                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A read or write IOException closes the socket but leaves the entry
                        // listed; the check below then rejects it because it is not COMPLETED.
                        closeConnection();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        cancel = true;
                        rejectTransfer(pojoFile);
                    }
                    // After the copy, a COMPLETED entry breaks out of phase 4 and stays in the
                    // list; anything else is rejected.
                    if (fileListManager.fileListForXmpp.contains(pojoFile)) {
                        pojoFile = fileListManager.fileListForXmpp.get(fileListManager.fileListForXmpp.indexOf(pojoFile));
                        if (pojoFile.getProgressStatus() != PojoXmppFile.ProgressStatus.COMPLETED) {
                            rejectTransfer(pojoFile);
                        } else {
                            break;
                        }
                    } else {
                        rejectTransfer(pojoFile);
                    }
                } else {
                    rejectTransfer(pojoFile);
                }
            }

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            rejectTransfer(pojoFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always runs at the end, including after a completed download, and closes
        // fileOutputStream while the client still reports connected.
        closeConnection();
    }



    public void temp() {
    }
}
