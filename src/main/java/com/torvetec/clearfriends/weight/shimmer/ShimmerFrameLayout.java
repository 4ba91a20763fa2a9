/*
 * Passes the XML inflation constructor straight to the Shimmer library's ShimmerFrameLayout and
 * adds nothing.
 */
package com.torvetec.clearfriends.weight.shimmer;

import android.content.Context;
import android.util.AttributeSet;

public class ShimmerFrameLayout extends com.facebook.shimmer.ShimmerFrameLayout {
    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
