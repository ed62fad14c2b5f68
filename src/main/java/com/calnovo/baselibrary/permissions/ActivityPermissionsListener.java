package com.calnovo.baselibrary.permissions;

import android.app.Activity;

/**
 * Result of {@link PermissionsManager#requestPermissions}. currentActivity is the activity the
 * result is delivered on: the requesting one when nothing had to be asked, otherwise the helper
 * screen that asked.
 */
public interface ActivityPermissionsListener {

    /** Every requested permission is granted. */
    void onGranted(Activity currentActivity);

    /** At least one requested permission was refused. */
    void onDenied(Activity currentActivity);
}
