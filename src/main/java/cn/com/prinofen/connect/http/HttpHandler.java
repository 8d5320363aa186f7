/*
 * Wraps one Apache HttpClient, built in a constructor, and offers helpers that each build a GET or
 * POST, attach per-request params from createParams, run it through execute and hand the response
 * to checkResponse. An IOException from execute is rethrown by the helpers as PrinofenException
 * code 30, carrying the original message. A 200 entity is returned unread, so the caller owns it
 * and must consume it to free its pooled connection. The client and its pool are shared by every
 * call made on one instance.
 */
package cn.com.prinofen.connect.http;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.util.ParamUtil;

/**
 * One DefaultHttpClient over a thread-safe pool. Each helper sends one request, and every status
 * except 200 becomes a PrinofenException with a user-facing message.
 */
public class HttpHandler implements EntityFetcher {
	
	/**
	 * When true, execute logs the URI of every request at debug level; being static, it applies to
	 * all instances.
	 */
	private static boolean debug = true;
	protected HttpClient client;
	/**
	 * Base unit for the timeouts in seconds: 5 gives a 10000 ms connect timeout (times 2000) and a
	 * 20000 ms default socket timeout (times 4000).
	 */
	private int timeoutSeconds = 5;
	/**
	 * Filename written into the multipart part that upload builds.
	 */
	private String fileName = "connect_android_client.jpg";
	
	/**
	 * Registers plain sockets for http on port 80 and the default SSL socket factory for https on
	 * 443, then builds the pooled client with redirects followed.
	 */
	public HttpHandler() {
		SchemeRegistry schemeregistry = new SchemeRegistry();
		PlainSocketFactory plainsocketfactory = PlainSocketFactory.getSocketFactory();
		schemeregistry.register(new Scheme("http", plainsocketfactory, 80)); 
		schemeregistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		HttpParams params = createParams(0);
		HttpClientParams.setRedirecting(params, true);
		ClientConnectionManager connman = new ThreadSafeClientConnManager(params, schemeregistry);
		client = new DefaultHttpClient(connman, params);
		// Puts the 20000 ms socket and 10000 ms connect timeouts on the client's own params; each
		// helper then gives its request a fresh params object from createParams, whose values take
		// precedence for that request.
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeoutSeconds * 4000);
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutSeconds * 2000);
	}
	
	/**
	 * Same setup, but all traffic goes through the HTTP proxy at proxyHost, port proxyPort.
	 */
	public HttpHandler(String proxyHost, int proxyPort) {
		SchemeRegistry schemeregistry = new SchemeRegistry();
		PlainSocketFactory plainsocketfactory = PlainSocketFactory.getSocketFactory();
		schemeregistry.register(new Scheme("http", plainsocketfactory, 80)); 
		schemeregistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		HttpParams params = createParams(0);
		HttpClientParams.setRedirecting(params, true);
		// The proxy is set in the shared params, so every request made by this instance, http or
		// https, is routed through it.
		ConnRouteParams.setDefaultProxy(params, new HttpHost(proxyHost, proxyPort, "http"));
		ClientConnectionManager connman = new ThreadSafeClientConnManager(params, schemeregistry);
		client = new DefaultHttpClient(connman, params);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeoutSeconds * 4000);
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutSeconds * 2000);
	}
	
	/**
	 * Only 200 returns the entity, untouched. Every other status first consumes the body, so its
	 * pooled connection is released before the exception leaves, then throws with a
	 * status-specific code and message. Statuses without a case, for example 304 or 503, fall to
	 * the default branch with code 0.
	 */
	protected static HttpEntity checkResponse(HttpResponse httpresponse) throws IOException {
		switch (httpresponse.getStatusLine().getStatusCode()) {
		case 200: {
			return httpresponse.getEntity();
		}
		case 400: {
			httpresponse.getEntity().consumeContent();
			throw new PrinofenException(PrinofenException.BAD_REQUEST, httpresponse.getStatusLine().toString(), "请求无效");
		}
		case 401: {
			httpresponse.getEntity().consumeContent();
			throw new PrinofenException(PrinofenException.UNAUTHORIZED, httpresponse.getStatusLine().toString(), "账号或密码错误，请重新输入");
		}	
		case 403: {
			httpresponse.getEntity().consumeContent();
			throw new PrinofenException(PrinofenException.ACCESS_FORBIDDEN, httpresponse.getStatusLine().toString(), "服务器异常，请注销后重试");
		}
		case 404: {
			httpresponse.getEntity().consumeContent();
			throw new PrinofenException(PrinofenException.NOT_FOUND, httpresponse.getStatusLine().toString(), "访问异常");
		}
		case 500: {
			httpresponse.getEntity().consumeContent();
			throw new PrinofenException(PrinofenException.SERVER_ERROR, httpresponse.getStatusLine().toString(), "服务器异常，请稍后重试");
		}
		case 502: {
			httpresponse.getEntity().consumeContent();
			throw new PrinofenException(PrinofenException.U_R_FORBIDDEN, httpresponse.getStatusLine().toString(), "服务器异常，请稍后重试");
		}
		default: {
			httpresponse.getEntity().consumeContent();
			throw new PrinofenException(0, httpresponse.getStatusLine().toString(), "连接服务器失败，请重试");
		}
		}
	}
				
	/**
	 * Sends a GET with a 30000 ms socket timeout instead of the 20000 ms default; a failure
	 * already aborted in execute is rethrown as code 30.
	 */
	@Override
	public HttpEntity fetch(URI uri) throws IOException {
		HttpGet httpget = new HttpGet(uri);
		httpget.setParams(createParams(30));
		HttpResponse httpresponse;
		try {
			httpresponse = execute(httpget);
		} catch (IOException ioexception) {
			throw new PrinofenException(30, ioexception.getMessage(), "网络连接异常，请重试");
		}
		return checkResponse(httpresponse);
	}
	
	/**
	 * Posts the stream as the single file part of a MultipartEntity with a 30000 ms socket
	 * timeout. The entity is not repeatable, so the stream is read once, to its end, and is not
	 * closed here.
	 */
	public HttpEntity upload(URI uri, InputStream inputstream) throws IOException {
		HttpPost httppost = new HttpPost(uri);
		httppost.setEntity(new MultipartEntity(inputstream, fileName, "UTF-8"));
		httppost.setParams(createParams(30));
		HttpResponse httpresponse;
		try {
			httpresponse = execute(httppost);
		} catch (IOException ioexception) {
			throw new PrinofenException(30, ioexception.getMessage(), "网络连接异常，请重试");
		}
		return checkResponse(httpresponse);
	}
	
	/**
	 * Posts the pairs as a UTF-8 url-encoded form body with the 20000 ms default socket timeout.
	 */
	public HttpEntity postForm( URI uri, List<NameValuePair> list) throws IOException {
		HttpPost httppost = new HttpPost(uri);
		httppost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
		httppost.setParams(createParams(0));
		HttpResponse httpresponse;
		try {
			httpresponse = execute(httppost);
		} catch (IOException ioexception) {
			throw new PrinofenException(30, ioexception.getMessage(), "网络连接异常，请重试");
		}
		return checkResponse(httpresponse);
	}
	
	/**
	 * Same as postForm, but the varargs pairs are turned into the list by ParamUtil.toList.
	 */
	public HttpEntity postPairs(URI uri, NameValuePair... namevaluepairs) throws IOException { 
		HttpPost httppost = new HttpPost(uri);
		httppost.setEntity(new UrlEncodedFormEntity(ParamUtil.toList(namevaluepairs), "UTF-8"));
		httppost.setParams(createParams(0));
		HttpResponse httpresponse;
		try {
			httpresponse = execute(httppost);
		} catch (IOException ioexception) {
			throw new PrinofenException(30, ioexception.getMessage(), "网络连接异常，请重试");
		}
		return checkResponse(httpresponse);
	}
	
	/**
	 * Every helper goes through here. Expired pooled connections are closed before each call. On
	 * IOException the request is aborted so its connection is released, and the exception is
	 * rethrown unchanged; a NullPointerException from the client becomes PrinofenException with
	 * SOCKET_EXCEPTION.
	 */
	public final HttpResponse execute(HttpRequestBase request) throws IOException { 
		if (debug)
			Log.d("HttpHandler", "executing HttpRequest for: " + request.getURI().toString());
		try {
			client.getConnectionManager().closeExpiredConnections();
			return client.execute(request);
		} catch (IOException e) {
			request.abort();
			throw e;
		} catch (NullPointerException e) {
			throw new PrinofenException(PrinofenException.SOCKET_EXCEPTION, e.getMessage(), "网络异常");
		}
	}
				
	/**
	 * socketTimeoutSeconds is the socket timeout in seconds, and 0 means timeoutSeconds * 4000. For
	 * example, 0 gives 20000 ms and 30 gives 30000 ms. The connect timeout is always 10000 ms. The
	 * pool limit of 2 only matters in the params passed to the connection manager.
	 */
	protected final HttpParams createParams(int socketTimeoutSeconds) {
		HttpParams httpparams = new BasicHttpParams();
		// With stale checking off, a pooled connection is reused without first testing whether it
		// is still open.
		HttpConnectionParams.setStaleCheckingEnabled(httpparams, false);
		ConnManagerParams.setMaxTotalConnections(httpparams, 2);
		int soTimeout;
		HttpConnectionParams.setConnectionTimeout(httpparams, timeoutSeconds * 2000); 
		if (socketTimeoutSeconds == 0) {
			soTimeout = timeoutSeconds * 4000;
		} else {
			soTimeout = socketTimeoutSeconds * 1000;
		}
		HttpConnectionParams.setSoTimeout(httpparams, soTimeout);
		HttpConnectionParams.setSocketBufferSize(httpparams, 8192);
		return httpparams;
	}
	
	/**
	 * Builds the URL as the URI string, '?', then the UTF-8 form-encoded pairs: (q, "a b") and (n,
	 * "1") give ...?q=a+b&n=1, and an empty list leaves a bare trailing '?'. Uses the 20000 ms
	 * default socket timeout.
	 */
	public HttpEntity getQuery(URI uri, List<NameValuePair> list) throws IOException {
		String query = URLEncodedUtils.format(list, "UTF-8");
		HttpGet httpget = new HttpGet(uri.toString() + "?" + query);
		httpget.setParams(createParams(0));
		HttpResponse httpresponse;
		try {
			httpresponse = execute(httpget);
		} catch (IOException ioexception) {
			throw new PrinofenException(30, ioexception.getMessage(), "网络连接异常，请重试");
		}
		return checkResponse(httpresponse);
	}
	
	/**
	 * Same as getQuery, with the varargs pairs converted by ParamUtil.toList.
	 */
	public HttpEntity getQueryPairs( URI uri,  NameValuePair... namevaluepairs) throws IOException {
		String query = URLEncodedUtils.format(ParamUtil.toList(namevaluepairs), "UTF-8");
		HttpGet httpget = new HttpGet(uri.toString() + "?" + query);
		httpget.setParams(createParams(0));
		HttpResponse httpresponse;
		try {
			httpresponse = execute(httpget);
		} catch (IOException ioexception) {
			throw new PrinofenException(30, ioexception.getMessage(), "网络连接异常，请重试");
		}
		return checkResponse(httpresponse);
	}	
	
}
