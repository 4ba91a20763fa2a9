package com.torvetec.clearfriends;

import static com.torvetec.clearfriends.Backend.SERVER;
import static com.torvetec.clearfriends.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alipay.sdk.app.PayTask;
import com.talvedex.tool.util.SharedUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torvetec.clearfriends.entity.FirstEvent;
import com.torvetec.clearfriends.view.main.activity.MainActivity;
import com.torvetec.clearfriends.view.sonview.my.ContactmeActivity;
import com.torvetec.clearfriends.view.sonview.my.login.LoginActivity;
import com.torvetec.clearfriends.view.sonview.my.member.MemberActivity;
import com.torvetec.clearfriends.view.sonview.my.member.PrivilegeActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {
    private MemberActivity activity;

    @Before
    public void setUp() {
        Backend.freshEventBus();
    }

    private void open() {
        activity = Robolectric.setupActivity(MemberActivity.class);
        // The last price field is the marker that the price list has loaded; reading earlier would
        // find empty fields.
        await(() -> text(R.id.pricetext4).equals("199.9"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a plan, then the payment choice: 0 WeChat, 1 Alipay. */
    private void buy(int plan, int choice) {
        // Tapping a plan shows an AlertDialog, whose ListView is clicked directly with the choice
        // index as both position and id.
        activity.findViewById(plan).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
    }

    /** Seconds left on the countdown row. */
    private long countdownSeconds() {
        String[] hms = text(R.id.datetimeid).split(":");
        // Parses H:M:S into seconds: 01:02:03 gives 3600 + 120 + 3 = 3723.
        return Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
    }

    private static Dialog successDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The success dialog is found by containing the membernumberid view; only one still
            // showing counts, and null comes back when there is none.
            if (dialog.isShowing() && dialog.findViewById(R.id.membernumberid) != null) {
                return dialog;
            }
        }
        return null;
    }

    private int drawableOf(int id) {
        // Reads back the drawable resource the ImageView was created from, so tests can tell which
        // image the plan shows.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void loggedOutSeesPricesAndTheCountdownToMidnight() {
        open();
        assertEquals("19.9", text(R.id.pricetext1));
        assertEquals("49.9", text(R.id.pricetext2));
        assertEquals("99.9", text(R.id.pricetext3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.datetimely).getVisibility());
        assertEquals(R.drawable.icon_purchase2, drawableOf(R.id.imagepurchase2));
        // gettimelong gives the countdown target in epoch milliseconds; the two-second tolerance
        // absorbs the time spent loading.
        long expected = (MemberActivity.gettimelong() - new Date().getTime()) / 1000;
        assertTrue(Math.abs(countdownSeconds() - expected) <= 2);

        // Buying while logged out opens LoginActivity instead of a payment.
        buy(R.id.purchase1, 1);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.privilegeid).performClick();
        assertEquals(PrivilegeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("会员特权", Robolectric.setupActivity(PrivilegeActivity.class).getTitle().toString());
    }

    @Test
    public void discountCountdownEndsOneDayAfterRegistration() throws Exception {
        BackendServer.User user = Backend.login();
        Robolectric.setupActivity(MainActivity.class);
        // Opening MainActivity fetches user info, which stores registertime locally; the countdown
        // checked below is expected to follow it, so this wait must end before open().
        await(() -> user.regTime.equals(SharedUtil.getString("registertime")));
        open();
        long regTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(user.regTime).getTime();
        // The target is registration plus 24 hours: a user registered 600 seconds ago has about
        // 86400 - 600 = 85800 seconds left.
        long expected = (regTime + 24 * 3600 * 1000 - new Date().getTime()) / 1000;
        assertTrue(Math.abs(countdownSeconds() - expected) <= 2);

        // Moves registration far enough back that the one-day window is over; the MyFragment event
        // makes the app refetch user info, after which Discount is expected to be stored false.
        user.regTime = "2026-01-01 10:00:00";
        EventBus.getDefault().post(new FirstEvent("MyFragment"));
        await(() -> !SharedUtil.getBoolean("Discount"));
        open();
        // With the discount over, the countdown row hides and the plan image switches drawable.
        assertEquals(View.GONE, activity.findViewById(R.id.datetimely).getVisibility());
        assertEquals(R.drawable.icon_purchase2s, drawableOf(R.id.imagepurchase2));
    }

    @Test
    public void withoutPricesAPurchaseReportsAFault() {
        // Seeds a token the server is expected to refuse, so the price request fails and the price
        // fields stay empty.
        SharedUtil.putString("userID", "expired-token");
        activity = Robolectric.setupActivity(MemberActivity.class);
        // Waits until the latest dialog has been dismissed, the sign that the failed request has
        // been handled.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(R.id.pricetext1));
        activity.findViewById(R.id.purchase1).performClick();
        // The payment-fault toast shows straight from the click, with no request, because no
        // prices were loaded.
        assertEquals("支付系统故障", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeAndBackAskBeforeLeaving() {
        open();
        activity.findViewById(R.id.imgclose).performClick();
        // Confirm on the close dialog keeps the user on the screen; only cancel on the back-key
        // dialog finishes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alipayPaysOnlyWhenTheSdkSaysSo() {
        BackendServer.User user = Backend.login();
        open();
        // Remembers how many orders exist, so the new order is found by index whatever earlier
        // tests added.
        int orders = SERVER.orders.size();
        buy(R.id.purchase2, 1);
        // With the stub's default status the app logs a payment failure under the tag print; that
        // log is the only sign this attempt is over.
        await(() -> ShadowLog.getLogsForTag("print").stream().anyMatch(log -> log.msg.contains("支付失败")));
        // The order reaches the server with the plan's price even though the payment fails.
        assertEquals("49.9", SERVER.orders.get(orders).get("total_amount"));
        assertNull(successDialog());

        // Prepares the server's record so that the user info fetched after payment reports the new
        // type and due time.
        user.vtype = 3;
        user.dueTime = "2027-03-15 00:00:00";
        // The finally block restores the stub's default so later tests in the JVM again get unpaid
        // answers.
        PayTask.answerForTest("9000");
        try {
            buy(R.id.purchase2, 1);
            await(() -> successDialog() != null);
        } finally {
            PayTask.answerForTest("6001");
        }
        int number = Integer.parseInt(((TextView) successDialog().findViewById(R.id.membernumberid)).getText().toString());
        assertTrue(number >= 30000 && number <= 39999);
        // After success, the app is expected to refresh the member state and due time from the
        // server and store them.
        await(() -> SharedUtil.getInt("memberstate") == 3 && user.dueTime.equals(SharedUtil.getString("membershipduetime")));
    }

    @Test
    public void wechatSendsThePayRequestFromTheOrder() {
        Backend.login();
        open();
        // Reset because lastReq is static and may still hold a request from another test.
        WXAPIFactory.lastReq = null;
        buy(R.id.purchase1, 0);
        // Without the package installed, the app stops at a toast and sends no request.
        await(() -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(WXAPIFactory.lastReq);

        Backend.installWeChat("8.0.2");
        buy(R.id.purchase1, 0);
        await(() -> WXAPIFactory.lastReq != null);
        PayReq req = (PayReq) WXAPIFactory.lastReq;
        assertEquals(SERVER.wxAppId, req.appId);
        assertEquals(SERVER.partnerId, req.partnerId);
        // prepayId must be the server's wx prefix plus the latest order's out_trade_no, tying the
        // request to the order just created.
        assertEquals("wx" + SERVER.orders.get(SERVER.orders.size() - 1).get("out_trade_no"), req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals(32, req.sign.length());
    }

    @Test
    public void aStickySuccessEventShowsTheSuccessDialog() {
        // Posted sticky before the screen opens, so MemberActivity receives it when it registers,
        // as if a WeChat payment had ended while the screen was closed.
        EventBus.getDefault().postSticky(new FirstEvent("wxpay success"));
        open();
        // Confirming goes on to ContactmeActivity and closes this screen.
        successDialog().findViewById(R.id.confirm).performClick();
        assertEquals(ContactmeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
