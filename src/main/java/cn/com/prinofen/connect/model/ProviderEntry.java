/*
 * Implementers expose their ContentProvider URI, the column projection, the id column name and a
 * ContentValues form of their fields.
 */
package cn.com.prinofen.connect.model;

import android.content.ContentValues;
import android.net.Uri;

/**
 * 为数据库表委托到<code>ContentProvider</code>的类定义提供属性和方法的抽象接口.
 * 提供返回<code>ContentProvider URI</code>和数据库列投影的方法.
 */
public interface ProviderEntry {

	public Uri getContentUri();
	public String[] getProjection();
	public String getIdColumn();
	public ContentValues toContentValues();
}
