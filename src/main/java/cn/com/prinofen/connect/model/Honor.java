package cn.com.prinofen.connect.model;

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
 * 战绩
 */
public class Honor implements Parcelable, Parsable, ResourceHolder, ApiResult
{
	/**
	 * Creator used by Parcel to rebuild instances through the Honor(Parcel) constructor.
	 */
	public static final Parcelable.Creator	CREATOR	= new HonorCreator();
	private String							id;
	private String							name;
	private ConnectResource					logo;

	public Honor()
	{
	}

	/**
	 * Reads id, name, then a 1/0 marker that says whether a logo follows, matching writeToParcel.
	 */
	public Honor(Parcel parcel)
	{
		id = ParcelHelper.readString(parcel);
		name = ParcelHelper.readString(parcel);
		if (parcel.readInt() == 1)
		{
			logo = parcel.readParcelable(ConnectResource.class.getClassLoader());
		}
	}

	private Honor(JsonReader jr) throws PrinofenException
	{
		parse(jr);
	}

	/**
	 * Any exception ends the loop and is only printed, so the caller gets the honors parsed before
	 * the failure, possibly an empty list.
	 */
	public static List parseList(JsonReader jr)
	{
		List honors = new ArrayList();
		try
		{
			jr.beginArray();
			while (jr.hasNext())
			{
				honors.add(new Honor(jr));
			}
			jr.endArray();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return honors;
	}

	public final String getName()
	{
		return name;
	}

	@Override
	public final void parse(JsonReader jr) throws PrinofenException
	{
		try
		{
			jr.beginObject();
			while (jr.hasNext())
			{
				String fieldName = jr.nextName();
				// Field names are matched case-sensitively; unknown fields are skipped so the
				// reader stays at the next name.
				if (fieldName.equals("id"))
				{
					id = jr.nextString();
				}
				else if (fieldName.equals("name"))
				{
					name = jr.nextString();
				}
				else if (fieldName.equals("logo"))
				{
					logo = new ConnectResource(jr.nextString(), ConnectResource.TYPE_ICON);
				}
				else if (fieldName.equals("Error"))
				{
					ErrorResponse res = new ErrorResponse(jr);
					throw new cn.com.prinofen.connect.error.PrinofenException(res.getErrorCode(), res.getErrorDesc(),
							"Honor");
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
			throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), "Honor");
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), "Honor");
		}
	}

	@Override
	public final void setResource(ConnectResource resource)
	{
		logo = resource;
	}

	@Override
	public final String getTypeName()
	{
		return "Honor";
	}

	public final ConnectResource getLogo()
	{
		return logo;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public final ConnectResource getResource()
	{
		return logo;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		ParcelHelper.writeString(parcel, id);
		ParcelHelper.writeString(parcel, name);
		if (logo != null)
		{
			parcel.writeInt(1);
			parcel.writeParcelable(logo, flags);
		}
		else
		{
			parcel.writeInt(0);
		}
	}

}
