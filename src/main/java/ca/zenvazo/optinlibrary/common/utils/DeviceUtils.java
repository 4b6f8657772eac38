/*
 * Reads device identity data from Android system services: the secure ANDROID_ID setting, the SIM
 * line number and the SIM state. getPhoneNumber attempts the line-number read only when the
 * runtime permission model allows it. It turns its own failure cases (permission gate, missing or
 * blank number, unknown package) into a logged null instead of throwing.
 */
package ca.zenvazo.optinlibrary.common.utils;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class DeviceUtils {

    @NonNull
    public static String getUniqueDeviceId(@NonNull final Context context) {
        // Read directly from the secure settings table, with no caching or fallback.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Gets the subscriber phone number, digits only, or null if it cannot be retrieved.
     */
    @Nullable
    public static String getPhoneNumber(@NonNull final Application application) {
        LogUtils.LOGD("ContentValues", "getPhoneNumberFromDevice() called with: application = [" + application + "]");
        try {
            final PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            final int targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
            final int deviceOSVersion = Build.VERSION.SDK_INT;
            // The read goes ahead when the permission is granted or when the device or the target
            // SDK is below 23. A device on 22 with target 26 proceeds without the grant, while
            // device 26 with target 26 and no grant throws below and returns null.
            final boolean havePermission = ContextCompat.checkSelfPermission(application, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            LogUtils.LOGW("ContentValues", "getPhoneNumberFromDevice:"
                    + "\n\thavePermission = [" + havePermission + "]"
                    + "\n\ttargetSdkVersion = [" + targetSdkVersion + "]"
                    + "\n\tdeviceOSVersion = [" + deviceOSVersion + "]");

            //If have permission Or  using old device OS or targeting SDK below 23 -> continue with code ..
            if (havePermission || (!(deviceOSVersion >= 23 && targetSdkVersion >= 23))) {
                final TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);

                final String number = tm.getLine1Number();
                // A null line number is turned into an exception so it shares the logged-null exit
                // in the catch block.
                if (number == null) throw new NullPointerException("Phone number retrieved is null");
                LogUtils.LOGW("ContentValues", "getPhoneNumberFromDevice: getLine1Number from TELEPHONY_SERVICE = [" + number + "]");

                // Every non-digit is stripped, so "+1 (234) 567-8900" becomes "12345678900"; a
                // value made only of symbols ends up empty and is rejected below.
                final String phoneNumber = number.replaceAll("[^\\d]", "");
                LogUtils.LOGW("ContentValues", "getPhoneNumberFromDevice: phoneNumber = [" + phoneNumber + "]");
                if (TextUtils.isEmpty(phoneNumber))
                    throw new NullPointerException("Phone number is blank");
                return phoneNumber;
            } else {
                throw new IllegalStateException("Cannot retrieve phone number from device.");
            }

        } catch (final IllegalStateException | NullPointerException | PackageManager.NameNotFoundException e) {
            LogUtils.LOGE("ContentValues", "getPhoneNumberFromDevice: " + e.getMessage(), e);
        }

        return null;
    }

    public static boolean isSimCardReady(@NonNull final Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // True only for SIM_STATE_READY; an absent, locked or otherwise unready SIM returns false.
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

}
