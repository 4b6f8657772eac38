/*
 * Delivers the response body as a String, decoded with the charset named in the response headers,
 * together with cache metadata parsed from those headers. Any unexpected exception while parsing
 * becomes a Volley error that wraps the raw response.
 */
package ca.zenvazo.optinlibrary.common.network.requests;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ca.zenvazo.optinlibrary.common.utils.LogUtils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

@SuppressWarnings("WeakerAccess, unused")
public class StringRequest extends BaseRequest<String> {

    public StringRequest(final int method,
                         @Nullable final String url,
                         @Nullable final String requestBody,
                         @Nullable final String requestBodyContentType,
                         @Nullable final Map<String, String> requestHeaders,
                         @Nullable final Response.Listener<String> successListener,
                         @Nullable final Response.ErrorListener errorListener) {
        super(method, url, requestBody, requestBodyContentType, requestHeaders, successListener, errorListener);
    }

    public StringRequest(@Nullable final String url,
                         @Nullable final Map<String, String> requestHeaders,
                         @Nullable final Response.Listener<String> successListener,
                         @Nullable final Response.ErrorListener errorListener) {
        // GET form with no body and the default content type.
        this(Method.GET, url, null, null, requestHeaders, successListener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(@NonNull final NetworkResponse response) {
        Response<String> volleyResponse;

        try {
            // Cache headers are parsed before decoding so the primary and fallback success paths
            // share the same entry.
            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
            try {
                String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                volleyResponse = Response.success(parsed, entry);
            } catch (UnsupportedEncodingException e) {
                volleyResponse = Response.success(new String(response.data), entry);
            }
        } catch (Exception e) {
            // Reached only for exceptions other than the charset failure handled above.
            LogUtils.LOGE(TAG, "Failed to generate valid string from response", e);
            volleyResponse = Response.error(new VolleyError(response));
        }
        return volleyResponse;
    }

}
