/*
 * Decides where the app goes at launch, using values cached in ACache. onCreate reads the stored
 * refresh token and, when there is one, asks LoginApi to refresh it; a parsed reply with code
 * "200" and data has its tokens saved, and then a cached sex value decides between doIsLogin and
 * doNotLogin. Each of those two posts a runnable on the shared handler that runs after 1500 ms,
 * finishes this activity and starts the next screen. Static fields on User carry the session and
 * profile values that later screens read.
 */
package com.norvorix.ecg;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.norvorix.ecg.api.LoginApi;
import com.norvorix.ecg.device.DevManager;
import com.norvorix.ecg.model.ResultToken;
import com.norvorix.ecg.model.User;
import com.norvorix.ecg.ui.login.LoginActivity;
import com.norvorix.ecg.ui.login.ScanningAndBindAct;
import com.norvorix.ecg.ui.login.SetUpInfoAct;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.permissions.ActivityPermissionsListener;
import com.calnovo.baselibrary.permissions.PermissionsManager;
import com.calnovo.baselibrary.util.ACache;
import com.calnovo.baselibrary.util.ToastUtils;

import okhttp3.Call;
import okhttp3.Response;

public class SplashActivity extends BaseBusinessActivity {

    public static final int PERMISSIONS_REQUEST_CODE = 10085;
    private String[] perms = {Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * The handler takes the looper of the thread that builds the activity, the main thread, so the
     * delayed runnables below run where they may start activities.
     */
    Handler handler = new Handler();


    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The refresh token is read into the static field first; a missing or empty value skips
        // the network call and goes straight to doNotLogin.
        User.refresh_token = ACache.get(activity).getAsString("refresh_token");
        if (!TextUtils.isEmpty(User.refresh_token)) {
            LoginApi.refreshToken(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    Gson gson = new Gson();
                    ResultToken token;
                    // A body that fails to parse becomes null, so it takes the same not-logged-in
                    // path as a non-"200" code or a missing resultData.
                    try {
                        token = gson.fromJson(s, ResultToken.class);
                    } catch (JsonSyntaxException e) {
                        token = null;
                    }
                    if (token == null || token.resultData == null || !"200".equals(token.resultCode)) {
                        doNotLogin();
                        return;
                    }
                    // Both new tokens are persisted as well as copied into User, so the next
                    // launch refreshes with the newest refresh token.
                    ACache.get(activity).put("access_token", token.resultData.access_token);
                    ACache.get(activity).put("refresh_token", token.resultData.refresh_token);
                    User.access_token = token.resultData.access_token;
                    User.refresh_token = token.resultData.refresh_token;
                    // 获取个人用户信息
                    User.sex = ACache.get(activity).getAsString("sex");
                    // The cached sex value marks a completed profile; even with valid tokens, an
                    // empty one routes through doNotLogin.
                    if (!TextUtils.isEmpty(User.sex)) {
                        doIsLogin();
                    } else {
                        doNotLogin();
                    }

                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    // Any network or HTTP failure falls back to the not-logged-in path.
                    doNotLogin();
                }
            }, User.refresh_token);
        } else {
            doNotLogin();
        }


    }

    /**
     * 已登录
     */
    void doIsLogin() {
        // After 1500 ms, loads the cached profile into User and routes: an empty sex opens
        // SetUpInfoAct, a device that DevManager reports as unbound leads to the camera request
        // and ScanningAndBindAct, and anything else opens MainActivity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                User.sex = ACache.get(activity).getAsString("sex");
                User.nickname = ACache.get(activity).getAsString("nickname");
                User.birsday = ACache.get(activity).getAsString("birsday");
                User.height = ACache.get(activity).getAsString("height");
                String weightTemp = ACache.get(activity).getAsString("weight");
                // Weight is cached as text; a value that is not a whole number, such as "70.5",
                // throws, is logged and leaves User.weight as it was.
                if (!TextUtils.isEmpty(weightTemp)) {
                    try {
                        User.weight = Integer.parseInt(weightTemp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                User.userId = ACache.get(activity).getAsString("userId");
                User.access_id = ACache.get(activity).getAsString("access_id");
                User.userPhone = ACache.get(activity).getAsString("user_phone");
                Log.d("debug", "doIsLogin: "+User.access_id);
                // finish only marks this activity for closing, so the startActivity calls below
                // still open the next screen and the splash screen leaves the back stack.
                finish();
                if (TextUtils.isEmpty(User.sex)) {
                    Intent intent = new Intent(activity, SetUpInfoAct.class);
                    startActivity(intent);
                } else {
                    if (!DevManager.getInstance().isBindMac(SplashActivity.this)) {
                        // The bind screen opens only once CAMERA is granted; on denial a toast is
                        // shown and no further screen is started.
                        PermissionsManager.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, new ActivityPermissionsListener() {
                            @Override
                            public void onGranted(Activity currentActivity) {
                                Intent intent = new Intent(activity, ScanningAndBindAct.class);
                                activity.startActivity(intent);
                            }

                            @Override
                            public void onDenied(Activity currentActivity) {
                                ToastUtils.show(activity, "权限被拒绝", 0);
                            }
                        });
                    } else {
                        startActivity(new Intent(activity, MainActivity.class));
                    }

                }
            }
        }, 1500);
    }

    /**
     * 尚未登陆
     */
    void doNotLogin() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A missing or empty "firstUSE" entry sends the user to GuideActivity; any stored
                // value sends them to LoginActivity.
                String isFirstGui = ACache.get(activity).getAsString("firstUSE");
                if (TextUtils.isEmpty(isFirstGui)) {
                    finish();
                    startActivity(new Intent(activity, GuideActivity.class));
                } else {
                    finish();
                    startActivity(new Intent(activity, LoginActivity.class));
                }
            }
        }, 1500);
    }
}
