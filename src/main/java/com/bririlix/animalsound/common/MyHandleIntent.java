/*
 * Each start request is handled once: one target intent is built from the extras and started in a
 * new task, and then the service stops itself for that start id. Nothing is kept between starts,
 * and a launch that fails is only logged.
 */
package com.bririlix.animalsound.common;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import androidx.core.content.FileProvider;

import com.bririlix.animalsound.MainActivity;
import com.bririlix.animalsound.util.Logger;

import java.io.File;

/**
 * Started by the push dialog's go button: installs the downloaded file when the dialog asks for
 * it, else opens the default URL, else opens the app.
 */
public class MyHandleIntent extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            openTarget(intent);
        }
        // stopSelf(startId) stops the service only if no later start is pending; START_NOT_STICKY
        // avoids a restart with a null intent.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void openTarget(Intent intent) {
        String installUrlFile = intent.getStringExtra("installUrlFile");
        String defaultUrl = intent.getStringExtra("defaultUrl");
        // An empty path counts as no file, so the install branch falls through to the URL.
        File file = (installUrlFile == null || installUrlFile.length() == 0) ? null : new File(installUrlFile);
        Intent target;
        try {
            if (intent.getBooleanExtra("dialogInstall", false) && file != null && file.isFile()) {
                target = new Intent(Intent.ACTION_VIEW);
                // A file outside the provider's configured paths makes getUriForFile throw
                // IllegalArgumentException, which is caught below.
                target.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
                        "application/vnd.android.package-archive");
                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else if (defaultUrl != null && defaultUrl.length() > 0) {
                target = new Intent(Intent.ACTION_VIEW, Uri.parse(defaultUrl));
            } else {
                target = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (target == null) {
                    target = new Intent(this, MainActivity.class);
                }
            }
            // NEW_TASK is needed because a Service has no activity task to start into.
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(target);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            Logger.log("AAA", "MyHandleIntent can not open: " + e.getMessage());
        }
    }
}
