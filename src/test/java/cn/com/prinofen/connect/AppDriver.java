package cn.com.prinofen.connect;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.connect.model.LoginInfo;
import connectserver.ConnectServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the app as Android would: the launcher's intent, the main looper's clock, the activities each screen starts. */
final class AppDriver {

    /** Starts the replacement server on a free loopback port and points the app at it. */
    static ConnectServer startServer() {
        ConnectServer started = ConnectServer.start(0);
        System.setProperty("connect.server", started.getBaseUrl());
        server = started;
        return started;
    }

    /** The running server, held while a screen starts (see start). */
    private static Object server = new Object();

    static PrinofenConnectApplication app() {
        return (PrinofenConnectApplication) RuntimeEnvironment.getApplication();
    }

    /** Logs in through the app's API and stores the login as ConnectLoginTask does. */
    static LoginInfo login(String mobile, String password) {
        app().resetSession();
        LoginInfo info = app().getApi().login(mobile, password);
        app().getLocalDataManager().saveItem(info);
        app().onLoginSuccess();
        return info;
    }

    /** Starts the manifest's launcher activity, lets the splash route run and returns the screen it reached. */
    static Activity launch() throws Exception {
        return start(splashRoute());
    }

    /** Logs in on the server and opens the main screen from the app's start. */
    static PrinofenConnectActivityGroup openMainScreen(String mobile, String password) throws Exception {
        login(mobile, password);
        PrinofenConnectActivityGroup group = (PrinofenConnectActivityGroup) launch();
        Activity feeds = group.getLocalActivityManager().getCurrentActivity();
        awaitRows(() -> ListTabsTest.rows(feeds).getCount() > 0);
        return group;
    }

    /**
     * Runs the main looper until a list's load has changed its rows (a load hands its rows to the
     * UI thread, which makes the change as it refreshes the list), then lets the load's last
     * messages run.
     */
    static void awaitRows(java.util.function.BooleanSupplier loaded) throws InterruptedException {
        waitFor(loaded);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drag on a view from one height to another, in small moves. */
    static void drag(View view, float fromY, float toY) {
        long time = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /**
     * Pulls a list by a drag and waits for the rows the pull loads. The server is held until the
     * screen has settled, so the answer comes after the finger is lifted, as over a network.
     */
    static void pull(View list, float fromY, float toY, java.util.function.BooleanSupplier loaded) throws InterruptedException {
        synchronized (server) {
            drag(list, fromY, toY);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        awaitRows(loaded);
    }

    /** A finger tap on a list's row (its position counts the list's headers), once the list shows it. */
    static void tapRow(android.widget.AbsListView list, int position) throws InterruptedException {
        waitFor(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long time = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the main looper until the condition holds, while the app's pool threads work (30 s at most). */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline && !condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    /** Starts the manifest's launcher activity and returns the intent its splash route starts after 2.5 s. */
    static Intent splashRoute() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = start(launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Creates, starts and resumes the activity that an intent names. The server is held meanwhile,
     * so the loads the screen starts are answered after it is up, as over a network.
     */
    static Activity start(Intent intent) throws Exception {
        return control(intent).get();
    }

    /** Starts an activity as start does and returns its controller, to take it on to its end. */
    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> control(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        synchronized (server) {
            return Robolectric.buildActivity(type, intent).setup();
        }
    }

    /** The activity's class and the texts a person sees on it. */
    static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getName());
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof ImageView && view.getContentDescription() != null) {
            out.append("\n  ").append(view.getClass().getSimpleName()).append(": ").append(view.getContentDescription());
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            out.append("\n  ").append(view.getClass().getSimpleName()).append(": ").append(shown == null ? "" : shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
