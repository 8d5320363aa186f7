/*
 * Builds a status from a JSON object or a Parcel, with photo and video parsed as nested objects
 * and the summary turned from HTML-decoded text into highlight content. getThumbnail picks the
 * photo's thumbnail before the video's. The text getters prepend the comment set through
 * setComment. Writing to and reading from a Parcel use a 1 or 0 flag before each of photo, video
 * and summary, and must keep that order.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import com.google.gson.stream.JsonReader;
import cn.com.prinofen.connect.error.ApiException;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.util.HtmlDecoder;
import cn.com.prinofen.connect.util.SpanHelper;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * Status update with an optional photo, an optional video and a highlighted summary. A comment can
 * be put in front of the displayed text.
 */
public class FeedStatus extends FeedContent {
	private Photo photo;
	private FeedVideo video;
	/**
	 * Starts as an empty instance. A Parcel with a 0 summary flag, or JSON without a summary key,
	 * leaves this default in place.
	 */
	private HightLightContent summary = new HightLightContent();
	private String comment = null;

	private static List pendingList = new ArrayList();

	/**
	 * The JSON and Parcel constructors leave photo and video null when they are absent; this one
	 * gives empty objects instead, so getThumbnail then asks both for a thumbnail.
	 */
	public FeedStatus() {
		this.photo = new Photo();
		this.video = new FeedVideo();
	}

	public FeedStatus(Parcel data) {
		if (data.readInt() == 1)
			photo = data.readParcelable(Photo.class.getClassLoader());
		if (data.readInt() == 1)
			video = data.readParcelable(FeedVideo.class.getClassLoader());
		if (data.readInt() == 1)
			summary = data.readParcelable(HightLightContent.class.getClassLoader());
	}

	public FeedStatus(JsonReader parser) throws ApiException {
		parse(parser);
	}

	/**
	 * Returns the photo thumbnail when present, else the video thumbnail, else null; a status with
	 * both returns the photo's.
	 */
	@Override
	public final ConnectResource getThumbnail() {
		if (photo != null && photo.getThumbnail() != null)
			return photo.getThumbnail();
		if (video != null && video.getThumbnail() != null)
			return video.getThumbnail();
		return null;
	}

	@Override
	public final void parse(JsonReader parser) throws ApiException {
		// Photo and FeedVideo read their nested objects from this same reader. Each must consume
		// exactly one object for the key loop to stay aligned.
		try {
			parser.beginObject();
			while (parser.hasNext()) {
				String name = parser.nextName();
				if (name.equals("summary"))
					summary = SpanHelper.parseHighlightContent(HtmlDecoder.decode(parser.nextString()));
				else if (name.equals("photo"))
					photo = new Photo(parser);
				else if (name.equals("video"))
					video = new FeedVideo(parser);
				else if (name.equals("Error")) {
					ErrorResponse error = new ErrorResponse(parser);
					throw new ApiException(error.getErrorCode(), error.getErrorDesc(), "FeedStatus");
				} else {
					parser.skipValue();
				}
					
			}
			parser.endObject();
		} catch (SocketException e) {
			// Comes before the IOException handler because SocketException is a subclass of it.
			throw new ApiException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, e.getMessage(), "操作失败，请重试");
		} catch (IOException e) {
			throw new ApiException(PrinofenException.PARSE_ERROR, e.getMessage(), "FeedStatus");
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw new ApiException(PrinofenException.PARSE_ERROR, e.getMessage(), "FeedStatus");
		}
	}

	public final void setSummary(HightLightContent summary) {
		this.summary = summary;
	}

	/**
	 * Affects only getSummaryText and getLinkText; parse never sets it.
	 */
	public final void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public final String getTypeName() {
		return "FeedStatus";
	}

	@Override
	public final SpannableStringBuilder getSummaryText() {
		// The comment is prepended only when it is non-null and non-empty. Otherwise only the
		// summary is shown.
		if (comment != null && !"".equals(comment))
			return SpanHelper.prependColoredText(SpanHelper.buildHighlightSpannable(summary), comment);
		else
			return SpanHelper.buildHighlightSpannable(summary);
	}

	/**
	 * Same choice as getSummaryText, over the link spannable instead of the highlight one.
	 */
	@Override
	public final SpannableStringBuilder getLinkText() {
		if (comment != null && !"".equals(comment))
			return SpanHelper.prependColoredText(SpanHelper.buildLinkSpannable(summary), comment);
		else
			return SpanHelper.buildLinkSpannable(summary);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator CREATOR = new FeedStatusCreator();

	public final Photo getPhoto() {
		return photo;
	}

	public final FeedVideo getVideo() {
		return video;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes three flagged entries in photo, video, summary order, which is the order the
		// Parcel constructor reads them.
		if (photo != null) {
			dest.writeInt(1);
			dest.writeParcelable(photo, flags);
		} else {
			dest.writeInt(0);
		}
		if (video != null) {
			dest.writeInt(1);
			dest.writeParcelable(video, flags);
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
