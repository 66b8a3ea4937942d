/*
 * Holds the state of one XMPP file transfer: the other party, the file's name, path and size, the
 * stream ID, direction and status, and the bytes and percent done. It also keeps the Android views
 * that show this progress and the Runnable doing the transfer. Instances are told apart only by
 * stream ID through equals, so getDummy can build a key-only object for searching collections of
 * transfers.
 */
package com.garsato.xmppfiletransfer;

import android.widget.ProgressBar;
import android.widget.TextView;

public class PojoXmppFile {

	/**
	 * volatile, so a status change written by the transfer thread is seen by threads reading it
	 * for display.
	 */
	private volatile ProgressStatus progressStatus;
	private TransferType transferDirection;
	private String nameWithFullJabberID;
	private String streamID;
	private String fileSenderReceiverName;
	private String fileName; 
	private String filePath;
	/**
	 * Kept as an int, so sizes above 2,147,483,647 bytes do not fit, whereas the written-byte
	 * counter is a long.
	 */
	private int fullFileSize;
	private long dataWrite;
	private int percentOfDownload;
	
	TextView tvProgress;
	ProgressBar pbTransferProgress;
	TextView tvDataWritten;
	Runnable fileTransferRunnable;
	
	/**
	 * Private, so only getDummy builds these; every field but streamID keeps its default, and both
	 * enums start at NULL rather than Java null.
	 */
	private PojoXmppFile(String StreamID){
		progressStatus = ProgressStatus.NULL;
		transferDirection = TransferType.NULL;
		streamID = StreamID;
	}

	public Runnable getFileTransferRunnable() {
		return fileTransferRunnable;
	}
	
	public TextView getTvProgress() {
		return tvProgress;
	}

	public void setTvProgress(TextView tvProgress) {
		this.tvProgress = tvProgress;
	}

	public void setPbTransferProgress(ProgressBar pbTransferProgress) {
		this.pbTransferProgress = pbTransferProgress;
	}
	
	public ProgressBar getPbTransferProgress() {
		return pbTransferProgress;
	}

	public void setTvDataWritten(TextView tvDataWritten) {
		this.tvDataWritten = tvDataWritten;
	}
	
	public TextView getTvDataWritten() {
		return tvDataWritten;
	}
	
	/**
	 * Leaves dataWrite and percentOfDownload at 0 and the views unset; these are filled in later
	 * through setters.
	 */
	public PojoXmppFile(String NameWithJabberID, String senderName , String FileName,
			int FileSize , String streamFileID , String Filepath , TransferType Dir , ProgressStatus status, Runnable transferThread){
		nameWithFullJabberID = NameWithJabberID;
		this.fileSenderReceiverName = senderName;
		fileName = FileName;
		fullFileSize = FileSize;
		streamID = streamFileID;
		filePath = Filepath;
		progressStatus = status;
		transferDirection = Dir;
		fileTransferRunnable = transferThread;
	}
	
	public static PojoXmppFile getDummy(String StreamID){
		return new PojoXmppFile(StreamID);
	}
	
	public PojoXmppFile.ProgressStatus getProgressStatus() {
		return progressStatus;
	}
	public void setProgressStatus(PojoXmppFile.ProgressStatus progressStatus) {
		this.progressStatus = progressStatus;
	}
	public PojoXmppFile.TransferType getTransferDirection() {
		return transferDirection;
	}
	public void setTransferDirection(PojoXmppFile.TransferType transferDirection) {
		this.transferDirection = transferDirection;
	}

	public int getPercentOfDownload() {
		return percentOfDownload;
	}

	public void setPercentOfDownload(int percentOfDownload) {
		this.percentOfDownload = percentOfDownload;
	}

	public long getDataWrite() {
		return dataWrite;
	}

	public void setDataWrite(long dataWrite) {
		this.dataWrite = dataWrite;
	}

	public String getNameWithFullJabberID() {
		return nameWithFullJabberID;
	}

	public void setNameWithFullJabberID(String nameWithFullJabberID) {
		this.nameWithFullJabberID = nameWithFullJabberID;
	}
	 
	
	/**
	 * True only when percentOfDownload is exactly 100; 99, or any value above 100, counts as not
	 * complete.
	 */
	public Boolean isDownloadComplete()
	{
		return percentOfDownload==100;
	}
	public String getStreamID() {
		return streamID;
	}

	public void setStreamID(String streamID) {
		this.streamID = streamID;
	}


	public String getFileSenderReceiverName() {
		return fileSenderReceiverName;
	}

	public void setFileSenderReceiverName(String fileSenderReceiverName) {
		this.fileSenderReceiverName = fileSenderReceiverName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getFullFileSize() {
		return fullFileSize;
	}

	public void setFullFileSize(int fullFileSize) {
		this.fullFileSize = fullFileSize;
	}
	
    /**
     * Two transfers are equal when their stream IDs match, whatever their other fields hold; a
     * null stream ID on this object throws inside the try and yields false, as does an argument of
     * another type.
     */
    @Override
    public boolean equals(Object o) {

    	boolean retVal = false;
    	try{
        if (o instanceof PojoXmppFile){
            retVal = this.getStreamID().equals(((PojoXmppFile)o).getStreamID());

        }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        return retVal;
    }

	
	/**
	 * NULL marks a direction or status not yet known, as set by the private constructor.
	 */
	public enum TransferType
	{
		INCOMING,OUTGOING,CLOUDINCOMING,NULL;
	}
	
	
	public enum ProgressStatus
	{
		REQUESTING,REQUESTINGSIZE,ACCEPTED,INPPROGRESS,COMPLETED,NULL;
	}
}
