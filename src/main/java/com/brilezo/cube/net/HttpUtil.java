/*
 * Sends a form-encoded HTTP POST through Apache HttpClient and returns the response body as a
 * string. post fixes the charset to UTF-8 and hands off to postForm. postForm builds a new client
 * with 15-second timeouts, encodes the map through toPairs, executes the request and, in a finally
 * block, releases the request and client through closeQuietly. The public static useProxy flag is
 * shared state, read on each call to decide whether the request is routed through a fixed proxy
 * host.
 */
package com.brilezo.cube.net;

import com.brilezo.cube.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class HttpUtil {
    /**
     * Read on every postForm call, so setting it changes how all later requests are routed,
     * whichever thread makes them.
     */
    public static boolean useProxy = false;

    public static String post(String urlAddr, Map<String, String> params) {
        return postForm(urlAddr, params, "UTF-8");
    }

    /**
     * Returns null for a null, empty or "null/"-prefixed address. On success it returns the
     * response body decoded with charset; if any exception occurs it returns an empty string,
     * because phoneDetails keeps its initial value and the error is only logged.
     */
    private static String postForm(String urlAddr, Map<String, String> params, String charset) {
        String phoneDetails = "";
        // The address is rejected before any client or request is created, so this early return
        // has nothing to close.
        if (urlAddr == null || "".equals(urlAddr) || urlAddr.startsWith("null/")) return null;
        HttpClient httpClient = null;
        HttpPost httpRequest = null;
        try {
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Both values are milliseconds: 15 * 1000 = 15000 ms for connecting and the same for
            // waiting on socket data.
            int timeoutConnection = 15 * 1000;
            int timeoutSocket = 15 * 1000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
            HttpClientParams.setRedirecting(httpParameters, true);
            HttpProtocolParams.setUserAgent(httpParameters,
                    "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6");
            httpClient = new DefaultHttpClient(httpParameters);
            httpRequest = new HttpPost(urlAddr);
            if (useProxy) {
                HttpHost proxy = new HttpHost("10.8.6.3", 8083);
                httpRequest.getParams().setParameter("http.route.default-proxy", proxy);
            }
            // With a null or empty map no entity is attached, and the POST is sent without a body.
            if (params != null && params.size() != 0) {
                UrlEncodedFormEntity entity;
                // An empty charset falls back to UrlEncodedFormEntity's default encoding; post
                // always passes UTF-8, so the else branch is the one it uses.
                if ("".equals(charset)) entity = new UrlEncodedFormEntity(toPairs(params));
                else {
                    entity = new UrlEncodedFormEntity(toPairs(params), charset);
                    EntityUtils.toString(entity);
                }
                httpRequest.setEntity(entity);
            }
            HttpResponse hr = httpClient.execute(httpRequest);
            hr.getStatusLine().getStatusCode();
            phoneDetails = EntityUtils.toString(hr.getEntity(), charset);
        } catch (Exception ex) {
            LogUtil.logThrowable(ex);
            ex.printStackTrace();
        } finally {
            closeQuietly(httpRequest, httpClient);
        }
        return phoneDetails;
    }

    /**
     * Returns null for a null or empty map. postForm calls it only after checking that the map is
     * non-empty, so the entity always receives a list.
     */
    private static List<NameValuePair> toPairs(Map<String, String> params) {
        List<NameValuePair> pairs = null;
        if (params != null && params.size() != 0) {
            pairs = new ArrayList<>();
            for (Map.Entry<String, String> entry : params.entrySet())
                pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return pairs;
    }

    /**
     * Exceptions from abort and from shutdown are each swallowed, so cleanup in the finally block
     * cannot replace the method's return value. The client is created per call, so shutting down
     * its connection manager affects only this request.
     */
    private static void closeQuietly(HttpRequestBase httpRequest, HttpClient httpClient) {
        if (httpRequest != null) try { httpRequest.abort(); } catch (Exception ignored) {}
        if (httpClient != null) try { httpClient.getConnectionManager().shutdown(); } catch (Exception ignored) {}
    }
}
