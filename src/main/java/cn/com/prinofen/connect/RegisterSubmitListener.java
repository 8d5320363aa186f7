/*
 * Validates the phone number and password on the mobile registration screen, then runs one of two
 * steps chosen by register.hasAccount. Without an account, it saves a new logged-in LoginInfo
 * stamped with the current time, shows a waiting dialog and sends a fixed text message through
 * SmsHelper. With an account, it searches the SMS inbox for a message from the fixed sender
 * received since that stamp. Registration finishes if one is found. The first step's stored login
 * time is the lower bound of the second step's query, so the first must come first.
 */
package cn.com.prinofen.connect;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.prinofen.connect.model.LoginInfo;
import cn.com.prinofen.connect.util.CommonUtils;
import cn.com.prinofen.connect.util.SmsHelper;

import java.util.Date;

/**
 * 手机注册--提交按钮点击监听
 */
final class RegisterSubmitListener implements View.OnClickListener {
    private final EditText phoneField;
    private final EditText passwordField;
    private MobileRegister register;

    RegisterSubmitListener(MobileRegister register, EditText phoneE,
                           EditText passwordE) {
        this.register = register;
        this.phoneField = phoneE;
        this.passwordField = passwordE;
    }

    @Override
    public final void onClick(View view) {
        // The phone field only needs exactly 11 characters; its content is not checked.
        if (TextUtils.isEmpty(this.phoneField.getText())
                || this.phoneField.getText().length() != 11) {// 验证手机号
            Toast.makeText(this.register, "手机号不合法！",Toast.LENGTH_SHORT).show();
            return;
        }
        String pwd = this.passwordField.getText().toString();
        boolean ok = true;
        if (TextUtils.isEmpty(this.passwordField.getText())) {// 验证密码
            Toast.makeText(this.register, "密码不能为空！", Toast.LENGTH_SHORT).show();
            return;
        } else if (pwd.length() > 5 && pwd.length() < 17) {
            int length = pwd.length();
            int i = 0;
            int letterSeen = 0;
            int digitSeen = 0;
            // 密码须同时包含两类字符
            while (true) {
                if (i < length) {
                    char c = pwd.charAt(i);
                    // Each counter is capped at 1, so the sum passes 1 only after one char of kind
                    // 0 and one of kind 1 are both seen; e.g. "abc123" passes at '1', while
                    // "abcdef" runs out and sets ok false. Chars of any other kind are ignored.
                    if (CommonUtils.charKind(c) == 0) {
                        if (letterSeen == 0) {
                            letterSeen++;
                        }
                    } else if (CommonUtils.charKind(c) == 1) {
                        if (digitSeen == 0) {
                            digitSeen++;
                        }
                    }
                    if ((letterSeen + digitSeen) > 1) {
                        ok = true;
                        break;
                    }
                    i++;
                } else {
                    ok = false;
                    break;
                }
            }

            if (ok) {
                if (!this.register.hasAccount) {
                    register.account = new LoginInfo();
                    register.account.setLastLoginTime(new Date());
                    register.account.setLoggedIn(true);
                    register.app.getLocalDataManager().saveItem(register.account);
                    register.showProgressDialog("等待验证", "系统正在向您发送验证消息，这最多可能需要5分钟的时间。");
                    SmsHelper.sendSms(register, "10086", "我爱你");
                } else {
                    // This branch reads register.account, so the account saved by the first branch
                    // must already be set.
                    register.showProgressDialog("等待注册", "正在注册请稍侯");

                    // The selection keeps messages dated at or after the stored login time in
                    // milliseconds, with type 1 and the fixed address, newest first.
                    Cursor cursor = register.getContentResolver().query(Uri.parse("content://sms/inbox"),
                            new String[]{"type", "body", "date", "address"},
                            "date>=" + register.account.getLastLoginTime().getTime() + " and type==1 and " + "address=10086", null, "date desc");
                    // Only the newest matching message is read; registration finishes only when one
                    // was found, else the wait ends.
                    if (cursor.moveToNext()) {
                        // The body and address are only logged; any matching message completes
                        // registration.
                        String body = cursor.getString(cursor.getColumnIndex("body"));
                        Log.d("sms", cursor.getString(cursor.getColumnIndex("address")) + "<--->" + cursor.getString(cursor.getColumnIndex("body")));
                        register.finishRegister();
                    } else {
                        register.progressDialog.dismiss();
                    }
                    cursor.close();
                }
                // Returning here skips the invalid-password toast.
                return;
            }
        }
        // Reached for a length outside 6 to 16, or when the two char kinds are not both present.
        Toast.makeText(this.register, "密码不合法！", Toast.LENGTH_SHORT).show();
    }
}
