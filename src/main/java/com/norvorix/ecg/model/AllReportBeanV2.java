/*
 * Response envelope whose resultData carries both a nested dataList of sendId/createTime items and
 * a separate list of integers.
 */
package com.norvorix.ecg.model;

import java.util.List;

public class AllReportBeanV2 {


    public String resultCode;
    public String resultMsg;
    public ResultData resultData;

    public static class ResultData {
        public DataList dataList;
        public List<Integer> data;
    }

    public static class DataList {
        public List<ItemsBean> datas;
    }

    public static class ItemsBean {
        public String sendId;
        public String createTime;
    }
}
