/*
 * Robolectric tests of how the app starts: the first two check which screen the splash routes to,
 * without and then with a LoginInfo saved through the application's local data manager. The third
 * saves a start-page resource and writes a PNG to the file the resource manager maps it to, then
 * launches the app's launcher activity and checks the top logo shows that bitmap. It also counts
 * this process's open file descriptors across repeated bitmap loads.
 */
package cn.com.prinofen.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import cn.com.prinofen.connect.model.ConnectResource;
import cn.com.prinofen.connect.model.LoginInfo;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Reaches the app's managers through the Robolectric application; the cast throws
     * ClassCastException if the manifest declares another application class.
     */
    static PrinofenConnectApplication app() {
        return (PrinofenConnectApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void splashRoutesToLoginWithoutAStoredLogin() throws Exception {
        assertEquals(ConnectLoginActivity.class.getName(), AppDriver.splashRoute().getComponent().getClassName());
    }

    @Test
    public void splashRoutesToMainScreenWithAStoredLogin() throws Exception {
        LoginInfo info = new LoginInfo();
        info.setUserId("42");
        info.setNickname("Tom");
        app().getLocalDataManager().saveItem(info);
        // A LoginInfo with a user id and nickname is enough for the splash to skip the login
        // screen.
        assertEquals(PrinofenConnectActivityGroup.class.getName(), AppDriver.splashRoute().getComponent().getClassName());
    }

    @Test
    public void splashShowsTheStoredStartPage() throws Exception {
        ConnectResource page = new ConnectResource("http://127.0.0.1/start/page_320x480.png", ConnectResource.TYPE_START);
        app().getLocalDataManager().saveItem(page);
        Bitmap image = Bitmap.createBitmap(33, 44, Bitmap.Config.ARGB_8888);
        // The resource manager maps the saved path to a file whose parent directories may not
        // exist yet, so they are created before writing.
        java.io.File file = app().getResourceManager().getResourceFile(page.getPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The package's own launch intent starts the same activity the home screen would.
        Activity splash = AppDriver.start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        Bitmap shown = ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.logo_top_iv)).getDrawable()).getBitmap();
        // The odd 33x44 size can only have come from the file written above.
        assertEquals(33, shown.getWidth());
        assertEquals(44, shown.getHeight());

        // Each load closes the file it read.
        int open = new java.io.File("/proc/self/fd").list().length;
        for (int i = 0; i < 40; i++) {
            app().getResourceManager().loadBitmap(page);
        }
        // Forty leaked descriptors would exceed this bound, while fewer than 20 leave room for
        // descriptors opened elsewhere.
        assertTrue(new java.io.File("/proc/self/fd").list().length < open + 20);
    }
}
