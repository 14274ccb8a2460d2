/*
 * Checks for, and asks for, the runtime permission to write external storage on behalf of the
 * given activity. The system delivers the answer to that activity's onRequestPermissionsResult,
 * tagged with request code 1.
 */
package com.elrevan.tatoodesign2017;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * The runtime permission to write external storage, which saving a design needs.
 */
public class StoragePermissions {
    /**
     * Comes back with the answer, so the activity can match it to this request.
     */
    private static final int REQUEST_WRITE_STORAGE = 1;
    private final Activity activity;

    public StoragePermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean hasWriteStoragePermission() {
        return activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestWriteStoragePermission() {
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_WRITE_STORAGE);
    }
}
