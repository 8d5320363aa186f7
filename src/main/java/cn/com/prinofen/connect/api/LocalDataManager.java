/*
 * Reads and writes app-local data through two stores. ProviderEntry records go through the
 * ContentResolver, and the class passed in supplies the content URI, projection and id column.
 * SharedPrefsRecord and MultiValueRecord objects save and load themselves against one private
 * preferences file named LocalDataManager. Records are built by reflection, so each record class
 * needs an accessible no-arg constructor. Reflection failures are only logged and give an empty
 * list, null or no change rather than an exception. loadRecords rebuilds Feed rows from parcel
 * blobs and Friend rows from plain columns.
 */
package cn.com.prinofen.connect.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.Author;
import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.model.FeedAlbum;
import cn.com.prinofen.connect.model.FeedArticle;
import cn.com.prinofen.connect.model.FeedBookmark;
import cn.com.prinofen.connect.model.FeedFile;
import cn.com.prinofen.connect.model.FeedMedal;
import cn.com.prinofen.connect.model.FeedService;
import cn.com.prinofen.connect.model.FeedSource;
import cn.com.prinofen.connect.model.FeedStatus;
import cn.com.prinofen.connect.model.FeedVideo;
import cn.com.prinofen.connect.model.Friend;
import cn.com.prinofen.connect.model.HightLightContent;
import cn.com.prinofen.connect.model.MultiValueRecord;
import cn.com.prinofen.connect.model.Photo;
import cn.com.prinofen.connect.model.ProviderEntry;
import cn.com.prinofen.connect.model.SharedPrefsRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 本地数据管理
 * 
 */
public final class LocalDataManager {
    private Context context;

    /**
     * Taken once from the context at construction. insertAll asks the context again instead of
     * using this field.
     */
    private ContentResolver resolver;

    /**
     * One file is shared by every preferences record type, so records stay apart only through the
     * keys they write.
     */
    private SharedPreferences preferences;

    /**
     * @param context Context
     */
    public LocalDataManager(Context context) {
        this.context = context;
        this.resolver = this.context.getContentResolver();
        this.preferences = this.context.getSharedPreferences("LocalDataManager",
                Context.MODE_PRIVATE);
    }

    /**
     * 批量插入
     * 
     * @param entities list
     * @return count
     */
    public final int insertAll(List entities) {
        // A null or empty list returns 0 without touching the resolver.
        if (entities != null && entities.size() > 0) {
            ContentValues[] _valuesArray = new ContentValues[entities.size()];
            int i = 0;
            for (Object entity : entities) {
                // Each element must be a ProviderEntry, or the cast throws ClassCastException.
                _valuesArray[i] = ((ProviderEntry) entity).toContentValues();
                i++;
            }
            // Every row goes to the first element's URI, so a mixed list writes all rows to the
            // first type's table. Returns the count bulkInsert reports.
            return context.getContentResolver().bulkInsert(
                    ((ProviderEntry) entities.get(0)).getContentUri(), _valuesArray);
        }
        return 0;
    }

    /**
     * 加载所有记录
     * 
     * @param limit The page size
     * @param clazz Class
     * @return List
     */
    public final List loadRecords(final int limit, final Class clazz) {
        // Stays empty when no rows match or when the class cannot be instantiated.
        List list = new ArrayList();

        try {
            // This instance supplies the URI, projection and id column for the query, and then
            // becomes the first record filled.
            ProviderEntry record = (ProviderEntry) clazz.newInstance();

            // Keeps rows whose id is above 0, sorted by the id column, with the page size appended
            // to the sort order as a limit clause. For example, an id column "fid" with limit 20
            // gives selection "fid>0" and sort order "fid limit 20".
            Cursor cursor = this.resolver.query(record.getContentUri(), record.getProjection(),
                    String.format("%1$s>%2$s", record.getIdColumn(), String.valueOf(0)), null,
                    record.getIdColumn() + " limit " + String.valueOf(limit));
            // An empty result skips the loop and returns an empty list.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Columns are read by position, so each class's projection must list them in this
                // order. For Feed: 0 id, 1 published millis, 2 category, 3 author blob, 4 source
                // blob, 5 to 7 counts, 8 object blob, 9 summary blob.
                do {
                    if (record instanceof Feed) {
                        ((Feed) record).setFeedIdFromLong(cursor.getLong(0));

                        // published
                        ((Feed) record).setPublished(new Date(cursor.getLong(1)));

                        // category
                        ((Feed) record).setCategory((byte) cursor.getShort(2));

                        // author
                        byte[] data = cursor.getBlob(3);
                        Parcel parcel = Parcel.obtain();
                        // The author blob is used without a null check, so column 3 must hold
                        // data. setDataPosition(0) rewinds the parcel so the constructor reads
                        // from the start.
                        parcel.unmarshall(data, 0, data.length);
                        parcel.setDataPosition(0);
                        ((Feed) record).setAuthor(new Author(parcel));

                        // source
                        data = cursor.getBlob(4);
                        parcel = Parcel.obtain();
                        // Source is optional. A null blob leaves an unused empty parcel, and the
                        // source is set to null.
                        if (data != null)
                            parcel.unmarshall(data, 0, data.length);
                        parcel.setDataPosition(0);
                        ((Feed) record).setSource(data == null ? null : new FeedSource(parcel));

                        // comment count
                        ((Feed) record).setCommentCount(cursor.getInt(5));

                        // forward count
                        ((Feed) record).setForwardCount(cursor.getInt(6));

                        // favour count
                        ((Feed) record).setFavourCount(cursor.getInt(7));

                        // The category read from column 2 decides which class rebuilds this blob,
                        // so it must be set before the switch. A feed stored without an object
                        // has no blob here and keeps its object unset.
                        data = cursor.getBlob(8);
                        parcel = Parcel.obtain();
                        if (data != null)
                            parcel.unmarshall(data, 0, data.length);
                        parcel.setDataPosition(0);
                        switch (data == null ? -1 : ((Feed) record).getCategory()) {
                        // Several categories share a class: 1, 2 and 10 build a Photo, 3 to 5 a
                        // FeedArticle, and 14 to 17 a nested Feed. Values outside 0 to 17 also
                        // leave the object unset.
                        case 0:
                            ((Feed) record).setObject(new FeedAlbum(parcel));
                            break;
                        case 1:
                            ((Feed) record).setObject(new Photo(parcel));
                            break;
                        case 2:
                            ((Feed) record).setObject(new Photo(parcel));
                            break;
                        case 3:
                            ((Feed) record).setObject(new FeedArticle(parcel));
                            break;
                        case 4:
                            ((Feed) record).setObject(new FeedArticle(parcel));
                            break;
                        case 5:
                            ((Feed) record).setObject(new FeedArticle(parcel));
                            break;
                        case 6:
                            ((Feed) record).setObject(new FeedVideo(parcel));
                            break;
                        case 7:
                            ((Feed) record).setObject(new FeedFile(parcel));
                            break;
                        case 8:
                            ((Feed) record).setObject(new FeedBookmark(parcel));
                            break;
                        case 9:
                            ((Feed) record).setObject(new FeedStatus(parcel));
                            break;
                        case 10:
                            ((Feed) record).setObject(new Photo(parcel));
                            break;
                        case 11:
                            ((Feed) record).setObject(new FeedService(parcel));
                            break;
                        case 12:
                            ((Feed) record).setObject(new FeedMedal(parcel));
                            break;
                        case 13:
                            ((Feed) record).setObject(new Author(parcel));
                            break;
                        case 14: {
                            ((Feed) record).setObject(new Feed(parcel));
                            break;
                        }
                        case 15: {
                            ((Feed) record).setObject(new Feed(parcel));
                            break;
                        }
                        case 16: {
                            ((Feed) record).setObject(new Feed(parcel));
                            break;
                        }
                        case 17: {
                            ((Feed) record).setObject(new Feed(parcel));
                            break;
                        }
                        default:
                            break;
                        }

                        // summary
                        data = cursor.getBlob(9);
                        parcel = Parcel.obtain();
                        // Like the author blob, the summary blob in column 9 must be non-null.
                        parcel.unmarshall(data, 0, data.length);
                        parcel.setDataPosition(0);
                        ((Feed) record).setSummary(new HightLightContent(parcel));
                    } else if (record instanceof Friend) {
                        ((Friend) record).setUserId(cursor.getInt(0));
                        ((Friend) record).setNickname(cursor.getString(1));
                        // A null or empty portrait column leaves the portrait url at whatever
                        // value the new Friend was constructed with.
                        if (!TextUtils.isEmpty(cursor.getString(2))) {
                            ((Friend) record).setPortraitUrl(cursor.getString(2));
                        }
                    }
                    list.add(record);
                    // Each row gets a fresh instance, so list entries never share an object.
                    record = (ProviderEntry) clazz.newInstance();
                } while (cursor.moveToNext() && !cursor.isAfterLast());
            }
            cursor.close();
        } catch (IllegalAccessException e) {
            // Whatever was collected before a reflection failure is still returned.
            Log.d("LocalDataManager", e.getMessage());
        } catch (InstantiationException e) {
            Log.d("LocalDataManager", e.getMessage());
        }
        return list;
    }

    /**
     * 保存数据到SharedPreferences
     * 
     * @param prefs SharedPrefsRecord
     */
    public final void saveItem(SharedPrefsRecord prefs) {
        try {
            // A PrinofenException from save is only logged, so the caller is not told that saving
            // failed.
            prefs.save(this.preferences);
        } catch (PrinofenException e) {
            Log.d("LocalDataManager", e.getMessage());
        }
    }

    /**
     * 保存数据
     * 
     * @param prefs MultiValueRecord
     */
    public final void savePrefs(MultiValueRecord prefs) {
        // MultiValueRecord is assignable to SharedPrefsRecord, so this takes the same path as
        // saveItem.
        saveItem(prefs);
    }

    /**
     * 删除所有记录
     * 
     * @param clazz 反射类
     */
    public final void deleteAll(Class clazz) {
        try {
            ProviderEntry record = (ProviderEntry) clazz.newInstance();
            // A null selection deletes every row under the class's content URI.
            this.resolver.delete(record.getContentUri(), null, null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载SharedPreferences值
     * 
     * @param clazz 反射类
     * @return List
     */
    public final List loadPrefs(Class clazz) {
        List list = new ArrayList();
        try {
            MultiValueRecord record = (MultiValueRecord) clazz.newInstance();
            // The stored key list comes from a throwaway instance. A null list yields an empty
            // result.
            String[] keys = record.getValues(this.preferences);
            if (keys != null) {
                for (String key : keys) {
                    // Empty keys are skipped, so the keys {"a", "", "b"} give two records.
                    if (key.length() > 0) {
                        record.add(key);
                        // The key is added before load runs, so the record holds its key during
                        // loading.
                        record.load(this.preferences);
                        list.add(record);
                        // Each key gets a fresh instance, so list entries do not share state.
                        record = (MultiValueRecord) clazz.newInstance();
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 更新SharedPreferences值
     * 
     * @param prefs SharedPrefsRecord
     */
    public final void updateItem(SharedPrefsRecord prefs) {
        // Updating is the same write as saving, because the record overwrites its own keys.
        saveItem(prefs);
    }

    /**
     * 删除SharedPreferences记录
     * 
     * @param prefs SharedPrefsRecord
     */
    public final void removeItem(SharedPrefsRecord prefs) {
        // Unlike saveItem, nothing here catches what remove throws.
        prefs.remove(this.preferences);
    }

    /**
     * 新建SharedPreferences记录
     * 
     * @param clazz 反射类
     * @return SharedPrefsRecord
     */
    public final SharedPrefsRecord createItem(Class clazz) {
        SharedPrefsRecord record = null;
        try {
            record = (SharedPrefsRecord) clazz.newInstance();
            // A new record is filled from the shared file. null is returned if the class cannot be
            // instantiated.
            record.load(this.preferences);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return record;
    }

    /**
     * 清空单个SharedPreference文件
     * 
     * @param clazz 反射类
     */
    public final void clearPrefs(Class clazz) {
        try {
            MultiValueRecord prefs = (MultiValueRecord) clazz.newInstance();
            String[] values = prefs.getValues(this.preferences);
            SharedPreferences.Editor editor = this.preferences.edit();
            if (values != null) {
                for (String _key : values) {
                    // Each stored entry lives under listKey plus value, and the list itself lives
                    // under listKey. For example, listKey "acc" with values {x, y} removes "accx",
                    // "accy" and then "acc".
                    editor.remove(prefs.getListKey() + _key);
                }
                editor.remove(prefs.getListKey());
            }
            // commit writes synchronously, even when nothing was removed.
            editor.commit();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

}
