package cn.com.prinofen.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.text.style.URLSpan;

import cn.com.prinofen.connect.api.ConnectApi;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.model.LoginInfo;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest extends ServerTest {

    @Test
    public void loginGivesTheSeededAccountAndRefusesAWrongPassword() {
        LoginInfo info = AppDriver.app().getApi().login("13800000001", "tom123");
        assertEquals("101", info.getUserId());
        assertEquals("Tom", info.getNickname());
        assertNotNull(info.getToken());
        assertTrue(info.getPortraitUrl().startsWith(server.getBaseUrl()));
        try {
            AppDriver.app().getApi().login("13800000001", "wrong");
            throw new AssertionError("no exception");
        } catch (PrinofenException e) {
            assertEquals("账号或密码错误，请重新输入", e.describe());
        }
    }

    @Test
    public void publishedFeedReachesFriendsTimelineWithLinksAndCounts() {
        AppDriver.login("13800000002", "ann123");
        Feed posted = (Feed) AppDriver.app().getApi().publishFeed("hi @101 #Jazz#", null, null, null, null).getResult();
        String feedId = posted.getFeedId();

        AppDriver.login("13800000001", "tom123");
        ConnectApi api = AppDriver.app().getApi();
        Feed first = (Feed) api.getFriendsFeeds(null).get(0);
        assertEquals(feedId, first.getFeedId());
        android.text.SpannableStringBuilder text = first.getObject().getLinkText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals("prinofen://cn.com.prinofen.connect/user/101", links[0].getURL());
        assertEquals("prinofen://cn.com.prinofen.connect/topic/Jazz", links[1].getURL());

        assertNotNull(api.publishForward(feedId, "look").getResult());
        assertTrue(api.publishComment(feedId, "101", "nice"));
        assertArrayEquals(new int[] {1, 1, 0}, server.getFeedCounts(feedId));
        List<?> mentions = api.getAtMeFeeds(null, null, 20, true);
        assertEquals(feedId, ((Feed) mentions.get(0)).getFeedId());
    }
}
