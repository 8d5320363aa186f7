/*
 * Creates a local SQLite database at schema version 1 with two tables, each built from a
 * positional String.format template: Friend, keyed by an INT Id with name and portrait columns,
 * and Feed, keyed by a BIGINT Id with publish time, counters and BLOB columns.
 */
package cn.com.prinofen.connect.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SpaceFriendOpenHelper extends SQLiteOpenHelper {

	private static final String	DB_NAME	= "OPENAPI_SPACEFRIEND";

	public SpaceFriendOpenHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s ( %2$s %3$s PRIMARY KEY," + "%4$s %5$s "
				+ ",%6$s %7$s)", "Friend", "Id", "INT", "Name",
				"NVARCHAR(32)", "Portrait", "TEXT"));
		db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s ( %2$s %3$s PRIMARY KEY," + "%4$s %5$s "
				+ ",%6$s %7$s ,%8$s %9$s ,%10$s %11$s" + ",%12$s %13$s ,%14$s %15$s "
				+ ",%16$s %17$s ,%18$s %19$s ,%20$s %21$s)", "Feed", "Id",
				"BIGINT", "Published", "BIGINT", "Catetory", "TINYINT",
				"Author", "BLOB", "Source", "BLOB", "CommentCount", "INT",
				"ForwardCount", "INT", "FavourCount", "INT", "Content", "BLOB",
				"Summer", "BLOB"));
	}

	/**
	 * The body is empty and the version is fixed at 1, so an existing database keeps the schema
	 * that onCreate first made.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

}
