/*
 * Keeps a delimiter-separated index of record keys in SharedPreferences under getListKey, on top
 * of SharedPrefsRecord. save adds getKey to that index unless it is already listed, remove
 * rebuilds the index and deletes the entry stored under the list key followed by the record key,
 * and getValues splits the index back into keys. Subclasses supply load, add and getListKey.
 */
package cn.com.prinofen.connect.model;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import cn.com.prinofen.connect.error.PrinofenException;

public abstract class MultiValueRecord extends SharedPrefsRecord {
	
	@Override
	public void save(SharedPreferences preferences) throws PrinofenException {
		SharedPreferences.Editor editor = preferences.edit();
		String listValue = preferences.getString(getListKey(), null);
		if (listValue == null || listValue.length() == 0) {
			editor.putString(getListKey(), getKey());
		} else {
			boolean isNew = true;
			// Example: with the index "a@xSplitMarkx@b", key "b" is found and nothing is written,
			// while key "c" stores "a@xSplitMarkx@b@xSplitMarkx@c".
			String[] ids = listValue.split("@xSplitMarkx@");
			for (String id : ids) {
				if (id.equals(getKey())) {
					isNew = false;
					break;
				}
			}
			if (isNew) {
				editor.putString(getListKey(), listValue + "@xSplitMarkx@" + getKey());
			}
		}
		editor.commit();
	}
	
	@Override
	public final void remove(SharedPreferences preferences) {
		SharedPreferences.Editor editor = preferences.edit();
		String listValue = preferences.getString(getListKey(), null);
		if (listValue == null || listValue.length() == 0) {
			editor.remove(getListKey());
		} else {
			List<String> ids = new ArrayList<String>();
			String[] fields = listValue.split("@xSplitMarkx@");
			for (String s : fields) {
				if (s != getKey()) {
					ids.add(s);
				}
			}
			StringBuilder buffer = new StringBuilder();
			boolean isFirst = true;
			for (String id : ids) {
				// This equals check is what leaves the record's own key out of the rebuilt index.
				if (!id.equals(this.getKey())) {
					if (!isFirst) {
						buffer.append("@xSplitMarkx@");
					} else {
						isFirst = false;
					}
					buffer.append(id);
				}
			}
			editor.putString(this.getListKey(), buffer.toString());
			editor.remove(getListKey() + this.getKey());
		}
		editor.commit();
	}
	
	public final String[] getValues(SharedPreferences preferences) {
		String listValue = preferences.getString(getListKey(), null);
		// Returns null when no index was ever saved; a stored empty index splits into one empty
		// string.
		return (listValue == null) ? null : listValue.split("@xSplitMarkx@");
	} 
	@Override
	public abstract void load(SharedPreferences preferences);
	public abstract void add(String value);
	public abstract String getListKey();
}
