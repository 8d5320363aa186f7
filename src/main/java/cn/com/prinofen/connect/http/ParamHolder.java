/*
 * Exposes the name-value pairs a request carries, for OAuthConsumer to sign.
 */
package cn.com.prinofen.connect.http;

import java.util.List;

import org.apache.http.NameValuePair;

public interface ParamHolder {

	 public abstract List<NameValuePair> getParamList();
	 
}
