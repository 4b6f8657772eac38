/*
 * Fetches one URL on an AsyncTask background thread and delivers either a model built from the
 * response or a parsed JSONObject to registered listeners on the UI thread. Listeners must be
 * added before execute, because doInBackground chooses the model path when any model listener
 * exists or the fetcher type is one of a fixed set. Failures return null and leave a
 * JsonFetcherStatus naming the category, which onPostExecute overwrites with SUCCESS when a result
 * exists. Both listener lists receive the same result object and are then emptied.
 */
package ca.valdetro.network;

import android.os.AsyncTask;
import android.util.Log;

import ca.valdetro.activities.BaseFragmentActivity;
import ca.valdetro.enums.JsonFetcherStatus;
import ca.valdetro.enums.JsonFetcherType;
import ca.valdetro.fragments.BaseFragment;
import ca.valdetro.interfaces.JSONFetcherListener;
import ca.valdetro.interfaces.JSONFetcherModelListener;
import ca.valdetro.models.ModelBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class JSONFetcher extends AsyncTask<String, Void, Object>
{
    // Timeout (in ms) we specify for each http request
    private static final int CONN_TIMEOUT = 25000;

    private List<JSONFetcherListener> _listeners = new ArrayList<>();
    private List<JSONFetcherModelListener> _modelListeners = new ArrayList<>();
    /**
     * Stays INCOMPLETE when the task returns null after being cancelled.
     */
    private JsonFetcherStatus _jsonFetcherStatus = JsonFetcherStatus.INCOMPLETE;
    private InputStream _jsonInputStream = null;
    private JSONObject _jObj = null;
    private JsonFetcherType _jsonFetcherType;
    private String TAG = JSONFetcher.class.getSimpleName();

    public JSONFetcher(JsonFetcherType jsonFetcherType)
    {
        _jsonFetcherType = jsonFetcherType;
    }

    protected Object doInBackground(String... params)
    {
        // A null URL ends the task with URL_NOT_FOUND_ERROR before any connection is made.
        if (params[0] == null)
        {
            _jsonFetcherStatus = JsonFetcherStatus.URL_NOT_FOUND_ERROR;
            return null;
        }

        // Cancellation is checked only here, before connecting.
        if (isCancelled())
        {
            Log.d(TAG, "Process cancelled ...");
            return null;
        }

        String _json = "";

        HttpURLConnection conn = null;

        // Make HTTP Request
        try
        {
            // A system property, so it turns off keep-alive for later HttpURLConnection use across
            // the whole process.
            System.setProperty("http.keepAlive", "false");
            conn = (HttpURLConnection) (new URL(params[0])).openConnection();
            conn.setRequestProperty("Content-type", "application/json");
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setReadTimeout(CONN_TIMEOUT);

            Authenticator.setDefault(new Authenticator()
            {

                protected PasswordAuthentication getPasswordAuthentication()
                {

                    String username = "API_USERNAME";
                    String password = "API_PASSWORD";

                    return new PasswordAuthentication(username, password.toCharArray());

                }

            });

            // Sends the request; a 4xx or 5xx answer throws IOException and leads to IO_ERROR.
            _jsonInputStream = conn.getInputStream();
            BufferedReader reader = null;

            String encoding = conn.getHeaderField("Content-Encoding");
            if (encoding != null && encoding.equalsIgnoreCase("gzip"))
            {
                InputStream ins = new GZIPInputStream(_jsonInputStream);
                reader = new BufferedReader(new InputStreamReader(ins, "UTF-8"), 8);
                Log.d(TAG, "Received GZIP encoding.");
            }
            else
            {
                reader = new BufferedReader(new InputStreamReader(_jsonInputStream, "UTF-8"), 8);
            }

            // On the model path, plain listeners also receive the model object rather than a
            // JSONObject.
            if (_modelListeners.size() > 0 || _jsonFetcherType == JsonFetcherType.GROUP_COLLECTION
                    || _jsonFetcherType == JsonFetcherType.GROUP_SEASON || _jsonFetcherType == JsonFetcherType.GROUP_SERIES
                    || _jsonFetcherType == JsonFetcherType.GROUP_GENRE || _jsonFetcherType == JsonFetcherType.MOVIES_GENRES
                    || _jsonFetcherType == JsonFetcherType.TMN_ENCORE_GENRES || _jsonFetcherType == JsonFetcherType.MOVIE_DETAILS
                    || _jsonFetcherType == JsonFetcherType.EXTRA_DETAILS || _jsonFetcherType == JsonFetcherType.EPISODE_DETAILS
                    || _jsonFetcherType == JsonFetcherType.SEARCH || _jsonFetcherType == JsonFetcherType.LOGGING_CONFIG
                    || _jsonFetcherType == JsonFetcherType.UPNEXT)
            {
                return new ModelBuilder(_jsonFetcherType, reader).buildModel();
            }
            else
            {
                StringBuilder sb = new StringBuilder();

                // read the json response
                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line + "\n");
                }
                reader.close();
                _json = sb.toString();
                // A body that is not a JSON object throws JSONException, caught below as
                // JSON_FETCH_ERROR.
                _jObj = new JSONObject(_json);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // UnsupportedEncodingException is a subclass of IOException, so it must be caught
            // first.
            Log.e(TAG, e.toString());
            _jsonFetcherStatus = JsonFetcherStatus.UNSUPPORTED_ENCODING_ERROR;
            return null;
        }
        catch (IOException e)
        {
            Log.e(TAG, e.toString());
            _jsonFetcherStatus = JsonFetcherStatus.IO_ERROR;
            // The connection is disconnected only on this IO error path.
            if (conn != null)
            {
                conn.disconnect();
            }
            return null;
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
            _jsonFetcherStatus = JsonFetcherStatus.JSON_FETCH_ERROR;
            return null;
        }
        return _jObj;
    }

    /**
     * After delivery _listeners is null, so the fetcher serves one delivery only.
     */
    protected void onPostExecute(Object theModelOrJSON)
    {
        super.onPostExecute(theModelOrJSON);
        if (theModelOrJSON != null)
        {
            _jsonFetcherStatus = JsonFetcherStatus.SUCCESS;
        }
        notifyFetcherListeners(theModelOrJSON);
        notifyFetcherModelListeners(theModelOrJSON);
        _listeners.clear();
        _listeners = null;
        _jObj = null;
    }

    /**
     * Plain listeners are notified before model listeners, in the order they were added.
     */
    private void notifyFetcherListeners(Object theModelOrJSON)
    {
        // Loop through and notify all connected listeners.
        for (JSONFetcherListener connectedListener : _listeners)
        {
            connectedListener.didCompleteFetch(_jsonFetcherType, theModelOrJSON);
        }
        _listeners.clear();
    }

    private void notifyFetcherModelListeners(Object theModel)
    {
        // Loop through and notify all connected model listeners.
        for (JSONFetcherModelListener connectedModelListener : _modelListeners)
        {
            connectedModelListener.didCompleteModelFetch(_jsonFetcherType, theModel);
        }
        _modelListeners.clear();
    }

    /**
     * The fragment must implement JSONFetcherListener, or the cast throws ClassCastException when
     * it is added.
     */
    public void addListener(BaseFragment connectedListener)
    {
        _listeners.add((JSONFetcherListener) connectedListener);
    }

    public void addListener(BaseFragmentActivity connectedListener)
    {
        _listeners.add((JSONFetcherListener) connectedListener);
    }

    public void addModelListener(JSONFetcherModelListener connectedModelListener)
    {
        _modelListeners.add(connectedModelListener);
    }

    public void addFetcherListener(JSONFetcherListener connectedListener)
    {
        _listeners.add(connectedListener);
    }

    public JsonFetcherStatus getFetcherStatus()
    {
        return _jsonFetcherStatus;
    }

    /**
     * Must be called before execute, since doInBackground reads the type, which is also passed to
     * every listener.
     */
    public void setFetcherType(JsonFetcherType jsonFetcherType)
    {
        _jsonFetcherType = jsonFetcherType;
    }

}
