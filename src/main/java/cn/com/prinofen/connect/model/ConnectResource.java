/*
 * Describes a downloadable resource by URL, type, a hash used as its identity, and a relative
 * cache path derived from type and hash. save and load persist these fields as one delimited
 * string in SharedPreferences. The Parcel form carries only URL, type and hash, so reading it
 * rebuilds the path and resets the state.
 */
package cn.com.prinofen.connect.model;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import cn.com.prinofen.connect.util.ParcelHelper;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * 网络资源模型，用于描述下载资源的状态信息
 */
public class ConnectResource extends SharedPrefsRecord implements Parcelable,
		Typed {
	private byte type;
	private int hash;
	private String url;
	/**
	 * Null when type is not one of the four TYPE constants, since no switch case assigns it.
	 */
	private String path;
	private byte state;

	public ConnectResource() {}

	public final byte getState() {
		return state;
	}

	public final void setState(byte state) {
		this.state = state;
	}

	/**
	 * 保存当前资源状态
	 */
	@Override
	final public void save(SharedPreferences prefs) {
		final SharedPreferences.Editor edit = prefs.edit();
		// getKey is a constant, so every instance writes to the same preference entry and the last
		// save replaces earlier ones.
		edit.putString(getKey(), join(url, String.valueOf(state),
				String.valueOf(type), String.valueOf(hash), path));
		edit.commit();
	}

	public final URI toUri() throws URISyntaxException {
		// Returns null unless "http" occurs anywhere in the URL.
		if (url.indexOf("http") != -1) {
			return new URI(url);
		}
		return null;
	}

	/**
	 * 从存储文件读取信息
	 */
	@Override
	final public void load(SharedPreferences prefs) {
		// Without a stored entry the fields keep their current values.
		String items = prefs.getString(getKey(), null);
		if (items != null) {
			String[] item = items.split("@xSplitMarkx@");
			url = item[0];
			state = Byte.parseByte(item[1]);
			type = Byte.parseByte(item[2]);
			hash = Integer.parseInt(item[3]);
			path = item[4];
		}
	}

	public final String getUrl() {
		return url;
	}

	@Override
	final public String getKey() {
		return "ConnectResource";
	}


	/**
	 * 用hash码作为资源唯一ID
	 */
	@Override
	public int hashCode() {
		// The hash comes from the URL string in the URL-based constructors, so two resources with
		// the same URL share it.
		return hash;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public final String getPath() {
		return path;
	}

	/**
	 * 从资源URL创建
	 */
	public ConnectResource(String url) {
		this(url, url, TYPE_IMAGE);
	}

	/**
	 * 从资源URL创建
	 */
	public ConnectResource(String url, byte type) {
		this(url, url, type);
	}

	private ConnectResource(String url, String hashKey, byte type) {
		this.url = url;
		this.type = type;
		// Example: a TYPE_ICON resource whose URL hashes to 12345 gets path "icon/12345.icon"; a
		// negative hash keeps its minus sign in the file name.
		hash = hashKey.hashCode();
		state = STATE_NEW;

		switch (type) {
			case TYPE_ICON: {
				path = String.format("icon/%1$s.icon", hash);
				break;
			}
			case TYPE_IMAGE: {
				path = String.format("img/%1$s.img", hash);
				break;
			}
			case TYPE_START: {
				path = String.format("start/%1$s.start", hash);
				break;
			}
			case TYPE_OTHER: {
				path = String.format("other/%1$s.other", hash);
				break;
			}
		}
	}

	private ConnectResource(String url, byte type, int hash) {
		this.url = url;
		this.hash = hash;
		this.type = type;
		state = STATE_NEW;
		switch (type) {
			case TYPE_ICON: {
				path = String.format("icon/%1$s.icon", hash);
				break;
			}
			case TYPE_IMAGE: {
				path = String.format("img/%1$s.img", hash);
				break;
			}
			case TYPE_START: {
				path = String.format("start/%1$s.start", hash);
				break;
			}
			case TYPE_OTHER: {
				path = String.format("other/%1$s.other", hash);
				break;
			}
		}
	}

	public ConnectResource(Parcel source) {
		// Reads URL, type byte and hash in the order writeToParcel writes them, then the private
		// constructor recomputes the path from them.
		this(ParcelHelper.readString(source), source.readByte(), source.readInt());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelHelper.writeString(dest, url);
		dest.writeByte(type);
		dest.writeInt(hash);
	}

	public final static byte TYPE_IMAGE = 2;
	public final static byte TYPE_ICON = 1;
	public final static byte TYPE_START = 4;
	public final static byte TYPE_OTHER = 3;

	// 资源状态
	public final static byte STATE_NEW = 0;

	public final static Parcelable.Creator CREATOR = new ConnectResourceCreator();
}
