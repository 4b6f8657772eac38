package ca.valdetro.widgets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ca.valdetro.interfaces.AuthorizationListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Web view of the sign-in and text pages.
 * 
 * The sign-in provider answers each step with a JSON page holding a "_type" key. Such a page is
 * handed to the AuthorizationListener with the page's cookies instead of being shown; any other
 * page is shown. Links to the URLs given to setLaunchInBrowserURLs open in the browser.
 */
public class SettingsWebView extends WebView
{

	public static final String TAG = "SettingsWebView";

	private static final int MAX_REDIRECTS = 10;

	private AuthorizationListener _authorizationListener = null;
	private ArrayList<String> _launchInBrowserURLs = new ArrayList<String>();
	private final Handler _mainHandler = new Handler(Looper.getMainLooper());

	public SettingsWebView(Context context)
	{
		super(context);
		init();
	}

	public SettingsWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new SettingsWebViewClient());
	}

	public void setAuthorizationListener(AuthorizationListener listener)
	{
		_authorizationListener = listener;
	}

	/**
	 * Links starting with one of these URLs open in the browser instead of in this view.
	 */
	public void setLaunchInBrowserURLs(ArrayList<String> urls)
	{
		_launchInBrowserURLs = urls;
	}

	/**
	 * Fetches the page off the main thread, following redirects and keeping their cookies for
	 * this view. Back on the main thread, a JSON page with a "_type" key goes to the listener with
	 * the cookies of its URL; any other page is shown. A failed fetch calls onAuthorizationError.
	 */
	public void loadUrlAndGrabHtml(final String url)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					URL pageUrl = new URL(url);
					HttpURLConnection connection;

					for(int redirects = 0; ; redirects++)
					{
						connection = (HttpURLConnection) pageUrl.openConnection();
						connection.setInstanceFollowRedirects(false);
						int code = connection.getResponseCode();
						keepCookies(pageUrl.toString(), connection);

						String location = connection.getHeaderField("Location");
						if(code < 300 || code >= 400 || null == location || MAX_REDIRECTS == redirects)
						{
							break;
						}
						connection.disconnect();
						pageUrl = new URL(pageUrl, location);
					}

					final String finalUrl = pageUrl.toString();
					final String body;
					try
					{
						body = read(connection.getInputStream());
					}
					finally
					{
						connection.disconnect();
					}

					final JSONObject response = readResponse(body);
					final String cookie = CookieManager.getInstance().getCookie(finalUrl);

					_mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if(null == response)
							{
								loadDataWithBaseURL(finalUrl, body, "text/html", "utf-8", finalUrl);
							}
							else if(null != _authorizationListener)
							{
								_authorizationListener.onResponse(response, cookie);
							}
						}
					});
				}
				catch(IOException e)
				{
					Log.e(TAG, "Could not load " + url + ": " + e);
					_mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if(null != _authorizationListener)
							{
								_authorizationListener.onAuthorizationError();
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Copies the Set-Cookie headers of a response into the web view cookies of its URL.
	 */
	private static void keepCookies(String url, HttpURLConnection connection)
	{
		CookieManager cookieManager = CookieManager.getInstance();

		for(int i = 0; null != connection.getHeaderField(i); i++)
		{
			if("Set-Cookie".equalsIgnoreCase(connection.getHeaderFieldKey(i)))
			{
				cookieManager.setCookie(url, connection.getHeaderField(i));
			}
		}
	}

	private static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;

		try
		{
			while((count = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, count);
			}
		}
		finally
		{
			in.close();
		}

		return out.toString("UTF-8");
	}

	/**
	 * Returns the page text as a JSON object when it is one with a "_type" key, otherwise null.
	 */
	private static JSONObject readResponse(String text)
	{
		try
		{
			Object value = new JSONTokener(text).nextValue();
			if(value instanceof JSONObject && ((JSONObject) value).has("_type"))
			{
				return (JSONObject) value;
			}
		}
		catch(JSONException e)
		{
			// Not JSON: an ordinary page.
		}

		return null;
	}

	private class SettingsWebViewClient extends WebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			for(String launchURL : _launchInBrowserURLs)
			{
				if(url.startsWith(launchURL))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
					return true;
				}
			}

			return false;
		}

		/**
		 * Pages the view reached by itself, such as the answer to the provider's login form, are
		 * read back as text and handed over like fetched ones.
		 */
		@Override
		public void onPageFinished(WebView view, final String url)
		{
			super.onPageFinished(view, url);

			if(null != _authorizationListener && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				evaluateJavascript("document.body ? document.body.innerText : ''", new ValueCallback<String>()
				{
					@Override
					public void onReceiveValue(String value)
					{
						// The value comes JSON-encoded: a quoted string.
						JSONObject response = null;
						try
						{
							Object text = new JSONTokener(value).nextValue();
							if(text instanceof String)
							{
								response = readResponse((String) text);
							}
						}
						catch(JSONException e)
						{
							// No text to read.
						}

						if(null != response && null != _authorizationListener)
						{
							_authorizationListener.onResponse(response, CookieManager.getInstance().getCookie(url));
						}
					}
				});
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			if(null != _authorizationListener)
			{
				_authorizationListener.onAuthorizationError();
			}
		}

	}

}
