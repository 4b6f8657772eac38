/*
 * Creates Volley requests for the opt-in service: fetching a decision state as JSON, posting one
 * with an expected empty reply, and reading a subId2 value from an XML document. Each factory only
 * builds a request; sending it is left to the caller. Volley delivers raw responses on the UI
 * thread, so the JSON and XML paths hop to a background thread through HandlerHelper to parse.
 * They then hop back to the UI thread to call the success listener or, when one was given, the
 * error listener with a VolleyError wrapping the parse failure.
 */
package ca.zenvazo.optinlibrary.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import ca.zenvazo.optinlibrary.OptIn;
import ca.zenvazo.optinlibrary.common.async.HandlerHelper;
import ca.zenvazo.optinlibrary.common.helpers.GsonHelper;
import ca.zenvazo.optinlibrary.common.network.requests.JsonRequest;
import ca.zenvazo.optinlibrary.common.network.requests.StringRequest;
import ca.zenvazo.optinlibrary.common.network.requests.XmlRequest;
import ca.zenvazo.optinlibrary.common.utils.LogUtils;
import ca.zenvazo.optinlibrary.exceptions.InvalidDecisionStateException;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class NetworkRequestBuilder {
    @NonNull
    private static final String TAG = LogUtils.makeLogTag(NetworkRequestBuilder.class);

    /**
     * Shared base headers; each authenticated request copies them into its own map with putAll, so
     * adding Authorization there never alters this static map.
     */
    @NonNull
    private static final HashMap<String, String> DEFAULT_HEADERS = new HashMap<String, String>() {{
        put("Accept", "application/json");
    }};

    /**
     * Builds an authenticated JSON request whose body must be an object with a decisionState
     * field; the success listener receives the parsed enum value, never the raw JSON.
     */
    public static JsonRequest getDecisionStateRequest(@NonNull String url,
                                                      @NonNull String authToken,
                                                      @NonNull final Response.Listener<OptIn.DecisionState> successListener,
                                                      @Nullable final Response.ErrorListener errorListener) {

        final HashMap<String, String> requestHeaders = new HashMap<String, String>() {{
            putAll(DEFAULT_HEADERS);
            // For a token abc the header becomes Authorization: Bearer abc.
            put("Authorization", "Bearer " + authToken);
        }};

        LogUtils.LOGD(TAG, "getDecisionStateRequest() called with: url = [" + url + "]");

        return new JsonRequest(url, requestHeaders,
                new Response.Listener<JsonElement>() {
                    @Override
                    @UiThread
                    public final void onResponse(final JsonElement response) {
                        // This is done on the UI thread by Volley, so if we do anything long running or block, we block the main thread
                        HandlerHelper.runOnBackgroundThread(new Runnable() {
                            @Override
                            @WorkerThread
                            public final void run() {
                                try {
                                    // Gson throws IllegalStateException here when the body is not
                                    // a JSON object, for example an array such as [], and the
                                    // catch below turns that into an error callback.
                                    JsonObject responseAsObject = response.getAsJsonObject();
                                    String decisionStateString = GsonHelper.getAsStringSafe(responseAsObject, "decisionState");
                                    // A null from the safe getter is treated as a failure rather
                                    // than passed on, so successListener only ever receives a
                                    // parsed state.
                                    if (decisionStateString == null) {
                                        throw new InvalidDecisionStateException("Field decisionState is null in response");
                                    }

                                    final OptIn.DecisionState decisionState = OptIn.DecisionState.from(decisionStateString);

                                    // The result is posted back to the UI thread because this code
                                    // runs on a background thread and the listener is marked for
                                    // the UI thread.
                                    HandlerHelper.runOnUiThread(new Runnable() {
                                        @Override
                                        @UiThread
                                        public final void run() {
                                            successListener.onResponse(decisionState);
                                        }
                                    });
                                } catch (IllegalStateException | InvalidDecisionStateException e) {
                                    // Without an error listener a malformed body produces no
                                    // callback at all.
                                    if (errorListener != null) {
                                        final Exception exception = e;
                                        HandlerHelper.runOnUiThread(new Runnable() {
                                            @Override
                                            @UiThread
                                            public final void run() {
                                                // Wrapping the exception in VolleyError lets parse
                                                // failures arrive through the same listener type as
                                                // the transport errors that Volley reports to
                                                // errorListener directly.
                                                errorListener.onErrorResponse(new VolleyError(exception));
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                }, errorListener);
    }

    /**
     * Builds an authenticated POST that sends requestBody as application/json and treats any
     * non-empty reply as a failure.
     */
    public static StringRequest postDecisionStateRequest(@NonNull String url,
                                                         @NonNull String requestBody,
                                                         @NonNull String authToken,
                                                         @NonNull final Response.Listener<Void> successListener,
                                                         @Nullable final Response.ErrorListener errorListener) {
        final HashMap<String, String> requestHeaders = new HashMap<String, String>() {{
            putAll(DEFAULT_HEADERS);
            put("Authorization", "Bearer " + authToken);
        }};

        LogUtils.LOGD(TAG, "postDecisionStateRequest() called with: url = [" + url + "], requestBody = [" + requestBody + "]");

        // The same errorListener is handed to the request itself for transport failures and is
        // reused below for an unexpected body.
        return new StringRequest(Request.Method.POST, url, requestBody, "application/json",
                requestHeaders,
                new Response.Listener<String>() {
                    @Override
                    @UiThread
                    public final void onResponse(@NonNull String response) {
                        // This is done on the UI thread by Volley
                        try {
                            // The check is cheap, so it stays on the UI thread; a reply of ok
                            // (length 2) becomes an IllegalStateException and reaches the error
                            // listener, while an empty string succeeds.
                            if (response.length() > 0) {
                                // This response should be empty
                                throw new IllegalStateException("Expected empty response; received \"" + response + "\"");
                            }
                            // The listener is typed Void, so null is the only value it can
                            // receive.
                            successListener.onResponse(null);
                        } catch (IllegalStateException e) {
                            if (errorListener != null) {
                                errorListener.onErrorResponse(new VolleyError(e));
                            }
                        }
                    }
                }, errorListener);
    }

    /**
     * Builds an XML request with no extra headers and therefore no Authorization; its success
     * listener receives the text of the first subId2 element.
     */
    public static XmlRequest getBispRequest(@NonNull String url,
                                            @NonNull final Response.Listener<String> successListener,
                                            @Nullable final Response.ErrorListener errorListener) {
        LogUtils.LOGD(TAG, "getBispRequest() called with: url = [" + url + "]");

        return new XmlRequest(url, null, new Response.Listener<XmlPullParser>() {
            @Override
            @UiThread
            public final void onResponse(@NonNull final XmlPullParser response) {
                // This is done on the UI thread by Volley, so if we do anything long running or block, we block the main thread
                HandlerHelper.runOnBackgroundThread(new Runnable() {
                    @Override
                    @WorkerThread
                    public final void run() {
                        try {
                            // Parsing starts from the parser's current event rather than assuming
                            // START_DOCUMENT, and the outer loop visits each event until the
                            // document ends.
                            int eventType = response.getEventType();
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                switch (eventType) {
                                    case XmlPullParser.START_TAG: {
                                        String tagName = response.getName();
                                        // Tag names are compared ignoring case, so SUBID2 and
                                        // subId2 both match, and only the first matching element
                                        // is examined.
                                        if ("subId2".equalsIgnoreCase(tagName)) {
                                            // Advances past any events between the start tag and
                                            // its text, stopping at the element's end.
                                            int textEvent;
                                            while ((textEvent = response.next()) != XmlPullParser.TEXT
                                                    && textEvent != XmlPullParser.END_DOCUMENT
                                                    && !(textEvent == XmlPullParser.END_TAG && "subId2".equalsIgnoreCase(response.getName()))) {
                                                LogUtils.LOGD(TAG, "Looping until we find TEXT node");
                                            }
                                            // The first TEXT event after the start tag is taken
                                            // even when it sits inside a nested element:
                                            // <subId2><v>abc</v></subId2> yields abc, while
                                            // <subId2></subId2> stops at the end tag and yields
                                            // null.
                                            final String subId2 = textEvent == XmlPullParser.TEXT ? response.getText() : null;
                                            // TextUtils.isEmpty treats a null from the missing
                                            // text and an empty string alike, sending either one
                                            // to the error path.
                                            if (TextUtils.isEmpty(subId2)) {
                                                throw new IllegalStateException("Field subId2 is null or empty");
                                            } else {
                                                HandlerHelper.runOnUiThread(new Runnable() {
                                                    @Override
                                                    @UiThread
                                                    public final void run() {
                                                        successListener.onResponse(subId2);
                                                    }
                                                });
                                                // Returning here skips the trailing throw, so
                                                // leaving the loop normally means no subId2 start
                                                // tag was seen.
                                                return;
                                            }
                                        }
                                        break;
                                    }
                                }
                                // Events other than START_TAG, and start tags with other names,
                                // are skipped by simply advancing.
                                eventType = response.next();
                            }
                            throw new IllegalStateException("Field subId2 not found in response");
                        } catch (IOException | XmlPullParserException | IllegalStateException e) {
                            // IOException and XmlPullParserException come from the parser's next()
                            // calls, and IllegalStateException covers the two missing-field cases
                            // thrown above.
                            if (errorListener != null) {
                                final Exception exception = e;
                                HandlerHelper.runOnUiThread(new Runnable() {
                                    @Override
                                    @UiThread
                                    public final void run() {
                                        errorListener.onErrorResponse(new VolleyError(exception));
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }, errorListener);
    }
}
