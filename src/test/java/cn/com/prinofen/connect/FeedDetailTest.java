/*
 * Exercises the feed detail screen and the image viewer against the test server that ServerTest
 * provides. Most tests reach a detail screen through openFeed, which logs in, consumes the
 * welcome-guide intent and taps a row of the first tab. Each test then drives a view, waits for
 * the toast or view change that marks an asynchronous reply, and checks both the screen and the
 * server's state. The image tests compare what the viewer shows or saves with the bytes the server
 * serves.
 */
package cn.com.prinofen.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.connect.model.Comment;
import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.model.FeedStatus;

@RunWith(RobolectricTestRunner.class)
public class FeedDetailTest extends ServerTest {

    @Before
    public void mountStorage() {
        // Runs before every test so external storage reads as mounted; the last test saves a photo
        // and reads the file back from the path its toast reports.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Opens Tom's main screen and taps the feed row at the given index. */
    static FeedDetailActivity openFeed(int row) throws Exception {
        PrinofenConnectActivityGroup group = AppDriver.openMainScreen("13800000001", "tom123");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // getNextStartedActivity removes the intent it returns, so checking the guide here also
        // clears it; the caller's own call then yields the detail intent started by the tap.
        assertEquals(NavigationActivity.class.getName(), // the first run's welcome guide
                shadowOf((Activity) group).getNextStartedActivity().getComponent().getClassName());
        Activity tab = group.getLocalActivityManager().getCurrentActivity();
        // The list position used is the adapter row plus two, so openFeed(0) taps the first feed
        // row, which the first test checks is user 101's latest feed. Selecting and idling first
        // lays the row out before the tap.
        ListTabsTest.list(tab).setSelection(row + 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppDriver.tapRow(ListTabsTest.list(tab), row + 2);
        return (FeedDetailActivity) AppDriver.start(shadowOf((Activity) group).getNextStartedActivity());
    }

    @Test
    public void likingTwiceCountsOnceAndThenSaysAlreadyLiked() throws Exception {
        FeedDetailActivity detail = openFeed(0);
        String feedId = detail.feed.getFeedId();
        assertEquals(server.getLatestFeedId(101), feedId);
        TextView count = detail.findViewById(R.id.feed_detail_fav_count_textview);
        assertEquals("1", count.getText().toString());

        // The first like raises the shown count from 1 to 2 once the toast confirms the reply, and
        // the server's count at index 2 of getFeedCounts must follow.
        detail.findViewById(R.id.feed_detail_fav).performClick();
        AppDriver.waitFor(() -> "赞+1".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", count.getText().toString());
        assertEquals(2, server.getFeedCounts(feedId)[2]);

        // A second like must leave both the shown count and the server's count at 2, with only a
        // different toast.
        detail.findViewById(R.id.feed_detail_fav).performClick();
        AppDriver.waitFor(() -> "你好像“赞”过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", count.getText().toString());
        assertEquals(2, server.getFeedCounts(feedId)[2]);
    }

    @Test
    public void commentsListShowsTheFeedsCommentsFromTheServer() throws Exception {
        FeedDetailActivity detail = openFeed(0);
        detail.findViewById(R.id.feed_detail_check_comment).performClick();
        CommentListActivity comments = (CommentListActivity) AppDriver.start(shadowOf((Activity) detail).getNextStartedActivity());
        AppDriver.awaitRows(() -> ListTabsTest.rows(comments).getCount() > 0);
        // The expected list comes from the app's own API with 0L as the second argument, so the
        // screen must show as many comments, with the same one first.
        List<?> expected = AppDriver.app().getApi().getCommentListForFeed(detail.feed.getFeedId(), 0L);
        assertEquals(expected.size(), ListTabsTest.rows(comments).getCount());
        assertEquals(((Comment) expected.get(0)).getCommentId(), ((Comment) ListTabsTest.rows(comments).getItem(0)).getCommentId());
    }

    @Test
    public void imageViewerGalleryHoldsEveryPhotoOfAnAlbum() throws Exception {
        String img = server.getBaseUrl() + "img/photo/";
        // An album whose second photo has no thumbnail; both photo URLs point at the test server's
        // img/photo/ path.
        String album = "{\"title\":\"trip\",\"permalink\":\"" + img + "a\",\"photos\":["
                + "{\"title\":\"a\",\"thumbnail\":\"" + img + "a_s.png\",\"image_url\":\"" + img + "a.png\"},"
                + "{\"title\":\"b\",\"image_url\":\"" + img + "b.png\"}]}";
        // The feed goes through the app's parser as a photo:publish entry built by
        // ModelParseTest.feed, so the viewer receives it as it would from a server reply.
        Feed feed = (Feed) Feed.parseFeeds(new com.google.gson.stream.JsonReader(new java.io.StringReader(
                "{\"feeds\":[" + ModelParseTest.feed("bz22222222222", "photo:publish", album, "two photos") + "]}"))).get(0);
        AppDriver.login("13800000001", "tom123");
        ImageSwitcherActivity viewer = (ImageSwitcherActivity) AppDriver.start(
                new android.content.Intent(AppDriver.app(), ImageSwitcherActivity.class).putExtra("feed", feed));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        android.widget.Gallery gallery = viewer.findViewById(R.id.Gallery01);
        // Both the adapter and the laid-out gallery must hold two items, so a photo lacking a
        // thumbnail still gets its own entry.
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals(2, gallery.getChildCount());
    }

    @Test
    public void imageViewerShowsTheDownloadedPhotoAndSavesItsBytes() throws Exception {
        // Row 3 of the first tab is expected to be a status feed carrying a photo; the cast to
        // FeedStatus fails otherwise.
        FeedDetailActivity detail = openFeed(3);
        String photoUrl = ((FeedStatus) detail.feed.getObject()).getPhoto().getImageUrl();
        // The thumbnail is clicked only once it is shown.
        AppDriver.waitFor(() -> detail.findViewById(R.id.feed_detail_thum).isShown());
        detail.findViewById(R.id.feed_detail_thum).performClick();
        ImageSwitcherActivity viewer = (ImageSwitcherActivity) AppDriver.start(shadowOf((Activity) detail).getNextStartedActivity());
        ImageView photo = viewer.findViewById(R.id.image_switcher_photoview);
        AppDriver.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // with one photo the gallery is gone and the zoom controls stay at the bottom, clear of 保存
        assertEquals(photo.getBottom(), viewer.findViewById(R.id.Zoom_Controls).getBottom());
        byte[] served;
        // Fetches the same URL again to get the served bytes; the shown bitmap is checked by width
        // against a fresh decode of those bytes.
        try (InputStream in = new URL(photoUrl).openStream()) {
            served = in.readAllBytes();
        }
        android.graphics.Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(android.graphics.BitmapFactory.decodeByteArray(served, 0, served.length).getWidth(), shown.getWidth());

        // Saving reports its file path after a fixed toast prefix; the file must equal the served
        // bytes exactly and end in .jpg whatever was served.
        viewer.findViewById(R.id.switcher_titlerightButton).performClick();
        AppDriver.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存成功 "));
        String path = ShadowToast.getTextOfLatestToast().substring("保存成功 ".length());
        assertArrayEquals(served, Files.readAllBytes(Paths.get(path)));
        assertTrue(path.endsWith(".jpg"));
    }
}
