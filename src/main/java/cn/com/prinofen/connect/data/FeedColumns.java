/*
 * Holds the content URI, projection map and ordered column list for the Feed table, which
 * ConnectContentProvider uses to build queries and insert URIs.
 */
package cn.com.prinofen.connect.data;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class FeedColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://cn.com.prinofen.connect/feeds");

    /**
     * Maps each column to itself for SQLiteQueryBuilder, so only these ten names are accepted as
     * projection columns for Feed queries.
     */
    public static final Map PROJECTION_MAP;
    static {
        PROJECTION_MAP = new HashMap();
        PROJECTION_MAP.put("Id", "Id");
        PROJECTION_MAP.put("Published", "Published");
        PROJECTION_MAP.put("Catetory", "Catetory");
        PROJECTION_MAP.put("Author", "Author");
        PROJECTION_MAP.put("Source", "Source");
        PROJECTION_MAP.put("CommentCount", "CommentCount");
        PROJECTION_MAP.put("ForwardCount", "ForwardCount");
        PROJECTION_MAP.put("FavourCount", "FavourCount");
        PROJECTION_MAP.put("Content", "Content");
        PROJECTION_MAP.put("Summer", "Summer");
    }

    /**
     * The trailing numbers are each column's position, so a cursor queried with this array can be
     * read by those fixed indexes.
     */
    public static final String[] COLUMNS = {"Id", // 0
            "Published", // 1
            "Catetory", // 2
            "Author", // 3
            "Source", // 4
            "CommentCount", // 5
            "ForwardCount", // 6
            "FavourCount", // 7
            "Content", // 8
            "Summer" // 9
    };
}
