/*
 * Holds a service entry of a feed: title, thumbnail, highlighted summary, permalink and a user
 * count. It is filled either from a JSON object through parse or from a Parcel. parse walks the
 * object's keys once, and getSummaryText and getLinkText later build styled text by prepending
 * pieces in front of the summary. writeToParcel and the Parcel constructor share one field order,
 * with a 1 or 0 flag ahead of each nullable parcelable, so the two must be changed together.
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

public class FeedService extends FeedContent {
	private String title;
	private ConnectResource thumbnail;
	private HightLightContent summary;
	private String permalink;
	/**
	 * Stays 0 when the JSON has no user_count key, and the text getters then show a count of 0.
	 */
	private int userCount = 0;

	public FeedService(Parcel data) {
		title = ParcelHelper.readString(data);
		// The flag written by writeToParcel says whether a thumbnail follows; reading it keeps the
		// stream aligned when the thumbnail was null.
		if (data.readInt() == 1)
			thumbnail = data.readParcelable(ConnectResource.class.getClassLoader());
		if (data.readInt() == 1)
			summary = data.readParcelable(HightLightContent.class.getClassLoader());
		permalink = ParcelHelper.readString(data);
		userCount = data.readInt();
	}

	public FeedService(JsonReader parser) throws ApiException {
		parse(parser);
	}

	@Override
	public final ConnectResource getThumbnail() {
		return thumbnail;
	}

	/**
	 * Keys may arrive in any order. Unknown keys are skipped whole, including nested values, so
	 * the reader stays on the next key.
	 */
	@Override
	public final void parse(JsonReader parser) throws ApiException {
		try {
			parser.beginObject();
			while (parser.hasNext()) {
				String name = parser.nextName();
				if (name.equals("user_count"))
					userCount = parser.nextInt();
				else if (name.equals("title"))
					title = parser.nextString();
				else if (name.equals("summary"))
					summary = SpanHelper.parseHighlightContent(HtmlDecoder.decode(parser.nextString()));
				else if (name.equals("thumbnail"))
					thumbnail = new ConnectResource(parser.nextString());
				else if (name.equals("permalink"))
					permalink = parser.nextString();
				else if (name.equals("Error")) {
					// The nested error object is read from the same reader, and its code and
					// description become the ApiException that ends parsing.
					ErrorResponse error = new ErrorResponse(parser);
					throw new ApiException(error.getErrorCode(), error.getErrorDesc(), "FeedService");
				} else
					parser.skipValue();
			}
			parser.endObject();
		} catch (SocketException e) {
			// SocketException extends IOException, so this handler must come first to report a
			// socket timeout instead of a parse error.
			throw new ApiException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, e.getMessage(), "操作失败，请重试");
		} catch (IOException e) {
			throw new ApiException(PrinofenException.PARSE_ERROR, e.getMessage(), "FeedService");
		} catch (IllegalStateException e) {
			// JsonReader throws IllegalStateException when a value has an unexpected type, for
			// example a title given as an object.
			e.printStackTrace();
			throw new ApiException(PrinofenException.PARSE_ERROR, e.getMessage(), "FeedService");
		}
	}

	@Override
	public final String getTypeName() {
		return null;
	}

	@Override
	public final SpannableStringBuilder getSummaryText() {
		// Built back to front, because each step puts text before what is already there. The
		// result reads 已有, the colored count, 人绑定, the colored title, then the summary; a
		// userCount of 12 becomes the string "12".
		SpannableStringBuilder ssb = SpanHelper.prependColoredText(SpanHelper.buildHighlightSpannable(summary), title);
		ssb.insert(0, " 人绑定");
		ssb = SpanHelper.prependColoredText(ssb, userCount + "");
		ssb.insert(0, "已有 ");
		return ssb;
	}

	@Override
	public final SpannableStringBuilder getLinkText() {
		// Same layout as getSummaryText, but over the link spannable of the summary.
		SpannableStringBuilder ssb = SpanHelper.prependColoredText(SpanHelper.buildLinkSpannable(summary), title);
		ssb.insert(0, "人绑定");
		ssb = SpanHelper.prependColoredText(ssb, userCount + "");
		ssb.insert(0, "已有");
		return ssb;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator CREATOR = new FeedServiceCreator();

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must match the Parcel constructor: title, thumbnail flag and value, summary flag and
		// value, permalink, then userCount.
		ParcelHelper.writeString(dest, title);
		if (thumbnail != null) {
			dest.writeInt(1);
			dest.writeParcelable(thumbnail, flags);
		} else {
			dest.writeInt(0);
		}
		if (summary != null) {
			dest.writeInt(1);
			dest.writeParcelable(summary, flags);
		} else {
			dest.writeInt(0);
		}
		ParcelHelper.writeString(dest, permalink);
		dest.writeInt(userCount);
	}

}
