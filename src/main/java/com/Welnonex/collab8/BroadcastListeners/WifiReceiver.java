/*
 * Tracks Wi-Fi connectivity for the login screen. On Wi-Fi state-change broadcasts it reads the
 * network info extra and updates MainClass.isWIFIon. Observers are notified with "WIFIStatus" only
 * while the current context is a CLoginActivity.
 */
package com.Welnonex.collab8.BroadcastListeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.Welnonex.collab8.CLoginActivity;
import com.CalraDor.collab8.MainClass;

public class WifiReceiver extends BroadcastReceiver {

    /**
     * Same string as WifiManager.NETWORK_STATE_CHANGED_ACTION.
     */
    public static final String  BROADCAST_WIFICHANGED = "android.net.wifi.STATE_CHANGE";
    @Override
    public void onReceive(Context context, Intent intent) {
        MainClass mainObj = MainClass.getMainObj();

        if(intent.getAction().equals(BROADCAST_WIFICHANGED)){
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Broadcasts without the network info extra change nothing.
            if(networkInfo != null){
                if(networkInfo.isConnected()){
                    WifiManager manager;
                    manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = manager.getConnectionInfo();
                    String ssid = info.getSSID();
                    // A connected network whose SSID is null or contains "unknown" is treated the
                    // same as having no Wi-Fi.
                    if(ssid == null || ssid.trim().contains("unknown")){
                        // The off transition notifies only on a change from true to false, so
                        // repeated broadcasts do not repeat the notice.
                        if(mainObj != null && mainObj.currentContext != null && mainObj.currentContext instanceof CLoginActivity && mainObj.isWIFIon){
                            mainObj.isWIFIon = false;
                            mainObj.notifyObserver("WIFIStatus");
                        }
                    } else {
                        // The on transition has no such check: it notifies every time a named
                        // network is seen, even if isWIFIon was already true.
                        if(mainObj != null && mainObj.currentContext != null && mainObj.currentContext instanceof CLoginActivity){
                            mainObj.isWIFIon = true;
                            mainObj.notifyObserver("WIFIStatus");
                        }
                    }
                } else {
                    // A disconnected network follows the same rule as an unknown SSID.
                    if (mainObj != null && mainObj.currentContext != null && mainObj.currentContext instanceof CLoginActivity && mainObj.isWIFIon) {
                        mainObj.isWIFIon = false;
                        mainObj.notifyObserver("WIFIStatus");
                    }
                }
            }

        }
    }
}
