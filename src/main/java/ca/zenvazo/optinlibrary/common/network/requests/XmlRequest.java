/*
 * Hands the listener a namespace-aware XmlPullParser positioned at the start of the response body,
 * not a parsed document. The body is decoded with the header charset into a String and fed to a
 * parser created fresh for each response. Failures during that setup become a Volley error
 * wrapping the raw response.
 */
package ca.zenvazo.optinlibrary.common.network.requests;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ca.zenvazo.optinlibrary.common.utils.LogUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressWarnings("WeakerAccess, unused")
public class XmlRequest extends BaseRequest<XmlPullParser> {

    public XmlRequest(final int method,
                      @Nullable final String url,
                      @Nullable final String requestBody,
                      @Nullable final String requestBodyContentType,
                      @Nullable final Map<String, String> requestHeaders,
                      @Nullable final Response.Listener<XmlPullParser> successListener,
                      @Nullable final Response.ErrorListener errorListener) {
        super(method, url, requestBody, requestBodyContentType, requestHeaders, successListener, errorListener);
    }

    public XmlRequest(@Nullable final String url,
                      @Nullable final Map<String, String> requestHeaders,
                      @Nullable final Response.Listener<XmlPullParser> successListener,
                      @Nullable final Response.ErrorListener errorListener) {
        // GET form with no body and the default content type.
        this(Method.GET, url, null, null, requestHeaders, successListener, errorListener);
    }

    @Override
    protected Response<XmlPullParser> parseNetworkResponse(@NonNull final NetworkResponse response) {
        Response<XmlPullParser> volleyResponse;

        try {
            final XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            final XmlPullParser parser = parserFactory.newPullParser();
            final String charset = HttpHeaderParser.parseCharset(response.headers);
            // setInput only attaches the text and reads nothing yet, so malformed XML surfaces
            // when the listener calls next(), not here.
            parser.setInput(new StringReader(new String(response.data, charset)));

            volleyResponse = Response.success(parser, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Failed to generate valid xml from response", e);
            // An unrecognised charset name makes the String constructor throw and ends up here,
            // whereas StringRequest falls back to the platform charset.
            volleyResponse = Response.error(new VolleyError(response));
        }
        return volleyResponse;
    }

}
