/*
 * Represents a friend with a user id, nickname and portrait, read from a JSON object or a Parcel
 * and written to a content provider row through toContentValues. parseList reads a JSON array by
 * building one Friend per element from the same reader. Several setters and getters from the
 * implemented interfaces all read or replace the single portrait field, so a change made through
 * any of them shows in all. The Parcel layout is the user id, the nickname, then a flag and the
 * portrait.
 */
package cn.com.prinofen.connect.model;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import cn.com.prinofen.connect.data.FriendColumns;
import cn.com.prinofen.connect.error.ApiException;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.parse.Parsable;
import cn.com.prinofen.connect.util.HtmlDecoder;
import cn.com.prinofen.connect.util.ParcelHelper;

import java.io.IOException;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class Friend implements Parcelable, Parsable, ProviderEntry, PortraitHolder, ResourceHolder, ApiResult {
	private int userId;
	private ConnectResource portrait;
	private String nickname;

	public Friend() {

	}

	public Friend(Parcel data) {
		userId = data.readInt();
		nickname = ParcelHelper.readString(data);
		if (data.readInt() == 1)
			portrait = data.readParcelable(ConnectResource.class.getClassLoader());
	}

	public Friend(JsonReader parser) throws ApiException {
		parse(parser);
	}

	public final int getUserId() {
		return userId;
	}

	/**
	 * The portrait comes from the portraitTiny key and is stored as an icon-type resource, and the
	 * nickname is HTML-decoded. userId stays 0 when its key is absent.
	 */
	@Override
	public final void parse(JsonReader parser) throws ApiException {
		try {
			parser.beginObject();
			while (parser.hasNext()) {
				String name = parser.nextName();
				if (name.equals("userId"))
					userId = parser.nextInt();
				else if (name.equals("nickname"))
					nickname = HtmlDecoder.decode(parser.nextString());
				else if (name.equals("portraitTiny"))
					portrait = new ConnectResource(parser.nextString(), ConnectResource.TYPE_ICON);
				else if (name.equals("Error")) {
					ErrorResponse error = new ErrorResponse(parser);
					throw new ApiException(error.getErrorCode(), error.getErrorDesc(), "Friend");
				} else
					parser.skipValue();
			}
			parser.endObject();
		} catch (SocketException e) {
			throw new ApiException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, e.getMessage(), "操作失败，请重试");
		} catch (IOException e) {
			throw new ApiException(PrinofenException.PARSE_ERROR, e.getMessage(), "Friend");
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw new ApiException(PrinofenException.PARSE_ERROR, e.getMessage(), "Friend");
		}
	}

	/**
	 * Widens the int id to long; 42 becomes 42L and a negative id keeps its sign.
	 */
	public final long getUserIdLong() {
		return userId;
	}

	public final void setUserId(int userId) {
		this.userId = userId;
	}

	@Override
	public final void setPortrait(ConnectResource portrait) {
		this.portrait = portrait;
	}

	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@Override
	public final String getTypeName() {
		return null;
	}

	public final String getNickname() {
		return nickname;
	}

	public final void setPortraitResource(ConnectResource portrait) {
		this.portrait = portrait;
	}

	/**
	 * Wraps the URL as an icon-type resource, the same type parse uses for portraitTiny.
	 */
	public final void setPortraitUrl(String url) {
		this.portrait = new ConnectResource(url, ConnectResource.TYPE_ICON);
	}

	public final ConnectResource getPortrait() {
		return portrait;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator CREATOR = new FriendCreator();

	@Override
	public final ConnectResource getPortraitResource() {
		return portrait;
	}

	@Override
	public final ConnectResource getResource() {
		return portrait;
	}

	@Override
	public final void setResource(ConnectResource resource) {
		this.portrait = resource;
	}

	@Override
	public final Uri getContentUri() {
		return FriendColumns.CONTENT_URI;
	}

	/**
	 * Must match the key used for the id in toContentValues.
	 */
	@Override
	public final String getIdColumn() {
		return "Id";
	}

	@Override
	public final String[] getProjection() {
		return FriendColumns.COLUMNS;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The id is read first by the Parcel constructor, so it must stay first here, followed by
		// the nickname and the portrait flag.
		dest.writeInt(userId);
		ParcelHelper.writeString(dest, nickname);
		if (portrait != null) {
			dest.writeInt(1);
			dest.writeParcelable(portrait, flags);
		} else {
			dest.writeInt(0);
		}
	}

	/**
	 * Always writes Id and Name. Portrait is written only when a portrait exists and its URI
	 * converts without a URISyntaxException; otherwise that key is absent from the values.
	 */
	@Override
	public final ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("Id", userId);
		values.put("Name", nickname);

		if (portrait != null) {
			try {
				values.put("Portrait", portrait.toUri().toString());
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}

		return values;
	}

	/**
	 * An empty array yields an empty list. An element that fails to parse ends the whole call, so
	 * no partial list is returned.
	 */
	public static List parseList(JsonReader parser) throws ApiException {
		List list = new ArrayList();
		try {
			parser.beginArray();
			while (parser.hasNext()) {
				// Each Friend consumes exactly one object from the array before the next hasNext
				// check.
				list.add(new Friend(parser));
			}
			parser.endArray();
		} catch (SocketException e) {
			throw new ApiException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, e.getMessage(), "操作失败，请重试");
		} catch (IOException e) {
			throw new ApiException(PrinofenException.PARSE_ERROR, e.getMessage(), "Friend");
		}
		return list;
	}

}
