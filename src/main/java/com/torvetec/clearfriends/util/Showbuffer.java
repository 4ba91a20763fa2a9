/*
 * Wraps one Dialog around an indeterminate ProgressBar tinted white or a fixed gold. The show
 * methods return this, so the caller can keep it and close it later.
 */
package com.torvetec.clearfriends.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ProgressBar;

/**
 * A loading dialog: showdialog and showdialoggolden show it and return it, closedialog closes it.
 */
public class Showbuffer {
    private Dialog dialog;

    public Showbuffer showdialog(Context context) {
        return show(context, Color.WHITE);
    }

    public Showbuffer showdialoggolden(Context context) {
        return show(context, Color.parseColor("#FFB87C26"));
    }

    private Showbuffer show(Context context, int color) {
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
        // The field holds only the latest dialog, so closedialog only reaches the one from the
        // most recent show.
        dialog = new Dialog(context);
        dialog.setContentView(progressBar);
        dialog.show();
        return this;
    }

    public void closedialog() {
        // Does nothing when no show has run or the dialog is already dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
