/*
 * Keeps shared session values and works out which gateway admin and master accounts are present in
 * the participant list held by MainClass. getAdminName(true) and getMasterName first call
 * adminIfNull, which checks that each stored name is still in the list with an available presence.
 * If either check fails, searchAdminMasterName rescans the whole list and fills in the names. The
 * first time it finds an admin, it sends "AdminFound" to observers. setAdmin sets both names as a
 * matching pair from one login name, and getLocalIP formats the Wi-Fi address as dotted text.
 */
package com.CalraDor.collab8;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.CalraDor.collab8.Pojo.PojoGetParticipantListUser;

import org.jivesoftware.smack.packet.Presence;

public class AppVariables {

    public static final String CODE = "code";
    public static final String MESSAGE = "message";
    public static final String ERROR = "error";
    public static final String DATA = "data";
    public String mstrLocationIpForParticipant = "", mstrLocationIp = "", mstrNickName = "", readStr = "", mstrLoginError = "", mstrRoomCode = "", skypeLoginUser = "", selectedSkypeUserName = "",
            callerUser = "";
    public UserType userType = UserType.NONE;
    public StringBuffer sb = new StringBuffer();
    // variables App related
    private AdminString adminName = null, masterName = null;
    public String roomCode = "";
    public String user_Nick_Name = "";
    public String password = "";
    /**
     * One-time guard for the "AdminFound" notice: once searchAdminMasterName sets it, later admin
     * finds send no notice while it stays true.
     */
    public boolean isLoginNotified = false;

    public enum UserType {
        NONE, NONPRESENTATION, PRESENTATION_ADMIN, PRESENTATION_USER
    }

    /**
     * With withSearch false, returns the stored name without checking the list, or null if nothing
     * has set it yet. A null Boolean argument throws when it is unboxed.
     */
    public String getAdminName(Boolean withSearch) {
        if (withSearch)
            adminIfNull();
        return adminName != null ? adminName.toString() : null;
    }

    /**
     * Unlike getAdminName, this always revalidates against the participant list before it returns.
     */
    public String getMasterName() {
        adminIfNull();
        return masterName != null ? masterName.toString() : null;
    }

    /**
     * Re-checks both stored names against main.ListOfParticipants, and a name that is still null
     * counts as not found. So while either name is unset, every call rescans the whole list.
     */
    private void adminIfNull() {
        MainClass main = MainClass.getMainObj();
        boolean adminfound = false, masterfound = false;

        if (adminName != null) {
            // Builds a probe record that carries only the name, so contains and indexOf find a
            // match only through the participant type's own equality.
            PojoGetParticipantListUser adminPojoDummy = new PojoGetParticipantListUser(adminName.toString(), "", 0, 0, 0);
            if (main.ListOfParticipants.contains(adminPojoDummy)) {
                PojoGetParticipantListUser adminPojoDummy1 = main.ListOfParticipants.get(main.ListOfParticipants.indexOf(adminPojoDummy));
                adminfound = adminPojoDummy1.getPresence().getType() == Presence.Type.available;
            } else
                adminfound = false;
        }

        if (masterName != null) {
            PojoGetParticipantListUser adminPojoDummy = new PojoGetParticipantListUser(masterName.toString(), "", 0, 0, 0);
            if (main.ListOfParticipants.contains(adminPojoDummy)) {
                PojoGetParticipantListUser adminPojoDummy1 = main.ListOfParticipants.get(main.ListOfParticipants.indexOf(adminPojoDummy));
                masterfound = adminPojoDummy1.getPresence().getType() == Presence.Type.available;
            } else
                masterfound = false;
        }

        // Rescans if either account is missing or not available. Any name the scan does not find
        // keeps its old value rather than being reset to null.
        if (!adminfound || !masterfound)
            searchAdminMasterName(main);
    }

    /**
     * Walks the list in order and matches user names without regard to case. Each role takes its
     * value from the first participant that matches it. Returns true if either role was found in
     * this pass.
     */
    public boolean searchAdminMasterName(MainClass main) {
        boolean adminfound = false, masterfound = false;
        for (int i = 0; i < main.ListOfParticipants.size(); i++) {
            PojoGetParticipantListUser user = main.ListOfParticipants.get(i);
            String strUsernm = user.getUserName();
            if (!adminfound) {
                if (strUsernm.toUpperCase().equals(AdminString.viaadmin.toString().toUpperCase())) {
                    adminName = AdminString.viaadmin;
                    adminfound = true;
                } else if (strUsernm.toUpperCase().equals(AdminString.collab8admin.toString().toUpperCase())) {
                    adminName = AdminString.collab8admin;
                    adminfound = true;
                }
            }

            if (!masterfound) {
                if (strUsernm.toUpperCase().equals(AdminString.viamaster.toString().toUpperCase())) {
                    masterName = AdminString.viamaster;
                    masterfound = true;
                } else if (strUsernm.toUpperCase().equals(AdminString.collab8admin.toString().toUpperCase())
                        || strUsernm.toUpperCase().equals(AdminString.collab8Master.toString().toUpperCase())) {
                    // A participant named collab8admin, in any case, matches both blocks in the
                    // same pass. For example, "COLLAB8ADMIN" sets adminName to collab8admin and
                    // masterName to collab8Master, so that one account fills both roles.
                    masterName = AdminString.collab8Master;
                    masterfound = true;
                }
            }

            // The notice goes out as soon as the admin is matched, possibly before the master is
            // found. The loop stops early only once both roles are filled.
            if (adminfound) {
                if (!isLoginNotified) {
                    isLoginNotified = true;
                    main.notifyObserver("AdminFound");
                }
                if (masterfound)
                    break;
            }
        }
        return adminfound || masterfound;
    }

    // Getting device ip adddress
    public String getLocalIP(Context context) {
        WifiManager mlocal = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mlocal.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();

        String strIPAddess = ((ipAddress >> 0) & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." + ((ipAddress >> 24) & 0xFF);
        return strIPAddess;
    }

    /**
     * Acts only while at least one name is still null. It sets admin and master together as a pair
     * for the via accounts or the collab8 accounts. Names that match neither family leave both
     * fields unchanged.
     */
    public void setAdmin(String strUsernm) {
        if (adminName == null || masterName == null) {
            String nm = strUsernm.toUpperCase();
            if (nm.equals(AdminString.viaadmin.toString().toUpperCase()) || nm.equals(AdminString.viamaster.toString().toUpperCase())) {
                adminName = AdminString.viaadmin;
                masterName = AdminString.viamaster;
            } else if (nm.equals(AdminString.collab8admin.toString().toUpperCase()) || nm.equals(AdminString.collab8Master.toString().toUpperCase())) {
                adminName = AdminString.collab8admin;
                masterName = AdminString.collab8Master;
            }
        }

    }

    /** True for the gateway's own accounts, admin or master, in any case. */
    public boolean isGatewayAccount(String strUsernm) {
        // Compares against the text of each constant. For example, "VIAMASTER" matches viamaster,
        // whose text is "viaMaster".
        for (AdminString account : AdminString.values()) {
            if (account.toString().equalsIgnoreCase(strUsernm)) {
                return true;
            }
        }
        return false;
    }

    public enum AdminString {

        collab8admin("collab8admin"), collab8Master("collab8Master"), viaadmin("viaadmin"),
        /**
         * The text differs from the constant name only in case. That is why the lookups in this
         * class convert case, except for fromString and strContains.
         */
        viamaster("viaMaster");

        private final String text;

        AdminString(String value) {
            this.text = value;
        }

        @Override
        public String toString() {
            return this.text;
        }

        /**
         * Exact, case-sensitive match on the text. "viaMaster" returns viamaster, while
         * "viamaster" or any unknown text returns null.
         */
        public static AdminString fromString(String text) {
            for (AdminString b : AdminString.values()) {
                if (b.text.equals(text)) {
                    return b;
                }
            }
            return null;
        }

        /**
         * Case-sensitive substring test against each text. For example, "x_viaadmin_1" gives true
         * and "VIAADMIN" gives false. A null argument throws.
         */
        public static boolean strContains(String test) {
            for (AdminString name : AdminString.values()) {
                if (test.contains(name.toString())) {
                    return true;
                }
            }
            return false;
        }
    }

}
