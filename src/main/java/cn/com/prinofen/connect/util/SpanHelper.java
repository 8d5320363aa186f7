/*
 * Builds spannable text in one link color, 0xFF0073BC. parseHighlightContent strips anchor tags
 * from a string and records each link's range, href and text as flags. buildHighlightSpannable
 * colors those ranges, and buildLinkSpannable also makes them clickable. The prepend methods
 * change the given builder in place.
 */
package cn.com.prinofen.connect.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

import cn.com.prinofen.connect.model.HighLightFlag;
import cn.com.prinofen.connect.model.HightLightContent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SpanHelper {

	/**
	 * The text goes in at the front of spb and only that prefix is colored.
	 */
	public static SpannableStringBuilder prependColoredText(SpannableStringBuilder spb, String text) {
		if (text != null) {
			spb.insert(0, text);
			// The insert runs first, so any spans already in spb shift right by text.length(). For
			// example, "hello" with "Tom: " becomes "Tom: hello", colored over 0 to 5.
			spb.setSpan(new ForegroundColorSpan(0xFF0073BC), 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return spb;
	}

	/**
	 * Inserts at the front like prependColoredText and gives the prefix both a link and the link
	 * color.
	 */
	public static SpannableStringBuilder prependLinkText(SpannableStringBuilder spb, String text, String link) {
		if (text != null) {
			spb.insert(0, text);
			spb.setSpan(new URLSpan(link), 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			spb.setSpan(new ForegroundColorSpan(0xFF0073BC), 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return spb;
	}

	public static SpannableStringBuilder buildHighlightSpannable(HightLightContent content) {
		SpannableStringBuilder spannableString;
		// Null content, null text and empty text all give an empty builder, and any flags are
		// ignored.
		if (content == null || content.getText() == null || content.getText().length() == 0) {
			spannableString = new SpannableStringBuilder();
		} else {
			spannableString = new SpannableStringBuilder(content.getText());
			if (content.getFlags() != null) {
				for (HighLightFlag flag : (List<HighLightFlag>) content.getFlags()) {
					// Flag ranges must lie inside the text, or setSpan throws. Ranges from
					// parseHighlightContent point into the stripped text.
					spannableString.setSpan(new ForegroundColorSpan(0xFF0073BC), flag.getStart(), flag.getEnd(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
		}
		return spannableString;
	}

	public static SpannableStringBuilder buildLinkSpannable(HightLightContent content) {
		SpannableStringBuilder spannableString;
		if (content == null || content.getText() == null || content.getText().length() == 0) {
			spannableString = new SpannableStringBuilder();
		} else {
			spannableString = new SpannableStringBuilder(content.getText());
			if (content.getFlags() != null) {
				for (HighLightFlag flag : (List<HighLightFlag>) content.getFlags()) {
					if (flag.getText().startsWith("@"))
						spannableString.setSpan(
								new URLSpan(flag.getLink().replace("http://social.example/",
										"prinofen://cn.com.prinofen.connect/user/")), flag.getStart(), flag.getEnd(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					else if (flag.getText().startsWith("#"))
						spannableString.setSpan(
								new URLSpan(flag.getLink().replace("http://social.example/",
										"prinofen://cn.com.prinofen.connect/topic/")), flag.getStart(), flag.getEnd(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					else if (flag.getLink().startsWith("http://"))
						spannableString.setSpan(new URLSpan(flag.getLink()), flag.getStart(), flag.getEnd(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					spannableString.setSpan(new ForegroundColorSpan(0xFF0073BC), flag.getStart(), flag.getEnd(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
		}
		return spannableString;
	}

	public static SpannableStringBuilder createHighlightSpan(String content, int index) {
		SpannableStringBuilder spannableString = new SpannableStringBuilder(content);
		// The first two characters stay uncolored, and index must be between 2 and the length. For
		// "A:Bob said" with index 5, only "Bob" is colored.
		spannableString.setSpan(new ForegroundColorSpan(0xFF0073BC), 2, index, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return spannableString;
	}

	public static HightLightContent parseHighlightContent(String content) {
		HightLightContent result = new HightLightContent();
		// Group 1 is the quoted href, group 2 is the anchor text up to the first </a>, and group 3
		// is the following text up to the next '<' or '.'. "Hi <a href='u1'>@Tom</a> there."
		// becomes "Hi @Tom there." with a flag over 3 to 7.
		Matcher matcher = Pattern.compile(
				"<a.*?href=['|\"]([^'\"$'\"]*)['|\"].*?>(.*?)</a>([^<.]*)").matcher(content);
		if (matcher.find()) {
			StringBuilder newContent = new StringBuilder();
			List<HighLightFlag> flags = new ArrayList<HighLightFlag>();
			int last = 0;
			do {
				// Text before the link: the head, or what the previous match left after a "." or "<".
				newContent.append(content.substring(last, matcher.start(0)));
				int start = newContent.length();
				newContent.append(matcher.group(2));
				// The end offset equals newContent's length after the append, so each flag covers
				// exactly the anchor text.
				int end = start + matcher.end(2) - matcher.start(2);
				flags.add(new HighLightFlag(start, end, matcher.group(1), matcher.group(2)));
				newContent.append(matcher.group(3));
				last = matcher.end(0);
			} while (matcher.find());
			newContent.append(content.substring(last));
			result.setText(newContent.toString());
			result.setFlags(flags);
		} else {
			// With no anchor the text is kept as given and setFlags is not called.
			result.setText(content);
		}
		return result;

	}
}
