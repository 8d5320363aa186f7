package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.parse.Parsable;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * A notice wraps one Friend; type and count are not taken from the JSON.
 */
public class Notice implements Parcelable, Parsable, ResourceHolder, ApiResult
{
	private byte	type;
	private int		count;
	private Friend	friend;

	public Notice()
	{
	}

	private Notice(JsonReader jr) throws PrinofenException
	{
		parse(jr);
	}

	public static List parseList(JsonReader jr) throws PrinofenException
	{
		List notices = new ArrayList();
		try
		{
			jr.beginArray();
			while (jr.hasNext())
			{
				notices.add(new Notice(jr));
			}
			jr.endArray();
		}
		catch (SocketException e)
		{
			throw new PrinofenException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, e.getMessage(), "操作失败，请重试");
		}
		catch (IOException e)
		{
			throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), "Notice");
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), "Notice");
		}
		return notices;
	}

	public final int getCount()
	{
		return count;
	}

	public final void setType(byte type)
	{
		this.type = type;
	}

	/**
	 * The whole JSON object is handed to Friend, so no "Error" check happens here.
	 */
	@Override
	public final void parse(JsonReader jr) throws PrinofenException
	{
		friend = new Friend(jr);
	}

	/**
	 * Requires parse to have run first, since friend is null until then; getResource has the same
	 * precondition.
	 */
	@Override
	public final void setResource(ConnectResource resource)
	{
		friend.setPortraitResource(resource);
	}

	@Override
	public final String getTypeName()
	{
		return "Notice";
	}

	public final byte getType()
	{
		return type;
	}

	public final Friend getFriend()
	{
		return friend;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public final ConnectResource getResource()
	{
		return friend.getPortrait();
	}

	/**
	 * Only the friend is written, behind a 1/0 marker; type and count are not.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		if (friend != null)
		{
			parcel.writeInt(1);
			parcel.writeParcelable(friend, flags);
		}
		else
		{
			parcel.writeInt(0);
		}
	}

}
