/*
 * Plain data holder of four public string fields, all null until assigned.
 */
package com.norvorix.ecg.ui.ecg;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.norvorix.ecg.api.DataFileFound;
import com.norvorix.ecg.device.DevManager;
import com.norvorix.ecg.device.DeviceConnState;
import com.norvorix.ecg.device.DeviceScannState;
import com.norvorix.ecg.device.DeviceSwitchState;
import com.norvorix.ecg.device.DeviceUtil;
import com.norvorix.ecg.device.WorkFlowLogMrg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BleDataService extends Service {
    /**
     * Created with the service on the main thread; it holds the delayed first connect and every
     * retry, so emptying it in onDestroy cancels both.
     */
    private Handler handler = new Handler();

    public BleDataService() {
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means the service can only be started, never bound.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("debug", "BleDataService服务启动: ");
        // Registering before the connection work is scheduled lets this service receive the scan
        // and connection events that work raises.
        EventBus.getDefault().register(this);

        DataFileFound.uploadBefore(this);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceUtil.initConnWork(BleDataService.this);
            }
        }, 1000);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceScannState(DeviceScannState event) {
        if (event.scannState == 2) {

            // With a null or empty device list, state 2 does nothing: it neither connects nor
            // schedules a retry.
            if (DevManager.getInstance().mSearchDevices != null && DevManager.getInstance().mSearchDevices.size() > 0) {
                Log.d("debug", "连接设备: ");
                WorkFlowLogMrg.saveInfo("找到设备：[" + event.mac + "],正在尝试连接...");

                // Skips connecting when DevManager already reports a connection.
                if (!DevManager.getInstance().getConnStateByMac()) {
                    DevManager.getInstance().connectDeviceWithReg(event.mac);
                }
            }
        }

        if (event.scannState == 1) {
            Log.d("debug", "未找到设备:bindmac= ");
            Toast.makeText(BleDataService.this, "未找到设备", Toast.LENGTH_SHORT).show();
            WorkFlowLogMrg.saveInfo("未找到设备");
            // Clears the lock before retrying, as a connection failure does too.
            DevManager.getInstance().setLocked(false);
            reconnect();
        }

    }

    /**
     * A single shared retry task, so one removeCallbacksAndMessages call in onDestroy drops any
     * pending retry.
     */
    Runnable reconnRun = new Runnable() {
        @Override
        public void run() {
            DeviceUtil.reConnect();
        }
    };

    // Retries at most 5 times, each attempt 10 seconds after a failure
    private void reconnect() {
        // The count rises before the comparison. If RE_CONNCOUNT is 5, failures one to five each
        // post a retry and the sixth posts none.
        DevManager.getInstance().addReConnCount();

        if (DevManager.getInstance().getReConnCount() <= DevManager.RE_CONNCOUNT) {
            handler.postDelayed(reconnRun, 10*1000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceSwitchState(DeviceSwitchState event) {
        if (event.state) {
            Log.d("debug", "onDeviceSwitchState: 蓝牙已开启");
            WorkFlowLogMrg.saveInfo("蓝牙已开启");
            // A rescan starts each time Bluetooth turns on, while turning it off only logs and
            // leaves a pending retry in place.
            DevManager.getInstance().startScan();
        } else {
            WorkFlowLogMrg.saveInfo("蓝牙已关闭");
            Log.d("debug", "onDeviceSwitchState: 蓝牙已关闭");
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnState(DeviceConnState event) {
        if (event.connState == 2) {
            Log.d("debug", "连接成功:");
            WorkFlowLogMrg.saveInfo("蓝牙连接成功");
            // A success resets the retry budget, so later failures get the full number of attempts
            // again.
            DevManager.getInstance().clearReConnCount();
            DeviceUtil.doInitCMD(BleDataService.this);
        }

        if (event.connState == 1) {
            Log.d("debug", "连接失败: ");
            DevManager.getInstance().setLocked(false);
            WorkFlowLogMrg.saveInfo("蓝牙连接失败");
            reconnect();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending retry or first connect so it cannot run after destroy.
        handler.removeCallbacksAndMessages(null);
        WorkFlowLogMrg.saveInfo("服务销毁，主动关闭蓝牙连接");
        // Device teardown follows the removal of pending work, and the service stops receiving
        // events only after that.
        DevManager.getInstance().stopScan();
        DevManager.getInstance().close();
        DeviceUtil.close();
        EventBus.getDefault().unregister(this);

    }
}
