/*
 * Shared base for the typed requests that stores an optional body, content type, header map and
 * success listener, and hands them to Volley through overridden getters. Subclasses only implement
 * parseNetworkResponse. Because the getters and deliverResponse are final, every subclass uses the
 * same body encoding and header fallback.
 */
package ca.zenvazo.optinlibrary.common.network.requests;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ca.zenvazo.optinlibrary.common.utils.LogUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

abstract class BaseRequest<T> extends Request<T> {

    /**
     * Built per instance from the runtime class, so a JsonRequest logs under the tag JsonRequest.
     */
    @NonNull
    protected final String TAG = LogUtils.makeLogTag(this);
    @Nullable
    private final Response.Listener<T> mSuccessListener;
    @Nullable
    private final String mRequestBody;
    @Nullable
    private final Map<String, String> mRequestHeaders;
    @Nullable
    private final String mRequestBodyContentType;

    BaseRequest(final int method,
                @Nullable final String url,
                @Nullable final String requestBody,
                @Nullable final String requestBodyContentType,
                @Nullable final Map<String, String> requestHeaders,
                @Nullable final Response.Listener<T> successListener,
                @Nullable final Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mRequestBody = requestBody;
        mRequestBodyContentType = requestBodyContentType;
        mRequestHeaders = requestHeaders;
        mSuccessListener = successListener;
    }

    @Override
    protected final void deliverResponse(@NonNull final T response) {
        // With a null listener a parsed success is silently dropped; failures still go to the
        // error listener passed to Volley.
        if (mSuccessListener != null) {
            mSuccessListener.onResponse(response);
        }
    }

    @Override
    @NonNull
    public final Map<String, String> getHeaders() throws AuthFailureError {
        // A missing header map becomes a new empty map, so the result is never null.
        return mRequestHeaders != null ? mRequestHeaders : new HashMap<String, String>();
    }

    @Override
    @Nullable
    public final byte[] getBody() {
        // A null body yields null; otherwise the text is encoded as UTF-8, and an encoding failure
        // is logged and also yields null.
        byte[] body = null;
        final String charset = "utf-8";
        try {
            if (mRequestBody != null) {
                body = mRequestBody.getBytes(charset);
            }
        } catch (UnsupportedEncodingException e) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, charset);
        }
        return body;
    }

    @Override
    public final String getBodyContentType() {
        // Falls back to Volley's default content type when none was supplied.
        return mRequestBodyContentType != null ? mRequestBodyContentType : super.getBodyContentType();
    }

}
