package cn.com.prinofen.connect;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's text toasts have no view, while on a device an app targeting SDK 22 gets one
 * holding the message (BindingServiceActivity wraps it). This shadow gives them that view and
 * keeps Robolectric's record of shown toasts (robolectric.properties).
 */
@Implements(Toast.class)
public class LegacyTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView view = new TextView(context);
        view.setText(text);
        toast.setView(view);
        return toast;
    }
}
