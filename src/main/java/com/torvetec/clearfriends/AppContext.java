/*
 * Application subclass that, when the process starts, keeps itself in a static field for code
 * without a Context and initialises SharedUtil before any activity starts.
 */
package com.torvetec.clearfriends;

import android.app.Application;
import android.content.Context;

import com.talvedex.tool.util.SharedUtil;

public class AppContext extends Application {
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        SharedUtil.init(this);
    }

    public static Context getContext() {
        return mContext;
    }
}
