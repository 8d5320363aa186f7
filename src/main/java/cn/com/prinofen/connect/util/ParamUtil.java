/*
 * Copies parameter pairs into a new ArrayList, because the list from Arrays.asList alone cannot
 * grow.
 */
package cn.com.prinofen.connect.util;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ParamUtil {

	/**
	 * 将参数数组转为可修改的列表，保持原顺序。
	 */
	public static List<NameValuePair> toList(NameValuePair... pairs) {
		return new ArrayList<NameValuePair>(Arrays.asList(pairs));
	}
}
