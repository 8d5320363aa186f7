/*
 * The "more" tab: a fixed six-row menu whose row order is also the position numbering in
 * onItemClick. The rows lead to the user's own profile, account binding, settings, a version
 * check, feedback and an about screen. The version check shows dialog 100 and submits a
 * CheckVersionTask. Dialogs 101 and 102 are built here for a newer version and for an up-to-date
 * client.
 */
package cn.com.prinofen.connect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.com.prinofen.connect.model.ConnectTarget;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreActivity extends ConnectTabActivityItem
        implements AdapterView.OnItemClickListener {

    private ListView listView;
    PrinofenConnectApplication app;
    ConnectTarget updateInfo = null;

    @Override
    public final void refresh() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        listView = (ListView) findViewById(R.id.more_listView);
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();

        // Rows must stay in this order: onItemClick switches on the position, from 0 for the
        // profile through 5 for about.
        Map<String, String> profileRow = new HashMap<String, String>();
        profileRow.put("item_name", "我的主页");
        data.add(profileRow);

        Map<String, String> bindingRow = new HashMap<String, String>();
        bindingRow.put("item_name", "帐号绑定");
        data.add(bindingRow);

        Map<String, String> settingsRow = new HashMap<String, String>();
        settingsRow.put("item_name", "设置");
        data.add(settingsRow);

        Map<String, String> versionRow = new HashMap<String, String>();
        versionRow.put("item_name", "版本更新");
        data.add(versionRow);

        Map<String, String> feedbackRow = new HashMap<String, String>();
        feedbackRow.put("item_name", "用户反馈");
        data.add(feedbackRow);

        Map<String, String> aboutRow = new HashMap<String, String>();
        aboutRow.put("item_name", "关于");
        data.add(aboutRow);

        // Each map's "item_name" value fills the item_more_text view of one item_more row.
        SimpleAdapter adapter = new SimpleAdapter(this, data,
                R.layout.item_more, new String[]{"item_name"},
                new int[]{R.id.item_more_text});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setVerticalScrollBarEnabled(false);
        app = (PrinofenConnectApplication) this.getApplication();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == 100) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("版本更新");
            progressDialog.setMessage("检测中...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setButton("取消", new MoreDialogIgnoreListener(this));
            progressDialog.show();
            dialog = progressDialog;
        } else if (id == 102) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle("版本更新")
                    .setMessage("您的客户端已经是最新版本")
                    .setPositiveButton("确定",
                            new MoreDialogDismissListener(this))
                    .create();
        } else if (id == 101) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle("版本更新")
                    .setMessage("有新版本可用,你要升级吗?")
                    .setPositiveButton("确定", new UpgradeConfirmListener(this))
                    .setNegativeButton("取消", new MoreDialogSkipListener(this))
                    .create();

        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {
        switch (position) {
            case 0:
                // The profile link is the prinofen user URI with the login's user id appended as
                // its last path segment. It is opened with ACTION_VIEW, so the activity registered
                // for that URI shows it.
                Log.d("userId", app.getLoginInfo().getUserId() + "");
                Uri uri = Uri.withAppendedPath(Uri.parse("prinofen://cn.com.prinofen.connect/user/"),
                        app.getLoginInfo().getUserId());
                Intent detailViewIntent = new Intent(Intent.ACTION_VIEW, uri);
                detailViewIntent.setData(uri);
                startActivity(detailViewIntent);
                MobclickAgent.onEvent(this, "other", "my_profile");
                break;
            case 1:
                startActivity(new Intent(this, BindingServiceActivity.class));
                break;
            case 2:
                startActivity(new Intent(this, ConnectPreferences.class));
                break;
            case 3:
                // The checking dialog appears before the task is submitted, so it covers the whole
                // check.
                this.showDialog(100);
                app.submitTask(new CheckVersionTask(this));
                break;
            case 4:
                // Feedback is written in the publish screen, opened with PublishType 34.
                Intent publish = new Intent(this, PublishActivity.class);
                publish.putExtra("PublishType", 34);
                startActivity(publish);
                break;
            case 5:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            default:
                break;
        }
    }
}
