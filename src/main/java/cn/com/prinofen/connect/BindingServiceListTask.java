/*
 * Loads the user's binding services off the UI thread, keeps only those that pass a status,
 * category and authorization filter, and installs the kept list in the owning
 * BindingServiceActivity. The background step returns the filtered list, and onResult casts it
 * back. onResult writes the activity's shared fields: the progress views, the middle button,
 * services, serviceAdapter and listView. Failures show only a toast and leave the screen as it
 * was.
 */
package cn.com.prinofen.connect;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.com.prinofen.connect.adapter.BindingServiceAdapter;
import cn.com.prinofen.connect.api.BackgroundTask;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.BindingService;

import java.util.ArrayList;
import java.util.List;

//获取绑定服务列表：异步任务类
public final class BindingServiceListTask extends BackgroundTask {
    private BindingServiceActivity activity;

    protected BindingServiceListTask(BindingServiceActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        List<BindingService> services = this.activity.app.getApi().getBindingServices("all");
        List<BindingService> filteredServices = new ArrayList<BindingService>();
        for (BindingService bs : services) {
            // A service is kept only with status 1 and category 1, and then only if it uses xauth
            // or has a non-empty web nickname; e.g. status 1, category 1, xauth false, nickname ""
            // is dropped.
            if (bs.getStatus() == 1 && bs.getCategory() == 1 && (bs.isXauth() || !TextUtils.isEmpty(bs.getWebNickname()))) {
                filteredServices.add(bs);
            }
        }
        return filteredServices;
    }

    @Override
    protected final void onError(PrinofenException e) {
        Toast.makeText(this.activity, e.describe(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected final void onResult(Object result) {
        List<BindingService> services = (List<BindingService>) result;
        // A null result leaves the progress views showing and the old adapter in place.
        if (services != null) {
            this.activity.progressBar.setVisibility(View.GONE);
            this.activity.titleProgress.setVisibility(View.GONE);
            this.activity.middleButton.setVisibility(View.VISIBLE);
            this.activity.middleButton.setEnabled(true);
            this.activity.services = services;
            // The old adapter is unregistered before a new one is built over the new list.
            if (this.activity.serviceAdapter != null) {
                this.activity.serviceAdapter.unregisterObserver();
            }
            this.activity.serviceAdapter = new BindingServiceAdapter(this.activity, this.activity.services);
            this.activity.listView.setAdapter(this.activity.serviceAdapter);
        }
    }
}
