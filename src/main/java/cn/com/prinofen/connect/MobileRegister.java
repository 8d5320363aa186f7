package cn.com.prinofen.connect;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.com.prinofen.connect.model.LoginInfo;

/**
 * Mobile-number registration screen. An incoming-SMS receiver is registered only when no LoginInfo
 * with a last login time (an account waiting for its reply) is stored yet.
 */
public class MobileRegister extends BaseActivity {
    SmsReceiver smsReceiver = null;
    ProgressDialog progressDialog = null;
    PrinofenConnectApplication app = null;
    LoginInfo account = null;
    boolean hasAccount = false;

    // shows the dialog that confirms a successful registration
    static void showRegisterSuccessDialog(MobileRegister register) {
        AlertDialog.Builder builder = new AlertDialog.Builder(register);
        builder.setTitle("注册成功！");
        builder.setMessage("欢迎使用飞信i看！");
        builder.setPositiveButton("确定", new CloseClickListener(register)).show();
    }

    // the verification reply has arrived: the account is confirmed
    static void handleSmsReceived(MobileRegister register) {
        register.hasAccount = true;
        register.finishRegister();
    }

    // stores the verified account and shows the success dialog
    final void finishRegister() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        app.getLocalDataManager().saveItem(account);
        showRegisterSuccessDialog(this);
    }

    @Override
    public final void onDataChanged(int resId) {
    }

    /**
     * Each call creates a new dialog and overwrites progressDialog. It can be cancelled with Back
     * or with the button handled by CancelVerifyClickListener.
     */
    public final void showProgressDialog(String title, String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setButton("取消", new CancelVerifyClickListener(this));
        progressDialog.show();
    }

    @Override
    public final PrinofenConnectApplication getPrinofenApp() {
        return (PrinofenConnectApplication) this.getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mobile_register);
        final EditText numberEdit = (EditText) findViewById(R.id.moblie_register_number);
        final EditText passwordEdit = (EditText) findViewById(R.id.mobile_register_password);
        app = (PrinofenConnectApplication) getApplication();
        account = (LoginInfo) app.getLocalDataManager().createItem(
                LoginInfo.class);
        if (account.getLastLoginTime() != null) {
            hasAccount = true;
        }
        // With a stored account, smsReceiver stays null and no SMS broadcasts are received.
        if (!hasAccount) {
            smsReceiver = new SmsReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
            registerReceiver(smsReceiver, intentFilter);
        }
        View nextbtn = this.findViewById(R.id.mobile_register_next_btn);
        nextbtn.setOnClickListener(new RegisterSubmitListener(this, numberEdit, passwordEdit));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // hasAccount is true when no receiver was registered or the reply has unregistered it.
        if (!hasAccount) {
            unregisterReceiver(smsReceiver);
        }
    }
}
