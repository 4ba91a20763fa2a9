/*
 * Looks up the installed com.tencent.mm package through the PackageManager and reports whether its
 * version name exactly matches one entry in a fixed list; nothing is cached, so each call queries
 * the package manager again.
 */
package com.talvedex.tool.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class Versionutil {
    /**
     * 检查已安装的微信版本名是否属于支持的版本
     *
     * @param ctx 上下文
     * @return 版本名在支持列表中时返回 true
     */
    public static boolean getAppVersioncode(Context ctx) {
        int vcode = 0;
        // Starts as an empty string so that a missing package falls through to the comparison and
        // yields false rather than a null dereference.
        String versionName = "";
        try {
            PackageManager pm = ctx.getApplicationContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo("com.tencent.mm", 0);
            // The numeric version code is only written to the debug log; the result depends solely
            // on the version name.
            vcode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        Log.d("print", ">>>>----区间加19-----1820为7.0.22---------------1860为8.0.2->" + vcode + versionName);
        // Matching is exact string equality, not a range, so skipped names such as "8.0.4" or
        // "8.0.12" return false, and "8.0.10" matches only its own entry.
        return (versionName.equals("7.0.18") ||
                versionName.equals("7.0.19") ||
                versionName.equals("7.0.20") ||
                versionName.equals("7.0.21") ||
                versionName.equals("7.0.22") ||
                versionName.equals("7.0.23") ||

                versionName.equals("8.0.0") ||
                versionName.equals("8.0.1") ||
                versionName.equals("8.0.2") ||
                versionName.equals("8.0.3") ||

                versionName.equals("8.0.6") ||
                versionName.equals("8.0.7") ||
                versionName.equals("8.0.9") ||

                versionName.equals("8.0.10") ||
                versionName.equals("8.0.11") ||

                versionName.equals("8.0.14") ||
                versionName.equals("8.0.15") ||
                versionName.equals("8.0.16") ||
                versionName.equals("8.0.17") ||
                versionName.equals("8.0.18") ||
                versionName.equals("8.0.19") ||
                versionName.equals("8.0.20") ||
                versionName.equals("8.0.21") ||
                versionName.equals("8.0.22") ||
                versionName.equals("8.0.23") ||
                versionName.equals("8.0.24") ||
                versionName.equals("8.0.25") ||
                versionName.equals("8.0.26") ||
                versionName.equals("8.0.27") ||
                versionName.equals("8.0.28"));
    }
}
