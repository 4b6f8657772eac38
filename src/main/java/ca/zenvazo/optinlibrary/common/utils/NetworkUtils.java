package ca.zenvazo.optinlibrary.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

public final class NetworkUtils {

    @NonNull
    private static final String TAG = LogUtils.makeLogTag(NetworkUtils.class);

    /**
     * Setting holding the mobile data switch (1 = on). It has no public constant before API 26.
     */
    @NonNull
    private static final String SETTING_MOBILE_DATA = "mobile_data";

    /**
     * Whether the active network, of any type, is connected.
     */
    public static boolean haveNetworkConnection(@NonNull final Context context) {
        final NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Whether the active network is a connected Wi-Fi network.
     */
    public static boolean isWifiConnectionActive(@NonNull final Context context) {
        return isActiveNetworkOfType(context, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Whether the active network is a connected cellular network.
     */
    public static boolean isCellularConnectionActive(@NonNull final Context context) {
        return isActiveNetworkOfType(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Whether the user has mobile data switched on, whatever network is active now (a device on
     * Wi-Fi can still have it on). False when the state cannot be read.
     */
    public static boolean isCellularDataConnectionEnabled(@NonNull final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                return tm != null && tm.isDataEnabled();
            } catch (final SecurityException e) {
                LogUtils.LOGE(TAG, "isCellularDataConnectionEnabled: " + e.getMessage(), e);
                return false;
            }
        }

        final ContentResolver resolver = context.getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(resolver, SETTING_MOBILE_DATA, 0) == 1;
        }
        return Settings.Secure.getInt(resolver, SETTING_MOBILE_DATA, 0) == 1;
    }

    private static boolean isActiveNetworkOfType(@NonNull final Context context, final int type) {
        final NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == type;
    }

    @Nullable
    private static NetworkInfo getActiveNetworkInfo(@NonNull final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
    }

}
