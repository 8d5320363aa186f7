/*
 * A GET that keeps its pairs as a list for signing and also writes them into its URI as a query.
 */
package cn.com.prinofen.connect.http;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;

public final class ParamHttpGet extends HttpGet implements ParamHolder {

	/**
	 * Starts empty, and setParams throws on a null list before assigning, so getParamList never
	 * returns null.
	 */
	private List<NameValuePair> params = new LinkedList<NameValuePair>();
	
	public ParamHttpGet() {
		super();
	}
	
	public ParamHttpGet(String url) {
		this();
		setURI(URI.create(url));
	}
	
	public ParamHttpGet(URI uri) {
		this();
		setURI(uri);
	}
	
	@Override
	public List<NameValuePair> getParamList() {
		return params;
	}
	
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
		URI newUri = null;
		try {
			newUri = new URI(getURI().toString() + "?" + base.toString());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		setURI(newUri);
	}
	
}
