package com.talvedex.tool.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionutilTest {

    @Test
    public void onlyAListedWeChatVersionPasses() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(Versionutil.getAppVersioncode(context));

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.versionName = "8.0.2";
        shadowOf(context.getPackageManager()).installPackage(wechat);
        assertTrue(Versionutil.getAppVersioncode(context));

        wechat.versionName = "8.0.4";
        shadowOf(context.getPackageManager()).installPackage(wechat);
        assertFalse(Versionutil.getAppVersioncode(context));
    }
}
