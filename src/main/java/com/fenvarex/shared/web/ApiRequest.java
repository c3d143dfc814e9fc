/*
 * Runs one HTTP call to a server API and turns the reply into a typed result. execute joins the
 * base url with the subclass's endpoint path and lets the subclass build and adjust the request.
 * It adds the auth header when a token is set, sends the request through a freshly built
 * HttpClient, and then hands a 200 reply to parseResponse and any other status to
 * parseStatusResponse. Failures on the way leave as ApiException. checkResponseCode and
 * getErrorMessage help subclasses turn the JSON "code" and "message" fields into
 * ApiErrorException, with the ErrorProvider deciding the text.
 */
package com.fenvarex.shared.web;

import com.fenvarex.appdetox.dinnertime.common.ErrorCode;
import com.fenvarex.shared.web.error.ApiErrorException;
import com.fenvarex.shared.web.error.ApiException;
import com.fenvarex.shared.web.error.NetworkException;
import com.fenvarex.util.ExceptionUtils;
import com.fenvarex.util.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyStore;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @param <T> type of API response object associated with particular request
 */
abstract public class ApiRequest<T>
{
    /**
     * This shared, stateless fallback stays in use until setErrorProvider replaces it; it returns
     * "Server error" for an empty message.
     */
    private static final ErrorProvider defaultErrorProvider = new DefaultErrorProvider();

    protected String url;

    // User's authorization token sent in the auth header (null when not set)
    protected volatile String authToken;

    // Actual provider should be set by caller when needed
    protected ErrorProvider errorProvider = defaultErrorProvider;
    /**
     * Timeouts are in milliseconds (10 s to connect, 120 s per socket read). They are read in
     * createHttpClient on each execute, so a change made before execute takes effect.
     */
    protected int connectTimeout = 10000;
    protected int socketTimeout = 120000;

    public ApiRequest(String url) {
        this(url, null);
    }

    public ApiRequest(String url, String authToken)
    {
        this.url = url;
        this.authToken = authToken;
    }

    /**
     * Keeps an ApiException as it is, so an ApiErrorException from checkResponseCode reaches the
     * caller unchanged. Otherwise a cause match on one of the four socket, DNS or timeout types
     * gives NetworkException (for example, UnknownHostException), and anything else, such as
     * JSONException, gives a plain ApiException. The stack trace is printed in every case.
     */
    private static ApiException wrapException(Throwable ex)
    {
        ex.printStackTrace();
        return ex instanceof ApiException ?
                (ApiException) ex :
                (ExceptionUtils.isCausedBy(ex, SocketException.class, UnknownHostException.class, SocketTimeoutException.class, ConnectTimeoutException.class) ?
                        new NetworkException(ex) : new ApiException(ex));
    }

    public static HttpPost createJsonPost(String url, JSONObject json) throws UnsupportedEncodingException
    {
        HttpPost post = new HttpPost(url);
        // The body is the JSON text encoded as UTF-8, and the Content-Type header is then set to
        // application/json.
        post.setEntity(new StringEntity(json.toString(), "UTF-8"));
        setJsonContentType(post);
        return post;
    }

    public static void setJsonContentType(HttpRequestBase post)
    {
        post.setHeader(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
    }

    public static JSONObject parseResponseJson(HttpResponse response) throws Exception
    {
        // Reads the whole entity as UTF-8 text; a body that is not a JSON object throws
        // JSONException.
        return new JSONObject(EntityUtils.toString(response.getEntity(), HTTP.UTF_8));
    }

    private HttpClient createHttpClient() throws ApiException
    {
        try
        {
            // Empty key store for the base socket factory
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream and password creates an empty, initialised key store,
            // which the TlsSocketFactory constructor passes to its superclass.
            trustStore.load(null, null);

            // Create an SSLSocketFactory that uses our TLS implementation
            TlsSocketFactory sf = new TlsSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            // Create and initialize HTTP parameters
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
            HttpConnectionParams.setSoTimeout(params, socketTimeout);
            HttpConnectionParams.setSocketBufferSize(params, 16384);
            // Redirects are followed automatically by the client.
            HttpClientParams.setRedirecting(params, true);

            // Register the http/s schemes
            SchemeRegistry registry = new SchemeRegistry();
            // Plain http runs on port 80, and https runs on port 443 through the TLS factory.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // Create an HttpClient with the ThreadSafeClientConnManager.
            // This connection manager must be used if more than one thread will
            // be using the HttpClient.
            ClientConnectionManager cm = new ThreadSafeClientConnManager(params, registry);
            return new DefaultHttpClient(cm, params);
        }
        catch (Exception e)
        {
            throw wrapException(e);
        }
    }

    /**
     * Called only for status 200; the subclass reads the entity itself.
     */
    protected abstract T parseResponse(HttpResponse response) throws Exception;

    /**
     * Called for every non-200 status with just the status line; whatever it returns becomes
     * execute's result, and whatever it throws is wrapped.
     */
    protected abstract T parseStatusResponse(StatusLine status) throws Exception;

    protected abstract String getAuthHeaderName();

    abstract protected HttpRequestBase createRequest(String url) throws Exception;

    public final void setErrorProvider(ErrorProvider errorProvider) {
        this.errorProvider = errorProvider;
    }

    protected void prepareRequest(HttpRequestBase request) throws Exception
    {
        // Method designed for overriding
    }

    /**
     * Requires an integer "code" field, since a missing one throws JSONException. It throws
     * ApiErrorException, carrying the resolved message and the code, whenever the code differs
     * from ErrorCode.GENERAL_OK.
     */
    protected void checkResponseCode(JSONObject json) throws Exception
    {
        int code = json.getInt("code");
        if (ErrorCode.GENERAL_OK.code != code) {
            throw new ApiErrorException(getErrorMessage(json), code);
        }
    }

    /**
     * Server's method's URL path part
     */
    abstract protected String getEndpointPath() throws ApiException;

    /**
     * Set user's authorization token
     */
    public final void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Execute API request related to given request builder
     */
    public final T execute() throws ApiException
    {
        HttpRequestBase request;

        // Create HTTP request and process specifics
        String url = UrlUtils.joinUrl(this.url, getEndpointPath());
        try
        {
            request = createRequest(url);
            // prepareRequest runs before the auth header is added, so a header with the auth name
            // set here is replaced by setHeader below whenever a token is present.
            prepareRequest(request);
        }
        catch (Exception e)
        {
            throw wrapException(e);
        }

        if (authToken != null) {
            request.setHeader(new BasicHeader(getAuthHeaderName(), authToken));
        }

        // Prepare HTTP client
        HttpClient client = createHttpClient();

        HttpResponse httpResponse;

        // Execute request and get HTTP result
        try
        {
            // The client was built anew for this call, so no connections are reused between
            // executes; any Throwable raised while sending, errors included, goes through
            // wrapException.
            httpResponse = client.execute(request);
        }
        catch (Throwable t)
        {
            throw wrapException(t);
        }

        StatusLine status = httpResponse.getStatusLine();
        try
        {
            T result;
            // Only exactly 200 counts as success; 201 or 204, for example, go to
            // parseStatusResponse.
            if (HttpStatus.SC_OK == status.getStatusCode())
            {
                // Process API-level response data
                result = parseResponse(httpResponse);
            }
            else
            {
                result = parseStatusResponse(status);
            }

            return result;
        }
        catch (Exception e)
        {
            throw wrapException(e);
        }
    }

    /**
     * Get error message by API error code
     * @param json JSON of whole response
     * @return Error message
     */
    public final String getErrorMessage(JSONObject json) throws JSONException {
        // Both "code" and "message" must be present, or JSONException is thrown before the
        // provider is asked.
        int code = json.getInt("code");
        String message = json.getString("message");
        return errorProvider.resolveMessage(code, message);
    }

}
