/*
 * Last navigation page: its bottom button closes it through a FinishClickListener. Every key press
 * is consumed, so the back key cannot close it.
 */
package cn.com.prinofen.connect;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class NavigationPublishActivity extends BaseActivity {

    @Override
    public final void onDataChanged(int resId) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.navigation_three);

        View imgView = findViewById(R.id.navigation_three_bottom_btn);
        imgView.setOnClickListener(new FinishClickListener(this));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }
}
