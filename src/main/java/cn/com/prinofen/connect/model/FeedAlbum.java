/*
 * Holds the album part of a feed entry: a title, a permalink, the uploaded photos and an optional
 * author. It is filled from JSON by parse or from a Parcel, and writeToParcel writes fields in the
 * same order the Parcel constructor reads them. The photo count and the title make up the display
 * text, and the first photo supplies the thumbnail.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.google.gson.stream.JsonReader;
import cn.com.prinofen.connect.error.ApiException;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.util.ParcelHelper;
import cn.com.prinofen.connect.util.SpanHelper;

public class FeedAlbum extends FeedContent {

    public static final Parcelable.Creator CREATOR = new FeedAlbumCreator();
    private String title;
    private String permalink;
    /**
     * Starts as an empty list so that size() works before parse. parse replaces it with the list
     * from Photo.parseList.
     */
    private List photos = new ArrayList();
    private Author author;

    public FeedAlbum() {
    }

    /**
     * Reads the title, the permalink, a photo count followed by that many Photo parcelables, and
     * then a 1/0 flag for the author, matching writeToParcel.
     */
    public FeedAlbum(Parcel parcel) {
        title = ParcelHelper.readString(parcel);
        permalink = ParcelHelper.readString(parcel);
        int count = parcel.readInt();
        photos = new ArrayList();
        for (int i = 0; i < count; i++) {
            Photo photo = parcel.readParcelable(Photo.class.getClassLoader());
            photos.add(photo);
        }
        if (parcel.readInt() == 1)
            author = parcel.readParcelable(Author.class.getClassLoader());
    }

    public FeedAlbum(JsonReader jsonreader)
            throws ApiException {
        parse(jsonreader);
    }

    /**
     * Uses the first photo's thumbnail. An empty or null list gives null.
     */
    @Override
    public final ConnectResource getThumbnail() {
        ConnectResource thumbnail = null;
        if (photos != null && photos.size() != 0)
            thumbnail = ((Photo) photos.get(0)).getThumbnail();
        return thumbnail;
    }

    /**
     * Unknown keys are skipped, and an Error key throws an ApiException tagged FeedAlbum.
     * SocketException is caught before its superclass IOException so that it maps to the timeout
     * code.
     */
    @Override
    public final void parse(JsonReader jsonreader)
            throws ApiException {
        try {
            jsonreader.beginObject();
            while (jsonreader.hasNext()) {
                String name = jsonreader.nextName();
                if (name.equals("title"))
                    title = jsonreader.nextString();
                else if (name.equals("permalink"))
                    permalink = jsonreader.nextString();
                else if (name.equals("photos")) {
                    photos = Photo.parseList(jsonreader);
                } else if (name.equals("author"))
                    author = new Author(jsonreader);
                else if (name.equals("Error")) {
                    ErrorResponse error = new ErrorResponse(jsonreader);
                    throw new ApiException(error.getErrorCode(), error.getErrorDesc(), "FeedAlbum");
                } else {
                    jsonreader.skipValue();
                }
            }
            jsonreader.endObject();
        } catch (SocketException e) {
            throw new ApiException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, e.getMessage(), "操作失败，请重试");
        } catch (IOException ioe) {
            throw new ApiException(PrinofenException.PARSE_ERROR, ioe.getMessage(), "FeedAlbum");
        } catch (IllegalStateException ie) {
            ie.printStackTrace();
            throw new ApiException(PrinofenException.PARSE_ERROR, ie.getMessage(), "FeedAlbum");
        }
    }

    @Override
    public final String getTypeName() {
        return "FeedAlbum";
    }

    /**
     * The title link is built first and the header is inserted at index 0, so the header comes
     * first. With 3 photos and the title Trip, the text is "上传了3张图片到相册" ("uploaded 3 pictures to
     * the album"), a newline, and then a Trip link.
     */
    @Override
    public final SpannableStringBuilder getLinkText() {
        SpannableStringBuilder text = SpanHelper.prependLinkText(new SpannableStringBuilder(), title, permalink);
        text.insert(0, "上传了" + photos.size() + "张图片到相册\n");
        return text;
    }

    @Override
    public final SpannableStringBuilder getSummaryText() {
        // Same layout as getLinkText, but the title is coloured text instead of a link to the
        // permalink.
        SpannableStringBuilder text = SpanHelper.prependColoredText(new SpannableStringBuilder(), title);
        text.insert(0, "上传了" + photos.size() + "张图片到相册\n");
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final List getPhotos() {
        return photos;
    }

    /**
     * A null photo list is written as a count of 0, which reads back as an empty list. The author
     * gets a 1/0 flag so that it can be absent.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelHelper.writeString(parcel, title);
        ParcelHelper.writeString(parcel, permalink);
        if (photos != null) {
            parcel.writeInt(photos.size());
            Iterator iterator = photos.iterator();
            do {
                if (!iterator.hasNext())
                    break;
                Photo photo = (Photo) iterator.next();
                parcel.writeParcelable(photo, flags);

            } while (true);
        } else {
            parcel.writeInt(0);
        }
        if (author != null) {
            parcel.writeInt(1);
            parcel.writeParcelable(author, flags);
        } else {
            parcel.writeInt(0);
        }
    }

}
