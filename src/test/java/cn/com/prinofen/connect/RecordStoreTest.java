/*
 * Checks that the app's stores give back what they were given: LoginInfo through
 * SharedPreferences, and LocalDataManager for binding services, cached feeds and the login record.
 * Each test writes a value, changes or overwrites it, reads it back through a separate load, and
 * compares fields. A save that appended instead of replacing, or that dropped a field, fails these
 * checks.
 */
package cn.com.prinofen.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.prinofen.connect.api.LocalDataManager;
import com.google.gson.stream.JsonReader;
import cn.com.prinofen.connect.model.BindingService;
import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.model.LoginInfo;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

    @Test
    public void loginInfoKeepsItsTokenAcrossSaveAndLoad() {
        // Robolectric gives each test a fresh application, so the private preferences file "t"
        // starts empty.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("t", Context.MODE_PRIVATE);
        LoginInfo info = new LoginInfo();
        info.setUserId("42");
        info.setNickname("Tom");
        info.setPortraitUrl("http://h/img/u42.png");
        info.setToken("tok42");
        info.setTokenSecret("sec42");
        info.setLastLoginTime(new Date(60000));
        info.save(prefs);
        info.setNickname("Tommy");
        // Saving again after a change must overwrite the earlier save: the load below sees Tommy.
        info.save(prefs);

        LoginInfo loaded = new LoginInfo();
        // A fresh object loads from the same preferences; the Date comes back as its 60000 ms, and
        // a mobile that was never set comes back null.
        loaded.load(prefs);
        assertEquals("42", loaded.getUserId());
        assertEquals("Tommy", loaded.getNickname());
        assertEquals("tok42", loaded.getToken());
        assertEquals("sec42", loaded.getTokenSecret());
        assertEquals(60000, loaded.getLastLoginTime().getTime());
        assertNull(loaded.getMobile());
    }

    @Test
    public void bindingServicesSavedAndReloadedThroughTheStore() {
        LocalDataManager store = new LocalDataManager(RuntimeEnvironment.getApplication());
        // The two services differ in id, description and xauth; the first has a web nickname, the
        // second an empty one.
        List<?> services = BindingService.parseList(new JsonReader(new StringReader(
                "[{\"ServiceID\":\"2\",\"SerivceDesc\":\"Weibo\",\"ServiceSymbol\":\"http://h/img/s2.png\",\"serviceWebNickname\":\"ann\",\"serviceStatus\":1,\"category\":1,\"xauth\":1},"
                + "{\"ServiceID\":\"5\",\"SerivceDesc\":\"Blog\",\"ServiceSymbol\":\"http://h/img/s5.png\",\"serviceWebNickname\":\"\",\"serviceStatus\":1,\"category\":1,\"xauth\":0}]")));
        for (Object service : services) {
            store.saveItem((BindingService) service);
        }
        BindingService weibo = (BindingService) services.get(0);
        weibo.setEnabled(true);
        // Saving the first service a second time, now enabled, must replace its entry: the reload
        // still holds two, in the order first saved, with the first enabled.
        store.saveItem(weibo);

        List<?> loaded = store.loadPrefs(BindingService.class);
        assertEquals(2, loaded.size());
        BindingService first = (BindingService) loaded.get(0);
        assertEquals("2", first.getServiceId());
        assertEquals("Weibo", first.getDescription());
        assertEquals("http://h/img/s2.png", first.getSymbol().getUrl());
        assertEquals("ann", first.getWebNickname());
        assertEquals(true, first.isEnabled());
        assertEquals("Blog", ((BindingService) loaded.get(1)).getDescription());

        weibo.setEnabled(false);
        // savePrefs with the same service also updates it in place; the count stays 2 and the flag
        // reads false.
        store.savePrefs(weibo);
        loaded = store.loadPrefs(BindingService.class);
        assertEquals(2, loaded.size());
        assertEquals(false, ((BindingService) loaded.get(0)).isEnabled());
    }

    @Test
    public void feedWithoutSourceOrObjectIsCachedAndReloaded() {
        LocalDataManager store = new LocalDataManager(RuntimeEnvironment.getApplication());
        // A feed with only id, author, time, category and summary, and no source or object keys.
        List<?> feeds = Feed.parseFeeds(new JsonReader(new StringReader("{\"feeds\":[{\"feedId\":\"bz22222222222\",\"author\":"
                + ModelParseTest.AUTHOR + ",\"published\":\"2012-05-01 12:00:00\",\"category\":\"status:publish\",\"summary\":\"hi\"}]}")));
        store.insertAll(feeds);

        // Reloading from the cache must give back a null source and object, not empty ones.
        List<?> loaded = store.loadRecords(20, Feed.class);
        assertEquals(1, loaded.size());
        Feed feed = (Feed) loaded.get(0);
        assertEquals("bz22222222222", feed.getFeedId());
        assertEquals("Tom", feed.getAuthor().getName());
        assertNull(feed.getSource());
        assertNull(feed.getObject());
    }

    @Test
    public void loginUpdatedThroughTheStoreIsKept() {
        LocalDataManager store = new LocalDataManager(RuntimeEnvironment.getApplication());
        LoginInfo info = new LoginInfo();
        info.setUserId("42");
        info.setNickname("Tom");
        store.saveItem(info);
        info.setNickname("Tommy");
        // updateItem after saveItem must change the stored record; createItem then builds a
        // LoginInfo from it carrying the new nickname.
        store.updateItem(info);

        LoginInfo loaded = (LoginInfo) store.createItem(LoginInfo.class);
        assertEquals("42", loaded.getUserId());
        assertEquals("Tommy", loaded.getNickname());
    }
}
