package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import com.google.gson.stream.JsonReader;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.util.HtmlDecoder;
import cn.com.prinofen.connect.util.ParcelHelper;
import cn.com.prinofen.connect.util.SpanHelper;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description：展示照片专用
 */
public class Photo extends FeedContent implements Parcelable, ResourceHolder
{
	public static final Parcelable.Creator	CREATOR	        = new PhotoCreator();

	/**
	 * Defaults to null; an empty or null caption is left off the summary and link text.
	 */
	private String							caption         = null;                                                   // 照片说明

	private String							title;
	private HightLightContent				summary;
	private String							permalink;
	private Author							author;
	private String							imageUrl;									//原画附件
	private ConnectResource					thumbnail;

	public Photo()
	{

	}

	/**
	 * Reads title, a thumbnail marker and thumbnail, a summary marker and summary, permalink, then
	 * an author marker and author, in the same order writeToParcel writes them.
	 */
	public Photo(Parcel parcel)
	{
		title = ParcelHelper.readString(parcel);
		if (parcel.readInt() == 1)
		{
			thumbnail = parcel.readParcelable(ConnectResource.class.getClassLoader());
		}
		if (parcel.readInt() == 1)
		{
			summary = parcel.readParcelable(HightLightContent.class.getClassLoader());
		}
		permalink = ParcelHelper.readString(parcel);
		if (parcel.readInt() == 1)
		{
			author = parcel.readParcelable(Author.class.getClassLoader());
		}
	}

	public Photo(JsonReader jr) throws PrinofenException
	{
		parse(jr);
	}

	/**
	 * @description ：解析照片列表
	 * @param jr
	 *            ：JsonReader
	 * @return ：List<Photo>：结果列表
	 * @throws PrinofenException
	 *             ：反序列化出现异常
	 */
	public static List parseList(JsonReader jr) throws PrinofenException
	{
		List list = new ArrayList();
		try
		{
			jr.beginArray();
			while (jr.hasNext())
			{
				list.add(new Photo(jr));
			}
			jr.endArray();
		}

		catch (SocketException e)
		{
			throw new PrinofenException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, e.getMessage(), "操作失败，请重试");
		}
		catch (IOException e)
		{
			throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), "photo");
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), "photo");
		}
		return list;
	}

	@Override
	public final ConnectResource getThumbnail()
	{
		return thumbnail;
	}

	/**
	 * @description ：反序列化
	 * @param jr
	 *            ：JsonReader
	 * @throws PrinofenException
	 *             ：反序列化出现异常
	 */
	@Override
	public final void parse(JsonReader jr) throws PrinofenException
	{
		try
		{
			jr.beginObject();
			while (jr.hasNext())
			{
				String fieldName = jr.nextName();
				// Keys are matched ignoring case, so "Title" and "title" both fill title.
				if (fieldName.equalsIgnoreCase("title"))
				{
					title = jr.nextString();
				}
				else if (fieldName.equalsIgnoreCase("summary"))
				{
					// The summary is HTML-decoded before its highlight marks are parsed.
					summary = SpanHelper.parseHighlightContent(HtmlDecoder.decode(jr.nextString()));
				}
				else if (fieldName.equalsIgnoreCase("thumbnail"))
				{
					thumbnail = new ConnectResource(jr.nextString());
				}
				else if (fieldName.equalsIgnoreCase("permalink"))
				{
					permalink = jr.nextString();
				}
				else if (fieldName.equalsIgnoreCase("image_url"))
				{
					imageUrl = jr.nextString();
				}
				else if (fieldName.equalsIgnoreCase("author"))
				{
					author = new Author(jr);
				}
				else if (fieldName.equalsIgnoreCase("Error"))
				{
					ErrorResponse res = new ErrorResponse(jr);
					throw new cn.com.prinofen.connect.error.PrinofenException(res.getErrorCode(), res.getErrorDesc(),
							"photo");
				}
				else
				{
					jr.skipValue();
				}
			}
			jr.endObject();
		}

		catch (SocketException e)
		{
			throw new PrinofenException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, e.getMessage(), "操作失败，请重试");
		}
		catch (IOException e)
		{
			throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), "photo");
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), "photo");
		}
	}

	@Override
	public final void setResource(ConnectResource resource)
	{
		thumbnail = resource;
	}

	/**
	 * @description ：设置照片说明
	 * @param caption
	 *            ：String：说明
	 */
	public final void setCaption(String caption)
	{
		this.caption = caption;
	}

	@Override
	public final String getTypeName()
	{
		return "photo";
	}

	/**
	 * @description ：获取描述
	 * @return ：SpannableStringBuilder：描述
	 */
	@Override
	public final SpannableStringBuilder getSummaryText()
	{

		SpannableStringBuilder specialText = new SpannableStringBuilder();

		if (summary != null && summary.getText().length() > 0)
		{
			if (caption != null && !"".equals(caption))
			{
				specialText = SpanHelper.prependColoredText(SpanHelper.buildHighlightSpannable(summary), caption);
			}
			else
			{
				specialText = SpanHelper.buildHighlightSpannable(summary);
			}
		}

		// The prefix is inserted at index 0, so it goes before any summary text.
		specialText.insert(0, "上传了照片\n");
		return specialText;
	}

	/**
	 * @description ：设置缩略图信息
	 * @param thumbnail
	 *            ：ConnectResource：缩略图信息
	 */
	public final void setThumbnail(ConnectResource thumbnail)
	{
		this.thumbnail = thumbnail;
	}

	/**
	 * @description ：获得链接文本摘要
	 * @return ：SpannableStringBuilder：链接文本
	 */
	@Override
	public final SpannableStringBuilder getLinkText()
	{
		SpannableStringBuilder specialText = new SpannableStringBuilder();

		if (summary != null && summary.getText().length() > 0)
		{
			if (caption != null && !"".equals(caption))
			{
				specialText = SpanHelper.prependColoredText(SpanHelper.buildHighlightSpannable(summary), caption);
			}
			else
			{
				specialText = SpanHelper.buildLinkSpannable(summary);
			}
		}
		specialText.insert(0, "上传照片\n");
		return specialText;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public final ConnectResource getResource()
	{
		return thumbnail;
	}

	/**
	 * @description ：获得照片的URL
	 * @return ：String：照片的URL
	 */
	public final String getImageUrl()
	{
		return imageUrl;
	}

	/**
	 * @description ：获取原文地址
	 * @return ：String：原文地址
	 */
	public final String getPermalink()
	{
		return permalink;
	}

	/**
	 * Field order here must match the Photo(Parcel) constructor; each 1/0 marker says whether the
	 * next object follows.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		ParcelHelper.writeString(parcel, title);
		if (thumbnail != null)
		{
			parcel.writeInt(1);
			parcel.writeParcelable(thumbnail, flags);
		}
		else
		{
			parcel.writeInt(0);
		}
		if (summary != null)
		{
			parcel.writeInt(1);
			parcel.writeParcelable(summary, flags);
		}
		else
		{
			parcel.writeInt(0);
		}
		ParcelHelper.writeString(parcel, permalink);
		if (author != null)
		{
			parcel.writeInt(1);
			parcel.writeParcelable(author, flags);
		}
		else
		{
			parcel.writeInt(0);
		}
	}
}
