/*
 * Models a feed entry for a bookmark, filled from one JSON object read with Gson's JsonReader or
 * rebuilt from an Android Parcel. parse stores title, permalink, a thumbnail ConnectResource and
 * the HTML-decoded summary as highlight content. Read failures become PrinofenException.
 * getSummaryText and getLinkText render those fields behind a fixed header, and the Parcel
 * constructor reads back what writeToParcel writes, field for field.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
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

public class FeedBookmark extends FeedContent
{
    private static List sBookmarks = new ArrayList();
    
    /**
     * Android looks up this static field by name when it rebuilds a FeedBookmark from a parcel.
     */
    public static final Creator  CREATOR = new FeedBookmarkCreator();
    private String               title;
    private ConnectResource             thumbnail;
    private HightLightContent             summary;
    private String               permalink;
    
    public FeedBookmark(JsonReader reader) throws PrinofenException
    {
        parse(reader);
    }
    
    /**
     * Order must match writeToParcel: title, thumbnail flag and value, summary flag and value,
     * permalink. A flag of 0 leaves the field null.
     */
    public FeedBookmark(Parcel source)
    {
        title = ParcelHelper.readString(source);
        if(source.readInt() == 1)
        {
            thumbnail = source.readParcelable(ConnectResource.class.getClassLoader());
        }
        if(source.readInt() == 1)
        {
            summary = source.readParcelable(HightLightContent.class.getClassLoader());
        }
        permalink = ParcelHelper.readString(source);
    }

    @Override
    public final ConnectResource getThumbnail()
    {
        return thumbnail;
    }

    @Override
    public final void parse(JsonReader jr) throws PrinofenException
    {
        try
        {
            // Unknown keys are skipped. An "Error" object becomes a PrinofenException carrying the
            // server's code and description.
            jr.beginObject();
            for (; jr.hasNext();)
            {
                String name = jr.nextName();
                if (name.equals("title"))
                {
                    title = jr.nextString();
                }
                else if (name.equals("summary"))
                {
                    summary = SpanHelper.parseHighlightContent(HtmlDecoder.decode(jr.nextString()));
                }
                else if (name.equals("thumbnail"))
                {
                    thumbnail = new ConnectResource(jr.nextString());
                }
                else if (name.equals("permalink"))
                {
                    permalink = jr.nextString();
                }
                else if (name.equals("Error"))
                {
                    ErrorResponse error = new ErrorResponse(jr);
                    // ErrorResponse consumes the error value before the throw, which abandons the
                    // remaining keys.
                    throw new PrinofenException(error.getErrorCode(), error.getErrorDesc(), getTypeName());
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
            // SocketException extends IOException, so this handler must come first to map socket
            // failures to the timeout code and a fixed user message.
            throw new PrinofenException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, e.getMessage(), "操作失败，请重试");
        }
        catch (IOException e)
        {
            throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), getTypeName());
        }
        catch (IllegalStateException e)
        {
            // Raised by JsonReader on an unexpected token type, such as an object where nextString
            // expects a string.
            e.printStackTrace();
            throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), getTypeName());
        }
    }

    @Override
    public final String getTypeName()
    {
        return "FeedBookmark";
    }

    @Override
    public final SpannableStringBuilder getSummaryText()
    {
        // The header is inserted at index 0 after the title is prepended, so it comes first.
        SpannableStringBuilder summaryText = SpanHelper.prependColoredText(SpanHelper.buildHighlightSpannable(summary), title);
        summaryText.insert(0, "标记了书签：\n");
        return summaryText;
    }

    @Override
    public final SpannableStringBuilder getLinkText()
    {
        // The header insert runs after SpanHelper has added title and permalink, so the header
        // ends up first.
        SpannableStringBuilder linkText = SpanHelper.prependLinkText(SpanHelper.buildLinkSpannable(summary), title, permalink);
        linkText.insert(0, "标记书签：\n");
        return linkText;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Each flag written here is read back by the Parcel constructor in the same position.
        ParcelHelper.writeString(dest, title);
        if (thumbnail != null)
        {
            dest.writeInt(1);
            dest.writeParcelable(thumbnail, flags);
        } else
        {
            dest.writeInt(0);
        }
        if (summary != null)
        {
            dest.writeInt(1);
            dest.writeParcelable(summary, flags);
        } else
        {
            dest.writeInt(0);
        }
        ParcelHelper.writeString(dest, permalink);
    }
}
