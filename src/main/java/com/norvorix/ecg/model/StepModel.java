/*
 * Step record with HeadBean credentials, health score, step count and recordDate in yyyy-MM-dd
 * form, all strings.
 */
package com.norvorix.ecg.model;

public class StepModel {


    /**
     * recordDate : yyyy-MM-dd
     */

    public HeadBean head;
    public String healthScore;
    public String recordDate;
    public String stepNumber;

    public static class HeadBean {
        public String app_key;
        public String session;
    }
}
