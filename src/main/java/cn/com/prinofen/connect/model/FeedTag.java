/*
 * Parses a tag entry from a JSON object into a title, an HTML-decoded plain summary, a thumbnail,
 * a permalink and nested region and author objects, and copies the same fields through a Parcel.
 * The only constructor takes a Parcel; parse can then fill or overwrite fields. The display
 * methods return null for the thumbnail and for both texts, so callers must allow for null from
 * this type.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import com.google.gson.stream.JsonReader;
import cn.com.prinofen.connect.error.ApiException;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.util.HtmlDecoder;
import cn.com.prinofen.connect.util.ParcelHelper;

import java.io.IOException;
import java.net.SocketException;

public class FeedTag extends FeedContent {

	private String title;
	/**
	 * Kept as plain decoded text, not turned into highlight content as the summaries of the other
	 * feed types are.
	 */
	private String summary;
	private ConnectResource thumbnail;
	private String permalink;
	private Region region;
	private Author author;

	public FeedTag(Parcel data) {
		title = ParcelHelper.readString(data);
		summary = ParcelHelper.readString(data);
		// Flags come before thumbnail, region and author because each may be null; the strings are
		// read directly between them.
		if (data.readInt() == 1)
			thumbnail = data.readParcelable(ConnectResource.class.getClassLoader());
		permalink = ParcelHelper.readString(data);
		if (data.readInt() == 1)
			region = data.readParcelable(Region.class.getClassLoader());
		if (data.readInt() == 1)
			author = data.readParcelable(Author.class.getClassLoader());
	}

	@Override
	public final ConnectResource getThumbnail() {
		return null;
	}

	/**
	 * Region and Author read their nested objects from this reader. An Error key throws
	 * ApiException with the nested error's code and description, and unknown keys are skipped.
	 */
	@Override
	public final void parse(JsonReader parser) throws ApiException {
		try {
			parser.beginObject();
			while (parser.hasNext()) {
				String name = parser.nextName();
				if (name.equals("title"))
					title = parser.nextString();
				else if (name.equals("summary"))
					summary = HtmlDecoder.decode(parser.nextString());
				else if (name.equals("thumbnail"))
					thumbnail = new ConnectResource(parser.nextString());
				else if (name.equals("permalink"))
					permalink = parser.nextString();
				else if (name.equals("region"))
					region = new Region(parser);
				else if (name.equals("author"))
					author = new Author(parser);
				else if (name.equals("Error")) {
					ErrorResponse error = new ErrorResponse(parser);
					throw new ApiException(error.getErrorCode(), error.getErrorDesc(), "FeedTag");
				} else
					parser.skipValue();
			}
			parser.endObject();
		} catch (SocketException e) {
			// Checked before IOException, which SocketException extends, so timeouts keep their
			// own code.
			throw new ApiException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, e.getMessage(), "操作失败，请重试");
		} catch (IOException e) {
			throw new ApiException(PrinofenException.PARSE_ERROR, e.getMessage(), "FeedTag");
		} catch (IllegalStateException e) {
			// Reached when a value has the wrong JSON type, for example a title given as an
			// object, which makes nextString throw.
			e.printStackTrace();
			throw new ApiException(PrinofenException.PARSE_ERROR, e.getMessage(), "FeedTag");
		}
	}

	@Override
	public final String getTypeName() {
		return "FeedTag";
	}

	@Override
	public final SpannableStringBuilder getSummaryText() {
		return null;
	}

	@Override
	public final SpannableStringBuilder getLinkText() {
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator CREATOR = new FeedTagCreator();

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is title, summary, thumbnail flag, permalink, region flag, then author
		// flag, and it matches the Parcel constructor exactly. Reordering either side corrupts
		// every field read after the change.
		ParcelHelper.writeString(dest, title);
		ParcelHelper.writeString(dest, summary);
		if (thumbnail != null) {
			dest.writeInt(1);
			dest.writeParcelable(thumbnail, flags);
		} else {
			dest.writeInt(0);
		}
		ParcelHelper.writeString(dest, permalink);
		if (region != null) {
			dest.writeInt(1);
			dest.writeParcelable(region, flags);
		} else {
			dest.writeInt(0);
		}
		if (author != null) {
			dest.writeInt(1);
			dest.writeParcelable(author, flags);
		} else {
			dest.writeInt(0);
		}
	}

}
