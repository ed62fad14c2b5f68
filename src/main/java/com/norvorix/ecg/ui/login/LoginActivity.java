/*
 * Drives a two-stage SMS sign-in screen: the user enters a phone number to request a verification
 * code, then enters the code to log in. One button serves both stages, and its label decides which
 * stage it runs. The label changes only after a code request succeeds. A successful request starts
 * a background countdown thread whose ticks reach the main thread through a Handler, and that
 * Handler is what re-enables the resend control. The progress dialog and the enabled state of the
 * login and resend controls are shared by the code-request and login callbacks.
 */
package com.norvorix.ecg.ui.login;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvorix.ecg.BaseBusinessActivity;
import com.norvorix.ecg.R;
import com.norvorix.ecg.api.LoginApi;
import com.norvorix.ecg.model.User;
import com.norvorix.ecg.util.UpdateMgr;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ACache;
import com.calnovo.baselibrary.util.Connectivities;
import com.calnovo.baselibrary.util.ToastUitl;
import com.calnovo.baselibrary.util.ToastUtils;
import com.calnovo.baselibrary.util.ValidateUtil;
import com.calnovo.baselibrary.view.OnSmartClickListener;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;


public class LoginActivity extends BaseBusinessActivity {

    public static final String TYPE = "TYPE";
    private EditText etPhone;
    private EditText etPassword;
    private LinearLayout llP;
    private RelativeLayout rlyzm;
    private Button btnLogin;
    private TextView ivPassword1;
    private TextView tvYzm;

    private KProgressHUD kProgressHUD;

    /**
     * Length of the resend countdown in seconds, and the number of ticks doRunTime posts, e.g. 60
     * ticks from 59 down to 0.
     */
    private int VERIFY_NUMBER = 60;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate);
        setStatusBar();
        etPhone = findViewById(R.id.etPhone);
        llP = findViewById(R.id.llP);
        rlyzm = findViewById(R.id.rlyzm);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setEnabled(false);
        ivPassword1 = findViewById(R.id.ivPassword1);
        btnLogin.setEnabled(true);
        // One dialog is reused by the login call and by the first code request. Each path shows it
        // and dismisses it (or hands it to LoginApi.loginOnSuccess), so a new call site must do
        // the same.
        kProgressHUD = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.ss128))
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#003C90"))
                .setDimAmount(0.5f);


        // The button first requests a verification code, then logs in once its text reads "登录"
        btnLogin.setOnClickListener(new OnSmartClickListener() {
            @Override
            public void onSmartClick(View v) {

                // Before the first code request succeeds, the label is something else and the else
                // branch runs, so the same tap either requests a code or logs in.
                if ("登录".equals(btnLogin.getText().toString())) {


                    if (TextUtils.isEmpty(etPassword.getText().toString())) {
                        ToastUtils.show(activity, "请输入验证码", 0);
                        return;
                    }
                    if (!Connectivities.isConnected(activity)) {
                        ToastUtils.show(activity, "请检查网络连接", 0);
                        return;
                    }
                    kProgressHUD.show();
                    btnLogin.setEnabled(false);
                    // The typed code goes in as the first argument and the phone number as the
                    // fourth; the other arguments are null.
                    LoginApi.login(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            // The phone number is stored in the static User field and in ACache
                            // under "user_phone" before the reply is handed on. This success path
                            // does not dismiss the dialog or re-enable the button itself;
                            // LoginApi.loginOnSuccess receives both for that.
                            User.userPhone = etPhone.getText().toString();
                            ACache.get(activity).put("user_phone", User.userPhone);
                            LoginApi.loginOnSuccess(s, activity, btnLogin, kProgressHUD);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUitl.showToast(activity, "登录失败");
                            kProgressHUD.dismiss();
                            btnLogin.setEnabled(true);
                        }
                    }, etPassword.getText().toString(), null, null, etPhone.getText().toString(), null, null);
                } else {
                    // Same phone checks as requestVerifyCode, so invalid input is reported before
                    // anything else happens.
                    if (TextUtils.isEmpty(etPhone.getText().toString())) {
                        ToastUtils.show(activity, "请输入手机号", 0);
                        return;
                    }
                    if (!ValidateUtil.isPhone(etPhone.getText().toString())) {
                        ToastUtils.show(activity, "手机号格式有误", 0);
                        return;
                    }
                    requestVerifyCode(true);
                }
            }
        });
        tvYzm = findViewById(R.id.tvYzm);

        tvYzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes first=false, so a resend leaves the dialog, the button label and the
                // visible layout alone and only restarts the countdown.
                requestVerifyCode(false);
            }
        });
        // The resend control starts disabled, and only the phone watcher or a countdown or request
        // outcome enables it.
        tvYzm.setEnabled(false);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Resend is enabled only at exactly 11 characters and only while the countdown
                // text is not showing. Otherwise editing the number mid-countdown could enable a
                // second request. Once the final tick replaces the text, edits can enable it
                // again.
                if (editable.length() == 11 && !tvYzm.getText().toString().startsWith("还剩")){
                    tvYzm.setEnabled(true);
                }else {
                    tvYzm.setEnabled(false);
                }
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Login is enabled only at exactly 6 characters. For example, 5 or 7 characters
                // disable it, regardless of which stage is showing.
                if (editable.length() == 6) {
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }
            }
        });
        UpdateMgr.update(LoginActivity.this, false);
    }



    // Requests an SMS verification code; on the first request the screen switches to code entry
    void requestVerifyCode(final boolean first) {
        if (!Connectivities.isConnected(activity)) {
            ToastUtils.show(activity, "请检查网络连接", 0);
            return;
        }
        if (TextUtils.isEmpty(etPhone.getText().toString())) {
            ToastUtils.show(activity, "请输入手机号", 0);
            return;
        }
        if (!ValidateUtil.isPhone(etPhone.getText().toString())) {
            ToastUtils.show(activity, "手机号格式有误", 0);
            return;
        }
        // Resend stays disabled during the request. It is re-enabled on error, an unreadable reply
        // or a non-200 result, otherwise by the countdown's final tick.
        tvYzm.setEnabled(false);
        // On the first request, the dialog and the disabled button stop a second tap from sending
        // a duplicate request. Resends rely on tvYzm being disabled instead.
        if (first) {
            kProgressHUD.show();
            btnLogin.setEnabled(false);
        }
        LoginApi.getCode(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Dismissal happens before parsing so the dialog clears even when the reply cannot
                // be read.
                if (first) {
                    kProgressHUD.dismiss();
                    btnLogin.setEnabled(true);
                }

                try {
                    JSONObject result = new JSONObject(s);
                    // Only resultCode "200" counts as sent. A missing key throws and lands in the
                    // catch below, which reports the failure as a non-200 result does.
                    if (result.getString("resultCode").equals("200")) {
                        // Only the first successful request switches the layout and relabels the
                        // button with the login label, which moves the button into its login
                        // branch.
                        if (first) {
                            ivPassword1.setText("验证码已发送至+86 " + etPhone.getText().toString());
                            btnLogin.setText("登录");
                            llP.setVisibility(View.GONE);
                            rlyzm.setVisibility(View.VISIBLE);
                        }


                        // Starts a fresh countdown thread on each successful request. tvYzm stays
                        // disabled until that thread's last tick.
                        doRunTime();
                    } else {
                        tvYzm.setEnabled(true);
                        Toast.makeText(LoginActivity.this, "服务接口返回错误，获取验证码失败", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    tvYzm.setEnabled(true);
                    Toast.makeText(LoginActivity.this, "服务接口返回错误，获取验证码失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if (first) {
                    kProgressHUD.dismiss();
                    btnLogin.setEnabled(true);
                }
                tvYzm.setEnabled(true);
                Toast.makeText(LoginActivity.this, "服务接口返回错误，获取验证码失败", Toast.LENGTH_SHORT).show();
            }
        }, etPhone.getText().toString());


    }

    /**
     * Built during activity construction, so it is bound to the main thread's Looper, and the
     * countdown thread's messages update the views on the main thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        private String time = "";

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // Pads single-digit seconds to two digits, e.g. arg1 = 9 gives "09", so the text
                // reads the prefix plus "09s".
                if (msg.arg1 < 10) {
                    this.time = "0" + msg.arg1;
                } else {
                    this.time = "" + msg.arg1;
                }
                // On the last tick (obj true), the text becomes the ss6 string and resend is
                // re-enabled. That new text no longer carries the countdown prefix, so the phone
                // watcher can enable resend again.
                if ((Boolean) msg.obj) {
                    tvYzm.setText(getString(R.string.ss6));
                    tvYzm.setEnabled(true);
                } else {
                    tvYzm.setText("还剩" + time + "s");
                    tvYzm.setEnabled(false);
                }
            }
            // Returning false lets the Handler's own handleMessage run as well; it does nothing
            // here because the Handler is not subclassed.
            return false;
        }
    });

    // Counts down once per second, posting the remaining seconds to the handler
    private void doRunTime() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // i counts ticks sent. Each pass increments it first, so the first message carries
                // arg1 = 59 and the sixtieth carries 0.
                int i = 0;
                // The countdown ends early once the screen is destroyed.
                while(i < VERIFY_NUMBER && !isDestroyed()) {
                    i++;
                    try {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        // obj is true only on the last tick, where i reaches VERIFY_NUMBER and
                        // arg1 is 0.
                        msg.obj = i == VERIFY_NUMBER;
                        msg.arg1 = VERIFY_NUMBER -i;
                        handler.sendMessage(msg);
                        // Sleeps after posting, so the first tick shows at once and the final one
                        // arrives about 59 seconds later.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt cuts that tick's sleep short, but the loop keeps counting,
                        // so remaining ticks still arrive one second apart.
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
}
