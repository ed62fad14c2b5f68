/*
 * Builds the login-related HTTP requests with OkGo and handles the reply to a login. Each request
 * method turns a header object into JSON with Gson and sends it as a form field named head, next
 * to its own fields. The caller's StringCallback receives the raw reply string. loginOnSuccess
 * takes such a string and stores the tokens both in ACache and in the static User fields. The
 * other API classes later read the cached token from ACache. It then starts background polling
 * that binds the push registration ID to User.userPhone, and opens a setup screen or asks for
 * camera permission, depending on whether the returned profile has a sex value.
 */
package com.norvorix.ecg.api;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.norvorix.ecg.MyApplication;
import com.norvorix.ecg.model.User;
import com.norvorix.ecg.model.login.ResultLogin;
import com.norvorix.ecg.ui.login.ScanningAndBindAct;
import com.norvorix.ecg.ui.login.SetUpInfoAct;
import com.norvorix.ecg.util.NetUtil;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.calnovo.baselibrary.permissions.ActivityPermissionsListener;
import com.calnovo.baselibrary.permissions.PermissionsManager;
import com.calnovo.baselibrary.util.ACache;
import com.calnovo.baselibrary.util.ToastUitl;
import com.calnovo.baselibrary.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class LoginApi {
    public static final String icon_head = "http://203.0.113.10/";

    //刷新token
    public static void refreshToken(StringCallback callback, String token) {
        // Only app_key and v are set on the header. A default Gson leaves null fields out of the
        // JSON, so unset fields do not appear in head. The refresh token travels in its own form
        // field.
        try {
            Gson gson = new Gson();
            com.norvorix.ecg.model.login.ReqChangePasswordHead head = new com.norvorix.ecg.model.login.ReqChangePasswordHead();
            head.app_key = "a_psb";
            head.v = "1.0";
            String bodyJsonString = gson.toJson(head);
            PostRequest postRequest = OkGo.post("https://api.ecgcloud" +
                    ".example/token")
                    .tag(null)
                    .params("head", bodyJsonString)
                    .params("refreshToken", token);
            postRequest.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取验证吗
    public static void getCode(StringCallback callback, String phone) {
        // The header has the same shape as in refreshToken. The phone string is sent unchanged
        // with no format check, so an empty string is sent as it is.
        try {
            Gson gson = new Gson();
            com.norvorix.ecg.model.login.ReqChangePasswordHead head = new com.norvorix.ecg.model.login.ReqChangePasswordHead();
            head.app_key = "a_psb";
            head.v = "1.0";
            String bodyJsonString = gson.toJson(head);
            PostRequest postRequest = OkGo.post("https://api.ecgcloud" +
                    ".example/sendSMS")
                    .tag(null)
                    .params("head", bodyJsonString)
                    .params("phoneNumber", phone);
            postRequest.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //修改密码
    public static void changePasswordByCode(StringCallback callback, String code) {
        // Unlike ReportApi and UserInfoApi, this reads User.access_token from memory instead of
        // reloading it from ACache. It therefore relies on an earlier call in this process having
        // set the field. Because sign is null, Gson leaves it out of head. The Gson work sits
        // outside the try, so any exception there reaches the caller.
        Gson gson = new Gson();
        com.norvorix.ecg.model.login.ReqChangePasswordHead head = new com.norvorix.ecg.model.login.ReqChangePasswordHead();
        head.app_key = "a_psb";
        head.sign = null;
        head.session = User.access_token;
        head.v = "1.0";
        String bodyJsonString = gson.toJson(head);
        try {
            PostRequest postRequest = OkGo.post("https://api" +
                    ".ecgcloud.example/password")
                    .tag(null)
                    .params("head", bodyJsonString)
                    .params("code", code);
            postRequest.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //登录
    public static void login(StringCallback callback, String code, String sign,
                             String sign_method,
                             String phoneNumber, String timestamp, String username) {
        // The method does not compute sign and sign_method; the caller supplies them with the
        // timestamp string they were made from, and all three are sent unchanged. No session is
        // set on this header.
        Gson gson = new Gson();
        com.norvorix.ecg.model.login.ReqLoginHead head = new com.norvorix.ecg.model.login.ReqLoginHead();
        head.app_key = "a_psb";
        head.sign = sign;
        head.sign_method = sign_method;
        head.v = "1.0";
        String bodyJsonString = gson.toJson(head);
        try {
            PostRequest postRequest = OkGo.post("https://api" +
                    ".ecgcloud.example/login")
                    .tag(null)
                    .params("head", bodyJsonString)
                    .params("code", code)
                    .params("phoneNumber", phoneNumber)
                    .params("timestamp", timestamp)
                    .params("username", username);
            postRequest.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录请求成功
     *
     * @param btnLogin
     */
    public static void loginOnSuccess(String s, Activity act, Button btnLogin, KProgressHUD hud) {
        // This is written before the reply is parsed, so a failed login still stores the notFirst
        // marker.
        ACache.get(act).put("firstUSE", "notFirst");
        Gson gson = new Gson();
        // Gson returns null for an empty reply, which leads into the first branch. Malformed JSON
        // throws a JsonSyntaxException that is not caught here and reaches the caller.
        ResultLogin resultLogin = gson.fromJson(s, ResultLogin.class);
        // resultData is checked before resultCode, so a reply with code 200 but no data still
        // takes this error branch. The hud is dismissed and the button is re-enabled so the user
        // can try again.
        if (resultLogin == null || resultLogin.resultData == null) {
            ToastUitl.showToast(act, "验证码有误或手机号未进行授权");
            hud.dismiss();
            btnLogin.setEnabled(true);
        } else if ("200".equals(resultLogin.resultCode)) {
            // The tokens go both to ACache and to the User statics. Later ReportApi and
            // UserInfoApi calls reload access_token from the cache, so the cached copy is the one
            // they send.
            ACache.get(act).put("access_token", resultLogin.resultData.access_token);
            ACache.get(act).put("refresh_token", resultLogin.resultData.refresh_token);
            ACache.get(act).put("access_id", resultLogin.resultData.access_id);
            User.access_token = resultLogin.resultData.access_token;
            User.refresh_token = resultLogin.resultData.refresh_token;
            User.access_id = resultLogin.resultData.access_id;
            // Two timers, both running their tasks on background threads. timer retries every 1000
            // ms until the network is up, then runs one pass and cancels itself. If the push
            // registration ID is still empty in that pass, timer1 takes over. It polls every 1000
            // ms until an ID appears, binds once and cancels; otherwise timer1 is cancelled unused.
            // Neither timer gives up on its own.
            final Timer timer = new Timer();
            final Timer timer1 = new Timer();
            TimerTask task_denglu = new TimerTask() {
                @Override
                public void run() {
                    // When there is no network this pass does nothing, and timer runs the task
                    // again 1000 ms later.
                    if (NetUtil.isNetworkAvailable(MyApplication.getInstance())) {
                        String registrationId = JPushInterface.getRegistrationID(MyApplication.getInstance());
                        Log.d("CustomMsgReceiver", registrationId);
                        // TextUtils.isEmpty treats null and "" the same way, so a registration ID
                        // that has not arrived yet in either form starts the polling on timer1.
                        if (TextUtils.isEmpty(registrationId)) {
                            TimerTask task2 = new TimerTask() {
                                @Override
                                public void run() {
                                    String registrationId = JPushInterface.getRegistrationID
                                            (MyApplication.getInstance());
                                    Log.d("CustomMsgReceiver", registrationId);
                                    if (!TextUtils.isEmpty(registrationId)) {
                                        // The reply to the bind is ignored, because the success
                                        // callback is empty.
                                        Api.bindWatch(new StringCallback() {
                                            @Override
                                            public void onSuccess(String s, Call call, okhttp3.Response response) {//绑定成功

                                            }
                                        }, User.userPhone, registrationId);
                                        // Cancelling a Timer from inside its own task lets the
                                        // current run finish and stops all later runs. So the bind
                                        // in this task happens once.
                                        if (timer1 != null) {
                                            timer1.cancel();
                                        }
                                    }
                                }
                            };
                            // The delay is 0, so the first poll runs right away on timer1's
                            // thread.
                            timer1.schedule(task2, 0, 1000);
                        } else {
                            Api.bindWatch(new StringCallback() {
                                @Override
                                public void onSuccess(String s, Call call, okhttp3.Response response) {//绑定成功

                                }
                            }, User.userPhone, registrationId);
                            // The ID was available on the first pass, so timer1 is never
                            // scheduled. Cancelling it ends the thread that java.util.Timer
                            // started when it was constructed.
                            timer1.cancel();
                        }
                        // timer stops after its first pass with the network up, whichever branch
                        // ran. From here on any further polling belongs to timer1.
                        if (timer != null) {
                            timer.cancel();
                        }

                    }
                }
            };
            // Scheduling returns at once, so the navigation below runs without waiting for the
            // registration ID or the bind.
            timer.schedule(task_denglu, 0, 1000);
            // A null sex is the marker for a profile that has not been filled in. In that case
            // only userId is copied, and the other User profile fields keep whatever values they
            // held before.
            if (resultLogin.resultData.userInfo.sex == null) {
                User.userId = resultLogin.resultData.userInfo.userId;
                if (!TextUtils.isEmpty(User.userId)) {
                    ACache.get(act).put("userId", User.userId);
                }
                hud.dismiss();
                // The login screen is finished before SetUpInfoAct is started, so back navigation
                // does not return to it.
                act.finish();
                Intent intent = new Intent(act, SetUpInfoAct.class);
                act.startActivity(intent);
            } else {
                User.userId = resultLogin.resultData.userInfo.userId;
                User.birsday = resultLogin.resultData.userInfo.birthday;
                User.height = resultLogin.resultData.userInfo.height;
                User.weight = resultLogin.resultData.userInfo.weight;
                User.nickname = resultLogin.resultData.userInfo.nickname;
                User.sex = resultLogin.resultData.userInfo.sex;
                // Only non-empty values are written to the cache, so an empty field leaves any
                // earlier cached value for that key in place.
                if (!TextUtils.isEmpty(User.userId)) {
                    ACache.get(act).put("userId", User.userId);
                }
                if (!TextUtils.isEmpty(User.birsday)) {
                    ACache.get(act).put("birsday", User.birsday);
                }
                if (!TextUtils.isEmpty(User.height)) {
                    ACache.get(act).put("height", User.height);
                }
                // weight is written without a check and turned into text with + "". A weight of 65
                // becomes "65", and a null becomes the text "null".
                ACache.get(act).put("weight", User.weight + "");
                if (!TextUtils.isEmpty(User.nickname)) {
                    ACache.get(act).put("nickname", User.nickname);
                }
                if (!TextUtils.isEmpty(User.sex)) {
                    ACache.get(act).put("sex", User.sex);
                }
                hud.dismiss();
                act.finish();

                // 申请权限
                PermissionsManager.requestPermissions(act, new String[]{Manifest.permission
                        .CAMERA}, new ActivityPermissionsListener() {
                    @Override
                    public void onGranted(Activity activity) {
                        Intent intent = new Intent(act, ScanningAndBindAct.class);
                        act.startActivity(intent);
                    }

                    @Override
                    public void onDenied(Activity activity) {
                        ToastUtils.show(act, "权限被拒绝", Toast.LENGTH_SHORT);
                    }
                });
            }
        } else {
            // A reply with data but a code other than "200" ends here, and the same UI reset as
            // the first branch lets the user retry.
            hud.dismiss();
            btnLogin.setEnabled(true);
            ToastUitl.showToast(act, "登录用户名或密码有误");
        }
    }
}
