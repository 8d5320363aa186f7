/*
 * A POST that keeps its pairs as a list for signing and sends the same pairs as a UTF-8 form body.
 */
package cn.com.prinofen.connect.http;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

public final class ParamHttpPost extends HttpPost implements ParamHolder {

	private List<NameValuePair> params = new LinkedList<NameValuePair>();
	
	public ParamHttpPost() {
		super();
	}
	
	public ParamHttpPost(URI uri) {
		this();
		setURI(uri);
	}
		
	@Override
	public List<NameValuePair> getParamList() {
		return params;
	}
	
	/**
	 * Overloads the HttpParams setter: stores the list as passed and replaces the entity with its
	 * UTF-8 url-encoded form.
	 */
	public void setParams(List<NameValuePair> params) {
		StringBuilder base = new StringBuilder();
		boolean isFirst = true;
		for (NameValuePair param : params) {
			if (isFirst) {
				isFirst = false;
			} else {
				base.append("&");
			}
			base.append(param.getName());
			base.append("=");
			base.append(param.getValue());
		}
		
		this.params = params;
		try {
			setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
