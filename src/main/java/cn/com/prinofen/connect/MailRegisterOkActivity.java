/*
 * Confirmation screen shown after mail registration: it sets the mail-registration title and looks
 * up a tip text and the buttons for opening the mailbox, resending and going back. Resource change
 * notifications are ignored.
 */
package cn.com.prinofen.connect;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MailRegisterOkActivity extends BtnTemplateActivity implements
        View.OnClickListener {

    private TextView tipView;
    private Button toMailButton;
    private Button resendButton;
    private Button backButton;

    @Override
    public final int getLayoutId() {
        return R.layout.register_mail_ok;
    }

    @Override
    protected final void initViews() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up only after super.onCreate, since getLayoutId is the only layout
        // named here.
        super.onCreate(savedInstanceState);
        this.getTitleView().setText("邮箱注册");
        tipView = (TextView) findViewById(R.id.register_mail_ok_tip);
        toMailButton = (Button) findViewById(R.id.register_mail_tomymail);
        resendButton = (Button) findViewById(R.id.register_mail_resend);
        backButton = (Button) findViewById(R.id.register_back);
    }

    @Override
    public final void onDataChanged(int resId) {
    }

}
