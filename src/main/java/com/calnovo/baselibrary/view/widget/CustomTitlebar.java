package com.calnovo.baselibrary.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnovo.baselibrary.R;

/**
 * Title bar: a left button (icon), a centred title, a right button (icon or text) and a thin line
 * along the bottom. Built in code, so it can be added by BaseActivity or declared in a layout.
 * Title text sizes are in sp.
 */
public class CustomTitlebar extends RelativeLayout {

    private static final int BAR_HEIGHT_DP = 48;
    private static final int DEFAULT_TITLE_SP = 18;

    private ImageView ivLeft;
    private TextView tvTitle;
    private ImageView ivRight;
    private TextView tvRight;
    private View line;

    public CustomTitlebar(Context context) {
        this(context, null);
    }

    public CustomTitlebar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTitlebar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int barHeight = dp(BAR_HEIGHT_DP);
        setMinimumHeight(barHeight);
        setBackgroundColor(Color.WHITE);

        ivLeft = new ImageView(context);
        ivLeft.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams lpLeft = new LayoutParams(barHeight, barHeight);
        lpLeft.addRule(ALIGN_PARENT_LEFT);
        lpLeft.addRule(CENTER_VERTICAL);
        addView(ivLeft, lpLeft);

        ivRight = new ImageView(context);
        ivRight.setScaleType(ImageView.ScaleType.CENTER);
        ivRight.setVisibility(GONE);
        LayoutParams lpRight = new LayoutParams(barHeight, barHeight);
        lpRight.addRule(ALIGN_PARENT_RIGHT);
        lpRight.addRule(CENTER_VERTICAL);
        addView(ivRight, lpRight);

        tvRight = new TextView(context);
        tvRight.setGravity(Gravity.CENTER);
        tvRight.setPadding(dp(12), 0, dp(12), 0);
        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvRight.setTextColor(Color.parseColor("#333333"));
        tvRight.setVisibility(GONE);
        LayoutParams lpTvRight = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        lpTvRight.addRule(ALIGN_PARENT_RIGHT);
        lpTvRight.addRule(CENTER_VERTICAL);
        addView(tvRight, lpTvRight);

        tvTitle = new TextView(context);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TITLE_SP);
        tvTitle.setTextColor(Color.parseColor("#333333"));
        LayoutParams lpTitle = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        lpTitle.addRule(CENTER_IN_PARENT);
        lpTitle.leftMargin = barHeight;
        lpTitle.rightMargin = barHeight;
        addView(tvTitle, lpTitle);

        line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        LayoutParams lpLine = new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f)));
        lpLine.addRule(ALIGN_PARENT_BOTTOM);
        addView(line, lpLine);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dp(BAR_HEIGHT_DP), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Blue bar (the app's primary colour), white back arrow, white 18 sp title, no bottom line. */
    public void setTitleBarDefaultStyle() {
        setTitleBarBackground(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        setLeftIcon(R.drawable.return_white);
        setShow_left_button(true);
        setTitle_textColor(Color.WHITE);
        setTitleTextSize(DEFAULT_TITLE_SP);
        tvRight.setTextColor(Color.WHITE);
        setLineGone();
    }

    public void setTitleBarBackground(int color) {
        setBackgroundColor(color);
    }

    public void setLeftIcon(int resId) {
        ivLeft.setImageResource(resId);
    }

    public void setRightIcon(int resId) {
        ivRight.setImageResource(resId);
        ivRight.setVisibility(VISIBLE);
        tvRight.setVisibility(GONE);
    }

    public void setTitle_textColor(int color) {
        tvTitle.setTextColor(color);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /** @param size text size in sp */
    public void setTitleTextSize(int size) {
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setLeftListener(OnClickListener listener) {
        ivLeft.setOnClickListener(listener);
    }

    public void setRightListener(OnClickListener listener) {
        ivRight.setOnClickListener(listener);
    }

    public void setLineGone() {
        line.setVisibility(GONE);
    }

    public void setShow_left_button(boolean show) {
        ivLeft.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /** Shows a text button on the right (in place of the right icon). */
    public void setTvRight(String text, OnClickListener listener) {
        tvRight.setText(text);
        tvRight.setOnClickListener(listener);
        tvRight.setVisibility(VISIBLE);
        ivRight.setVisibility(GONE);
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
