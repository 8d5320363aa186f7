/*
 * Front end for downloadable resources. Download requests go to a RemoteResourceFetcher that
 * shares this manager's ResourceStorage. Reads of files, streams, bitmaps, text and existence go
 * straight to that storage, keyed by the resource path. The fetcher's notifications pass through
 * ChangeForwarder, so this manager's observers receive them with the same data. clear and reset
 * both drop pending requests first, then clear or compact storage. prefetch ties downloads to the
 * locally stored start resource, and saveToGallery copies a stored file out to the public pictures
 * folder.
 */
package cn.com.prinofen.connect.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import cn.com.prinofen.connect.PrinofenConnectApplication;
import cn.com.prinofen.connect.data.CacheFactory;
import cn.com.prinofen.connect.data.RemoteResourceFetcher;
import cn.com.prinofen.connect.data.ResourceKey;
import cn.com.prinofen.connect.data.ResourceStorage;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.http.EntityFetcher;
import cn.com.prinofen.connect.model.ConnectResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Observable;

/**
 * 资源管理接口，抽象接口内部异步下载处理
 * 
 */
public final class RemoteResourceManager extends Observable {
    private ResourceStorage dataStore;

    private ResourceKey resourceCache;

    /**
     * Created with the instance so it already exists when the constructor registers it on the
     * loader.
     */
    private ChangeForwarder observer = new ChangeForwarder(this);

    private RemoteResourceFetcher resourceLoader;

    private PrinofenConnectApplication app;

    /**
     * @param app PrinofenConnectApplication
     * @param dataStore ResourceStorage
     * @param eFetcher EntityFetcher
     */
    public RemoteResourceManager(PrinofenConnectApplication app, ResourceStorage dataStore, EntityFetcher eFetcher) {
        this.dataStore = dataStore;
        this.app = app;
        // The loader is given the same storage used for reads here, so the read methods look up
        // what it downloads in that storage.
        resourceLoader = new RemoteResourceFetcher(app, eFetcher, dataStore);
        resourceCache = CacheFactory.create();
        // From here on, every notification from the loader is re-sent to this manager's observers.
        resourceLoader.addObserver(this.observer);
    }

    /**
     * 使同包的ChangeForwarder可以调用
     */
    @Override
    protected synchronized void setChanged() {
        super.setChanged();
    }

    /**
     * 得到资源文件
     * 
     * @param id
     * @return
     */

    public final File getResourceFile(String id) {
        Log.d("RemoteResourceManager", "getInputStream(): " + id);
        // The id is used directly as the storage key, the same key the other methods take from
        // resource.getPath().
        return this.dataStore.getFile(id);
    }

    /**
     * 读取文本资源内容
     * 
     * @param resource ConnectResource
     * @return String
     */
    public final String readResourceText(ConnectResource resource, String path) {
        File file = dataStore.getFile(resource.getPath());
        // Finds the resource's stored file, then lets storage resolve the given path against it to
        // produce the text.
        return dataStore.resolveName(file, path);
    }

    /**
     * 清除待处理请求及本地资源
     */
    public final void clear() {
        // Drops queued downloads first, then empties storage. reset compacts storage instead of
        // clearing it.
        resourceLoader.clearPending();
        dataStore.clear();

    }

    /**
     * 资源文件是否存在
     * 
     * @param resource ConnectResource
     * @return
     */
    public final boolean isAvailable(ConnectResource resource) {
        return this.dataStore.exists(resource.getPath());
    }

    /**
     * 打开资源InputStream
     * 
     * @param resource ConnectResource
     * @return
     */
    public final InputStream openStream(ConnectResource resource) {
        InputStream stream = null;
        try {
            // An IOException is logged and null is returned, so callers must handle a null stream.
            stream = this.dataStore.open(resource.getPath());
        } catch (IOException e) {
            Log.e("RemoteResourceManager", e.getMessage());
        }

        return stream;
    }

    /**
     * 清空本来未处理或正在处理的请求
     */
    public final void reset() {
        resourceLoader.clearPending();
        dataStore.compact();
    }

    /**
     * 加载图片
     * 
     * @param resource ConnectResource
     * @return Bitmap
     */
    public final Bitmap loadBitmap(ConnectResource resource) {
        InputStream stream = this.openStream(resource);
        // With a null stream or data that is not an image, decodeStream returns null, so this
        // method can return null.
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            Log.e("RemoteResourceManager", e.getMessage());
        }
        return bitmap;
    }

    /**
     * 发送资源下载请求
     * 
     * @param resource
     */
    public final void requestDownload(ConnectResource resource) {
        // Only hands the resource to the loader's queue. Any outcome reaches observers through the
        // loader's notifications.
        this.resourceLoader.enqueue(resource);
    }

    /**
     * 确保已登记的启动页图片在本地，缺少时重新下载
     */
    public final void prefetch() {
        // The start resource is rebuilt from the shared preferences file through createItem.
        ConnectResource start = (ConnectResource) app.getLocalDataManager().createItem(ConnectResource.class);
        // A null url means no start resource is registered, so nothing is fetched. A registered
        // but missing file is queued for download.
        if (start.getUrl() != null && !isAvailable(start)) {
            requestDownload(start);
        }
    }

    /**
     * 把资源文件复制到系统图片目录
     * 
     * @return 保存后的文件路径
     */
    public final String saveToGallery(ConnectResource resource, String fileName) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The mkdirs result is ignored, so a folder that cannot be created shows up as the copy's
        // IOException.
        dir.mkdirs();
        File target = new File(dir, fileName);
        try {
            // REPLACE_EXISTING overwrites a file of the same name, so saving "a.jpg" twice keeps
            // only the second copy.
            Files.copy(dataStore.getFile(resource.getPath()).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // The method declares no throws, so PrinofenException must be unchecked. The
            // IOException message goes into the new exception.
            throw new PrinofenException(PrinofenException.SOCKET_EXCEPTION, e.getMessage(), "保存图片失败");
        }
        return target.getAbsolutePath();
    }
}
