/*
 * Runs a single shared Bluetooth LE link to an ECG recorder: scanning, connecting, subscribing to
 * notifications, and writing command frames. Incoming notifications are reassembled into frames
 * laid out as AA AA, command, length, payload and an XOR byte. ECG sample frames are decoded into
 * the four string buffers of DataSave and flushed in batches of 7500 samples. Other frames become
 * event objects posted on the default EventBus. Callers take the instance from getInstance and
 * call init before any notification arrives, because handleNotify writes into dataSave. bindMac is
 * the shared target that writeEMS, close and getConnStateByMac act on.
 */
package com.norvorix.ecg.device;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.norvorix.ecg.api.DataSave;
import com.norvorix.ecg.device.ecg.ChargingData;
import com.norvorix.ecg.device.ecg.DaoLianData;
import com.norvorix.ecg.device.ecg.ECGModeSettingData;
import com.norvorix.ecg.device.ecg.HRData;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadRssiResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothLog;
import com.inuker.bluetooth.library.utils.UUIDUtils;
import com.calnovo.baselibrary.util.ACache;
import com.calnovo.baselibrary.util.ByteUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class DevManager {
    private static DevManager devManager;
    //验证丢包的开关
    public static boolean yzdb = true;
    public static boolean openLog = false;
    public static boolean workflowLog = true;
    /**
     * Selects the sample layout in dataPackedConvert15. With 3 or 4, six-byte groups are decoded.
     * With 1, both values of a group go to channel 0 and that channel is halved before storage.
     * Any other value uses three-byte groups.
     */
    public static int TDNUM = 4;
    public static int DEVICE_MODE = 0;
    public static final int MACHINE_MODE = 1;
    public static final int HOLTER_MODE = 2;
    public static final int CLEAR_MODE = 0;
    static boolean isCJH = true;
    /**
     * closeReConnCount sets the counter one past this limit, to 6.
     */
    public static final int RE_CONNCOUNT = 5;
    Context context;
    /**
     * Created in init; handleNotify appends decoded samples to its data1 to data4 lists, so it
     * must exist before the first ECG frame is decoded.
     */
    DataSave dataSave;


    //绑定MAC地址的MAC地址
    private String bindMac = null;
    /**
     * Becomes true when the device sends a command 0x30 frame whose first payload byte is 1 to 8;
     * initIsFour is the only code here that sets it back to false.
     */
    private boolean isFour = false;

    //上传时间设置是否成功
    private boolean timeSetIsOk = false;


    /**
     * These accessors lock on the instance, but handleNotify sets timeSetIsOk directly on the
     * executor thread when an ack frame arrives.
     */
    public synchronized boolean isTimeSetIsOk() {
        return timeSetIsOk;
    }

    public synchronized void setTimeSetIsOk(boolean timeSetIsOk) {
        this.timeSetIsOk = timeSetIsOk;
    }


    //一个完整数据包
    private byte[] onePack = null;

    public boolean isFour() {
        return isFour;
    }


    public void initIsFour(){
        isFour = false;
    }

    /**
     * Private so the only instance is the one built in getInstance.
     */
    private DevManager() {

    }

    public static boolean  allDown = false;
    public static boolean  IDown = false;
    public static boolean  IIDown = false;
    public static boolean  V2Down = false;
    public static boolean  V5Down = false;


    /**
     * Starts at 1; clearReConnCount sets 0, resetReConnCount sets 1, closeReConnCount sets
     * RE_CONNCOUNT + 1 and addReConnCount adds one.
     */
    private int reConnCount = 1;

    public synchronized int getReConnCount() {
        return reConnCount;
    }

    public synchronized void setReConnCount(int reConnCount) {
        this.reConnCount = reConnCount;

    }

    public  synchronized void clearReConnCount() {
        reConnCount = 0;
    }

    public  synchronized void resetReConnCount(){
        reConnCount = 1;
    }

    public  synchronized void closeReConnCount(){
        reConnCount = RE_CONNCOUNT + 1;
    }

    public  synchronized void addReConnCount(){
         reConnCount++;
    }


    /**
     * Double-checked creation under the class lock; the adapter on/off listener is registered in
     * the same outer branch, after the instance exists.
     */
    public static DevManager getInstance() {
        if (devManager == null) {
            synchronized (DevManager.class) {
                if (devManager == null) {
                    devManager = new DevManager();
                }
            }
            // Each Bluetooth adapter on/off change is turned into a DeviceSwitchState whose state
            // mirrors the flag, then posted on the default EventBus.
            ClientManager.getClient().registerBluetoothStateListener(new BluetoothStateListener() {
                @Override
                public void onBluetoothStateChanged(boolean openOrClosed) {
                    DeviceSwitchState deviceSwitchState = new DeviceSwitchState();
                    if (openOrClosed) {
                        deviceSwitchState.state = true;
                    } else {
                        deviceSwitchState.state = false;
                    }
                    EventBus.getDefault().post(deviceSwitchState);
                }
            });

        }
        return devManager;


    }

    /**
     * Loads the bound MAC from the ACache key "mac", so a binding made in an earlier run is used
     * by scanning and writing straight away.
     */
    public void init(Context context) {
        this.context = context;
        dataSave = new DataSave(context);
        bindMac = ACache.get(context).getAsString("mac");
    }

    public DataSave getDataSave() {
        return dataSave;
    }

    /**
     * Updates both the cached key and the in-memory field so later scans and writes target the new
     * MAC without another init.
     */
    public synchronized void bindMac(Context context, String mac) {
        ACache.get(context).put("mac", mac);
        bindMac = mac;

    }

    public String getBindMac() {
        return bindMac;
    }

    /**
     * Reads the cache, not the bindMac field, so it reports false after unBindMac even while the
     * field still holds a MAC.
     */
    public synchronized boolean isBindMac(Context context) {
        String mac = ACache.get(context).getAsString("mac");
        return !TextUtils.isEmpty(mac);
    }

    /**
     * Only the cached entry is emptied; the bindMac field keeps its value until init or bindMac
     * runs again.
     */
    public synchronized void unBindMac(Context context) {
        ACache.get(context).put("mac", "");
    }



    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    /**
     * Guards startScan: once startScan sets it, later calls do nothing until setLocked(false) is
     * called.
     */
    private boolean isLocked = false;

    /* 扫描列表*/


    public List<SearchResult> mSearchDevices = new ArrayList<>();


    /**
     * Clears previous results so the search callbacks, which accept only the first match into an
     * empty list, can report a new device.
     */
    public synchronized void startScan() {

        if (isLocked == false) {
            isLocked = true;
            if (TextUtils.isEmpty(bindMac)) {
                Log.d("debug", "本地MAC: null");
            }
            mSearchDevices.clear();
            // One BLE search pass of 15000 ms; results arrive in searchResponse.
            SearchRequest request = new SearchRequest.Builder()
                    .searchBluetoothLeDevice(15000, 1).build();
            ClientManager.getClient().search(request, searchResponse);
        }
    }

    public synchronized void stopScan() {
        ClientManager.getClient().stopSearch();

    }

    /**
     * 连接设备
     *
     * @param mac
     */
    public void connectDeviceWithReg(final String mac) {
        // An empty or null MAC is ignored without any callback or event.
        if (!TextUtils.isEmpty(mac)) {
            // Registered before connecting so the status change from this connection attempt
            // reaches mConnectStatusListener and updates connState.
            ClientManager.getClient().registerConnectStatusListener(mac, mConnectStatusListener);
            ClientManager.getClient().connect(mac, new BleConnectResponse() {
                @Override
                public void onResponse(int code, BleGattProfile profile) {
                    // Only a zero response code leads to the notification subscription; on any
                    // other code nothing is subscribed and only the profile is logged.
                    if (code == 0) {
                        // Subscribes to the notify characteristic of the same service that write
                        // uses for its write characteristic.
                        ClientManager.getClient().notify(mac, UUIDUtils.makeUUID(48897), UUIDUtils.makeUUID(48898), new BleNotifyResponse() {


                            @Override
                            public void onResponse(int code) {

                            }

                            @Override
                            public void onNotify(UUID service, UUID character, final byte[] value) {

                                // Notifications are handed to a single-thread executor, so
                                // handleNotify and its reassembly state are only touched by one
                                // thread, in arrival order.
                                executorService.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("fuck", "onNotify: " + ByteUtils.toHexString(value, " "));
                                        handleNotify(value);
                                    }
                                });

                            }
                        });
                    }
                    // Logged for every response code, including failures.
                    BluetoothLog.v(String.format("profile:\n%s", profile));
                }
            });
        }
    }

    int valPos = 0;
    int dataCount = 0;

    int firstPackedCount = -1;
    int secndPackedCount = -1;
    int thirdPackedCount = -1;

    int count63 = 0;
    /**
     * Single worker thread shared by every subscribed notification, so frames from all connections
     * are processed one at a time.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Header bytes found so far; all four non-null means the header is complete and the following
     * bytes are copied into onePack.
     */
    Byte head1Byte = null;
    Byte head2Byte = null;
    Byte head3Byte = null;
    Byte head4Byte = null;
    /**
     * Frame header length (two sync bytes, command, length); payload copying starts at this offset
     * in onePack.
     */
    int headNub = 4;
    int footNub = 1;
    /**
     * tempDataCount counts payload plus checksum bytes already copied into onePack; allDataCount
     * is how many are needed. Zero tempDataCount means a new frame buffer must be allocated.
     */
    int tempDataCount = 0;
    int allDataCount = 0;

    /**
     * Byte-wise state machine that may be fed frames split across notifications or several frames
     * in one notification. Header bytes are matched first, then payload bytes are copied until the
     * length byte plus one checksum byte is reached. A completed frame is dispatched on its
     * command byte before scanning continues. All state lives in fields, so a partial frame
     * carries over to the next call.
     */
    private void handleNotify(byte[] value) {
        try {

            if (value != null) {
                for (int i = 0; i < value.length; i++) {

                    // Header complete, so this byte starts or continues the payload of the current
                    // frame.
                    if (head1Byte != null && head2Byte != null && head3Byte != null && head4Byte != null) {


                        if (tempDataCount == 0) {

                            // The length byte counts payload only, so one is added for the
                            // trailing XOR byte. For a length of 0x03, allDataCount is 4 and
                            // onePack holds 8 bytes.
                            allDataCount = (head4Byte & 0xff) + 1;
                            onePack = new byte[headNub + allDataCount];
                            onePack[0] = HEAD_1;
                            onePack[1] = HEAD_2;
                            onePack[2] = head3Byte;
                            onePack[3] = head4Byte;

                        }

                        // When the notification ends before the frame does, everything left is
                        // copied and the loop stops; the next notification resumes at headNub +
                        // tempDataCount. With 17 bytes needed and 16 remaining, tempDataCount
                        // becomes 16 and the next call copies one byte.
                        int resumeCount = allDataCount - tempDataCount;
                        if ((value.length - i) < resumeCount) {
                            System.arraycopy(value, i, onePack, headNub + tempDataCount, value.length - i);
                            tempDataCount = tempDataCount + (value.length - i);
                            break;
                        }

                        // Copies exactly the missing bytes. The index is moved to the last copied
                        // byte so the loop increment lands on the first byte after the frame,
                        // where header matching starts again.
                        System.arraycopy(value, i, onePack, headNub + tempDataCount, resumeCount);
                        i = i + (resumeCount - 1);
                        tempDataCount = tempDataCount + resumeCount;
                        // Frame finished: the counters and header bytes are cleared before
                        // dispatch so the next byte is treated as a possible header even if
                        // dispatch throws.
                        if (tempDataCount == allDataCount) {
                            tempDataCount = 0;
                            allDataCount = 0;
                            head1Byte = null;
                            head2Byte = null;
                            head3Byte = null;
                            head4Byte = null;

                            Log.d("onePack", "onNotify: " + ByteUtils.toHexString(onePack, " "));

                            // Command 0x30 frames with a first payload byte of 1 to 8 switch the
                            // device into the isFour state.
                            if (onePack[2] == 0x30) {
                                if (onePack[4] == 0x01 || onePack[4] == 0x02 || onePack[4] == 0x03 || onePack[4] == 0x04 || onePack[4] == 0x05 || onePack[4] == 0x06 || onePack[4] == 0x07 || onePack[4] == 0x08) {
                                    isFour = true;
                                }
                            }

                            // Commands 1 to 8 carry ECG samples; only these frames are checked
                            // against the XOR byte and counted in allCount.
                            if (onePack[2] == 0x01 || onePack[2] == 0x02 || onePack[2] == 0x03 || onePack[2] == 0x04 || onePack[2] == 0x05 || onePack[2] == 0x06 || onePack[2] == 0x07 || onePack[2] == 0x08) {
                                // A frame whose last byte differs from calculateXor over bytes 2
                                // to length-2 is skipped for decoding but still counted below.
                                if (onePack[onePack.length - 1] == calculateXor(onePack)) {
                                    if (yzdb) {
                                        // Byte 4 is a sequence number; tempIndex -1 means no
                                        // earlier frame, so the first frame only sets the
                                        // reference. An equal sequence number adds nothing, since
                                        // neither difference branch applies.
                                        if (tempIndex != -1) {
                                            if (addOne(tempIndex) != (onePack[4] & 0xff)) {
                                                Log.d("diu", tempIndex + "handleNotify: " + (onePack[4] & 0xff));
                                                int dis = 0;
                                                // Forward gap: previous 10 and current 13 add 13 -
                                                // 10 - 1 = 2 to diuCount.
                                                if ((onePack[4] & 0xff) - tempIndex > 0) {
                                                    dis = (onePack[4] & 0xff) - tempIndex - 1;
                                                }
                                                // Backward jump is treated as a wrap: previous 120
                                                // and current 2 add 2 + 128 - 120 = 10.
                                                if ((onePack[4] & 0xff) - tempIndex < 0) {
                                                    dis = (onePack[4] & 0xff) + 128 - tempIndex;

                                                }
                                                diuCount = diuCount + dis;
                                            }


                                        }

                                        tempIndex = (onePack[4] & 0xff);

                                    }

                                    // Payload bytes are made unsigned, then split into channel
                                    // lists keyed 0 to 7; only keys 0, 1, 6 and 7 are stored here.
                                    Map<Integer, ArrayList<Float>> map = dataPackedConvert15(changeNumber(onePack));
                                    // Each buffer is capped at 7500 entries. Samples are shifted
                                    // by +2048 back to an unsigned 12-bit scale and kept as
                                    // strings, so a raw 0 is stored as "2048".
                                    if (dataSave.data1.size() >= 0 && dataSave.data1.size() < 7500) {
                                        for (Float f : map.get(0)) {
                                            if (dataSave.data1.size() < 7500) {
                                                // In single-channel mode the samples of channel 0
                                                // are halved before the offset: a raw 100 becomes 50
                                                // + 2048 = 2098.
                                                if (TDNUM == 1) {
                                                    dataSave.data1.add(String.valueOf((int) (f * 0.5f) + 2048));
                                                } else {
                                                    dataSave.data1.add(String.valueOf((int) f.floatValue() + 2048));
                                                }
                                            }

                                        }
                                        for (Float f : map.get(1)) {
                                            if (dataSave.data2.size() < 7500) {
                                                dataSave.data2.add(String.valueOf((int) f.floatValue() + 2048));
                                            }

                                        }

                                        // Lists 6 and 7 hold the second pair of values in each
                                        // six-byte group and are stored as data3 and data4.
                                        for (Float f : map.get(6)) {
                                            if (dataSave.data3.size() < 7500) {
                                                dataSave.data3.add(String.valueOf((int) f.floatValue() + 2048));
                                            }

                                        }
                                        for (Float f : map.get(7)) {
                                            if (dataSave.data4.size() < 7500) {
                                                dataSave.data4.add(String.valueOf((int) f.floatValue() + 2048));
                                            }

                                        }
                                    }

                                    // data1 only grows while below 7500, so it reaches exactly
                                    // 7500 once per batch and this block runs once before
                                    // clearData empties it.
                                    if (dataSave.data1.size() == 7500) {

                                        // A batch is flat only if every data1 entry is "2048",
                                        // meaning every decoded sample of channel 0 was zero; one
                                        // different value marks the batch as valid.
                                        boolean isFlat = true;
                                        for (int w = 0; w < dataSave.data1.size(); w++) {
                                            if (!"2048".equals(dataSave.data1.get(w))) {
                                                Log.d("dltl", "导联不脱落");
                                                isFlat = false;
                                                break;
                                            }
                                        }

                                        if (isFlat == false) {

                                            // When DeviceUtil.isDiu() reports true, the batch is
                                            // logged with the received and lost counts and
                                            // discarded unsaved; otherwise it is saved. Both
                                            // counters and all buffers are reset either way.
                                            if (DeviceUtil.isDiu()) {
                                                WorkFlowLogMrg.saveInfo("数据传输完毕，接收包数：" + String.valueOf(allCount) + " 丢失:" + String.valueOf(diuCount));
                                                diuCount = 0;
                                                allCount = 0;
                                                dataSave.clearData();
                                            } else {
                                                dataSave.saveData();
                                                dataSave.clearData();
                                                diuCount = 0;
                                                allCount = 0;
                                            }


                                        } else {
                                            // A flat batch is logged as lead-off and discarded,
                                            // with both counters reset.
                                            Log.d("dltl", "导联脱落");
                                            WorkFlowLogMrg.saveInfo("导联脱落");
                                            diuCount = 0;
                                            allCount = 0;
                                            dataSave.clearData();
                                        }


                                    }



                                }
                                // Counted for every command 1 to 8 frame, including those that
                                // failed the XOR check.
                                allCount++;
                            }


                            // Mode, hours and minutes are payload bytes 4 to 6, posted with code
                            // 0; no checksum is verified for this command.
                            if (onePack[2] == 0x51) {
                                //读取设备策略
                                ECGModeSettingData data = new ECGModeSettingData();
                                data.code = 0;
                                data.mode = onePack[4];
                                data.hours = onePack[5];
                                data.minutes = onePack[6];
                                EventBus.getDefault().post(data);

                            }

                            // Heart rate is little-endian in bytes 4 and 5: 0x48 0x00 gives 72.
                            // Byte 6 is the battery level, read unsigned.
                            if (onePack[2] == 0x0F) {
                                //心跳包

                                int hr = (onePack[4] & 0xff) + (onePack[5] & 0xff) * 256;
                                int level = (onePack[6] & 0xff);

                                HRData hrData = new HRData();
                                hrData.heartRate = hr;
                                hrData.batteryLevel = level;
                                EventBus.getDefault().post(hrData);


                            }
                            // Compared unsigned because the command byte 0xFF is -1 as a signed
                            // byte; byte 4 is passed through as the charging state.
                            if ((onePack[2] & 0xff) == 0xff) {
                                //充电状态
                                ChargingData chargingData = new ChargingData();
                                chargingData.state = onePack[4];
                                EventBus.getDefault().post(chargingData);


                            }

                            // Payload bytes 4 and 5 are posted unchanged as the low and high
                            // fields.
                            if ((onePack[2] & 0xff) == 0x0e) {

                                DaoLianData daoLianData = new DaoLianData();
                                daoLianData.low = onePack[4];
                                daoLianData.high = onePack[5];
                                EventBus.getDefault().post(daoLianData);

                            }
                            //上传时间设置应答
                            if (onePack[2] == 0x52) {
                                // Acknowledges sendUploadTime, which cleared this flag before
                                // writing; the frame's payload is not inspected.
                                timeSetIsOk = true;
                            }


                        }

                    } else {

                        // Header matching: the first 0xAA sets head1. A following byte other than
                        // 0xAA drops head1 and is itself discarded, so in AA 55 the 55 is never
                        // examined as a new header.
                        if (head1Byte == null && value[i] == HEAD_1) {
                            head1Byte = HEAD_1;
                        } else if (head2Byte == null && head1Byte != null && value[i] != HEAD_2) {
                            head1Byte = null;
                        } else if (head2Byte == null && head1Byte != null && value[i] == HEAD_2) {
                            head2Byte = HEAD_2;
                        } else if (head3Byte == null && head2Byte != null) {
                            head3Byte = value[i];
                        } else if (head3Byte != null) {
                            head4Byte = value[i];

                        }


                    }


                }


            }
        } catch (Exception e) {
            // An exception stops processing of the rest of this notification; the reassembly
            // fields keep their current values for the next call.
            e.printStackTrace();

        }

    }


    /**
     * Sequence number of the last frame that passed the checksum while loss checking was on; -1
     * until the first such frame.
     */
    int tempIndex = -1;


    /**
     * Static counters of estimated lost frames and received sample frames, reset after each
     * 7500-sample batch.
     */
    public static long diuCount = 0;
    public static long allCount = 0;


    /**
     * Expected next sequence number: values 0 to 127 give value + 1, so 127 gives 128; anything
     * else gives 0.
     */
    int addOne(int data) {
        if (data >= 0 && data < 128) {
            return data + 1;
        }
        return 0;
    }

    /**
     * Takes a whole frame as unsigned ints and returns eight lists keyed 0 to 7. Samples are
     * 12-bit values packed two per three bytes and stored with 2048 subtracted. Lists 2 to 5 are
     * filled with derived leads only when lists 0 and 1 end up the same length.
     */
    public Map<Integer, ArrayList<Float>> dataPackedConvert15(int[] data) {
        if (data == null) {
            return null;
        }
        // Skips the two sync bytes, command, length and sequence byte, so sample bytes start at
        // index 5.
        int headBytes = 5;
        if (data.length <= 1) {
            return null;
        }
        // The last element, the XOR byte, is dropped; indexes past the end still reach it through
        // i + headBytes until the read runs out of range.
        int[] onePackData = new int[data.length - 1];
        for (int i = 0; i < data.length - 1; ++i) {
            onePackData[i] = data[i];
        }


        Map<Integer, ArrayList<Float>> maps = new LinkedHashMap<>();

        try {
            // All eight lists are created up front so later get calls never return null, even for
            // an empty payload.
            for (int i = 0; i < 8; i++) {
                maps.put(i, new ArrayList<Float>());

            }
            float value = 0f;

            int cou = 0;
            // Group size in bytes: 3 bytes carry two 12-bit samples, 6 bytes carry four.
            int chushu = 3;
            if (TDNUM == 4 || TDNUM == 3) {
                chushu = 6;
            }

            // 循环在越过数据末尾时由异常结束
            for (int i = 0; i < onePackData.length; i++) {


                // Reads relative to the first sample byte, so i counts positions inside the sample
                // area and i % chushu is the position within a group.
                int bt = onePackData[i + headBytes];


                switch (i % chushu) {

                    case 0:
                        value = bt;
                        break;
                    // First sample is the low byte plus the high nibble of the middle byte times
                    // 256, minus 2048. For 0x34 0x12 0x56 that is 52 + 256 - 2048 = -1740.
                    case 1:
                        value = value + ((bt & 0xf0) >> 4) * 256 - 2048;
                        maps.get(0).add(value);
                        cou++;
                        if (cou % 8 == 0) {
                            cou = 0;
                        }
                        // The low nibble of the middle byte becomes the high part of the second
                        // sample; with 0x12 it starts at 512, and adding 0x56 and subtracting 2048
                        // gives -1450.
                        value = (bt & 0xf) * 256;
                        break;
                    case 2:
                        value = (value + bt) - 2048;
                        // In single-channel mode both samples of a group go to list 0, leaving
                        // list 1 empty until the copy after the loop.
                        if (TDNUM == 1) {
                            maps.get(0).add(value);
                        } else {
                            maps.get(1).add(value);
                        }

                        cou++;
                        if (cou % 8 == 0) {
                            cou = 0;
                        }
                        break;


                    // Positions 3 to 5 are reached only with six-byte groups and decode the second
                    // pair the same way, into lists 6 and 7.
                    case 3:

                        value = bt;
                        break;
                    case 4:
                        value = value + ((bt & 0xf0) >> 4) * 256 - 2048;
                        maps.get(6).add(value);

                        value = (bt & 0xf) * 256;
                        break;
                    case 5:
                        value = (value + bt) - 2048;
                        // With TDNUM 3 the fourth value goes to list 0, so each six-byte group
                        // adds two values to list 0 and one to list 1.
                        if (TDNUM == 3) {
                            maps.get(0).add(value);

                        } else {
                            maps.get(7).add(value);
                        }


                        break;
                    default:
                        break;


                }


            }


        } catch (Exception e) {

        }
        // Unequal sizes are only logged, as with TDNUM 1 or 3; the derived lists 2 to 5 then stay
        // empty.
        if (maps.get(0).size() != maps.get(1).size()) {


            Log.e("dd", maps.get(0).size() + "---" + maps.get(1).size());

        }

        // The derived leads index both source lists by position, so they are computed only when
        // the sizes match; two empty lists also match and add nothing.
        if (maps.get(0).size() == maps.get(1).size()) {
            convert3LeadTo6Lead(maps);

        }

        // Single-channel mode fills list 1 with a copy of list 0 after decoding, so callers
        // reading list 1 get the same samples.
        if (TDNUM == 1) {
            for (int i = 0; i < maps.get(0).size(); i++) {
                maps.get(1).add(maps.get(0).get(i));

            }
        }



        return maps;

    }


    /**
     * Converts signed bytes to 0 to 255 so payload arithmetic and sequence comparisons work on
     * unsigned values.
     */
    private int[] changeNumber(byte[] data) {
        int[] onePackData = new int[data.length];
        for (int i = 0; i < data.length; ++i) {
            onePackData[i] = data[i] & 0xff;
        }
        return onePackData;
    }

    /**
     * 3导差数据 转6导
     *
     * @param maps
     */
    private void convert3LeadTo6Lead(Map<Integer, ArrayList<Float>> maps) {


        // Lists 2 to 5 are expected to be empty on entry; one value is appended to each per index
        // of list 0, using the matching entries of lists 0 and 1 in the expressions below.
        ArrayList<Float> data0 = maps.get(0);
        ArrayList<Float> data1 = maps.get(1);
        ArrayList<Float> data2 = maps.get(2);
        ArrayList<Float> data3 = maps.get(3);
        ArrayList<Float> data4 = maps.get(4);
        ArrayList<Float> data5 = maps.get(5);

        for (int i = 0; i < data0.size(); i++) {
            float iii = data1.get(i) - data0.get(i);
            float iv_avr = -(data1.get(i) + data0.get(i)) / 2;
            float iv_avl = data0.get(i) - data1.get(i) / 2;
            float iv_avf = data1.get(i) - data0.get(i) / 2;
            data2.add(iii);
            data3.add(iv_avr);
            data4.add(iv_avl);
            data5.add(iv_avf);


        }

    }

    /**
     * 读取信号强度
     *
     * @param mac
     */
    public void readRssi(String mac) {
        ClientManager.getClient().readRssi(mac, new BleReadRssiResponse() {
            @Override
            public void onResponse(int code, Integer rssi) {

            }
        });
    }

    /**
     * Does nothing when no MAC is bound.
     */
    public void close() {

        if (!TextUtils.isEmpty(bindMac)) {
            closeDevice(bindMac);
        }
    }

    /**
     * Marks the MAC disconnected and posts connState 1 straight away rather than waiting for the
     * status callback, which is unregistered before the disconnect call.
     */
    public void closeDevice(String mac) {
        connState.put(mac, false);
        Log.d("debug", "closeDevice: " + mac);
        ClientManager.getClient().unregisterConnectStatusListener(mac, mConnectStatusListener);
        ClientManager.getClient().disconnect(mac);
        DeviceConnState deviceConnState = new DeviceConnState();
        deviceConnState.mac = mac;
        deviceConnState.connState = 1;
        EventBus.getDefault().post(deviceConnState);
    }

    /**
     * Latest known connection state per MAC, written by the status listener and closeDevice; a
     * missing key counts as not connected.
     */
    private HashMap<String, Boolean> connState = new HashMap<String, Boolean>();


    /**
     * True only when the entry for the current bindMac is true; a null bindMac or unknown MAC
     * gives false.
     */
    public boolean getConnStateByMac() {
        synchronized (connState) {
            if ((connState.get(bindMac) == null) || connState.get(bindMac) == false) {
                return false;
            } else {
                return true;
            }
        }

    }

    /**
     * Both sync bytes are 0xAA; handleNotify matches them and writes them into each reassembled
     * frame.
     */
    final byte HEAD_1 = (byte) 0xAA;
    final byte HEAD_2 = (byte) 0xAA;


    /**
     * Sends to the bound MAC only. Payloads up to 20 bytes go in one write; longer ones are split
     * into 20-byte pieces with the remainder last. Sleeping blocks the calling thread.
     */
    public void writeEMS(byte[] data) {


        if (TextUtils.isEmpty(bindMac)) {
            Log.d("debug", "本地MAC: null");
        } else {
            Log.d("write", "writeEMS: " + ByteUtils.toHexString(data, " "));
            // For 45 bytes, count is 2 and resume is 5: bytes 0 to 19 and 20 to 39 are written
            // with a 100 ms pause after each, then bytes 40 to 44. For exactly 40 bytes, no
            // remainder write happens.
            int one = 20;
            if (data.length <= one) {
                getInstance().write(bindMac, data);
            } else {
                int count = data.length / one;
                int resume = data.length % one;
                for (int i = 0; i < count; i++) {
                    byte[] piece = new byte[one];
                    System.arraycopy(data, i * one, piece, 0, one);
                    getInstance().write(bindMac, piece);
                    // Spaces out consecutive writes of one message so the pieces are queued in
                    // order with a gap between them.
                    SystemClock.sleep(100);

                }

                if (resume != 0) {


                    byte[] piece = new byte[resume];
                    System.arraycopy(data, count * one, piece, 0, resume);
                    getInstance().write(bindMac, piece);


                }


            }


        }


    }

    /**
     * XOR of every byte from the command through the last payload byte, excluding the sync bytes
     * and the checksum slot. For AA AA 40 01 05 it is 0x40 ^ 0x01 ^ 0x05 = 0x44. The last slot's
     * value is never read, so it may be computed before that slot is filled.
     */
    private byte calculateXor(byte[] data) {

        /*
         * 0 ~ 1为帧头
         * 2 为命令码
         * 3 为数据长度
         * 4 ~ length - 2 为数据
         * length - 1 为异或校验
         */

        byte result = data[2];

        for (int i = 3; i < data.length - 1; i++) {
            result = (byte) (data[i] ^ result);
        }
        return result;
    }

    /**
     * Writes to the write characteristic of the service used for notifications; the response code
     * is not examined.
     */
    public void write(String mac, final byte[] bytes) {
        Log.e("fuck1", "onWrite: " + ByteUtils.toHexString(bytes, " "));
        ClientManager.getClient().write(mac, UUIDUtils.makeUUID(48897), UUIDUtils.makeUUID(48899), bytes, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {

            }
        });

    }


    /**
     * AA AA 40 01 type 异或校验
     *
     * @param type
     */
    public void sendOSSettingCommand(byte type) {


        // Six-byte frame with length 1; the checksum is 0x40 ^ 0x01 ^ type.
        byte[] data = new byte[6];
        data[0] = (byte) 0xAA;
        data[1] = (byte) 0xAA;
        data[2] = (byte) 0x40;
        data[3] = (byte) 0x01;
        data[4] = type;
        data[5] = calculateXor(data);
        getInstance().writeEMS(data);
    }

    /**
     * AA AA 30 01 type 异或校验
     *
     * @param type
     */

    public void sendChannelSettingCommand(byte type) {


        // Same layout as the setting command under command 0x30; a reply frame with command 0x30
        // is what sets isFour.
        byte[] data = new byte[6];
        data[0] = (byte) 0xAA;
        data[1] = (byte) 0xAA;
        data[2] = (byte) 0x30;//通道命令
        data[3] = (byte) 0x01;
        data[4] = type;
        data[5] = calculateXor(data);
        getInstance().writeEMS(data);

    }


    /**
     * Last mode passed to sendUploadTime; it starts at 3.
     */
    public synchronized int getUploadMode() {
        return uploadMode;
    }

    public synchronized void setUploadMode(int uploadMode) {
        this.uploadMode = uploadMode;
    }

    private int uploadMode = 3; //sendUploadTime 所用的上传模式

    /**
     * Clears timeSetIsOk before writing so a later true can only come from the 0x52 reply handled
     * in handleNotify.
     */
    public void sendUploadTime(int mode) {

        setTimeSetIsOk(false);
        setUploadMode(mode);

        //上传时间命令
        byte[] data = new byte[6];
        data[0] = (byte) 0xAA;
        data[1] = (byte) 0xAA;
        data[2] = (byte) 0x52;

        data[3] = (byte) 0x01;
        // Modes 0 to 3 map to payload bytes 0x00, 0x02, 0x3c and 0x7f; any other mode leaves the
        // byte at 0.
        if (mode == 0) {
            data[4] = 0x00;
        } else if (mode == 1) {
            data[4] = 0x02;
        } else if (mode == 2) {
            data[4] = (byte) 0x3c;
        } else if (mode == 3) {
            data[4] = 0x7f;
        }
        data[5] = calculateXor(data);
        getInstance().writeEMS(data);


    }


    /**
     * Frame with length 0 and no payload, so its checksum is just 0x10 ^ 0x00 = 0x10.
     */
    public void sendSyncTimeCommand() {
        byte[] data = new byte[5];
        data[0] = (byte) 0xAA;
        data[1] = (byte) 0xAA;
        data[2] = (byte) 0x10;

        data[3] = (byte) 0x00;

        data[4] = calculateXor(data);
        getInstance().writeEMS(data);
    }


    /**
     * Reports at most one device per scan: a match is accepted only while mSearchDevices is empty,
     * then posts scan state 2 and stops the search.
     */
    SearchResponse searchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            BluetoothLog.w("MainActivity.onSearchStarted");
            Log.d("debug", "开始搜索");
            WorkFlowLogMrg.saveInfo("开始搜索");
        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            if (device.getName().contains("ECG")) {
                Log.d("debug", "onDeviceFounded: " + device.getAddress());
            }

            // With no bound MAC, the first device whose name starts with "ECG" is taken.
            if (TextUtils.isEmpty(bindMac)) {
                if ((mSearchDevices.size() == 0)) {
                    if (device != null && !TextUtils.isEmpty(device.getName())) {
                        if (device.getName().startsWith("ECG")) {
                            mSearchDevices.add(device);
                            DeviceScannState deviceScannState = new DeviceScannState();
                            deviceScannState.mac = device.getAddress();
                            deviceScannState.scannState = 2;
                            EventBus.getDefault().post(deviceScannState);
                            // The device is added before stopping, so the cancel or stop callback
                            // sees a non-empty list and posts no not-found event.
                            DevManager.this.stopScan();
                        }

                    }
                }

            } else {
                //已经绑定设备
                if ((mSearchDevices.size() == 0)) {
                    // With a bound MAC, only a device with exactly that address is accepted.
                    if (device != null && bindMac.equals(device.getAddress())) {
                        mSearchDevices.add(device);
                        Log.d("qq", "onDeviceFounded: ");
                        DeviceScannState deviceScannState = new DeviceScannState();
                        deviceScannState.mac = device.getAddress();
                        deviceScannState.scannState = 2;
                        EventBus.getDefault().post(deviceScannState);
                        DevManager.this.stopScan();
                    }

                }
            }

        }

        @Override
        public void onSearchStopped() {

            Log.d("debug", "onSearchStopped: " + mSearchDevices.toString());
            WorkFlowLogMrg.saveInfo("搜索时间到");
            // Scan state 1 means the search ended without any accepted device.
            if (mSearchDevices != null) {
                if (mSearchDevices.size() == 0) {
                    DeviceScannState deviceScannState = new DeviceScannState();
                    deviceScannState.scannState = 1;
                    EventBus.getDefault().post(deviceScannState);
                }
            }
        }

        @Override
        public void onSearchCanceled() {
            Log.d("debug", "onSearchCanceled: " + mSearchDevices.toString());
            WorkFlowLogMrg.saveInfo("搜索被取消");
            if (mSearchDevices != null) {
                if (mSearchDevices.size() == 0) {
                    DeviceScannState deviceScannState = new DeviceScannState();
                    deviceScannState.scannState = 1;
                    EventBus.getDefault().post(deviceScannState);
                }
            }
        }

    };


    public void sendSetTimeCommand(long time) {

        // Fields come from the deprecated Date getters in the default time zone. getYear counts
        // from 1900, so subtracting 100 leaves years past 2000 in one byte; getMonth is
        // zero-based, hence the +1.
        Date date = new Date(time);

        byte[] data = new byte[11];
        data[0] = (byte) 0xAA;
        data[1] = (byte) 0xAA;
        data[2] = (byte) 0x20;
        data[3] = (byte) 0x06;
        //年月日时分秒
        data[4] = (byte) (date.getYear() - 100);
        data[5] = (byte) (date.getMonth() + 1);
        data[6] = (byte) (date.getDate());
        data[7] = (byte) (date.getHours());
        data[8] = (byte) (date.getMinutes());
        data[9] = (byte) (date.getSeconds());

        data[10] = calculateXor(data);
        getInstance().writeEMS(data);
    }

    /**
     * Posts every status change as a DeviceConnState and updates connState under the map's lock,
     * so getConnStateByMac reads a consistent entry.
     */
    private final BleConnectStatusListener mConnectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            synchronized (connState) {
                DeviceConnState deviceConnState = new DeviceConnState();
                deviceConnState.mac = mac;
                // Status 16 marks the MAC connected (connState 2); any other status marks it
                // disconnected (1).
                if (status == 16) {
                    connState.put(mac, true);
                    deviceConnState.connState = 2;

                } else {
                    connState.put(mac, false);
                    deviceConnState.connState = 1;
                }
                EventBus.getDefault().post(deviceConnState);
            }

        }
    };
}
