/*
 * Drives a remote mouse and keyboard session over TCP. loginTCPClient stops any earlier client and
 * starts a ConnectTask, which builds a TCPClient on a pool thread, registers listeners and runs
 * it. Connection events reach the UI thread through onProgressUpdate, which dismisses the busy
 * dialog and sends the pad size and nickname once per session. Incoming messages are parsed into
 * TCPBean objects, and an "R" message sets the server bounds and moves the pointer to a start
 * point. KEY_MAP and scale give callers key strings and pad-to-server coordinates.
 */
package com.garsato.mouse.socket.client;

import android.os.AsyncTask;
import android.os.StrictMode;
import android.widget.LinearLayout;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Showdial;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MouseController {
	/**
	 * Enter, TAB, ALT and ESC reach the server as these values, turned into strings inside
	 * KEY_MAP.
	 */
	public final static int Collaboration_Keycode_Del = 8;
	public final static int Collaboration_Keycode_CTRL = -1005;
	public final static int Collaboration_Keycode_ALT = -1006;
	public final static int Collaboration_Keycode_Enter = -1007;
	public final static int Collaboration_Keycode_TAB = -1000;
	public final static int Collaboration_Keycode_ESC = -1013;
	public final static int Collaboration_Keycode_Space = 32;

	public final static int Collaboration_Keycode_Invalid = -999;

	// maps incoming key codes to the key code strings sent to the server
	public final static Map<Integer, String> KEY_MAP;
	static {
		// Keys are int codes and values are the strings sent on; a value may join several codes
		// with '|', and each shifted symbol uses its base key's code after "-1002|", so '<' gives
		// "-1002|-1018" where ',' gives "-1018".
		Map<Integer, String> tmp = new HashMap<Integer, String>();
		tmp.put(16777217, String.valueOf(Collaboration_Keycode_TAB));
		tmp.put(16777248, "-1002");
		tmp.put(16777252, "-1003");
		tmp.put(16777250, "-1004");
		tmp.put(16777251, String.valueOf(Collaboration_Keycode_ALT));
		tmp.put(10, String.valueOf(Collaboration_Keycode_Enter));
		tmp.put(16777223, "-1008");
		tmp.put(16777219, "-1009");
		tmp.put(16777249, "-1011");

		// special windows keys
		tmp.put(16777216, String.valueOf(Collaboration_Keycode_ESC));
		tmp.put(16777235, "-1014");
		tmp.put(16777237, "-1015");
		tmp.put(16777234, "-1016");
		tmp.put(16777236, "-1017");

		// special windows keys with shift
		tmp.put((int) ',', "-1018");
		tmp.put((int) '<', "-1002|-1018");
		tmp.put((int) '-', "-1019");
		tmp.put((int) '_', "-1002|-1019");
		tmp.put((int) '.', "-1020");
		tmp.put((int) '>', "-1002|-1020");
		tmp.put((int) '/', "-1021");
		tmp.put((int) '?', "-1002|-1021");
		tmp.put((int) ';', "-1022");
		tmp.put((int) ':', "-1002|-1022");
		tmp.put((int) '=', "-1023");
		tmp.put((int) '+', "-1002|-1023");
		tmp.put((int) '[', "-1024");
		tmp.put((int) '{', "-1002|-1024");
		tmp.put((int) '\\', "-1025");
		tmp.put((int) '|', "-1002|-1025");
		tmp.put((int) ']', "-1026");
		tmp.put((int) '}', "-1002|-1026");
		tmp.put((int) '\'', "-1027");
		tmp.put((int) '"', "-1002|-1027");

		// decimal numbers
		tmp.put((int) '0', "48");
		// Digits map to their own character codes ('0' is 48), and the symbol on the same row pair
		// reuses that code after the prefix, so ')' gives "-1002|48".
		tmp.put((int) ')', "-1002|48");

		tmp.put((int) '1', "49");
		tmp.put((int) '!', "-1002|49");

		tmp.put((int) '2', "50");
		tmp.put((int) '@', "-1002|50");

		tmp.put((int) '3', "51");
		tmp.put((int) '#', "-1002|51");

		tmp.put((int) '4', "52");
		tmp.put((int) '$', "-1002|52");

		tmp.put((int) '5', "53");
		tmp.put((int) '%', "-1002|53");

		tmp.put((int) '6', "54");
		tmp.put((int) '^', "-1002|54");

		tmp.put((int) '7', "55");
		tmp.put((int) '&', "-1002|55");

		tmp.put((int) '8', "56");
		tmp.put((int) '*', "-1002|56");

		tmp.put((int) '9', "57");
		tmp.put((int) '(', "-1002|57");

		// '~' has only a prefixed entry; no key here maps to a plain "-1028".
		tmp.put((int) '~', "-1002|-1028");

		// alphabets
		tmp.put((int) 'a', "65");
		tmp.put((int) 'b', "66");
		tmp.put((int) 'c', "67");
		tmp.put((int) 'd', "68");
		tmp.put((int) 'e', "69");
		tmp.put((int) 'f', "70");
		tmp.put((int) 'g', "71");
		tmp.put((int) 'h', "72");
		tmp.put((int) 'i', "73");
		tmp.put((int) 'j', "74");
		tmp.put((int) 'k', "75");
		tmp.put((int) 'l', "76");
		tmp.put((int) 'm', "77");
		tmp.put((int) 'n', "78");
		tmp.put((int) 'o', "79");
		tmp.put((int) 'p', "80");
		tmp.put((int) 'q', "81");
		tmp.put((int) 'r', "82");
		tmp.put((int) 's', "83");
		tmp.put((int) 't', "84");
		tmp.put((int) 'u', "85");
		tmp.put((int) 'v', "86");
		tmp.put((int) 'w', "87");
		tmp.put((int) 'x', "88");
		tmp.put((int) 'y', "89");
		tmp.put((int) 'z', "90");

		// Wrapped unmodifiable so callers can read the table but not change it after class load.
		KEY_MAP = Collections.unmodifiableMap(tmp);
	}

	/**
	 * Replaced on each login and set to null on logout; sendTCPMessage checks it for null and for
	 * a live connection before sending.
	 */
	public TCPClient mTcpClient = null;
	// Layout to View
	public LinearLayout llMousePad;
	// connect task
	private ConnectTask connectTask = null;
	// main object
	MainClass main;

	/**
	 * Pad size in pixels, set by sendUsername; serverPoints holds the latest pointer target set by
	 * parseTCPBean.
	 */
	public Dimension mousePadDimension = new Dimension(0.0f, 0.0f);
	public Dimension serverPoints = new Dimension(0.0f, 0.0f);
	public ServerBounds serverBounds = new ServerBounds(0.0f, 0.0f, 0.0f, 0.0f);

	TCPMessageParser tcpMessageParser = new TCPMessageParser();

	// Boolean to flag username send or not
	public Boolean isLoggedIn = false, isUsernameReg = false;

	// Some useful class for Mouse Pad
	public enum UpdateType {
		CONNECTING, COLLABORATING, DISCONNECTING;
	}

	public interface UpdateViewEvent {
		public void notifyConnected();

		public void notifyDisconnected();
	}

	/**
	 * Carries one event from the worker thread to onProgressUpdate; data is filled only for
	 * COLLABORATING.
	 */
	public class UpdateViewType {
		public UpdateType type;
		public String data;

	}

	/**
	 * Runs the client on a worker thread; the TCPClient result is always null, so progress events
	 * do all the UI work.
	 */
	public class ConnectTask extends AsyncTask<String, UpdateViewType, TCPClient> {
		UpdateViewEvent updateView;
		String ip;

		public ConnectTask(String ip) {
			this.ip = ip;
		}

		@SuppressWarnings("unused")
		@Override
		protected TCPClient doInBackground(String... message) {
			// we create a TCPClient object
			mTcpClient = new TCPClient(ip, new TCPClient.OnMessageReceived() {
				@Override
				// here the messageReceived method is implemented
				public void messageReceived(String message) {
					// Each message is turned into bytes with the default charset and parsed; any
					// parse or handling failure is printed and not rethrown.
					try {
						UpdateViewType type = new UpdateViewType();
						type.type = UpdateType.COLLABORATING;
						type.data = message;
						if (message != null) {
							InputStream is = new ByteArrayInputStream(message.getBytes());
							TCPMessages.TCPBean tcpBean = tcpMessageParser.parse(is);
							parseTCPBean(tcpBean);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			mTcpClient.setOnConnectListener(new UpdateViewEvent() {

				@Override
				public void notifyConnected() {
					UpdateViewType type = new UpdateViewType();
					type.type = UpdateType.CONNECTING;

					// Sets the flag on the first connected callback; a repeat while connected
					// keeps it true, and a callback with no live connection clears it.
					if (mTcpClient != null && mTcpClient.isConnected() && !isLoggedIn) {
						isLoggedIn = true;
					} else if (mTcpClient == null || !mTcpClient.isConnected()) {
						isLoggedIn = false;
					}
					// publishProgress hands the event to onProgressUpdate on the UI thread, where
					// dialogs and views may be touched.
					publishProgress(type);
				}

				@Override
				public void notifyDisconnected() {
					UpdateViewType type = new UpdateViewType();
					type.type = UpdateType.DISCONNECTING;
					isLoggedIn = false;
					publishProgress(type);
				}

			});

			// run is called on this worker thread, and the task returns only after it returns.
			mTcpClient.run();

			return null;

		}

		@Override
		protected void onProgressUpdate(UpdateViewType... values) {
			super.onProgressUpdate(values);
			// Only the first value is read; each publishProgress call in this task passes exactly
			// one.
			UpdateViewType type = values[0];
			switch (type.type) {
			case CONNECTING:
				if (bsyDialog != null && bsyDialog.isShowing()) {
					bsyDialog.dismiss();
				}
				// Logged in and connected sends the pad size and nickname; not logged in returns
				// the screen to the main feature view.
				if (isLoggedIn) {
					if (mTcpClient != null && mTcpClient.isConnected()) {
						sendUsername();
					}
				} else {
					main.setFeatureView(main.currentContext);
				}
				break;
			case DISCONNECTING:
				if (bsyDialog != null && bsyDialog.isShowing()) {
					bsyDialog.dismiss();
				}
				break;
			case COLLABORATING:
				break;
			}

		}

	}

	/**
	 * Inner and non-static, so each instance belongs to a MouseController; used both for pad
	 * pixels and server coordinates.
	 */
	public class Dimension {
		public Dimension() {

		}

		public Dimension(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public float x;
		public float y;

		public float getY() {
			return y;
		}

		public float getX() {
			return x;
		}

		public void setY(float y) {
			this.y = y;
		}

		public void setX(float x) {
			this.x = x;
		}

		@Override
		public String toString() {
			return "Dimension [x=" + x + ", y=" + y + "]";
		}

	}

	/**
	 * Fields are set only by the constructor; parseTCPBean fills Left, Top, Right, Bottom from
	 * keyX, keyY, x and y of an "R" message.
	 */
	public class ServerBounds {
		public ServerBounds() {

		}

		public ServerBounds(float Left, float Top, float Right, float Bottom) {
			this.Left = Left;
			this.Top = Top;
			this.Right = Right;
			this.Bottom = Bottom;
		}

		private float Right, Bottom, Top, Left;

		public float getBottom() {
			return Bottom;
		}

		public float getLeft() {
			return Left;
		}

		public float getRight() {
			return Right;
		}

		public float getTop() {
			return Top;
		}

		@Override
		public String toString() {
			return "ServerBounds [Left=" + Left + ", Top=" + Top + ", Right=" + Right + ", Bottom=" + Bottom + "]";
		}

	}

	// Here is all supported task for TCP Message
	public enum TaskEnum {
		R("R"), M("M"), T("T"), DD("DD"), MD("MD"), MR("MR"), MRR("MRR"), KU("KU"), KD("KD");
		private final String text;

		/**
		 * @param text of the task
		 */
		private TaskEnum(final String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}

		/**
		 * Matches the exact text, case-sensitively; an unknown letter gives null, so callers must
		 * check before switching on it.
		 */
		public static TaskEnum fromString(String taskletter) {
			for (TaskEnum te : TaskEnum.values()) {
				if (te.text.equals(taskletter)) {
					return te;
				}
			}
			return null;
		}
	}

	/**
	 * Private; getInstance is the only way in, and each call builds a new controller with its own
	 * client and flags.
	 */
	private MouseController(MainClass mainObj) {

		this.main = mainObj;
	}

	/**
	 * Dismissed by onProgressUpdate on connect or disconnect if it is still showing; null is
	 * allowed.
	 */
	private Showdial bsyDialog;

	public void setBsyDialog(Showdial dialog) {
		this.bsyDialog = dialog;
	}

	/**
	 * @param Ip address of the server to connect to
	 */
	public void loginTCPClient(String Ip) {
		// Replaces the calling thread's StrictMode policy with one that permits everything, so
		// blocking calls on that thread are not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// The old client is stopped and dropped before the new task runs, so sendTCPMessage sends
		// nothing until the new client is assigned.
		if (mTcpClient != null)
			mTcpClient.stopClient();
		mTcpClient = null;
		if (connectTask != null) {
			// cancel(true) may interrupt the old task's thread; the reference is dropped so only
			// the new task is tracked.
			connectTask.cancel(true);
			connectTask = null;
		}
		connectTask = new ConnectTask(Ip);
		// Runs on the thread pool rather than the serial executor, so it does not wait behind
		// other AsyncTasks.
		connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	/**
	 * logoutTCPClient
	 */
	public void logoutTCPClient() {
		// Drops both the client and the task, but unlike stopClient leaves isUsernameReg
		// unchanged.
		if (mTcpClient != null)
			mTcpClient.stopClient();

		mTcpClient = null;
		if (connectTask != null) {
			connectTask.cancel(true);
		}
		connectTask = null;
	}

	/**
	 * @param message to
	 *            send
	 */
	public void sendTCPMessage(final String message) {
		// Drops the message without notice when there is no client or it is not connected.
		if (mTcpClient != null && mTcpClient.isConnected())
			mTcpClient.sendMessage(message);

	}

	/**
	 * @return true if TCPClient is Connected
	 */
	public Boolean isClientConnected() {
		if (mTcpClient != null && mTcpClient.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Stop client
	 */
	public void stopClient() {
		// Keeps the client reference, so isClientConnected still asks the stopped client;
		// isUsernameReg is reset so the next connect sends the username again.
		if (mTcpClient != null) {
			mTcpClient.stopClient();
		}
		isUsernameReg = false;
	}

	/**
	 * Set MouseView
	 * 
	 * @param view mouse pad layout
	 */
	public void setMousePadView(LinearLayout view) {
		llMousePad = view;
	}

	public void sendUsername() {
		// Sends once per session; setMousePadView must have run first, since the measured size of
		// llMousePad is read, and that size is also stored in mousePadDimension.
		if (!isUsernameReg) {
			mousePadDimension = new Dimension(llMousePad.getMeasuredWidth(), llMousePad.getMeasuredHeight());
			String nametomouse = main.appVariable.mstrNickName;
			sendTCPMessage(new TCPMessages()
					.sendMousePadResolution(
							new Dimension(llMousePad.getMeasuredWidth(), llMousePad.getMeasuredHeight()), nametomouse));

		}
		// Set even when sendTCPMessage dropped the message for lack of a connection.
		isUsernameReg = true;
	}

	/**
	 * Parse TCPMessage
	 * 
	 * @param tcpbean parsed message
	 */
	public void parseTCPBean(TCPMessages.TCPBean tcpbean) {
		// Only "R" tasks are handled and others are ignored; getTask must not return null, since
		// equals is called on it.
		if (tcpbean.getTask().equals(TaskEnum.R)) {
			serverBounds = new ServerBounds(tcpbean.getKeyX(), tcpbean.getKeyY(), tcpbean.getX(), tcpbean.getY());

			// Width and height limits come from integer resources of the current context.
			int maxunitwidth = main.currentContext.getResources().getInteger(R.integer.server_display_dimension_width);
			int maxunitheight = main.currentContext.getResources().getInteger(R.integer.server_display_dimension_height);
			// With Left 0 and Right above the width limit, a Bottom at or above the height limit
			// gives (Right/2, Bottom/2) and a lower Bottom gives (Right/4, Bottom/2), so Right
			// 4000 and Bottom 900 under a height limit of 1000 give (1000, 450); Left 0 with Right
			// and Bottom both under the limits also gives the centre.
			if (serverBounds.getLeft() == 0 && serverBounds.getRight() > maxunitwidth
					&& serverBounds.getBottom() >= maxunitheight) {
				// Move to center of screen
				serverPoints.x = serverBounds.getRight() / 2;
				serverPoints.y = serverBounds.getBottom() / 2;
			} else if (serverBounds.getLeft() == 0 && serverBounds.getRight() > maxunitwidth
					&& serverBounds.getBottom() < maxunitheight) {
				serverPoints.x = serverBounds.getRight() / 4;
				serverPoints.y = serverBounds.getBottom() / 2;
			} else if (serverBounds.getLeft() == 0 && serverBounds.getRight() < maxunitwidth
					&& serverBounds.getBottom() < maxunitheight) {

				serverPoints.x = (serverBounds.getRight() / 2);
				serverPoints.y = (serverBounds.getBottom() / 2);
			} else {
				// Other cases, such as Left not 0 or Right equal to the width limit, take x from
				// half of Left plus half the limit; maxunitwidth / 2 is integer division, so a
				// limit of 1921 adds 960.
				serverPoints.x = serverBounds.getLeft() / 2 + maxunitwidth / 2;
				serverPoints.y = serverBounds.getBottom() / 2;
			}

			// Sent straight through mTcpClient, without the connected check that sendTCPMessage
			// makes.
			mTcpClient.sendMessage(new TCPMessages().sendMouseMove(serverPoints));

		}

	}

	/**
	 * @param curPos of Mouse
	 * @param sourceDim of Mouse Pad
	 * @param largeDim of ServerResolution
	 * @return the scaled position
	 */
	public Dimension getScaledDimension(Dimension curPos, Dimension sourceDim, Dimension largeDim) {
		// Maps each axis from 0..pad size to 0..server size, so a pad 500 wide, a server 2000 wide
		// and a touch at x 125 give x 500.
		Float xNew = scale(curPos.x, 0.0f, sourceDim.x, 0.0f, largeDim.x);

		Float yNew = scale(curPos.y, 0.0f, sourceDim.y, 0.0f, largeDim.y);
		Dimension dimension = new Dimension(xNew, yNew);
		return dimension;

	}

	public static float scale(final float point, final float old_min, final float old_max, final float new_min,
			final float new_max) {
		// Computes ((point - old_min) * new_range + new_min) / old_range; with both mins 0, as
		// getScaledDimension passes, this is point * new_max / old_max, and an old range of 0
		// gives infinity or NaN under float math.
		final float old_range = old_max - old_min;
		final float new_range = new_max - new_min;
		final float new_val = (((point - old_min) * new_range) + new_min) / old_range;
		return new_val;
	}

	/**
	 * @return instance of MouseController
	 */
	public static MouseController getInstance(MainClass mainobj) {
		return new MouseController(mainobj);
	}
}
