/*
 * Base for objects stored in SharedPreferences under the key from getKey; subclasses implement
 * save and load, join packs their fields into one string, and remove deletes the getKey entry.
 */
package cn.com.prinofen.connect.model;

import android.content.SharedPreferences;

import cn.com.prinofen.connect.error.PrinofenException;

public abstract class SharedPrefsRecord {
	protected StringBuilder buffer;
	
	public SharedPrefsRecord() {
		buffer = new StringBuilder();
	}
	
	protected final String join(String... values) {
		final String SEPARATOR = "@xSplitMarkx@";
		boolean isFirst = true;
		buffer.setLength(0);
		for (String s : values) {
			if (!isFirst) {
				buffer.append(SEPARATOR);
			} else {
				isFirst = false;
			}
			buffer.append((s == null) ? "" : s);
		}
		// The trailing separator and '.' keep empty last fields from being dropped by
		// String.split; join("a", null) gives "a@xSplitMarkx@@xSplitMarkx@.", which splits into
		// "a", "" and ".".
		buffer.append(SEPARATOR).append('.');
		return buffer.toString();
	}
	
	public abstract void save(SharedPreferences preferences) throws PrinofenException;
	public abstract void load(SharedPreferences preferences);
	public abstract String getKey();
	
	public void remove(SharedPreferences preferences) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(getKey());
		editor.commit();
	}
}
