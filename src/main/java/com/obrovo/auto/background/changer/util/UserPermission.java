package com.obrovo.auto.background.changer.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The storage and camera permissions that picking, shooting and saving photos need.
 */
public class UserPermission {

    public static final int REQUEST_CODE = 123;

    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * True when every permission is granted. Otherwise asks for them (context must be an
     * Activity) and returns false; the user tries again once they are granted.
     */
    public static boolean checkPermission(Context context) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context, PERMISSIONS, REQUEST_CODE);
                return false;
            }
        }
        return true;
    }
}
