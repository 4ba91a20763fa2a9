/*
 * Robolectric test of Versionutil.getAppVersioncode against WeChat installs set up through
 * Backend.
 */
package com.talvedex.tool.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torvetec.clearfriends.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionutilTest {

    @Test
    public void onlyAListedWeChatVersionPasses() {
        Context context = RuntimeEnvironment.getApplication();
        // With no WeChat installed the check fails, 8.0.2 passes and the newer 8.0.4 fails, so the
        // check accepts listed versions rather than a minimum.
        assertFalse(Versionutil.getAppVersioncode(context));
        Backend.installWeChat("8.0.2");
        assertTrue(Versionutil.getAppVersioncode(context));
        Backend.installWeChat("8.0.4");
        assertFalse(Versionutil.getAppVersioncode(context));
    }
}
