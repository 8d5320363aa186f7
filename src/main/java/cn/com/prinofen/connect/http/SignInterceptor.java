/*
 * Hooks OAuthConsumer signing into a client: before each request is sent, process signs it with
 * the handler's consumer while holding that consumer's lock, because the consumer's builders are
 * shared between calls.
 */
package cn.com.prinofen.connect.http;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.HttpContext;

final class SignInterceptor implements HttpRequestInterceptor {

	private HttpRequester handler;
	
	SignInterceptor(HttpRequester handler) {
		super();
		this.handler = handler;
	}
	
	/**
	 * A signing error, or a request that is not a RequestWrapper or whose original lacks
	 * ParamHolder, is printed and the request goes on without an Authorization header.
	 */
	public void process(HttpRequest request, HttpContext context) {
		synchronized (handler.consumer) {
			try {
				handler.consumer.sign((RequestWrapper) request);
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
	}
	
}
