/*
 * Plain data holder for one course row read by CourseListAdapter, where finishStatus picks the row
 * type and each action's actionVideo becomes a video URL.
 */
package com.norvorix.ecg.adapter;

import com.norvorix.ecg.model.Action;

import java.util.List;

public class CourseListBean {

     public String courceId;
     public String imageUrl;
     public String timeLabel;
     public int progress;
     public int resId;

     public String trainId;
     public String trainReportId;
     public String finishStatus;
     public String trainMsg;

     public List<Action> actions;
}
