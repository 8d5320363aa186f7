package cn.com.prinofen.connect.model;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.parse.Parsable;

import java.io.IOException;
import java.net.SocketException;

/**
 * @Description：状态消息
 */
public class StatusMessage extends SharedPrefsRecord implements Parcelable, Parsable, ApiResult
{
	/**
	 * Creator used by Parcel to rebuild instances through the StatusMessage(Parcel) constructor.
	 */
	public static final Parcelable.Creator	CREATOR	            = new StatusMessageCreator();

	private static String					prefKey             = "StatusMessage";

	/**
	 * 评论
	 */
	private int								newCommentCount;
	/**
	 * 好友邀请
	 */
	private int								newFriendInviteCount;
	/**
	 * at
	 */
	private int								newAtCount;
	/**
	 * 心情
	 */
	private int								newFeedCount;

	public StatusMessage()
	{
	}

	/**
	 * Reads comment, friend invite, at and feed counts, the order writeToParcel uses.
	 */
	public StatusMessage(Parcel parcel)
	{
		newCommentCount = parcel.readInt();
		newFriendInviteCount = parcel.readInt();
		newAtCount = parcel.readInt();
		newFeedCount = parcel.readInt();
	}

	public StatusMessage(JsonReader jr) throws PrinofenException
	{
		parse(jr);
	}

	/**
	 * @description ：获得@消息数量
	 * @return ：int：@消息数量
	 */
	public final int getNewAtCount()
	{
		return newAtCount;
	}

	/**
	 * Stores the four counts as one string in the order at, friend invite, comment, feed; load
	 * reads them back in that order. commit writes synchronously.
	 */
	@Override
	public final void save(SharedPreferences pref)
	{
		SharedPreferences.Editor ed = pref.edit();
		ed.putString(prefKey, join(String.valueOf(newAtCount), String.valueOf(newFriendInviteCount), String
				.valueOf(newCommentCount), String.valueOf(newFeedCount)));
		ed.commit();
	}

	/**
	 * Only counts inside the "message" object are read; all other top-level fields are skipped.
	 * Counts missing from the JSON keep their previous values.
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
				if (fieldName.equals("message"))
				{
					jr.beginObject();
					while (jr.hasNext())
					{
						String objectFieldName = jr.nextName();
						if (objectFieldName.equals("new_at_count"))
						{
							newAtCount = jr.nextInt();
						}
						else if (objectFieldName.equals("new_friend_invite_count"))
						{
							newFriendInviteCount = jr.nextInt();
						}
						else if (objectFieldName.equals("new_comment_count"))
						{
							newCommentCount = jr.nextInt();
						}
						else if (objectFieldName.equals("new_feed_count"))
						{
							newFeedCount = jr.nextInt();
						}
						else
						{
							jr.skipValue();
						}
					}
					jr.endObject();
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
			throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), prefKey);
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), prefKey);
		}
	}

	@Override
	public final String getTypeName()
	{
		return null;
	}

	/**
	 * @description ：获得好友邀请数目
	 * @return ：int：好友邀请数目
	 */
	public final int getNewFriendInviteCount()
	{
		return newFriendInviteCount;
	}

	@Override
	public final void load(SharedPreferences pref)
	{

		// Nothing changes when the key is absent or the stored string splits into fewer than four
		// parts.
		String result = pref.getString(prefKey, null);
		if (result != null)
		{
			String temp[] = result.split("@xSplitMarkx@");
			if (temp.length >= 4)
			{
				// A part that is not a number throws NumberFormatException, which load does not
				// catch.
				newAtCount = Integer.valueOf(temp[0]);
				newFriendInviteCount = Integer.valueOf(temp[1]);
				newCommentCount = Integer.valueOf(temp[2]);
				newFeedCount = Integer.valueOf(temp[3]);
			}
		}

	}

	/**
	 * @description ：获得评论消息
	 * @return ：int：评论消息数量
	 */
	public final int getNewCommentCount()
	{
		return newCommentCount;
	}

	@Override
	public final String getKey()
	{
		return prefKey;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * @description ：获得心情消息
	 * @return ：心情消息数量
	 */
	public final int getNewFeedCount()
	{
		return newFeedCount;
	}

	/**
	 * @description ：是否有新消息
	 * @return ：boolean：是否有消息
	 */
	public final boolean hasNew()
	{
		// Only positive counts mean new items; zero or negative counts do not.
		if (newCommentCount > 0 || newAtCount > 0 || newFriendInviteCount > 0 || newFeedCount > 0)
		{
			return true;
		}
		return false;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeInt(newCommentCount);
		parcel.writeInt(newFriendInviteCount);
		parcel.writeInt(newAtCount);
		parcel.writeInt(newFeedCount);
	}

}
