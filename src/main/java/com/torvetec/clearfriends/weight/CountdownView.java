/*
 * Shows a live countdown. setlongtime stores the end in epoch milliseconds, cancels any pending
 * tick and runs one at once, and each tick reposts itself until the time left reaches zero.
 */
package com.torvetec.clearfriends.weight;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.torvetec.clearfriends.view.main.fragment.HomeFragment;

import java.util.Date;

/**
 * Shows the time left until the end set by setlongtime as HH:mm:ss, updated every second.
 */
public class CountdownView extends AppCompatTextView {
    private long endTime;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Clamped at 0, so an end already past shows 00:00:00 and stops the ticking.
            long left = Math.max(0, endTime - new Date().getTime());
            setText(HomeFragment.formatTime(left));
            if (left > 0) {
                postDelayed(this, 1000);
            }
        }
    };

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setlongtime(long end) {
        endTime = end;
        removeCallbacks(tick);
        tick.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending tick stops the loop once the view leaves its window.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
