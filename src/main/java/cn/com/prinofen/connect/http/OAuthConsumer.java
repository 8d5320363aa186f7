/*
 * Signs a request in the OAuth 1.0 HMAC-SHA1 style: sign builds a base string from the method, the
 * URL without its query and the sorted, percent-encoded fields, then adds the hex digest and all
 * fields as a header. A username and password or a token and token secret decide which fields are
 * sent. The two StringBuilder fields are reused across calls and emptied at the end of sign, so
 * one instance must not sign two requests at once; SignInterceptor locks on it for that.
 */
package cn.com.prinofen.connect.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.RequestWrapper;

import cn.com.prinofen.connect.util.HexUtil;

public final class OAuthConsumer {
	
	// 保存所有URL编码后的参数
	private StringBuilder paramString = new StringBuilder();
	// 用于产生签名的stringbuilder
	private StringBuilder baseString = new StringBuilder();
	
	private String token;
	private String tokenSecret;
	// useless
	private String verifier;
	private String username;
	private String password;
	
	// 如果为true则使用accesstoken等oauth参数
	private Boolean tokenMode = false;
	
	/**
	 * Password mode: token and tokenSecret stay null, so the signing key ends in a bare '&'.
	 */
	public OAuthConsumer(String username, String password) {
		this.username = username;
		this.password = password;
	}
	
	/**
	 * Token mode: the token is sent as oauth_token and tokenSecret completes the signing key.
	 */
	public OAuthConsumer(String token, String tokenSecret, String verifier) {
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.verifier = verifier;
		tokenMode = true;
	}

	/**
	 * 合并oauth参数与请求原有参数，计算HMAC-SHA1签名并添加Authorization头
	 * @param request
	 */
	public final void sign(RequestWrapper request) throws InvalidKeyException, NoSuchAlgorithmException {
		Map<String, String> oauthParams = new HashMap<String, String>();
		if (!tokenMode) {
			oauthParams.put("x_auth_username", username);
			oauthParams.put("x_auth_password", password);
			oauthParams.put("x_auth_mode", "client_auth");
			oauthParams.put("oauth_consumer_key", "YOUR_CONSUMER_KEY");
			oauthParams.put("oauth_signature_method", "HMAC-SHA1");
			// The timestamp is in milliseconds and the nonce is a random UUID, so each signature
			// differs.
			oauthParams.put("oauth_timestamp", String.valueOf(System.currentTimeMillis()));
			oauthParams.put("oauth_nonce", UUID.randomUUID().toString());
			oauthParams.put("oauth_version", "1.0");
			oauthParams.put("source", "YOUR_CONSUMER_KEY");
		} else {
			oauthParams.put("oauth_consumer_key", ("YOUR_CONSUMER_KEY"));
			oauthParams.put("oauth_nonce", UUID.randomUUID().toString());
			oauthParams.put("oauth_signature_method", "HMAC-SHA1");
			oauthParams.put("oauth_token", token);
			oauthParams.put("oauth_timestamp", String.valueOf(System.currentTimeMillis()));
			oauthParams.put("oauth_version", "1.0");
		}
		// 添加原来的参数
		for (NameValuePair param : ((ParamHolder)request.getOriginal()).getParamList()) {
			// The original request must implement ParamHolder; its pairs go in after the oauth
			// fields, so a pair with the same name replaces that field.
			oauthParams.put(param.getName(), param.getValue());
		}
		// 构造签名所需的baseString signatureBaseString =
		// http_method&base_url&request_params
		// 方法名
		baseString.append(request.getMethod());
		// url&
		baseString.append("&");
		// 对url进行转码
		String url = ((HttpRequestBase) request.getOriginal()).getURI()
				.toString();
		int index = url.indexOf("?");
		if (index > 0) {
			url = url.substring(0, index);
		}
		baseString.append(percentEncode(url));
		// &request_params
		baseString.append("&");
		// 将Map中所有的参数全部排序
		Object[] keys = oauthParams.keySet().toArray();
		// Keys are Strings, so they sort in natural order: oauth_consumer_key before oauth_nonce,
		// and x_auth_mode after every oauth_ key.
		Arrays.sort(keys);
		// 遍历所有参数并进行URL转码
		boolean isFirst = true;
		for (Object key : keys) {
			if (isFirst) {
				isFirst = false;
			} else {
				paramString.append("&");
			}
			paramString.append(String.valueOf(key));
			paramString.append('=');
			paramString.append(percentEncode(oauthParams.get(
					key)));
		}
		// The joined pairs are encoded again as a whole, so inside the base string each '='
		// becomes %3D and each '&' %26.
		baseString.append(percentEncode(paramString.toString()));

		// 得到最后的拼接字符串
		String str = baseString.toString();
		// 计算秘钥
		String shaKey = "YOUR_CONSUMER_SECRET" + "&"
				+ (tokenSecret == null ? "" : tokenSecret);
		// 生成签名
		SecretKeySpec secret = new SecretKeySpec(shaKey.getBytes(),
				"HmacSHA1");
		// The key is the consumer secret, '&', then the token secret or nothing; the digest
		// becomes text through HexUtil.toHexString.
		Mac mac;
		mac = Mac.getInstance("HmacSHA1");
		mac.init(secret);
		byte[] digest = mac.doFinal(str.getBytes());
		String signature = HexUtil.toHexString(digest);
		// 添加新的参数
		oauthParams.put("oauth_signature", signature);
		// 拼接到Header
		StringBuilder builderHeader = new StringBuilder("OAuth ");
		boolean isFirstEntry = true;
		// The header lists every field, request pairs included, in HashMap order rather than the
		// sorted order of the base string.
		for (Map.Entry<String, String> param : oauthParams.entrySet()) {
			if (isFirstEntry) {
				isFirstEntry = false;
			} else {
				builderHeader.append(",");
			}
			builderHeader.append(param.getKey());
			builderHeader.append("=\"");
			builderHeader.append(percentEncode(param
					.getValue()));
			builderHeader.append("\"");
		}
		request.addHeader("Authorization", builderHeader.toString());
		Log.d("XAuthConsumer", signature);

		baseString.setLength(0);
		paramString.setLength(0);
	}

	/**
	 * Rewrites URLEncoder form encoding: '*' becomes %2A, '+' becomes %20 and %7E goes back to
	 * '~'. For example "a b*~" encodes to a+b*%7E and returns a%20b%2A~; null gives an empty
	 * string.
	 */
	private static String percentEncode(String value) {
		if (value != null) {
			String encoded = null;
			try {
				encoded = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException ignore) {
			}
			StringBuffer buf = new StringBuffer(encoded.length());
			char focus;
			for (int i = 0; i < encoded.length(); i++) {
				focus = encoded.charAt(i);
				if (focus == '*') {
					buf.append("%2A");
				} else if (focus == '+') {
					buf.append("%20");
				} else if (focus == '%' && (i + 1) < encoded.length()
						&& encoded.charAt(i + 1) == '7'
						&& encoded.charAt(i + 2) == 'E') {
					buf.append('~');
					i += 2;
				} else {
					buf.append(focus);
				}
			}
			return buf.toString();
		} else {
			return "";
		}
	}
}
