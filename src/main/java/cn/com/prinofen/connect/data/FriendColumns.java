/*
 * Holds the content URI, projection map and ordered column list for the Friend table, used by
 * ConnectContentProvider.
 */
package cn.com.prinofen.connect.data;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class FriendColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://cn.com.prinofen.connect/friends");

    public static final Map PROJECTION_MAP;
    static {
        PROJECTION_MAP = new HashMap();
        PROJECTION_MAP.put("Id", "Id");
        PROJECTION_MAP.put("Name", "Name");
        PROJECTION_MAP.put("Portrait", "Portrait");
    }

    /**
     * Array positions 0 to 2 give fixed cursor indexes for Id, Name and Portrait.
     */
    public static final String[] COLUMNS = {"Id", // 0
            "Name", // 1
            "Portrait" // 2
    };
}
