/*
 * Models a feed entry for a portrait update that holds only a thumbnail ConnectResource. parse
 * takes it from the "thumbnail" key of one JSON object and turns a server "Error" object or a read
 * failure into PrinofenException. The parcel form is one int flag, followed by the thumbnail when
 * the flag is 1. Summary and link texts are fixed strings.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.text.SpannableStringBuilder;

import com.google.gson.stream.JsonReader;
import cn.com.prinofen.connect.error.PrinofenException;

import java.io.IOException;
import java.net.SocketException;

public class FeedPortrait extends FeedContent
{
    public static final Creator                          CREATOR = new FeedPortraitCreator();
    private ConnectResource                             thumbnail;
    
    /**
     * Reads the single flag written by writeToParcel; with 0 the thumbnail stays null.
     */
    public FeedPortrait(Parcel source)
    {
        if(source.readInt() == 1)
        {
            thumbnail = source.readParcelable(ConnectResource.class.getClassLoader());
        }
    }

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
            for (; jr.hasNext();)
            {
                String name = jr.nextName();
                if (name.equals("thumbnail"))
                {
                    thumbnail = new ConnectResource(jr.nextString());
                }
                else if (name.equals("Error"))
                {
                    ErrorResponse error = new ErrorResponse(jr);
                    throw new PrinofenException(error.getErrorCode(), error.getErrorDesc(), getTypeName());
                }
                else
                {
                    // Every other key, a title or summary included, is skipped to keep the reader
                    // aligned.
                    jr.skipValue();
                }
            }
            jr.endObject();
        }
        catch (SocketException e)
        {
            // SocketException extends IOException, so this handler must come first to report the
            // timeout code with a fixed user message.
            throw new PrinofenException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, e.getMessage(), "操作失败，请重试");
        }
        catch (IOException e)
        {
            throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), getTypeName());
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), getTypeName());
        }
    }

    @Override
    public final String getTypeName()
    {
        return "FeedPortrait";
    }

    @Override
    public final SpannableStringBuilder getSummaryText()
    {
        // A new builder is returned on each call, so a caller can edit it without affecting later
        // calls.
        return new SpannableStringBuilder("更新了头像\n");
    }

    @Override
    public final SpannableStringBuilder getLinkText()
    {
        return new SpannableStringBuilder("更新头像\n");
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        if (thumbnail != null)
        {
            dest.writeInt(1);
            dest.writeParcelable(thumbnail, flags);
        } else
        {
            dest.writeInt(0);
        }
    }
}
