/*
 * Stores resources as files under base/dirName/subDirName, and a resource name may hold
 * subdirectories below that root. save copies into a sibling .tmp file and renames it only after a
 * complete copy, so exists and open see a file only once it is fully written. compact deletes
 * leftover .tmp files and clear deletes every file, both walking subdirectories recursively.
 */
package cn.com.prinofen.connect.data;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 资源文件存储：根目录为 base/dirName/subDirName，文件名即资源路径
 */
public class FileResourceStorage implements ResourceStorage {

    private static final String TEMP_SUFFIX = ".tmp";
    private final File root;

    public FileResourceStorage(File base, String dirName, String subDirName) {
        root = new File(new File(base, dirName), subDirName);
        // Creates the root if it is absent, so later saves and reads have a directory to work in.
        root.mkdirs();
    }

    @Override
    public boolean exists(String fileName) {
        return getFile(fileName).exists();
    }

    @Override
    public InputStream open(String fileName) throws FileNotFoundException {
        return new FileInputStream(getFile(fileName));
    }

    @Override
    public File getFile(String fileName) {
        return new File(root, fileName);
    }

    /**
     * 先写临时文件再改名，未写完的文件不会被当作已存在。
     */
    @Override
    public void save(String fileName, InputStream values) {
        File file = getFile(fileName);
        // For example, the name a/b.png is written first as a/b.png.tmp beside its target.
        File temp = new File(file.getPath() + TEMP_SUFFIX);
        // A name like a/b.png needs its subdirectory to exist before the temp file can be opened.
        file.getParentFile().mkdirs();
        // Listing values in the try-with-resources means save closes the caller's stream, on
        // success and on failure.
        try (InputStream in = values; OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e("FileResourceStorage", "save " + fileName + ": " + e.getMessage());
            // Dropping the partial copy leaves the target absent or as it was before.
            temp.delete();
            return;
        }
        // The rename puts the data under its real name only after the whole copy has ended.
        temp.renameTo(file);
    }

    /**
     * 删除中断的下载留下的临时文件
     */
    @Override
    public void compact() {
        delete(root, true);
    }

    @Override
    public void clear() {
        delete(root, false);
    }

    /**
     * Deletes files only and leaves directories in place. listFiles gives null when dir is not a
     * readable directory, which ends that branch.
     */
    private static void delete(File dir, boolean tempOnly) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                delete(file, tempOnly);
            } else if (!tempOnly || file.getName().endsWith(TEMP_SUFFIX)) {
                file.delete();
            }
        }
    }

    @Override
    public String resolveName(File parent, String fileName) {
        // Joins the name to the given parent, not to this storage's root.
        return new File(parent, fileName).getPath();
    }
}
