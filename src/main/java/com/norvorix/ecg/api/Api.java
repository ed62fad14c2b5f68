/*
 * Static helpers send the app's HTTP requests through OkGo and keep login state in two places:
 * ACache and the static User fields. Token-bearing requests first reload User.access_token from
 * ACache and send it as h_session, with APP_KEY as h_app_key. doRefreshTokenWork writes a fresh
 * token pair back to both stores, and doLogOutWork blanks the cached values and returns to the
 * login screen. doUploadStaticWork is the shared upload path that DataSave and DataFileFound call,
 * and it logs each stage through WorkFlowLogMrg. Exceptions thrown while building or queuing a
 * request are printed and swallowed, so callers see only what reaches their callback.
 */
package com.norvorix.ecg.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norvorix.ecg.MyApplication;
import com.norvorix.ecg.device.DevManager;
import com.norvorix.ecg.device.WorkFlowLogMrg;
import com.norvorix.ecg.model.ResultToken;
import com.norvorix.ecg.model.User;
import com.norvorix.ecg.ui.ecg.BleDataService;
import com.norvorix.ecg.ui.login.LoginActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ACache;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Api {
    /**
     * Sent as the h_app_key query parameter by getTestCount and bindWatch.
     */
    public static final String APP_KEY = "a_psb";

    /**
     * The saved refresh token is loaded into User.refresh_token first, and LoginApi is called only
     * when that value is non-empty, so nothing is sent when no token is cached.
     */
    public static void doRefreshTokenWork(Context context) {
        User.refresh_token = ACache.get(context).getAsString("refresh_token");
        if (!TextUtils.isEmpty(User.refresh_token))
            LoginApi.refreshToken(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    Gson gson=new Gson();
                   ResultToken resultToken;
                   try {
                       resultToken=gson.fromJson(s,ResultToken.class);
                   } catch (JsonSyntaxException e) {
                       resultToken=null;
                   }
                   // The new pair is kept only when the body parses, resultCode is the string
                   // "200" and both tokens are non-empty. A malformed or partial reply, including
                   // one that failed to parse and left resultToken null, leaves the previous
                   // tokens untouched.
                   if(resultToken!=null&&resultToken.resultData!=null&&"200".equals(resultToken.resultCode)&&
                           !TextUtils.isEmpty(resultToken.resultData.access_token)&&
                           !TextUtils.isEmpty(resultToken.resultData.refresh_token))
                   {

                       // Writing to ACache makes the pair outlast the process, while the User
                       // fields serve the current run; later requests reread access_token from
                       // ACache anyway.
                       ACache.get(context).put("access_token", resultToken.resultData.access_token);
                       ACache.get(context).put("refresh_token", resultToken.resultData.refresh_token);

                       User.access_token=resultToken.resultData.access_token;
                       User.refresh_token=resultToken.resultData.refresh_token;

                   }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                }
            }, User.refresh_token);
    }

    public static void getTestCount(StringCallback stringCallback) {
        try {
            // Rereading the cache on every call picks up a token that doRefreshTokenWork saved
            // since the previous request.
            User.access_token = ACache.get(MyApplication.getInstance()).getAsString("access_token");
            OkGo.get("https://api.ecg-service.example/bmholter/data/count")
                    .tag(null)
                    .params("h_app_key", APP_KEY)
                    .params("h_session", User.access_token)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * handPhone and jpushId travel as GET query parameters alongside the app key and session
     * token; the reply goes unparsed to the caller's callback.
     */
    public static void bindWatch(StringCallback stringCallback, String handPhone, String jpushId) {
        try {
            User.access_token = ACache.get(MyApplication.getInstance()).getAsString("access_token");
            OkGo.get("https://api.ecg-service.example/bmholter/user/activity")
                    .tag(null)
                    .params("h_app_key", APP_KEY)
                    .params("h_session", User.access_token)
                    .params("handPhone", handPhone)
                    .params("jpushId", jpushId)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Uploads the file and deletes it locally once the server confirms with resultCode 200
    public static void doUploadStaticWork(final File f, final String start, final String succ, final String error) {
        String mac = ACache.get(MyApplication.getInstance()).getAsString("mac");
        // The start message is logged before the request is handed off, so the log records the
        // attempt even if no reply ever arrives.
        WorkFlowLogMrg.saveInfo(start);
        ReportApi.upLoadStatic(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Success is logged for any reply that reaches onSuccess, before resultCode is
                // checked. A non-200 code or an unparsable body leaves the zip on disk, where
                // DataFileFound.uploadBefore can find it later.
                WorkFlowLogMrg.saveInfo(succ);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if ("200".equals(jsonObject.optString("resultCode")) && f.exists()) {
                        f.delete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                e.printStackTrace();
                // The caller's error text is followed by the response body when there is one,
                // otherwise by the exception message.
                if (response != null && response.body() != null)
                    WorkFlowLogMrg.saveInfo(error + response.body().toString());
                else
                    WorkFlowLogMrg.saveInfo(error + e.getMessage());
            }
        }, f);

    }

    /**
     * Fetches server info from a fixed plain-HTTP address without app key or session; the raw
     * reply goes to the caller.
     */
    public static void getServerAddress(StringCallback stringCallback) {
        try {
            OkGo.get("http://203.0.113.10:8888/serverInfo")
                    .tag(null)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void doLogOutWork(Context context) {
        // The device is unbound and BleDataService stopped before the cached credentials are
        // blanked. Only then is LoginActivity opened.
        DevManager.getInstance().unBindMac(context);
        context.stopService(new Intent(context, BleDataService.class));
        ACache.get(context).put("refresh_token", "");
        ACache.get(context).put("user_phone", "");
        ACache.get(context).put("sex", "");
        ACache.get(context).put("access_token", "");
        User.access_token = "";
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-Activity context start the screen, and CLEAR_TASK drops the existing
        // back stack so Back cannot reach logged-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

    }

    public static void getCode(StringCallback stringCallback, String phoneNum) {
        // A JSONException while filling the body is printed and the request still goes out with
        // whichever fields were set.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", "1");
            jsonObject.put("phoneNumber", phoneNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            OkGo.post("https://api.ecg-service.example/medical-front/service/user/sendSmsCode")
                    .tag(null)
                    .upJson(jsonObject)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same body and endpoint as getCode, but the request carries no tag.
     */
    public static void test1(StringCallback stringCallback, String phoneNum) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", "1");
            jsonObject.put("phoneNumber", phoneNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            OkGo.post("https://api.ecg-service.example/medical-front/service/user/sendSmsCode")
                    .upJson(jsonObject)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts fixed form fields and handles the reply in its own inline callback instead of a
     * caller's.
     */
    public static void test() {
        try {
            OkGo.post("https://api.ecg-service.example/simpleUploadImg/member.action?getOrder")
                    .params("name", "dfs")
                    .params("sex", "1")
                    .params("age", "12")
                    .params("tel", "13000000000")
                    .params("birthday", "1989-09-08")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            Gson gson=new Gson();
                        }
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
