package cn.com.prinofen.connect;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.database.Cursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's Activity shadow keeps managed cursors in a list of its own, so a screen's cursors
 * are never deactivated when it stops nor requeried when it restarts. This shadow
 * (robolectric.properties) hands them to the framework's Activity, which does both as on a device.
 */
@Implements(Activity.class)
public class RealManagedCursors extends ShadowActivity {

    @Implementation
    protected void startManagingCursor(Cursor cursor) {
        reflector(Framework.class, realActivity).startManagingCursor(cursor);
    }

    @Implementation
    protected void stopManagingCursor(Cursor cursor) {
        reflector(Framework.class, realActivity).stopManagingCursor(cursor);
    }

    @ForType(Activity.class)
    interface Framework {
        @Direct
        void startManagingCursor(Cursor cursor);

        @Direct
        void stopManagingCursor(Cursor cursor);
    }
}
