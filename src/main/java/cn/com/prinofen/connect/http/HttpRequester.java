/*
 * HTTP client that signs every request through a SignInterceptor installed first in the client's
 * interceptor chain, using the OAuthConsumer held in consumer. GET and POST helpers build a
 * parameterised request, execute it and pass the response through checkResponse. Transport
 * failures become PrinofenException with a code and a user-facing message. consumer is replaced by
 * setOAuth or setCredentials, and later requests use the new value.
 */
package cn.com.prinofen.connect.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;

import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.util.ParamUtil;

public final class HttpRequester extends HttpHandler {

    /**
     * Replaced by setCredentials or setOAuth. Whichever was called last is the one in effect.
     */
    OAuthConsumer consumer;

    /**
     * Field initializers run before the constructor body, so the interceptor exists when the
     * constructors register it.
     */
    private HttpRequestInterceptor interceptor = new SignInterceptor(this);

    /**
     * Index 0 puts the signing interceptor ahead of any interceptors already on the client.
     */
    public HttpRequester() {
        super();
        ((DefaultHttpClient) client).addRequestInterceptor(interceptor,0);
    }

    public HttpRequester(String host, int port) {
        super(host,port);
        ((DefaultHttpClient) client).addRequestInterceptor(interceptor,0);
    }

    /**
     * Chains to the no-argument constructor, so the interceptor is installed before the
     * credentials are set.
     */
    public HttpRequester(String consumerKey, String consumerSecret, String token) {
        this();
        setOAuth(consumerKey,consumerSecret,token);
    }

    public HttpRequester(String consumerKey, String consumerSecret, String token,String remoteHost, int remotePort) {
        this(remoteHost,remotePort);
        setOAuth(consumerKey,consumerSecret,token);
    }

    /**
     * fetch declares no checked exceptions, so PrinofenException is unchecked. Execution failures
     * get code 30, and failures inside checkResponse get SOCKET_EXCEPTION.
     */
    @Override
    public final HttpEntity fetch(URI uri) {
        ParamHttpGet httpRequest = new ParamHttpGet(uri);
        httpRequest.setParams(createParams(0));
        HttpResponse response = null;
        try {
            response = execute(httpRequest);
        } catch (IOException e) {
            e.printStackTrace();
            throw new PrinofenException(30, e.getMessage(), "网络连接异常，请重试");
        }
        try {
            return checkResponse(response);
        } catch (IOException e) {
            e.printStackTrace();
            throw new PrinofenException(PrinofenException.SOCKET_EXCEPTION, e.getMessage(), "网络异常");
        }
    }

    @Override
    public final HttpEntity upload(URI uri, InputStream data) {
        ParamHttpPost httpRequest = new ParamHttpPost(uri);
        // Upload builds its params with 30 where the other requests pass 0.
        httpRequest.setParams(createParams(30));
        // The body is sent as multipart with a fixed file name and UTF-8 charset.
        httpRequest.setEntity(new MultipartEntity(data,"connect_android_client.jpg","UTF-8"));
        HttpResponse response = null;
        try {
            response = execute(httpRequest);
        } catch (IOException e) {
            // Unlike fetch, upload does not print the stack trace before rethrowing.
            throw new PrinofenException(30, e.getMessage(), "网络连接异常，请重试");
        }
        try {
            return checkResponse(response);
        } catch (IOException e) {
            throw new PrinofenException(PrinofenException.SOCKET_EXCEPTION, e.getMessage(), "网络异常");
        }
    }

    @Override
    public final HttpEntity postForm(URI uri, List<NameValuePair> params) throws IOException {
        ParamHttpPost httpRequest = new ParamHttpPost(uri);
        httpRequest.setParams(createParams(0));
        httpRequest.setParams(params);
        HttpResponse response = null;
        try {
            response = execute(httpRequest);
        } catch (IOException e) {
            throw new PrinofenException(30, e.getMessage(), "网络连接异常，请重试");
        }
        // An IOException from checkResponse is not wrapped here but propagates as a checked
        // IOException, which is why this method declares it.
        return checkResponse(response);
    }

    @Override
    public final HttpEntity postPairs(URI uri, NameValuePair... pairs) throws IOException {
        // The varargs pairs are turned into a list and passed to postForm, so behaviour and
        // exceptions match postForm.
        List<NameValuePair> params = ParamUtil.toList(pairs);
        return postForm(uri,params);
    }

    public final void setCredentials(String username, String password) {
        consumer = new OAuthConsumer(username,password);
    }

    public final void setOAuth(String consumerKey,String consumerSecret,String token) {
        consumer = new OAuthConsumer(consumerKey,consumerSecret,token);
    }

    @Override
    public final HttpEntity getQuery(URI uri,List<NameValuePair> params) {
        // Builds the request from the URI string, whereas fetch passes the URI object.
        ParamHttpGet httpRequest = new ParamHttpGet(uri.toString());
        httpRequest.setParams(createParams(0));
        httpRequest.setParams(params);
        HttpResponse response = null;
        try {
            response = execute(httpRequest);
        } catch (IOException e) {
            e.printStackTrace();
            throw new PrinofenException(30, e.getMessage(), "网络连接异常，请重试");
        }
        try {
            return checkResponse(response);
        } catch (IOException e) {
            e.printStackTrace();
            throw new PrinofenException(PrinofenException.SOCKET_EXCEPTION, e.getMessage(), "网络异常");
        }
    }


    @Override
    public final HttpEntity getQueryPairs(URI uri,NameValuePair... pairs) {
        List<NameValuePair> nvps = ParamUtil.toList(pairs);
        return getQuery(uri,nvps);
    }

}
