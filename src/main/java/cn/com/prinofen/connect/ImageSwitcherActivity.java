/*
 * Shows the photos of one feed full screen, with a gallery strip for picking among them and zoom
 * controls for the shown image. onCreate reads the "feed" extra, and loadFeed turns it into two
 * parallel lists: photos for the gallery adapter and resources for download state. It then starts
 * with the first resource. An image reaches the screen in one of two ways: a finished download
 * calls onDataChanged, which posts message 9 so handleMessage decodes the file, or a gallery pick
 * of an item already downloaded is loaded at once in onItemSelected. currentResourceId, the
 * hashCode of the resource being shown, ties these paths to the save button.
 */
package cn.com.prinofen.connect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewSwitcher;
import android.widget.ZoomControls;

import cn.com.prinofen.connect.adapter.PhotoGalleryAdapter;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.ConnectResource;
import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.model.FeedAlbum;
import cn.com.prinofen.connect.model.FeedStatus;
import cn.com.prinofen.connect.model.FeedVideo;
import cn.com.prinofen.connect.model.Photo;
import cn.com.prinofen.connect.ui.ImageScaler;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ImageSwitcherActivity extends BaseActivity
        implements Handler.Callback, View.OnClickListener,
        AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
    PrinofenConnectApplication app;
    ZoomControls zoomControls;
    ImageView imageView;
    private Button titleRightButton;
    private ProgressBar progressBar;
    /**
     * Holds the gallery items; set by loadFeed, and left null when no feed extra arrives.
     */
    private List photos;
    Bitmap bitmap;
    Bitmap scaledBitmap;
    private Handler handler;
    private PhotoGalleryAdapter adapter;
    ImageScaler imageHelper = new ImageScaler();
    /**
     * hashCode of the resource meant for display. onDataChanged only posts a redisplay when its id
     * equals this, and the save button looks the resource up by it.
     */
    private int currentResourceId = 0;
    /**
     * Same order as photos: each loadFeed branch adds to both lists together, so a gallery
     * position is also an index here.
     */
    private List resources = new ArrayList();
    /**
     * Net count of zoom steps, which a quick second tap on the image undoes.
     */
    int zoomSteps = 0;
    /**
     * elapsedRealtime of the last single tap on the image, used for the 500 ms double-tap check.
     */
    private long lastClickTime = 0;


    /**
     * Tests the feed content in a fixed order and takes the first match: a status with a photo, an
     * album with photos, an album reached directly or through a forwarded feed, a forwarded status
     * with a photo, and last a status with a video. A status carrying both a photo and a video is
     * shown by its photo.
     */
    private void loadFeed(Feed feed) {
        photos = new ArrayList();
        ConnectResource res = null;
        Photo photo;
        if ((feed.getObject() instanceof FeedStatus)
                && (((FeedStatus) feed.getObject()).getPhoto() != null)) {
            photo = ((FeedStatus) feed.getObject()).getPhoto();
            photos.add(photo);
            res = new ConnectResource(photo.getImageUrl(), ConnectResource.TYPE_OTHER);
            resources.add(res);
        } else if ((feed.getObject() instanceof FeedAlbum)
                && (((FeedAlbum) feed.getObject()).getPhotos() != null)) {
            for (Photo tmpPhoto : (List<Photo>) ((FeedAlbum) feed.getObject()).getPhotos()) {
                photos.add(tmpPhoto);
                res = new ConnectResource(tmpPhoto.getImageUrl(), ConnectResource.TYPE_OTHER);
                resources.add(res);
            }
        } else if ((feed.getObject() instanceof FeedAlbum)
                || ((feed.getObject() instanceof Feed)
                && (((Feed) feed.getObject()).getObject() instanceof FeedAlbum))) {
            // a forwarded feed carries the album as its own content
            FeedAlbum album = feed.getObject() instanceof FeedAlbum
                    ? (FeedAlbum) feed.getObject()
                    : (FeedAlbum) ((Feed) feed.getObject()).getObject();
            // An album with a null photo list also reaches this branch, because the second branch
            // needs a non-null list; it adds nothing.
            if (album.getPhotos() != null) {
                for (Photo tmpPhoto : (List<Photo>) album.getPhotos()) {
                    photos.add(tmpPhoto);
                    res = new ConnectResource(tmpPhoto.getImageUrl(), ConnectResource.TYPE_OTHER);
                    resources.add(res);
                }
            }
        } else if ((feed.getObject() instanceof Feed)
                && (((Feed) feed.getObject()).getObject() instanceof FeedStatus)
                && (((FeedStatus) ((Feed) feed.getObject()).getObject()).getPhoto() != null)) {
            photo = ((FeedStatus) ((Feed) feed.getObject()).getObject()).getPhoto();
            photos.add(photo);
            res = new ConnectResource(photo.getImageUrl(), ConnectResource.TYPE_OTHER);
            resources.add(res);
        } else if ((feed.getObject() instanceof FeedStatus)
                && (((FeedStatus) feed.getObject()).getVideo() != null)) {
            // The video thumbnail is used as the resource itself and is wrapped in a Photo, so the
            // gallery has an item for it.
            res = ((FeedStatus) feed.getObject()).getVideo().getThumbnail();
            photo = new Photo();
            photo.setResource(res);
            photos.add(photo);
            resources.add(res);
        }

        // Only the first resource is fetched now; the others wait until they are picked in the
        // gallery.
        if (resources.size() > 0) {
            res = (ConnectResource) resources.get(0);
            if (app.getResourceManager().isAvailable(res)) {
                // state 2: downloaded
                res.setState((byte) 2);
                // Posted rather than drawn here, so the decode runs in handleMessage after
                // onCreate has returned.
                handler.obtainMessage(9, res).sendToTarget();
            } else {
                app.getResourceManager().requestDownload((ConnectResource) resources
                        .get(0));
                // Recording the id lets onDataChanged display this resource when its download
                // finishes.
                currentResourceId = ((ConnectResource) resources
                        .get(0)).hashCode();
            }
        }
    }

    @Override
    public final void onDataChanged(int resId) {
        for (ConnectResource r : (List<ConnectResource>) resources) {
            if (r.hashCode() == resId) {
                r.setState((byte) 2);
                if (resId == currentResourceId) {
                    // Going through the handler keeps the decode and view updates on the thread
                    // that created it in onCreate, the UI thread.
                    handler.obtainMessage(9, r).sendToTarget();
                }
            }
        }
    }

    @Override
    public final PrinofenConnectApplication getPrinofenApp() {
        return (PrinofenConnectApplication) this.getApplication();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 9) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            ConnectResource res = (ConnectResource) msg.obj;
            // Displaying a resource makes it current, so the save button acts on what is on
            // screen.
            currentResourceId = res.hashCode();
            long size = app.getResourceManager().getResourceFile(res.getPath()).length();

            // grow the sample size until the file size divided down is at most 1 MB
            int sampleSize = 1;
            // The division is cumulative. For a 3 MB file (3145728 bytes): 2 gives 1572864,
            // still over the limit; 3 gives 524288, so inSampleSize becomes 3.
            while (size > 1024 * 1024) {
                sampleSize++;
                size = size / sampleSize;
            }
            opt.inSampleSize = sampleSize;
            // RGB_565 takes two bytes per pixel instead of the four of ARGB_8888.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeStream(
                    app.getResourceManager().openStream((ConnectResource) msg.obj),
                    null, opt);
            if (bitmap != null) {
                // Resets the zoomed copy to the unscaled decoded image.
                scaledBitmap = bitmap;
                imageView.setImageBitmap(bitmap);
            }
            progressBar.setVisibility(View.GONE);
            zoomControls.setVisibility(View.VISIBLE);
            zoomControls.setEnabled(true);
        }

        return false;
    }

    @Override
    public View makeView() {
        ImageView i = new ImageView(this);
        i.setBackgroundColor(Color.BLACK);
        i.setScaleType(ImageView.ScaleType.FIT_XY);
        i.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        return i;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.switcher_titlerightButton) {
            // Saving needs mounted external storage; otherwise a toast reports that the SD card
            // was not found.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                ConnectResource resource = null;
                // There is no break, so if several resources share the current hashCode, the last
                // one is saved.
                for (ConnectResource res : (List<ConnectResource>) resources) {
                    if (res.hashCode() == currentResourceId) {
                        resource = res;
                    }
                }
                // Only a resource in state 2 (downloaded) can be saved; otherwise a toast says the
                // file has not finished downloading.
                if (resource != null
                        && resource.getState() == 2) {
                    SavePhotoTask task = new SavePhotoTask(
                            this);
                    // The save task receives the resource as its single parameter.
                    task.setParams((Object[]) new ConnectResource[]{resource});
                    this.runTask(task);
                } else {
                    Toast.makeText(this, "文件尚未下载完成", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "SD 未找到",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.image_switcher_photoview) {
            // a second tap within 500 ms undoes the zoom steps
            if (SystemClock.elapsedRealtime() - lastClickTime < 500
                    && zoomSteps != 0) {
                // A negative count means the image was zoomed out, so it is rescaled by 1.25 per
                // step; a positive count uses 0.8 per step, the reciprocal.
                if (zoomSteps < 0) {
                    while (zoomSteps < 0) {
                        scaledBitmap = imageHelper.scaleBitmap(
                                1.25F, bitmap);
                        zoomSteps++;
                    }
                } else if (zoomSteps > 0) {
                    while (zoomSteps > 0) {
                        scaledBitmap = imageHelper.scaleBitmap(
                                0.8F, bitmap);
                        zoomSteps--;
                    }
                }
                imageView.setImageBitmap(scaledBitmap);
                zoomControls.setIsZoomOutEnabled(true);
                zoomControls.setIsZoomInEnabled(true);
                zoomSteps = 0;
            } else {
                // A tap that is not a double tap starts a new 500 ms window. A quick second tap
                // with zoomSteps at 0 therefore just toggles the controls again.
                lastClickTime = SystemClock.elapsedRealtime();
                if (zoomControls.getVisibility() == View.GONE) {
                    zoomControls.setVisibility(View.VISIBLE);
                } else {
                    zoomControls.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView for the no-title request to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MobclickAgent.onEvent(this, "feed_handler", "img_detail");
        app = (PrinofenConnectApplication) getApplication();
        setContentView(R.layout.image_switcher);
        imageView = (ImageView) findViewById(R.id.image_switcher_photoview);
        titleRightButton = (Button) findViewById(R.id.switcher_titlerightButton);
        progressBar = (ProgressBar) findViewById(R.id.switcher_ProgressBar);
        zoomControls = (ZoomControls) findViewById(R.id.Zoom_Controls);
        // Zoom stays disabled and hidden until handleMessage or onItemSelected displays an image.
        zoomControls.setEnabled(false);
        zoomControls.setVisibility(View.GONE);
        titleRightButton.setOnClickListener(this);
        // Created before loadFeed, which may post message 9 straight away.
        handler = new Handler(this);
        Gallery gallery = (Gallery) findViewById(R.id.Gallery01);
        Feed feed = getIntent().getParcelableExtra("feed");
        if (feed != null) {
            loadFeed(feed);
        }

        // With no feed or no matching content, the gallery gets no adapter. With exactly one photo
        // it is hidden, since there is nothing to pick.
        if (photos != null && photos.size() > 0) {
            adapter = new PhotoGalleryAdapter(this,
                    photos);
            gallery.setAdapter(adapter);
            if (photos.size() == 1) {
                gallery.setVisibility(View.GONE);
            }
        }
        gallery.setOnItemSelectedListener(this);
        zoomControls.setOnZoomInClickListener(new ZoomInListener(this));
        zoomControls.setOnZoomOutClickListener(new ZoomOutListener(this));
        imageView.setOnClickListener(this);

    }

    @Override
    public void onItemSelected(AdapterView parent, View v, int position, long id) {
        ConnectResource res = (ConnectResource) resources.get(position);
        currentResourceId = res.hashCode();
        // state 0: not yet downloaded, state 2: downloaded
        if (res.getState() == ConnectResource.STATE_NEW) {
            app.getResourceManager().requestDownload(res);
            progressBar.setVisibility(View.VISIBLE);
            zoomControls.setEnabled(false);
        } else if (((ConnectResource) resources.get(position)).getState() == 2) {
            try {
                bitmap = app.getResourceManager().loadBitmap(
                        (ConnectResource) resources.get(position));
                scaledBitmap = imageHelper.scaleToFit(bitmap, getWindowManager()
                        .getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay()
                        .getHeight());
                imageView.setImageDrawable(new BitmapDrawable(bitmap));
                progressBar.setVisibility(View.GONE);
                zoomControls.setEnabled(true);
            } catch (PrinofenException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.unregisterObserver();
        }
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.registerObserver();
        }
    }

}
