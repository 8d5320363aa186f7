/*
 * Exercises the More tab's rows against the server fixture: service binding, the settings screen
 * with its timer, auto-load, cache and friend-sync entries, and the version check. touchMoreRow
 * logs Tom in, switches to tab 4 and clicks a row of more_listView. Row 1 leads to binding, row 2
 * to settings and row 3 to the version check. Asynchronous results are awaited with
 * AppDriver.waitFor. The binding test also holds the server object's lock so that a request stays
 * pending while the test acts.
 */
package cn.com.prinofen.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.prinofen.connect.model.BindingService;
import cn.com.prinofen.connect.model.ConnectResource;
import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.model.Friend;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest extends ServerTest {

    /** Opens Tom's More tab and touches its row; returns the More activity. */
    static MoreActivity touchMoreRow(int row) throws Exception {
        PrinofenConnectActivityGroup group = AppDriver.openMainScreen("13800000001", "tom123");
        group.getTabWidget().getChildAt(4).performClick();
        MoreActivity more = (MoreActivity) group.getLocalActivityManager().getCurrentActivity();
        ListView rows = more.findViewById(R.id.more_listView);
        rows.performItemClick(rows.getChildAt(row), row, row);
        return more;
    }

    /**
     * Clicks every adapter entry whose Preference key equals key, building that entry's view from
     * the adapter rather than looking for an attached child. If no key matches, nothing is
     * clicked. The final idle lets any dialog or change the click posted run before the caller
     * checks it.
     */
    static void clickPreference(PreferenceActivity settings, String key) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((android.preference.Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Samples the centre pixel of the image's bitmap. The view must hold a BitmapDrawable, or the
     * cast fails.
     */
    static int centerColor(ImageView view) {
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Downloads the resource's URL directly and returns its centre colour, which is what the
     * screen should show once its own download lands. try-with-resources closes the stream.
     */
    static int downloadedColor(ConnectResource image) throws Exception {
        try (java.io.InputStream in = new java.net.URL(image.getUrl()).openStream()) {
            android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeStream(in);
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
    }

    /**
     * Presses the positive button, then idles so the work the click posted has run.
     */
    static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ConnectPreferences openSettings() throws Exception {
        MoreActivity more = touchMoreRow(2);
        return (ConnectPreferences) AppDriver.start(shadowOf(more).getNextStartedActivity());
    }

    @Test
    public void bindingAServiceStoresItOnTheServerAndUnbindingRemovesIt() throws Exception {
        MoreActivity more = touchMoreRow(1);
        // Clearing the resource manager before the screen starts means the portrait change checked
        // below must come from a fresh download.
        AppDriver.app().getResourceManager().clear(); // no portrait downloaded yet
        BindingServiceActivity binding = (BindingServiceActivity) AppDriver.start(shadowOf(more).getNextStartedActivity());
        AppDriver.waitFor(() -> binding.services != null);
        // my portrait arrives after the screen opens and replaces the default one
        ImageView portrait = binding.findViewById(R.id.user_portrait);
        int portraitColor = downloadedColor(binding.resource);
        // Waits until the on-screen portrait's centre pixel matches the downloaded image's centre
        // pixel, which shows the default image was replaced.
        AppDriver.waitFor(() -> centerColor(portrait) == portraitColor);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = binding.findViewById(R.id.List_service);
        // The first row must be service 2. Tapping it opens the dialog that takes account and
        // password.
        assertEquals("2", binding.services.get(0).getServiceId());
        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.account_EditText)).setText("tom_weibo");
        ((EditText) dialog.findViewById(R.id.password_EditText)).setText("pw");
        // While the server's lock is held, the bind request cannot complete. The tap on row 2
        // (service 8) therefore lands while the binding is in progress. Afterwards only service 2
        // may end up bound: on the server for user 101, as its row's nickname, and in the stored
        // BindingService prefs. Row 2's nickname must stay empty.
        synchronized (server) {
            confirm(dialog);
            // another unbound row is tapped while the binding waits for the server
            assertEquals("8", binding.services.get(2).getServiceId());
            list.performItemClick(list.getChildAt(2), 2, 2);
        }
        AppDriver.waitFor(() -> "绑定成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("tom_weibo", server.getBindings(101).get("2"));
        assertEquals("tom_weibo", binding.services.get(0).getWebNickname());
        assertEquals("", binding.services.get(2).getWebNickname());
        List<String> stored = new ArrayList<>();
        for (Object service : AppDriver.app().getLocalDataManager().loadPrefs(BindingService.class)) {
            stored.add(((BindingService) service).getServiceId());
        }
        assertTrue(stored.contains("2"));
        assertFalse(stored.contains("8"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Unbinding goes through the row's own Button_binding and a confirm dialog. It must remove
        // service 2 both from the server and from the stored prefs.
        list.getChildAt(0).findViewById(R.id.Button_binding).performClick();
        confirm((AlertDialog) ShadowAlertDialog.getLatestDialog());
        AppDriver.waitFor(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.getBindings(101).get("2"));
        for (Object service : AppDriver.app().getLocalDataManager().loadPrefs(BindingService.class)) {
            assertFalse("2".equals(((BindingService) service).getServiceId()));
        }
    }

    @Test
    public void closingTheBindingScreenStopsItsImageUpdatesAfterARefresh() throws Exception {
        MoreActivity more = touchMoreRow(1);
        // The observer count is taken before the screen opens as the baseline. A refresh through
        // titlemiddleButton replaces the adapter. Destroying the activity afterwards must return
        // the count to the baseline, so neither adapter stays registered with the resource
        // manager.
        int observers = AppDriver.app().getResourceManager().countObservers();
        org.robolectric.android.controller.ActivityController<? extends Activity> controller = AppDriver.control(shadowOf(more).getNextStartedActivity());
        BindingServiceActivity binding = (BindingServiceActivity) controller.get();
        AppDriver.waitFor(() -> binding.serviceAdapter != null);
        Object first = binding.serviceAdapter;
        binding.findViewById(R.id.titlemiddleButton).performClick();
        AppDriver.waitFor(() -> binding.serviceAdapter != first);
        controller.pause().stop().destroy();
        assertEquals(observers, AppDriver.app().getResourceManager().countObservers());
    }

    @Test
    public void timerSettingArmsTheStatusAlarmAndZeroCancelsIt() throws Exception {
        ConnectPreferences settings = openSettings();
        android.preference.ListPreference timer = (android.preference.ListPreference) settings.findPreference("timer_load");
        AlarmManager alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
        // The default timer entry is the 2-minute one. Picking list item 3 must store "15" and
        // rearm the alarm at 15 * 60000 = 900000 ms. Picking item 0 must store "0" and leave no
        // alarm scheduled.
        assertEquals("2 分钟", timer.getEntry()); // the first run's interval is a choice

        clickPreference(settings, "timer_load");
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15", timer.getValue());
        assertEquals(15 * 60000, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());

        clickPreference(settings, "timer_load");
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", timer.getValue());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void autoLoadSwitchTakesEffectAtOnce() throws Exception {
        ConnectPreferences settings = openSettings();
        // Clicking is_load_news must flip the application's flag immediately, without reopening
        // any screen.
        boolean before = AppDriver.app().isAutoLoadNews();
        clickPreference(settings, "is_load_news");
        assertEquals(!before, AppDriver.app().isAutoLoadNews());
    }

    @Test
    public void clearingTheCacheEmptiesTheFilesAndTheCachedFeeds() throws Exception {
        ConnectPreferences settings = openSettings();
        // Seeds both caches: the friends' feeds fetched through the API go into local storage, and
        // an empty file is created at the path the resource manager maps the image URL to.
        AppDriver.app().getLocalDataManager().insertAll(AppDriver.app().getApi().getFriendsFeeds(null));
        ConnectResource portrait = new ConnectResource("http://127.0.0.1/img/x.png", ConnectResource.TYPE_IMAGE);
        File file = AppDriver.app().getResourceManager().getResourceFile(portrait.getPath());
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        assertFalse(AppDriver.app().getLocalDataManager().loadRecords(20, Feed.class).isEmpty());

        // Once clear_cache is confirmed, both the file and the cached Feed records must disappear.
        // Each is polled because the clearing finishes after the dialog closes.
        clickPreference(settings, "clear_cache");
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
        AppDriver.waitFor(() -> !file.exists());
        AppDriver.waitFor(() -> AppDriver.app().getLocalDataManager().loadRecords(20, Feed.class).isEmpty());
    }

    @Test
    public void syncingFriendsFillsTheProviderWithTheServersFriends() throws Exception {
        ConnectPreferences settings = openSettings();
        // Emptying the Friend records first means any friends found afterwards can only have come
        // from the sync. The test expects two of them, Ann and Bob.
        AppDriver.app().getLocalDataManager().deleteAll(Friend.class);
        clickPreference(settings, "sync_friends");
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
        AppDriver.waitFor(() -> AppDriver.app().getLocalDataManager().loadRecords(20, Friend.class).size() == 2);
        List<String> names = new ArrayList<>();
        for (Object friend : AppDriver.app().getLocalDataManager().loadRecords(20, Friend.class)) {
            names.add(((Friend) friend).getNickname());
        }
        assertTrue(names.toString(), names.contains("Ann") && names.contains("Bob"));
    }

    @Test
    public void versionCheckOffersTheUpgradeOnlyForAHigherVersion() throws Exception {
        // With version 16 on the server, row 3 must show the upgrade prompt. After the version
        // drops to 15 and the dialog record is reset, tapping row 3 again must give the up-to-date
        // message instead.
        server.setConfigVersion(16);
        MoreActivity more = touchMoreRow(3);
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "有新版本可用,你要升级吗?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

        server.setConfigVersion(15);
        ShadowAlertDialog.reset();
        ListView rows = more.findViewById(R.id.more_listView);
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "您的客户端已经是最新版本".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertNotNull(more);
    }
}
