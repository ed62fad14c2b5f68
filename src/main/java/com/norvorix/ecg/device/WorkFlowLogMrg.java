package com.norvorix.ecg.device;

import android.content.Context;
import android.util.Log;

import com.norvorix.ecg.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Work-flow log of the device side (scan, connect, data, upload): one time-stamped line per call,
 * appended to workflow.log in the app's files directory. DevManager.workflowLog switches the file
 * log, DevManager.openLog also echoes each line to logcat. Callers run on the main thread, the
 * notification thread and timer threads, so writes are serialized.
 */
public class WorkFlowLogMrg {

    public static final String FILE_NAME = "workflow.log";

    private static final String TAG = "workflow";

    public static synchronized void saveInfo(String info) {
        if (DevManager.openLog) {
            Log.d(TAG, String.valueOf(info));
        }
        if (!DevManager.workflowLog) {
            return;
        }
        Context context = MyApplication.getInstance();
        if (context == null) {
            return;
        }
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date())
                + " " + info + "\n";
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(getLogFile(context), true), StandardCharsets.UTF_8);
            writer.write(line);
        } catch (IOException e) {
            Log.e(TAG, "saveInfo: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static File getLogFile(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }
}
