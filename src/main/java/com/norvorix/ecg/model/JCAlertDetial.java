/*
 * Paged response: resultData gives a total and a list of DatasBean entries. Each entry has the
 * same string fields as HZReportBean's ResultDataBean, plus createTime.
 */
package com.norvorix.ecg.model;

import java.util.List;

public class JCAlertDetial {


    public String resultCode;
    public String resultMsg;
    public ResultDataBean resultData;

    /**
     * total is an int set independently of datas, so it need not equal datas.size(); every field
     * inside an entry is a string and needs parsing before numeric use.
     */
    public static class ResultDataBean {
        public int total;
        public List<DatasBean> datas;

        public static class DatasBean {
            public String bradycardia;
            public String count;
            public String fc;
            public String height;
            public String id;
            public String maxHeartBeat;
            public String minHeartBeat;
            public String nickname;
            public String nsBeat;
            public String nvBeat;
            public String rontOne;
            public String rontTwo;
            public String rvot;
            public String score;
            public String sendId;
            public String sex;
            public String sss;
            public String ssxTrigeminy;
            public String ssxBigeminy;
            public String sszOne;
            public String sszTwo;
            public String tachycardia;
            public String ssBigeminy;
            public String ssTrigeminy;
            public String userId;
            public String weight;
            public String createTime;
        }
    }
}
