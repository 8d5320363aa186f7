/*
 * Lists third-party services as rows for binding, each row showing the service's icon and either
 * its description with an add icon or its nickname with a bind button. Icons come from the
 * application's resource manager: getView checks whether a symbol is cached, requests a download
 * when it is not, and shows the rounded default head until it arrives. The constructor registers
 * an observer with the resource manager, and when a download finishes that observer marks the
 * resource in dataList and posts refreshTask on this adapter's handler. unregisterObserver must be
 * called to stop these callbacks.
 */
package cn.com.prinofen.connect.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prinofen.connect.BindingServiceActivity;
import cn.com.prinofen.connect.PrinofenConnectApplication;
import cn.com.prinofen.connect.R;
import cn.com.prinofen.connect.data.ResourceQueue;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.BindingService;
import cn.com.prinofen.connect.model.ConnectResource;
import cn.com.prinofen.connect.util.BitmapHelper;
import cn.com.prinofen.connect.util.CommonUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 绑定第三方服务
 * 
 */
public final class BindingServiceAdapter extends BaseAdapter{
    /**
     * Backs getCount, getItem and getView; the same list passed to the constructor also builds
     * dataList.
     */
    List<BindingService> services;
    /**
     * Receives markDone calls from the observer, each carrying the hash code of a finished
     * resource.
     */
    ResourceQueue dataList;
    private LayoutInflater inflater;
    private Bitmap defaultPortrait;
    int selectedIndex;
    Context context;
    PrinofenConnectApplication app;

    /**
     * Posted by the observer after each finished download. The no-argument Handler is bound to the
     * looper of the thread that constructs the adapter, so the refresh runs on that thread
     * whatever thread notifies the observer.
     */
    Runnable refreshTask = new ServiceRefresher(this);
    Handler handler = new Handler();
    private AdapterRefreshObserver observer = new AdapterRefreshObserver(this);

    private HashMap resourceMap = new HashMap();

    public BindingServiceAdapter(Context c, List items) {
        dataList = new ResourceQueue(items);
        context = c;
        // The context must be a BindingServiceActivity, or this cast throws ClassCastException.
        app = (PrinofenConnectApplication) ((BindingServiceActivity) context)
                .getApplication();
        defaultPortrait = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.male_head);
        // Registration happens once per adapter, so each adapter needs its own matching
        // unregisterObserver call.
        app.getResourceManager().addObserver(observer);
        inflater = LayoutInflater.from(context);
        services = items;
    }
    
    /** Stops the cache notifications, once the screen is destroyed or has a new adapter. */
    public final void unregisterObserver() {
        app.getResourceManager().deleteObserver(observer);
    }

    public final void showUnbindDialog(int position) {
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("提示")
                .setMessage("确定要解绑该服务吗?")
                .setPositiveButton("确 定",
                        new UnbindClickListener(this, position))
                .setNegativeButton("取 消",new DialogClickListener(this)).show();
    }

    /**
     * 自定义 Toast
     */
    public final void showToast(String text){
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        View view = toast.getView();
        // Wraps the toast's default view in a new horizontal LinearLayout and shows that layout as
        // the toast view.
        LinearLayout toastView = new LinearLayout(context);
        toastView.setOrientation(LinearLayout.HORIZONTAL);
        toastView.addView(view);
        toast.setView(toastView);
        toast.show();
    }

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public Object getItem(int i) {
        return services.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they do not follow a service if the list changes.
        return i;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        BindingService service = services.get(pos);
        BindingViewHolder holder = new BindingViewHolder();
        View v;
        // A recycled view is reused only if it carries a tag; the branch that inflates a new row
        // is the only place the layout choice and the bind listener are set.
        if (convertView != null && convertView.getTag() != null) {
            holder = (BindingViewHolder) convertView.getTag();
            v = convertView;
        } else {
            v = inflater.inflate(R.layout.item_binding, null);
            holder.portrait = (ImageView) v.findViewById(R.id.item_portiait);
            holder.name = (TextView) v.findViewById(R.id.item_name);
            holder.tip = (TextView) v.findViewById(R.id.item_tip);
            holder.bindButton = (Button) v.findViewById(R.id.Button_binding);
            holder.addIcon = (ImageView) v.findViewById(R.id.add_account);
            // A null or empty nickname picks the description layout with the add icon; any other
            // nickname is shown in tip with the bind button.
            if (service.getWebNickname() == null 
                    || service.getWebNickname().equals("")) {
                holder.name.setVisibility(View.GONE);
                holder.tip.setText(service.getDescription());
                holder.tip.setTextSize(20);
                holder.bindButton.setVisibility(View.GONE);
                holder.addIcon.setVisibility(View.VISIBLE);
            } else if (service.getWebNickname() != null 
                    || !service.getWebNickname().equals("")) {
                holder.tip.setText(service.getWebNickname());
                holder.tip.setTextSize(20);
                holder.name.setVisibility(View.GONE);
                holder.bindButton.setVisibility(View.VISIBLE);
                holder.addIcon.setVisibility(View.GONE);
            }
            // PositionClickListener keeps the position the row had when it was inflated.
            holder.bindButton.setOnClickListener(new PositionClickListener(this,pos));
        }
        
        // The rounded default head is drawn first, so the row has a portrait even when the symbol
        // is missing or not yet cached.
        if(service!=null && defaultPortrait!=null){
            holder.portrait.setImageBitmap(BitmapHelper.roundBitmap(defaultPortrait));
        }
        
        ConnectResource resource = null;

        
        if (services.get(pos).getSymbol() != null) {
            resource = services.get(pos).getSymbol();
        }
        
        // State 0 means not yet checked: a cached resource moves to 2, otherwise to 1 with a
        // download request. For example, a fresh symbol missing from the cache becomes 1 here,
        // then takes the else branch below and is requested again.
        if (resource != null) {
            if (resource.getState() == 0) {
                if (app.getResourceManager().isAvailable(resource)) {
                    resource.setState((byte) 2);
                } else {
                    resource.setState((byte) 1);
                    app.getResourceManager().requestDownload(resource);
                }
            }
            if (resource.getState() == 2) {
                try {
					Bitmap bitmap = app.getResourceManager().loadBitmap(resource);
					if (bitmap != null) {
					    // Services with no nickname get their icon in grayscale, matching the
					    // add-icon layout chosen above.
					    if (service.getWebNickname() == null ||service.getWebNickname().equals("")) {
					        bitmap = CommonUtils.toGrayscale(bitmap);
					    }
					    holder.portrait.setImageBitmap(BitmapHelper.roundBitmap(bitmap));
					}
                } catch (PrinofenException e) {
                    if(defaultPortrait!=null)
                    	holder.portrait.setImageBitmap(BitmapHelper.roundBitmap(defaultPortrait));
                }
            } else {
            	// Any state other than 2 keeps the default head and calls requestDownload again on
            	// each redraw until the resource is cached.
            	if(defaultPortrait!=null)
            		holder.portrait.setImageBitmap(BitmapHelper.roundBitmap(defaultPortrait));
            	app.getResourceManager().requestDownload(resource);
            }
        }
        return v;
    }
}
