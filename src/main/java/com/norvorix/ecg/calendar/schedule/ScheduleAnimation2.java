/*
 * Drives the month/week calendar switch as a 300 ms decelerating animation. On each frame the
 * Android animation framework calls applyTransformation, which pushes a fixed Y offset into the
 * layout's onCalendarScroll: positive when the state is OPEN, negated otherwise.
 */
package com.norvorix.ecg.calendar.schedule;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * 月视图和周视图切换动画
 */

public class ScheduleAnimation2 extends Animation {

    private ScheduleState mState; //动画状态

    private ScheduleLayoutNoList mScheduleLayoutNoList;


    /**
     * The same offset is sent on every frame whatever interpolatedTime is, so the total scroll
     * depends on how many frames run, not on the elapsed fraction.
     */
    private float mDistanceY; //每帧传给onCalendarScroll的Y轴偏移

    public ScheduleAnimation2(ScheduleLayoutNoList scheduleLayout, ScheduleState state, float distanceY) {
        mScheduleLayoutNoList = scheduleLayout;
        mState = state;
        mDistanceY = distanceY;
        setDuration(300);
        setInterpolator(new DecelerateInterpolator(1.5f));
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t){
        super.applyTransformation(interpolatedTime, t);

        if (mState == ScheduleState.OPEN) {
            mScheduleLayoutNoList.onCalendarScroll(mDistanceY);
        } else {
            //反方向滚动
            mScheduleLayoutNoList.onCalendarScroll(-mDistanceY);
        }
    }
}
