/*
 * Parses a comment-list response and links comments to the feed entries they belong to.
 * parseComments reads one object holding a "feeds" array, each element built by the private
 * constructor, and a "comments" value read by Comment.parseList. It then hands each Comment the
 * FeedComment with a matching feedId. Each FeedComment keeps a title, its feed id and HTML-decoded
 * highlight content, which getSummaryText and getLinkText render behind a fixed header.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.text.SpannableStringBuilder;

import com.google.gson.stream.JsonReader;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.util.HtmlDecoder;
import cn.com.prinofen.connect.util.SpanHelper;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class FeedComment extends FeedContent implements ResourceHolder
{
    private String            title;
    /**
     * Starts as an empty HightLightContent, so an entry without a "content" key is still non-null.
     */
    private HightLightContent content            = new HightLightContent();
    private String            feedId;

    public FeedComment()
    {

    }

    /**
     * Private, so instances from JSON come from parseComments, which calls it once per element of
     * the "feeds" array.
     */
    private FeedComment(JsonReader reader) throws PrinofenException
    {
        super();
        parse(reader);
    }

    public static List parseComments(JsonReader reader) throws PrinofenException
    {
        // Returned as is, empty, if the response has no "comments" key.
        List comments = new ArrayList();
        List feedComments = new ArrayList();
        try
        {
            // "feeds" and "comments" may arrive in either order, because linking waits until the
            // whole object has been read.
            reader.beginObject();
            for (; reader.hasNext();)
            {
                String name = reader.nextName();
                if (name.equals("feeds"))
                {
                    reader.beginArray();
                    while (reader.hasNext())
                    {
                        feedComments.add(new FeedComment(reader));
                    }
                    reader.endArray();
                }
                else if (name.equals("comments"))
                {
                    comments = Comment.parseList(reader);
                }
                else if (name.equals("Error"))
                {
                    ErrorResponse error = new ErrorResponse(reader);
                    throw new PrinofenException(error.getErrorCode(), error.getErrorDesc(), "FeedComment");
                }
                else
                {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        catch (SocketException e)
        {
            // SocketException extends IOException, so this handler must stay first to report the
            // timeout code with a fixed user message.
            throw new PrinofenException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, e.getMessage(), "操作失败，请重试");
        }
        catch (IOException e)
        {
            throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), "FeedComment");
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), "FeedComment");
        }
        // Attach each comment to the feed it refers to
        for (Comment comment : (List<Comment>) comments)
        {
            for (FeedComment feedComment : (List<FeedComment>) feedComments)
            {
                // A comment takes the first feed with an equal feedId, then stops looking.
                // comment.getFeedId() must be non-null or this throws NullPointerException, and a
                // feed with a null feedId never matches. Example: comments with ids "a" and "b"
                // and one feed "b" produce one setFeedComment call, for the second comment.
                if (comment.getFeedId().equals(feedComment.feedId))
                {
                    comment.setFeedComment(feedComment);
                    break;
                }
            }
        }
        // The feed list is dropped here; feeds stay reachable only through the comments they were
        // attached to.
        return comments;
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
                if (name.equals("title"))
                {
                    title = jr.nextString();
                }
                else if (name.equals("content"))
                {
                    content = SpanHelper.parseHighlightContent(HtmlDecoder.decode(jr.nextString()));
                }
                else if (name.equals("feedId"))
                {
                    feedId = jr.nextString();
                }
                else if (name.equals("Error"))
                {
                    ErrorResponse error = new ErrorResponse(jr);
                    throw new PrinofenException(error.getErrorCode(), error.getErrorDesc(), "FeedComment");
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
            throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), "FeedComment");
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), "FeedComment");
        }
    }

    /**
     * The argument is ignored and getResource returns null, so a FeedComment never carries a
     * resource.
     */
    @Override
    public final void setResource(ConnectResource attachment)
    {

    }

    @Override
    public final ConnectResource getResource()
    {
        return null;
    }

    @Override
    public final String getTypeName()
    {
        return "FeedComment";
    }

    @Override
    public final SpannableStringBuilder getSummaryText()
    {
        SpannableStringBuilder summaryText;
        // Example: content text "" gives only the header with no spans; any other text gets the
        // header inserted before its highlight spans. getLinkText applies the same test with a
        // header ending in a newline.
        if (content == null || "".equals(content.getText()))
        {
            summaryText = new SpannableStringBuilder("评论了内容:");
        }
        else
        {
            summaryText = SpanHelper.buildHighlightSpannable(content);
            summaryText.insert(0, "评论了内容:");
        }
        return summaryText;
    }

    @Override
    public final SpannableStringBuilder getLinkText()
    {
        SpannableStringBuilder linkText;
        if (content == null || "".equals(content.getText()))
        {
            linkText = new SpannableStringBuilder("评论了内容\n");
        }
        else
        {
            linkText = SpanHelper.buildLinkSpannable(content);
            linkText.insert(0, "评论了内容\n");
        }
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

    }

}
