/*
 * Replacement of the step counter's StepService, written from this app's calls (ECGMonitorFragment binds
 * it with BIND_AUTO_CREATE and starts it): a bound and started service that counts today's steps from the
 * phone's step sensor. It listens to Sensor.TYPE_STEP_COUNTER (steps since boot; the difference between
 * readings is added) or, on a phone without one, Sensor.TYPE_STEP_DETECTOR (one event per step). The count
 * is kept per day in SharedPreferences, so it survives a restart of the service and starts at 0 on a new
 * day. StepBinder.getService(), getStepCount(), registerCallback(UpdateUiCallBack) as called.
 */
package cn.bluemobi.dylan.step.step.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.bluemobi.dylan.step.step.UpdateUiCallBack;

public class StepService extends Service implements SensorEventListener {

    private static final String PREFS = "step_service";
    private static final String KEY_DATE = "date";
    private static final String KEY_STEPS = "steps";

    public class StepBinder extends Binder {
        public StepService getService() {
            return StepService.this;
        }
    }

    private final StepBinder binder = new StepBinder();
    private SensorManager sensorManager;
    private int sensorType = -1;
    /** Last TYPE_STEP_COUNTER reading; -1 until the first one after registering. */
    private float lastCounter = -1;
    private String today;
    private int stepCount;
    private UpdateUiCallBack callBack;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences sp = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        today = today();
        if (today.equals(sp.getString(KEY_DATE, null))) {
            stepCount = sp.getInt(KEY_STEPS, 0);
        } else {
            stepCount = 0;
        }
        startStepDetector();
    }

    private void startStepDetector() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        Sensor counter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (counter != null) {
            sensorType = Sensor.TYPE_STEP_COUNTER;
            sensorManager.registerListener(this, counter, SensorManager.SENSOR_DELAY_NORMAL);
            return;
        }
        Sensor detector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (detector != null) {
            sensorType = Sensor.TYPE_STEP_DETECTOR;
            sensorManager.registerListener(this, detector, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public int getStepCount() {
        rollOverDay();
        return stepCount;
    }

    public void registerCallback(UpdateUiCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor != null ? event.sensor.getType() : sensorType;
        int added = 0;
        if (type == Sensor.TYPE_STEP_COUNTER) {
            float value = event.values[0];
            if (lastCounter >= 0) {
                // a reading below the last one means the phone restarted its counter
                added = (int) (value >= lastCounter ? value - lastCounter : value);
            }
            lastCounter = value;
        } else if (type == Sensor.TYPE_STEP_DETECTOR) {
            if (event.values.length > 0 && event.values[0] == 1.0f) {
                added = 1;
            }
        }
        rollOverDay();
        if (added > 0) {
            stepCount += added;
            save();
            if (callBack != null) {
                callBack.updateUi(stepCount);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void rollOverDay() {
        String now = today();
        if (!now.equals(today)) {
            today = now;
            stepCount = 0;
            save();
        }
    }

    private void save() {
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_DATE, today).putInt(KEY_STEPS, stepCount).apply();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }
}
