/*
 * Shows the text in a confirmation dialog; confirming sends it as plain text through a chooser,
 * and cancelling calls the listener.
 */
package com.torvetec.clearfriends.util;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks whether to share the text, then hands it to the system share sheet.
 */
public class ShareArticle {
    public interface Isshowlistener {
        void onCancel();
    }

    public void showDialog(Activity activity, String text, Isshowlistener listener) {
        // Closing with back or a touch outside runs neither button, so onCancel is not called
        // then.
        new AlertDialog.Builder(activity)
                .setTitle("分享")
                .setMessage(text)
                .setPositiveButton("分享", (dialog, which) -> {
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("text/plain");
                    send.putExtra(Intent.EXTRA_TEXT, text);
                    // The chooser makes the system show the app picker each time instead of
                    // reusing a default app.
                    activity.startActivity(Intent.createChooser(send, "分享"));
                })
                .setNegativeButton("取消", (dialog, which) -> listener.onCancel())
                .show();
    }
}
