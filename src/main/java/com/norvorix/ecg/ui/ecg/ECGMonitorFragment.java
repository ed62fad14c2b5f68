/*
 * Drives a heart-rate monitoring screen: EventBus handlers on the main thread react to device scan
 * and connection states, charging, lead-off bits and heart-rate readings, and update the battery
 * gauge, heart-rate text and connect button. The fragment also binds and starts StepService,
 * feeding each step count into the progress bar and MyApplication.stepCount and reposting it as a
 * StepUpdate. A Timer polls the test count and uploads steps every 30 seconds. Heart rates go into
 * a ten-slot ring buffer whose median is shown and checked against alert limits read from ACache.
 * onCreateView registers and schedules, onDestroyView unregisters and swaps the Timer, and
 * onDestroy detaches the step callback and unbinds.
 */
package com.norvorix.ecg.ui.ecg;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bluemobi.dylan.step.step.UpdateUiCallBack;
import cn.bluemobi.dylan.step.step.service.StepService;

import com.norvorix.ecg.BaseBusinessFragment;
import com.norvorix.ecg.MainActivity;
import com.norvorix.ecg.MyApplication;
import com.norvorix.ecg.R;
import com.norvorix.ecg.api.Api;
import com.norvorix.ecg.api.ReportApi;
import com.norvorix.ecg.device.BindSucc;
import com.norvorix.ecg.device.DevManager;
import com.norvorix.ecg.device.DeviceConnState;
import com.norvorix.ecg.device.DeviceScannState;
import com.norvorix.ecg.device.DeviceUtil;
import com.norvorix.ecg.device.ecg.ChargingData;
import com.norvorix.ecg.device.ecg.DaoLianData;
import com.norvorix.ecg.device.ecg.HRData;
import com.norvorix.ecg.model.TestCount;
import com.norvorix.ecg.model.User;
import com.norvorix.ecg.ui.report.HRReportActivity;
import com.norvorix.ecg.ui.report.JCIndexActivity;
import com.norvorix.ecg.view.ProgressBarView;
import com.google.gson.Gson;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ACache;
import com.zhl.cbdialog.CBDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import jpush.CustomMsg;
import jpush.NotiMrg;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * State is shared between the EventBus handlers, the lifecycle methods and the service and Timer
 * callbacks, so each handler relies on initView having already assigned the views.
 */
public class ECGMonitorFragment extends BaseBusinessFragment {
    /**
     * Argument key that newInstance writes and onCreate reads back into mExtra.
     */
    private static final String EXTRA = "param";
    private String mExtra;
    SurfaceView ecgView;

    int height;
    int width;
    SurfaceHolder holder;
    boolean iscreated;
    /**
     * Time of the last battery redraw from heart-rate data; limits those redraws to one per 10
     * seconds.
     */
    long lastTime = 0;
    /**
     * Time of the last custom-message notification; onCustomMsg ignores messages arriving within
     * 30 seconds of it.
     */
    long lastTimeNoti = 0;
    private View vBattyRemain;
    Paint p;
    SurfaceView sf;
    Dialog conningdialog;
    private ImageView ivCharge;
    private RelativeLayout rldl;
    private RelativeLayout rlHea;
    private RelativeLayout rlecg;
    private ProgressBarView pb;
    /**
     * onHRData does nothing while this is false; it starts out true.
     */
    private boolean isReceiveData = true;
    private LinearLayout llbb;
    /**
     * A cancelled java.util.Timer cannot schedule again, which is why onDestroyView replaces it
     * with a fresh instance.
     */
    Timer timer = new Timer();
    Paint mPaint = new Paint();

    /**
     * Stores param in the argument bundle rather than a field, so the framework restores it when
     * it recreates the fragment.
     */
    public static ECGMonitorFragment newInstance(String param) {
        ECGMonitorFragment fragment = new ECGMonitorFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA, param);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when the fragment is built with the plain constructor, mExtra
        // stays null.
        if (getArguments() != null) {
            mExtra = getArguments().getString(EXTRA);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ecg_monitor, container, false);
        // Registration is paired with the unregister in onDestroyView, so a recreated view
        // registers again.
        EventBus.getDefault().register(this);
        // initView must run before setupService, because the service connection callback writes to
        // pb, which initView assigns.
        this.initView(rootView);
        this.setupService(getActivity());

        // Starts BleDataService only when a MAC is bound but not connected; an unbound device only
        // gets a toast, and a connected one gets nothing.
        if (DevManager.getInstance().isBindMac(getActivity())) {
            if (!DevManager.getInstance().getConnStateByMac()) {
                getActivity()
                        .startService(new Intent(getActivity(), BleDataService.class));
                Toast.makeText(getActivity(), "正在尝试连接,请稍后...", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "未绑定设备", Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }

    /**
     * Scan state 1 closes the connecting dialog if one was shown; state 2 and any other value
     * change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceScannState(DeviceScannState event) {
        Log.d("debug", "onDeviceConnState: ");
        if (event.scannState == 2) {

        }
        if (event.scannState == 1) {
            if (conningdialog != null) {
                conningdialog.dismiss();
            }
        }
    }

    /**
     * Repeats the connect-on-start check from onCreateView once a bind succeeds, so a new binding
     * connects without recreating the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindSucc(BindSucc event) {
        if (DevManager.getInstance().isBindMac(getActivity())) {
            if (!DevManager.getInstance().getConnStateByMac()) {
                getActivity()
                        .startService(new Intent(getActivity(), BleDataService.class));
                Toast.makeText(getActivity(), "正在尝试连接,请稍后...", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Builds a dialog with message ss110; its dim amount is set to 0 after show() so the screen
     * behind is not darkened.
     */
    void showReConnectDialog() {
        Dialog conndialog = new CBDialogBuilder(getActivity(),
                R.layout.layout_custom_dialog_layout_dark, 0.7f)
                .setTouchOutSideCancelable(true).showCancelButton(false)
                .setDialoglocation(10).setTitle(null).setMessageTextColor(R.color.white)
                .setCancelable(true).setMessage(getString(R.string.ss110))
                .setConfirmButtonText(getString(R.string.ss105))
                .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM)
                .create();
        conndialog.findViewById(R.id.dialog_posi_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        conndialog.show();
        Window window = conndialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.f;
        window.setAttributes(lp);
    }

    /**
     * Keeps the dialog in conningdialog so the scan and connection handlers can dismiss it; the
     * button row is hidden, leaving a message only.
     */
    void showConnectingDialog() {
        conningdialog = new CBDialogBuilder(getActivity(),
                R.layout.layout_custom_dialog_layout_dark, 0.7f)
                .setTouchOutSideCancelable(true).showCancelButton(false)
                .setDialoglocation(10).setTitle(null).setMessageTextColor(R.color.white)
                .setCancelable(true).setMessage(getString(R.string.ss194))
                .setConfirmButtonText(getString(R.string.ss105))
                .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM)
                .create();
        conningdialog.findViewById(R.id.dialog_btnlayout).setVisibility(View.GONE);
        conningdialog.show();
        Window window = conningdialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.f;
        window.setAttributes(lp);
    }

    /**
     * Looks up the views, wires the click handlers and schedules the periodic polling task on the
     * current Timer.
     */
    private void initView(View view) {
        rlHea = view.findViewById(R.id.rlHea);
        rlecg = view.findViewById(R.id.rlecg);
        ivCharge = view.findViewById(R.id.ivCharge);
        llbb = view.findViewById(R.id.llbb);
        rlHea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whatever the heart-rate view shows as the "hr" extra, which may be a
                // median value or "---".
                Intent intent = new Intent(getActivity(), HRReportActivity.class);
                intent.putExtra("hr", tvHeartRate.getText().toString());
                getActivity().startActivity(intent);
            }
        });
        rlecg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), JCIndexActivity.class));
            }
        });
        ivMm = view.findViewById(R.id.ivMm);
        ivMm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).openDrawer();
            }
        });

        tvHeartRate = view.findViewById(R.id.tv_heart_rate);
        vBattyRemain = view.findViewById(R.id.v_batty_remain);
        rldl = view.findViewById(R.id.rldl);

        pb = view.findViewById(R.id.pb);
        pb.setMax(100);

        tvTime = view.findViewById(R.id.tvTime);
        tvCount = view.findViewById(R.id.tv_count);
        tvBatty = view.findViewById(R.id.tvBatty);
        tvConn = view.findViewById(R.id.btnConn);
        // Unbound devices get a prompt to bind. While DevManager is locked, only a toast reports
        // connecting or connected. When unlocked and disconnected, it resets the reconnect count
        // and then reconnects; when unlocked and already connected, it does nothing.
        tvConn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DevManager.getInstance().isBindMac(getActivity())) {
                    Toast.makeText(getActivity(), "请先绑定设备", Toast.LENGTH_SHORT).show();
                } else {
                    if (DevManager.getInstance().isLocked()) {
                        if (!DevManager.getInstance().getConnStateByMac()) {
                            Toast.makeText(getActivity(), "正在连接中，请耐心等待...", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "已处于连接成功状态", Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        if (!DevManager.getInstance().getConnStateByMac()) {
                            Toast.makeText(getActivity(), "开始连接设备...", Toast.LENGTH_SHORT).show();
                            DevManager.getInstance().clearReConnCount();
                            DeviceUtil.reConnect();
                        }

                    }
                }
            }
        });
        // Every 30 seconds refresh the test count and upload today's steps
        timer.schedule(new TimerTask() {

            // Runs on the Timer's own background thread, first 30 seconds after scheduling;
            // onResume's immediate fetch covers the count before that.
            @Override
            public void run() {
                Api.getTestCount(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Gson gson = new Gson();
                        TestCount testCount = gson.fromJson(s, TestCount.class);
                        if (testCount != null) {
                            // The count is shown only for result code "200" with a non-empty
                            // checkCount, otherwise "---". If Gson yields null, as for an empty
                            // body, the text is left unchanged.
                            if ("200".equals(testCount.resultCode) && testCount.resultData != null
                                    && !TextUtils.isEmpty(testCount.resultData.checkCount)) {
                                tvCount.setText(testCount.resultData.checkCount);
                            } else {
                                tvCount.setText("---");
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        tvCount.setText("---");
                    }
                });
                // Sends three strings: UserIndexMrg's value for the current
                // MyApplication.stepCount, today's date as yyyy-MM-dd, and the raw step count. For
                // example, 3500 steps on the day gives "3500" as the last argument.
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                ReportApi.postStep(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                    }
                }, "" + UserIndexMrg.getUserIndex(getActivity(), MyApplication.stepCount), simpleDateFormat.format(calendar.getTime()), "" + MyApplication.stepCount);
            }
        }, 30 * 1000, 30 * 1000);

    }

    /**
     * Fetches the test count once on every resume, with the same success and error handling as the
     * polling task.
     */
    @Override
    public void onResume() {
        super.onResume();
        Api.getTestCount(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Gson gson = new Gson();
                TestCount testCount = gson.fromJson(s, TestCount.class);
                if (testCount != null) {
                    if ("200".equals(testCount.resultCode) && testCount.resultData != null
                            && !TextUtils.isEmpty(testCount.resultData.checkCount)) {
                        tvCount.setText(testCount.resultData.checkCount);
                    } else {
                        tvCount.setText("---");
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tvCount.setText("---");
            }
        });
    }


    /**
     * View fields assigned in initView and updated by the event handlers.
     */
    private TextView tvHeartRate;
    private ImageView ivMm;
    private TextView tvTime;
    private TextView tvBatty;
    private Button tvConn;
    private TextView tvCount;
    /**
     * Connection to StepService; onServiceDisconnected keeps the last stepService reference and
     * callback in place.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder is a StepBinder.
            StepService.StepBinder binder = (StepService.StepBinder) service;
            stepService = binder.getService();
            // MyApplication.stepCount seeds the periodic step upload. It is set here on connect
            // and again on every updateUi.
            MyApplication.stepCount = stepService.getStepCount();
            // The bar shows UserIndexMrg's derived value rather than raw steps, against the
            // maximum of 100 set in initView.
            pb.setProgress(UserIndexMrg.getUserIndex(getActivity(), stepService.getStepCount()));
            // Each step update redraws the progress bar and republishes the raw step count as
            // StepUpdate.stepCount on EventBus.
            stepService.registerCallback(new UpdateUiCallBack() {
                @Override
                public void updateUi(int stepCount) {
                    MyApplication.stepCount = stepCount;
                    pb.setProgress(UserIndexMrg.getUserIndex(getActivity(), stepCount));
                    StepUpdate stepUpdate = new StepUpdate();
                    stepUpdate.stepCount = stepCount;
                    EventBus.getDefault().post(stepUpdate);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * Result of bindService; onDestroy unbinds only when this is true.
     */
    private boolean isBind = false;
    private StepService stepService;

    /**
     * Both binds and starts the service, so the service keeps running as a started service after
     * this fragment unbinds.
     */
    private void setupService(Context context) {
        Intent intent = new Intent(context, StepService.class);
        isBind = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        context.startService(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // The view's polling task stops with it; a recreated view schedules its own on a new Timer.
        timer.cancel();
        timer = new Timer();
    }

    /**
     * Clears the step callback before unbinding, then cancels whichever Timer is current.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stepService != null) {
            // The started step service outlives this fragment; its callback must not keep it.
            stepService.registerCallback(null);
        }
        if (isBind) {
            this.getActivity().unbindService(conn);
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * State 2 is treated as connected and state 1 as failed; other values are ignored. On connect,
     * the battery gauge resets to 0 until the next throttled heart-rate event supplies a level,
     * which can take up to 10 seconds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnState(DeviceConnState event) {
        if (event.connState == 2) {
            if (conningdialog != null) {
                conningdialog.dismiss();
            }
            rldl.setVisibility(View.VISIBLE);
            tvConn.setVisibility(View.INVISIBLE);
            ivCharge.setVisibility(View.GONE);
            llbb.setVisibility(View.VISIBLE);
            setBatteryLevel(0);
            Toast.makeText(getActivity(), "连接成功", Toast.LENGTH_LONG).show();
        }
        if (event.connState == 1) {
            rldl.setVisibility(View.GONE);
            tvConn.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), "连接失败", Toast.LENGTH_LONG).show();
            // A failed connection also clears the displayed heart rate to "---".
            tvHeartRate.setText("---");
        }
    }

    /**
     * Within 30 seconds of the last shown message, a new one is dropped entirely. Otherwise a
     * notification is always posted, and the alert dialog appears only while the fragment is
     * attached to an activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomMsg(CustomMsg event) {
        if (System.currentTimeMillis() - lastTimeNoti > 30 * 1000) {
            NotiMrg.showNotifi(event.data);
            lastTimeNoti = System.currentTimeMillis();
            if (getActivity() != null) {
                NotiMrg.showAlertDialog(getActivity(), event.data);
            }
        }
    }

    /**
     * Charging state 1 shows the charge icon and "充电中" in place of the battery bar. Any other
     * state restores the bar at 0% until heart-rate data brings a level.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargingData(ChargingData event) {
        if (event.state == 1) {
            ivCharge.setVisibility(View.VISIBLE);
            llbb.setVisibility(View.GONE);
            tvBatty.setText("充电中");
        } else {
            ivCharge.setVisibility(View.GONE);
            llbb.setVisibility(View.VISIBLE);
            setBatteryLevel(0);

        }
    }

    ArrayList<Float> dataWave = new ArrayList<>();

    float x = 0;

    /**
     * Holds up to ten accepted heart rates; once full, count is the slot the next reading
     * overwrites.
     */
    Vector<Integer> hrArray = new Vector<>();

    Integer count = 0;
    /**
     * When the median was last displayed; readings outside the accepted range show this time
     * instead.
     */
    Date lastMedianTime;

    /**
     * Sets DevManager.allDown when bit 0 of low, bit 0 of high, or bits 1 and 2 of low together
     * are set. For example, low 0x06 with high 0x00 gives true, and low 0x02 with high 0x00 gives
     * false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDaoLianData(DaoLianData event) {
        if (event != null) {
            boolean isDaoLian = getBitValue(event.low, 0) == 1 || getBitValue(event.high, 0) == 1 || (getBitValue(event.low, 1) == 1 && getBitValue(event.low, 2) == 1);
            if (isDaoLian) {
                DevManager.allDown = true;
            } else {

                DevManager.allDown = false;
            }
        }

    }

    // Returns the bit of number at position loc, 0 being the least significant bit
    private static byte getBitValue(byte number, int loc) {
        // Any loc outside 0 through 7 throws instead of reading past the eight collected bits.
        if (loc < 0 || loc > 7) {
            throw new RuntimeException("下标越界");
        }
        byte bits[] = new byte[8];
        // Fills bits from the end, so bits[7] holds bit 0. Hence the 7 - loc lookup. For
        // number 6 (00000110), loc 1 gives 1 and loc 0 gives 0.
        for (int i = bits.length - 1; i >= 0; i--) {
            bits[i] = (byte) (number & 0x1);
            number >>= 1;
        }
        return bits[7 - loc];
    }

    /**
     * Readings from 40 to 150 inclusive fill the buffer; the first ten are stored without any
     * display. Each later reading first shows the median of the ten already buffered, then
     * overwrites one slot. The display therefore lags one reading: the 11th reading triggers the
     * median of readings 1 to 10 and then replaces reading 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHRData(HRData event) {

        if (isReceiveData) {
            if (event.heartRate <= 150 && event.heartRate >= 40) {
                if (hrArray.size() == 10) {
                    // Median of the ten buffered readings, sorted in a copy so the buffer keeps
                    // their arrival order
                    Vector<Integer> sorted = new Vector<>(hrArray);
                    Collections.sort(sorted);
                    int m1 = sorted.get(4);
                    int m2 = sorted.get(5);
                    // Averages the two middle values with integer division. Sorted entries 72 at
                    // index 4 and 75 at index 5 give 73.
                    int medianHr = (m1 + m2) / 2;
                    // Alerts are checked only when the cached "isAlert" string is exactly "true";
                    // the median is displayed either way.
                    boolean isAlert = "true".equals(ACache.get(MyApplication.getInstance()).getAsString("isAlert"));
                    if (isAlert) {
                        // Default upper and lower limits, used whenever the cache supplies
                        // nothing.
                        int iUp = 100;
                        int iDown = 45;
                        if (MyApplication.isChujin) {
                            String tipUp = ACache.get(MyApplication.getInstance()).getAsString("isAlertUPCHU");
                            String tipDown = ACache.get(MyApplication.getInstance()).getAsString("isAlertDownCHU");
                            // If either CHU limit is missing, both are computed and cached, but
                            // this pass still compares against 100 and 45. The upper limit is (220
                            // - age - 15) * 0.8 for "男" and (220 - age) * 0.8 otherwise,
                            // truncated. Age 40 gives 132 for "男" and 144 otherwise, and the lower
                            // limit is always 55.
                            if (TextUtils.isEmpty(tipUp) || TextUtils.isEmpty(tipDown)) {
                                int age = User.age;
                                int yjsm = 0;
                                int maxP = 220;
                                if ("男".equals(User.sex)) {
                                    yjsm = 15;

                                }
                                maxP = (int) ((maxP - age - yjsm) * 0.8);
                                ACache.get(MyApplication.getInstance()).put("isAlertUPCHU", maxP + "");
                                ACache.get(MyApplication.getInstance()).put("isAlertDownCHU", "55");
                            } else {
                                if (!TextUtils.isEmpty(tipUp)) {
                                    // Integer.parseInt throws NumberFormatException if a cached
                                    // limit is not a plain integer.
                                    iUp = Integer.parseInt(tipUp);
                                }
                                if (!TextUtils.isEmpty(tipDown)) {
                                    iDown = Integer.parseInt(tipDown);
                                }
                            }

                        } else {
                            // Each cached limit overrides its default on its own, so a missing
                            // upper limit keeps 100 while a cached lower limit still applies.
                            String tipUp = ACache.get(MyApplication.getInstance()).getAsString("isAlertUP");
                            String tipDown = ACache.get(MyApplication.getInstance()).getAsString("isAlertDown");
                            if (!TextUtils.isEmpty(tipUp)) {
                                iUp = Integer.parseInt(tipUp);
                            }
                            if (!TextUtils.isEmpty(tipDown)) {
                                iDown = Integer.parseInt(tipDown);
                            }
                        }
                        if (medianHr > iUp) {
                            // High and low alerts share lastTimeDialog, so together they raise at
                            // most one alert per 30 seconds.
                            if (System.currentTimeMillis() - lastTimeDialog > 30 * 1000) {
                                lastTimeDialog = System.currentTimeMillis();
                                String msg = "心率过高：" + medianHr + "次/分，超过上限" + iUp + "次/分";
                                NotiMrg.showNotifi(msg);
                                NotiMrg.showAlertDialog(getActivity(), msg);
                            }

                        }
                        if (medianHr < iDown) {
                            if (System.currentTimeMillis() - lastTimeDialog > 30 * 1000) {
                                lastTimeDialog = System.currentTimeMillis();
                                String msg = "心率过低：" + medianHr + "次/分，低于下限" + iDown + "次/分";
                                NotiMrg.showNotifi(msg);
                                NotiMrg.showAlertDialog(getActivity(), msg);
                            }

                        }
                    }
                    tvHeartRate.setText(String.valueOf(medianHr));
                    lastMedianTime = new Date();
                    tvTime.setVisibility(View.GONE);
                    AlertTool.doAlertState(getActivity(), medianHr, tvHeartRate);
                    // count cycles 0..9 and wraps back to 0 after 9, so the oldest reading is
                    // overwritten.
                    hrArray.set(count, event.heartRate);
                    count++;
                    if (count == 10) {
                        count = 0;
                    }
                } else if (hrArray.size() < 10) {
                    hrArray.add(event.heartRate);
                }
            } else {
                // Formats the time like 2024年03月05日 14:07:09. Before the first median is shown,
                // nothing is displayed.
                if (lastMedianTime != null) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                    String oneTime = simpleDateFormat.format(lastMedianTime);
                    tvTime.setVisibility(View.VISIBLE);
                    tvTime.setText(oneTime);
                }

            }

            // The battery level is taken from every heart-rate event, in range or not, at most
            // once per 10 seconds. The first event always passes because lastTime starts at 0.
            if (System.currentTimeMillis() - lastTime > 10 * 1000) {
                setBatteryLevel(event.batteryLevel);
                lastTime = System.currentTimeMillis();
            }
        }

    }

    /**
     * Shared throttle timestamp for the high and low heart-rate alerts.
     */
    long lastTimeDialog = 0;

    /**
     * Clamps percent to 0 through 100 and scales the bar from 80% of the battery_width dimension.
     * With a 100px dimension and 37%, maxW is 80 and mRatio 0.37, so the width is 29 after
     * truncating 29.6. Rounding mRatio to two decimals leaves whole percents unchanged.
     */
    public void setBatteryLevel(int percent) {
        if (percent > 100) {
            percent = 100;
        }
        if (percent < 0) {
            percent = 0;
        }
        float scaleW = 0.8f;
        int maxW = (int) (getResources().getDimensionPixelSize(R.dimen.battery_width)
                * scaleW);
        float mRatio = Math.round(((float) percent / 100) * 100) / 100F;
        int levelWidth = (int) (maxW * mRatio);
        vBattyRemain
                .setLayoutParams(new LinearLayout.LayoutParams(levelWidth,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // Red marks 1 to 20 percent; both 0 and anything above 20 are drawn white.
        if (percent <= 20) {
            if (percent > 0) {
                vBattyRemain.setBackgroundColor(Color.RED);
            } else {
                vBattyRemain.setBackgroundColor(Color.WHITE);
            }
        } else {
            vBattyRemain.setBackgroundColor(Color.WHITE);
        }
        vBattyRemain.requestLayout();
        // The label shows the clamped value, so an input of 120 reads "100%".
        tvBatty.setText(percent + "%");
    }
}
