/*
 * Replacement of MagicIndicator's FragmentContainerHelper, written from this app's calls (MainActivity):
 * with fragments in a container instead of a ViewPager, handlePageSelected(index[, smooth]) makes the
 * page events a pager would make and hands them to the attached indicators. The selection is told at
 * once; the scroll from the old index to the new one is animated (smooth) or a single step.
 */
package net.lucode.hackware.magicindicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v4.view.ViewPager;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a page change into the events a ViewPager would send and passes each to every attached
 * indicator. mLastSelectedIndex starts at 0, so a first selection of 0, or any repeat, sends
 * nothing. A smooth move from 0 to 2 sends SETTLING, selected 2, scrolled frames along 0..2 over
 * 150 ms, then scrolled(2, 0) and IDLE unless cancelled.
 */
public class FragmentContainerHelper {

    private static final int DURATION = 150;

    private final List<MagicIndicator> mMagicIndicators = new ArrayList<>();
    private ValueAnimator mScrollAnimator;
    private int mLastSelectedIndex;

    public FragmentContainerHelper() {
    }

    public void attachMagicIndicator(MagicIndicator magicIndicator) {
        mMagicIndicators.add(magicIndicator);
    }

    public void handlePageSelected(int selectedIndex) {
        handlePageSelected(selectedIndex, true);
    }

    public void handlePageSelected(int selectedIndex, boolean smooth) {
        if (mLastSelectedIndex == selectedIndex) {
            return;
        }
        if (mScrollAnimator != null && mScrollAnimator.isRunning()) {
            mScrollAnimator.cancel();
        }
        final int from = mLastSelectedIndex;
        final int to = selectedIndex;
        mLastSelectedIndex = selectedIndex;
        if (smooth) {
            dispatchPageScrollStateChanged(ViewPager.SCROLL_STATE_SETTLING);
            dispatchPageSelected(to);
            mScrollAnimator = ValueAnimator.ofFloat(from, to);
            mScrollAnimator.setDuration(DURATION);
            mScrollAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    dispatchScrollTo((Float) animation.getAnimatedValue());
                }
            });
            mScrollAnimator.addListener(new AnimatorListenerAdapter() {
                private boolean canceled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    canceled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!canceled) {
                        dispatchPageScrolled(to, 0f, 0);
                        dispatchPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
                    }
                }
            });
            mScrollAnimator.start();
        } else {
            dispatchPageSelected(to);
            dispatchPageScrolled(to, 0f, 0);
            dispatchPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        }
    }

    private void dispatchScrollTo(float value) {
        int position = (int) Math.floor(value);
        dispatchPageScrolled(position, value - position, 0);
    }

    private void dispatchPageSelected(int pageIndex) {
        for (MagicIndicator magicIndicator : mMagicIndicators) {
            magicIndicator.onPageSelected(pageIndex);
        }
    }

    private void dispatchPageScrollStateChanged(int state) {
        for (MagicIndicator magicIndicator : mMagicIndicators) {
            magicIndicator.onPageScrollStateChanged(state);
        }
    }

    private void dispatchPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        for (MagicIndicator magicIndicator : mMagicIndicators) {
            magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }
}
