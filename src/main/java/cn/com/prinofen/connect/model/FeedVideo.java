/*
 * Holds a video entry: title, thumbnail, permalink, author and highlighted summary, filled by
 * parse from a JSON object or by the Parcel constructor. It also serves as the nested video of a
 * status, where its getThumbnail supplies the fallback thumbnail. The two text getters put a
 * header line and the title ahead of the summary; in the link form the title becomes a link to the
 * permalink.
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
import cn.com.prinofen.connect.util.SpanHelper;

import java.io.IOException;
import java.net.SocketException;

public class FeedVideo extends FeedContent {

	private String title;
	private ConnectResource thumbnail;
	private String permalink;
	private Author author;
	private HightLightContent summary;

	/**
	 * Leaves all fields null, so getThumbnail returns null until parse runs.
	 */
	public FeedVideo() {

	}

	public FeedVideo(Parcel data) {
		title = ParcelHelper.readString(data);
		// Each 1 or 0 flag written by writeToParcel tells whether the next parcelable is present;
		// skipping a read would shift every later field.
		if (data.readInt() == 1)
			thumbnail = data.readParcelable(ConnectResource.class.getClassLoader());
		permalink = ParcelHelper.readString(data);
		if (data.readInt() == 1)
			author = data.readParcelable(Author.class.getClassLoader());
		if (data.readInt() == 1)
			summary = data.readParcelable(HightLightContent.class.getClassLoader());
	}

	public FeedVideo(JsonReader parser) throws ApiException {
		parse(parser);
	}

	@Override
	public final ConnectResource getThumbnail() {
		return thumbnail;
	}

	/**
	 * The author is read as a nested object from the same reader, and the summary is HTML-decoded
	 * before being turned into highlight content.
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
					summary = SpanHelper.parseHighlightContent(HtmlDecoder.decode(parser.nextString()));
				else if (name.equals("thumbnail"))
					thumbnail = new ConnectResource(parser.nextString());
				else if (name.equals("permalink"))
					permalink = parser.nextString();
				else if (name.equals("author"))
					author = new Author(parser);
				else if (name.equals("Error")) {
					ErrorResponse error = new ErrorResponse(parser);
					throw new ApiException(error.getErrorCode(), error.getErrorDesc(), "FeedVideo");
				} else
					parser.skipValue();
			}
			parser.endObject();
		} catch (SocketException e) {
			throw new ApiException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, e.getMessage(), "操作失败，请重试");
		} catch (IOException e) {
			// Reached for non-socket I/O failures; SocketException is caught first because it
			// extends IOException.
			e.printStackTrace();
			throw new ApiException(PrinofenException.PARSE_ERROR, e.getMessage(), "FeedVideo");
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw new ApiException(PrinofenException.PARSE_ERROR, e.getMessage(), "FeedVideo");
		}
	}

	@Override
	public final String getTypeName() {
		return "FeedVideo";
	}

	@Override
	public final SpannableStringBuilder getSummaryText() {
		// The title is prepended to the summary first, then the header and its newline go before
		// both, so the header sits on its own line above the title.
		SpannableStringBuilder ssb = SpanHelper.prependColoredText(SpanHelper.buildHighlightSpannable(summary), title);
		ssb.insert(0, "上传了视频\n");
		return ssb;
	}

	@Override
	public final SpannableStringBuilder getLinkText() {
		// prependLinkText also receives the permalink, so in this form the title is tied to that
		// link.
		SpannableStringBuilder ssb = SpanHelper.prependLinkText(SpanHelper.buildLinkSpannable(summary), title,
				permalink);
		ssb.insert(0, "上传视频\n");
		return ssb;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator CREATOR = new FeedVideoCreator();

	/**
	 * Returns the same field as getThumbnail.
	 */
	public final ConnectResource getVideoThumbnail() {
		return thumbnail;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is title, thumbnail flag, permalink, author flag, then summary flag, and it
		// must match the Parcel constructor.
		ParcelHelper.writeString(dest, title);
		if (thumbnail != null) {
			dest.writeInt(1);
			dest.writeParcelable(thumbnail, flags);
		} else {
			dest.writeInt(0);
		}
		ParcelHelper.writeString(dest, permalink);
		if (author != null) {
			dest.writeInt(1);
			dest.writeParcelable(author, flags);
		} else {
			dest.writeInt(0);
		}
		if (summary != null) {
			dest.writeInt(1);
			dest.writeParcelable(summary, flags);
		} else {
			dest.writeInt(0);
		}
	}

}
