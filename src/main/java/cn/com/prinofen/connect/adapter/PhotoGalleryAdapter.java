/*
 * Supplies gallery images for a list of photos, each a new ImageView showing the photo's thumbnail
 * once cached and a placeholder before that. Cache checks happen while drawing: an unchecked
 * thumbnail is marked cached or not, and any thumbnail not yet cached is requested from the
 * resource manager each time its view is built.
 */
package cn.com.prinofen.connect.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.com.prinofen.connect.PrinofenConnectApplication;
import cn.com.prinofen.connect.ImageSwitcherActivity;
import cn.com.prinofen.connect.R;
import cn.com.prinofen.connect.data.ResourceQueue;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.ConnectResource;
import cn.com.prinofen.connect.model.Photo;

import java.util.List;

/**
 * 好友照片
 * 
 */
public final class PhotoGalleryAdapter extends BaseFeedAdapter {
    private Bitmap placeholderBitmap;
    private Context context;
    private PrinofenConnectApplication app;

    public PhotoGalleryAdapter(Context c, List items) {
        super(c, new ResourceQueue(items));
        // The context must be an ImageSwitcherActivity for this cast to succeed.
        app = (PrinofenConnectApplication) ((ImageSwitcherActivity) c).getApplication();
        context = c;
        placeholderBitmap = BitmapFactory
                .decodeResource(context.getResources(), R.drawable.load_img);
    }

    @Override
    public int getCount() {
        // One item per photo in the list.
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        // getItem returns the boxed position, not the Photo.
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // A new ImageView is built on every call; convertView is not reused.
        ImageView imageView = new ImageView(context);
        Photo photo = (Photo) items.get(pos);
        ConnectResource resource = photo.getThumbnail();
        if (resource != null && resource.getState() == 0) {
            if (app.getResourceManager().isAvailable(resource)) {
                resource.setState((byte) 2);
            } else {
                resource.setState((byte) 1);
            }
        }
        // No thumbnail shows the placeholder and requests nothing; state 2 loads from the cache,
        // where a failure only prints the trace and leaves the image empty.
        if (resource == null) {
            imageView.setImageBitmap(placeholderBitmap);
        } else if (photo.getThumbnail().getState() == 2) {
            try {
				imageView.setImageBitmap(app.getResourceManager().loadBitmap(
				        photo.getThumbnail()));
			} catch (PrinofenException e) {
				e.printStackTrace();
			}
        } else {
            app.getResourceManager().requestDownload(photo.getThumbnail());
            imageView.setImageBitmap(placeholderBitmap);
        }
        // Wrap-content sizing with adjusted bounds keeps each image at its bitmap's aspect ratio
        // inside the framed background.
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
                Gallery.LayoutParams.WRAP_CONTENT));
        imageView.setBackgroundResource(R.drawable.background_photo);
        return imageView;
    }
}
