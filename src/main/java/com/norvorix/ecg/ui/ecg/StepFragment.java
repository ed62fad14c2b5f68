/*
 * Step-count tab that shows today's steps and, on each StepUpdate received through EventBus,
 * recomputes calories, distance and an advice line from those steps and the weight and height kept
 * in ACache. The fragment subscribes when its view is created and unsubscribes when the view is
 * destroyed, so updates arrive only while a view exists. Until the first event arrives, the step
 * text shows MyApplication.stepCount and the other fields keep what the layout gives them. The
 * title bar shows the argument given to newInstance, and its left icon opens the drawer of the
 * host, which must be a MainActivity.
 */
package com.norvorix.ecg.ui.ecg;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvorix.ecg.BaseBusinessFragment;
import com.norvorix.ecg.MainActivity;
import com.norvorix.ecg.MyApplication;
import com.norvorix.ecg.R;
import com.calnovo.baselibrary.util.ACache;
import com.calnovo.baselibrary.view.widget.CustomTitlebar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link StepFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StepFragment extends BaseBusinessFragment {
    private static final String EXTRA = "param";
    private String mExtra;
    private TextView tv_step;


    public StepFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param Parameter 1.
     * @return A new instance of fragment StepFragment.
     */
    public static StepFragment newInstance(String param) {
        StepFragment fragment = new StepFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mExtra = getArguments().getString(EXTRA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_ecg_step, container, false);
        // Registered here and unregistered in onDestroyView, so a recreated view registers again.
        EventBus.getDefault().register(this);
        initView(rootView);
        // Initial value only; the calorie, distance and advice fields are filled only by
        // onStepUpdate.
        tv_step.setText(MyApplication.stepCount + "");
        return rootView;
    }

    private void initView(View view) {
        CustomTitlebar mCustomTitlebar = view.findViewById(R.id.titleBar);
        mCustomTitlebar.setLineGone();
        // mExtra is null when no arguments were set.
        mCustomTitlebar.setTitle(mExtra);
        mCustomTitlebar.setTitle_textColor(Color.parseColor("#FF353535"));
        mCustomTitlebar.setTitleTextSize(getResources().getInteger(R.integer.title_text_size));
        mCustomTitlebar.setTitleBarBackground(Color.WHITE);
        mCustomTitlebar.setLeftIcon(R.drawable.ico_left_menu1);
        mCustomTitlebar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).openDrawer();
            }
        });
        tv_step = view.findViewById(R.id.tv_step);
        tvCal = view.findViewById(R.id.tvCal);
        tvMile = view.findViewById(R.id.tvMile);
        tvSuss = view.findViewById(R.id.tvSuss);
    }

    private TextView tvCal, tvMile, tvSuss;

    /**
     * Delivered on the main thread, so the TextViews can be updated directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStepUpdate(StepUpdate event) {
        tv_step.setText(String.valueOf(event.stepCount));
        // Defaults of 60 kg and 170 cm are used when the cache has no value or the fragment is not
        // attached.
        int weight = 60;
        int height = 170;
        // A value that fails to parse is caught here; weight keeps its parsed value if only height
        // fails.
        try {
            if (getActivity() != null) {
                String wei = ACache.get(getActivity()).getAsString("weight");
                if (!TextUtils.isEmpty(wei)) {
                    weight = Integer.parseInt(wei);
                }
            }
            if (getActivity() != null) {
                String hei = ACache.get(getActivity()).getAsString("height");
                if (!TextUtils.isEmpty(hei)) {
                    height = Integer.parseInt(hei);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Integer truncation of weight/2000 per step; e.g. 60 kg and 10000 steps give 300.
        int cal = (int) (weight / 2000f * event.stepCount);// 卡路里
        float walk = event.stepCount * 60 * 0.01f * 0.001f;//里程（公里），步长按60cm计
        tvCal.setText(String.valueOf(cal));
        // Rounded to two decimals; e.g. 7777 steps give 4.6662 km, shown as 4.67.
        tvMile.setText((Math.round(walk * 100) / 100f) + "");

        // Weight in kg over height in metres squared; e.g. 60 kg at 170 cm gives about 20.76,
        // which keeps the target at 10000.
        float BMI = (weight / ((height * 0.01f) * (height * 0.01f)));
        int stepTarget = 10000;
        if (BMI > 25.5f) {
            stepTarget = 12000;
        }
        if (BMI < 17.5f) {
            stepTarget = 8500;
        }
        if (event.stepCount < stepTarget) {
            tvSuss.setText("您今天运动不足，跑步等运动会加快血液循环，促进心肺功能，有助于防治一些慢性病。生命不息，运动不止！");
        } else {
            tvSuss.setText("您今天运动充足，请继续保持!");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

}
