/*
 * Opens a TLS XMPP connection with Smack, logs the user in, announces their presence, and then
 * watches the roster and ping health, passing presence changes on to MainClass. isXMPPLogin stores
 * the MainClass and runs xmppConnection. That method sets up TLS, SOCKS5 and SASL PLAIN, attaches
 * the connection and roster-loaded listeners, connects, and spins on the volatile connecting flag
 * until a connectionListener callback clears it. After a successful connect it logs in through
 * registerSelfRoster, loads the roster and attaches rosterListener, whose presence events flow
 * through retrieveState_mode to main.InCommingMsg. All methods share the connection, loginroster
 * and pingManager fields; closed connections, failed reconnects and failed pings all send the user
 * back to the login view.
 */
package com.Connection.collab8;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.Welnonex.collab8.CLoginActivity;
import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.xmppfiletransfer.CXmppFileTransferManager;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.roster.RosterLoadedListener;
import org.jivesoftware.smack.sasl.provided.SASLPlainMechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.bytestreams.socks5.Socks5Proxy;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

public class XMPPLoginConfig{

	/**
	 * Set by isXMPPLogin; nearly every method and listener dereferences it, so isXMPPLogin must
	 * run before any of them.
	 */
	MainClass main;
	/**
	 * Replaced with a fresh XMPPTCPConnection on every login attempt; reloadRosters, getRoster,
	 * sendMessage and logout use it without a null check, so they assume a login attempt has
	 * already happened.
	 */
	public AbstractXMPPConnection connection; 
	public XMPPTCPConnectionConfiguration connConfig;
	/**
	 * Last presence sent by registerSelfRoster; its status has the form
	 * "notPresenting|typeCode|displayCount", which parsePresenceStatus splits back apart.
	 */
	public Presence presence;
	
	/**
	 * Static and not final, so a change here applies to every connection built afterwards.
	 */
	public static int XMPP_PORT = 5222;
	/*** Boolean value for connecting */
	public volatile boolean connecting = false;
	
	/*** PingManager */
	public PingManager pingManager;
	
	/*** Current Roster */
	private Roster loginroster;
	
	/*** TAG for log cat*/
	private static final String TAG = "XMPPLoginConfig";
	
	/** date formatter for connection log messages */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("hh:mm:ss aaa");
	
	/*********
	 * XMPP Login check e.g (CONNECT). Here the server name,nickname and password are specified
	 */
	
	public class PresenceStatusDetails
	{
		/**
		 * These fields default to "" so callers get an empty string rather than null when a status
		 * string has too few parts.
		 */
		String displayCondition = "";
		String userType = "";
		String strDisplayCount = "";  //4 = App Active, 9 = Display Active
		
		/**
		 * Only the enclosing class can build instances, which in practice happens in
		 * parsePresenceStatus; the class is non-static, so each instance is bound to an
		 * XMPPLoginConfig.
		 */
		private PresenceStatusDetails()
		{
		}
		
		public String getDisplayCondition()
		{
			return displayCondition;
		}
		
		public String getDisplayCount()
		{
			return strDisplayCount;
		}
		
		public String getUserType()
		{
			return userType;
		}
	}
 
	/**
	 * Returns true only when xmppConnection reports success; any exception that escapes is printed
	 * and the result stays false. main must be assigned first because removeAbnormalIP and the
	 * listeners read it.
	 */
	public Boolean isXMPPLogin(String LocationIp, String nickName, MainClass obj)
	{  
		Boolean flag = false;
		try 
		{ 
			main = obj;
			flag = xmppConnection(LocationIp,nickName);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return flag;
		
	}

	/********* XMPP CONNECTION method *******/
	
	private Boolean xmppConnection(String loc_IP, String nick_Name)
	{
		boolean loginSuccess = false;
		Log.v("xmppConnection :- ", "loc_IP "+loc_IP+" nick_Name "+nick_Name);
		
		
		SmackConfiguration.DEBUG = true; 
		// Only the references are dropped so a new configuration and connection are built below;
		// the previous connection is not disconnected here, which logout does.
		if (connection != null || connConfig != null)
		{
			connection = null;
			connConfig = null;
		}
		
		try 
		{
			SSLContext sc;
			// Picks the protocol by API level: TLSv1 below Jelly Bean, TLSv1.2 from Jelly Bean up,
			// using names from SSLSocketClient.SSLMode.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			{
				sc = SSLContext.getInstance(SSLSocketClient.SSLMode.TLSv1.toString());
			}
			else
			{
				sc = SSLContext.getInstance(SSLSocketClient.SSLMode.TLSv1_2.toString());
			}
			
			sc.init(null, new TrustManager[]{localTrustmanager}, new SecureRandom());
			
			connConfig = null;
			// The two branches differ only in the resource, "iPad" when main.nick_Room_Code is
			// true and "Tablet" otherwise. setSendPresence(false) keeps login from sending a
			// default presence, because registerSelfRoster sends one carrying the status string.
			if(main.nick_Room_Code){
				connConfig = XMPPTCPConnectionConfiguration.builder().setServiceName(loc_IP).setHost(loc_IP).setPort(XMPP_PORT).setCompressionEnabled(false).
								setDebuggerEnabled(true).
								setCustomSSLContext(sc).setSecurityMode(ConnectionConfiguration.SecurityMode.required).
								setHostnameVerifier(verifier).setUsernameAndPassword(nick_Name, "YOUR_XMPP_PASSWORD").setSendPresence(false).
								setResource("iPad").build();
			}else{
				connConfig = XMPPTCPConnectionConfiguration.builder().setServiceName(loc_IP).setHost(loc_IP).setPort(XMPP_PORT).setCompressionEnabled(false).
								setDebuggerEnabled(true).
								setCustomSSLContext(sc).setSecurityMode(ConnectionConfiguration.SecurityMode.required).
								setHostnameVerifier(verifier).setUsernameAndPassword(nick_Name, "YOUR_XMPP_PASSWORD").setSendPresence(false).
								setResource("Tablet").build();
			}
			
			
			// 50000 ms, i.e. 50 seconds; this is a global Smack setting that applies to every
			// connection.
			SmackConfiguration.setDefaultPacketReplyTimeout(50000);
			// These are static proxy settings: the local proxy is disabled on port 7777, and
			// removeAbnormalIP then replaces the proxy's advertised local addresses.
			Socks5Proxy.setLocalSocks5ProxyEnabled(false); 
			Socks5Proxy.setLocalSocks5ProxyPort(7777);
	        removeAbnormalIP();
	        
			
	        // Sasl support for XMPPTCPConnectionConfiguration
	        SASLPlainMechanism saslPlainMechanism = new SASLPlainMechanism();
	        // Registered globally before the connection is created so PLAIN can be offered during
	        // SASL negotiation.
	        SASLAuthentication.registerSASLMechanism(saslPlainMechanism);

	        connection = new XMPPTCPConnection(connConfig); 
	        connection.addConnectionListener(connectionListener);
	        
	        // Listeners and setRosterLoadedAtLogin are set before connect so the roster is
	        // requested automatically when login happens later.
	        Roster roster = Roster.getInstanceFor(connection);
	        roster.addRosterLoadedListener(rosterLoadedListener);
	        roster.setRosterLoadedAtLogin(true);
	        
	        // Set just before connect; connected, authenticated, connectionClosed,
	        // connectionClosedOnError, reconnectionFailed and reconnectionSuccessful all set it
	        // back to false, which ends the loop below. The field is volatile, so this thread sees
	        // the write made on Smack's listener thread.
	        connecting = true;
			connection.connect();

			// File transfer service is enabled right after connect, before login.
			CXmppFileTransferManager xmppFileManager = main.getXMPPTransferManager();
			xmppFileManager.serviceEnabledForXmppFileTransfer();
			// wait until the connection listener reports a result
			while(connecting==true);
			loginSuccess = false;
			// Success depends only on isConnected. registerSelfRoster catches login errors itself,
			// so loginSuccess becomes true once the stream is up, even if login threw a
			// SmackException.
			if(connection.isConnected()== true){
				registerSelfRoster(nick_Name);
				// Static default that applies to roster instances created after this point.
				Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
				roster = Roster.getInstanceFor(connection);
				if(roster != null){
					loginroster = roster;
					loginroster.addRosterLoadedListener(rosterLoadedListener);
					// Blocks until the roster arrives when it was not already loaded during login.
					if(!loginroster.isLoaded()){
						loginroster.reloadAndWait();
					}
					
					setRosterListeners();
				}
				loginSuccess = true;
			}else{
				loginSuccess = false;
			}
			
		}
			catch (XMPPException e)
			{
				// The three catch blocks (XMPPException, then Exception, then Throwable) all log
				// and return false, so no failure reaches isXMPPLogin.
				e.printStackTrace();
				loginSuccess = false;
				Log.v("XMPPLoginConfig", "error occured 1: "+e);
				return loginSuccess;
			}
			catch (Exception e)
			{
				loginSuccess = false;
				Log.v("XMPPLoginConfig", "error occured 3 : "+e);
				e.printStackTrace();
				return loginSuccess;
			}
			catch (Throwable e) {
				loginSuccess = false;
				Log.v("XMPPLoginConfig", "error occured 4: "+e);
				e.printStackTrace();
				return loginSuccess;
			}
		return loginSuccess;
	}
	
	private void removeAbnormalIP()
	{
		// Reads the device's Wi-Fi IPv4 address and makes it the only local address the SOCKS5
		// proxy advertises, or advertises none when there is no address.
		WifiManager wifiManager = (WifiManager) main.currentContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Socks5Proxy mProxy = Socks5Proxy.getSocks5Proxy();
        List<String> addresses = new ArrayList<String>(); 
        if (wifiInfo != null)
        {
            int ip = wifiInfo.getIpAddress();
            String strIPAddess = ((ip >> 0 ) & 0xFF) + "." +
                    ((ip >> 8 ) & 0xFF) + "." +
                    ((ip >> 16) & 0xFF) + "." +
                    ((ip >> 24) & 0xFF);
            
            // getIpAddress returns 0 when Wi-Fi has no address; the list then stays empty and
            // replaceLocalAddresses clears the proxy's addresses.
            if(!strIPAddess.equals("0.0.0.0")) {
                 addresses.add(strIPAddess);
            }
        }
        mProxy.replaceLocalAddresses(addresses);
	}
	
	public void reloadRosters(){

		// Clears the cached roster, lets getRoster fetch it again and re-add rosterListener, then
		// asks the server for a fresh copy; both exceptions are printed and the reload is skipped.
		loginroster = null;
		if(connection.isConnected()){
			loginroster = getRoster();
			if(loginroster!=null){
				try {
					loginroster.reload();
				} catch (SmackException.NotLoggedInException e) {
					e.printStackTrace();
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Set roster for loginroster for all logins
	 * @return roster, or null when not connected
	 */
	public Roster getRoster(){

		// Returns null when the connection is down. When connected, each call stores the roster in
		// loginroster and runs setRosterListeners again.
		Roster currentRoster = null;
		if(connection.isConnected()){
			Roster roster = Roster.getInstanceFor(connection);

			if(roster != null){

				loginroster = roster;
				setRosterListeners();
				currentRoster = loginroster;

			}
		}
		return currentRoster;
	}

	/******
	 * sendMessage (newChat) - to converse between recipients.
	 * @param msg
	 */
	public void sendMessage(Message msg) 
	{
		ChatManager chatmanager = ChatManager.getInstanceFor(connection);
		// Creates a new Chat for msg.getTo() on every send; if the connection is down the
		// exception is printed and the message is dropped.
		Chat newChat = chatmanager.createChat(msg.getTo());

		try{
			newChat.sendMessage(msg);
		}catch (SmackException.NotConnectedException e){
			e.printStackTrace();
		}
	}

	/** 
	 * RosterListeners : For each changes such as ROSTERENTRIES, Presence is processed 
	 */
	public void getRosterEntries(){
		// Hands the roster's current presence for every user to retrieveState_mode; one entry that
		// throws does not stop the loop for the rest.
		Roster roster = getRoster();
		if(roster != null){

			Collection<RosterEntry> entries = roster.getEntries();
			Iterator<RosterEntry> i = entries.iterator();
			if(entries.size()>0){
				loginroster = roster;
			}
			while (i.hasNext()) {
				RosterEntry entry = i.next();
				Presence presence = roster.getPresence(entry.getUser());

				try{
					retrieveState_mode(presence);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	public void retrieveState_mode(Presence presence)
	{
		// Admin-departure check: runs only while connected, for an unavailable presence, with more
		// than one participant listed.
		if(main.getLcBConnected())
		{
			if(presence.getType() == Presence.Type.unavailable) //Logout or AppClosed 
			{
				if(main.ListOfParticipants.size() > 1)
				{
					Log.v("adminName ", "unavailable11111");
					String adminName = "";
					adminName = main.appVariable.getAdminName(true);
					Log.v("adminName ", "unavailable22222222222");
					String username = main.login.getBareUsername(presence.getFrom());
					if(adminName != null)
					{
						// The admin has left only when none of its other resources is online: the server
						// also sends its bare address unavailable, e.g. on a subscription request, and the
						// roster may not hold this presence yet when the stanza listener hands it on first.
						boolean adminOnline = false;
						// Any available presence from a resource other than the one that just left
						// counts as the admin still online. For example, if user@host/Tablet goes
						// unavailable while user@host/iPad is available, adminOnline is true and
						// no logout happens.
						for (Presence resource : Roster.getInstanceFor(connection).getAvailablePresences(presence.getFrom())) {
							adminOnline |= !resource.getFrom().equals(presence.getFrom());
						}
						if(username.equals(adminName) && !adminOnline){
							Log.v("adminName ", "unavailable3333333");
							// Order matters: log out, close the current activity, record a
							// shutdown exit mode, then show login; the return skips forwarding
							// this presence to InCommingMsg.
							main.logout(main.currentContext);
							((Activity)main.currentContext).finish();
							main.setExitPrefs(main.currentContext, MainClass.ExitModeShutDown); //Notifying that user has shutdown.
							main.setLoginView(main.currentContext);
							return;
						}
					}
				}
			}
		}

		Log.v(TAG, " User Jabber Id " +presence.getFrom()+ " || Type " +presence.getType().toString()+
				"|| isOnline " +presence.isAvailable()+ "|| presenceStatus "+presence.getStatus());
		// Forwards only while connected and only presences with both a type and a sender.
		if(main.getLcBConnected() && presence != null && presence.getType()!= null && presence.getFrom()!= null)
		{
			main.InCommingMsg(presence);
		}
	}


	/*****
	 * startClient() reloads the current roster 
	 */
	public void startClient(){
		try{

			// Asks the server for a fresh roster; any failure, including an absent connection, is
			// printed and ignored.
			Roster roster = getRoster();
			if(roster != null){
				loginroster.reload();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}



	/**
	 * Roster listeners
	 */
	public void setRosterListeners(){
		// Does nothing before a roster has been cached in loginroster.
		if(loginroster!= null){
			loginroster.addRosterListener(rosterListener);
		}
	}
	/**
	 * Unregister roster listeners for all logins
	 */
	public void unregisterRosterListeners(){
		if(loginroster!= null){
			if(rosterListener != null){
				loginroster.removeRosterListener(rosterListener);
			}
		}
	}

	/*****
	 * logout() is called when the loggedin user shuts down the application in his Ipad or logouts by client side.
	 */
	public void logout(){
		
		// Teardown order: stop ping monitoring, detach the roster-loaded listener and roster
		// listeners, remove main as the async stanza listener, then the connection listener, and
		// finally disconnect.
		if(pingFailedListener != null && pingManager != null){
			pingManager.unregisterPingFailedListener(pingFailedListener);
		}

		pingManager = null;

		if(connection != null){
			Roster roster = Roster.getInstanceFor(connection);
			roster.removeRosterLoadedListener(rosterLoadedListener);
		}

		unregisterRosterListeners();
		loginroster = null;

		// removing async stanza listener to stop collab8 from processing all presence listeners
		connection.removeAsyncStanzaListener(main);
		
		// Removed before disconnect so this deliberate close does not reach connectionListener's
		// handlers.
		connection.removeConnectionListener(connectionListener);
		connection.disconnect();
	}

	public void registerSelfRoster(String nick_Name)
	{
		try 
		{
			Log.v(TAG, "registerSelfRoster");

			try {
				// SmackException and IOException from login are printed and execution continues,
				// so a presence is still sent; a NotConnectedException there is caught in turn.
				connection.login();
			} catch (SmackException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			presence = new Presence(Presence.Type.available);
			presence.setMode(Presence.Mode.available);
			// displayCount is always 0 here, so the status ends in "|0". Code 4 is used for
			// NONPRESENTATION and PRESENTATION_ADMIN, 9 for PRESENTATION_USER, and any other type
			// leaves the status unset.
			int displayCount = 0;
			switch (main.appVariable.userType) {
			case NONPRESENTATION:
			{
				presence.setStatus(MainClass.Presence_Status_Not_Presenting + "|4|" + displayCount);
			}
			break;
			case PRESENTATION_ADMIN:
			{
				presence.setStatus(MainClass.Presence_Status_Not_Presenting + "|4|" + displayCount);
			}
			break;
			case PRESENTATION_USER:
			{
				presence.setStatus(MainClass.Presence_Status_Not_Presenting + "|9|" + displayCount);
			}
			break;

			default:
				break;
			}

			
			try {
				connection.sendStanza(presence);
			} catch (SmackException.NotConnectedException e) {

				e.printStackTrace();
			}

			
			pingManager = PingManager.getInstanceFor(connection);
			pingManager.registerPingFailedListener(pingFailedListener);
			// The server is pinged every 100 seconds, and a failed ping triggers
			// pingFailedListener.
			pingManager.setPingInterval(100); /* interval in seconds */

		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}


	/******************************************* Listeners Handling ***********************************************/
	/**
	 * PingFailedListener Getter
	 * @return PingFailedListener
	 */
	public PingFailedListener getPingFailedListener(){
		return pingFailedListener;
	}

	/**
	 * 
	 * @param jabberid - jiven the name of the jabber user 
	 * @return - the part of the jabber id before the "@"
	 */
	public String getBareUsername(String jabberid) {
		
		// For example "user@host/res" gives "user"; a string without "@" comes back whole, and
		// null throws a NullPointerException to the caller.
		String barename = jabberid.split("@")[0];
		return barename;
	}
	
	public PresenceStatusDetails parsePresenceStatus(String presenstatus) {
		PresenceStatusDetails presenceStatusDetails = new PresenceStatusDetails(); 
		try 
		{
		    // Parts are read by position. "X|4|0" gives X, 4 and 0, while "X|4" gives only
		    // displayCondition X, because userType needs at least three parts. A null status makes
		    // split throw; this is caught, and an object with empty fields is returned.
		    String[] split = presenstatus.split("\\|");
		    if (split.length > 1) {
		    	presenceStatusDetails.displayCondition = split[0];
		    }
		    
		    if (split.length > 2) {
		    	presenceStatusDetails.userType = split[1];
		    }
		    
		    if (split.length >= 3) {
		    	presenceStatusDetails.strDisplayCount = split[2];
		    }
		    
        } 
		catch (Exception e) 
		{
	        e.printStackTrace();
        }
        return presenceStatusDetails;
    }
	/**
	 * Connection Listeners used by server in order to determine if connection 
	 * is closed | reconnected | reconnection | authenticated | connected
	 */
	ConnectionListener connectionListener = new ConnectionListener()  
	{
		@Override
		public void connectionClosed() {

			// Clears connecting so a login still waiting in xmppConnection stops spinning.
			connecting = false;
			Log.d("SMACK", dateFormatter.format(new Date()) + " Connection closed (" + connection.hashCode() + ")");
		}

		@Override
		public void connectionClosedOnError(Exception arg0) 
		{
			// Marks the session disconnected, shows a timeout toast and logs out through main.
			// Outside CLoginActivity it closes the activity and opens the login view; on the login
			// screen it notifies observers with "MISSINGDATA" instead.
			arg0.printStackTrace();
			Log.d("SMACK", dateFormatter.format(new Date()) + " Connection closed due to an exception (" + connection.hashCode() + ")");
			connecting = false;
			
			main.setLcBConnected(false);
			main.toastLong(CollabUtility.getResourceString(main.currentContext, R.string.GENERAL_NETWORK_TIMEOUT));
			Log.v(TAG, "Androidebugger connectionClosedOnError");

			main.logout(main.currentContext);
			if (!((Activity)main.currentContext instanceof CLoginActivity)) 
			{
				((Activity)main.currentContext).finish();
				main.setLoginView(main.currentContext);
			}
			else
			{
				main.notifyObserver("MISSINGDATA");
			}
		}

		@Override
		public void reconnectionFailed(Exception arg0) 
		{
			arg0.printStackTrace();
			// Unlike connectionClosedOnError, this always records a logout exit mode and shows the
			// login view without closing the current activity.
			connecting = false;

			main.setLcBConnected(false);
			main.toastLong(CollabUtility.getResourceString(main.currentContext, R.string.GENERAL_NETWORK_TIMEOUT));
			Log.v(TAG, "Androidebugger reconnectionFailed");

			main.logout(main.currentContext);

			main.setExitPrefs(main.currentContext, MainClass.ExitModeLogout);
			main.setLoginView(main.currentContext);			
		}

		@Override
		public void reconnectionSuccessful() {
			connecting = false;
			Log.d("SMACK", dateFormatter.format(new Date()) + " Connection reconnected (" + connection.hashCode() + ")");
		}

		@Override
		public void reconnectingIn(int arg0) {
			// arg0 is the number of seconds until Smack's next reconnection attempt.
			Log.d("SMACK", dateFormatter.format(new Date()) + " Connection (" + connection.hashCode() +
					") will reconnect in " + arg0);
		}

		@Override
		public void authenticated(XMPPConnection arg0, boolean arg1) {
			connecting = false;
		}

		@Override
		public void connected(XMPPConnection arg0) {
			// Login happens only after the wait in xmppConnection, so this callback, fired once
			// the stream is up, is the one that ends that wait.
			connecting = false;
		}
	};

	private TrustManager localTrustmanager = new X509TrustManager() {
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {}
		public X509Certificate[] getAcceptedIssuers() { return null; } 
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {}
	};

	HostnameVerifier verifier = new HostnameVerifier() { 
		public boolean verify (String hostname, SSLSession session) 
		{
			return true;
		}};


	PingFailedListener pingFailedListener = new PingFailedListener() {

		@Override
		public void pingFailed() {
			Log.v(TAG, "PingFailedListener pingFailed");
			
			// The listener unregisters itself before logging out so a later failed ping does not
			// repeat the logout, then records a logout exit mode and returns to the login view.
			main.setLcBConnected(false);
			pingManager.unregisterPingFailedListener(pingFailedListener);

			main.toastLong(CollabUtility.getResourceString(main.currentContext, R.string.GENERAL_NETWORK_TIMEOUT));
			main.logout(main.currentContext);


			main.setExitPrefs(main.currentContext, MainClass.ExitModeLogout);
			main.setLoginView(main.currentContext);					
		}
	};

	/**
	 * RosterLoadedListener used by server in order to determine if roster is loaded
	 */
	RosterLoadedListener rosterLoadedListener = new RosterLoadedListener()  {

		public void onRosterLoaded(Roster roster) {
			// Fires after the roster loads at login and after later reloads; it caches the roster
			// and lets main preload the entries.
			if(connection.isConnected() && roster!= null){

				loginroster = roster;
				main.preloadRosterEntries();
			}
		}

	};

	/** Roster listener used by server in order to determine if presence is changed 
	 * entries are Added/Updated/Deleted from the roster.*/
	RosterListener rosterListener = new RosterListener(){

		/**
		 * presenceChanged method used to handle presence changed in roster listener
		 */
		@Override
		public void presenceChanged(Presence presence) 
		{
			try{
				// Ignores events before main is set or while disconnected; exceptions are printed
				// so the listener thread keeps running.
				if(main != null && main.getLcBConnected()){
					retrieveState_mode(presence);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void entriesUpdated(Collection<String> arg0) {
			// Added, updated and deleted entries are only logged, one line per address.
			for (Iterator<String> iterator = arg0.iterator(); iterator.hasNext();) {
				String string = iterator.next();
				Log.e("XMPPLoginConfig", "entriesUpdated addresses "+string);
			}
		}

		@Override
		public void entriesDeleted(Collection<String> arg0) {
			for (Iterator<String> iterator = arg0.iterator(); iterator.hasNext();) {
				String string = iterator.next();
				Log.e("XMPPLoginConfig", "entriesUpdated addresses "+string);
			}
		}

		@Override
		public void entriesAdded(Collection<String> arg0) {
			for (Iterator<String> iterator = arg0.iterator(); iterator.hasNext();) {
				String string = iterator.next();
				Log.e("XMPPLoginConfig", "entriesUpdated addresses "+string);
			} 
		}
	};
	
}
