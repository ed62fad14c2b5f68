package com.calnovo.baselibrary.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calnovo.baselibrary.view.widget.CustomTitlebar;

/**
 * Base of every screen. When {@link #isShowTitleBar()} is true, setContentView puts a
 * {@link CustomTitlebar} above the given content, so {@link #mCustomTitlebar} is ready right after
 * setContentView returns; otherwise it stays null. {@link #setStatusBar()} runs once the content is
 * set.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** This screen itself, for the callers that need a Context or an Activity. */
    protected AppCompatActivity activity = this;

    /** The title bar above the content; null when isShowTitleBar() is false. */
    protected CustomTitlebar mCustomTitlebar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Whether this screen shows the title bar above its content. Screens that draw their own bar
     * return false.
     */
    protected boolean isShowTitleBar() {
        return true;
    }

    /**
     * Styles the status bar; called after the content is set. By default the status bar keeps the
     * theme's colour.
     */
    protected void setStatusBar() {
    }

    @Override
    public void setContentView(int layoutResID) {
        if (isShowTitleBar()) {
            LinearLayout root = newRootWithTitleBar();
            View content = LayoutInflater.from(this).inflate(layoutResID, root, false);
            root.addView(content, contentParams(content.getLayoutParams()));
            super.setContentView(root);
        } else {
            mCustomTitlebar = null;
            super.setContentView(layoutResID);
        }
        setStatusBar();
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, view.getLayoutParams() != null ? view.getLayoutParams()
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (isShowTitleBar()) {
            LinearLayout root = newRootWithTitleBar();
            root.addView(view, contentParams(params));
            super.setContentView(root);
        } else {
            mCustomTitlebar = null;
            super.setContentView(view, params);
        }
        setStatusBar();
    }

    /** A vertical layout holding a new title bar; the content goes below it. */
    private LinearLayout newRootWithTitleBar() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mCustomTitlebar = new CustomTitlebar(this);
        root.addView(mCustomTitlebar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /** The content fills the room left under the title bar unless it asks for a fixed height. */
    private static LinearLayout.LayoutParams contentParams(ViewGroup.LayoutParams params) {
        LinearLayout.LayoutParams lp = params instanceof ViewGroup.MarginLayoutParams
                ? new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) params)
                : new LinearLayout.LayoutParams(params);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            lp.height = 0;
            lp.weight = 1f;
        }
        return lp;
    }
}
