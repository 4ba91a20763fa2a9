/*
 * Debounces clicks using elapsedRealtime, so changes to the wall clock do not affect the gap.
 */
package com.torvetec.clearfriends.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on to onMultiClick unless it follows the last accepted click by less than
 * MIN_CLICK_DELAY_TIME. The first click always passes.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * -1 means no click has been accepted yet. Dropped clicks leave it unchanged, so clicks at
     * 5000, 5600 and 6000 ms pass, drop, pass.
     */
    private long lastClickTime = -1;

    public abstract void onMultiClick(View view);

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime < 0 || now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onMultiClick(view);
        }
    }
}
