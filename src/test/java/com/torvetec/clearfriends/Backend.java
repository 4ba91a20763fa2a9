/*
 * Shared test helpers built around one BackendServer on a local port, whose base URL is published
 * in the clearfriends.server system property. The other helpers drive the Robolectric main looper,
 * fake a WeChat install, hand out phone numbers and walk LoginActivity through asking for a code
 * and logging in. login(phone, code) only types and taps. login() builds on it by waiting for the
 * screen to finish and then returning the server's user record. Because SERVER is static, its
 * users, codes and orders outlive each test, which is why newPhone never repeats a number.
 */
package com.torvetec.clearfriends;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.torvetec.clearfriends.view.sonview.my.login.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/**
 * The backend stand-in, started once for all tests and set as the app's server, and the steps a
 * user takes to log in.
 */
public final class Backend {
    /**
     * Created the first time Backend is loaded, so any test that touches this class starts the
     * server and sets the property before going further; every test in the JVM then shares this
     * one server and its state.
     */
    public static final BackendServer SERVER = start();
    /**
     * Counter behind newPhone, shared by all tests in the JVM so numbers never repeat within a
     * run.
     */
    private static final AtomicInteger PHONES = new AtomicInteger();

    private static BackendServer start() {
        BackendServer server = new BackendServer(0);
        System.setProperty("clearfriends.server", "http://127.0.0.1:" + server.port() + "/");
        return server;
    }

    /** Drops the subscribers that earlier tests' screens left on the app's one EventBus. */
    public static void freshEventBus() {
        // Clearing the private static field makes the next EventBus.getDefault() build a new bus,
        // so ordinary and sticky events from earlier tests are gone; call it before the screen
        // under test subscribes.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        // 500 rounds with a 20 ms sleep give the ten-second limit; each round first idles the main
        // looper so callbacks posted to the UI thread run before the condition is read.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The pause lets background work, such as requests to the server, move on between
                // checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Installs WeChat (com.tencent.mm) with the given version name. */
    public static void installWeChat(String versionName) {
        // Only the package name, version name and an ApplicationInfo with the same package are
        // filled in, which is enough for the shadow package manager to list the app as installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.versionName = versionName;
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** A phone number no earlier test has used. */
    public static String newPhone() {
        // Pads the counter to eight digits after 139: the first call gives 13900000001, the second
        // 13900000002.
        return String.format("139%08d", PHONES.incrementAndGet());
    }

    /** Asks for a code on LoginActivity's screen, then logs in with what verifyCode gives it. */
    public static LoginActivity login(String phone, String verifyCode) {
        // Gives each phone its own ANDROID_ID, for example device-13900000001, so different logins
        // present different device ids.
        Settings.Secure.putString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + phone);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.phone)).setText(phone);
        activity.findViewById(R.id.getcode).performClick();
        // Waits for the code-sent toast before filling the code field. A null verifyCode then
        // types the code SERVER.codes holds for this phone, and any other value, such as a wrong
        // code, is typed as given.
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) activity.findViewById(R.id.code)).setText(verifyCode == null ? SERVER.codes.get(phone) : verifyCode);
        // Returns without waiting for the login reply; callers await what they expect, such as the
        // screen finishing or an error toast.
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    /** Logs a new user in and returns the server's record of it. */
    public static BackendServer.User login() {
        String phone = newPhone();
        LoginActivity activity = login(phone, null);
        // The screen finishing is taken as a successful login; a refused login fails here after
        // the ten-second timeout.
        await(activity::isFinishing);
        // Returns the server's own object keyed by phone, which tests then change, for example
        // vtype or dueTime, to shape later replies.
        return SERVER.users.get(phone);
    }
}
