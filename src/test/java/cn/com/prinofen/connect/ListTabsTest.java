/*
 * Drives the four tabs of the main screen, opened as the first test account, against the test
 * server: tab 0 holds friends' feeds, 1 mentions, 2 comments on my feeds and 3 friend requests. A
 * second account, logged in through its own ConnectApi before each test, publishes the feeds and
 * comments the app then loads. The static helpers reach a tab's list, unwrap its adapter to item
 * rows and read shown texts; FeedDetailTest reuses list and rows. Tests either compare rows with
 * what the app's API returns, or insert parsed items and rebind rows to check how missing fields
 * and reused views are shown.
 */
package cn.com.prinofen.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import cn.com.prinofen.connect.api.ConnectApi;
import cn.com.prinofen.connect.adapter.SortedListAdapter;
import cn.com.prinofen.connect.http.HttpRequester;
import com.google.gson.stream.JsonReader;
import cn.com.prinofen.connect.model.Comment;
import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.model.Notice;
import cn.com.prinofen.connect.ui.ConnectListView;
import cn.com.prinofen.connect.ui.TopLoadListener;
import cn.com.prinofen.connect.util.CommonUtils;

@RunWith(RobolectricTestRunner.class)
public class ListTabsTest extends ServerTest {

    /**
     * The second account's own API client; the tests publish through it while the app stays logged
     * in as the first account.
     */
    ConnectApi ann;

    @Before
    public void loginAnn() {
        // Built without credentials and logged in afresh before each test.
        ann = new ConnectApi(new HttpRequester());
        ann.login("13800000002", "ann123");
    }

    static ConnectListView list(Activity tab) {
        return tab.findViewById(R.id.fetionconnect_list);
    }

    /**
     * The list's adapter wraps the rows together with its header and footer views; the wrapped
     * adapter indexes items only, so row 0 is the first item.
     */
    static Adapter rows(Activity tab) {
        return ((HeaderViewListAdapter) list(tab).getAdapter()).getWrappedAdapter();
    }

    /**
     * Reduces rows to their feed ids in order, so a tab can be compared with an API result as
     * equal id lists; any item that is not a Feed fails the cast.
     */
    static List<String> feedIds(Adapter rows) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            ids.add(((Feed) rows.getItem(i)).getFeedId());
        }
        return ids;
    }

    static List<String> feedIds(List<?> feeds) {
        List<String> ids = new ArrayList<>();
        for (Object feed : feeds) {
            ids.add(((Feed) feed).getFeedId());
        }
        return ids;
    }

    /**
     * Tapping a tab swaps the activity group's current activity; the helper waits until that tab
     * has at least one row before returning it.
     */
    static Activity openTab(PrinofenConnectActivityGroup group, int index) throws InterruptedException {
        group.getTabWidget().getChildAt(index).performClick();
        Activity tab = group.getLocalActivityManager().getCurrentActivity();
        AppDriver.awaitRows(() -> rows(tab).getCount() > 0);
        return tab;
    }

    /** Parts of a feed's JSON that a feed may come without: its author's portrait, its source, its content object. */
    static final String PORTRAIT = ",\"portrait\":\"[^\"]*\"", SOURCE = ",\"source\":\\{[^}]*\\}", OBJECT = ",\"object\":\\{[^}]*\\}";

    /** A status feed as the server sends it, less the parts given, read by the app's parser. */
    static Feed parsedFeed(long id, String text, String... without) {
        // Each entry of without is a regex from the constants above and removes that field with
        // its leading comma; for example PORTRAIT drops ,"portrait":"…". The object patterns stop
        // at the first }, so they fit only objects without nested braces.
        String json = ModelParseTest.feed(CommonUtils.encodeId(id), "status:publish", "{\"summary\":\"" + text + "\"}", text);
        for (String part : without) {
            json = json.replaceAll(part, "");
        }
        // The JSON is wrapped as a one-feed reply and read by Feed.parseFeeds, so the feed is
        // built as it would be from the server.
        return (Feed) Feed.parseFeeds(new JsonReader(new StringReader("{\"feeds\":[" + json + "]}"))).get(0);
    }

    /** Lets a list show its changed rows, then tells it that scrolling stopped, as the list view does after a drag. */
    static void scrollStops(Activity tab) {
        ((BaseAdapter) rows(tab)).notifyDataSetChanged();
        // Idling the main looper lets the list rebind its children to the changed data before the
        // scroll state is reported.
        shadowOf(Looper.getMainLooper()).idle();
        list(tab).onScrollStateChanged(list(tab), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The texts the list's visible rows show in the views with this id. */
    static List<String> shown(Activity tab, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list(tab).getChildCount(); i++) {
            // Children without a view of this id are skipped, so only rows of the expected kind
            // contribute texts.
            TextView text = list(tab).getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    static String text(View row, int id) {
        // Fails with a cast or null error if the row has no TextView of this id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scrollingStopsOverRowsWhosePersonHasNoPortrait() throws Exception {
        PrinofenConnectActivityGroup group = AppDriver.openMainScreen("13800000001", "tom123");
        Activity feeds = openTab(group, 0);
        ((SortedListAdapter) rows(feeds)).insertSorted(List.of(parsedFeed(9999, "no face", PORTRAIT), parsedFeed(9998, "no content", OBJECT)));
        // The two inserted feeds must come first among the shown rows: the one without a portrait
        // still shows its text, the one without a content object shows the content-error text
        // instead.
        scrollStops(feeds);
        assertEquals(List.of("no face", "错误：获取内容失败!"), shown(feeds, R.id.friend_feed_content).subList(0, 2));
        // the mentions show a feed without content the same way
        Activity mentions = openTab(group, 1);
        ((SortedListAdapter) rows(mentions)).insertSorted(List.of(parsedFeed(9998, "no content", OBJECT)));
        scrollStops(mentions);
        // The mentions tab shows a feed without content with the same error text.
        assertEquals("错误：获取内容失败!", shown(mentions, R.id.friend_feed_content).get(0));

        // The notices tab holds one friend request from the server; a second request added locally
        // must show after it with the same tip format.
        Activity notices = openTab(group, 3);
        ((SortedListAdapter) rows(notices)).addItems(Notice.parseList(new JsonReader(new StringReader("[{\"userId\":105,\"nickname\":\"Eve\"}]"))));
        scrollStops(notices);
        assertEquals(List.of("Cat请求加你为好友", "Eve请求加你为好友"), shown(notices, R.id.notice_tip));
    }

    @Test
    public void aReusedRowShowsOnlyWhatItsOwnItemHas() throws Exception {
        PrinofenConnectActivityGroup group = AppDriver.openMainScreen("13800000001", "tom123");
        // the friends' feeds and the mentions: a feed with no source takes the row of one sent from Android
        for (int tab : new int[] {0, 1}) {
            Activity feeds = openTab(group, tab);
            SortedListAdapter rows = (SortedListAdapter) rows(feeds);
            rows.insertSorted(List.of(parsedFeed(9999, "from nowhere", SOURCE)));
            rows.notifyDataSetChanged();
            // A feed with no source sits at row 0, ahead of the server's feeds. Row 1, a server
            // feed, is built into a fresh view and shows the Android source text; that view is
            // then rebound to row 0, which must show an empty source, not the text left by the
            // earlier row.
            View row = rows.getView(1, null, list(feeds));
            assertEquals("来自Android", text(row, R.id.friend_feed_source));
            // getView must hand back the given view, so the check is on a reused row, not a new
            // one.
            assertSame(row, rows.getView(0, row, list(feeds)));
            assertEquals("", text(row, R.id.friend_feed_source));
        }

        // the notices: a new friend request takes the row of one already accepted
        Activity notices = openTab(group, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Accepting the server's request first puts row 0 in its accepted state, with the accept
        // button hidden, so reusing that row for a new request shows whether each state is reset.
        list(notices).findViewById(R.id.notice_accept).performClick();
        AppDriver.waitFor(() -> shown(notices, R.id.notice_text_process).contains("已添加为好友"));
        SortedListAdapter rows = (SortedListAdapter) rows(notices);
        rows.addItems(Notice.parseList(new JsonReader(new StringReader("[{\"userId\":105,\"nickname\":\"Eve\"}]"))));
        rows.notifyDataSetChanged();
        View row = rows.getView(0, null, list(notices));
        assertEquals(View.GONE, row.findViewById(R.id.notice_accept).getVisibility());
        // Rebinding the accepted row to the new request must show its tip, bring back the accept
        // button and hide the processed text.
        assertSame(row, rows.getView(1, row, list(notices)));
        assertEquals("Eve请求加你为好友", text(row, R.id.notice_tip));
        assertEquals(View.VISIBLE, row.findViewById(R.id.notice_accept).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.notice_text_process).getVisibility());
    }

    @Test
    public void friendsFeedShowsTheTimelineAndLoadsNewerAndOlderByPulling() throws Exception {
        // Twenty-one feeds from the second account give more than one page of friends' feeds; the
        // newest, "feed 20", must be at the top.
        for (int i = 0; i < 21; i++) {
            ann.publishFeed("feed " + i, null, null, null, null);
        }
        PrinofenConnectActivityGroup group = AppDriver.openMainScreen("13800000001", "tom123");
        Activity tab = openTab(group, 0);
        Adapter rows = rows(tab);
        // The first page shown equals what the app's API gives for getFriendsFeeds(null).
        assertEquals(feedIds(AppDriver.app().getApi().getFriendsFeeds(null)), feedIds(rows));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("feed 20", ((TextView) list(tab).findViewById(R.id.friend_feed_content)).getText().toString());

        // pull up at the end of the list: the older feeds follow
        list(tab).setSelection(rows.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The drag runs from y 400 to 100 at the end of the list; the wait holds until the 20
        // first-page rows are joined by 5 more, which must be the API's answer for the id of row
        // 19, the last first-page row.
        AppDriver.pull(list(tab), 400, 100, () -> rows.getCount() == 20 + 5);
        assertEquals(feedIds(AppDriver.app().getApi().getFriendsFeeds(((Feed) rows.getItem(19)).getFeedId())),
                feedIds(rows).subList(20, 25));

        // pull down at the top: Ann's new feed comes first
        String newest = ((Feed) ann.publishFeed("just now", null, null, null, null).getResult()).getFeedId();
        // the menu's first item takes the list back to its top
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(group);
        // The menu is built on a fake menu, and its first item, titled back to top, is clicked to
        // scroll to the list's top before pulling down.
        group.onCreateOptionsMenu(menu);
        assertEquals("回到顶部", menu.getItem(0).getTitle().toString());
        shadowOf((Activity) group).clickMenuItem(menu.getItem(0).getItemId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A drag from y 100 to 400 at the top loads newer feeds; the one just published makes 26
        // rows and must be row 0.
        AppDriver.pull(list(tab), 100, 400, () -> rows.getCount() == 26);
        assertEquals(newest, ((Feed) rows.getItem(0)).getFeedId());
    }

    @Test
    public void mentionsTabShowsTheFeedsThatMentionMe() throws Exception {
        // The text mentions user id 101, the account the app logs in as.
        ann.publishFeed("hello @101", null, null, null, null);
        PrinofenConnectActivityGroup group = AppDriver.openMainScreen("13800000001", "tom123");
        Activity tab = openTab(group, 1);
        assertEquals(feedIds(AppDriver.app().getApi().getAtMeFeeds(null, null, 20, true)), feedIds(rows(tab)));
        // Two rows are expected, one being the mention just published, and they equal the API's
        // mention list fetched with the same arguments.
        assertEquals(2, rows(tab).getCount());
    }

    @Test
    public void aLoadChangesTheRowsOnlyWhenTheListIsToldOfThem() throws Exception {
        PrinofenConnectActivityGroup group = AppDriver.openMainScreen("13800000001", "tom123");
        Activity tab = openTab(group, 1);
        ann.publishFeed("hi again @101", null, null, null, null);
        // the tab's top load, run by the list's own task on the app's pool; the latch falls once it is answered
        CountDownLatch answered = new CountDownLatch(1);
        // The listener wraps the tab's own top-load handler and counts the latch down after it
        // returns, on the thread that runs the load.
        list(tab).setTopLoadListener(position -> {
            ((TopLoadListener) tab).onTopLoad(position);
            answered.countDown();
        });
        list(tab).startTopLoad();
        answered.await(); // the main looper is held meanwhile
        // While the main thread is blocked, the list's count must still match its adapter's: the
        // background answer must not change the adapter's count before the list is told.
        assertEquals(list(tab).getCount(), list(tab).getAdapter().getCount());
        // Once the looper runs again the rows grow to 2 and must equal the API's mention list.
        AppDriver.awaitRows(() -> rows(tab).getCount() == 2);
        assertEquals(feedIds(AppDriver.app().getApi().getAtMeFeeds(null, null, 20, true)), feedIds(rows(tab)));
    }

    @Test
    public void commentsTabShowsTheCommentsOnMyFeeds() throws Exception {
        // The comment targets the latest feed of user 101, the app's account; "102" is passed to
        // publishComment as given.
        String tomsFeed = server.getLatestFeedId(101);
        ann.publishComment(tomsFeed, "102", "great");
        PrinofenConnectActivityGroup group = AppDriver.openMainScreen("13800000001", "tom123");
        Activity tab = openTab(group, 2);
        // Two comment rows are expected, with the new comment first.
        assertEquals(2, rows(tab).getCount());
        assertTrue(((Comment) rows(tab).getItem(0)).getSummaryText().toString().contains("great"));
    }

    @Test
    public void viewingACommentsFeedOpensItOrSaysWhyNot() throws Exception {
        PrinofenConnectActivityGroup group = AppDriver.openMainScreen("13800000001", "tom123");
        // The welcome-guide intent is consumed here, since getNextStartedActivity removes what it
        // returns; otherwise the check below would see the guide rather than the detail intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(NavigationActivity.class.getName(), // the first run's welcome guide
                shadowOf((Activity) group).getNextStartedActivity().getComponent().getClassName());
        Activity tab = openTab(group, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // List position 2 is the first comment row; item 2 of the dialog it opens views the
        // original feed, whose intent must carry the comment's feed.
        AppDriver.tapRow(list(tab), 2);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2); // 查看原文
        Intent detail = shadowOf((Activity) group).getNextStartedActivity();
        assertEquals(((Comment) rows(tab).getItem(0)).getFeedId(),
                ((Feed) detail.getParcelableExtra("FeedDetailActivity")).getFeedId());

        // With the server stopped, the same taps must start nothing and show the network-error
        // toast, so opening the feed depends on a reply from the server.
        server.stop(); // the network is gone
        AppDriver.tapRow(list(tab), 2);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        assertNull(shadowOf((Activity) group).getNextStartedActivity());
        assertEquals("网络连接异常，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void acceptingAFriendRequestMakesTheTwoFriends() throws Exception {
        PrinofenConnectActivityGroup group = AppDriver.openMainScreen("13800000001", "tom123");
        Activity tab = openTab(group, 3);
        // Exactly one pending request is expected; its tip starts with the requester's nickname.
        assertEquals(1, rows(tab).getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView tip = list(tab).findViewById(R.id.notice_tip);
        assertTrue(tip.getText().toString().startsWith("Cat"));
        list(tab).findViewById(R.id.notice_accept).performClick();
        // Success is checked on the server first, users 101 and 104 now being friends, then on the
        // row, which switches to its processed text.
        AppDriver.waitFor(() -> server.areFriends(101, 104));
        AppDriver.waitFor(() -> "已添加为好友".equals(
                ((TextView) list(tab).findViewById(R.id.notice_text_process)).getText().toString()));
    }
}
