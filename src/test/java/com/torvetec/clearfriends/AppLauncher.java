/*
 * Starts a BackendServer on the port given as the first argument, or 8080, and points the app at
 * it through the clearfriends.server property. It then runs its own start method through JUnit so
 * that Robolectric can host MainActivity. The process exits with 0 only when that run succeeds,
 * and the server is stopped before exiting.
 */
package com.torvetec.clearfriends;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvetec.clearfriends.view.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/**
 * The start command, not a test: starts the backend stand-in, then MainActivity under
 * Robolectric against it, and prints what the My tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        // Set before the test run, so code that reads the property during start sees the chosen
        // port.
        System.setProperty("clearfriends.server", "http://127.0.0.1:" + server.port() + "/");
        boolean ok = JUnitCore.runClasses(AppLauncher.class).wasSuccessful();
        server.stop();
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs the tasks already posted to the main looper before the view tree is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("My tab:");
        print(activity.findViewById(R.id.srl));
    }

    private static void print(View view) {
        // Hidden or gone views are skipped along with their whole subtree. Only non-empty TextView
        // texts print, indented by two spaces, in depth-first order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
