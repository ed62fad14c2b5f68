/*
 * Response envelope for one report: code, message and a ResultDataBean covering heart-beat
 * extremes, counts, score and profile data such as sex, height and weight. date, dateS and date1
 * sit on the envelope beside resultCode, not inside resultData.
 */
package com.norvorix.ecg.model;

public class HZReportBean {


    public String resultCode;
    public ResultDataBean resultData;
    public String resultMsg;
    public String date1;
    public String dateS;
    public String date;

    /**
     * Every field is a String, counts and heart rates included, so numeric use needs parsing
     * first.
     */
    public static class ResultDataBean {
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
    }
}
