/*
 * Drives the signed-in main screen under Robolectric against the `server` fixture inherited from
 * ServerTest. Each test logs a user in with AppDriver.openMainScreen, then touches tabs, menu
 * items or alarms and checks what the tab group shows. The two helpers read a tab's title and icon
 * straight from the views. Nothing time-driven runs on its own here, so each test pushes it
 * forward itself: it idles the main looper, or advances the system clock and sends the alarm's
 * pending intent.
 */
package cn.com.prinofen.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.prinofen.connect.api.ConnectApi;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.http.HttpRequester;
import cn.com.prinofen.connect.model.LoginInfo;
import cn.com.prinofen.connect.service.StatusMessageService;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServerTest {

    /**
     * Reads the resource id held in the tab image's private mResource field by reflection, so a
     * test can compare it with R.drawable ids. The tab argument is the child index in the tab
     * widget, with 0 being the leftmost tab.
     */
    static int icon(PrinofenConnectActivityGroup group, int tab) {
        ImageView image = group.getTabWidget().getChildAt(tab).findViewById(R.id.tab_img);
        return ReflectionHelpers.getField(image, "mResource");
    }

    /**
     * Returns the text of the group's shared title bar, which changes with the selected tab.
     */
    static String title(PrinofenConnectActivityGroup group) {
        return ((TextView) group.findViewById(R.id.titleText)).getText().toString();
    }

    /**
     * Tab 0 starts selected with its pressed icon. Touching tab 1 moves the pressed icon to tab 1,
     * puts tab 0 back to its normal icon, and makes the group's local activity manager host
     * MentionsMeListActivity. Tab 4 then hosts MoreActivity under the more title.
     */
    @Test
    public void touchingATabSelectsItWithItsTitleAndIcon() throws Exception {
        PrinofenConnectActivityGroup group = AppDriver.openMainScreen("13800000001", "tom123");
        assertEquals(group.getString(R.string.info), title(group));
        assertEquals(R.drawable.icon_tab_home_press, icon(group, 0));

        group.getTabWidget().getChildAt(1).performClick();
        assertEquals(group.getString(R.string.mysefl), title(group));
        assertEquals(R.drawable.icon_tab_at_press, icon(group, 1));
        assertEquals(R.drawable.icon_tab_home_m, icon(group, 0));
        assertEquals(MentionsMeListActivity.class, group.getLocalActivityManager().getCurrentActivity().getClass());

        group.getTabWidget().getChildAt(4).performClick();
        assertEquals(group.getString(R.string.more), title(group));
        assertEquals(MoreActivity.class, group.getLocalActivityManager().getCurrentActivity().getClass());
    }

    @Test
    public void welcomeGuideOpensOnceAndItsButtonsFlipAndClose() throws Exception {
        PrinofenConnectActivityGroup group = AppDriver.openMainScreen("13800000001", "tom123");
        // Idles half a second of main-looper time so that a delayed start of the guide has run
        // before the next started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent guideIntent = shadowOf((android.app.Activity) group).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), guideIntent.getComponent().getClassName());

        NavigationActivity guide = (NavigationActivity) AppDriver.start(guideIntent);
        ViewFlipper flipper = guide.findViewById(R.id.flipper);
        // The first guide button flips the ViewFlipper to page 1 and also switches the group
        // underneath to MoreActivity. The second button finishes the guide.
        guide.findViewById(R.id.navigation_one_bottom_btn).performClick();
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(MoreActivity.class, group.getLocalActivityManager().getCurrentActivity().getClass());
        guide.findViewById(R.id.navigation_two_bottom_btn).performClick();
        assertTrue(guide.isFinishing());

        // A second group is built without logging in again and must start nothing, so the guide
        // appears only on the first opening.
        PrinofenConnectActivityGroup again = Robolectric.buildActivity(PrinofenConnectActivityGroup.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf((android.app.Activity) again).getNextStartedActivity());
    }

    @Test
    public void higherServerVersionShowsTheChangeLogDialog() throws Exception {
        // Server config version 16 combined with markNewSetup leads the main screen to show the
        // change-log dialog. waitFor polls because the dialog appears only after the server has
        // replied.
        server.setConfigVersion(16);
        AppDriver.app().markNewSetup();
        PrinofenConnectActivityGroup group = AppDriver.openMainScreen("13800000001", "tom123");
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Faster timeline and bug fixes", ((TextView) dialog.findViewById(R.id.changelog)).getText().toString());
    }

    @Test
    public void statusPollPutsTheServersCountsOnTheBadges() throws Exception {
        PrinofenConnectActivityGroup group = AppDriver.openMainScreen("13800000001", "tom123");
        // A separate API client signs in as Ann and posts two feeds, the first mentioning user
        // 101, which is Tom. This gives the server new counts to report to Tom.
        ConnectApi ann = new ConnectApi(new HttpRequester());
        ann.login("13800000002", "ann123");
        ann.publishFeed("@101 one", null, null, null, null);
        ann.publishFeed("two", null, null, null, null);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) group.getSystemService(Context.ALARM_SERVICE));
        // The main screen must have armed a repeating alarm every 2 * 60000 = 120000 ms. Advancing
        // the clock by that interval and sending its PendingIntent simulates one tick, and idling
        // the looper lets that tick start StatusMessageService.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(2 * 60000, alarm.getIntervalMs());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(AppDriver.app()).getNextStartedService();
        assertEquals(StatusMessageService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the service is built from the captured
        // intent and given one start command by hand.
        Robolectric.buildService(StatusMessageService.class, service).create().startCommand(0, 1);

        TextView feedBadge = group.getTabWidget().getChildAt(0).findViewById(R.id.new_msg_count);
        TextView mentionBadge = group.getTabWidget().getChildAt(1).findViewById(R.id.new_msg_count);
        // The badges are filled in asynchronously, so the test waits for the feed badge to become
        // visible before reading all four. The feed badge is expected to show 2 after Ann's two
        // posts.
        AppDriver.waitFor(() -> feedBadge.getVisibility() == View.VISIBLE);
        assertEquals("2", feedBadge.getText().toString());
        // the seeded mention of Tom and Ann's new one: Tom has not opened the mentions tab yet
        assertEquals("2", mentionBadge.getText().toString());
        // Ann's comment on Tom's feed and Cat's friend request, both seeded
        assertEquals("1", ((TextView) group.getTabWidget().getChildAt(2).findViewById(R.id.new_msg_count)).getText().toString());
        assertEquals("1", ((TextView) group.getTabWidget().getChildAt(3).findViewById(R.id.new_msg_count)).getText().toString());
        // the first tick does not cancel polling
        assertTrue(alarms.peekNextScheduledAlarm() != null);
    }

    @Test
    public void logoutReturnsToLoginWithNoStoredLogin() throws Exception {
        // Logging out through the options menu must do four things: start ConnectLoginActivity,
        // finish the group, leave the stored LoginInfo with no user id, and leave no status alarm
        // scheduled.
        PrinofenConnectActivityGroup group = AppDriver.openMainScreen("13800000001", "tom123");
        shadowOf((android.app.Activity) group).clickMenuItem(R.id.menu_logout);
        assertEquals(ConnectLoginActivity.class.getName(), shadowOf((android.app.Activity) group).getNextStartedActivity().getComponent().getClassName());
        assertTrue(group.isFinishing());
        assertNull(((LoginInfo) AppDriver.app().getLocalDataManager().createItem(LoginInfo.class)).getUserId());
        assertNull(shadowOf((AlarmManager) group.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        // the app's requests no longer run as Tom
        try {
            // The app's shared API client must throw PrinofenException. Reaching fail means the
            // client still carries Tom's session.
            AppDriver.app().getApi().getCurrentStatusMessage();
            fail("still signed in as Tom");
        } catch (PrinofenException expected) {
            // refused: no one is signed in
        }
    }
}
