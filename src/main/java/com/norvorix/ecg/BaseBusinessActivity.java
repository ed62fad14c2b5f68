/*
 * Gives business screens a set of ready-made title bar styles on top of the base library's
 * activity. Each helper first checks the inherited mCustomTitlebar for null. It then pushes a
 * fixed background, left icon, title colour, title text and usually a text size into the title
 * bar. The left button is wired either to finish the current activity or to a caller's listener.
 * Nothing is stored in this class, so a second helper call overwrites what the first set, but
 * effects it does not touch, such as setLineGone or setShow_left_button(false), stay as the
 * earlier call left them.
 */
package com.norvorix.ecg;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.calnovo.baselibrary.base.BaseActivity;
import com.calnovo.baselibrary.util.DisplayUtil;

/**
 * Abstract, so it is used only through subclasses; mCustomTitlebar and activity are not declared
 * here and come from BaseActivity.
 */
public abstract class BaseBusinessActivity extends BaseActivity {
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * 有返回按钮，标题栏背白色
     *
     * @param title
     */
    protected void setTitleBar(String title) {
        // When the base activity supplies no title bar, this and every sibling helper do nothing
        // rather than throw.
        if (mCustomTitlebar != null) {
            mCustomTitlebar.setTitleBarBackground(Color.WHITE);
            mCustomTitlebar.setLeftIcon(R.drawable.ic_left);
            // parseColor reads a six-digit hex string as opaque, so "#333333" becomes 0xFF333333,
            // a dark grey shared by the dark-text variants on white or transparent bars.
            mCustomTitlebar.setTitle_textColor(Color.parseColor("#333333"));
            mCustomTitlebar.setTitle(title);
            // The size is the sp2px result for 18, recomputed on each call from the activity, so
            // every variant that sets it gets the same title size; setTitleBarAndRightText and
            // setTitleBarAndRightImg do not set it.
            mCustomTitlebar.setTitleTextSize(DisplayUtil.sp2px(activity, 18));
            // Default back behaviour: the left button just finishes the hosting activity,
            // returning to whatever is below it in the back stack.
            mCustomTitlebar.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    /**
     * Same white style, but the left button runs the caller's listener instead of finishing, so a
     * caller that wants the screen closed must call finish itself.
     */
    protected void setTitleBar(String title, View.OnClickListener onClickListener) {
        if (mCustomTitlebar != null) {
            mCustomTitlebar.setTitleBarBackground(Color.WHITE);
            mCustomTitlebar.setLeftIcon(R.drawable.ic_left);
            mCustomTitlebar.setTitle_textColor(Color.parseColor("#333333"));
            mCustomTitlebar.setTitle(title);
            mCustomTitlebar.setTitleTextSize(DisplayUtil.sp2px(activity, 18));
            mCustomTitlebar.setLeftListener(onClickListener);
        }
    }

    /**
     * Red variant: the background is always #dd4b39 (0xFFDD4B39) whatever is passed; color only
     * sets the title text, and resLeft is the drawable id for the left icon.
     */
    protected void setTitleBar(String title, int resLeft, int color) {
        if (mCustomTitlebar != null) {
            mCustomTitlebar.setTitleBarBackground(Color.parseColor("#dd4b39"));
            mCustomTitlebar.setLeftIcon(resLeft);
            mCustomTitlebar.setTitle_textColor(color);
            // Unlike the white variants, this one calls setLineGone.
            mCustomTitlebar.setLineGone();
            mCustomTitlebar.setTitle(title);
            mCustomTitlebar.setTitleTextSize(DisplayUtil.sp2px(activity, 18));
            mCustomTitlebar.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();

                }
            });
        }
    }

    /**
     * 无返回按钮，标题栏变透明
     *
     * @param title
     */
    protected void setTitleBarTrans(String title) {
        if (mCustomTitlebar != null) {
            mCustomTitlebar.setTitleBarBackground(Color.TRANSPARENT);
            mCustomTitlebar.setLeftIcon(R.drawable.ic_left);
            // The left icon and finish listener are still installed although false is passed to
            // setShow_left_button, so if that flag is turned back on elsewhere the button already
            // finishes the activity.
            mCustomTitlebar.setShow_left_button(false);
            mCustomTitlebar.setTitle_textColor(Color.parseColor("#333333"));
            mCustomTitlebar.setTitle(title);
            mCustomTitlebar.setTitleTextSize(DisplayUtil.sp2px(activity, 18));
            mCustomTitlebar.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    /**
     * 无返回按钮，标题栏变透明,白色文本
     *
     * @param title
     */
    protected void setTitleBarTrans1(String title) {
        if (mCustomTitlebar != null) {
            mCustomTitlebar.setTitleBarBackground(Color.TRANSPARENT);
            mCustomTitlebar.setLeftIcon(R.drawable.ic_left);
            mCustomTitlebar.setShow_left_button(false);
            // Differs from setTitleBarTrans only in white title text and the setLineGone call.
            mCustomTitlebar.setTitle_textColor(Color.WHITE);
            mCustomTitlebar.setTitle(title);
            mCustomTitlebar.setLineGone();
            mCustomTitlebar.setTitleTextSize(DisplayUtil.sp2px(activity, 18));
            mCustomTitlebar.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    /**
     * Transparent, white-text bar whose left button (return_blue icon) still finishes the
     * activity; the caller's listener is attached only to the right side, and no right icon or
     * text is set here.
     */
    protected void setTitleBarTrans2(String title, View.OnClickListener monClickListener) {
        if (mCustomTitlebar != null) {
            mCustomTitlebar.setTitleBarBackground(Color.TRANSPARENT);
            mCustomTitlebar.setLeftIcon(R.drawable.return_blue);
            mCustomTitlebar.setTitle_textColor(Color.WHITE);
            mCustomTitlebar.setTitle(title);
            mCustomTitlebar.setLineGone();
            mCustomTitlebar.setTitleTextSize(DisplayUtil.sp2px(activity, 18));
            mCustomTitlebar.setRightListener(monClickListener);
            mCustomTitlebar.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    /**
     * Same settings as setTitleBarTrans except for a white instead of transparent background.
     */
    protected void setTitleBarNoLeft(String title) {
        if (mCustomTitlebar != null) {
            mCustomTitlebar.setTitleBarBackground(Color.WHITE);
            mCustomTitlebar.setLeftIcon(R.drawable.ic_left);
            mCustomTitlebar.setShow_left_button(false);
            mCustomTitlebar.setTitle_textColor(Color.parseColor("#333333"));
            mCustomTitlebar.setTitle(title);
            mCustomTitlebar.setTitleTextSize(DisplayUtil.sp2px(activity, 18));
            mCustomTitlebar.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });

        }
    }

    /**
     * 标题栏设置右边按钮
     *
     * @param title
     */
    protected void setTitleBarAndRightText(String title, String rightText, View.OnClickListener monClickListener) {
        // Uses Color.BLUE with a black title and the ic_back icon; no text size or setLineGone
        // call, so those keep whatever state the bar already had.
        if (mCustomTitlebar != null) {
            mCustomTitlebar.setTitleBarBackground(Color.BLUE);
            mCustomTitlebar.setLeftIcon(R.drawable.ic_back);
            mCustomTitlebar.setTitle_textColor(Color.BLACK);
            mCustomTitlebar.setTitle(title);
            mCustomTitlebar.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();

                }
            });
            // Set last, after the left finish listener: the right side shows rightText and runs
            // the caller's listener.
            mCustomTitlebar.setTvRight(rightText, monClickListener);
        }
    }

    /**
     * Titlebar左右使用图标
     *
     * @param title
     */
    protected void setTitleBarAndRightImg(String title, View.OnClickListener lonClickListener, View.OnClickListener ronClickListener) {
        // Neither button gets a default action: both listeners come straight from the caller, with
        // ic_biao on the left and ic_can on the right.
        if (mCustomTitlebar != null) {
            mCustomTitlebar.setTitleBarBackground(Color.WHITE);
            mCustomTitlebar.setLeftIcon(R.drawable.ic_biao);
            mCustomTitlebar.setRightIcon(R.drawable.ic_can);
            mCustomTitlebar.setTitle_textColor(Color.BLACK);
            mCustomTitlebar.setTitle(title);
            mCustomTitlebar.setLeftListener(lonClickListener);
                mCustomTitlebar.setRightListener(ronClickListener);
        }
    }


    /**
     * Forwards to BaseActivity unchanged; a subclass overriding it should keep the super call so
     * the base class still receives every result.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
