/*
 * Holds a feed source's title, icon and permalink, read from a JSON object by parse or from a
 * Parcel. writeToParcel writes them back in the same title, icon, permalink order that the Parcel
 * constructor reads.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import cn.com.prinofen.connect.error.ApiException;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.parse.Parsable;
import cn.com.prinofen.connect.util.ParcelHelper;

import java.io.IOException;
import java.net.SocketException;

public class FeedSource implements Parcelable, Parsable, ApiResult {
	private String title;
	private String icon;
	private String permalink;

	/**
	 * Leaves all three fields null until parse is called.
	 */
	public FeedSource() {

	}

	public FeedSource(Parcel data) {
		title = ParcelHelper.readString(data);
		icon = ParcelHelper.readString(data);
		permalink = ParcelHelper.readString(data);
	}

	public FeedSource(JsonReader parser) throws ApiException {
		parse(parser);
	}

	public final String getTitle() {
		return title;
	}

	/**
	 * Only title, permalink and icon are kept and other keys are skipped. An Error key turns the
	 * nested error object into an ApiException.
	 */
	@Override
	public final void parse(JsonReader parser) throws ApiException {
		try {
			parser.beginObject();
			while (parser.hasNext()) {
				String name = parser.nextName();
				if (name.equals("title"))
					title = parser.nextString();
				else if (name.equals("permalink"))
					permalink = parser.nextString();
				else if (name.equals("icon"))
					icon = parser.nextString();
				else if (name.equals("Error")) {
					ErrorResponse error = new ErrorResponse(parser);
					throw new ApiException(error.getErrorCode(), error.getErrorDesc(), "FeedSource");
				} else
					parser.skipValue();
			}
			parser.endObject();
		} catch (SocketException e) {
			// Placed before the IOException handler, since SocketException extends IOException, so
			// timeouts get their own error code and message.
			throw new ApiException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, e.getMessage(), "操作失败，请重试");
		} catch (IOException e) {
			e.printStackTrace();
			throw new ApiException(PrinofenException.PARSE_ERROR, e.getMessage(), "FeedSource");
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw new ApiException(PrinofenException.PARSE_ERROR, e.getMessage(), "FeedSource");
		}
	}

	@Override
	public final String getTypeName() {
		return "FeedSource";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator CREATOR = new FeedSourceCreator();

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay in step with the Parcel constructor, which reads the same three strings in the
		// same order.
		ParcelHelper.writeString(dest, title);
		ParcelHelper.writeString(dest, icon);
		ParcelHelper.writeString(dest, permalink);
	}

}
