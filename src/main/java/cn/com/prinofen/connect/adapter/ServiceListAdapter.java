/*
 * Lists bindable services with an icon, a description and a checkbox showing each service's
 * enabled flag. A click anywhere on a row toggles its checkbox, copies the result into the service
 * and saves the service through the local data manager. Icons follow the cache states used
 * elsewhere, with a download requested when a symbol is first found uncached and the male head
 * shown until it is cached.
 */
package cn.com.prinofen.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.connect.PrinofenConnectApplication;
import cn.com.prinofen.connect.PublishActivity;
import cn.com.prinofen.connect.R;
import cn.com.prinofen.connect.data.ResourceQueue;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.BindingService;

/**
 * 服务列表
 * 
 */
public final class ServiceListAdapter extends BaseFeedAdapter implements
        View.OnClickListener {
    private LayoutInflater inflater;
    private PrinofenConnectApplication app;

    public ServiceListAdapter(Context c, ResourceQueue items) {
        super(c, items);
        // The context must be a PublishActivity for this cast to succeed.
        app = (PrinofenConnectApplication) ((PublishActivity) c)
                .getApplication();
        this.inflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * 加载单个项目视图
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        View view;
        if (convertView != null && convertView.getTag() != null) {
            holder = (ItemViewHolder) convertView.getTag();
            view = convertView;
        } else {
            view = inflater.inflate(R.layout.service_list_item, null);
            holder = new ItemViewHolder(this);
            holder.icon = (ImageView) view.findViewById(R.id.service_list_item_icon);
            holder.name = (TextView) view.findViewById(R.id.service_list_item_name);
            holder.checkBox = (CheckBox) view.findViewById(R.id.service_list_item_check);
            // The row listener is set once at inflation and finds its service through the checkbox
            // tag set below, which getView updates on each call, so a recycled row acts on the
            // service it now shows.
            view.setOnClickListener(this);
            view.setTag(holder);
        }

        BindingService service = (BindingService) items.get(position);
        // Every service must have a symbol. The download is requested only on the first check, so
        // a state 1 symbol shows the male head on each redraw without a new request.
        if (service.getSymbol().getState() == 0) {
            if (app.getResourceManager().isAvailable(service.getSymbol())) {
                service.getSymbol().setState((byte) 2);
            } else {
                service.getSymbol().setState((byte) 1);
                app.getResourceManager().requestDownload(service.getSymbol());
            }
        }
    	try {
    	    if (service.getSymbol().getState() == 2) {
    	        holder.icon.setImageBitmap(app.getResourceManager().
    	                loadBitmap(service.getSymbol()));
    	    } else {
        		holder.icon.setImageResource(R.drawable.male_head);
    	    }
    	} catch (PrinofenException e) {
    		// A failed load prints the trace and leaves the icon as it was.
    		e.printStackTrace();
    	}
        holder.name.setText(service.getDescription());
        holder.checkBox.setTag(service);
        if (service.isEnabled()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Toggles first, then reads isChecked, so the saved flag is the new state: clicking an
        // enabled service saves it as disabled.
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.service_list_item_check);
        BindingService service = (BindingService) checkBox.getTag();
        checkBox.toggle();
        service.setEnabled(checkBox.isChecked());
        app.getLocalDataManager().saveItem(service);
    }
}
