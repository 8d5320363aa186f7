/*
 * Tests the profile, user-feeds, friends, badges and topic screens, reached from links in feeds,
 * from the More tab and from profile buttons, all against the server fixture with external storage
 * reported as mounted. Links in feed text are URLSpans that start implicit VIEW intents. follow
 * therefore resolves each started intent through the package manager and starts the matching
 * activity explicitly. followLinkInNewestFeed chains login, the friends' feed tab, a feed's detail
 * and a link tap. loaded waits out a profile's loading and comes before every profile check. Row
 * lists are read through ListTabsTest's helpers, and extra rows are injected through the adapters
 * to check how unusual feeds render.
 */
package cn.com.prinofen.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prinofen.connect.adapter.BaseFeedAdapter;
import cn.com.prinofen.connect.adapter.SortedListAdapter;
import cn.com.prinofen.connect.api.ConnectApi;
import cn.com.prinofen.connect.http.HttpRequester;
import com.google.gson.stream.JsonReader;
import cn.com.prinofen.connect.model.Friend;
import cn.com.prinofen.connect.model.Honor;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest extends ServerTest {

    @Before
    public void mountStorage() {
        // Runs before every test so that any check for mounted external storage passes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Starts the activity the manifest routes a started intent to (the links are implicit VIEW intents). */
    static Activity follow(Intent started) throws Exception {
        // The started intent is copied and pinned to the resolved class, so its action, data and
        // extras reach the activity unchanged.
        String target = AppDriver.app().getPackageManager().resolveActivity(started, 0).activityInfo.name;
        return AppDriver.start(new Intent(started).setClassName(AppDriver.app(), target));
    }

    /** Logs in, opens the newest feed from the friends' feed tab and taps the link with this text in it. */
    static Activity followLinkInNewestFeed(String mobile, String password, String linkText) throws Exception {
        // Row 2 of the tab's list is tapped, and the detail is started from the group's next
        // started activity. Every URLSpan whose covered text equals linkText is clicked, and the
        // first activity the detail then starts is followed.
        PrinofenConnectActivityGroup group = AppDriver.openMainScreen(mobile, password);
        Activity tab = ListTabsTest.openTab(group, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppDriver.tapRow(ListTabsTest.list(tab), 2);
        Activity detail = AppDriver.start(shadowOf((Activity) group).getNextStartedActivity());
        TextView content = detail.findViewById(R.id.feed_detail_content);
        Spanned text = (Spanned) content.getText();
        for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            if (text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().equals(linkText)) {
                link.onClick(content);
            }
        }
        return follow(shadowOf(detail).getNextStartedActivity());
    }

    /** Waits until the profile's three loads are done (the refresh button is back). */
    static PersonnalDetailActivity loaded(Activity profile) throws InterruptedException {
        // The cast fails if the activity is not a profile. The refresh button counts as back only
        // once it is VISIBLE.
        PersonnalDetailActivity detail = (PersonnalDetailActivity) profile;
        AppDriver.waitFor(() -> detail.findViewById(R.id.titlemiddleButton).getVisibility() == View.VISIBLE);
        return detail;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a button on the profile and starts the screen it opens. */
    static Activity open(Activity profile, int button) throws Exception {
        // The button's click must start an activity, or the started intent is null.
        profile.findViewById(button).performClick();
        return AppDriver.start(shadowOf(profile).getNextStartedActivity());
    }

    static void confirm() {
        // Presses the positive button of the latest dialog, then idles so its posted work runs.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anotherUsersProfileFromALinkShowsTheServersDataAndAddingSendsARequest() throws Exception {
        // Bob (103) opens the profile of Ann (102) through the @Ann link. Because they are not
        // friends, the setting button offers adding, with addDrawable as its left compound
        // drawable. Confirming must leave a friend request from 103 to 102 on the server.
        PersonnalDetailActivity ann = loaded(followLinkInNewestFeed("13800000003", "bob123", "@Ann"));
        assertEquals("Ann", text(ann, R.id.detail_name));
        assertEquals("飞信号：900102", text(ann, R.id.detail_fetionid));
        assertEquals("Shanghai Shanghai\n巨蟹座", text(ann, R.id.detail_info));
        assertEquals("好友\n1", text(ann, R.id.detail_closefriends));
        assertEquals("服务\n0", text(ann, R.id.detail_badges));
        assertEquals("@Tom are you coming to the concert? #Music#", text(ann, R.id.detail_newinfo));
        ImageView portrait = ann.findViewById(R.id.detail_icon);
        // the server's 64 px portrait replaces the 48 px default head once it is downloaded
        AppDriver.waitFor(() -> ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth() == 64);
        Button setting = ann.findViewById(R.id.detail_setting);
        assertEquals("加为好友", setting.getText().toString());
        assertSame(ann.addDrawable, setting.getCompoundDrawables()[0]);

        setting.performClick();
        confirm();
        AppDriver.waitFor(() -> "已向该好友发出申请。".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.hasFriendRequest(103, 102));
    }

    @Test
    public void aProfileLeftWhileItLoadsShowsItsDataOnReturn() throws Exception {
        AppDriver.login("13800000001", "tom123");
        // Logs in without opening the main screen and builds the profile directly from a VIEW
        // intent for user 104.
        Intent cat = new Intent(Intent.ACTION_VIEW, Uri.parse("prinofen://cn.com.prinofen.connect/user/104"))
                .setClass(AppDriver.app(), PersonnalDetailActivity.class);
        ActivityController<PersonnalDetailActivity> profile;
        // The server's lock is held while the profile is set up, so its loads stay waiting. The
        // activity is then paused and stopped before the lock is released. Restarting and resuming
        // it must still show the data that arrived in between.
        synchronized (server) {
            profile = Robolectric.buildActivity(PersonnalDetailActivity.class, cat).setup();
            profile.pause().stop(); // left before the server answers
        }
        PersonnalDetailActivity shown = loaded(profile.restart().resume().get());
        assertEquals("Cat", text(shown, R.id.detail_name));
        // Cat has set no birthday
        assertEquals("Sichuan Chengdu\n星座", text(shown, R.id.detail_info));
    }

    @Test
    public void deletingAFriendOnTheProfileEndsTheFriendship() throws Exception {
        // Tom and Ann are friends, so the same button offers deletion. Confirming must end the
        // friendship in both directions on the server.
        PersonnalDetailActivity ann = loaded(followLinkInNewestFeed("13800000001", "tom123", "@Ann"));
        Button setting = ann.findViewById(R.id.detail_setting);
        assertEquals("删除好友", setting.getText().toString());
        setting.performClick();
        confirm();
        AppDriver.waitFor(() -> "已删除该好友。".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.areFriends(101, 102));
        assertFalse(server.areFriends(102, 101));

        // the refresh button reloads the profile, which now offers to add her
        ann.findViewById(R.id.titlemiddleButton).performClick();
        // Right after the refresh tap the button is GONE, and loaded then waits until it returns.
        // After that the button must offer adding again, and the friend count must read 0.
        assertEquals(View.GONE, ann.findViewById(R.id.titlemiddleButton).getVisibility());
        loaded(ann);
        assertEquals("加为好友", setting.getText().toString());
        assertEquals("好友\n0", text(ann, R.id.detail_closefriends));
    }

    @Test
    public void aUsersFeedsListShowsTheirFeedsOpensOneAndGivesOlderOnPullingUp() throws Exception {
        // Ann publishes 20 more feeds so her list runs past the first page of 20. The first page
        // must equal getUserFeeds for 102 with a count of 20.
        ConnectApi ann = new ConnectApi(new HttpRequester());
        ann.login("13800000002", "ann123");
        for (int i = 0; i < 20; i++) {
            ann.publishFeed("feed " + i, null, null, null, null);
        }
        // Bob is no friend of Ann's, so Tom's feed that names her is still his newest
        Activity feeds = open(loaded(followLinkInNewestFeed("13800000003", "bob123", "@Ann")), R.id.detail_feed);
        AppDriver.awaitRows(() -> ListTabsTest.rows(feeds).getCount() > 0);
        assertEquals(ListTabsTest.feedIds(AppDriver.app().getApi().getUserFeeds("102", null, 20)),
                ListTabsTest.feedIds(ListTabsTest.rows(feeds)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Tapping row 2 of the user's feeds must start FeedDetailActivity.
        AppDriver.tapRow(ListTabsTest.list(feeds), 2);
        assertEquals(FeedDetailActivity.class.getName(), shadowOf(feeds).getNextStartedActivity().getComponent().getClassName());

        // pull up at the end of the list: Ann's two older feeds follow (the server answers after the finger is lifted)
        ListTabsTest.list(feeds).setSelection(21);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppDriver.pull(ListTabsTest.list(feeds), 400, 100, () -> ListTabsTest.rows(feeds).getCount() == 22);
        assertEquals(ListTabsTest.feedIds(AppDriver.app().getApi().getUserFeeds("102", null, 22)),
                ListTabsTest.feedIds(ListTabsTest.rows(feeds)));
    }

    @Test
    public void aUsersFeedsAndATopicsFeedsShowFeedsWithoutPortraitSourceOrContent() throws Exception {
        // Two feeds built by ListTabsTest.parsedFeed are added to Ann's list. scrollStops lets
        // their rows bind. The content column must then show the plain text and the error text
        // used for an unreadable object, and one row's source column must show an empty string.
        Activity feeds = open(loaded(followLinkInNewestFeed("13800000003", "bob123", "@Ann")), R.id.detail_feed);
        AppDriver.awaitRows(() -> ListTabsTest.rows(feeds).getCount() > 0);
        ((SortedListAdapter) ListTabsTest.rows(feeds)).addItems(List.of(
                ListTabsTest.parsedFeed(9999, "plain", ListTabsTest.PORTRAIT, ListTabsTest.SOURCE),
                ListTabsTest.parsedFeed(9998, "gone", ListTabsTest.OBJECT)));
        ListTabsTest.scrollStops(feeds);
        assertTrue(ListTabsTest.shown(feeds, R.id.friend_feed_content).contains("plain"));
        assertTrue(ListTabsTest.shown(feeds, R.id.friend_feed_content).contains("错误：获取内容失败!"));
        assertTrue(ListTabsTest.shown(feeds, R.id.friend_feed_source).contains(""));

        // On the topic list, an injected feed goes through insertSorted and must be the first
        // shown row, with the error text as its content.
        Activity topic = followLinkInNewestFeed("13800000001", "tom123", "#Music#");
        AppDriver.awaitRows(() -> ListTabsTest.rows(topic).getCount() > 0);
        ((SortedListAdapter) ListTabsTest.rows(topic)).insertSorted(List.of(ListTabsTest.parsedFeed(9999, "gone", ListTabsTest.OBJECT)));
        ListTabsTest.scrollStops(topic);
        assertEquals("错误：获取内容失败!", ListTabsTest.shown(topic, R.id.friend_feed_content).get(0));
    }

    /** Tom's own profile, from the More tab's 我的主页 row. */
    static PersonnalDetailActivity myProfile() throws Exception {
        // Tab 4 is the More tab. Row 0 of its list starts Tom's profile through an implicit
        // intent, which is followed and then awaited with loaded.
        PrinofenConnectActivityGroup group = AppDriver.openMainScreen("13800000001", "tom123");
        group.getTabWidget().getChildAt(4).performClick();
        Activity more = group.getLocalActivityManager().getCurrentActivity();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppDriver.tapRow((ListView) more.findViewById(R.id.more_listView), 0);
        return loaded(follow(shadowOf(more).getNextStartedActivity()));
    }

    @Test
    public void myFriendsListShowsTheServersFriendsAndCachesThem() throws Exception {
        PersonnalDetailActivity me = myProfile();
        assertEquals("Tom", text(me, R.id.detail_name));
        // On his own profile the setting button reads edit and opens SetInformationActivity
        // instead of adding or deleting a friend.
        assertEquals("编辑", text(me, R.id.detail_setting));
        assertEquals(SetInformationActivity.class, open(me, R.id.detail_setting).getClass());

        Activity friends = open(me, R.id.detail_closefriends);
        // the task stores my friends, and the list then shows them
        AppDriver.waitFor(() -> AppDriver.app().getLocalDataManager().loadRecords(10, Friend.class).size() > 0);
        // Both the displayed rows and the cached Friend records must be Ann then Bob, in that
        // order.
        AppDriver.awaitRows(() -> ListTabsTest.rows(friends).getCount() == 2);
        List<String> shown = new ArrayList<>(), cached = new ArrayList<>();
        for (int i = 0; i < ListTabsTest.rows(friends).getCount(); i++) {
            shown.add(((Friend) ListTabsTest.rows(friends).getItem(i)).getNickname());
        }
        for (Object friend : AppDriver.app().getLocalDataManager().loadRecords(10, Friend.class)) {
            cached.add(((Friend) friend).getNickname());
        }
        assertEquals(List.of("Ann", "Bob"), shown);
        assertEquals(List.of("Ann", "Bob"), cached);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Tapping row 3 of the friends list must open Bob's profile.
        AppDriver.tapRow(ListTabsTest.list(friends), 3);
        assertEquals("Bob", text(loaded(follow(shadowOf(friends).getNextStartedActivity())), R.id.detail_name));
    }

    @Test
    public void myFriendsListReusesARowForAnotherFriendAndTakesOneWithoutPortrait() throws Exception {
        Activity friends = open(myProfile(), R.id.detail_closefriends);
        AppDriver.awaitRows(() -> ListTabsTest.rows(friends).getCount() == 2);
        BaseFeedAdapter rows = (BaseFeedAdapter) ListTabsTest.rows(friends);
        // Passing the row view back for position 1 must return that same view, rebound to the
        // second friend, Bob.
        View row = rows.getView(0, null, ListTabsTest.list(friends));
        assertSame(row, rows.getView(1, row, ListTabsTest.list(friends)));
        assertEquals("Bob", ListTabsTest.text(row, R.id.item_friendslist_name));

        // Eve is parsed from JSON carrying only userId and nickname, with no portrait. She must
        // still appear as the third name.
        rows.addItems(Friend.parseList(new JsonReader(new StringReader("[{\"userId\":105,\"nickname\":\"Eve\"}]"))));
        ListTabsTest.scrollStops(friends);
        assertEquals(List.of("Ann", "Bob", "Eve"), ListTabsTest.shown(friends, R.id.item_friendslist_name));
    }

    @Test
    public void closingTheBadgesScreenStopsItsImageUpdates() throws Exception {
        PersonnalDetailActivity me = myProfile();
        // The observer count is taken before the badges screen opens, and after its grid is filled
        // it is destroyed. The count must then be back at that baseline.
        int observers = AppDriver.app().getResourceManager().countObservers();
        me.findViewById(R.id.detail_badges).performClick();
        ActivityController<? extends Activity> badges = AppDriver.control(shadowOf((Activity) me).getNextStartedActivity());
        GridView grid = badges.get().findViewById(R.id.badges_GridView);
        AppDriver.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        badges.pause().stop().destroy();
        assertEquals(observers, AppDriver.app().getResourceManager().countObservers());
    }

    @Test
    public void aTopicLinkListsThatTopicsFeeds() throws Exception {
        // The topic list for Music must match the API's topic feeds, which are two. The title
        // bar's right button must start publishing, with PublishType 35 and the topic name as
        // PublishActivity.
        Activity topic = followLinkInNewestFeed("13800000001", "tom123", "#Music#");
        AppDriver.awaitRows(() -> ListTabsTest.rows(topic).getCount() > 0);
        assertEquals(ListTabsTest.feedIds(AppDriver.app().getApi().getTopicFeeds(null, "Music").getFeeds()),
                ListTabsTest.feedIds(ListTabsTest.rows(topic)));
        assertEquals(2, ListTabsTest.rows(topic).getCount());
        topic.findViewById(R.id.titlerightButton).performClick();
        Intent publish = shadowOf(topic).getNextStartedActivity();
        assertEquals(35, publish.getIntExtra("PublishType", 0));
        assertEquals("Music", publish.getStringExtra("PublishActivity"));
    }

    @Test
    public void badgesShowTheServersMedalsOrTheEmptyText() throws Exception {
        // Tom's badges grid must hold one Honor named Starter, which name_badge also shows once
        // the looper idles. Ann's grid must show badges_empty and hide load_data.
        Activity badges = open(myProfile(), R.id.detail_badges);
        GridView grid = badges.findViewById(R.id.badges_GridView);
        AppDriver.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertEquals("Starter", ((Honor) grid.getAdapter().getItem(0)).getName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Starter", text(badges, R.id.name_badge));

        // Ann has none: her profile is opened by the link's VIEW intent
        Activity none = open(loaded(follow(new Intent(Intent.ACTION_VIEW,
                Uri.parse("prinofen://cn.com.prinofen.connect/user/102")))), R.id.detail_badges);
        AppDriver.waitFor(() -> none.findViewById(R.id.badges_empty).isShown());
        assertFalse(none.findViewById(R.id.load_data).isShown());
    }
}
