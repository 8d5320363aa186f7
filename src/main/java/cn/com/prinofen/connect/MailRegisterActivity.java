/*
 * Mail registration screen: it finds its account and password fields and OK button, sets the title
 * to mail registration, and gives the button a MailRegisterNextClickListener built with this
 * activity.
 */
package cn.com.prinofen.connect;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

public class MailRegisterActivity extends BtnTemplateActivity {
    private EditText accountEdit;
    private EditText passwordEdit;
    private Button okButton;

    @Override
    public final int getLayoutId() {
        return R.layout.register_mail;
    }

    @Override
    protected final void initViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The lookups follow super.onCreate because this class never calls setContentView;
        // getLayoutId is the only layout it names.
        super.onCreate(savedInstanceState);
        accountEdit = (EditText) findViewById(R.id.register_mail_account_edit);
        passwordEdit = (EditText) findViewById(R.id.register_mail_pwd_edit);
        okButton = (Button) findViewById(R.id.register_mail_okbtn);
        this.getTitleView().setText("邮箱注册");
        okButton.setOnClickListener(new MailRegisterNextClickListener(this));
    }

    @Override
    public final void onDataChanged(int resId) {
    }

}
