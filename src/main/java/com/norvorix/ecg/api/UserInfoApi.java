/*
 * Wraps the user-profile endpoints: fetching the profile, updating its fields and uploading a head
 * photo. Each method reloads the access token from ACache into User.access_token before it builds
 * the request, so the token cached at login is the one sent. Replies go unparsed to the caller's
 * StringCallback.
 */
package com.norvorix.ecg.api;

import com.norvorix.ecg.MyApplication;
import com.norvorix.ecg.model.ReqUpdateInfo;
import com.norvorix.ecg.model.ReqUpdateInfoHead;
import com.norvorix.ecg.model.User;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.calnovo.baselibrary.util.ACache;

import java.io.File;

public class UserInfoApi {


    /**
     * 获取用户信息
     * @param callback
     */
    public static void getInfo(StringCallback callback) {
        // The header is split into h_app_key, h_session and h_v query parameters, the same way as
        // in the ReportApi GETs.
        try {
            User.access_token = ACache.get(MyApplication.getInstance()).getAsString
                    ("access_token");
            GetRequest getRequest = OkGo.get("https://api" +
                    ".ecgcloud.example/users/center/info")
                    .tag(null)
                    .params("h_app_key", "a_psb")
                    .params("h_session", User.access_token)
                    .params("h_v", "1.0");
            getRequest.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 上传用户信息
     * @param callback
     * @param birthday
     * @param height
     * @param nickname
     * @param sex
     * @param weight
     */
    public static void updateInfo(StringCallback callback, String birthday, String height, String
            nickname, String sex, String weight) {

        // All five profile values and the head object are sent as one JSON body. A default Gson
        // leaves out null fields, so passing null for, say, height drops that key from the body.
        Gson gson = new Gson();
        ReqUpdateInfo reqBody = new ReqUpdateInfo();
        reqBody.birthday = birthday;
        reqBody.height = height;
        reqBody.nickname = nickname;
        reqBody.sex = sex;
        reqBody.weight = weight;
        reqBody.head = new ReqUpdateInfoHead();
        reqBody.head.app_key = "a_psb";

        // This reload happens outside the try, so a failure here reaches the caller.
        User.access_token = ACache.get(MyApplication.getInstance()).getAsString("access_token");

        reqBody.head.session = User.access_token;
        reqBody.head.v = "1.0";
        String bodyJsonString = gson.toJson(reqBody);

        try {
            PostRequest postRequest = OkGo.post("https://api" +
                    ".ecgcloud.example/users/center/update")
                    .tag(null)
                    .upJson(bodyJsonString);
            postRequest.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传用户头像
     * @param callback
     * @param img
     */
    public static void upPhoto(StringCallback callback, File img) {

        // Here the header is turned into JSON and sent as a form field, and the image file goes as
        // a separate part named photo.
        Gson gson = new Gson();
        ReqUpdateInfoHead req = new ReqUpdateInfoHead();
        req.app_key = "a_psb";
        User.access_token = ACache.get(MyApplication.getInstance()).getAsString("access_token");
        req.session = User.access_token;
        req.v = "1.0";

        String bodyJsonString = gson.toJson(req);

        try {
            PostRequest postRequest = OkGo.post("https://api" +
                    ".ecgcloud.example/users/center/upload/head")
                    .tag(null)
                    .params("photo", img)
                    .params("head", bodyJsonString);
            postRequest.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
