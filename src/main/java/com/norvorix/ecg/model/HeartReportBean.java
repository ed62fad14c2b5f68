/*
 * Response envelope whose resultData holds only the max and min heart beat strings; DataList and
 * ItemsBean are declared here, but no field of this class refers to them.
 */
package com.norvorix.ecg.model;

import java.util.List;

public class HeartReportBean {


    public String resultCode;
    public String resultMsg;
    public ResultData resultData;

    public static class ResultData {
        public String maxHeartBeat;
        public String minHeartBeat;
    }

    public static class DataList {
        public List<ItemsBean> datas;
    }

    public static class ItemsBean {
        public String sendId;
        public String createTime;
    }


}
