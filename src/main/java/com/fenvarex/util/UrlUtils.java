/*
 * Builds URLs by joining a base and a path with a single slash, and by appending encoded query
 * parameters.
 */
package com.fenvarex.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;

public final class UrlUtils {

	private static final String TAG = UrlUtils.class.getName();

	private UrlUtils() {
	}

	/**
	 * 拼接url和path 如果url和path中有多余的/字符，去除该字符
	 */
	public static String joinUrl(String baseurl, String path) {
		// An empty base returns the path, or "" when both are empty; an empty path returns the
		// base unchanged.
		if (TextUtils.isEmpty(baseurl)) {
			return TextUtils.isEmpty(path) ? "" : path;
		}
		if (TextUtils.isEmpty(path)) {
			return baseurl;
		}

		// url与path都存在的情况下，去掉url结尾的/,得到新的url
		if (baseurl.lastIndexOf("/") == baseurl.length() - 1) {
			baseurl = baseurl.substring(0, baseurl.length() - 1);
		}

		if (path.indexOf("/") == 0) {
			// path是以/开头 则拼接newurl与path
			baseurl = baseurl.trim() + path.trim();
		}
		else {
			// path不是以/开头 则拼接时自己加/
			baseurl = baseurl.trim() + "/" + path.trim();
		}
		return baseurl;
	}

	/**
	 * 将参数添加进url末尾
	 */
	public static String appendParams(String url, ArrayList<NameValuePair> params) {
		// A separator is added only when needed: "x?a=1" gets "&", "x?" and "x?a=1&" get nothing,
		// and "x" gets "?". With the single pair b=2, "x?a=1" becomes "x?a=1&b=2".
		if (url.contains("?")) {
			char last = url.charAt(url.length() - 1);
			if (last != '?' && last != '&') {
				url += "&";
			}
		}
		else {
			url += "?";
		}
		Iterator<NameValuePair> iter = params.iterator();
		while (iter.hasNext()) {
			final NameValuePair param = iter.next();
			final String name = param.getName();
			final String value = param.getValue();
			// Names and values pass through Uri.encode. An empty list leaves the URL ending in its
			// "?" or "&".
			url += Uri.encode(name) + "=" + Uri.encode(value);
			if (iter.hasNext()) {
				url += '&';
			}
		}
		return url;
	}
}
