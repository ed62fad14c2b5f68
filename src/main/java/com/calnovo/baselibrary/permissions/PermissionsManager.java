package com.calnovo.baselibrary.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests whose result reaches the listener even when the requesting activity
 * is already finishing: permissions already granted are reported at once; otherwise a transparent
 * helper screen ({@link PermissionsActivity}) asks the user and reports the answer.
 */
public class PermissionsManager {

    private static final SparseArray<ActivityPermissionsListener> PENDING = new SparseArray<>();
    private static int nextId = 1;

    public static void requestPermissions(Activity activity, String[] permissions, ActivityPermissionsListener listener) {
        String[] missing = missing(activity, permissions);
        if (missing.length == 0) {
            if (listener != null) {
                listener.onGranted(activity);
            }
            return;
        }
        int id;
        synchronized (PENDING) {
            id = nextId++;
            PENDING.put(id, listener);
        }
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(PermissionsActivity.EXTRA_PERMISSIONS, missing);
        intent.putExtra(PermissionsActivity.EXTRA_ID, id);
        activity.startActivity(intent);
    }

    /** The permissions of the list not granted to the app. */
    static String[] missing(Context context, String[] permissions) {
        List<String> out = new ArrayList<>();
        if (permissions != null) {
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    out.add(p);
                }
            }
        }
        return out.toArray(new String[0]);
    }

    /** Hands the result to the listener of request id (once). */
    static void deliver(int id, Activity current, boolean granted) {
        ActivityPermissionsListener listener;
        synchronized (PENDING) {
            listener = PENDING.get(id);
            PENDING.remove(id);
        }
        if (listener == null) {
            return;
        }
        if (granted) {
            listener.onGranted(current);
        } else {
            listener.onDenied(current);
        }
    }
}
