/*
 * Uploads leftover zip recordings from the DataSave root folder on one background thread.
 * uploadBefore queues a scan that waits once if the network is down, then holds a partial wake
 * lock while it walks the folder. Each zip old enough is handed to Api.doUploadStaticWork. With a
 * single thread, scans queued while one runs wait their turn, and once close shuts the executor
 * down, further uploadBefore calls are rejected.
 */
package com.norvorix.ecg.api;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import com.norvorix.ecg.MyApplication;
import com.norvorix.ecg.util.NetUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataFileFound {
    /**
     * Static, so every caller shares this executor; close ends it for the rest of the process.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();

    public static void close() {
        executorService.shutdown();
    }

    // Uploads leftover zip files that are at least 15 minutes old
    public static void uploadBefore(Context context) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Only one 30-second wait; the scan continues afterwards even if still offline.
                if (!NetUtil.isNetworkAvailable(context)) {
                    SystemClock.sleep(30000);
                }
                File root = new File(DataSave.getRootPath(context));
                if (!root.exists()) {
                    return;
                }
                PowerManager.WakeLock wakeLock = ((PowerManager) MyApplication.getInstance().getSystemService(Context.POWER_SERVICE)).
                        newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
                wakeLock.acquire();
                File[] files = root.listFiles();
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
                try {
                    for (int i = 0; i < files.length; i++) {
                        String fileName = files[i].getName();
                        if (fileName.endsWith(".zip")) {
                            // The part before the first dot must be the yyyyMMddHHmmss stamp that
                            // DataSave gives its files. A zip whose name fails to parse throws
                            // here, and the catch below ends the whole scan rather than skipping
                            // that file.
                            String dateString = fileName.substring(0, fileName.indexOf("."));
                            Date date = df.parse(dateString);
                            Date now = new Date();
                            long diff = now.getTime() - date.getTime();
                            // 15 × 60 × 1000 = 900000 ms, so a file stamped 10:00:00 qualifies
                            // from 10:15:00 on.
                            if (diff >= 15 * 60 * 1000) {
                                Api.doUploadStaticWork(files[i], "发现离线心电文件，开始上传...", "离线心电文件上传成功", "离线心电文件上传失败，等待下一次上传");
                                // Spaces successive uploads 30 seconds apart while the wake lock
                                // stays held.
                                SystemClock.sleep(30000);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Releasing in finally frees the lock even when a parse error ends the loop
                    // early.
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                        wakeLock = null;
                    }
                }
            }
        });

    }
}
