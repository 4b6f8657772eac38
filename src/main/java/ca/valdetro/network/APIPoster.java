/*
 * Runs one HTTP GET, POST or DELETE request on an AsyncTask background thread and hands the result
 * to a listener on the UI thread. A caller builds it with a poster type and request type, may set
 * a listener and an extra tag, then calls one of the postToUrl or get methods; these store the
 * cookie or parameters in fields and call execute with the URL. doInBackground opens the
 * connection, copies any cookie string into the application cookie store, dispatches on the
 * request type and records response cookies in a static list shared by all instances. It then
 * either builds a watchlist model from the stream or parses the body into a JSONObject, and
 * onPostExecute settles the final status, calls the listener and logs the outcome.
 */
package ca.valdetro.network;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import ca.valdetro.analytics.LogInfo;
import ca.valdetro.analytics.LoggingHelperBell;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.models.ModelBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask allows execute only once per instance, so each request needs a new APIPoster.
 */
public class APIPoster extends AsyncTask<String, Void, Object> {
	public static final String TAG = APIPoster.class.getSimpleName();
	public static final String USER_AGENT = "";
	/**
	 * Both values are in milliseconds (30000 ms is 30 seconds); SO_TIMEOUT becomes the read
	 * timeout and CONN_TIMEOUT the connect timeout.
	 */
	private static final int SO_TIMEOUT = 30000;
	private static final int CONN_TIMEOUT = 30000;
	
    // Types of HTTP requests currently supported.    
    public static final int REQUEST_TYPE_GET = 0;
    public static final int REQUEST_TYPE_POST = 1;
    public static final int REQUEST_TYPE_DELETE = 2;
    
	// The status codes returned from the request.
	public static final int STATUS_UNKNOWN = -1;
	/**
	 * _status starts at STATUS_UNKNOWN, and onPostExecute turns it into STATUS_SUCCESS or, if
	 * nothing else was recorded, STATUS_ERROR_GENERAL.
	 */
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_ERROR_GENERAL = 1;
	public static final int STATUS_ERROR_UNSUPPORTED_ENCODING = 2;
	public static final int STATUS_ERROR_CLIENT_PROTOCOL = 3;
	public static final int STATUS_ERROR_IO = 4;
	public static final int STATUS_ERROR_JSON_PARSE = 5;
	/**
	 * Set when the server answers 401 or 500.
	 */
	public static final int STATUS_NOT_AUTHORIZED = 6;
	
	private APIPosterType _posterType;
	private InputStream _jsonInputStream = null;
	private int _requestType;
	/**
	 * Cookie string in the form "name=value;name=value", split into HttpCookie objects by
	 * buildCookieList.
	 */
	private String _cookie;
	
	// The HTTP query params
	private List<Pair<String, String>> _postParams;

    private APIPosterListener _listener = null;

    /**
     * Raw response text, with a "\n" after every line read.
     */
    private String _json = "";
    private JSONObject _jObj = null;
    private int _status;
    /**
     * Created in doInBackground only when null, and set back to null by closeConnection.
     */
    private HttpURLConnection _httpClient = null;
    
    /**
     * Static, so every instance reads and replaces the same list; CopyOnWriteArrayList iterators
     * work on a snapshot, so a reader is not broken while readCookies refills it.
     */
    private static List<HttpCookie> mCookies = new CopyOnWriteArrayList<HttpCookie>();
    
    private String mUrl = "";
    /**
     * Last HTTP status code; it starts at 200, changes only when a nonzero code arrives, and is
     * written into the log dump.
     */
    private int mStatusResponse = 200;
    
    
    public APIPoster(APIPosterType posterType, int requestType) {
        _posterType = posterType;
        _requestType = requestType;
        _status = STATUS_UNKNOWN;
    }
    
    public static void clearCookies()
    {
    }
    
    /**
     * Returns the live shared list itself, so callers see later changes made by readCookies.
     */
    public static synchronized List<HttpCookie> getCookies()
    {
    	synchronized (mCookies)
    	{
    		return mCookies;
    	}
    }
    
    /**
     * Replaces the shared list with this response's Set-Cookie headers; the list is cleared before
     * the null check, so a response without Set-Cookie leaves it empty. Only the first cookie
     * parsed from each header is kept.
     */
    private void readCookies()
    {
    	synchronized (mCookies)
    	{
    		if (_httpClient != null)
    		{
		    	List<String> cookiesHeader = _httpClient.getHeaderFields().get("Set-Cookie");
		    	mCookies.clear();
            	if (cookiesHeader != null) {
            		for (String cookie : cookiesHeader)
            		{
            			mCookies.add(HttpCookie.parse(cookie).get(0));
            		}
            	}
    		}
    	}
    }
        
    public void setCookie(String cookie)
    {
    	_cookie = cookie;
    }
    
    public void setListener(APIPosterListener listener) {
        _listener = listener;
    }
    
    private String _extra;
    public void setExtra(String value) {
    	_extra = value;
    }
    
    public String getExtra()
    {
    	return _extra;
    }
    
    public void postToUrl(String url, List<Pair<String, String>> params)
    {
    	_postParams = params;
    	execute(url);
    }
    
    public void postToUrl(String url, String cookie)
    {
    	_cookie = cookie;
    	execute(url);
    }
    
    /**
     * Joins the cookies as "a=1;b=2;"; an empty list gives an empty string, so doInBackground
     * skips the cookie store. The request type is still the one set in the constructor or
     * setRequestType.
     */
    public void postToUrlWithCookies(String url, List<HttpCookie> cookies)
    {
    	String str = "";
    	for (int i=0; i < cookies.size(); i++)
    		str += cookies.get(i).getName() + "=" + cookies.get(i).getValue() + ";";
    	postToUrl(url, str);
    }
    
    public void getWithCookie(String url, String cookie)
    {
    	_cookie = cookie;
    	execute(url);
    }
    
    /**
     * Example: [("q","x"),("p","2")] gives "?q=x&p=2", since "&" is added before every pair but
     * the first; keys and values are appended as given, and an empty list leaves a trailing "?".
     */
    public void getWithQueryParams(String getUrl, List<Pair<String, String>> params, String cookie)
    {
    	if (params == null)
    		getWithCookie(getUrl, cookie);
    	else {
    		_cookie = cookie;
    		String queryParams = "?";
    		for (int i=0; i < params.size(); i++) {
    			if (i != params.size() && i != 0)
    				queryParams += "&";
    			queryParams += params.get(i).first + "=" + params.get(i).second;
    		}
    		getUrl += queryParams;
    		execute(getUrl);
    	}
    }
    
    public void setPosterType(APIPosterType posterType) {
        _posterType = posterType;
    }
    
    public void setRequestType(int requestType) {
        _requestType = requestType;
    }

    /**
     * Returns a JSONObject, a watchlist model or null; on null, _status holds the failure category
     * for onPostExecute.
     */
    protected Object doInBackground(String... params) {
    	boolean gzip = false;
    	mUrl = params[0];
    	Log.d(TAG, mUrl);
    	// Make HTTP Request
        try
        {
        	// User-Agent is copied from the http.agent system property.
        	if (_httpClient == null)
        	{
        		_httpClient= (HttpURLConnection)(new URL(mUrl)).openConnection();
        		_httpClient.setConnectTimeout(CONN_TIMEOUT);
        		_httpClient.setReadTimeout(SO_TIMEOUT);
        		_httpClient.setRequestProperty("User-Agent", System.getProperty("http.agent"));
        	}
        	// Each cookie is stored under the request URI with the host as domain, path "/" and
        	// version 0; a URL that is not a valid URI throws here and ends in
        	// STATUS_ERROR_GENERAL.
        	if (!TextUtils.isEmpty(_cookie))
        	{
        		ArrayList<HttpCookie> cookies = buildCookieList();
        		CookieStore cookiestore = TmnApplication.getCookieManager().getCookieStore();
        		for (HttpCookie cookie : cookies)
        		{
        			URI uri = new URI(mUrl);
        			cookiestore.remove(uri, cookie);
        			cookie.setDomain(uri.getHost());
        			cookie.setPath("/");
        			cookie.setVersion(0);
	                cookiestore.add(uri, cookie);
        		}
        	}
        	// Any request type other than GET or POST is sent as DELETE.
        	int status = 0;
	        if (_requestType == REQUEST_TYPE_GET) {
	        	status = executeGet(params);
	        }
	        else if (_requestType == REQUEST_TYPE_POST){
	        	status = executePost(params);
	        } else {
	        	status = executeDelete(params);
	        }
	        // 0 means the execute method caught an exception and already set _status, so returning
	        // null keeps that category.
	        if (status == 0) {
	        	// No response code was received, the request failed.
	        	closeConnection();
	        	return null;
	        }
        	mStatusResponse = status;
        	// Other error codes go on to getInputStream, which throws IOException for codes of 400
        	// and above and so gives STATUS_ERROR_IO.
        	if (mStatusResponse == 500 || mStatusResponse == 401) {
        		Log.e(TAG, "Status code 401 or 500 ... not authorized ... ");
        		_status = STATUS_NOT_AUTHORIZED;
        		closeConnection();
        		return null;
        	}
            // Cookies are read before the body so the shared list is up to date even if body
            // parsing fails.
            readCookies();
            _jsonInputStream = _httpClient.getInputStream();
            gzip = "gzip".equalsIgnoreCase(_httpClient.getContentEncoding());
        }
        catch (UnsupportedEncodingException e)
        {
        	// UnsupportedEncodingException is a subclass of IOException, so this catch must come
        	// before the IOException one.
        	_status = STATUS_ERROR_UNSUPPORTED_ENCODING;
        	Log.e(TAG, e.toString());
        	return null;
        }
        catch (IOException e)
        {
        	_status = STATUS_ERROR_IO;
        	Log.e(TAG, e.toString());
        	closeConnection();
        	return null;
        }
        catch (Exception e)
        {
        	_status = STATUS_ERROR_GENERAL;
        	Log.e(TAG, e.toString());
        	return null;
        }
        try
        {
            BufferedReader reader = null; 
            // The readers use an 8-character buffer; gzip responses are unwrapped with
            // GZIPInputStream first.
            if (!gzip)
    			reader = new BufferedReader(new InputStreamReader(_jsonInputStream, "UTF-8"), 8);
    		else {
    			GZIPInputStream gis = new GZIPInputStream(_jsonInputStream);
    			reader = new BufferedReader(new InputStreamReader(gis, "UTF-8"), 8);
    		}
            // In the WATCHLIST_GET branch the reader goes straight to ModelBuilder, and this
            // method does not close it or the connection.
            if (_posterType != APIPosterType.WATCHLIST_GET)
            {
		        StringBuilder sb = new StringBuilder();
		        // read the json response
		        String line = null;
		        while ((line = reader.readLine()) != null) {
		            sb.append(line + "\n");
		        }
	            reader.close();
	            closeConnection();
	            _json = sb.toString();
            }
            else
            {
            	// The watchlist response is built into a model straight from the stream.
            	ModelBuilder builder = new ModelBuilder(_posterType, reader);
            	return builder.buildPosterModel();
            }
        }
        catch (Exception e)
        {
        	_status = STATUS_ERROR_GENERAL;
        	Log.e(TAG, e.toString());
        	return null;
        }
        // try parse the string to a JSON object
        try
        {
            // An empty body or a top-level JSON array throws JSONException and yields
            // STATUS_ERROR_JSON_PARSE.
            _jObj = new JSONObject(_json);
        }
        catch (JSONException e)
        {
            // jsonobject creation failed
        	_status = STATUS_ERROR_JSON_PARSE;
        	Log.e(TAG, e.getMessage());
        	return null;
        }
        return _jObj;
    }
    
    /**
     * Calling it twice does nothing the second time, because the field is nulled after disconnect.
     */
    private void closeConnection()
    {
    	if (_httpClient != null)
    	{
	    	_httpClient.disconnect();
	    	_httpClient = null;
    	}
    }
    
    /**
     * Sets JSON and gzip headers and the GET method, then getResponseCode sends the request; any
     * exception sets _status and returns 0.
     */
    private int executeGet(String... params) {
    	int status = 0;
        try {
        	_httpClient.setRequestProperty("Content-type", "application/json");
        	_httpClient.setRequestProperty("Accept-Encoding", "gzip");
        	_httpClient.setRequestMethod("GET");
	        // Authenticator.setDefault is process-wide, so every request replaces the
	        // authenticator used by all connections.
	        Authenticator.setDefault(new Authenticator() {
	
	                protected PasswordAuthentication getPasswordAuthentication() {
	
	                    String username = "API_USERNAME";
	                    String password = "API_PASSWORD";
	
	                    return new PasswordAuthentication(username,password.toCharArray());
	
	                }
	
	            });
	        status = _httpClient.getResponseCode();
        } catch (UnsupportedEncodingException e) {
        	_status = STATUS_ERROR_UNSUPPORTED_ENCODING;
        	e.printStackTrace();
        } catch (IOException e) {
        	_status = STATUS_ERROR_IO;
        	e.printStackTrace();
        } catch (Exception e) {
        	_status = STATUS_ERROR_GENERAL;
        	Log.e(TAG, e.toString());
        }
        return status;
    }

    /**
     * Writes a form-encoded body only when _postParams is set; posts made through the cookie-only
     * methods send no body.
     */
    private int executePost(String... params) {
    	int status = 0;
        try {
        	_httpClient.setRequestMethod("POST");
	        Authenticator.setDefault(new Authenticator() {
	
	                protected PasswordAuthentication getPasswordAuthentication() {
	
	                    String username = "API_USERNAME";
	                    String password = "API_PASSWORD";
	
	                    return new PasswordAuthentication(username,password.toCharArray());
	
	                }
	            });
	        if (_postParams != null)
	        {
        		_httpClient.setDoOutput(true);
        		OutputStream os = _httpClient.getOutputStream();
        		BufferedWriter writer = new BufferedWriter(
        		        new OutputStreamWriter(os, "UTF-8"));
        		writer.write(getQuery(_postParams));
        		writer.flush();
        		writer.close();
        		os.close();
	        }
	        status = _httpClient.getResponseCode();
        } catch (UnsupportedEncodingException e) {
        	_status = STATUS_ERROR_UNSUPPORTED_ENCODING;
        	e.printStackTrace();
        } catch (ProtocolException e) {
        	_status = STATUS_ERROR_CLIENT_PROTOCOL;
        	e.printStackTrace();
        } catch (IOException e) {
        	_status = STATUS_ERROR_IO;
        	e.printStackTrace();
        } catch (Exception e) {
        	_status = STATUS_ERROR_GENERAL;
        	Log.e(TAG, e.toString());
        }
        return status;
    }
 
    /**
     * Example: [("a b","1&2")] gives "a+b=1%262"; a null key or value is sent as an empty string,
     * and pairs are joined with "&".
     */
    private String getQuery(List<Pair<String, String>> params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;
     
        for (Pair<String, String> pair : params)
        {
            if (first)
            {
                first = false;
            }
            else
                result.append("&");
            String key = pair.first == null ? "" : pair.first;
            String value = pair.second == null ? "" : pair.second;
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value, "UTF-8"));
        }
     
        return result.toString();
    }
    
    /**
     * Sends DELETE with no body and no extra headers, returning 0 if an exception is caught.
     */
    private int executeDelete(String... params) {
    	int status = 0;
    	try {
        	_httpClient.setRequestMethod("DELETE");
	        Authenticator.setDefault(new Authenticator() {

	                protected PasswordAuthentication getPasswordAuthentication() {
	
	                    String username = "API_USERNAME";
	                    String password = "API_PASSWORD";
	
	                    return new PasswordAuthentication(username,password.toCharArray());
	
	                }
	            });
	        status = _httpClient.getResponseCode();
        } catch (UnsupportedEncodingException e) {
        	_status = STATUS_ERROR_UNSUPPORTED_ENCODING;
        	e.printStackTrace();
        } catch (ProtocolException e) {
        	_status = STATUS_ERROR_CLIENT_PROTOCOL;
        	e.printStackTrace();
        } catch (IOException e) {
        	_status = STATUS_ERROR_IO;
        	e.printStackTrace();
        } catch (Exception e) {
        	_status = STATUS_ERROR_GENERAL;
        	Log.e(TAG, e.toString());
        }
        return status;
    }

    /**
     * Example: "a=1; b = 2;c" gives cookies a=1 and b=2; "c" has no "=" and is skipped. Only the
     * first "=" splits, so "t=x=y" gives value "x=y". A name HttpCookie rejects throws
     * IllegalArgumentException, which doInBackground records as STATUS_ERROR_GENERAL.
     */
    private ArrayList<HttpCookie> buildCookieList() throws IllegalArgumentException {
		ArrayList<HttpCookie> ret = new ArrayList<HttpCookie>();
		String[] pairs = _cookie.split(";");

		for (int i=0;i<pairs.length;i++) {
			if (pairs[i].indexOf("=") == -1)
				continue;
			
			String name = pairs[i].substring(0,pairs[i].indexOf('=')).trim();
			String value = pairs[i].substring(pairs[i].indexOf('=')+1, pairs[i].length()).trim();

			ret.add(new HttpCookie(name, value));
		}

		return ret;
	}
    
    @SuppressWarnings("deprecation")
	protected void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        if (_listener != null)
        {
        	if (result != null)
        		_status = STATUS_SUCCESS;
        	else if (_status == STATUS_UNKNOWN)
        		_status = STATUS_ERROR_GENERAL;
        	_listener.onPostResponse(_posterType, result, _extra, _status);
        	logData(result);
            _listener = null;
        }
    }
    
    /**
     * Skips logging for the listed poster types; other types log at error level unless the status
     * is success, with a dump such as "200 {...}". Exceptions from logging are ignored.
     */
    private void logData(Object result)
    {
    	if (_posterType != APIPosterType.CONCURRENCY_LOCK &&
    			_posterType != APIPosterType.WATCHLIST_ADD &&
    			_posterType != APIPosterType.WATCHLIST_DELETE &&
    			_posterType != APIPosterType.WATCHLIST_DELETE_LAST_WATCHED &&
    			_posterType != APIPosterType.WATCHLIST_GET &&
    			_posterType != APIPosterType.WATCHLIST_REORDER &&
    			_posterType != APIPosterType.PLAY_POSITION &&
    			_posterType != APIPosterType.KEEP_ALIVE)
    	{
    		try {
	    		LoggingHelperBell.log(new LogInfo()
	    			.addLevel(_status == STATUS_SUCCESS ? LogInfo.Levels.log : LogInfo.Levels.error)
	    			.addDump(mStatusResponse + " " + (result != null ? result.toString() : ""))
	    			.addMessage(_posterType.name())
	    			.addURL(mUrl));
    		}
			catch (Exception e) {}
    	}
    }
    
    /**
     * Meaningful only after onPostExecute; before then it may still be STATUS_UNKNOWN or a failure
     * code set in the background.
     */
    public int getResponseStatus() {
        return _status;
    }

}
