/*
 * Wraps a lazily created Apache HttpClient that sends GET, POST and DELETE requests and returns
 * each reply as a Response. Every public request method funnels into httpRequest. httpRequest
 * builds the client on first use, creates the method through createMethod, adds timeouts and
 * accept headers, then executes it with a context shared across calls. A response interceptor
 * swaps gzip-encoded entities for a decompressing wrapper before the Response is built. The
 * client, its connection pool, its proxy setting and the context belong to the instance and are
 * reused by later calls; setProxy and removeProxy also create the client if it does not exist yet.
 */
package com.lorrilio.httpapi;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorrilio.imp.ProgressListener;
import com.lorrilio.view.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class Caller {
    public static final int OK = 200;
    public static final int NOT_MODIFIED = 304;
    public static final int BAD_REQUEST = 400;
    public static final int NOT_AUTHORIZED = 401;
    public static final int FORBIDDEN = 403;
    public static final int NOT_FOUND = 404;
    public static final int NOT_ACCEPTABLE = 406;
    public static final int RETRIEVE_LIMIT = 20;
    public static final int NOT_KEY_REQUEST = 0;
    public static final int JSON_REQUEST = 1;
    public static final int ENTITY_REQUEST = 2;
    public static final int RETRIED_TIME = 3; //重试次数

    // Connection timeout of 20 seconds, socket timeout of 30 seconds.
    private static final int CONNECTION_TIMEOUT_MS = 20 * 1000;
    private static final int SOCKET_TIMEOUT_MS = 30 * 1000;

    private String mUserId;
    private String mPassword;
    private static final String TAG = Caller.class.getName();
    /**
     * SERVER_HOST is static, so the host passed to the one-argument constructor is shared by every
     * Caller.
     */
    protected static String SERVER_HOST = "";

    public Caller(String host) {
        this.SERVER_HOST = host;
    }

    public Caller() {

    }

    public Caller(String user, String password) {
        setCredentials(user, password);
    }

    /**
     * Clears both credentials to empty strings rather than null, so getUser and getPassword return
     * "" afterwards.
     */
    public void reset() {
        setCredentials("", "");
    }

    public String getUser() {
        return mUserId;
    }

    public String getPassword() {
        return mPassword;
    }

    /**
     * The client is created first so the proxy is written into the parameters of the same client
     * that later requests use; scheme is a value such as "http".
     */
    public void setProxy(String host, int port, String scheme) {
        prepareHttpClient();
        HttpHost proxy = new HttpHost(host, port, scheme);
        mClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
    }

    public void removeProxy() {
        prepareHttpClient();
        mClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
    }

    /**
     * Synchronized so that two threads making their first request at the same time cannot both
     * build a client and overwrite each other's pool and context.
     */
    private synchronized void prepareHttpClient() {
        // 客户端只建一次：之后的请求共用它的连接池，设好的代理也一直有效
        if (mClient != null) {
            return;
        }
        final HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);
        HttpConnectionParams.setSocketBufferSize(params, 0);

        // Only the http scheme, with default port 80, is registered with the thread-safe pool, so
        // http is the only scheme that has a socket factory here.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        mClient = new DefaultHttpClient(cm, params);
        localContext = new BasicHttpContext();
        // Registering the interceptor on the client means every response it receives is checked
        // for gzip encoding before httpRequest wraps it.
        mClient.addResponseInterceptor(gZipResponseIntercepter);
    }

    /**
     * Null until prepareHttpClient runs on the first request or proxy call.
     */
    private DefaultHttpClient mClient;
    /**
     * A single context that every execute call on this instance reuses.
     */
    private BasicHttpContext localContext;

    public void setCredentials(String userName, String password) {
        mUserId = userName;
        mPassword = password;
    }

    /**
     * 检测网络状况
     */
    public boolean detectInternetState(Activity activity) {
        // Returns false when the connectivity service is missing or there is no active network;
        // returns true only for an active network that reports itself available.
        boolean isConnected = false;
        ConnectivityManager manager = (ConnectivityManager) activity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            isConnected = networkInfo != null
                    && networkInfo.isAvailable();
        }
        return isConnected;
    }

    /**
     * Per-request parameters take precedence over the client defaults, so these timeouts apply to
     * this request even if the client parameters change.
     */
    private void setupHttpConnectionParams(HttpUriRequest method) {
        HttpConnectionParams.setConnectionTimeout(method.getParams(), CONNECTION_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(method.getParams(), SOCKET_TIMEOUT_MS);
        // accept gzip, deflate
        method.addHeader("Accept-Encoding", "gzip,deflate");
        method.addHeader("Accept-Charset", "UTF-8,*;q=0.5");
    }

    /**
     * mPostEntity may be an MpartEntity, a String or null; the listener is used only for multipart
     * bodies. Any failure during execute, such as a timeout or an I/O error, aborts the request so
     * its connection is released, and is rethrown as an HttpException that keeps the cause. The
     * status code is only logged, so non-200 replies come back as an ordinary Response for the
     * caller to inspect.
     */
    public Response httpRequest(String url, Object mPostEntity, Header[] header, String httpMode, ProgressListener listener)
            throws HttpException {

        prepareHttpClient();
        HttpUriRequest method = createMethod(url, mPostEntity, header, httpMode, listener);
        Log.d(TAG, method.getURI().toString());
        // Runs after createMethod so the Accept headers are added on top of any headers that
        // createMethod set.
        setupHttpConnectionParams(method);
        HttpResponse response;
        Response res;
        try {
            response = mClient.execute(method, localContext); //throws
            res = new Response(response);
        } catch (Exception e) {
            method.abort();
            throw new HttpException(e.getMessage(), e);
        }
        if (response != null) {
            int statusCode = response.getStatusLine().getStatusCode();
            Log.e(TAG, Integer.toString(statusCode));
        } else {
            Log.d(TAG, "response is null");
        }
        return res;
    }

    /**
     * Chooses the method from httpMode, ignoring case. "post" becomes a POST with an optional
     * body, "GET" becomes a GET with no body, and any other value, such as "PUT", becomes a
     * DELETE.
     */
    private HttpUriRequest createMethod(String url, Object mPostEntity, Header[] header, String httpMode, ProgressListener listener)
            throws HttpException {
        HttpUriRequest method;
        if (httpMode.equalsIgnoreCase(HttpPost.METHOD_NAME)) {
            HttpPost postMethod = new HttpPost(url);
            // Expect: 100-continue is turned off, so the body is sent straight away without
            // waiting for an interim reply.
            HttpProtocolParams.setUseExpectContinue(postMethod.getParams(), false);
            if (mPostEntity != null) {
                try {
                    // The multipart entity is given the listener, and its own content length as
                    // the total, before it is attached.
                    if (mPostEntity instanceof MpartEntity) {
                        MpartEntity entity = (MpartEntity) mPostEntity;
                        entity.setListener(listener);
                        entity.setTotal(entity.getContentLength());
                        postMethod.setEntity(entity);
                    } else
                    if (mPostEntity instanceof String) {
                        String request = (String) mPostEntity;
                        byte[] bytes = request.getBytes();

                        ByteArrayEntity b = new ByteArrayEntity(bytes);
                        b.setContentType("application/x-json");
                        postMethod.setEntity(b);
                    }
                } catch (Exception e) {
                    throw new HttpException(e.getMessage(), e);
                }
            }
            method = postMethod;
        } else if (httpMode.equalsIgnoreCase(HttpGet.METHOD_NAME)) {
            method = new HttpGet(url);
        } else {
            method = new HttpDelete(url);
        }
        try {
            if (header != null && header.length > 0) {
                // setHeaders replaces the headers already on the request. Because this runs before
                // setupHttpConnectionParams, the Accept headers added there are kept.
                method.setHeaders(header);
            }
        } catch (Exception e) {
        }
        return method;
    }

    /**
     * Wraps a gzip-encoded entity so that reads return decompressed bytes, while other entity
     * properties come from the wrapped entity.
     */
    static class GzipDecompressingEntity extends HttpEntityWrapper {
        public GzipDecompressingEntity(final HttpEntity entity) {
            super(entity);
        }

        @Override
        public InputStream getContent()
                throws IOException, IllegalStateException {

            // the wrapped entity's getContent() decides about repeatability
            InputStream wrappedin = wrappedEntity.getContent();

            return new GZIPInputStream(wrappedin);
        }

        @Override
        public long getContentLength() {
            // length of ungzipped content is not known
            return -1;
        }

    }

    /**
     * Replaces the response entity when any element of Content-Encoding is named gzip, e.g. "gzip"
     * or "deflate, gzip". Any other encoding, including a deflate-only body, is passed through
     * unchanged.
     */
    private static HttpResponseInterceptor gZipResponseIntercepter = new HttpResponseInterceptor() {

        @Override
        public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {
            HttpEntity entity = response.getEntity();
            Header ceheader = entity.getContentEncoding();

            if (ceheader != null) {
                HeaderElement[] codecs = ceheader.getElements();
                for (HeaderElement codec : codecs) {
                    if (codec.getName().equalsIgnoreCase("gzip")) {
                        response.setEntity(new GzipDecompressingEntity(response.getEntity()));
                        // Returns on the first match so the entity is wrapped only once.
                        return;
                    }
                }
            }
        }
    };

    /**
     * These overloads pass null for whatever they omit: body, extra headers or progress listener.
     * Each one goes through httpRequest.
     */
    public Response post(String url, Object mPostEntity, ProgressListener listener) throws HttpException {
        return httpRequest(url, mPostEntity, null, HttpPost.METHOD_NAME, listener);
    }

    public Response post(String url, Object mPostEntity) throws HttpException {
        return httpRequest(url, mPostEntity, null, HttpPost.METHOD_NAME, null);
    }

    public Response post(String url, Object mPostEntity, Header[] header) throws HttpException {
        return httpRequest(url, mPostEntity, header, HttpPost.METHOD_NAME, null);
    }

    public Response post(String url, Header[] header) throws HttpException {
        return httpRequest(url, null, header, HttpPost.METHOD_NAME, null);
    }

    /**
     * GET requests never carry a body or a progress listener.
     */
    public Response get(String url) throws HttpException {
        return httpRequest(url, null, null, HttpGet.METHOD_NAME, null);
    }

    public Response get(String url, Header[] header) throws HttpException {
        return httpRequest(url, null, header, HttpGet.METHOD_NAME, null);
    }

}
