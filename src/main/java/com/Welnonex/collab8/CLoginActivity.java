/*
 * Collects a gateway address, a nickname and, when needed, a room code and password, then logs in
 * off the main thread. onClick checks the form, shows a wait dialog and starts login on a new
 * thread. login works through main.lc and main, saves the login and polls until the admin is
 * present. Results come back two ways: error text as message 4 to hRefresh, and observer
 * notifications that update turns into messages 1 to 3. Every automatic source ends in loginTo,
 * which fills in the address and calls onClick just as the Login button does.
 */
package com.Welnonex.collab8;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Adapter.CEddystonesListAdapter;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.OnUIUpdateListener;
import com.CalraDor.collab8.Pojo.PojoGetLoginData;
import com.CalraDor.collab8.Showdial;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.Welnonex.collab8.BroadcastListeners.WifiReceiver;
import com.database.Mydb;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.eddystone.Eddystone;
import com.garsato.nfc.NfcDetectorActivity;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * The launcher: logs in to the gateway with its address and a nickname, and with a room code or a
 * user name and password when the gateway asks for them. The control channel answers first, then
 * XMPP; the feature grid opens once the gateway's admin is seen. The gateway's address can also come
 * from a QR code (DecoderActivity), an NFC tag or a gateway's Eddystone beacon, each then logging in
 * the same way.
 */
public class CLoginActivity extends NfcDetectorActivity implements Observer, View.OnClickListener {

    private static final String Tag = CLoginActivity.class.getName();
    /**
     * How long the login waits for the gateway's admin to appear.
     */
    private static final int ADMIN_WAIT_MS = 20000;

    /**
     * Told when the user picks a gateway beacon.
     */
    public interface BleConnectListener {
        void onBleSelected();
    }

    MainClass main;
    private EditText etLocation, etNickName, etPassword, etRoomCode;
    private TextView tvUserName, tvWifiName;
    private View rowPassword, rowRoomCode;
    private Button btnLogin;
    private Showdial showDial;
    private Dialog beaconDialog;
    private CEddystonesListAdapter beaconAdapter;
    private BeaconManager beaconManager;
    private String beaconScanId;
    private Mydb db;
    private final WifiReceiver wifiReceiver = new WifiReceiver();

    /**
     * Shows the Wi-Fi network the device is on.
     */
    private final OnUIUpdateListener onUIUpdateListener = new OnUIUpdateListener() {
        @Override
        public void onPrintWifi() {
            WifiManager manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            String ssid = manager.getConnectionInfo().getSSID();
            // Counts as connected only when Wi-Fi is on and the SSID is known; Android reports no
            // known network with a name containing unknown.
            main.isWIFIon = manager.isWifiEnabled() && ssid != null && !ssid.contains("unknown");
            tvWifiName.setText(main.isWIFIon
                    ? CollabUtility.getResourceString(CLoginActivity.this, R.string.LOGIN_YOUR_WIFI_CONNECTION_NAME) + ssid
                    : CollabUtility.getResourceString(CLoginActivity.this, R.string.LOGIN_WIFI_NOT_CONNECTED));
        }
    };

    // Applies login updates on the main thread
    Handler hRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 redraws the Wi-Fi line, 2 reveals the rows the gateway asked for, 3 opens
            // the features, and 4 shows msg.obj as an error.
            switch (msg.what) {
                case 1:
                    onUIUpdateListener.onPrintWifi();
                    break;
                case 2:
                    // The gateway asks for a room code, or for a user name and password.
                    hideWait();
                    rowRoomCode.setVisibility(main.isRoomCodeVisible ? View.VISIBLE : View.GONE);
                    rowPassword.setVisibility(main.isPasswordVisible ? View.VISIBLE : View.GONE);
                    // The first field's label reads user name or nickname, depending on what the
                    // gateway asked for.
                    tvUserName.setText(main.isUserNameVisible ? R.string.LOGIN_SET_TEXT_USER_NAME : R.string.LOGIN_SET_TEXT_NICK_NAME);
                    break;
                case 3:
                    hideWait();
                    // Observation stops before leaving, so this screen no longer reacts to later
                    // notifications.
                    main.deleteObserver(CLoginActivity.this);
                    main.setFeatureView(CLoginActivity.this);
                    break;
                case 4:
                    hideWait();
                    CollabUtility.showToastLong(CLoginActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clogin);
        main = MainClass.getMainObj();
        main.currentContext = this;
        main.addObserver(this);

        etLocation = (EditText) findViewById(R.id.loc_name);
        etNickName = (EditText) findViewById(R.id.login_username);
        etPassword = (EditText) findViewById(R.id.t_pass_word);
        etRoomCode = (EditText) findViewById(R.id.room_code);
        tvUserName = (TextView) findViewById(R.id.t_user_name);
        tvWifiName = (TextView) findViewById(R.id.txtWIFIName);
        rowPassword = findViewById(R.id.tableRow3);
        rowRoomCode = findViewById(R.id.tableRow5);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        findViewById(R.id.ivQrScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                main.setQRScanActivity(CLoginActivity.this);
            }
        });
        // The device's files and the upload server need no login; their Cancel comes back here.
        findViewById(R.id.doc_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CLoginActivity.this, CGetAllFilesActivity.class));
                finish();
            }
        });

        db = new Mydb(this);
        db.createDb(false);
        // The last login is offered; a gateway address read from a QR code comes in "ipcode" and
        // is logged in to at once.
        final String ipCode = getIntent().getStringExtra("ipcode");
        Vector<PojoGetLoginData> lastLogin = db.getUserLoginDetails();
        // The newest saved login, the last element, fills the form; an address passed in the
        // intent then overrides its location.
        if (!lastLogin.isEmpty()) {
            etLocation.setText(lastLogin.lastElement().getLocation());
            etNickName.setText(lastLogin.lastElement().getUser_Name());
        }
        if (ipCode != null) {
            etLocation.setText(ipCode);
        }
        if (main.autoLoginFromScannerIp) {
            // The flag is cleared before the login is posted, so the scanned address is logged in
            // to only once; posting lets onCreate finish first.
            main.autoLoginFromScannerIp = false;
            hRefresh.post(new Runnable() {
                @Override
                public void run() {
                    loginTo(ipCode);
                }
            });
        }
        // Registered here and unregistered in onDestroy; the Wi-Fi line is drawn once straight
        // away instead of waiting for a change.
        registerReceiver(wifiReceiver, new IntentFilter(WifiReceiver.BROADCAST_WIFICHANGED));
        onUIUpdateListener.onPrintWifi();
        startBeaconScan();
    }

    /**
     * Looks for gateways' Eddystone beacons and lists those found in a dialog. Closing the dialog
     * ends the scan, so it does not come back.
     */
    private void startBeaconScan() {
        beaconDialog = new Dialog(this);
        beaconDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        beaconDialog.setContentView(R.layout.activity_cbeaon_list_dialog);
        beaconAdapter = new CEddystonesListAdapter(this);
        beaconAdapter.setBleConnectListener(bleConnectListener);
        ((ListView) beaconDialog.findViewById(R.id.beacon_list)).setAdapter(beaconAdapter);
        beaconDialog.findViewById(R.id.txtcross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                beaconDialog.dismiss();
                beaconManager.stopEddystoneScanning(beaconScanId);
            }
        });
        beaconManager = new BeaconManager(this);
        beaconManager.setEddystoneListener(new BeaconManager.EddystoneListener() {
            @Override
            public void onEddystonesFound(List<Eddystone> eddystones) {
                beaconAdapter.replaceWith(eddystones);
                // The list is replaced on every result, even an empty one, but the dialog opens
                // only when beacons were found, it is not already showing and the activity is not
                // closing.
                if (!eddystones.isEmpty() && !beaconDialog.isShowing() && !isFinishing()) {
                    beaconDialog.show();
                }
            }
        });
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                // Scanning can start only once the service is ready; the id it returns is what
                // both the dialog's close and onDestroy stop.
                beaconScanId = beaconManager.startEddystoneScanning();
            }
        });
    }

    /**
     * A beacon's Connect: its address goes into the form and is logged in to.
     */
    private final BleConnectListener bleConnectListener = new BleConnectListener() {
        @Override
        public void onBleSelected() {
            // Set before login runs, so the flag is already in place for it.
            main.isLoginFromBle = true;
            beaconDialog.dismiss();
            loginTo(main.bleSelectedIP);
        }
    };

    /**
     * Fills in the gateway address and logs in as the Login button does.
     */
    private void loginTo(String location) {
        etLocation.setText(location);
        // Goes through onClick so the same checks, wait dialog and login thread apply.
        onClick(btnLogin);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // main is fetched and attached again on every return, just as the admin wait does after a
        // logout.
        main = MainClass.getMainObj();
        main.currentContext = this;
        main.addObserver(this);
    }

    @Override
    protected void onDestroy() {
        // Everything started in onCreate is stopped here: the Wi-Fi receiver, the beacon scan and
        // service, the beacon dialog and observation.
        unregisterReceiver(wifiReceiver);
        beaconManager.stopEddystoneScanning(beaconScanId);
        beaconManager.disconnect();
        beaconDialog.dismiss();
        main.deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        final String location = etLocation.getText().toString().trim();
        final String nickName = etNickName.getText().toString().trim();
        final String roomCode = etRoomCode.getText().toString().trim();
        // The password is the only field not trimmed, so any spaces in it are kept.
        final String password = etPassword.getText().toString();
        if (location.isEmpty()) {
            CollabUtility.showToastLong(this, CollabUtility.getResourceString(this, R.string.LOGIN_CONNECTION_PLEASE_ENTER_LOCATION));
            return;
        }
        if (nickName.isEmpty()) {
            CollabUtility.showToastLong(this, CollabUtility.getResourceString(this, R.string.LOGIN_CONNECTION_PLEASE_ENTER_NICK_NAME));
            return;
        }
        showDial = new Showdial(this, "");
        showDial.setMessage(CollabUtility.getResourceString(this, R.string.LOGIN_PLEASE_WAIT_WHILE_LOGIN));
        showDial.show();
        // login blocks on the network and sleeps while it waits, so it runs on a new thread; its
        // results come back through hRefresh.
        new Thread(new Runnable() {
            @Override
            public void run() {
                login(location, nickName, roomCode, password);
            }
        }).start();
    }

    /**
     * The control channel first (it tells the user type that the first presence carries), then
     * XMPP. Runs off the main thread.
     */
    private void login(String location, String nickName, String roomCode, String password) {
        main.logConnection(this);
        String error = main.lc.login(location, nickName, roomCode, password);
        // A gateway that needs a room code or credentials answers MISSINGDATA. It is passed to
        // observers, and update turns it into message 2, which closes the wait dialog and shows
        // those rows for a second try.
        if ("MISSINGDATA".equals(error)) {
            main.notifyObserver("MISSINGDATA");
            return;
        }
        try {
            // Checked only when the control channel logged in. A false answer closes that
            // channel's connection; a false answer or an exception both end in the retry message.
            if (error == null && !main.checkLoginSuccess(location, nickName)) {
                main.lc.closeConnection();
                error = CollabUtility.getResourceString(this, R.string.LOGIN_PLEASE_TRY_AGAIN_LATER);
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = CollabUtility.getResourceString(this, R.string.LOGIN_PLEASE_TRY_AGAIN_LATER);
        }
        if (error != null) {
            // Every error ends here as message 4, which closes the wait dialog and shows the text.
            hRefresh.obtainMessage(4, error).sendToTarget();
            return;
        }
        Log.v(Tag, "logged in as " + nickName);
        main.setLoggedin(true);
        main.registerPacketListener();
        // Saved before waiting for the admin, so the login is kept even if the admin never
        // appears.
        PojoGetLoginData loginData = new PojoGetLoginData();
        loginData.setLocation(location);
        loginData.setUser_Name(nickName);
        loginData.setPassword(password);
        loginData.setLogin_Type(main.loginType);
        loginData.setSelected(1);
        db.addLoginData(loginData);
        // The roster preload is started on the main thread through runOnUiThread, not from this
        // worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                main.new AsyncPreloadRoster().execute();
            }
        });
        // Looks for the admin among the participants until it is there ("AdminFound" then opens
        // the features) or the wait is over.
        long end = System.currentTimeMillis() + ADMIN_WAIT_MS;
        // Both must hold, an admin name and isLoginNotified. The AdminFound notification is what
        // opens the features; this loop only waits and reloads the roster.
        while (main.appVariable.getAdminName(true) == null || !main.appVariable.isLoginNotified) {
            if (System.currentTimeMillis() > end || !main.isLoggedIn()) {
                // A timeout while still logged in logs out and reports that no administrator is
                // available; if the session ended some other way, the loop just returns.
                if (main.isLoggedIn()) {
                    main.logout(this);
                    // After logout the main object is fetched again and this screen is reattached
                    // to it as context and observer.
                    main = MainClass.getMainObj();
                    main.currentContext = this;
                    main.addObserver(this);
                    hRefresh.obtainMessage(4, CollabUtility.getResourceString(this,
                            R.string.LOGIN_ADMINISTRATOR_NOT_AVAILABLE)).sendToTarget();
                }
                return;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupt ends the wait without logging out or reporting anything.
                return;
            }
            // A presence that arrived before its roster entry was not listed: list the roster again.
            main.preloadRosterEntries();
        }
    }

    private void hideWait() {
        if (showDial != null && showDial.isShowing()) {
            showDial.dismiss();
        }
    }

    /**
     * Called on whatever thread notifies, so views are changed through hRefresh.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data.equals("WIFIStatus")) {
            hRefresh.sendEmptyMessage(1);
        } else if (data.equals("MISSINGDATA")) {
            hRefresh.sendEmptyMessage(2);
        } else if (data.equals("AdminFound")) {
            // The feature list is requested on the notifying thread before the grid opens.
            main.getFeatureListXMPP();
            hRefresh.sendEmptyMessage(3);
        }
    }

    /**
     * A gateway tag: its address is logged in to. This can run from onCreate before the views
     * exist, so the login waits for the main thread's next turn.
     */
    @Override
    protected void nfcIntentDetected(Intent intent, String action) {
        final String location = readTagText(intent);
        // A tag without readable text is ignored.
        if (location == null) {
            return;
        }
        hRefresh.post(new Runnable() {
            @Override
            public void run() {
                loginTo(location);
            }
        });
    }
}
