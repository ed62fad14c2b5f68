/*
 * Response envelope with a string code and message, plus resultData whose datas list holds
 * ItemsBean entries with ids, report text, updater, update time and type.
 */
package com.norvorix.ecg.model;

import java.util.List;

public class AllReportBeanV1 {


    public String resultCode;
    public String resultMsg;
    public ResultData resultData;

    public static class ResultData {
        public List<ItemsBean> datas;
    }

    public static class ItemsBean {
        public String ho_id;
        public String ho_report;
        public String p_updateTime;
        public String p_updateUser;
        public String s_id;
        public String type;
    }
}
