/*
 * Robolectric tests of logging in. A fresh start shows the logged-out My tab, and a successful
 * login through Backend fills that tab with the server's account and phone. A wrong code stores no
 * token.
 */
package com.torvetec.clearfriends;

import static com.torvetec.clearfriends.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.talvedex.tool.util.SharedUtil;
import com.torvetec.clearfriends.view.main.activity.MainActivity;
import com.torvetec.clearfriends.view.sonview.my.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheLoggedOutMyTab() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The logged-out prompt ("not logged in") and the button label ("log in now").
        assertEquals("您当前暂未登录", text(activity, R.id.memberdatenumber));
        assertEquals("立即登录", text(activity, R.id.signoutid));
    }

    @Test
    public void loggingInStoresTheTokenAndFillsTheMyTab() {
        BackendServer.User user = Backend.login();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The tab loads user data asynchronously, so the test waits for the account line instead
        // of asserting at once.
        await(() -> text(activity, R.id.mynumber).equals("账号：" + user.account));
        assertEquals(user.phone, text(activity, R.id.myphone));
        assertEquals("退出登录", text(activity, R.id.signoutid));
    }

    @Test
    public void aWrongCodeLeavesTheUserLoggedOut() {
        // Types 0000 instead of the issued code; the server is expected to refuse it with the
        // wrong-code toast.
        LoginActivity activity = Backend.login(Backend.newPhone(), "0000");
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // userID holds the login token, as the other tests read it; null means no token was saved.
        assertNull(SharedUtil.getString("userID"));
    }
}
