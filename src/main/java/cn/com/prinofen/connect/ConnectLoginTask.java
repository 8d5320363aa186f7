/*
 * Logs in with the username and password typed on ConnectLoginActivity, then acts on the LoginInfo
 * that comes back. A complete LoginInfo is saved, the app is notified, clearing of the default
 * binding is scheduled, the activity group opens and the login screen closes. A partial or null
 * result shows a server-error toast instead. Dialog 1 is dismissed on errors and on every result.
 */
package cn.com.prinofen.connect;

import android.content.Intent;
import android.widget.Toast;

import cn.com.prinofen.connect.api.BackgroundTask;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.LoginInfo;

// 登录页面登录任务
final class ConnectLoginTask extends BackgroundTask {
    final ConnectLoginActivity activity;

    ConnectLoginTask(ConnectLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The field text is read when the task runs, not when it is built.
        return this.activity.getPrinofenApp().getApi().login(this.activity.usernameEdit.getText().toString(), this.activity.pwdEdit.getText().toString());
    }

    @Override
    protected final void onError(PrinofenException e) {
        Toast.makeText(this.activity, e.describe(), Toast.LENGTH_SHORT).show();
        this.activity.dismissDialog(1);
    }

    @Override
    protected final void onResult(Object result) {
        LoginInfo info = (LoginInfo) result;
        this.activity.dismissDialog(1);
        if (info != null) {
            // A login counts only when key, nickname and portrait URL are all non-null; if any one
            // is missing the toast shows and nothing is saved.
            if (info.getKey() == null || info.getNickname() == null || info.getPortraitUrl() == null) {
                Toast.makeText(this.activity, "服务器出错了，请稍后再试", Toast.LENGTH_LONG).show();
                return;
            }
            // The info is saved before onLoginSuccess and before the group screen starts.
            this.activity.getPrinofenApp().getLocalDataManager().saveItem(info);
            this.activity.getPrinofenApp().onLoginSuccess();
            this.activity.getPrinofenApp().submitRunnable(new ClearDefaultBindingTask(this));
            Intent intent = new Intent(this.activity, PrinofenConnectActivityGroup.class);
            this.activity.startActivity(intent);
            this.activity.finish();
            return;
        }
        Toast.makeText(this.activity, "服务器出错了，请稍后再试", Toast.LENGTH_SHORT).show();
    }
}
