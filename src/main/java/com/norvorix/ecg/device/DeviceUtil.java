/*
 * Static helpers that run the Bluetooth device session through DevManager and ClientManager. They
 * start a connection by scanning if Bluetooth is on or opening it otherwise, and judge link
 * quality from DevManager's received and lost packet counters. They also end a transfer and run
 * the command sequence that follows a connect. doInitCMD, the channel task's self-cancel and the
 * static synchronized close() all lock DeviceUtil.class, so creating and cancelling the timers is
 * serialised.
 */
package com.norvorix.ecg.device;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * channelTimer and timer are static, so every doInitCMD call and every close() acts on the same
 * pair.
 */
public class DeviceUtil {
    public static Timer channelTimer, timer;

    /**
     * Clears the reconnect count and the lock first; if getConnStateByMac already reports a
     * connection, nothing else happens.
     */
    public static void initConnWork(Context mContext) {
        DevManager.getInstance().resetReConnCount();//设备重新连接次数重置
        DevManager.getInstance().setLocked(false);
        if (!DevManager.getInstance().getConnStateByMac()) {
            if (ClientManager.getClient().isBluetoothOpened()) {
                DevManager.getInstance().startScan();
            } else {
                // With Bluetooth off, this call only requests that it be opened; no scan starts
                // here.
                ClientManager.getClient().openBluetooth();
            }
        }
    }

    /**
     * Same scan-or-enable choice as initConnWork, but it neither resets the reconnect count or
     * lock nor checks the current connection.
     */
    public static void reConnect() {
        if (ClientManager.getClient().isBluetoothOpened()) {
            DevManager.getInstance().startScan();
        } else {
            ClientManager.getClient().openBluetooth();
        }
    }

    /**
     * doInitCMD resets these to 0 and false for each new transfer.
     */
    static long tempCount = 0;
    static boolean cf = false;

    /**
     * Returns true when received packets do not exceed lost ones, or when lost/(lost+received) is
     * above 5%. Example: 6 lost and 100 received gives 6/106 ≈ 0.057, so true; 5 lost gives 5/105
     * ≈ 0.048, so false. With both counts at 0 the first test is true, so the division is never
     * reached. Multiplying by 1f makes the division floating-point.
     */
    public static boolean isDiu() {
        //当丢包率大于5%时，可视为连接不稳定
        if (DevManager.allCount <= DevManager.diuCount || DevManager.diuCount * 1f / ((DevManager.diuCount + DevManager.allCount)) > 0.05) {
            return true;
        }

        return false;
    }

    /**
     * Only two levels: 0 when nothing was lost, 1 for any loss at all.
     */
    public static int getDiuLevel() {
        if (DevManager.diuCount == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * The counts it logs are the ones isDiu saw for this transfer; they stay until the next
     * doInitCMD resets them.
     */
    public static void doDataOver() {
        EventBus.getDefault().post(new DataOver());
        WorkFlowLogMrg.saveInfo("数据传输完毕,主动关闭蓝牙连接，接收包数：" + String.valueOf(DevManager.allCount) + " 丢失:" + String.valueOf(DevManager.diuCount));
        DevManager.getInstance().closeReConnCount();
        DevManager.getInstance().close();
    }

    /**
     * Work runs on its own thread. It waits 800 ms, sends the low-power setting, waits 500 ms,
     * syncs time, then, if the bound device is still connected, resets the counters and starts the
     * timers.
     */
    public static void doInitCMD(final Context mContext) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // An interrupt is only printed, so it cuts the wait short and the sequence
                    // carries on.
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                {
                    DevManager.getInstance().sendOSSettingCommand((byte) 0x02);//低功耗数据
                }

                //添加设备时间同步
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DevManager.getInstance().sendSetTimeCommand(System.currentTimeMillis());
                //初始化通道设置
                DevManager.getInstance().initIsFour();
                synchronized (DeviceUtil.class) {
                    // A link closed during the sleeps gets no reset and no timers.
                    if (!DevManager.getInstance().getConnStateByMac()) {
                        return;
                    }
                    // Resetting these and the last sequence number lets isDiu and getDiuLevel count
                    // only the new transfer.
                    DevManager.allCount = 0;
                    DevManager.diuCount = 0;
                    DevManager.getInstance().tempIndex = -1;
                    tempCount = 0;
                    cf = false;
                    DevManager.getInstance().getDataSave().clearAllData();
                    //设置通道数据
                    if (channelTimer != null) {
                        channelTimer.cancel();
                        channelTimer = null;
                    }
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    channelTimer = new Timer();
                    timer = new Timer();
                    //定时重发通道设置命令，设备切换为4路后停止
                    channelTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The setting is re-sent every 2.5 s, starting 500 ms after
                            // scheduling. The isFour check after each send stops the repeats.
                            DevManager.getInstance().sendChannelSettingCommand((byte) DevManager.TDNUM);
                            if (DevManager.getInstance().isFour()) {
                                WorkFlowLogMrg.saveInfo("开始接收数据");
                                synchronized (DeviceUtil.class) {
                                    // close() may already have cleared the field, hence the null
                                    // check under the same lock.
                                    if (channelTimer != null) {
                                        channelTimer.cancel();
                                        channelTimer = null;
                                    }
                                }
                            }
                        }
                    }, 500, 2500);
                }
            }
        }.start();
    }

    /**
     * Holds the DeviceUtil.class monitor, so it cannot run between doInitCMD's connection check
     * and the timer start. A second call finds both fields null and does nothing.
     */
    public static synchronized void close() {
        if (channelTimer != null) {
            channelTimer.cancel();
            channelTimer = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
