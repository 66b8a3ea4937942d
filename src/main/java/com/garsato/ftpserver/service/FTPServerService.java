/*
 * Android started service wrapping an Apache FtpServer. The first start command builds a one-user
 * server from MainClass settings and starts it, later start commands are ignored while it runs,
 * and onDestroy stops it. A failed start is only logged and leaves the service running with no
 * server.
 */
package com.garsato.ftpserver.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.CalraDor.collab8.MainClass;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.util.Collections;

/**
 * Runs the upload FTP server while it is started: one user, MainClass.ftpUserName with the
 * password the upload popup shows (ftpRandomNumber), who may write to the upload folder
 * (createFolderForFTPService), on port ftpPortNumber. The password is read when the service
 * starts, after the popup has made it. Stopping the service stops the server.
 */
public class FTPServerService extends Service {

    private static final String TAG = "FTPServerService";

    private FtpServer server;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start while the server runs keeps it as it is, so a new password or port
        // takes effect only after the service is destroyed and started again.
        if (server == null) {
            MainClass main = MainClass.getMainObj();
            try {
                BaseUser user = new BaseUser();
                user.setName(main.ftpUserName);
                user.setPassword(main.ftpRandomNumber);
                user.setHomeDirectory(main.createFolderForFTPService());
                // WritePermission with no path lets the user write anywhere under the home
                // directory.
                user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
                // Without a file the user list is kept in memory only.
                UserManager users = new PropertiesUserManagerFactory().createUserManager();
                users.save(user);

                ListenerFactory listener = new ListenerFactory();
                listener.setPort(main.ftpPortNumber);
                FtpServerFactory factory = new FtpServerFactory();
                factory.addListener("default", listener.createListener());
                factory.setUserManager(users);
                server = factory.createServer();
                server.start();
            } catch (Exception e) {
                Log.e(TAG, "FTP server not started", e);
                // Clearing the field lets the next start command try again.
                server = null;
            }
        }
        // Not sticky: if the system kills the process, the service is not restarted on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (server != null) {
            server.stop();
            server = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
