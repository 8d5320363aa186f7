/*
 * Checks a ConnectListView whose rows are RelativeLayouts and which has only a bottom-load
 * listener. While the list is pulled up past its last row, the test checks that it draws and adds
 * a loading footer inside that row. After release, it checks that the listener receives row 11 and
 * that the footer goes away.
 */
package cn.com.prinofen.connect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prinofen.connect.ui.ConnectListView;

/** The pull list with rows and listeners that no tab has today: relative-layout rows and only a bottom load. */
@RunWith(RobolectricTestRunner.class)
public class ConnectListViewTest {

    @Test
    public void pullingUpAListOfRelativeRowsDrawsAndLoadsOlderRows() throws Exception {
        // A plain activity hosts the list so that it gets laid out and receives touch events.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectListView list = new ConnectListView(activity, null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            names.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<String>(activity, 0, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                RelativeLayout row = new RelativeLayout(activity);
                TextView text = new TextView(activity);
                text.setText(getItem(position));
                // Gives each row a fixed height, so the list's layout does not depend on text
                // measurement.
                text.setHeight(60);
                row.addView(text);
                return row;
            }
        });
        // -2 marks that no load has been reported yet, a value no row index takes.
        AtomicInteger loadedAfter = new AtomicInteger(-2);
        // The listener records the position it is given, so the test can wait for a specific
        // value.
        list.setBottomLoadListener(loadedAfter::set);
        activity.setContentView(list);
        // Aims past the last of the 12 rows, so the list lays out at its bottom and the last row
        // can be pulled.
        list.setSelection(13);
        // Runs the pending layout and posted messages before the finger touches down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // the finger pulls the last row up; the list is drawn meanwhile, then the finger lifts
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 30 pixels each take the finger from y 400 to y 100, an upward pull of
            // 300 pixels.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, 100, 400 - 30 * i, 0));
        }
        // Draws once while the pull is held, into an offscreen bitmap the size of the list.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        // Takes the row before the finger lifts, so both later checks look at the same view.
        ViewGroup lastRow = (ViewGroup) list.getChildAt(list.getChildCount() - 1);
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, 100, 100, 0));
        // Two children means the row's own TextView plus the footer added during the pull.
        assertEquals(2, lastRow.getChildCount()); // its content, then the loading footer
        // After release, the load finishes on its own time. The test waits until the listener got
        // 11, the index of the last row, and the row holds only its content again.
        AppDriver.waitFor(() -> loadedAfter.get() == 11 && lastRow.getChildCount() == 1);
    }
}
