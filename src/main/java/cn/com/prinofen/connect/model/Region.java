package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.text.SpannableStringBuilder;

import com.google.gson.stream.JsonReader;
import cn.com.prinofen.connect.error.PrinofenException;

import java.io.IOException;
import java.net.SocketException;

/**
 * @Description：展示区域坐标
 */
public class Region extends FeedContent
{
	private int	top;
	private int	left;
	private int	width;
	private int	height;

	/**
	 * Fields absent from the JSON stay 0.
	 */
	public Region(JsonReader jr) throws PrinofenException
	{
		parse(jr);
	}

	/**
	 * A region has no thumbnail, summary or link text, so these return null.
	 */
	@Override
	public final ConnectResource getThumbnail()
	{
		return null;
	}

	@Override
	public final void parse(JsonReader jr) throws PrinofenException
	{
		try
		{
			jr.beginObject();
			while (jr.hasNext())
			{
				String name = jr.nextName();
				// Each coordinate is read as an int; a non-numeric value makes the reader throw,
				// which becomes a PrinofenException.
				if (name.equals("top"))
				{
					top = jr.nextInt();
				}
				else if (name.equals("left"))
				{
					left = jr.nextInt();
				}
				else if (name.equals("width"))
				{
					width = jr.nextInt();
				}
				else if (name.equals("height"))
				{
					height = jr.nextInt();
				}
				else if (name.equals("Error"))
				{
					ErrorResponse er = new ErrorResponse(jr);
					throw new cn.com.prinofen.connect.error.PrinofenException(er.getErrorCode(), er.getErrorDesc(),
							"Region");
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
			throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), "Region");
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), "Region");
		}
	}

	@Override
	public final String getTypeName()
	{
		return "Region";
	}

	@Override
	public final SpannableStringBuilder getSummaryText()
	{
		return null;
	}

	@Override
	public final SpannableStringBuilder getLinkText()
	{
		return null;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes four ints in the order top, left, width, height; a reader must take them in the same
	 * order.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeInt(top);
		parcel.writeInt(left);
		parcel.writeInt(width);
		parcel.writeInt(height);
	}
}
