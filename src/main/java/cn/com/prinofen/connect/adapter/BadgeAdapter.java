/*
 * Shows a list of Honor badges, each row holding the badge name and its logo. The constructor
 * registers a DataObserver with the application's resource manager, and the registration stays
 * until unregisterObserver is called. In getView a logo still in state 0 goes to state 2 if the
 * resource manager already has it, or to state 1 with a download request. When a download
 * finishes, DataObserver marks the hash done in items and posts refreshTask through handler, so
 * the rows are drawn again and a state 2 logo is loaded as a bitmap.
 */
package cn.com.prinofen.connect.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.connect.BadgesActivity;
import cn.com.prinofen.connect.PrinofenConnectApplication;
import cn.com.prinofen.connect.R;
import cn.com.prinofen.connect.data.ResourceQueue;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.ConnectResource;
import cn.com.prinofen.connect.model.Honor;

import java.util.List;

public final class BadgeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Bitmap defaultHead;
    /**
     * Bitmap from the most recent state 2 load in getView, shared by all rows and overwritten on
     * each such load.
     */
    private Bitmap currentBitmap;
    /**
     * Package-visible because DataObserver calls items.markDone with the hash of each finished
     * download.
     */
    ResourceQueue items;
    private   PrinofenConnectApplication app;
    

    public BadgeAdapter(Context context, List<Honor> items) {
    	// The context must be a BadgesActivity, or this cast throws ClassCastException.
    	app = (PrinofenConnectApplication) ((BadgesActivity)context).getApplication();
        this.defaultHead = BitmapFactory.decodeResource(context.getResources(), R.drawable.male_head);
        // The field initializers below run before this constructor body, so observer already
        // exists when it is registered here.
        app.getResourceManager().addObserver(observer);
        
        this.inflater = LayoutInflater.from(context);
        this.items = new ResourceQueue(items);
    }

    /** Stops the resource manager's notifications; BadgesActivity calls it when it is destroyed. */
    public final void unregisterObserver() {
        app.getResourceManager().deleteObserver(observer);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Row position is the id, so ids are not stable when the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        PicTextHolder holder = new PicTextHolder();
        View retval;
        if (convertView != null && convertView.getTag() != null) {
            holder = (PicTextHolder) convertView.getTag();
            retval = convertView;
        } else {
            retval = inflater.inflate(R.layout.badge_item, null);
            holder.picture = (ImageView) retval.findViewById(R.id.icon_badge);
            holder.text =  (TextView)retval.findViewById(R.id.name_badge);
            holder.picture.setOnTouchListener(new TouchConsumer(this));
        }
        
            holder.text.setText(((Honor)items.get(position)).getName().toString());
            ConnectResource icon;
            if(((Honor)items.get(position)).getLogo() != null)
            {
            	icon = ((Honor)items.get(position)).getLogo();
            }else {
            	icon = null;
			}
            if (icon != null) {
                // State 0 is left only once: 2 when the logo is already available, 1 with a single
                // download request otherwise. Because the state changes, later calls for the same
                // row do not request the download again.
                if (icon.getState() == 0) {
                    if (app.getResourceManager().isAvailable(icon))
                        icon.setState((byte) 2);
                    else {
                        icon.setState((byte) 1);
                        app.getResourceManager().requestDownload(icon);
                    }
                }
                // Only state 2 loads a bitmap; state 1 shows the default head until DataObserver's
                // refresh redraws the row.
                if (icon.getState() == 2) {
					try {
						currentBitmap = app.getResourceManager().loadBitmap(icon);
					} catch (PrinofenException e) {
						e.printStackTrace();
					}
                    holder.picture.setImageBitmap(currentBitmap);
                    
                }else {
                	holder.text.setText(((Honor)items.get(position)).getName().toString());
                	holder.picture.setImageBitmap(defaultHead);
				}
                
            }
            
        return retval;
    }

    Runnable refreshTask = new FeedRefresher(this);
    /**
     * Created with the adapter, so it posts refreshTask to the Looper of the thread that built the
     * adapter.
     */
    Handler handler = new Handler();
    private DataObserver observer = new DataObserver(this);
}
