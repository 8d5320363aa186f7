/*
 * Base for feed entries that parse from JSON, write to parcels, and supply a thumbnail, summary
 * text and link text.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import cn.com.prinofen.connect.parse.Parsable;

public abstract class FeedContent implements Parcelable, Parsable
{
    public abstract ConnectResource getThumbnail();

    public abstract SpannableStringBuilder getSummaryText();

    public abstract SpannableStringBuilder getLinkText();
}
