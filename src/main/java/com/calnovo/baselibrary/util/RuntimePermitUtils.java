/*
 * Holds one process-wide instance, created lazily under the class lock, that keeps the application
 * Context. Also defines the callback interface and the state codes used to report the result of a
 * runtime permission check.
 */
package com.calnovo.baselibrary.util;

import android.content.Context;

public class RuntimePermitUtils {

    public interface CheckRuntimePermitCallback {
        void checkRuntimePermission(int runtimePermit);
    }
    
    /**
     * These are the values passed to checkRuntimePermission.
     */
    public static final int RUNTIME_PERMIT_STATE_HAD     = 1;
    public static final int RUNTIME_PERMIT_STATE_FAILED  = 2;

    private static RuntimePermitUtils g_runtimePermitUtils = null;
    
    private Context mContext = null;
    
    private RuntimePermitUtils(Context ctx) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold an Activity.
        mContext = ctx.getApplicationContext();
    }
    
    /**
     * Only the first call's context is used; later arguments are ignored. synchronized ensures
     * that concurrent first calls create a single instance.
     */
    public synchronized static RuntimePermitUtils getInstance(Context ctx) {
        if(g_runtimePermitUtils == null) {
            g_runtimePermitUtils = new RuntimePermitUtils(ctx);
        }
        return g_runtimePermitUtils;
    }
    
    /**
     * Pairs a callback with the permission state value to be delivered to it.
     */
    private static class CheckRPJob {
        CheckRuntimePermitCallback callback;
        int runtimePermit;
    }
}
