package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.prinofen.connect.util.ParcelHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 高亮显示内容
 */
public class HightLightContent implements Parcelable
{
	/**
	 * Creator used by Parcel to rebuild instances through the HightLightContent(Parcel)
	 * constructor.
	 */
	public static final Parcelable.Creator	CREATOR	        = new HightLightContentCreator();

	/**
	 * 原始高亮文本
	 */
	private String							text;
	/**
	 * 高亮标志
	 */
	@SuppressWarnings("rawtypes")
	private List							flags;

	public HightLightContent()
	{
	}

	/**
	 * Reads in the order writeToParcel writes: text, then a flag count, then that many
	 * HighLightFlag entries. The flag list is never null after this, so a null list written out
	 * comes back as an empty one.
	 */
	public HightLightContent(Parcel parcel)
	{
		text = ParcelHelper.readString(parcel);
		HighLightFlag hlFlag = null;
		int flaglen = parcel.readInt();
		flags = new ArrayList<HighLightFlag>();
		if (0 != flaglen)
		{
			for (int i = 0; i < flaglen; i++)
			{
				// Each flag is read with this class loader so its own Creator can be found.
				hlFlag = parcel.readParcelable(HighLightFlag.class.getClassLoader());
				flags.add(hlFlag);
			}
		}
	}

	/**
	 * @description ：获得高亮文本
	 * @return ：String：高亮文本
	 */
	public final String getText()
	{
		return text;
	}

	public final void setText(String text)
	{
		this.text = text;
	}

	/**
	 * @description ：设置高亮标志
	 * @param flags
	 *            ：高亮标志列表
	 */
	@SuppressWarnings("rawtypes")
	public final void setFlags(List flags)
	{
		this.flags = flags;
	}

	/**
	 * @description ：获得高亮标志
	 * @return ：List<HighLightFlag>：高亮标志列表
	 */
	@SuppressWarnings("rawtypes")
	public final List getFlags()
	{
		return flags;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		ParcelHelper.writeString(parcel, text);
		if (this.flags != null)
		{
			parcel.writeInt(this.flags.size());
			// The write happens in the loop's update step, so the body is empty; every element
			// must be a HighLightFlag.
			for (@SuppressWarnings("rawtypes")
			Iterator iterator = this.flags.iterator(); iterator.hasNext(); parcel.writeParcelable((HighLightFlag) iterator.next(), flags))
				;
		}
		else
		{
			parcel.writeInt(0);
		}
	}
}
