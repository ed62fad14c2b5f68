/*
 * Response envelope whose ObjectBean holds int counts, rates and a score, unlike the string-valued
 * report beans. In the sample, avgRate 74 lies between minRate 69 and maxRate 79, and score is 92.
 */
package com.norvorix.ecg.model;

public class MachineReportDetailBeanV1 {


    /**
     * resultCode : 1
     * resultData : {"arrhythmia":0,"avgRate":74,"bradycardia":0,"maxRate":79,"minRate":69,"nsbeat":0,"nvbeat":0,"score":92,"tachycardia":0}
     * resultMsg : null
     */

    public String resultCode;
    public ObjectBean resultData;
    public String resultMsg;


    public static class ObjectBean {
        /**
         * arrhythmia : 0
         * avgRate : 74
         * bradycardia : 0
         * maxRate : 79
         * minRate : 69
         * nsbeat : 0
         * nvbeat : 0
         * score : 92
         * tachycardia : 0
         */

        public int arrhythmia;
        public int avgRate;
        public int bradycardia;
        public int maxRate;
        public int minRate;
        public int nsbeat;
        public int nvbeat;
        public int score;
        public int tachycardia;
    }
}
