package com.garsato.mouse.socket.client;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Holds one server connection per instance. run() blocks for the connection's lifetime, so it must
 * run on a background thread; Android rejects network calls on the main thread.
 */
public class TCPClient {

	public String SERVERIP = "Invalid";
	// designate a port
	public static final int SERVERPORT = 9989;
	private OnMessageReceived mMessageListener = null;
	private boolean mRun = false;
	private String serverMessage;
	private PrintWriter out = null;
	private BufferedReader in = null;
	Socket socket = null;
	MouseController.UpdateViewEvent event;
	
	/**
	 * Constructor of the class. OnMessagedReceived listens for the messages
	 * received from server
	 */
	public TCPClient(String ip, OnMessageReceived listener) {
		SERVERIP = ip;
		this.mMessageListener = listener;
	}
	
	public void setOnConnectListener(MouseController.UpdateViewEvent updateViewEvent)
	{
		event =updateViewEvent ;
	}

	/**
	 * Sends the message entered by client to the server
	 * 
	 * @param message
	 *            text entered by client
	 */
	public void sendMessage(final String message) {
		try {
			// Does nothing until run() has built the writer, or once the writer has reported an
			// error.
			if (out != null && !out.checkError()) {
				// Each message is written on its own thread so the caller never blocks on the
				// socket.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						Log.d("message", message);
						out.write(message);
						// PrintWriter auto-flush only fires on println, and packets carry no line
						// end, so flush explicitly.
						out.flush();
					}
					
				} );
				
				t.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Close the connection and release the members
	 */
	public void stopClient() {

		// Cleared first so the read loop in run() exits once the blocked readLine returns.
		mRun = false;

		if (socket!=null && !socket.isClosed()) {
			try {

				// Shutting down input makes the reading thread see end of stream instead of
				// waiting for server data.
				socket.shutdownInput();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

		

			try {

				if (in != null)
					in.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			in = null;
			try {

				socket.shutdownOutput();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

		

			try {
				socket.setSoTimeout(1);
			} catch (SocketException e) {
				e.printStackTrace();
			}
			try {
				socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			

		}

		// Always nulled, even if the socket was already closed.
		socket = null;

	
	}

	public void run() {
		InetAddress serverAddr = null;
		try {

			 serverAddr = InetAddress.getByName(SERVERIP);

			Log.e("TCPClient", "SI: Connecting...");

			 SocketAddress sockaddr = new InetSocketAddress(serverAddr, SERVERPORT);
			// create a socket to make the connection with the server
			 socket = new Socket();
		 
			socket.connect(sockaddr,SERVERPORT);
			socket.setKeepAlive(true);
			socket.setReuseAddress(false);
			try {

				// writer for messages sent to the server
				out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())), true);

				Log.e("TCP SI Client", "SI: Done.");

				// receive the message which the server sends back
				in = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));
				// mRun is set, and the listener is told, only after both streams exist.
				if (socket.isConnected())
				{
					mRun = true;
					event.notifyConnected();
				}
				Log.e("Socket ", "connected");
				// in this while the client listens for the messages sent by the
				// server
				while (mRun && this.in != null) {
					// Blocks until the server sends a full line.
					serverMessage = in.readLine();
					// The server closed the connection.
					if (serverMessage == null) {
						break;
					}
					if (serverMessage != null && mMessageListener != null) {
						Log.i("RESPONSE FROM SERVER", "S: Received Message: '"
								+ serverMessage + "'");
						// pass non-empty messages on to the listener
						if(!serverMessage.equals(""))
						mMessageListener.messageReceived(serverMessage);
					}
					serverMessage = null;

				}
				// Reached at end of stream, or when stopClient() clears mRun or nulls the reader.
				event.notifyDisconnected();
				Log.e("Socket ", "Closed");

			} catch (SocketException ex) {
				stopClient();
				event.notifyConnected();
				Log.e("TCPClient", "SI: Error", ex);
				ex.printStackTrace();
			} catch (Exception e) {
				stopClient();
				event.notifyConnected();
				Log.e("TCPClient", "SI: Error", e);
				e.printStackTrace();
			}

		} catch (UnknownHostException ex) {
			stopClient();
			event.notifyConnected();
			Log.e("TCPClient", "SI: Error", ex);
			ex.printStackTrace();
		} catch (SocketException ex) {
			stopClient();
			event.notifyConnected();
			Log.e("TCPClient", "SI: Error", ex);
			ex.printStackTrace();
		} catch (IOException ex) {
			stopClient();
			event.notifyConnected();
			Log.e("TCPClient", "SI: Error", ex);
			ex.printStackTrace();
		} catch (Exception ex) {
			stopClient();
			event.notifyConnected();
			Log.e("TCPClient", "SI: Error", ex);
			ex.printStackTrace();
		}

	}

	/**
	 * Callback for the messages received from the server.
	 */
	public interface OnMessageReceived {
		public void messageReceived(String message);
	}

	public Boolean isConnected() {
		// True only between a successful connect in run() and the next stopClient().
		return (mRun && socket.isConnected());
	}
}
