/*
 * Builds a themed dialog whose only content is an animated frame image, used as a loading
 * indicator. The nested Builder keeps an activity, inflates the dialog_stone layout, starts the
 * image's frame animation and adds the view as wrap-content content. The boolean create variant
 * can also make the back key close the dialog and finish the activity. The returned dialog is not
 * shown; callers call show themselves.
 */
package com.calnovo.baselibrary.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calnovo.baselibrary.R;

public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public ProgressDialog(Context context) {
        super(context);

    }

    public static class Builder {
        private Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;

        }

        /**
         * Each call makes a new dialog with a fresh inflated view, so one Builder can produce
         * several independent dialogs.
         */
        public ProgressDialog create() {
            // instantiate the dialog with the custom Theme
            final ProgressDialog dialog = new ProgressDialog(activity, R.style.Dialog);
            View catProgressbar;
            LayoutInflater inflater = LayoutInflater.from(activity);
            // The view is inflated without a parent, so its size comes from the layout params
            // passed to addContentView.
            catProgressbar = inflater.inflate(R.layout.dialog_stone, null);
            ImageView stone = catProgressbar.findViewById(R.id.stone);
            // The cast needs the stone ImageView's drawable to be an AnimationDrawable; any other
            // drawable makes create throw ClassCastException.
            AnimationDrawable animationDrawable = (AnimationDrawable) stone.getDrawable();
            animationDrawable.start();
            dialog.addContentView(catProgressbar, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }


        /**
         * With false this works like create(); with true it adds the back-key listener.
         */
        public ProgressDialog create(final boolean isFinishActivity) {
            // instantiate the dialog with the custom Theme
            final ProgressDialog dialog = new ProgressDialog(activity, R.style.Dialog);
            View catProgressbar;
            LayoutInflater inflater = LayoutInflater.from(activity);
            catProgressbar = inflater.inflate(R.layout.dialog_stone, null);
            ImageView stone = catProgressbar.findViewById(R.id.stone);
            AnimationDrawable animationDrawable = (AnimationDrawable) stone.getDrawable();
            animationDrawable.start();
            if (isFinishActivity) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only a non-repeated back event acts, so holding the key down does not
                        // repeat the dismiss and finish.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                            dialog.dismiss();
                            activity.finish();
                        }
                        // Returning false leaves the event unconsumed, so the dialog's own key
                        // handling still runs after this listener.
                        return false;
                    }
                });
            }
            dialog.addContentView(catProgressbar, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }
}
