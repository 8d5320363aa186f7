/*
 * Models one activity-feed entry. It is built from a JSON object by parse, from a Parcel by the
 * Parcel constructor, or empty and then filled through setters. It is written back out with
 * writeToParcel or flattened into ContentValues for a content provider. A byte category code,
 * taken from the JSON category string, decides which FeedContent subtype is built for the nested
 * object, and categories 14 to 17 nest another Feed. Display text, thumbnail and portrait calls
 * are handed on to the nested object or to the author, and the Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package cn.com.prinofen.connect.model;

import android.content.ContentValues;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.stream.JsonReader;
import cn.com.prinofen.connect.data.FeedColumns;
import cn.com.prinofen.connect.error.ApiException;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.util.CommonUtils;
import cn.com.prinofen.connect.util.HtmlDecoder;
import cn.com.prinofen.connect.util.ParcelHelper;
import cn.com.prinofen.connect.util.SpanHelper;

public class Feed extends FeedContent implements ProviderEntry, PortraitHolder, ResourceHolder, Typed {

    private static HightLightContent defaultHighlight;
    /**
     * Maps each category byte 0 to 17 to its JSON category string. parse keeps its own if-chain
     * with the same pairs, so the two must be changed together.
     */
    private static final Map categoryNames;
    public static final Parcelable.Creator CREATOR;
    /**
     * Category code 0 to 17 as set in parse. It stays 0 when no category key is seen or the string
     * is not recognised, and it picks the nested object's type in parse and in the Parcel
     * constructor.
     */
    private byte category;
    private Author author;
    private String verb;
    private Date published;
    /**
     * Only parse sets this. writeToParcel and toContentValues do not carry it, so it is null on a
     * copy restored from a Parcel.
     */
    private Date lastAtTime;
    /**
     * 0 unless the JSON or a parcel sets it. parse treats 2 as a deleted entry and swaps in a
     * placeholder object.
     */
    private int status;
    private FeedSource source;
    /**
     * Never null after construction. parse fills it by HTML-decoding the raw string twice, so an
     * entity escaped twice such as &amp;lt; ends up as <, and SpanHelper then turns the result
     * into highlight content.
     */
    private HightLightContent summary;
    /**
     * String form of the id. getFeedIdAsLong and toContentValues turn it into a number with
     * CommonUtils.decodeId.
     */
    private String feedId;
    private int forwardCount;
    private int commentCount;
    private int favourCount;
    /**
     * Nested content whose concrete type follows category. For categories 14 to 17 it is another
     * Feed, and getThumbnail, getLinkText and getSummaryText look inside it.
     */
    private FeedContent object;
    private static List pendingFeeds = new ArrayList();

    static {
        defaultHighlight = new HightLightContent();
        categoryNames = new HashMap();
        categoryNames.put(Byte.valueOf((byte) 0), "photo:publish"); // 发布照片到相册
        categoryNames.put(Byte.valueOf((byte) 1), "photo:share"); // 分享照片
        categoryNames.put(Byte.valueOf((byte) 2), "photo:tag");
        categoryNames.put(Byte.valueOf((byte) 3), "article:publish"); // 发布文章
        categoryNames.put(Byte.valueOf((byte) 4), "article:republish"); // 转载文章
        categoryNames.put(Byte.valueOf((byte) 5), "article:share"); // 分享文章
        categoryNames.put(Byte.valueOf((byte) 6), "video:share"); // 分享视频
        categoryNames.put(Byte.valueOf((byte) 7), "file:publish"); // 发布文件
        categoryNames.put(Byte.valueOf((byte) 8), "bookmark:share");
        categoryNames.put(Byte.valueOf((byte) 9), "status:publish"); // 发布新鲜事
        categoryNames.put(Byte.valueOf((byte) 10), "portrait:update"); // 更新头像
        categoryNames.put(Byte.valueOf((byte) 11), "service:save"); // 保存服务
        categoryNames.put(Byte.valueOf((byte) 12), "medal:save"); // 保存了勋章
        categoryNames.put(Byte.valueOf((byte) 13), "friend:make"); // 加好友
        categoryNames.put(Byte.valueOf((byte) 14), "object:like"); // 喜欢了一个对象
        categoryNames.put(Byte.valueOf((byte) 15), "product:like"); // 喜欢了一个产品
        categoryNames.put(Byte.valueOf((byte) 16), "status:republish"); // 转播了一个新鲜事
        categoryNames.put(Byte.valueOf((byte) 17), "comment:save"); // 写了一条评论
        CREATOR = new FeedCreator();
    }

    public Feed() {
        status = 0;
        summary = new HightLightContent();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and each optional part is
     * preceded by an int flag where 1 means a parcelable follows. published is never null here,
     * because writeToParcel writes the current time for a missing date.
     */
    public Feed(Parcel parcel) {
        status = 0;
        summary = new HightLightContent();
        feedId = ParcelHelper.readString(parcel);
        published = new Date(parcel.readLong());
        category = parcel.readByte();
        if (parcel.readInt() == 1)
            author = parcel.readParcelable(Author.class.getClassLoader());
        if (parcel.readInt() == 1)
            source = parcel.readParcelable(FeedSource.class.getClassLoader());
        if (parcel.readInt() == 1)
            summary = parcel.readParcelable(HightLightContent.class.getClassLoader());
        commentCount = parcel.readInt();
        forwardCount = parcel.readInt();
        favourCount = parcel.readInt();
        // The switch only picks the class loader handed to readParcelable. The concrete class
        // comes from the class name that writeParcelable stored ahead of the object.
        if (parcel.readInt() == 1)
            switch (category) {
                case 0:
                    object = parcel.readParcelable(FeedAlbum.class.getClassLoader());
                    break;
                case 1:
                    object = parcel.readParcelable(FeedAlbum.class.getClassLoader());
                    break;
                case 2:
                    object = parcel.readParcelable(FeedAlbum.class.getClassLoader());
                    break;
                case 3:
                    object = parcel.readParcelable(FeedArticle.class.getClassLoader());
                    break;
                case 4:
                    object = parcel.readParcelable(FeedArticle.class.getClassLoader());
                    break;
                case 5:
                    object = parcel.readParcelable(FeedArticle.class.getClassLoader());
                    break;
                case 6:
                    object = parcel.readParcelable(FeedVideo.class.getClassLoader());
                    break;
                case 7:
                    object = parcel.readParcelable(FeedFile.class.getClassLoader());
                    break;
                case 8:
                    object = parcel.readParcelable(FeedBookmark.class.getClassLoader());
                    break;
                case 9:
                    object = parcel.readParcelable(FeedStatus.class.getClassLoader());
                    break;
                case 10:
                    object = parcel.readParcelable(Photo.class.getClassLoader());
                    break;
                case 11:
                    object = parcel.readParcelable(FeedService.class.getClassLoader());
                    break;
                case 12:
                    object = parcel.readParcelable(FeedMedal.class.getClassLoader());
                    break;
                case 13:
                    object = parcel.readParcelable(Author.class.getClassLoader());
                    break;
                case 14:
                    object = parcel.readParcelable(Feed.class.getClassLoader());
                    break;
                case 15:
                    object = parcel.readParcelable(Feed.class.getClassLoader());
                    break;
                case 16:
                    object = parcel.readParcelable(Feed.class.getClassLoader());
                    break;
                case 17:
                    object = parcel.readParcelable(Feed.class.getClassLoader());
                    break;
            }
        // status comes last, matching the final write in writeToParcel.
        status = parcel.readInt();
    }

    /**
     * Starts from the same defaults as the no-argument constructor, so fields missing from the
     * JSON keep them.
     */
    public Feed(JsonReader jsonreader)
            throws ApiException {
        status = 0;
        summary = new HightLightContent();
        parse(jsonreader);
    }

    /**
     * Expects one JSON object. Entries of the feeds array become Feed objects in order, other keys
     * are skipped, and an Error key aborts with an ApiException carrying its code and description.
     * A response with no feeds key, or with an empty array, yields an empty list.
     */
    public static List parseFeeds(JsonReader jsonreader) throws ApiException {
        List feeds = new ArrayList();

        try {
            jsonreader.beginObject();
            while (jsonreader.hasNext()) {
                String name = jsonreader.nextName();
                if (name.equals("feeds")) {
                    jsonreader.beginArray();
                    while (jsonreader.hasNext())
                        feeds.add(new Feed(jsonreader));
                    jsonreader.endArray();
                } else if (name.equals("Error")) {
                    ErrorResponse error = new ErrorResponse(jsonreader);
                    throw new ApiException(error.getErrorCode(), error.getErrorDesc(), "feed");
                } else {
                    jsonreader.skipValue();
                }
            }
            jsonreader.endObject();
        } catch (SocketException e) {
            throw new ApiException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, e.getMessage(), "操作失败，请重试");
        } catch (IOException ioe) {
            throw new ApiException(PrinofenException.PARSE_ERROR, ioe.getMessage(), "feed");
        } catch (IllegalStateException ie) {
            ie.printStackTrace();
            throw new ApiException(PrinofenException.PARSE_ERROR, ie.getMessage(), "feed");
        }

        return feeds;
    }

    @Override
    public final ConnectResource getThumbnail() {
        Feed f = this;
        // Follows nested Feed objects until it reaches non-Feed content. A like of a republished
        // status, for instance, goes Feed to Feed to FeedStatus and returns that status's
        // thumbnail, and a null object at any level gives null.
        do {
            if (!(f.object instanceof Feed))
                return f.object == null ? null : f.object.getThumbnail();
            f = (Feed) f.object;
        } while (true);
    }

    /**
     * 0 by default and 2 for an entry marked deleted, as set in parse.
     */
    public final int getStatus() {
        return status;
    }

    @Override
    public final Uri getContentUri() {
        return FeedColumns.CONTENT_URI;
    }

    @Override
    public final String getIdColumn() {
        // Names the column that toContentValues fills with the decoded numeric feed id.
        return "Id";
    }

    /**
     * author, published and summary are used without null checks, so all three must be set. source
     * and object are optional, and their columns are left out when they are null. Nested values
     * are stored as marshalled Parcel bytes produced by calling writeToParcel directly, so the
     * Content blob records no class name; the category column holds the code for its type.
     */
    @Override
    public final ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("Id", Long.valueOf(CommonUtils.decodeId(feedId)));
        values.put("Published", Long.valueOf(published.getTime()));
        values.put("Catetory", Byte.valueOf(category));
        android.os.Parcel parcel = android.os.Parcel.obtain();
        author.writeToParcel(parcel, 0);
        values.put("Author", parcel.marshall());
        // Each obtained Parcel is recycled right after marshall, because the column keeps the
        // returned byte array rather than the Parcel.
        parcel.recycle();
        if (source != null) {
            android.os.Parcel sourceParcel = android.os.Parcel.obtain();
            source.writeToParcel(sourceParcel, 0);
            values.put("Source", sourceParcel.marshall());
            sourceParcel.recycle();
        }
        values.put("CommentCount", Integer.valueOf(commentCount));
        values.put("ForwardCount", Integer.valueOf(forwardCount));
        values.put("FavourCount", Integer.valueOf(favourCount));
        if (object != null) {
            android.os.Parcel objectParcel = android.os.Parcel.obtain();
            object.writeToParcel(objectParcel, 0);
            values.put("Content", objectParcel.marshall());
            objectParcel.recycle();
        }
        android.os.Parcel summaryParcel = android.os.Parcel.obtain();
        summary.writeToParcel(summaryParcel, 0);
        values.put("Summer", summaryParcel.marshall());
        summaryParcel.recycle();
        return values;
    }

    @Override
    public final String[] getProjection() {
        return FeedColumns.COLUMNS;
    }

    public final String getFeedId() {
        return feedId;
    }

    /**
     * Decodes the string id on every call. setFeedIdFromLong stores the string form produced by
     * CommonUtils.encodeId.
     */
    public final Long getFeedIdAsLong() {
        return Long.valueOf(CommonUtils.decodeId(feedId));
    }

    public final Date getPublished() {
        return published;
    }


    public final byte getCategory() {
        return category;
    }

    public final Author getAuthor() {
        return author;
    }

    public final FeedSource getSource() {
        return source;
    }

    public final FeedContent getObject() {
        return object;
    }

    public final int getCommentCount() {
        return commentCount;
    }

    public final int getForwardCount() {
        return forwardCount;
    }

    public final int getFavourCount() {
        return favourCount;
    }

    @Override
    public final String getTypeName() {
        return "feed";
    }

    /**
     * Reads one feed object key by key: unknown keys are skipped and an Error key throws. Key
     * order matters. The object key is decoded with the category seen so far, so if category comes
     * after object, object was already parsed as a FeedAlbum, the type for code 0. A status of 2
     * replaces any object parsed before it, while an object key after it replaces the placeholder.
     */
    @Override
    public final void parse(JsonReader jsonreader)
            throws ApiException {
        try {
            jsonreader.beginObject();
            while (jsonreader.hasNext()) {
                String name = jsonreader.nextName();
                if (name.equals("feedId"))
                    feedId = jsonreader.nextString();
                else if (name.equals("author"))
                    author = new Author(jsonreader);
                else if (name.equals("verb"))
                    // 被忽略
                    verb = jsonreader.nextString();
                else if (name.equals("published"))
                    published = CommonUtils.parseDate(jsonreader.nextString());
                else if (name.equals("lastAtTime"))
                    lastAtTime = CommonUtils.parseDate(jsonreader.nextString());
                else if (name.equals("category")) {
                    // The strings match the categoryNames table. An unrecognised string leaves
                    // category unchanged.
                    String categoryName = jsonreader.nextString();
                    if ("photo:publish".equals(categoryName))
                        category = 0;
                    else if ("photo:share".equals(categoryName))
                        category = 1;
                    else if ("photo:tag".equals(categoryName))
                        category = 2;
                    else if ("article:publish".equals(categoryName))
                        category = 3;
                    else if ("article:republish".equals(categoryName))
                        category = 4;
                    else if ("article:share".equals(categoryName))
                        category = 5;
                    else if ("video:share".equals(categoryName))
                        category = 6;
                    else if ("file:publish".equals(categoryName))
                        category = 7;
                    else if ("bookmark:share".equals(categoryName))
                        category = 8;
                    else if ("status:publish".equals(categoryName))
                        category = 9;
                    else if ("portrait:update".equals(categoryName))
                        category = 10;
                    else if ("service:save".equals(categoryName))
                        category = 11;
                    else if ("medal:save".equals(categoryName))
                        category = 12;
                    else if ("friend:make".equals(categoryName))
                        category = 13;
                    else if ("object:like".equals(categoryName))
                        category = 14;
                    else if ("product:like".equals(categoryName))
                        category = 15;
                    else if ("status:republish".equals(categoryName))
                        category = 16;
                    else if ("comment:save".equals(categoryName))
                        category = 17;
                } else if (name.equals("object"))
                    try {
                        // keeps the catch clauses below acceptable to the compiler
                        if (false) {
                            throw (SocketException) null;
                        }
                        // Categories 14 to 17 recurse into a nested Feed, while 1, 2 and 10 parse
                        // a Photo and 13 an Author.
                        switch (category) {
                            case 0:
                                object = new FeedAlbum(jsonreader);
                                break;
                            case 1:
                                object = new Photo(jsonreader);
                                break;
                            case 2:
                                object = new Photo(jsonreader);
                                break;
                            case 3:
                                object = new FeedArticle(jsonreader);
                                break;
                            case 4:
                                object = new FeedArticle(jsonreader);
                                break;
                            case 5:
                                object = new FeedArticle(jsonreader);
                                break;
                            case 6:
                                object = new FeedVideo(jsonreader);
                                break;
                            case 7:
                                object = new FeedFile(jsonreader);
                                break;
                            case 8:
                                object = new FeedBookmark(jsonreader);
                                break;
                            case 9:
                                object = new FeedStatus(jsonreader);
                                break;
                            case 10:
                                object = new Photo(jsonreader);
                                break;
                            case 11:
                                object = new FeedService(jsonreader);
                                break;
                            case 12:
                                object = new FeedMedal(jsonreader);
                                break;
                            case 13:
                                object = new Author(jsonreader);
                                break;
                            case 14:
                                object = new Feed(jsonreader);
                                break;
                            case 15:
                                object = new Feed(jsonreader);
                                break;
                            case 16:
                                object = new Feed(jsonreader);
                                break;
                            case 17:
                                object = new Feed(jsonreader);
                        }
                    } catch (SocketException e) {
                        // Same mapping as the outer handler: a socket failure becomes the timeout
                        // code with the retry message.
                        throw new ApiException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, e.getMessage(), "操作失败，请重试");
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        throw new ApiException(PrinofenException.PARSE_ERROR, ioe.getMessage(), "feed");
                    } else if (name.equals("summary"))
                        summary = SpanHelper.parseHighlightContent(HtmlDecoder.decode(HtmlDecoder.decode(jsonreader.nextString())));
                    else if (name.equals("source"))
                        source = new FeedSource(jsonreader);
                    else if (name.equals("commentCount"))
                        commentCount = jsonreader.nextInt();
                    else if (name.equals("forwardCount"))
                        forwardCount = jsonreader.nextInt();
                    else if (name.equals("favourCount"))
                        favourCount = jsonreader.nextInt();
                    else if (name.equals("status")) {
                        // A status of 2 replaces the content with a FeedStatus whose summary reads
                        // "this feed has been deleted by the original author". Display code
                        // therefore still gets a non-null object.
                        status = jsonreader.nextInt();
                        if (status == 2) {
                            HightLightContent deletedText = new HightLightContent();
                            deletedText.setText("此新鲜事已被原作者删除。");
                            FeedStatus placeholder = new FeedStatus();
                            placeholder.setSummary(deletedText);
                            object = placeholder;
                        }
                    } else if (name.equals("Error")) {
                        // An Error object inside a feed aborts the whole parse with the server's
                        // code and description.
                        ErrorResponse error = new ErrorResponse(jsonreader);
                        throw new ApiException(error.getErrorCode(), error.getErrorDesc(), "feed");
                    } else {
                        jsonreader.skipValue();
                    }
            }
            jsonreader.endObject();

        } catch (SocketException e) {
            throw new ApiException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, e.getMessage(), "操作失败，请重试");
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new ApiException(PrinofenException.PARSE_ERROR, ioe.getMessage(), "feed");
        } catch (IllegalStateException ie) {
            ie.printStackTrace();
            throw new ApiException(PrinofenException.PARSE_ERROR, ie.getMessage(), "feed");
        }
    }

    /**
     * For a repost, where object is a Feed, it writes the inner feed's author name plus a colon
     * (for example "Li:" for author Li) into the inner content's comment or caption, changing the
     * inner object in place. It then renders this feed's own summary as link text. A missing or
     * empty author name leaves the prefix as "". For other content it returns the nested object's
     * summary text; with no object it falls back to this feed's getSummaryText, which returns the
     * red error message.
     */
    @Override
    public final SpannableStringBuilder getLinkText() {
        SpannableStringBuilder text;
        if (object instanceof Feed) {
            String prefix = "";
            if (((Feed) object).author != null)
                prefix = ((Feed) object).author.getName();
            if (!"".equals(prefix))
                prefix = prefix + ":";
            Feed feed = (Feed) object;
            if (feed.object instanceof FeedStatus)
                ((FeedStatus) feed.object).setComment(prefix);
            else if (feed.object instanceof Photo)
                ((Photo) feed.object).setCaption(prefix);
            text = SpanHelper.buildLinkSpannable(summary);
        } else {
            text = object != null ? object.getSummaryText() : getSummaryText();
        }
        return text;
    }

    /**
     * Handles reposts the same way as getLinkText but renders the summary with highlight spans
     * instead of links. With no object at all it returns the red message "error: failed to get
     * content!".
     */
    @Override
    public final SpannableStringBuilder getSummaryText() {
        SpannableStringBuilder text;
        if (object instanceof Feed) {
            String prefix = "";
            if (((Feed) object).author != null)
                prefix = ((Feed) object).author.getName();
            if (!"".equals(prefix))
                prefix = prefix + ":";
            Feed feed = (Feed) object;
            if (feed.object instanceof FeedStatus)
                ((FeedStatus) feed.object).setComment(prefix);
            else if (feed.object instanceof Photo)
                ((Photo) feed.object).setCaption(prefix);
            text = SpanHelper.buildHighlightSpannable(summary);
        } else if (object != null) {
            text = object.getSummaryText();
        } else {
            text = new SpannableStringBuilder("错误：获取内容失败!");
            // The span covers characters 0 to 10, which is the full length of the 10-character
            // message, so the end index has to change if the text does.
            text.setSpan(new ForegroundColorSpan(Color.RED), 0, 10, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return text;
    }

    /**
     * published must be set here, unlike writeToParcel, which substitutes the current time for
     * null.
     */
    public final long getPublishedMillis() {
        return published.getTime();
    }

    public final void setCategory(byte category) {
        this.category = category;
    }

    public final void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public final void setAuthor(Author author) {
        this.author = author;
    }

    @Override
    public final void setPortrait(ConnectResource connectResource) {
        // Stores the portrait on the author object; the same author is read back through
        // getPortraitResource.
        author.setPortrait(connectResource);
    }

    public final void setObject(FeedContent feedContent) {
        object = feedContent;
    }

    public final void setSource(FeedSource feedSource) {
        source = feedSource;
    }

    public final void setSummary(HightLightContent highLightContent) {
        summary = highLightContent;
    }

    /**
     * Stores the string produced by CommonUtils.encodeId, which getFeedIdAsLong turns back into a
     * number with decodeId.
     */
    public final void setFeedIdFromLong(Long id) {
        feedId = CommonUtils.encodeId(id.longValue());
    }

    public final void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public final void setPublished(Date date) {
        published = date;
    }

    public final void setForwardCount(int forwardCount) {
        this.forwardCount = forwardCount;
    }

    public final void setFavourCount(int favourCount) {
        this.favourCount = favourCount;
    }

    /**
     * 0, because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * author must be non-null for this method and for setPortrait. getResource and setResource
     * forward here, so the feed's resource is its author's portrait.
     */
    @Override
    public final ConnectResource getPortraitResource() {
        return author.getPortraitResource();
    }

    @Override
    public final ConnectResource getResource() {
        return getPortraitResource();
    }

    @Override
    public final void setResource(ConnectResource resource) {
        setPortrait(resource);
    }

    public final Date getLastAtTime() {
        return lastAtTime;
    }

    /**
     * Field order and int flags must match the Parcel constructor exactly. A null published is
     * written as the current time, and lastAtTime and verb are not written at all.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelHelper.writeString(parcel, feedId);
        if (published != null)
            parcel.writeLong(published.getTime());
        else
            parcel.writeLong((new Date()).getTime());
        parcel.writeByte(category);
        if (author != null) {
            parcel.writeInt(1);
            parcel.writeParcelable(author, flags);
        } else {
            parcel.writeInt(0);
        }
        if (source != null) {
            parcel.writeInt(1);
            parcel.writeParcelable(source, flags);
        } else {
            parcel.writeInt(0);
        }
        if (summary != null) {
            parcel.writeInt(1);
            parcel.writeParcelable(summary, flags);
        } else {
            parcel.writeInt(0);
        }
        parcel.writeInt(commentCount);
        parcel.writeInt(forwardCount);
        parcel.writeInt(favourCount);
        // object goes through writeParcelable, which records its class name. The reader therefore
        // gets back the right subtype even though it passes only a class loader.
        if (object != null) {
            parcel.writeInt(1);
            parcel.writeParcelable(object, flags);
        } else {
            parcel.writeInt(0);
        }
        parcel.writeInt(status);
    }

}
