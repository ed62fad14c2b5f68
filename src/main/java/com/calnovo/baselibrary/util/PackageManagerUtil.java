/*
 * Reads details of the running app from PackageManager (version code and name, a manifest
 * meta-data value, the icon resource id) and checks other installed packages (a non-system list,
 * an installed check, launching). Every method returns a fixed fallback for a null Context. The
 * four lookups for this app print any exception and return a fallback. launchApk calls
 * isApkInstalled before asking for a launch intent.
 */
package com.calnovo.baselibrary.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PackageManagerUtil {

    /**
     * Returns the versionCode of this application.
     * 
     * @return The versionCode of this application.
     */
    public static Integer getVersionCode(final Context ctx) {
        // The two fallbacks differ: a null ctx gives 0, while a failed lookup leaves the default
        // of 1.
        if (ctx == null) {
            return 0;
        }
        PackageManager packageManager = ctx.getPackageManager();
        int version = 1;
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            version = packInfo.versionCode;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns the versionName of this application.
     * 
     * @return The versionName of this application.
     */
    public static String getVersionName(final Context ctx) {
        if (ctx == null) {
            return "";
        }
        PackageManager packageManager = ctx.getPackageManager();
        String version = "";
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            version = packInfo.versionName;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
    
    /**
     * A null ctx gives null, and a missing key gives an empty string. Otherwise the result is the
     * value's toString, so integer meta-data 5 comes back as "5". When the manifest has no
     * meta-data, metaData is null, and the resulting exception is caught, giving the empty string.
     */
    public static String getAppMetaDataString(final Context ctx, final String metaDataKey) {
        if (ctx == null) {
            return null;
        }
        String resValue = "";
        PackageManager packageManager = ctx.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if(appInfo.metaData.containsKey(metaDataKey)) {
                Object metaValue = appInfo.metaData.get(metaDataKey);
                if(metaValue != null) {
                    resValue = metaValue.toString();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return resValue;
    }

    /**
     * Returns the drawable resource id of the app icon, or 0 when it is unset or the lookup fails.
     */
    public static int getAppIcon(final Context ctx) {
        if (ctx == null) {
            return 0;
        }
        int ret = 0;
        PackageManager packageManager = ctx.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            ret = packInfo.applicationInfo.icon;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Builds a new list, or returns null for a null ctx. Masking with FLAG_SYSTEM yields either 0
     * or the flag itself, so "<= 0" means the system bit is clear.
     */
    public static List<PackageInfo> getNonSystemApplicationLs(final Context ctx) {
        if (ctx == null) {
            return null;
        }
        List<PackageInfo> packageInfos = ctx.getPackageManager().getInstalledPackages(0);
        List<PackageInfo> local_pkgInfoNoSys = new ArrayList<PackageInfo>();
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo packageInfo = packageInfos.get(i);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                local_pkgInfoNoSys.add(packageInfo);
            }
            else if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                // 被用户手动更新的系统app，也显示
                local_pkgInfoNoSys.add(packageInfo);
            }
        }

        return local_pkgInfoNoSys;
    }

    /**
     * Linear, case-insensitive scan of all installed package names. A null packageName matches
     * nothing.
     */
    public static boolean isApkInstalled(final Context ctx, String packageName) {
        if (ctx == null) {
            return false;
        }
        List<PackageInfo> packageInfos = ctx.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo packageInfo = packageInfos.get(i);
            if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when the package is not found by isApkInstalled, or when the package manager
     * has no launch intent for the name as given (no launcher activity, or other letter case).
     */
    public static boolean launchApk(final Context ctx, String packageName) {
        if(!isApkInstalled(ctx, packageName)) {
            return false;
        }
        Intent mainIntent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
        if (mainIntent == null) {
            return false;
        }
        ctx.startActivity(mainIntent);
        
        return true;
    }
}
