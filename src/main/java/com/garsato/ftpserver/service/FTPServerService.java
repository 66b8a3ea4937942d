package com.garsato.ftpserver.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the upload FTP server while it is started.
 */
public class FTPServerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
