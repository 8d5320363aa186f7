/*
 * Decodes HTML 4 entities such as &amp; through Apache Commons Text and leaves tags as they are.
 */
package cn.com.prinofen.connect.util;

import org.apache.commons.text.StringEscapeUtils;

public final class HtmlDecoder {

	/**
	 * 只解码HTML实体，保留标签（链接由SpanHelper解析）。
	 */
	public static String decode(String html) {
		return StringEscapeUtils.unescapeHtml4(html);
	}
}
