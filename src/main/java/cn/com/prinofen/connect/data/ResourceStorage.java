/*
 * Stores downloaded resources as named files. FetchWorker saves each response body under the
 * resource path, and readers can test, open or locate the file by that same name.
 */
package cn.com.prinofen.connect.data;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public interface ResourceStorage {
    public abstract boolean exists(String fileName);

    public abstract InputStream open(String fileName) throws FileNotFoundException;

    public abstract File getFile(String fileName);

    public abstract void save(String fileName, InputStream values);

    public abstract void compact();

    public abstract void clear();

    public abstract String resolveName(File parent, String fileName);

}
