/*
 * Holds a static duration formatter, which CountdownView uses for its display.
 */
package com.torvetec.clearfriends.view.main.fragment;

import androidx.fragment.app.Fragment;

import java.util.Locale;

public class HomeFragment extends Fragment {
    /**
     * Formats a duration in milliseconds as HH:mm:ss; hours are not wrapped at 24.
     */
    public static String formatTime(long ms) {
        long seconds = ms / 1000;
        // 3,725,000 ms is 3725 s and prints 01:02:05, and 90,000,000 ms prints 25:00:00. Locale.US
        // keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
