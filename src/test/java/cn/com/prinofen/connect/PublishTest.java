/*
 * Drives the publish screen end to end against the test server from ServerTest. openPublish logs
 * in and reaches the screen through the main screen's title bar, and publish types text, taps the
 * publish button and waits for the screen to finish. Each test then checks what reached the server
 * or the screen: a picked friend's mention, where a second mention goes, a photo from the gallery,
 * the camera or another app's share, the 140-character counter, and a forward and a comment made
 * from a feed's detail screen. The three photo tests share picture, which writes the image file,
 * and publishShownPicture, which publishes it and checks the upload.
 */
package cn.com.prinofen.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.model.FeedStatus;
import cn.com.prinofen.connect.model.Friend;
import cn.com.prinofen.connect.ui.MentionsEditText;

@RunWith(RobolectricTestRunner.class)
public class PublishTest extends ServerTest {

    /** Opens Tom's main screen and its title bar's publish button. */
    static PublishActivity openPublish() throws Exception {
        PrinofenConnectActivityGroup group = AppDriver.openMainScreen("13800000001", "tom123");
        group.findViewById(R.id.titlerightButton).performClick();
        Activity tab = group.getLocalActivityManager().getCurrentActivity();
        // The button starts the publish screen from the current tab's activity, not from the
        // group, so the started intent is read from that tab's shadow.
        return (PublishActivity) AppDriver.start(shadowOf(tab).getNextStartedActivity());
    }

    static void publish(PublishActivity publish, String text) throws InterruptedException {
        MentionsEditText content = publish.findViewById(R.id.publish_content_text);
        content.append(text);
        publish.findViewById(R.id.publish_publish_btn).performClick();
        // Returns once the screen is finishing, which the tests treat as the feed having been
        // sent, so a caller can read the server right after.
        AppDriver.waitFor(publish::isFinishing);
    }

    @Test
    public void statusWithAnAtFriendReachesThatFriendsMentions() throws Exception {
        PublishActivity publish = openPublish();
        // After half a second the publish screen starts NavigationPublishActivity by itself;
        // reading that intent here removes it from the queue, so the next getNextStartedActivity
        // returns the friend picker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(NavigationPublishActivity.class.getName(),
                shadowOf((Activity) publish).getNextStartedActivity().getComponent().getClassName());

        publish.findViewById(R.id.publish_at_friend).performClick();
        Intent pick = shadowOf((Activity) publish).getNextStartedActivity();
        FriendSelectorActivity selector;
        synchronized (server) { // a tap on the loading bar while the friends load picks no one
            selector = (FriendSelectorActivity) AppDriver.start(pick);
            AppDriver.tapRow(ListTabsTest.list(selector), 1);
        }
        // Waits until the friends have loaded and the adapter holds two rows before the pick that
        // should count.
        AppDriver.awaitRows(() -> ListTabsTest.rows(selector).getCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppDriver.tapRow(ListTabsTest.list(selector), 2);
        assertTrue(ListTabsTest.list(selector).isItemChecked(2));
        selector.findViewById(R.id.titlerightButton).performClick();
        // The selector's result is delivered against the same pick intent, so the publish screen
        // gets it as the answer to the request it sent; idling lets it insert the mention.
        shadowOf((Activity) publish).receiveResult(pick, Activity.RESULT_OK, shadowOf((Activity) selector).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        publish(publish, "see you");
        // The latest feed of user 101 is the one just published; its summary, also used as the
        // failure message, must carry a link naming user 102.
        String feedId = server.getLatestFeedId(101);
        assertTrue(server.getFeedSummary(feedId), server.getFeedSummary(feedId).contains("social.example/102"));
        AppDriver.login("13800000002", "ann123");
        // Logged in as the second account, the first of its at-me feeds must be that same feed, so
        // the mention reached the friend's side.
        assertEquals(feedId, ((Feed) AppDriver.app().getApi().getAtMeFeeds(null, null, 20, true).get(0)).getFeedId());
    }

    /**
     * Builds the result the friend selector returns: one Friend in a parcelable list under the key
     * the publish screen reads, so a pick can be replayed without opening the selector.
     */
    static Intent picked(int userId, String nickname) {
        Friend friend = new Friend();
        friend.setUserId(userId);
        friend.setNickname(nickname);
        java.util.ArrayList<Friend> friends = new java.util.ArrayList<>();
        friends.add(friend);
        return new Intent().putParcelableArrayListExtra("FriendSelectorActivity", friends);
    }

    @Test
    public void aFriendPickedWithTheCursorOnAMentionFollowsItAfterASpace() throws Exception {
        PublishActivity publish = openPublish();
        MentionsEditText content = publish.findViewById(R.id.publish_content_text);
        publish.findViewById(R.id.publish_at_friend).performClick();
        Intent pick = shadowOf((Activity) publish).getNextStartedActivity();
        shadowOf((Activity) publish).receiveResult(pick, Activity.RESULT_OK, picked(102, "Ann"));
        shadowOf(Looper.getMainLooper()).idle();
        content.append("hi");
        // Puts the cursor at index 4, right at the end of the first mention's name, before the
        // second friend is picked.
        content.setSelection("@Ann".length());
        shadowOf((Activity) publish).receiveResult(pick, Activity.RESULT_OK, picked(103, "Bob"));
        shadowOf(Looper.getMainLooper()).idle();
        // The second mention is placed after the first mention and the space that follows it
        // instead of splitting it, and the typed hi stays last.
        assertEquals("@Ann @Bob  hi", content.getText().toString());
    }

    @Test
    public void statusWithAGalleryPhotoUploadsItsBytes() throws Exception {
        PublishActivity publish = openPublish();
        publish.findViewById(R.id.publish_add_pic).performClick();
        Intent gallery = shadowOf((Activity) publish).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The picked file sits in the app's cache directory and comes back as a file Uri, the way
        // a gallery result carries its data.
        File picture = picture(new File(publish.getCacheDir(), "picked.png"));
        shadowOf((Activity) publish).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppDriver.waitFor(() -> publish.findViewById(R.id.publish_pic_layout).isShown());
        // a file picked next that is no image gives no bytes, and the photo picked first stays
        File notes = new File(publish.getCacheDir(), "notes.txt");
        java.nio.file.Files.write(notes.toPath(), "not a picture".getBytes());
        // LoadImageTask is run directly on the text file: it must return null, and imageBytes must
        // still be the very array from the first photo, checked by reference.
        byte[] first = publish.imageBytes;
        assertNull(new LoadImageTask(publish).doInBackground((Object[]) new Uri[] {Uri.fromFile(notes)}));
        assertSame(first, publish.imageBytes);
        publishShownPicture(publish);
    }

    @Test
    public void aCameraPhotoIsWrittenThroughItsGrantAndPublished() throws Exception {
        PublishActivity publish = openPublish();
        publish.findViewById(R.id.publish_add_camera).performClick();
        Intent camera = shadowOf((Activity) publish).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Without FLAG_GRANT_WRITE_URI_PERMISSION a separate camera app could not write to the
        // EXTRA_OUTPUT Uri, so the flag must be set.
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // the camera app writes its photo through the Uri it was granted
        File photo = picture(File.createTempFile("photo", ".png"));
        try (OutputStream out = publish.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(photo.toPath()));
        }
        // The temporary PNG is only the source of the bytes; deleting it shows the screen reads
        // the copy written through the Uri.
        photo.delete();
        // The result carries no data intent, so the screen must find the photo at the Uri it
        // handed out, not in the result.
        shadowOf((Activity) publish).receiveResult(camera, Activity.RESULT_OK, null);
        publishShownPicture(publish);
    }

    @Test
    public void anImageSharedFromAnotherAppIsShownAndPublished() throws Exception {
        AppDriver.login("13800000001", "tom123");
        File picture = picture(File.createTempFile("shared", ".png"));
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        // The package manager picks the app's activity for an image/png share, and the cast below
        // requires it to be PublishActivity; setting its class makes the intent explicit for
        // AppDriver.start.
        share.setClassName(AppDriver.app(), AppDriver.app().getPackageManager().resolveActivity(share, 0).activityInfo.name);
        publishShownPicture((PublishActivity) AppDriver.start(share));
        picture.delete();
    }

    static File picture(File file) throws Exception {
        // A 60 by 40 bitmap filled blue; PNG is lossless, so the quality of 100 has no effect and
        // the file decodes back to the same pixels.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Waits for the picture and its size, publishes, and checks that the server holds its bytes. */
    void publishShownPicture(PublishActivity publish) throws Exception {
        AppDriver.waitFor(() -> publish.findViewById(R.id.publish_pic_layout).isShown());
        // Once loading has finished, the name line shows the picture's file size; only its fixed
        // prefix is checked.
        assertTrue(((TextView) publish.findViewById(R.id.publish_pic_img_name)).getText().toString().startsWith("文件大小："));
        // The bytes are taken before publishing because the upload must match exactly what the
        // screen held.
        byte[] uploaded = publish.imageBytes;

        publish(publish, "my picture");
        Feed feed = (Feed) AppDriver.app().getApi().getSingleFeed(server.getLatestFeedId(101));
        // The thumbnail URL of the new feed must serve those bytes unchanged, byte for byte.
        try (InputStream in = new URL(((FeedStatus) feed.getObject()).getPhoto().getThumbnail().getUrl()).openStream()) {
            assertArrayEquals(uploaded, in.readAllBytes());
        }
    }

    @Test
    public void counterStopsPublishingPast140() throws Exception {
        PublishActivity publish = openPublish();
        MentionsEditText content = publish.findViewById(R.id.publish_content_text);
        // new char[140] holds 140 NUL chars; replacing them gives 140 letters, exactly the limit.
        content.setText(new String(new char[140]).replace('\0', 'a'));
        shadowOf(Looper.getMainLooper()).idle();
        TextView counter = publish.findViewById(R.id.publish_word_count);
        // The counter shows 140 minus the length, so 140 letters give 0 and the button stays
        // enabled.
        assertEquals("0", counter.getText().toString());
        assertTrue(publish.findViewById(R.id.publish_publish_btn).isEnabled());
        content.append("b");
        shadowOf(Looper.getMainLooper()).idle();
        // One more letter gives 140 - 141 = -1, shown in red with the publish button disabled.
        assertEquals("-1", counter.getText().toString());
        assertEquals(Color.RED, counter.getCurrentTextColor());
        assertFalse(publish.findViewById(R.id.publish_publish_btn).isEnabled());
    }

    @Test
    public void forwardAndCommentFromAFeedReachTheServer() throws Exception {
        // Opens feed 1 in its detail screen; its transmit and comment buttons each start a publish
        // screen for that feed.
        FeedDetailActivity detail = FeedDetailTest.openFeed(1);
        String feedId = detail.feed.getFeedId();
        detail.findViewById(R.id.feed_detail_transmit).performClick();
        PublishActivity forward = (PublishActivity) AppDriver.start(shadowOf((Activity) detail).getNextStartedActivity());
        publish(forward, "look");
        detail.findViewById(R.id.feed_detail_comment).performClick();
        PublishActivity comment = (PublishActivity) AppDriver.start(shadowOf((Activity) detail).getNextStartedActivity());
        publish(comment, "nice one");
        // One forward and one comment leave the feed's three server counts at 1, 1 and 0.
        assertArrayEquals(new int[] {1, 1, 0}, server.getFeedCounts(feedId));
        // The latest feed of user 101 is the forward, and its object must be the original feed.
        assertEquals(feedId, ((Feed) ((Feed) AppDriver.app().getApi().getSingleFeed(server.getLatestFeedId(101))).getObject()).getFeedId());
    }
}
