package ca.valdetro.analytics;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import ca.valdetro.constants.APIConstants;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the batch of log entries that LoggingHelperBell stored under TAG to the logging server,
 * as a JSON array in the body of a POST, and clears it once the server has accepted it. Plain
 * HttpURLConnection on purpose: APIPoster would log this request too.
 */
public class LogService extends IntentService {

    public static final String TAG = LogService.class.getSimpleName();
    private static final int TIMEOUT = 30000;

    public LogService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String batch = LoggingHelperBell.getPersistedString(TAG);
        if (TextUtils.isEmpty(batch)) {
            return;
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(APIConstants.LOGGING_SERVER).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            OutputStream os = connection.getOutputStream();
            os.write(batch.getBytes("UTF-8"));
            os.close();

            int status = connection.getResponseCode();
            if (status >= 200 && status < 300) {
                // A newer batch stored meanwhile is kept for its own start of this service.
                if (batch.equals(LoggingHelperBell.getPersistedString(TAG))) {
                    LoggingHelperBell.persistStringData(TAG, "");
                }
            } else {
                Log.e(TAG, "Logging server answered " + status);
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
