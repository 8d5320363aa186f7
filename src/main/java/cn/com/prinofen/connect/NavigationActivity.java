/*
 * Navigation pages held in a ViewFlipper, stepped forward and back by two bottom buttons whose
 * listeners receive this activity. onKeyDown reports every key as handled, so the back key cannot
 * leave these pages.
 */
package cn.com.prinofen.connect;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ViewFlipper;

public class NavigationActivity extends BaseActivity {

    ViewFlipper flipper;
    PrinofenConnectApplication app;

    // makes the flipper slide its pages to the left
    static void useLeftAnimation(NavigationActivity activity) {
        activity.flipper.setInAnimation(activity.getApplicationContext(), R.anim.animator_left_in);
        activity.flipper.setOutAnimation(activity.getApplicationContext(), R.anim.animator_left_out);
    }

    @Override
    public final void onDataChanged(int resId) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.navigation);

        View imgView = findViewById(R.id.navigation_one_bottom_btn);
        flipper = (ViewFlipper) findViewById(R.id.flipper);
        app = (PrinofenConnectApplication) this.getApplication();
        imgView.setOnClickListener(new NavigationNextListener(this));

        View imgBackView = findViewById(R.id.navigation_two_bottom_btn);
        imgBackView.setOnClickListener(new NavigationBackListener(this));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }
}
