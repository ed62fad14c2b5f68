/*
 * Lets the user find a device and bind it. startScan clears the list, disables the scan button and
 * calls DeviceUtil.reConnect. Results arrive on the main thread as EventBus events.
 * DeviceSwitchState starts DevManager's scan once the switch reports true, DeviceScannState 2
 * copies DevManager.mSearchDevices into the list, and DeviceScannState 1 ends the scan. The
 * scanning flag links these steps, and events that arrive while it is false are ignored. Tapping a
 * row calls bind, which records the MAC, posts BindSucc and replaces this screen with
 * MainActivity. The EventBus register in onCreate is matched by the unregister in onDestroy.
 */
package com.norvorix.ecg.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.inuker.bluetooth.library.search.SearchResult;
import com.norvorix.ecg.BaseBusinessActivity;
import com.norvorix.ecg.MainActivity;
import com.norvorix.ecg.R;
import com.norvorix.ecg.device.BindSucc;
import com.norvorix.ecg.device.DevManager;
import com.norvorix.ecg.device.DeviceInfo;
import com.norvorix.ecg.device.DeviceScannState;
import com.norvorix.ecg.device.DeviceSwitchState;
import com.norvorix.ecg.device.DeviceUtil;
import com.norvorix.ecg.device.WorkFlowLogMrg;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Bind screen: scans for the wearable with DevManager, lists what the scan found, and binds the
 * device the user taps (DevManager.bindMac), posts BindSucc and opens the main screen.
 */
public class ScanningAndBindAct extends BaseBusinessActivity {

    private TextView tvScanState;
    private Button btnScan;
    /**
     * Backs the adapter, and a row's position is its index here, so onItemClick can read
     * devices.get(position) directly.
     */
    private final List<DeviceInfo> devices = new ArrayList<>();
    private DeviceAdapter adapter;
    /**
     * True from startScan until a DeviceScannState of 1 or 2 arrives. It gates both event handlers
     * and tells onDestroy whether a scan is still running.
     */
    private boolean scanning = false;

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning_and_bind);
        setTitleBar(getString(R.string.ss103));
        tvScanState = findViewById(R.id.tv_scan_state);
        btnScan = findViewById(R.id.btn_scan);
        ListView lvDevice = findViewById(R.id.lv_device);
        adapter = new DeviceAdapter();
        lvDevice.setAdapter(adapter);
        lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bind(devices.get(position));
            }
        });
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });
        // Registers before the first startScan so the switch and scan events that it triggers are
        // not missed.
        EventBus.getDefault().register(this);
        startScan();
    }

    private void startScan() {
        // Clearing and notifying together keeps the adapter's count in step with the list before
        // new results come in.
        devices.clear();
        adapter.notifyDataSetChanged();
        scanning = true;
        btnScan.setEnabled(false);
        tvScanState.setText("正在搜索设备，请打开设备并靠近手机...");
        // A finished scan leaves DevManager locked; unlock it as DeviceUtil.initConnWork does.
        DevManager.getInstance().setLocked(false);
        // Scans, or first asks to turn Bluetooth on (the scan then starts on DeviceSwitchState).
        DeviceUtil.reConnect();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceSwitchState(DeviceSwitchState event) {
        // Acts only while this screen's own scan is pending and the switch event reports true.
        if (scanning && event.state) {
            DevManager.getInstance().startScan();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceScannState(DeviceScannState event) {
        if (!scanning) {
            return;
        }
        if (event.scannState == 2) {
            // Loops over a copy of DevManager's result list. addDevice skips MACs already shown,
            // so repeated addresses give one row.
            for (SearchResult result : new ArrayList<>(DevManager.getInstance().mSearchDevices)) {
                addDevice(result);
            }
            scanning = false;
            btnScan.setEnabled(true);
            tvScanState.setText("已找到设备，请点击要绑定的设备");
        } else if (event.scannState == 1) {
            scanning = false;
            // Unlocks DevManager once the scan has ended, just as startScan does before scanning.
            DevManager.getInstance().setLocked(false);
            btnScan.setEnabled(true);
            // The not-found text is shown only when the list is empty; otherwise the earlier text
            // stays.
            if (devices.isEmpty()) {
                tvScanState.setText("未找到设备，请确认设备已开机并靠近手机后重新搜索");
            }
        }
    }

    private void addDevice(SearchResult result) {
        // Linear match on MAC. If two results share an address, the first one's name and rssi are
        // kept and the second returns here.
        for (DeviceInfo d : devices) {
            if (d.mac.equals(result.getAddress())) {
                return;
            }
        }
        DeviceInfo info = new DeviceInfo();
        info.name = result.getName();
        info.mac = result.getAddress();
        info.rssi = result.getRssi();
        devices.add(info);
        adapter.notifyDataSetChanged();
    }

    private void bind(DeviceInfo device) {
        // bindMac runs before BindSucc is posted. finish() then drops this screen so Back does not
        // return to the scan list.
        DevManager.getInstance().bindMac(this, device.mac);
        WorkFlowLogMrg.saveInfo("绑定设备：[" + device.mac + "]");
        EventBus.getDefault().post(new BindSucc());
        Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops only a scan that is still pending; one that has already ended needs no stop call.
        if (scanning) {
            DevManager.getInstance().stopScan();
        }
        // Leaves DevManager free for BleDataService's scan.
        DevManager.getInstance().setLocked(false);
    }

    private class DeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, because rows have no stable id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and inflates a new one only when none is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(ScanningAndBindAct.this).inflate(R.layout.item_scan_device, parent, false);
            }
            DeviceInfo d = devices.get(position);
            ((TextView) convertView.findViewById(R.id.tv_device_name)).setText(d.name);
            ((TextView) convertView.findViewById(R.id.tv_device_mac)).setText(d.mac + "    " + d.rssi + " dBm");
            return convertView;
        }
    }
}
