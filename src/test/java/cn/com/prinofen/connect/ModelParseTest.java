/*
 * Feeds hand-built JSON into the model parsers and checks the objects they produce. The feed
 * helper wraps an object JSON and a summary in a complete feed record with the fixed AUTHOR and
 * SOURCE. A forward is therefore built by passing another whole feed as its object. The tests
 * cover nested forwards, HTML summaries turned into plain and linked text, records with missing
 * parts, and server error bodies turned into ApiException.
 */
package cn.com.prinofen.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.stream.JsonReader;
import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.model.FeedStatus;
import cn.com.prinofen.connect.model.ResponseParser;

@RunWith(RobolectricTestRunner.class)
public class ModelParseTest {

    static final String AUTHOR = "{\"id\":42,\"name\":\"Tom\",\"homepage\":\"http://social.example/42\",\"portrait\":\"http://h/img/u42.png\"}";
    static final String SOURCE = "{\"title\":\"Android\",\"icon\":\"http://h/img/src.png\",\"permalink\":\"http://h/\"}";

    /**
     * Builds one feed record. The object argument is inserted raw, so it must already be valid
     * JSON. The id, category and summary are wrapped in quotes without any escaping, so they must
     * not contain quote characters.
     */
    static String feed(String id, String category, String object, String summary) {
        return "{\"feedId\":\"" + id + "\",\"author\":" + AUTHOR + ",\"published\":\"2012-05-01 12:00:00\","
                + "\"category\":\"" + category + "\",\"object\":" + object + ",\"summary\":\"" + summary + "\","
                + "\"source\":" + SOURCE + ",\"commentCount\":1,\"forwardCount\":0,\"favourCount\":2,\"status\":0}";
    }

    @Test
    public void feedListParsesStatusWithPhotoAndForwardOfFeed() {
        // The status summary carries an HTML entity and two anchors. The plain summary text must
        // decode &amp; and drop the tags. The linked text must keep one URLSpan per anchor, and
        // the second of them ([1]) must cover exactly #Tea#.
        String status = feed("bz22222222222", "status:publish",
                "{\"summary\":\"hello &amp; <a href='http://social.example/42'>@Tom</a>. See <a href='http://social.example/t'>#Tea#</a> at 7.30pm\",\"photo\":{\"thumbnail\":\"http://h/img/t.jpg\",\"image_url\":\"http://h/img/i.jpg\",\"permalink\":\"http://h/img/p.jpg\",\"title\":\"p\"}}",
                "hello");
        // The forward's object is the whole status record. parseFeeds must return that inner Feed
        // as outer.getObject() and still list the status as the second entry of its own.
        String forward = feed("cz22222222222", "status:republish", status, "look");
        List<?> feeds = Feed.parseFeeds(new JsonReader(new StringReader("{\"feeds\":[" + forward + "," + status + "]}")));

        assertEquals(2, feeds.size());
        Feed outer = (Feed) feeds.get(0);
        assertEquals("cz22222222222", outer.getFeedId());
        Feed inner = (Feed) outer.getObject();
        assertEquals("bz22222222222", inner.getFeedId());
        FeedStatus statusObject = (FeedStatus) ((Feed) feeds.get(1)).getObject();
        assertEquals("http://h/img/i.jpg", statusObject.getPhoto().getImageUrl());
        assertEquals("hello & @Tom. See #Tea# at 7.30pm", statusObject.getSummaryText().toString());
        android.text.SpannableStringBuilder linked = statusObject.getLinkText();
        android.text.style.URLSpan tea = linked.getSpans(0, linked.length(), android.text.style.URLSpan.class)[1];
        assertEquals("#Tea#", linked.subSequence(linked.getSpanStart(tea), linked.getSpanEnd(tea)).toString());
        assertEquals("Tom", outer.getAuthor().getName());
        assertEquals(2, outer.getFavourCount());
    }

    @Test
    public void forwardOfFeedWithoutObjectAndAlbumWithoutPhotosGiveTheirTexts() {
        // A feed with no object field at all. A forward of it must give a null thumbnail and a
        // fixed error text in place of its content.
        String bare = "{\"feedId\":\"bz22222222222\",\"author\":" + AUTHOR + ",\"published\":\"2012-05-01 12:00:00\","
                + "\"category\":\"status:publish\",\"summary\":\"hi\",\"source\":" + SOURCE + "}";
        String forward = feed("cz22222222222", "status:republish", bare, "look");
        // An album object with a title but no photos. Its text reports a count of 0 with the title
        // on the next line, both in the object's link text and in the feed's summary text.
        String album = feed("dz22222222222", "photo:publish", "{\"title\":\"Trip\",\"permalink\":\"http://h/a\"}", "");
        List<?> feeds = Feed.parseFeeds(new JsonReader(new StringReader("{\"feeds\":[" + forward + "," + album + "]}")));

        Feed outer = (Feed) feeds.get(0);
        assertNull(outer.getThumbnail());
        assertEquals("错误：获取内容失败!", outer.getObject().getLinkText().toString());
        Feed albumFeed = (Feed) feeds.get(1);
        assertEquals("上传了0张图片到相册\nTrip", albumFeed.getObject().getLinkText().toString());
        assertEquals("上传了0张图片到相册\nTrip", albumFeed.getSummaryText().toString());
    }

    @Test
    public void feedListErrorBecomesApiException() {
        try {
            // A top-level Error object in place of feeds must throw ApiException. Its describe()
            // must return "feed" and its message must contain the ErrorDesc.
            Feed.parseFeeds(new JsonReader(new StringReader("{\"Error\":{\"ErrorCode\":404,\"ErrorDesc\":\"gone\"}}")));
            throw new AssertionError("no exception");
        } catch (cn.com.prinofen.connect.error.ApiException e) {
            assertEquals("feed", e.describe());
            assertTrue(e.getMessage().contains("gone"));
        }
        StringReader reply = new StringReader(
                "{\"Created\":\"true\",\"feed\":{\"Error\":{\"ErrorCode\":404,\"ErrorDesc\":\"gone\"}}}");
        try {
            // The same Error nested under the reply's feed field must make the ResponseParser
            // constructor throw as well.
            new ResponseParser<Feed>(new JsonReader(reply), Feed.class);
            throw new AssertionError("no exception");
        } catch (cn.com.prinofen.connect.error.ApiException e) {
            assertEquals("feed", e.describe());
        }
        // the reply is closed, so its connection is not held
        try {
            // StringReader.ready throws IOException once the reader is closed. This shows the
            // parser closed the reply on its error path.
            reply.ready();
            throw new AssertionError("reply left open");
        } catch (java.io.IOException closed) {
        }
    }
}
