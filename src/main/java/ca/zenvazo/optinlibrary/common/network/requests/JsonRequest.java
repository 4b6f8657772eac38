/*
 * Decodes an HTTP response body into a Gson JsonElement, first inflating it when the
 * Content-Encoding header mentions gzip. Parsing runs in parseNetworkResponse. That method turns
 * any exception, including a null parse result, into a Volley error that carries the raw network
 * response. Callers therefore receive either a parsed tree or an error, but never an exception.
 */
package ca.zenvazo.optinlibrary.common.network.requests;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import ca.zenvazo.optinlibrary.common.utils.LogUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.zip.GZIPInputStream;

@SuppressWarnings("WeakerAccess, unused")
public class JsonRequest extends BaseRequest<JsonElement> {


    public JsonRequest(final int method,
                       @Nullable final String url,
                       @Nullable final String requestBody,
                       @Nullable final String requestBodyContentType,
                       @Nullable final Map<String, String> requestHeaders,
                       @Nullable final Response.Listener<JsonElement> successListener,
                       @Nullable final Response.ErrorListener errorListener) {
        super(method, url, requestBody, requestBodyContentType, requestHeaders, successListener, errorListener);
    }


    /**
     * GET form with no body and the default content type.
     */
    public JsonRequest(@Nullable final String url,
                       @Nullable final Map<String, String> requestHeaders,
                       @Nullable final Response.Listener<JsonElement> successListener,
                       @Nullable final Response.ErrorListener errorListener) {
        this(Method.GET, url, null, null, requestHeaders, successListener, errorListener);
    }

    @WorkerThread
    @Override
    protected Response<JsonElement> parseNetworkResponse(@NonNull final NetworkResponse response) {
        Response<JsonElement> volleyResponse;

        try {
            final String contentEncoding = response.headers.get("Content-Encoding");
            // The match is case-insensitive and substring-based: "GZIP" or "x-gzip" both select
            // decompression, while a missing header or "identity" reads the bytes unchanged.
            final boolean isCompressedGZip = contentEncoding != null && contentEncoding.toLowerCase().contains("gzip");

            final InputStream byteStream = new ByteArrayInputStream(response.data);
            // The GZIPInputStream constructor reads the gzip header at once. A body flagged as
            // gzip but not actually compressed therefore fails here and lands in the catch below.
            final InputStream dataStream = isCompressedGZip ? new GZIPInputStream(byteStream) : byteStream;
            final JsonElement jsonResponse;
            try {
                // The charset comes from the Content-Type header, falling back to Volley's default
                // when none is named.
                final InputStreamReader inputStreamReader = new InputStreamReader(dataStream, HttpHeaderParser.parseCharset(response.headers));
                jsonResponse = new JsonParser().parse(inputStreamReader);
            } finally {
                // Closing in finally releases the stream even when parsing throws.
                dataStream.close();
            }
            if (jsonResponse == null) throw new NullPointerException("Json response is null");
            volleyResponse = Response.success(jsonResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Failed to generate valid json from response", e);
            // Any failure, whether decompression, charset, syntax or the null check, takes this
            // single path.
            volleyResponse = Response.error(new VolleyError(response));
        }

        return volleyResponse;
    }

}
