package ca.valdetro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import ca.valdetro.interfaces.DataConnectionHelperListener;

import java.util.ArrayList;

/**
 * Process-wide watcher of the data connection. While at least one listener is registered, it
 * receives the connectivity broadcasts on the application context and tells every listener when
 * the connection is lost.
 */
public class DataConnectionHelper {
	private static DataConnectionHelper _sharedInstance = null;
	private final ArrayList<DataConnectionHelperListener> _listeners = new ArrayList<DataConnectionHelperListener>();
	private Context _context = null;

	private final BroadcastReceiver _connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The state current at registration arrives first as a sticky broadcast; only later
			// changes count. Switching networks is not a loss as long as another one is connected.
			if (isInitialStickyBroadcast() || TmnApplication.getNetworkStatus(context)) {
				return;
			}
			// A copy, so a listener may remove itself while being told.
			for (DataConnectionHelperListener listener : new ArrayList<DataConnectionHelperListener>(_listeners)) {
				listener.onConnectionLost(intent);
			}
		}
	};

	private DataConnectionHelper() {

	}

	public static synchronized DataConnectionHelper getSharedInstance() {
		if (_sharedInstance == null) {
			_sharedInstance = new DataConnectionHelper();
		}

		return _sharedInstance;
	}

	/**
	 * The first listener starts the watching. Adding the same listener twice has no effect.
	 */
	public synchronized void addListener(DataConnectionHelperListener listener) {
		if (listener == null || _listeners.contains(listener)) {
			return;
		}
		_listeners.add(listener);
		if (_context == null) {
			_context = TmnApplication.getContext().getApplicationContext();
			_context.registerReceiver(_connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	/**
	 * Removing the last listener stops the watching.
	 */
	public synchronized void removeListener(DataConnectionHelperListener listener) {
		_listeners.remove(listener);
		if (_listeners.isEmpty() && _context != null) {
			_context.unregisterReceiver(_connectivityReceiver);
			_context = null;
		}
	}
}
