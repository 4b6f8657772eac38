/*
 * Downloads a subtitle file on a background thread and passes the parsed cues to registered
 * listeners on the UI thread. doInBackground reads the URL from the first parameter, parses the
 * stream with RemoteSrtParser into _subList, and returns false for a null or malformed URL or any
 * I/O error; onPostExecute then calls each listener only if that result is true and at least one
 * cue was parsed. Each listener receives the same list instance.
 */
package ca.valdetro.video;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class TimedTextGenerator extends AsyncTask<String, Void, Boolean> {

    private static String TAG = "Timed Text Generator";

    private ArrayList<SubTitle> _subList = new ArrayList<>();
    private List<SubsGeneratedListener> _listeners = new ArrayList<>();

    @Override
    protected Boolean doInBackground(String... params) {

        String url = params[0];

        if (url == null) {
            return false;
        }

        try {
            URL subsUrl = new URL(url);

            HttpURLConnection urlConnection = (HttpURLConnection) subsUrl.openConnection();

            InputStream input = null;
            try {
                input = new BufferedInputStream(urlConnection.getInputStream());

                _subList = RemoteSrtParser.parse(input);
            } finally {
                // Runs even if parsing throws, disconnecting and closing the stream.
                urlConnection.disconnect();
                if (input != null) {
                    input.close();
                }
            }

        } catch (MalformedURLException e) {
            Log.e(TAG, e.toString());
            return false;
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return false;
        }

        return true;
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result && _subList.size() > 0) {

            for (SubsGeneratedListener listener : _listeners) {
                listener.didGenerateSubs(_subList);
            }

        }
    }

    public void addSubsGeneratedListener(SubsGeneratedListener player) {
        _listeners.add(player);
    }

}
