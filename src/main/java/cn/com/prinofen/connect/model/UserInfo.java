package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.parse.Parsable;
import cn.com.prinofen.connect.util.HtmlDecoder;
import cn.com.prinofen.connect.util.ParcelHelper;

import java.io.IOException;
import java.net.SocketException;

/**
 * @Description：用户信息
 */
public class UserInfo implements Parcelable, Parsable, ApiResult
{
	/**
	 * Creator used by Parcel to rebuild instances through the UserInfo(Parcel) constructor.
	 */
	public static final Parcelable.Creator	CREATOR	            = new UserInfoCreator();

	/**
	 * 用户ID
	 */
	private String							userId;
	/**
	 * 用户昵称
	 */
	private String							nickname;
	/**
	 * 飞信账号
	 */
	private String							prinofenId;
	/**
	 * 心情数
	 */
	private int								feedCount;
	/**
	 * 好友数
	 */
	private int								buddyCount;
	/**
	 * 战绩数
	 */
	private int								achievementCount;
	/**
	 * 生日
	 */
	private String							birthday;
	/**
	 * 性别
	 */
	private byte							gender;
	/**
	 * 所在省级
	 */
	private String							province;
	/**
	 * 所在市级
	 */
	private String							city;
	/**
	 * 心语
	 */
	private String							signature;
	private ConnectResource					portrait;

	public UserInfo()
	{
	}

	/**
	 * Reads feed, buddy and achievement counts, gender byte, province, city, prinofen ID, nickname,
	 * birthday, user ID, then a 1/0 marker for the portrait, matching writeToParcel.
	 */
	public UserInfo(Parcel parcel)
	{
		feedCount = parcel.readInt();
		buddyCount = parcel.readInt();
		achievementCount = parcel.readInt();
		gender = parcel.readByte();
		province = ParcelHelper.readString(parcel);
		city = ParcelHelper.readString(parcel);
		prinofenId = ParcelHelper.readString(parcel);
		nickname = ParcelHelper.readString(parcel);
		birthday = ParcelHelper.readString(parcel);
		userId = ParcelHelper.readString(parcel);
		if (parcel.readInt() == 1)
		{
			portrait = parcel.readParcelable(ConnectResource.class.getClassLoader());
		}
	}

	/**
	 * @description ：获得头像
	 * @return ：ConnectResource：头像
	 */
	public final ConnectResource getPortrait()
	{
		return portrait;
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
				// Field names are matched case-sensitively; "achivementCount" is the key spelled
				// as it stands.
				if (fieldName.equals("userId"))
				{
					userId = jr.nextString();
				}
				else if (fieldName.equals("nickname"))
				{
					// The nickname is HTML-decoded before being stored.
					nickname = HtmlDecoder.decode(jr.nextString());
				}
				else if (fieldName.equals("prinofenId"))
				{
					prinofenId = jr.nextString();
				}
				else if (fieldName.equals("feedCount"))
				{
					feedCount = jr.nextInt();
				}
				else if (fieldName.equals("birthday"))
				{
					birthday = jr.nextString();
				}
				else if (fieldName.equals("buddyCount"))
				{
					buddyCount = jr.nextInt();
				}
				else if (fieldName.equals("achivementCount"))
				{
					achievementCount = jr.nextInt();
				}
				else if (fieldName.equals("portraitTiny"))
				{
					portrait = new ConnectResource(jr.nextString(), ConnectResource.TYPE_ICON);
				}
				else if (fieldName.equals("gender"))
				{
					// The int is narrowed to a byte, so values outside -128..127 wrap; 300 becomes
					// 44.
					gender = (byte) jr.nextInt();
				}
				else if (fieldName.equals("nowPro") && jr.peek() != JsonToken.NULL)
				{
					province = jr.nextString();
				}
				else if (fieldName.equals("nowCity") && jr.peek() != JsonToken.NULL)
				{
					city = jr.nextString();
				}
				else if (fieldName.equals("Error"))
				{
					ErrorResponse res = new ErrorResponse(jr);
					throw new cn.com.prinofen.connect.error.PrinofenException(res.getErrorCode(), res.getErrorDesc(),
							"UserInfo");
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
			throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), "UserInfo");
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), "UserInfo");
		}
	}

	/**
	 * @description ：设置所在省
	 * @param province
	 *            ：String：所在省
	 */
	public final void setProvince(String province)
	{
		this.province = province;
	}

	@Override
	public final String getTypeName()
	{
		return null;
	}

	/**
	 * @description ：获取好友数
	 * @return ：int：好友数量
	 */
	public final int getBuddyCount()
	{
		return buddyCount;
	}

	/**
	 * @description ：设置所在城市
	 * @param city
	 *            ：String：所在城市
	 */
	public final void setCity(String city)
	{
		this.city = city;
	}

	/**
	 * @description ：获取战绩数量
	 * @return ：int：战绩数量
	 */
	public final int getAchievementCount()
	{
		return achievementCount;
	}

	/**
	 * @description ：设置心语
	 * @param signature
	 *            ：String：用户心语
	 */
	public final void setSignature(String signature)
	{
		this.signature = signature;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * @description ：获得所在省
	 * @return ：String：所在省
	 */
	public final String getProvince()
	{
		return province;
	}

	/**
	 * @description ：获取所在城市
	 * @return ：String：所在城市
	 */
	public final String getCity()
	{
		return city;
	}

	/**
	 * @description ：获取用户心语
	 * @return ：用户心语
	 */
	public final String getSignature()
	{
		return signature;
	}

	/**
	 * @description ：获得用户ID
	 * @return ：String：用户ID
	 */
	public final String getUserId()
	{
		return userId;
	}

	/**
	 * @description ：获得飞信号
	 * @return ：String：飞信号
	 */
	public final String getPrinofenId()
	{
		return prinofenId;
	}

	/**
	 * @description ：获取昵称
	 * @return ：String：用户昵称
	 */
	public final String getNickname()
	{
		return nickname;
	}

	/**
	 * @description ：获得用户生日
	 * @return ：String：用户生日
	 */
	public final String getBirthday()
	{
		return birthday;
	}

	/**
	 * Field order here must match the UserInfo(Parcel) constructor; the portrait follows only when
	 * the marker is 1.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeInt(feedCount);
		parcel.writeInt(buddyCount);
		parcel.writeInt(achievementCount);
		parcel.writeByte(gender);
		ParcelHelper.writeString(parcel, province);
		ParcelHelper.writeString(parcel, city);
		ParcelHelper.writeString(parcel, prinofenId);
		ParcelHelper.writeString(parcel, nickname);
		ParcelHelper.writeString(parcel, birthday);
		ParcelHelper.writeString(parcel, userId);
		if (portrait != null)
		{
			parcel.writeInt(1);
			parcel.writeParcelable(portrait, flags);
		}
		else
		{
			parcel.writeInt(0);
		}
	}
}
