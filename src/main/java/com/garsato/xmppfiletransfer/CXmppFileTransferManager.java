/*
 * Runs XMPP file transfers over Smack and keeps the list of transfer rows that the transfer screen
 * shows. serviceEnabledForXmppFileTransfer must run once the login connection exists: it registers
 * providers and a listener that accepts every incoming request and hands it to an InFileNegotiator
 * thread. forOutGoingFileTransfer sends to the peer held in NameWithJabberID through an
 * OutFileNegotiator thread. Each worker adds its PojoXmppFile row to fileListForXmpp, polls the
 * Smack status, and pushes progress through the registered UI listener. A worker treats removal of
 * its row from the list as a cancel, so rejectTransfer and removeList are how transfers are
 * stopped.
 */
package com.garsato.xmppfiletransfer;

import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Welnonex.collab8.CFileTransferActivity;
import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.MainClass.ShareTo;
import com.CalraDor.collab8.SSlCloudManager;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.xmppfiletransfer.PojoXmppFile.ProgressStatus;
import com.garsato.xmppfiletransfer.PojoXmppFile.TransferType;

import java.io.File;
import java.util.ArrayList;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Message.Type;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.provider.RosterPacketProvider;
import org.jivesoftware.smackx.bytestreams.socks5.Socks5BytestreamManager;
import org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.disco.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransfer.Status;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferNegotiator;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.si.provider.StreamInitiationProvider;

public class CXmppFileTransferManager {

	/**
	 * Callback that the transfer screen registers; notifyListUpdate redraws the whole list and
	 * updateRowItem redraws one row's progress widgets.
	 */
	public interface UIFileTransferUpdateListener{
		void notifyListUpdate();
		void updateRowItem(ProgressBar pbProgress, int progress,TextView tvprogress,TextView tvwritten,long datawritten);
	}
	

	
	/**
	 * Shared by the UI and the worker threads; removeList and the incoming wait loop synchronize
	 * on this object, and rows are matched by PojoXmppFile equality, not by reference.
	 */
	public ArrayList<PojoXmppFile> fileListForXmpp = new ArrayList<>();
	
	public static final String XMPP_LIST_ADAPTER_UPDATE = "XMPP_LIST_ADAPTER_UPDATE";
	private static final String Tag = "CSaveXmppFileTransfer";

	/**
	 * Folder on external storage that incoming files are saved into; it stays unset while
	 * MainClass has no current context.
	 */
	File xmppTransferFolder;

	public class UpdateData {
		public int progress;
		public String transferid = "";
		public int row;
		public ListFunction updatetype;
	}

	/**
	 * Each constant carries the number 1, 2 or 3; setValue changes that number for every user,
	 * because an enum constant exists only once.
	 */
	public enum ListFunction {
		Add(1), Update(2), Remove(3);
		private int value; 

		private ListFunction(int val) {
			this.value = val; 
		}
		public void setValue(int value) {
			this.value = value; 
		}
		public int getValue() {
			return value;
		} 
	}


	MainClass main;
	FileTransferListener fileTransferListener;
	FileTransferManager fileTransferManager;
	/**
	 * Peer address for the next outgoing file; forOutGoingFileTransfer reads it and then clears it
	 * to an empty string.
	 */
	public String NameWithJabberID;
	FileTransferNegotiator fileTransferNegotiator;

	UIFileTransferUpdateListener uiFileTransferUpdateListener;
	
	public void registerUIUpdateListener(UIFileTransferUpdateListener aUiListener){
		uiFileTransferUpdateListener = aUiListener;
	}
	
	/**
	 * Builds the transfer folder at construction when a context is already available; the incoming
	 * negotiator calls createParentFolder again before it saves.
	 */
	public CXmppFileTransferManager(){
		main = MainClass.getMainObj();
		createParentFolder();
	}
	
	/**
	 * The row's direction decides which worker type getFileTransferRunnable must hold, and the
	 * cast relies on it: the negotiator constructors store themselves as that runnable. Each
	 * rejectTransfer removes the row and cancels its stream.
	 */
	public void rejectTransferThread( PojoXmppFile pojofile){
		TransferType ttransfer = pojofile.getTransferDirection();
		switch (ttransfer) {
		case CLOUDINCOMING:
		{
			SSlCloudManager cloudmgr = (SSlCloudManager) pojofile.getFileTransferRunnable();
			cloudmgr.rejectTransfer(pojofile);
		}
		break;
		case INCOMING:
		{
			InFileNegotiator inxmpp = (InFileNegotiator) pojofile.getFileTransferRunnable();
			inxmpp.rejectTransfer(pojofile);
		}
		break;
		case OUTGOING:
		{ 
			OutFileNegotiator outxmpp = (OutFileNegotiator) pojofile.getFileTransferRunnable();
			outxmpp.rejectTransfer(pojofile);
		}
		break; 

		default:
			break;
		}
	}
	/**
	 * Finds the row equal to the object getDummy builds for this stream id, then cancels it as
	 * above; nothing happens when no row matches.
	 */
	public void rejectTransferThread( String streamid){
		if(fileListForXmpp.contains(PojoXmppFile.getDummy(streamid))){
			int selection = fileListForXmpp.indexOf(PojoXmppFile.getDummy(streamid));
			if(fileListForXmpp.size() > selection){
				PojoXmppFile pojofile = fileListForXmpp.get(selection);
				rejectTransferThread(pojofile);
			}	 
		}
	}	
	public void createParentFolder(){
		main = MainClass.getMainObj();
		if(main.currentContext!=null){			
			// mkdir creates only the last path segment, so the external storage root must already
			// exist.
			xmppTransferFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+CollabUtility.getResourceString(main.currentContext,R.string.XMPP_FILETRANSFERS_FOLDER)+"/");
			if(!xmppTransferFolder.exists()){
				xmppTransferFolder.mkdir();			
			}
		}
	}

	/**
	 * Holds the list lock so that the incoming wait loop never sees a row half removed; the UI is
	 * told only when a row was really removed.
	 */
	public void removeList(PojoXmppFile fileDownloadingInfo) {
		synchronized (fileListForXmpp) {
			if(fileListForXmpp.contains(fileDownloadingInfo)){
				fileListForXmpp.remove(fileDownloadingInfo);
				updateProgress();
			}
		}
	}

	/**
	 * Adds a new row, or replaces the equal row in place so that the list holds the newest object.
	 * Returns its index, or -999 if the row is not in the list afterwards (for example after an
	 * exception).
	 */
	public int addToList(PojoXmppFile fileDownloadingInfo ) {
		try{
			if(!fileListForXmpp.contains(fileDownloadingInfo)){
				fileListForXmpp.add(fileDownloadingInfo);
				updateProgress();
			}else{
				fileListForXmpp.set(fileListForXmpp.indexOf(fileDownloadingInfo), fileDownloadingInfo);
				updateProgress(); 
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return fileListForXmpp.contains(fileDownloadingInfo) ?fileListForXmpp.indexOf(fileDownloadingInfo):-999;
	}
	/**
	 * Same add-or-replace and return value as addToList; the workers call it for the first
	 * progress step worth showing.
	 */
	public int updateToListPartial(PojoXmppFile fileDownloadingInfo, int progress ) {
		try{
			if(!fileListForXmpp.contains(fileDownloadingInfo)){
				fileListForXmpp.add(fileDownloadingInfo);
				updateProgress();
			}else{
				fileListForXmpp.set(fileListForXmpp.indexOf(fileDownloadingInfo), fileDownloadingInfo);
				updateProgress();				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return fileListForXmpp.contains(fileDownloadingInfo) ?fileListForXmpp.indexOf(fileDownloadingInfo):-999;
	}

	/**
	 * Same add-or-replace as addToList; the workers call it when a row reaches COMPLETED so the
	 * list redraws.
	 */
	public int updateToListRow(PojoXmppFile fileDownloadingInfo ) {
		try{

			if(!fileListForXmpp.contains(fileDownloadingInfo)){
				fileListForXmpp.add(fileDownloadingInfo);
				updateProgress();
			}else{
				fileListForXmpp.set(fileListForXmpp.indexOf(fileDownloadingInfo), fileDownloadingInfo);
				updateProgress();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return fileListForXmpp.contains(fileDownloadingInfo) ?fileListForXmpp.indexOf(fileDownloadingInfo):-999;
	}
	
	
	/**
	 * Tells the peer to drop a transfer with a chat message whose subject is FILECANCEL and whose
	 * body is the stream id.
	 */
	public void sendMessageForCancelFileTransfer(String senderNameWithFullId,String streamID){
		main = MainClass.getMainObj();
		Message msg = new Message(senderNameWithFullId, Type.chat);
		msg.setSubject("FILECANCEL");
		msg.setBody(streamID);

		// The message is sent only when the roster shows the peer as available; otherwise nothing
		// is sent and no error is raised.
		Presence receiverPresence = main.login.getRoster().getPresence(senderNameWithFullId);
		if (receiverPresence.getType() == Presence.Type.available ) {
			try {
				main.login.connection.sendPacket(msg);
			} catch (NotConnectedException e) {
				e.printStackTrace();
			};
		}
	}
	/**
	 * Sets up the connection for file transfer. It registers parsers for the bytestream, disco
	 * items, stream initiation and roster IQs, then allows SOCKS5 as well as in-band streams with
	 * proxy prioritization. It finishes by attaching the transfer listener.
	 */
	public void serviceEnabledForXmppFileTransfer(){
		ServiceDiscoveryManager sdm = ServiceDiscoveryManager
				.getInstanceFor(main.login.connection);
		if (sdm == null) {
			sdm = ServiceDiscoveryManager.getInstanceFor(main.login.connection);
			sdm.addFeature("http://jabber.org/protocol/disco#info");
			sdm.addFeature("jabber:iq:privacy");
			sdm.addFeature("jabber.org/protocol/si");			

			sdm.removeFeature("http://jabber.org/protocol/ibb");
		}
		SmackConfiguration.DEBUG=true;


		ProviderManager.addIQProvider("query", "http://jabber.org/protocol/bytestreams", new BytestreamsProvider());
		ProviderManager.addIQProvider("query", "http://jabber.org/protocol/disco#items", new DiscoverItemsProvider());

		ProviderManager.addIQProvider("si", "http://jabber.org/protocol/si", new StreamInitiationProvider());



		ProviderManager.addIQProvider("x","jabber:x:roster", new RosterPacketProvider());


		fileTransferNegotiator = FileTransferNegotiator.getInstanceFor(main.login.connection);
		// With IBB_ONLY false the negotiator may offer SOCKS5 bytestreams, not only in-band
		// bytestreams.
		FileTransferNegotiator.IBB_ONLY = false;
		Socks5BytestreamManager s5bsm = Socks5BytestreamManager.getBytestreamManager(main.login.connection);
		s5bsm.setProxyPrioritizationEnabled(true);
		normalTransferSettings();
	}
	/**
	 * The first call gets the connection's manager and builds the listener. Later calls remove the
	 * listener before adding it back, so repeated setup never registers it twice.
	 */
	public void normalTransferSettings() {

		if(fileTransferManager==null){
			fileTransferManager = FileTransferManager.getInstanceFor(main.login.connection);
			setTransferListener();
		}else{
			fileTransferManager.removeFileTransferListener(fileTransferListener);			
		}
		fileTransferManager.addFileTransferListener(fileTransferListener);
	}
	
	/**
	 * Builds the listener only once, so the same instance can be removed and added again.
	 */
	public void setTransferListener() {
		if(fileTransferListener==null){
			fileTransferListener = new FileTransferListener() {	
				@Override
				public void fileTransferRequest(FileTransferRequest request) {					
					// Every request is accepted at once. The InFileNegotiator thread then holds
					// the row at REQUESTING until the user accepts or removes it.
					IncomingFileTransfer inComingFileTransfer = request.accept();
					InFileNegotiator inFileNegotiator = new InFileNegotiator(inComingFileTransfer,request);
					Thread t = new Thread(inFileNegotiator);
					t.start();
					if(!(main.currentContext instanceof CFileTransferActivity)){
						main.showCFileTransferActivity(main.currentContext);
					}
				}
			};
		}
	}

	/**
	 * UI notices go out only while the transfer screen is the current context and a listener is
	 * registered; on other screens, progress is kept in the rows alone.
	 */
	public void updateProgress() {
		if(uiFileTransferUpdateListener !=null){
			if(main.currentContext instanceof CFileTransferActivity){
				uiFileTransferUpdateListener.notifyListUpdate();
			}
		}
	}
	public void updateProgress(ProgressBar pbProgress, int progress,TextView tvprogress,TextView tvwritten,long datawritten) {
		if(uiFileTransferUpdateListener !=null){
			if(main.currentContext instanceof CFileTransferActivity){
				uiFileTransferUpdateListener.updateRowItem(pbProgress,progress,tvprogress,tvwritten, datawritten);
			}
		}
	}

	/**
	 * Decides whether a progress percent is worth a UI refresh, using a step size that depends on
	 * the size unit. Example: a file in MB with percent 35 gives 35 % 5 == 0, so true; 37 gives
	 * false. A file in B only refreshes at 0, 50 and 100.
	 */
	public Boolean sendProgressUpdate(long totalsize,long datawritten,int percent){
		// readableGroup is expected to return the unit name, which the branches below compare
		// without regard to case.
		String  value = CollabUtility.readableGroup(CollabUtility.parseIntToLong(totalsize));

		// Stays 1000 for any unit not listed, so no percent from 1 to 100 passes; only 0 would.
		float divisor = 1000;
		boolean isDivisibleBydivisor = false;

		if(value.equalsIgnoreCase("B")){
			divisor =50;
				if(percent %divisor ==0){
					isDivisibleBydivisor = true;
				}else{
					isDivisibleBydivisor = false;
				}
		}else if(value.equalsIgnoreCase("KB")){
			divisor =20;
				if(percent %divisor ==0){
					isDivisibleBydivisor = true;
				}else{
					isDivisibleBydivisor = false;
				}
		}else if(value.equalsIgnoreCase("MB")){
			divisor =5;
				if(percent %divisor ==0){
					isDivisibleBydivisor = true;
				}else{
					isDivisibleBydivisor = false;
				}
		}else if(value.equalsIgnoreCase("GB")){
			divisor =5;
				if(percent %divisor ==0){
					isDivisibleBydivisor = true;
				}else{
					isDivisibleBydivisor = false;
				}
		}else if(value.equalsIgnoreCase("TB")){
			divisor =5;
				if(percent %divisor ==0){
					isDivisibleBydivisor = true;
				}else{
					isDivisibleBydivisor = false;
				}
		}
		Log.e(Tag, "endsWith  "+value + " percent "+percent+" divisor "+divisor+" isDivisibleBydivisor "+isDivisibleBydivisor);
		return isDivisibleBydivisor;
	}
	
	/**
	 * Nothing happens for a missing file; otherwise the one-shot peer and share mode are used and
	 * reset, and the transfer screen is shown.
	 */
	public void forOutGoingFileTransfer(File fileForOutgoingFile) {
		//XMPP send file
		if(fileForOutgoingFile.exists()){
			String destinationToSendFile="";
				destinationToSendFile= NameWithJabberID;


			Log.v("fileSenderName ", "destinationToSendFile for sending file  "+destinationToSendFile);
			fileSendThread(fileForOutgoingFile, destinationToSendFile,main.shareToPrefs );
			// Clearing these after the thread starts means each pick of peer and share mode serves
			// one send.
			NameWithJabberID="";
			main.shareToPrefs = ShareTo.NONE;
			//make the transfer activity visible if it is not already shown
			if(!(main.currentContext instanceof CFileTransferActivity)){
				main.showCFileTransferActivity(main.currentContext);
			}
		}
	}
	/**
	 * The constructor runs on the calling thread, so the row is in the list before run starts on
	 * the new thread.
	 */
	private void fileSendThread(File file, String jabberIdTo, ShareTo shareTo) {
		OutFileNegotiator fileNegotiator = new OutFileNegotiator(file, jabberIdTo,shareTo);
		Thread readerThread = new Thread(fileNegotiator);
		readerThread.start();	
	}

	/**
	 * Returns -1 for a missing path or a directory.
	 */
	public long getFileSize(String filename) {

		File file = new File(filename);
		if (!file.exists() || !file.isFile()) {
			return -1;
		}
		return file.length();
	}

	/**
	 * Worker for one outgoing file: the constructor creates the Smack transfer and its REQUESTING
	 * row, and run sends it and follows its status until it ends.
	 */
	public class OutFileNegotiator  implements Runnable{

		OutgoingFileTransfer outGoingFileTransfer;
		PojoXmppFile pojoFile;
		/**
		 * Set when the row disappears from the list; ends the polling loop.
		 */
		Boolean  cancel = false;
		ShareTo shareTo;
		/**
		 * False until the first refresh that passes sendProgressUpdate; that first one redraws the
		 * whole list, and later ones redraw only this row's widgets.
		 */
		boolean inProgress = false;
		public OutFileNegotiator(File file, String destinationToSendFile,ShareTo shareto){
			outGoingFileTransfer = fileTransferManager.createOutgoingFileTransfer(destinationToSendFile);
			shareTo = shareto;
			String fileName = file.getName();			
			// The size is stored in the row as an int.
			int totalSizeOfFile = (int)getFileSize(file.getAbsolutePath());
			String streamID = outGoingFileTransfer.getStreamID();
			String fileSenderNameWithJabberID = outGoingFileTransfer.getPeer();
			Log.v("fileSenderName ", "fileSenderNameWithJabberID for sending file  "+fileSenderNameWithJabberID);			
			String senderName = main.login.getBareUsername(fileSenderNameWithJabberID);
			pojoFile = new PojoXmppFile(fileSenderNameWithJabberID, senderName,fileName, totalSizeOfFile, streamID,file.getAbsolutePath(), TransferType.OUTGOING,ProgressStatus.REQUESTING,this);
			addToList(pojoFile);
		}

		public OutgoingFileTransfer getOutGoingFileTransfer() {
			return outGoingFileTransfer;
		}

		/**
		 * The share mode picks the description text sent with the file: normal, openAll or
		 * openOnly. For any other mode no send is started, and the loop in run then ends as soon
		 * as the status is final.
		 */
		public void sendFile(PojoXmppFile pojoFile){
			File outFile = new File(pojoFile.getFilePath());

			switch (shareTo) {
			case FILE_SELECT_CODE_ONETOONE:
				try {
					outGoingFileTransfer.sendFile(outFile, "normal");
				} catch (SmackException e1) {
					e1.printStackTrace();
				}
				break;
			case FILE_SELECT_CODE_TOALL:
				try {
					outGoingFileTransfer.sendFile(outFile, "openAll");
				} catch (SmackException e) {
					e.printStackTrace();
				}
				break;

			case FILE_SELECT_CODE_TOADMIN:
				try {
					outGoingFileTransfer.sendFile(outFile, "openOnly");
				} catch (SmackException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
		
		/**
		 * Removes the row first so the polling loop sees it gone, then cancels the Smack stream if
		 * there is one.
		 */
		public void rejectTransfer(PojoXmppFile file){
			if(file!=null){
				removeList(file);
			}
			if(outGoingFileTransfer!=null){
				outGoingFileTransfer.cancel();
			}				
		} 
		@Override
		public void run() {
			try {

			// Takes the list's current object for this row, since add-or-replace may have swapped
			// it, and stops at once if the row was already removed.
			if(fileListForXmpp.contains(pojoFile)){
				pojoFile = fileListForXmpp.get(fileListForXmpp.indexOf(pojoFile));
				sendFile(pojoFile);

				Status fileStatus = outGoingFileTransfer.getStatus();
				Log.e("Transfer ID ","before"+pojoFile.getStreamID());
				int progressUpdate = 0;
				int dataWrite = 0;

				// Polls until the user logs out, Smack says done, the status is final, or the row
				// is removed.
				while (main.isLoggedIn() && 
						outGoingFileTransfer.isDone() != true && 
						fileStatus != FileTransfer.Status.cancelled &&
						fileStatus != FileTransfer.Status.error && 
						fileStatus != FileTransfer.Status.refused
						&& !cancel) {

					// A row missing from the list means the user cancelled, so the stream is
					// cancelled and the loop left.
					if(fileListForXmpp.contains(pojoFile)){
						pojoFile = fileListForXmpp.get(fileListForXmpp.indexOf(pojoFile));
						cancel = false;
					}else{
						cancel = true;									
						rejectTransfer(pojoFile);
						break;
					}
					
					fileStatus = outGoingFileTransfer.getStatus();
					Log.v("OUTGOINGFILE ", " File Transfer "+fileStatus.name());

					// Refused, cancelled and error all remove the row and cancel the stream.
					switch (fileStatus) {
					case in_progress:
						pojoFile.setProgressStatus(ProgressStatus.INPPROGRESS);
						progressUpdate = (int) (outGoingFileTransfer
								.getProgress() * 100);
						dataWrite = (int) outGoingFileTransfer
								.getAmountWritten();

						if(pojoFile!=null){
							pojoFile.setPercentOfDownload(progressUpdate);
							pojoFile.setDataWrite(dataWrite);
							// Example: a file in KB at 40% passes the 20-step check, so the first
							// time the whole list refreshes and after that only the row.
							if(!inProgress){
								if(sendProgressUpdate(pojoFile.getFullFileSize(),dataWrite,progressUpdate)){
									updateToListPartial(pojoFile,progressUpdate);	
									inProgress  = true;
								}
							}else{
								if(sendProgressUpdate(pojoFile.getFullFileSize(),dataWrite,progressUpdate)){						
									updateProgress(pojoFile.getPbTransferProgress(),pojoFile.getPercentOfDownload(),pojoFile.getTvProgress(),pojoFile.getTvDataWritten(), pojoFile.getDataWrite());
								}
							}
						}					
						break;
					case refused:					
						rejectTransfer(pojoFile);							
						break;
					case cancelled:					
						rejectTransfer(pojoFile);							
						break;
					// Marks the row COMPLETED and redraws it; the done check then ends the loop
					// and the row is removed below.
					case complete:
						pojoFile.setDataWrite(dataWrite);
						pojoFile.setProgressStatus(ProgressStatus.COMPLETED);
						updateToListRow(pojoFile);
						break;
					case error:						
						rejectTransfer(pojoFile);							
						break;
					}
				}

				// After the loop, a finished transfer's row is removed and a failed one is
				// cancelled too. Logout, a missing transfer object or an exception also cancels.
				if(main.isLoggedIn()){
					if(outGoingFileTransfer!=null){
						fileStatus = outGoingFileTransfer.getStatus();

						Log.e("Transfer ID after",pojoFile.getStreamID());
						if (outGoingFileTransfer.isDone() ||fileStatus.equals(FileTransfer.Status.complete)){
							//remove from dialog and file list							
							removeList(pojoFile);

						} else if (fileStatus.equals(FileTransfer.Status.refused)||fileStatus.equals(FileTransfer.Status.error)||fileStatus.equals(FileTransfer.Status.cancelled)){
							//remove from dialog and file list
							rejectTransfer(pojoFile);
						}
					}else{
						rejectTransfer(pojoFile);
					}
				}else{
					rejectTransfer(pojoFile);
				}
			}else{
				rejectTransfer(pojoFile);
			}
		} catch (Exception e) {
			rejectTransfer(pojoFile);
			e.printStackTrace();
		}
	}
}

/**
 * Worker for one incoming file. It waits for the user to accept the REQUESTING row, receives into
 * the transfer folder, and tracks status until the file is complete or the row is removed.
 */
public class InFileNegotiator  implements  Runnable{
	IncomingFileTransfer inFileTransferManager;
	FileTransferRequest request;
	Boolean cancel = false;
	boolean inProgress = false;
	
	PojoXmppFile pojoFile;
	/**
	 * Refreshes the folder, then builds the target path and the REQUESTING row and adds it to the
	 * list before the thread starts.
	 */
	public InFileNegotiator(IncomingFileTransfer inmanager,FileTransferRequest request){
		createParentFolder();
		this.inFileTransferManager = inmanager;
		this.request = request;
		// Keeping only the last name segment drops any directory parts the peer sent, so the file
		// lands directly in the transfer folder; a null name becomes the text "null".
		String receiveFileName = new File(String.valueOf(inFileTransferManager.getFileName())).getName();
		File fileForReceiveFile = new File(xmppTransferFolder.getAbsolutePath() + "/"+ receiveFileName);
		int totalSizeOfFile = (int)inFileTransferManager.getFileSize();
		String streamID = inFileTransferManager.getStreamID();
		String fileSenderName = inFileTransferManager.getPeer();						
		String senderName = main.login.getBareUsername(fileSenderName);
		String filePath = fileForReceiveFile.getAbsolutePath(); 
		pojoFile = new PojoXmppFile(fileSenderName, senderName, inFileTransferManager.getFileName(), totalSizeOfFile, streamID,filePath, TransferType.INCOMING,ProgressStatus.REQUESTING,this);
		addToList(pojoFile);
	}

	/**
	 * Removes the row, which stops this worker's loops, and cancels the Smack stream.
	 */
	public void rejectTransfer(PojoXmppFile pojoFile){
			removeList(pojoFile);
			if(inFileTransferManager!=null){
				inFileTransferManager.cancel();
			}	
	}
	
	/**
	 * Runs in three phases: wait for a decision, receive while polling status, then check the
	 * outcome.
	 */
	@Override
	public void run() {
		cancel = false;
		// Picks up the list's current object for this row before the wait loop reads its status.
		pojoFile = fileListForXmpp.get(fileListForXmpp.indexOf(pojoFile));
		//First wait until the request is accepted or rejected
		while(main.isLoggedIn() && pojoFile!=null && pojoFile.getProgressStatus() == ProgressStatus.REQUESTING && !cancel){			
			// removeList holds the same lock, so a row is either in the list or gone for a whole look.
			synchronized (fileListForXmpp) {
				if(fileListForXmpp.contains(pojoFile)){					
					try {
						pojoFile = fileListForXmpp.get(fileListForXmpp.indexOf(pojoFile));
						cancel = false;
					} catch (Exception e) {
						cancel = true;									
						rejectTransfer(pojoFile);
						e.printStackTrace();
					}
				}else{
					cancel = true;
					try {
						request.reject();
					} catch (NotConnectedException e1) {
						e1.printStackTrace();
					}
					rejectTransfer(pojoFile);
				}
			}
			// Polls every 100 ms; something outside this worker must move the row off REQUESTING
			// or remove it.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} 

		
		//If waiting is completed then either accept or reject
		if(main.isLoggedIn()&& !cancel ){						
			// Only a row still present and marked ACCEPTED is received; any other status rejects
			// it.
			if(fileListForXmpp.contains(pojoFile)){
				pojoFile = fileListForXmpp.get(fileListForXmpp.indexOf(pojoFile));

					if (pojoFile==null || pojoFile.getProgressStatus() != ProgressStatus.ACCEPTED){
						rejectTransfer(pojoFile);
					} else{
						try {
							// Starts writing to the path chosen in the constructor; the polling
							// below follows it.
							inFileTransferManager.recieveFile(new File(pojoFile.getFilePath()));
							
							String presence3 = main.login.presence.getStatus();
							Log.v("presenceStatus ", "presence3 CSaveFiletransfer " + presence3);
						} catch (Exception e) {
							rejectTransfer(pojoFile);
							e.printStackTrace();	
						}

						if(inFileTransferManager != null ){
							if(fileListForXmpp.contains(pojoFile) ){
								pojoFile = fileListForXmpp.get(fileListForXmpp.indexOf(pojoFile));
								Status fileStatus = inFileTransferManager.getStatus();
								int progressUpdate = 0;
								int dataWrite = 0;
								// Same stop conditions as the outgoing loop; here the complete
								// case also sets cancel so the loop ends.
								while (main.isLoggedIn() && inFileTransferManager.isDone() != true
										&& fileStatus != FileTransfer.Status.cancelled
										&& fileStatus != FileTransfer.Status.error && fileStatus != FileTransfer.Status.refused
										&& !cancel) {
									if(fileListForXmpp.contains(pojoFile) ){
										pojoFile = fileListForXmpp.get(fileListForXmpp.indexOf(pojoFile));
										cancel = false;
									}else{
										cancel  = true;
										rejectTransfer(pojoFile);										
										break;									
									}
									
									fileStatus = inFileTransferManager.getStatus();
									Log.v("INCOMINGFILE", "File Transfer "+ fileStatus.name());

									switch (fileStatus) {
									case in_progress:
										progressUpdate = (int) (inFileTransferManager.getProgress() * 100);
										dataWrite      = (int)inFileTransferManager.getAmountWritten();
										Log.v("INCOMINGFILE", "File Transfer progressUpdate"+ progressUpdate);
										Log.v("INCOMINGFILE", "File Transfer AmountWritten"+ dataWrite);
										if(pojoFile!=null){											
											// At 100% the row is marked COMPLETED at once, without
											// waiting for the complete status.
											if(progressUpdate ==100){		
												pojoFile.setProgressStatus(ProgressStatus.COMPLETED);
												pojoFile.setPercentOfDownload(progressUpdate);
												pojoFile.setDataWrite(dataWrite);
												updateToListRow(pojoFile);
											}else{
												pojoFile.setProgressStatus(ProgressStatus.INPPROGRESS);
												pojoFile.setPercentOfDownload(progressUpdate);
												pojoFile.setDataWrite(dataWrite);	
												if(!inProgress){
													if(sendProgressUpdate(pojoFile.getFullFileSize(),dataWrite,progressUpdate)){
														updateToListPartial(pojoFile,progressUpdate);	
														inProgress  = true;
													}
												}else{
													if(sendProgressUpdate(pojoFile.getFullFileSize(),dataWrite,progressUpdate)){						
														updateProgress(pojoFile.getPbTransferProgress(),pojoFile.getPercentOfDownload(),pojoFile.getTvProgress(),pojoFile.getTvDataWritten(),pojoFile.getDataWrite());	
													}
												}
											}
										}										 
										break;
									case refused:
										rejectTransfer(pojoFile);
										break;

									case cancelled:									
										rejectTransfer(pojoFile);										
										break;
									case complete:

										// Percent is set to 100 only when the file on disk is
										// exactly the announced size. Example: announced 2048
										// bytes and a file of 2048 bytes gives 100%.
										if (pojoFile.getFullFileSize() == new File(pojoFile.getFilePath()).length() ){
											pojoFile.setPercentOfDownload(100);
										}										
										pojoFile.setDataWrite(dataWrite);
										pojoFile.setProgressStatus(ProgressStatus.COMPLETED);
										updateToListRow(pojoFile);
										cancel = true;
										break;
									case error:										
										rejectTransfer(pojoFile);										
										break;									
									}
									
								} //file transer while loop
								// Final check: a failure status cancels. A done transfer counts as
								// complete if the bytes written or the file length reach the full
								// size, or the percent is already 100; otherwise it is cancelled.
								if(inFileTransferManager != null ){
									if(fileListForXmpp.contains(pojoFile) ){
										fileStatus = inFileTransferManager.getStatus();
										if(fileListForXmpp.contains(pojoFile) ){
											pojoFile = fileListForXmpp.get(fileListForXmpp.indexOf(pojoFile));
										}
										Log.v("INCOMINGFILE", "File Transfer "+fileStatus.name());

										if (fileStatus.equals(FileTransfer.Status.cancelled)
												||fileStatus.equals(FileTransfer.Status.error)
												|| fileStatus.equals(FileTransfer.Status.refused)){
											rejectTransfer(pojoFile);
										} else if (inFileTransferManager.isDone() || fileStatus.equals(FileTransfer.Status.complete) || pojoFile.getProgressStatus()==ProgressStatus.COMPLETED){
											if(pojoFile.getDataWrite() >= pojoFile.getFullFileSize() || new File(pojoFile.getFilePath()).length() >= pojoFile.getFullFileSize()){
												pojoFile.setPercentOfDownload(100);
												pojoFile.setProgressStatus(ProgressStatus.COMPLETED);
												updateToListRow(pojoFile);
											}
											
											if(pojoFile.getPercentOfDownload() >=100){
												
												pojoFile.setProgressStatus(ProgressStatus.COMPLETED);
												updateToListRow(pojoFile);											
											} else{										
												rejectTransfer(pojoFile);
											}
										}
									}else{
										rejectTransfer(pojoFile);
									}
								}else{
									rejectTransfer(pojoFile);
								}
							}else{
								rejectTransfer(pojoFile);
							}
						}else{
							rejectTransfer(pojoFile);
						}
					}			
			}else{
				rejectTransfer(pojoFile);
			}
		} else if(main.isLoggedIn()&& cancel ){
			// Reached when the wait loop ended through cancel, such as the row being removed; the
			// request is refused again and the row cleared.
			try {
				request.reject();
			} catch (NotConnectedException e1) {
				e1.printStackTrace();
			}
			rejectTransfer(pojoFile);
		}
	}
}
}
