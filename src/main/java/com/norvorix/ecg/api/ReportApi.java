/*
 * Wraps the ECG report, upload and step-record endpoints as static asynchronous calls whose raw
 * replies go straight to the caller's StringCallback. Each method first reloads the access token
 * from ACache into User.access_token. The cached token stored at login is therefore what gets
 * sent, and the static field is overwritten on every call. The requests come in three shapes.
 * upLoadStatic and updateSendRecord are form POSTs with a JSON head field. The list and report
 * queries are GETs that split the header into h_app_key, h_session and h_v query parameters.
 * postStep is a POST whose whole body is JSON with the head nested inside.
 */
package com.norvorix.ecg.api;

import android.text.TextUtils;

import com.norvorix.ecg.MyApplication;
import com.norvorix.ecg.device.DevManager;
import com.norvorix.ecg.model.StepModel;
import com.norvorix.ecg.model.User;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.calnovo.baselibrary.util.ACache;

import java.io.File;

public class ReportApi {

    /**
     * The file goes as a form part next to the head JSON and the device MAC. Because sign is null,
     * Gson leaves it out of head.
     */
    public static void upLoadStatic(StringCallback callback, File file) {
        try {
            Gson gson = new Gson();
            com.norvorix.ecg.model.login.ReqChangePasswordHead head = new com.norvorix.ecg.model.login.ReqChangePasswordHead();
            head.app_key = "a_psb";
            head.sign = null;
            User.access_token = ACache.get(MyApplication.getInstance()).getAsString
                    ("access_token");
            head.session = User.access_token;
            head.v = "1.0";
            String bodyJsonString = gson.toJson(head);
            String deviceMac;
            // The MAC bound in DevManager is used when it is non-empty. Otherwise the value cached
            // under mac is used. For example, after a restart with no device bound yet in this
            // session, the cached MAC from earlier is sent. When neither is present, whatever the
            // cache returns is sent.
            if (TextUtils.isEmpty(DevManager.getInstance().getBindMac())) {
                deviceMac = ACache.get(MyApplication.getInstance()).getAsString
                        ("mac");
            } else {
                deviceMac = DevManager.getInstance().getBindMac();
            }
            PostRequest postRequest = OkGo.post("https://api" +
                    ".ecgcloud.example/bmholter/data/upload")
                    .tag(null)
                    .params("file", file)
                    .params("head", bodyJsonString)
                    .params("deviceMac", deviceMac);
            postRequest.execute(callback);
        } catch (Exception e) {
            // As in LoginApi, this catch only covers building and queueing; network failures
            // arrive through the callback.
            e.printStackTrace();
        }
    }

    //更新发送记录
    public static void updateSendRecord(StringCallback callback, String sendId, String status) {
        // sendId and status are sent unchanged as form fields, next to the same kind of head JSON
        // that upLoadStatic sends.
        try {
            Gson gson = new Gson();
            com.norvorix.ecg.model.login.ReqChangePasswordHead head = new com.norvorix.ecg.model.login.ReqChangePasswordHead();
            head.app_key = "a_psb";
            head.sign = null;
            User.access_token = ACache.get(MyApplication.getInstance()).getAsString
                    ("access_token");
            head.session = User.access_token;
            head.v = "1.0";
            String bodyJsonString = gson.toJson(head);
            PostRequest postRequest = OkGo.post("https://api" +
                    ".ecgcloud.example/bmholter/report/updateSendRecord")
                    .tag(null)
                    .params("sendId", sendId)
                    .params("status", status)
                    .params("head", bodyJsonString);
            postRequest.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //动态心率列表
    public static void dynamicreportlist(StringCallback callback, String currPage, String pageSize) {
        // The paging values are strings sent unchanged. For example, currPage "1" and pageSize
        // "20" become currPage=1 and pageSize=20 in the query. The method does not check that they
        // are numbers.
        try {
            String h_app_key = "a_psb";
            User.access_token = ACache.get(MyApplication.getInstance())
                    .getAsString("access_token");
            String h_session = User.access_token;
            String h_v = "1.0";


            GetRequest getRequest = OkGo.get("https://api" +
                    ".ecgcloud.example/bmholter/report/dynamicreportlist")
                    .tag(null)
                    .params("currPage", currPage)
                    .params("pageSize", pageSize)
                    .params("h_app_key", h_app_key)
                    .params("h_session", h_session)
                    .params("h_v", h_v);
            getRequest.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //实时/历史动态，分页频段列表
    public static void getreportbypage(StringCallback callback, String currPage, String pageSize) {
        // Same query shape as dynamicreportlist; only the path differs.
        try {
            String h_app_key = "a_psb";

            User.access_token = ACache.get(MyApplication.getInstance()).getAsString("access_token");

            String h_session = User.access_token;
            String h_v = "1.0";
            GetRequest getRequest = OkGo.get("https://api" +
                    ".ecgcloud.example/bmholter/report/getreportbypage")
                    .tag(null)
                    .params("currPage", currPage)
                    .params("pageSize", pageSize)
                    .params("h_app_key", h_app_key)
                    .params("h_session", h_session)
                    .params("h_v", h_v)
            ;
            getRequest.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据id查询报告
     *
     * @param callback
     * @param ho_id
     */
    public static void showReport(StringCallback callback, String ho_id) {
        // Looks up a single report by ho_id, with no paging parameters.
        try {
            String h_app_key = "a_psb";

            User.access_token = ACache.get(MyApplication.getInstance()).getAsString("access_token");

            String h_session = User.access_token;
            String h_v = "1.0";
            GetRequest getRequest = OkGo.get("https://api" +
                    ".ecgcloud.example/bmholter/display/showReport")
                    .tag(null)
                    .params("ho_id", ho_id)
                    .params("h_app_key", h_app_key)
                    .params("h_session", h_session)
                    .params("h_v", h_v)
            ;
            getRequest.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //实时/历史动态，日期列表
    public static void getreportbydate(StringCallback callback, String date, String currPage,
                                       String pageSize) {
        // The date string is sent in whatever format the caller gives; the method does not parse
        // or check it.
        try {
            String h_app_key = "a_psb";

            User.access_token = ACache.get(MyApplication.getInstance()).getAsString("access_token");
            String h_session = User.access_token;
            String h_v = "1.0";
            GetRequest getRequest = OkGo.get("https://api" +
                    ".ecgcloud.example/bmholter/report/getreportbydate")
                    .tag(null)
                    .params("date", date)
                    .params("h_app_key", h_app_key)
                    .params("h_session", h_session)
                    .params("pageSize", pageSize)
                    .params("currPage", currPage)
                    .params("h_v", h_v)
            ;
            getRequest.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 静息心电列表
     *
     * @param callback
     * @param currPage
     * @param pageSize
     */
    public static void staticidlist(StringCallback callback, String currPage, String pageSize) {
        // Takes the same paging parameters as staticreportlist but requests a different path.
        try {
            String h_app_key = "a_psb";
            User.access_token = ACache.get(MyApplication.getInstance()).getAsString("access_token");
            String h_session = User.access_token;
            String h_v = "1.0";
            GetRequest getRequest = OkGo.get("https://api" +
                    ".ecgcloud.example/bmholter/report/staticidlist")
                    .tag(null)
                    .params("currPage", currPage)
                    .params("pageSize", pageSize)
                    .params("h_app_key", h_app_key)
                    .params("h_session", h_session)
                    .params("h_v", h_v)
            ;
            getRequest.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 静息心电列表
     *
     * @param callback
     * @param currPage
     * @param pageSize
     */
    public static void staticreportlist(StringCallback callback, String currPage, String pageSize) {
        // Same parameters as staticidlist; only the path differs.
        try {
            String h_app_key = "a_psb";
            User.access_token = ACache.get(MyApplication.getInstance()).getAsString("access_token");

            String h_session = User.access_token;
            String h_v = "1.0";
            GetRequest getRequest = OkGo.get("https://api" +
                    ".ecgcloud.example/bmholter/report/staticreportlist")
                    .tag(null)
                    .params("currPage", currPage)
                    .params("pageSize", pageSize)
                    .params("h_app_key", h_app_key)
                    .params("h_session", h_session)
                    .params("h_v", h_v)
            ;
            getRequest.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 某一天的静息心电信息列表
     *
     * @param callback
     * @param currPage
     * @param pageSize
     */
    public static void dayStaticreportlist(StringCallback callback, String date, String currPage,
                                           String pageSize) {
        // The parameters are renamed on the way out: currPage is sent as page and pageSize as
        // size. For example, currPage "2" and pageSize "10" with a date produce page=2, size=10
        // and that date. Callers must keep passing the date first.
        try {
            String h_app_key = "a_psb";
            User.access_token = ACache.get(MyApplication.getInstance()).getAsString("access_token");
            String h_session = User.access_token;
            String h_v = "1.0";
            GetRequest getRequest = OkGo.get("https://api" +
                    ".ecgcloud" +
                    ".example/bmholter/ga/reportList")
                    .tag(null)
                    .params("page", currPage)
                    .params("size", pageSize)
                    .params("h_app_key", h_app_key)
                    .params("h_session", h_session)
                    .params("h_v", h_v)
                    .params("date", date)
            ;
            getRequest.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询最后一次上传的心电报告
     *
     * @param callback
     */
    public static void lastStaticreportlist(StringCallback callback) {
        // Calls the same reportList path as dayStaticreportlist but sends no page, size or date.
        // There is no try here, so any exception while the request is built reaches the caller.
        String h_app_key = "a_psb";
        User.access_token = ACache.get(MyApplication.getInstance()).getAsString("access_token");

        String h_session = User.access_token;
        String h_v = "1.0";
        GetRequest getRequest = OkGo.get("https://api" +
                ".ecgcloud" +
                ".example/bmholter/ga/reportList")
                .tag(null)
                .params("h_app_key", h_app_key)
                .params("h_session", h_session)
                .params("h_v", h_v);
        getRequest.execute(callback);
    }

    /**
     * 按日期查询心率平均值
     *
     * @param callback
     * @param endDate
     * @param startDate
     */
    public static void dateHrreportlist(StringCallback callback, String endDate, String
            startDate) {
        // The argument order is endDate before startDate, so callers must pass the end date first;
        // both are sent unchanged.
        try {
            String h_app_key = "a_psb";
            User.access_token = ACache.get(MyApplication.getInstance()).getAsString("access_token");

            String h_session = User.access_token;
            String h_v = "1.0";
            GetRequest getRequest = OkGo.get("https://api" +
                    ".ecgcloud" +
                    ".example/bmholter/ga/hbList")
                    .tag(null)
                    .params("h_app_key", h_app_key)
                    .params("h_session", h_session)
                    .params("h_v", h_v)
                    .params("endDate", endDate)
                    .params("startDate", startDate);
            getRequest.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 健康总结报告
     *
     * @param callback
     * @param endDate
     * @param startDate
     */
    public static void hzreportlist(StringCallback callback, String endDate, String startDate) {
        // Same date parameters and the same end-before-start argument order as dateHrreportlist.
        try {
            String h_app_key = "a_psb";
            User.access_token = ACache.get(MyApplication.getInstance()).getAsString("access_token");
            String h_session = User.access_token;
            String h_v = "1.0";
            GetRequest getRequest = OkGo.get("https://api" +
                    ".ecgcloud" +
                    ".example/bmholter/ga/userReport")
                    .tag(null)
                    .params("h_app_key", h_app_key)
                    .params("h_session", h_session)
                    .params("h_v", h_v)
                    .params("endDate", endDate)
                    .params("startDate", startDate)
            ;
            getRequest.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 健康总结报告 传递type
     *
     * @param callback
     * @param endDate
     * @param startDate
     * @param type
     */
    public static void alertDetialReportlist(StringCallback callback, String endDate,
                                             String startDate, String type) {
        // type is joined onto the path, not sent as a query parameter. A type of t1 makes t1 the
        // last path segment after userReport. The text is not encoded, so a slash inside type adds
        // another path segment.
        try {
            String h_app_key = "a_psb";
            User.access_token = ACache.get(MyApplication.getInstance()).getAsString("access_token");
            String h_session = User.access_token;
            String h_v = "1.0";
            GetRequest getRequest = OkGo.get("https://api" +
                    ".ecgcloud" +
                    ".example/bmholter/ga/userReport/" + type)
                    .tag(null)
                    .params("h_app_key", h_app_key)
                    .params("h_session", h_session)
                    .params("h_v", h_v)
                    .params("endDate", endDate)
                    .params("startDate", startDate)
            ;
            getRequest.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 静息心电报告
     *
     * @param callback
     * @param s_id
     */
    public static void staticreport(StringCallback callback, String s_id) {
        // Looks up one resting report by s_id with the usual split header parameters.
        try {
            String h_app_key = "a_psb";

            User.access_token = ACache.get(MyApplication.getInstance()).getAsString("access_token");
            String h_session = User.access_token;
            String h_v = "1.0";
            GetRequest getRequest = OkGo.get("https://api" +
                    ".ecgcloud.example/bmholter/report/staticreport")
                    .tag(null)
                    .params("s_id", s_id)
                    .params("h_app_key", h_app_key)
                    .params("h_session", h_session)
                    .params("h_v", h_v)
            ;
            getRequest.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other POSTs here, the whole StepModel is sent as the JSON body with upJson, with
     * head nested inside. The score, date and step count all travel as strings.
     */
    public static void postStep(StringCallback callback, String healthScore, String recordDate,
                                String
                                        stepNumber) {
        try {
            String h_app_key = "a_psb";

            User.access_token = ACache.get(MyApplication.getInstance()).getAsString("access_token");

            String h_session = User.access_token;
            StepModel model = new StepModel();
            model.head = new StepModel.HeadBean();
            model.head.app_key = h_app_key;
            model.head.session = h_session;
            model.healthScore = healthScore;
            model.recordDate = recordDate;
            model.stepNumber = stepNumber;
            Gson gson = new Gson();
            PostRequest postRequest = OkGo.post("https://api" +
                    ".ecgcloud" +
                    ".example/bmholter/ga/stepRecord")
                    .tag(null)
                    .upJson(gson.toJson(model));
            postRequest.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
