/*
 * Models a bound service that is filled from a JSON array or object, persisted to
 * SharedPreferences and partly written to a Parcel. save stores one delimited string per service
 * under the list key plus the service id, then lets the superclass store its links. load splits
 * that string back in the same positional order. The displayed resource switches between the
 * service symbol and an alternate symbol depending on whether an owner id is set, and setResource
 * and getResource apply the same test.
 */
package cn.com.prinofen.connect.model;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.parse.Parsable;
import cn.com.prinofen.connect.util.ParcelHelper;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * 绑定服务模型
 * 
 */
public class BindingService extends MultiValueRecord implements Parcelable,
		Parsable, ResourceHolder, Typed {
	private boolean enabled;
	private String ownerId;
	private String ownerName;
	private String serviceDesc;
	private String serviceId;
	private ConnectResource alternateSymbol;
	private boolean xauth;
	private boolean nicknameSet;
	private String webNickname;
	private int status;
	private int category;
	private ConnectResource symbol;

	/**
	 * Private, so outside this class JSON-built instances come from parseList.
	 */
	private BindingService(JsonReader parser) throws PrinofenException {
		parse(parser);
	}

	public BindingService() {
		// Assigns a fresh StringBuilder to the inherited buffer field.
		buffer = new StringBuilder();
	}

	/**
	 * 从JSON中解析出列表
	 */
	public static List parseList(JsonReader parser) throws PrinofenException {
		List list = new ArrayList();
		try {
			// Expects an array of service objects; an empty array yields an empty list.
			parser.beginArray();
			while (parser.hasNext()) {
				list.add(new BindingService(parser));
			}
			parser.endArray();
		} catch(SocketException e) {
			throw new PrinofenException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, e.getMessage(), "操作失败，请重试");
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), "Service");
		}
		return list;
	}

	public final String getServiceId() {
		return serviceId;
	}

	@Override
	public final void save(SharedPreferences prefs) throws PrinofenException {
		// Both the id and the description are required, because the id forms the key and the
		// description is the first stored value.
		if (serviceId == null || serviceDesc == null) {
			throw new PrinofenException("保存对象未填充数据");
		}

		// 保存资源
		SharedPreferences.Editor edit = prefs.edit();
		// Value order here defines the indexes load reads: 0 description, 1 symbol URL, 2 owner
		// id, 3 owner name, 4 alternate URL, 5 enabled flag, 6 web nickname. symbol must already
		// be set, since its URL is read unconditionally. A service with id "7" is stored under key
		// "Service7".
		edit.putString(getListKey() + serviceId, join(
				serviceDesc,
				symbol.getUrl(),
				ownerId,
				ownerName,
				alternateSymbol == null ? null : alternateSymbol.getUrl(),
						enabled ? "true"
								: "false", webNickname));
		edit.commit();
		// 调用父方法保存关联
		super.save(prefs);
	}

	@Override
	public final void parse(JsonReader parser) throws PrinofenException {
		try {
			parser.beginObject();
			while (parser.hasNext()) {
				String name = parser.nextName();
				if (name.equals("ServiceID")) {
					serviceId = parser.nextString();
				} else if (name.equals("SerivceDesc")) {
					serviceDesc = parser.nextString();
				} else if (name.equals("ServiceSymbol")) {
					symbol = new ConnectResource(parser.nextString(),
							ConnectResource.TYPE_ICON);
				} else if (name.equals("serviceWebNickname")) {
					webNickname = parser.nextString();
					// Records that the nickname came from the server; it is left unchanged when
					// the key is absent.
					nicknameSet = true;
				} else if (name.equals("serviceStatus")) {
					status = parser.nextInt();
				} else if (name.equals("category")) {
					category = parser.nextInt();
				} else if (name.equals("xauth")) {
					// Only the integer 1 counts as true; any other number gives false.
					xauth = parser.nextInt() == 1;
				} else {
					parser.skipValue();
				}
			}
			parser.endObject();
		} catch(SocketException e) {
			throw new PrinofenException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, e.getMessage(), "操作失败，请重试");
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.PARSE_ERROR,e.getMessage(),"Service");
		}
	}

	@Override
	public final void setResource(ConnectResource res) {
		// A null or empty owner id routes the resource to symbol, otherwise to alternateSymbol,
		// matching getResource.
		if (ownerId != null && ownerId.length() > 0) {
			alternateSymbol = res;
		} else {
			symbol = res;
		}
	}

	@Override
	public final void add(String key) {
		serviceId = key;
	}

	public final void setNicknameSet(boolean nicknameSet) {
		this.nicknameSet = nicknameSet;
	}

	@Override
	final public String getTypeName() {
		return "Service";
	}

	public final String getDescription() {
		return serviceDesc;
	}

	@Override
	public final void load(SharedPreferences prefs) {
		// Assumes save already stored an entry for this service id; the stored string is split
		// back into the positional fields written by save.
		String[] items = prefs.getString(getListKey() + serviceId, null).split(
				"@xSplitMarkx@");
		// Empty positions are restored as null.
		serviceDesc = items[0].length() == 0 ? null : items[0];
		symbol = new ConnectResource(items[1]);
		ownerId = items[2].length() == 0 ? null : items[2];
		ownerName = items[3].length() == 0 ? null : items[3];
		if ((items[4] != null) && (items[4].length() > 0)) {
			alternateSymbol = new ConnectResource(items[4],
					ConnectResource.TYPE_ICON);
		}
		// enabled changes only when the stored flag is non-empty; any text other than "true" gives
		// false.
		if ((items[5] != null) && (items[5].length() > 0)) {
			if (items[5].equals("true")) {
				enabled = true;
			} else {
				enabled = false;
			}
		}
		webNickname = items[6].length() == 0 ? null : items[6];
	}

	public final void setWebNickname(String text) {
		webNickname = text;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	final public String getListKey() {
		return "Service";
	}

	@Override
	final public String getKey() {
		return serviceId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public final ConnectResource getResource() {
		if ((ownerId != null) && (ownerId.length() > 0)) {
			return alternateSymbol;
		} else {
			return symbol;
		}
	}

	public final ConnectResource getSymbol() {
		return symbol;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final int getCategory() {
		return category;
	}

	public final boolean isXauth() {
		return xauth;
	}

	public final String getWebNickname() {
		return webNickname;
	}

	public final int getStatus() {
		return status;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes id, description, nickname and status, then a 1 or 0 flag before the symbol, so a
		// reader must consume them in that order.
		ParcelHelper.writeString(dest, serviceId);
		ParcelHelper.writeString(dest, serviceDesc);
		ParcelHelper.writeString(dest, webNickname);
		dest.writeInt(status);
		if (symbol != null) {
			dest.writeInt(1);
			dest.writeParcelable(symbol, flags);
		} else {
			dest.writeInt(0);
		}
	}
}
