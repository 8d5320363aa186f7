package cn.com.prinofen.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import cn.com.prinofen.connect.api.ConnectApi;
import cn.com.prinofen.connect.http.HttpRequester;
import cn.com.prinofen.connect.model.Comment;
import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.ui.ConnectListView;

@RunWith(RobolectricTestRunner.class)
public class ListTabsTest extends ServerTest {

    ConnectApi ann;

    @Before
    public void loginAnn() {
        ann = new ConnectApi(new HttpRequester());
        ann.login("13800000002", "ann123");
    }

    static ConnectListView list(Activity tab) {
        return tab.findViewById(R.id.fetionconnect_list);
    }

    static Adapter rows(Activity tab) {
        return ((HeaderViewListAdapter) list(tab).getAdapter()).getWrappedAdapter();
    }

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

    static Activity openTab(PrinofenConnectActivityGroup group, int index) throws InterruptedException {
        group.getTabWidget().getChildAt(index).performClick();
        Activity tab = group.getLocalActivityManager().getCurrentActivity();
        AppDriver.awaitRows(() -> rows(tab).getCount() > 0);
        return tab;
    }

    @Test
    public void friendsFeedShowsTheTimelineAndLoadsNewerAndOlderByPulling() throws Exception {
        for (int i = 0; i < 21; i++) {
            ann.publishFeed("feed " + i, null, null, null, null);
        }
        PrinofenConnectActivityGroup group = AppDriver.openMainScreen("13800000001", "tom123");
        Activity tab = openTab(group, 0);
        Adapter rows = rows(tab);
        assertEquals(feedIds(AppDriver.app().getApi().getFriendsFeeds(null)), feedIds(rows));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("feed 20", ((TextView) list(tab).findViewById(R.id.friend_feed_content)).getText().toString());

        // pull up at the end of the list: the older feeds follow
        list(tab).setSelection(rows.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppDriver.pull(list(tab), 400, 100, () -> rows.getCount() == 20 + 5);
        assertEquals(feedIds(AppDriver.app().getApi().getFriendsFeeds(((Feed) rows.getItem(19)).getFeedId())),
                feedIds(rows).subList(20, 25));

        // pull down at the top: Ann's new feed comes first
        String newest = ((Feed) ann.publishFeed("just now", null, null, null, null).getResult()).getFeedId();
        // the menu's first item takes the list back to its top
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(group);
        group.onCreateOptionsMenu(menu);
        assertEquals("回到顶部", menu.getItem(0).getTitle().toString());
        shadowOf((Activity) group).clickMenuItem(menu.getItem(0).getItemId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppDriver.pull(list(tab), 100, 400, () -> rows.getCount() == 26);
        assertEquals(newest, ((Feed) rows.getItem(0)).getFeedId());
    }

    @Test
    public void mentionsTabShowsTheFeedsThatMentionMe() throws Exception {
        ann.publishFeed("hello @101", null, null, null, null);
        PrinofenConnectActivityGroup group = AppDriver.openMainScreen("13800000001", "tom123");
        Activity tab = openTab(group, 1);
        assertEquals(feedIds(AppDriver.app().getApi().getAtMeFeeds(null, null, 20, true)), feedIds(rows(tab)));
        assertEquals(2, rows(tab).getCount());
    }

    @Test
    public void commentsTabShowsTheCommentsOnMyFeeds() throws Exception {
        String tomsFeed = server.getLatestFeedId(101);
        ann.publishComment(tomsFeed, "102", "great");
        PrinofenConnectActivityGroup group = AppDriver.openMainScreen("13800000001", "tom123");
        Activity tab = openTab(group, 2);
        assertEquals(2, rows(tab).getCount());
        assertTrue(((Comment) rows(tab).getItem(0)).getSummaryText().toString().contains("great"));
    }

    @Test
    public void viewingACommentsFeedOpensItOrSaysWhyNot() throws Exception {
        PrinofenConnectActivityGroup group = AppDriver.openMainScreen("13800000001", "tom123");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(NavigationActivity.class.getName(), // the first run's welcome guide
                shadowOf((Activity) group).getNextStartedActivity().getComponent().getClassName());
        Activity tab = openTab(group, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppDriver.tapRow(list(tab), 2);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2); // 查看原文
        Intent detail = shadowOf((Activity) group).getNextStartedActivity();
        assertEquals(((Comment) rows(tab).getItem(0)).getFeedId(),
                ((Feed) detail.getParcelableExtra("FeedDetailActivity")).getFeedId());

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
        assertEquals(1, rows(tab).getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView tip = list(tab).findViewById(R.id.notice_tip);
        assertTrue(tip.getText().toString().startsWith("Cat"));
        list(tab).findViewById(R.id.notice_accept).performClick();
        AppDriver.waitFor(() -> server.areFriends(101, 104));
        AppDriver.waitFor(() -> "已添加为好友".equals(
                ((TextView) list(tab).findViewById(R.id.notice_text_process)).getText().toString()));
    }
}
