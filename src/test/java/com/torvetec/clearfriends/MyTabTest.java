/*
 * Robolectric tests of the My tab in MainActivity, each driving real views against the shared
 * backend server. They cover user info and membership text, logged-out prompts, sign-out, account
 * cancellation, feedback, contact, redeem, share, the membership banner, WeChat binding and an APK
 * download. Tests change fields of the server's user object, then post the MyFragment event or
 * trigger the swipe refresh to make the tab refetch. EventBus is reset before each test, click
 * idles the main looper, and nextStarted turns the next started intent into a class or null.
 */
package com.torvetec.clearfriends;

import static com.torvetec.clearfriends.Backend.SERVER;
import static com.torvetec.clearfriends.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talvedex.tool.util.SharedUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torvetec.clearfriends.api.ApiRetrofit;
import com.torvetec.clearfriends.entity.FirstEvent;
import com.torvetec.clearfriends.view.main.activity.MainActivity;
import com.torvetec.clearfriends.view.sonview.my.ContactmeActivity;
import com.torvetec.clearfriends.view.sonview.my.FeedbackActivity;
import com.torvetec.clearfriends.view.sonview.my.login.LoginActivity;
import com.torvetec.clearfriends.view.sonview.my.member.ExchangecodeActivity;
import com.torvetec.clearfriends.view.sonview.my.member.MemberActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    /**
     * Kept long so sums with other offsets stay long; DAY * 10 + 3600_000 is 867600000 ms, ten
     * days and an hour.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private MainActivity activity;

    @Before
    public void setUp() {
        Backend.freshEventBus();
    }

    private void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private BackendServer.User startLoggedIn() {
        BackendServer.User user = Backend.login();
        start();
        // Tests begin only once the account line shows the server's account, meaning user info has
        // loaded.
        await(() -> text(R.id.mynumber).equals("账号：" + user.account));
        return user;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper, such as starting an activity
        // or showing a toast, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Class<?> nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Loads the class through this test's class loader so it equals the Class literals used in
        // assertions; null when nothing was started.
        return intent == null ? null : ReflectionHelpers.loadClass(getClass().getClassLoader(), intent.getComponent().getClassName());
    }

    private static String at(long fromNow) {
        // Now plus the offset in the pattern used for due times; -DAY gives this moment yesterday.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new Date().getTime() + fromNow));
    }

    @Test
    public void userInfoFillsTheTabAndReloads() {
        BackendServer.User user = startLoggedIn();
        // A new user shows the bind-WeChat prompt in the name field; once a nickname exists it
        // shows as 昵称：name.
        assertEquals("绑定微信", text(R.id.mynametext));
        assertEquals(user.phone, text(R.id.myphone));
        assertEquals(user.account, SharedUtil.getString("artifact"));

        user.nickname = "小明";
        // The MyFragment event makes the tab reload user info from the server.
        EventBus.getDefault().post(new FirstEvent("MyFragment"));
        await(() -> text(R.id.mynametext).equals("昵称：小明"));
        user.nickname = "小红";
        // Takes SwipeRefreshLayout's private mListener and calls it, since no swipe gesture is
        // simulated.
        SwipeRefreshLayout.OnRefreshListener swipe = ReflectionHelpers.getField(activity.findViewById(R.id.srl), "mListener");
        swipe.onRefresh();
        await(() -> text(R.id.mynametext).equals("昵称：小红"));
    }

    @Test
    public void membershipTextFollowsTypeAndDueTime() {
        BackendServer.User user = startLoggedIn();
        // Each row gives vtype, due-time offset, member label and the start of the duration text.
        // Ten days and an hour shows as 11天. Two hours ahead is checked only as starting with
        // 01:5, because a few seconds pass and the time reads 01:59:xx.
        Object[][] cases = {
                {3, DAY * 10 + 3600_000, "VIP会员", "会员时长：11天"},
                {1, 7200_000L, "体验会员", "会员时长：01:5"},
                {1, -DAY, "体验会员", "会员已到期"},
                {2, -DAY, "VIP会员", "会员已到期"},
                {0, -DAY, "您当前暂未开通会员", "开通会员畅享权益，低至0.13/天"},
        };
        for (Object[] c : cases) {
            user.vtype = (int) c[0];
            user.dueTime = at((long) c[1]);
            EventBus.getDefault().post(new FirstEvent("MyFragment"));
            // The loop variable c is effectively final, so each lambda sees its own row.
            await(() -> text(R.id.memberdatenumber).equals(c[2]) && text(R.id.membertext).startsWith((String) c[3]));
        }
        // The last row has vtype 0, so the stored state ends as non-member.
        assertEquals(0, SharedUtil.getInt("memberstate"));
        assertFalse(SharedUtil.getBoolean("ismember"));
    }

    @Test
    public void anExpiredTokenGoesBackToLogin() {
        // Seeds a stored login whose token the server refuses; starting must clear both keys and
        // open LoginActivity.
        SharedUtil.putString("username", "someone");
        SharedUtil.putString("userID", "expired-token");
        start();
        await(() -> SharedUtil.getString("userID") == null);
        assertNull(SharedUtil.getString("username"));
        assertEquals(LoginActivity.class, nextStarted());
    }

    @Test
    public void loggedOutRowsAskForLogin() {
        start();
        // This row appears only for one device brand, which the download test sets first.
        assertEquals(View.GONE, activity.findViewById(R.id.rl5).getVisibility());
        for (int id : new int[] {R.id.rl3, R.id.rl6, R.id.rl7}) {
            click(id);
            assertEquals(LoginActivity.class, nextStarted());
            // The please-log-in-first toast goes with each redirect.
            assertEquals("请登录后在进行操作", ShadowToast.getTextOfLatestToast());
        }
        click(R.id.signoutid);
        assertEquals(LoginActivity.class, nextStarted());
        click(R.id.imagemyheard);
        assertEquals(LoginActivity.class, nextStarted());
    }

    @Test
    public void signingOutClearsTheLoginAndTellsTheServer() {
        startLoggedIn();
        String token = SharedUtil.getString("userID");
        // Sign-out clears the stored token at once, without waiting for the server.
        click(R.id.signoutid);
        assertNull(SharedUtil.getString("userID"));
        assertEquals("立即登录", text(R.id.signoutid));
        assertEquals("您当前暂未登录", text(R.id.memberdatenumber));
        // Polls getUserInfo with the old token until it returns -2, which this test takes as the
        // server having ended that session.
        await(() -> ApiRetrofit.getInstance().getApiService().getUserInfo(token, "x").toBlocking().first().getCode() == -2);
    }

    @Test
    public void cancellingTheAccountAsksThenSignsOut() {
        BackendServer.User user = startLoggedIn();
        click(R.id.rl6);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling the dialog must not reach the server, so the user record stays.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(SERVER.users.containsKey(user.phone));

        click(R.id.rl6);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Waits for the cancellation-succeeded toast.
        await(() -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SERVER.users.containsKey(user.phone));
        assertNull(SharedUtil.getString("userID"));
        assertEquals("立即登录", text(R.id.signoutid));
    }

    @Test
    public void aRefusedCancellationKeepsTheAccountAndTheLogin() {
        BackendServer.User user = startLoggedIn();
        String token = SharedUtil.getString("userID");
        // Ends the session on the server behind the app's back, so the cancellation below is
        // refused while the token is still stored.
        ApiRetrofit.getInstance().getApiService().logout(token, null).toBlocking().first();
        click(R.id.rl6);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        await(() -> "登录已失效".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the local token stays, unlike the expired token at start-up, which is
        // cleared.
        assertEquals(token, SharedUtil.getString("userID"));
        assertTrue(SERVER.users.containsKey(user.phone));
    }

    @Test
    public void shareHandsTheUrlToTheShareSheet() {
        start();
        // The share row opens a dialog whose positive button leads to the share chooser.
        click(R.id.rl8);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real SEND intent in EXTRA_INTENT, whose text must be the
        // shareurl resource.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.shareurl), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackIsSentToTheServer() {
        startLoggedIn();
        click(R.id.rl3);
        // Builds FeedbackActivity from the intent MainActivity started, so it gets the same extras
        // it would in the app.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        feedback.findViewById(R.id.submit).performClick();
        // Empty content is rejected locally with a toast, before any request.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((TextView) feedback.findViewById(R.id.feedbackcontent)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.submit).performClick();
        // The screen finishing marks the server's acceptance of the text.
        await(feedback::isFinishing);
        assertTrue(SERVER.suggestions.contains("希望增加夜间模式"));
    }

    @Test
    public void contactShowsTitleAndTheServiceContact() {
        start();
        click(R.id.rl4);
        ContactmeActivity contact = Robolectric.buildActivity(ContactmeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("联系我们", contact.getTitle().toString());
        // The customer-service WeChat line arrives from the server asynchronously, hence the wait.
        await(() -> ((TextView) contact.findViewById(R.id.contact)).getText().toString().equals("客服微信：" + SERVER.kefuWx));
    }

    @Test
    public void redeemOpensItsScreen() {
        startLoggedIn();
        click(R.id.rl7);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExchangecodeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("兑换会员", Robolectric.buildActivity(ExchangecodeActivity.class, intent).setup().get().getTitle().toString());
    }

    @Test
    public void openMembershipLogsTheClickThenOpensTheMemberScreen() {
        start();
        // Counts earlier "7" entries because bannerClicks is shared by every test.
        int before = Collections.frequency(SERVER.bannerClicks, "7");
        click(R.id.oppenmember);
        assertEquals(MemberActivity.class, nextStarted());
        await(() -> Collections.frequency(SERVER.bannerClicks, "7") == before + 1);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the tab opens nothing and shows the check-network toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(R.id.oppenmember);
        assertNull(nextStarted());
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindingWeChatSendsAnAuthRequestWhenInstalled() {
        startLoggedIn();
        WXAPIFactory.lastReq = null;
        click(R.id.userheard);
        // Both the userheard and imagemyheard taps lead to binding; without WeChat only a
        // not-installed toast appears.
        assertEquals("用户未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(WXAPIFactory.lastReq);

        Backend.installWeChat("8.0.2");
        click(R.id.imagemyheard);
        assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.lastReq).scope);
    }

    @Test
    public void downloadOnOppoFetchesTheApkAndOpensTheInstaller() throws Exception {
        // 100000 zero bytes; only the size is checked after the download.
        byte[] apk = new byte[100_000];
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Shared by both paths; it sends the whole body with an exact Content-Length.
        HttpHandler send = exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        };
        files.createContext("/app.apk", send);
        // The latch holds the slow response until the screen has been destroyed, so the download
        // is still running when its activity goes away; the handler stops waiting after ten
        // seconds.
        CountDownLatch left = new CountDownLatch(1);
        files.createContext("/slow.apk", exchange -> {
            try {
                left.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            send.handle(exchange);
        });
        files.start();
        String base = "http://127.0.0.1:" + files.getAddress().getPort();
        // Points the download at the local server; cleared in finally so later tests don't inherit
        // it.
        System.setProperty("clearfriends.download", base + "/app.apk");
        try {
            // Sets the brand value for which the download row appears, before the tab is built.
            ReflectionHelpers.setStaticField(Build.class, "BRAND", "OPPO");
            start();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.rl5).getVisibility());
            click(R.id.rl5);
            Intent[] install = new Intent[1];
            // Assigning inside the condition keeps the intent that ended the wait, since each
            // getNextStartedActivity call takes the intent out of the queue.
            await(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The APK is handed to the installer as a content URI under the app's provider
            // authority.
            assertEquals("com.torvetec.clearfriends.provider", install[0].getData().getAuthority());
            // The file in the external cache must hold all 100000 bytes.
            assertEquals(apk.length, new File(activity.getExternalCacheDir(), "clearfriends.apk").length());

            // The user leaves the screen before the download completes: the installer still opens.
            System.setProperty("clearfriends.download", base + "/slow.apk");
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            screen.get().findViewById(R.id.rl5).performClick();
            // Destroys the screen while the slow request still waits on the latch.
            screen.pause().stop().destroy();
            left.countDown();
            // With the activity gone, the installer intent is looked for on the application's
            // shadow.
            await(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            assertEquals("application/vnd.android.package-archive", install[0].getType());
        } finally {
            System.clearProperty("clearfriends.download");
            // Shuts the file server down without waiting for open exchanges.
            files.stop(0);
        }
    }
}
