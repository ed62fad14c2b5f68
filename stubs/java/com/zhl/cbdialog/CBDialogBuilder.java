/*
 * Replacement of CBDialog's CBDialogBuilder, written from this app's calls (MainActivity, UpdateMgr,
 * ECGMonitorFragment, jpush/NotiMrg): a Dialog made from the caller's layout, which may hold the views
 * dialog_title, dialog_message (TextViews), dialog_posi_btn, dialog_neg_btn (buttons) and
 * dialog_btnlayout (the button row). The builder owns one Dialog, made in the constructor; the setters
 * act on it and create() returns it, sized to the given share of the screen width, placed by
 * setDialoglocation and animated by setDialogAnimation. Both buttons dismiss the dialog unless the caller
 * sets its own click listener after create(). The caller's layout decides which buttons it shows.
 */
package com.zhl.cbdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class CBDialogBuilder {

    public static final int DIALOG_LOCATION_TOP = 12;
    public static final int DIALOG_LOCATION_CENTER = 10;
    public static final int DIALOG_LOCATION_BOTTOM = 11;

    public static final int DIALOG_ANIM_NORMAL = 0;
    public static final int DIALOG_ANIM_SLID_BOTTOM = 1;

    private final Context context;
    private final Dialog dialog;
    private final View root;
    private final float widthFactor;
    private final TextView titleView;
    private final TextView messageView;
    private final View positiveButton;
    private final View negativeButton;
    private final String resPackage;
    private int location = DIALOG_LOCATION_CENTER;
    private int animation = DIALOG_ANIM_NORMAL;

    public CBDialogBuilder(Context context, int layoutRes, float widthFactor) {
        this.context = context;
        this.widthFactor = widthFactor;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        resPackage = context.getResources().getResourcePackageName(layoutRes);
        root = LayoutInflater.from(context).inflate(layoutRes, null);
        dialog.setContentView(root);
        titleView = idView(root, "dialog_title") instanceof TextView ? (TextView) idView(root, "dialog_title") : null;
        messageView = idView(root, "dialog_message") instanceof TextView ? (TextView) idView(root, "dialog_message") : null;
        positiveButton = idView(root, "dialog_posi_btn");
        negativeButton = idView(root, "dialog_neg_btn");
    }

    /** The ids are looked up by name in the package of the given layout. */
    private View idView(View parent, String name) {
        int id = context.getResources().getIdentifier(name, "id", resPackage);
        return id == 0 ? null : parent.findViewById(id);
    }

    public CBDialogBuilder setTouchOutSideCancelable(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /**
     * true shows a cancel button the layout hides; false leaves the layout's own choice.
     */
    public CBDialogBuilder showCancelButton(boolean show) {
        if (show && negativeButton != null) {
            negativeButton.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /** DIALOG_LOCATION_TOP, _CENTER (10) or _BOTTOM. */
    public CBDialogBuilder setDialoglocation(int location) {
        this.location = location;
        return this;
    }

    /** A CharSequence or a string resource id; null hides the title. */
    public CBDialogBuilder setTitle(Object title) {
        setText(titleView, title);
        return this;
    }

    /** A CharSequence or a string resource id; null hides the message. */
    public CBDialogBuilder setMessage(Object message) {
        setText(messageView, message);
        return this;
    }

    /** colorRes: a colour resource (R.color.*), as the callers pass. */
    public CBDialogBuilder setMessageTextColor(int colorRes) {
        if (messageView != null) {
            messageView.setTextColor(ContextCompat.getColor(context, colorRes));
        }
        return this;
    }

    public CBDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public CBDialogBuilder setConfirmButtonText(String text) {
        if (positiveButton instanceof TextView) {
            ((TextView) positiveButton).setText(text);
        }
        return this;
    }

    /** DIALOG_ANIM_NORMAL or DIALOG_ANIM_SLID_BOTTOM (slides in from the bottom). */
    public CBDialogBuilder setDialogAnimation(int animation) {
        this.animation = animation;
        return this;
    }

    public Dialog create() {
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        if (positiveButton != null) {
            positiveButton.setOnClickListener(dismiss);
        }
        if (negativeButton != null) {
            negativeButton.setOnClickListener(dismiss);
        }
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            window.setLayout((int) (dm.widthPixels * widthFactor), ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams lp = window.getAttributes();
            if (location == DIALOG_LOCATION_TOP) {
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else if (location == DIALOG_LOCATION_BOTTOM) {
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            } else {
                lp.gravity = Gravity.CENTER;
            }
            window.setAttributes(lp);
            if (animation == DIALOG_ANIM_SLID_BOTTOM) {
                window.setWindowAnimations(android.R.style.Animation_InputMethod);
            }
        }
        return dialog;
    }

    private void setText(TextView view, Object text) {
        if (view == null) {
            return;
        }
        if (text == null) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        if (text instanceof Integer) {
            view.setText((Integer) text);
        } else {
            view.setText(text.toString());
        }
    }
}
