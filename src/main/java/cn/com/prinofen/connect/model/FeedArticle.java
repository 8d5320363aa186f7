/*
 * Models a feed entry for a published article, filled either from one JSON object read with Gson's
 * JsonReader or from an Android Parcel. parse reads each key once and stores title, permalink, the
 * thumbnail and large image as ConnectResource, the HTML-decoded summary as highlight content, and
 * a nested Author. A server "Error" object or a read failure becomes a PrinofenException.
 * getSummaryText and getLinkText build display spans from summary, title and permalink with a
 * fixed header in front, and writeToParcel and the Parcel constructor share one field order.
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

public class FeedArticle extends FeedContent
{
    /**
     * Android looks up this static field by name when it rebuilds a FeedArticle from a parcel.
     */
    public static final Creator                          CREATOR = new FeedArticleCreator();
    private String                               title;
    private ConnectResource                             thumbnail;
    private HightLightContent                         summary;
    private ConnectResource largeImage;
    private String                  permalink;
    private Author							author;
    
    private static List sArticles = new ArrayList();
    
    public FeedArticle()
    {
    }
    
    public FeedArticle(JsonReader reader) throws PrinofenException
    {
        parse(reader);
    }
    
    /**
     * Reads in exactly the order writeToParcel writes: title, then thumbnail, summary and large
     * image each behind an int flag where 1 means a parcelable follows, then permalink, then the
     * author flag. A change on one side must be mirrored on the other, or later reads land on the
     * wrong values.
     */
    public FeedArticle(Parcel source)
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
        if(source.readInt() == 1)
        {
            largeImage = source.readParcelable(ConnectResource.class.getClassLoader());
        }
        permalink = ParcelHelper.readString(source);
        if(source.readInt() == 1)
        {
            author = source.readParcelable(Author.class.getClassLoader());
        }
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
            // The reader must sit at the start of an object; a key absent from the JSON leaves its
            // field unchanged, for example null on a fresh instance.
            jr.beginObject();
            for (; jr.hasNext();)
            {
                String name = jr.nextName();
                if (name.equals("large_image"))
                {
                    largeImage = new ConnectResource(jr.nextString());
                }
                else if (name.equals("title"))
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
                else if (name.equals("author"))
                {
                    // Author reads the nested value itself, so the reader is left at this object's
                    // next key.
                    author = new Author(jr);
                }
                else if (name.equals("Error"))
                {
                    // The error value is consumed and the rest of the object is abandoned; when
                    // called from the JsonReader constructor, no instance is produced.
                    ErrorResponse error = new ErrorResponse(jr);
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
            // SocketException is a subclass of IOException, so this handler must stay before the
            // IOException one to report the socket timeout code with a fixed user message in place
            // of the type name.
            throw new PrinofenException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, e.getMessage(), "操作失败，请重试");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), getTypeName());
        }
        catch (IllegalStateException e)
        {
            // JsonReader throws IllegalStateException when a value has an unexpected token type,
            // for example "title": {} reaching nextString, and this reports it as the same parse
            // error as an IOException.
            e.printStackTrace();
            throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), getTypeName());
        }
    }

    @Override
    public final String getTypeName()
    {
        return "FeedArticle";
    }

    @Override
    public final SpannableStringBuilder getSummaryText()
    {
        // The title goes in front of the summary, and the header is inserted at index 0 last, so
        // it ends up above both.
        SpannableStringBuilder summaryText = SpanHelper.prependColoredText(SpanHelper.buildHighlightSpannable(summary), title);
        summaryText.insert(0, "发布了日志：\n");
        return summaryText;
    }

    @Override
    public final SpannableStringBuilder getLinkText()
    {
        // The header is inserted at index 0 after SpanHelper has added title and permalink, so it
        // ends up in front of them.
        SpannableStringBuilder linkText = SpanHelper.prependLinkText(SpanHelper.buildLinkSpannable(summary), title, permalink);
        linkText.insert(0, "发布日志：\n");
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
        // Each nullable parcelable is preceded by a 1/0 presence flag
        ParcelHelper.writeString(dest, title);
        // The flags argument is passed unchanged to every nested writeParcelable call.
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
        if (largeImage != null)
        {
            dest.writeInt(1);
            dest.writeParcelable(largeImage, flags);
        } else
        {
            dest.writeInt(0);
        }
        ParcelHelper.writeString(dest, permalink);
        if (author != null)
        {
            dest.writeInt(1);
            dest.writeParcelable(author, flags);
        } else
        {
            dest.writeInt(0);
        }        
    }

}
