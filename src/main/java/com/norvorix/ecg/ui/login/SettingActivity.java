/*
 * Lets the user switch between normal and 出警 heart-rate modes, turn the heart-rate alarm on or
 * off, and pick its upper and lower limits, all kept as ACache strings. The mode is held in the
 * static MyApplication.isChujin flag and the alarm flag under "isAlert". Limits are stored under
 * "isAlertUP"/"isAlertDown" for normal mode and under "isAlertUPCHU"/"isAlertDownCHU" for 出警 mode.
 * Both switch listeners change state and then call doWork, which redraws the mode text and reloads
 * the switch and limit fields for the current mode. The wheel pickers only fill the on-screen
 * fields; only the save button writes them to the cache.
 */
package com.norvorix.ecg.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.norvorix.ecg.BaseBusinessActivity;
import com.norvorix.ecg.MyApplication;
import com.norvorix.ecg.R;
import com.norvorix.ecg.model.User;
import com.jaeger.library.StatusBarUtil;
import com.calnovo.baselibrary.util.ACache;
import com.calnovo.baselibrary.util.DisplayUtil;
import com.calnovo.baselibrary.util.ToastUitl;

import java.util.ArrayList;
import java.util.List;

import me.shaohui.bottomdialog.BottomDialog;

public class SettingActivity extends BaseBusinessActivity {


    @Override
    protected boolean isShowTitleBar() {
        return true;
    }


    /**
     * switch1 mirrors the "isAlert" cache string; switch2 mirrors MyApplication.isChujin.
     */
    private Switch  switch1,switch2;
    /**
     * Tapping these rows opens the upper or lower limit picker; both are blocked while switch1 is
     * off.
     */
    private RelativeLayout rlup,rldown;
    /**
     * Hold the chosen limits as text; save reads them back, so an unsaved pick exists only here.
     */
    private TextView etUp,etDown;
    private TextView btSave;
    /**
     * tvMode shows the mode name; tvSuss shows the mode explanation written by doWork.
     */
    private TextView tvMode,tvSuss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitle(getString(R.string.ss106));
        mCustomTitlebar.setTitleBarDefaultStyle();
        mCustomTitlebar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvSuss=findViewById(R.id.tvSuss);
        rlup=findViewById(R.id.rlup);
        rldown=findViewById(R.id.rldown);
        switch1=findViewById(R.id.switch1);
        etUp=findViewById(R.id.et_up);
        etDown=findViewById(R.id.et_down);
        tvMode=findViewById(R.id.tvMode);
        switch2=findViewById(R.id.switch2);
        // The checked state is set before the listener is attached below, so opening the screen
        // never runs the default-limit code.
        if (MyApplication.isChujin){
            tvMode.setText("出警模式");
            switch2.setChecked(true);
        }else {
            tvMode.setText("普通模式");
            switch2.setChecked(false);
        }
        switch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    tvMode.setText("出警模式");
                    MyApplication.isChujin=true;

                    // 缓存中没有出警模式上下限时写入默认值：上限 (220 - 年龄 - 性别修正) * 0.8，下限 55
                        String isAlertUP = ACache.get(SettingActivity.this).getAsString("isAlertUPCHU");
                        // Defaults are written only when no upper limit is stored, and the lower
                        // limit is written with it. Example: age 30 with sex "男" gives (220 - 30 -
                        // 15) * 0.8 = 140; otherwise (220 - 30) * 0.8 = 152, and the int cast
                        // drops any fraction.
                        if (TextUtils.isEmpty(isAlertUP)){
                            int huahao=0;
                            if ("男".equals(User.sex)){
                                huahao=15;
                            }
                            int yuanzhi= (int) ((220-User.age-huahao)*0.8);
                            ACache.get(SettingActivity.this).put("isAlertUPCHU",""+yuanzhi);
                            ACache.get(SettingActivity.this).put("isAlertDownCHU","55");
                        }
                }else {
                    tvMode.setText("普通模式");
                    MyApplication.isChujin=false;
                }
                // Reloads the fields so they show the limits stored for the mode just chosen.
                doWork();
            }
        });

        // Runs before switch1 has its listener, so setChecked inside doWork here does not write
        // "isAlert" back.
        doWork();

        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    ACache.get(SettingActivity.this).put("isAlert","true");
                }else {
                    ACache.get(SettingActivity.this).put("isAlert","false");
                }
                // doWork sets switch1 to the value just stored, which is already its state, so
                // CompoundButton does not call this listener again.
                doWork();
            }
        });

        rlup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Limits can only be picked while the alarm is on.
                if (!switch1.isChecked()){//如果报警关闭
                    Toast.makeText(SettingActivity.this, "请先打开报警开关", Toast.LENGTH_SHORT).show();
                }else {
                    final BottomDialog bottomDialog = BottomDialog.create(activity.getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_number_picker)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                WheelPicker wheelPicker = v.findViewById(R.id.wheel_time_picker_hour);
                                TextView tvUnit = v.findViewById(R.id.tvUnit);
                                tvUnit.setText("");

                                List<String> data = new ArrayList<>();
                                // Builds 61 entries from 100 to 160; position i holds 100 + i.
                                for (int i = 100; i <= 160; i++) {
                                    data.add(String.valueOf(i));
                                }
                                wheelPicker.setData(data);
                                // Position 20 preselects 120.
                                wheelPicker.setSelectedItemPosition(20);
                                Button btnCancle = v.findViewById(R.id.btnCancle);
                                btnCancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                Button btnOk = v.findViewById(R.id.btnOk);
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        bottomDialog.dismiss();
                                        // Integer addition runs before the string concatenation,
                                        // so position 20 gives 120 and then "120"; nothing is
                                        // stored until save.
                                        etUp.setText(wheelPicker.getCurrentItemPosition() + 100 + "");
                                    }
                                });
                            }
                        })
                        .setDimAmount(0.1f)
                        .setHeight(DisplayUtil.dip2px(activity, 220))
                        .show();
                }
            }
        });

        rldown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!switch1.isChecked()){//如果报警关闭
                    Toast.makeText(SettingActivity.this, "请先打开报警开关", Toast.LENGTH_SHORT).show();
                }else {
                    final BottomDialog bottomDialog = BottomDialog.create(activity.getSupportFragmentManager());
                    bottomDialog.setLayoutRes(R.layout.dialog_number_picker)
                            .setViewListener(new BottomDialog.ViewListener() {
                                @Override
                                public void bindView(View v) {
                                    WheelPicker wheelPicker = v.findViewById(R.id.wheel_time_picker_hour);
                                    TextView tvUnit = v.findViewById(R.id.tvUnit);
                                    tvUnit.setText("");

                                    List<String> data = new ArrayList<>();
                                    // Builds 21 entries from 40 to 60; position i holds 40 + i.
                                    for (int i = 40; i <= 60; i++) {
                                        data.add(String.valueOf(i));
                                    }
                                    wheelPicker.setData(data);
                                    // Position 10 preselects 50.
                                    wheelPicker.setSelectedItemPosition(10);
                                    Button btnCancle = v.findViewById(R.id.btnCancle);
                                    btnCancle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            bottomDialog.dismiss();
                                        }
                                    });
                                    Button btnOk = v.findViewById(R.id.btnOk);
                                    btnOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            bottomDialog.dismiss();
                                            // Position + 40 maps back to the shown value, for
                                            // example 10 gives 50.
                                            etDown.setText(wheelPicker.getCurrentItemPosition() + 40 + "");
                                        }
                                    });
                                }
                            })
                            .setDimAmount(0.1f)
                            .setHeight(DisplayUtil.dip2px(activity, 220))
                            .show();
                }
            }
        });


    btSave=findViewById(R.id.bt_save);
        btSave.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // If either field is empty nothing is written; on both paths the toast is shown and
            // the screen closes.
            if (TextUtils.isEmpty(etUp.getText().toString())||TextUtils.isEmpty(etDown.getText().toString())){

            }else {
                // The key pair follows the mode active at save time, so the same fields land in
                // the normal or the 出警 keys.
                if (MyApplication.isChujin){
                    ACache.get(SettingActivity.this).put("isAlertUPCHU",etUp.getText().toString());
                    ACache.get(SettingActivity.this).put("isAlertDownCHU",etDown.getText().toString());
                }else {
                    ACache.get(SettingActivity.this).put("isAlertUP",etUp.getText().toString());
                    ACache.get(SettingActivity.this).put("isAlertDown",etDown.getText().toString());
                }
            }
            ToastUitl.showToast(activity,"保存成功");
            finish();
        }
    });

}


    /**
     * Refreshes the screen from current state: the explanation follows MyApplication.isChujin, and
     * switch1 and the limit fields follow the cached "isAlert" string. Called on create and after
     * each switch change.
     */
    void doWork(){
        if (!MyApplication.isChujin){
            tvSuss.setText("普通模式是指警员在日常生活或工作中的一种静息状态。\n" +
                    "一般成年人正常的静息状态下的心率范围是在60次/分到100次/分之间。\n" +
                    "如果您看到心率有波动超过正常范围变化时，请不要慌张，因为心率的影响因素众多。\n" +
                    "如果有心率过高或过低的情况持续发生，建议咨询医生或到医院做更全面的检查。");
        }else {
            tvSuss.setText("出警模式是指警员在进行警务活动时的一种模式状态。\n" +
                    "出警模式情况下由于情绪波动，运动干扰及生理心理应激所致，会导致神经张力及心血管生理的短时变化，请不必慌张。\n" +
                    "在出警任务前您可自行决定是否开启出警模式，出警结束后请记得及时切换回日常模式。");
        }
        // Compared as strings, so a missing "isAlert" key matches neither branch and leaves the
        // switch and fields as they are.
        if ("true".equals(ACache.get(this).getAsString("isAlert"))){
            switch1.setChecked(true);
            if (!MyApplication.isChujin){
                // 从缓存读取上下限数据
                String isAlertUP = ACache.get(this).getAsString("isAlertUP");
                String isAlertDown = ACache.get(this).getAsString("isAlertDown");

                // An empty or missing cached limit leaves the field's current text, which may be a
                // value loaded earlier for the other mode.
                if (!TextUtils.isEmpty(isAlertUP)){
                    etUp.setText(isAlertUP);
                }
                if (!TextUtils.isEmpty(isAlertDown)){
                    etDown.setText(isAlertDown);
                }
            }else {
                // 从缓存读取上下限数据
                String isAlertUP = ACache.get(this).getAsString("isAlertUPCHU");
                // These keys get defaults when switch2 is turned on with no 出警 upper limit stored.
                String isAlertDown = ACache.get(this).getAsString("isAlertDownCHU");

                if (!TextUtils.isEmpty(isAlertUP)){
                    etUp.setText(isAlertUP);
                }
                if (!TextUtils.isEmpty(isAlertDown)){
                    etDown.setText(isAlertDown);
                }

            }

        }else if ("false".equals(ACache.get(this).getAsString("isAlert"))){
            switch1.setChecked(false);
            // Clearing the shown limits means a save right after turning the alarm off writes
            // nothing.
            etUp.setText("");
            etDown.setText("");
        }
    }
}
