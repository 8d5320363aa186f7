/*
 * Exposes the Feed and Friend SQLite tables through Android's ContentResolver. Each incoming URI
 * is mapped to a table by the shared static UriMatcher, and the matching insert, bulk insert,
 * query, update or delete then runs on the database from SpaceFriendOpenHelper. onCreate must have
 * built the helper before any other call, because every data method dereferences dbHelper.
 * Inserts, bulk inserts and deletes notify the resolver, so cursors registered in query can
 * refresh.
 */
package cn.com.prinofen.connect.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves authority cn.com.prinofen.connect. "feeds" matches code 1 and table Feed; "friends" matches
 * code 2 and table Friend. Any other URI throws IllegalArgumentException, except that openFile
 * serves "camera.jpg", the private file a camera app is granted to write the photo into.
 */
public class ConnectContentProvider extends ContentProvider {

    /**
     * Filled by the static block at the end of the class. Class initialisation runs that block
     * after this field initializer, so the paths are registered before any instance exists.
     */
    private static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private SpaceFriendOpenHelper dbHelper;

    /**
     * The database is opened before the argument checks run, so an empty array still opens it.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (values == null || values.length <= 0) {
            throw new IllegalArgumentException("ContentValues null or empty");
        }
        switch (URI_MATCHER.match(uri)) {
            case 1:
                table = "Feed";
                break;
            case 2:
                table = "Friend";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // result counts every ContentValues handed to insert, whatever row id insert returns, so
        // it always equals values.length.
        int result = 0;
        // All rows go in one transaction, which commits once at setTransactionSuccessful and
        // endTransaction, not once per row.
        db.beginTransaction();
        for(ContentValues cv : values){
            db.insert(table,null,cv);
            result++;
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        // Observers are notified once, on the collection URI passed in, not once per inserted row.
        getContext().getContentResolver().notifyChange(uri, null);

        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int rows;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (URI_MATCHER.match(uri)) {
            case 1:
                rows = db.delete("Feed", selection, selectionArgs);
                break;
            case 2:
                rows = db.delete("Friend", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers on the collection URI are notified even when rows is 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return rows;
    }

    @Override
    public String getType(Uri uri) {

        String table = null;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                table = "Feed";
                break;
            case 2:
                table = "Friend";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the exact path "/camera.jpg" is served. The file lives in the app's files
        // directory, and the mode string (for example "r" or "rw") is converted by parseMode.
        if (!"/camera.jpg".equals(uri.getPath())) {
            throw new FileNotFoundException("Unknown URI " + uri);
        }
        return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), "camera.jpg"),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // A null argument becomes an empty ContentValues, so db.insert always receives a non-null
        // map.
        ContentValues realValues;
        if (values != null) {
            realValues = values;
        } else {
            realValues = new ContentValues();
        }

        long rowId;
        Uri insertedUri = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (URI_MATCHER.match(uri)) {
            case 1:
                rowId = db.insert("Feed", null, realValues);
                if (rowId > 0) {
                    insertedUri = ContentUris.withAppendedId(FeedColumns.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case 2:
                rowId = db.insert("Friend", null, realValues);
                // When the Friend insert fails, the break is skipped and control falls into
                // default, so the caller sees IllegalArgumentException instead of SQLException.
                if (rowId > 0) {
                    insertedUri = ContentUris.withAppendedId(FriendColumns.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                    break;
                }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return insertedUri;
    }

    @Override
    public boolean onCreate() {
        // Any exception from building the helper is logged and reported to Android as a failed
        // start by returning false.
        boolean result = true;
        try {
            this.dbHelper = new SpaceFriendOpenHelper(getContext());
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy = null;
        Log.i(getClass().toString(),uri.toString());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case 1:
                qb.setTables("Feed");
                // With a projection map set, the requested projection columns are looked up as
                // keys of this map.
                qb.setProjectionMap(FeedColumns.PROJECTION_MAP);
                // Feed rows come newest Id first, while Friend rows below are ordered by ascending
                // Id.
                orderBy = "Id DESC";
                break;
            case 2:
                qb.setTables("Friend");
                qb.setProjectionMap(FriendColumns.PROJECTION_MAP);
                orderBy = "Id";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // Ties the cursor to the request URI, so notifyChange on that URI from insert, bulkInsert
        // or delete reaches it.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updatedRows;

        switch (URI_MATCHER.match(uri)) {
            case 1:
                updatedRows = db.update("Feed", values, selection, selectionArgs);
                break;
            case 2:
                updatedRows = db.update("Friend", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Unlike insert and delete, this path sends no change notification.
        return updatedRows;
    }
    static {
        // Both paths have no id segment, so a row URI such as feeds/7 matches neither and is
        // rejected as unknown.
        URI_MATCHER.addURI("cn.com.prinofen.connect", "feeds", 1);
        URI_MATCHER.addURI("cn.com.prinofen.connect", "friends", 2);
    }
}
