package ca.zenvazo.optinlibrary;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.support.annotation.AnyThread;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import ca.zenvazo.optinlibrary.activities.OptInActivity;
import ca.zenvazo.optinlibrary.common.async.Holder;
import ca.zenvazo.optinlibrary.common.async.LoadingTask;
import ca.zenvazo.optinlibrary.common.network.requests.JsonRequest;
import ca.zenvazo.optinlibrary.common.network.requests.XmlRequest;
import ca.zenvazo.optinlibrary.common.utils.DeviceUtils;
import ca.zenvazo.optinlibrary.common.utils.LogUtils;
import ca.zenvazo.optinlibrary.config.OptInConfig;
import ca.zenvazo.optinlibrary.config.OptInConfig.FlowType;
import ca.zenvazo.optinlibrary.exceptions.InvalidDecisionStateException;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET;
import static android.net.NetworkCapabilities.TRANSPORT_CELLULAR;
import static android.net.NetworkCapabilities.TRANSPORT_WIFI;
import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.LOLLIPOP;
import static android.os.Build.VERSION_CODES.M;
import static ca.zenvazo.optinlibrary.OptIn.DecisionState.OPTED_IN;
import static ca.zenvazo.optinlibrary.OptIn.DecisionState.OPTED_OUT;
import static ca.zenvazo.optinlibrary.OptIn.DecisionState.UNDECIDED;
import static ca.zenvazo.optinlibrary.common.async.HandlerHelper.runOnBackgroundThread;
import static ca.zenvazo.optinlibrary.common.async.HandlerHelper.runOnUiThread;
import static ca.zenvazo.optinlibrary.common.network.NetworkRequestManager.addRequests;
import static ca.zenvazo.optinlibrary.common.network.NetworkRequestManager.init;
import static ca.zenvazo.optinlibrary.common.utils.DeviceUtils.getUniqueDeviceId;
import static ca.zenvazo.optinlibrary.common.utils.DeviceUtils.isSimCardReady;
import static ca.zenvazo.optinlibrary.common.utils.LogUtils.LOGD;
import static ca.zenvazo.optinlibrary.common.utils.LogUtils.LOGE;
import static ca.zenvazo.optinlibrary.common.utils.LogUtils.LOGI;
import static ca.zenvazo.optinlibrary.common.utils.LogUtils.LOGW;
import static ca.zenvazo.optinlibrary.common.utils.NetworkUtils.haveNetworkConnection;
import static ca.zenvazo.optinlibrary.common.utils.NetworkUtils.isCellularConnectionActive;
import static ca.zenvazo.optinlibrary.common.utils.NetworkUtils.isCellularDataConnectionEnabled;
import static ca.zenvazo.optinlibrary.common.utils.NetworkUtils.isWifiConnectionActive;
import static ca.zenvazo.optinlibrary.config.OptInConfig.FlowType.FREE;
import static ca.zenvazo.optinlibrary.helpers.PreferenceHelper.getLastDecisionState;
import static ca.zenvazo.optinlibrary.helpers.PreferenceHelper.getLastDecisionStateTimestamp;
import static ca.zenvazo.optinlibrary.helpers.PreferenceHelper.getSubId;
import static ca.zenvazo.optinlibrary.helpers.PreferenceHelper.resetLastDecisionState;
import static ca.zenvazo.optinlibrary.helpers.PreferenceHelper.setLastDecisionState;
import static ca.zenvazo.optinlibrary.helpers.PreferenceHelper.setSubId;
import static ca.zenvazo.optinlibrary.network.NetworkRequestBuilder.getBispRequest;
import static ca.zenvazo.optinlibrary.network.NetworkRequestBuilder.getDecisionStateRequest;
import static ca.zenvazo.optinlibrary.network.NetworkRequestBuilder.postDecisionStateRequest;

public final class OptIn {

    @NonNull
    private static final String TAG = LogUtils.makeLogTag(OptIn.class);

    /**
     * 24 h * 60 min * 60 s * 1000 ms = 86,400,000.
     */
    @IntRange(from = 0)
    public static final long TOTAL_MS_IN_24HRS = 86400000;

    /**
     * Results with any other request code are ignored by onActivityResult.
     */
    private static final int REQUEST_CODE = 256;

    @NonNull
    public static OptIn getInstance() {
        return LazyLoader.INSTANCE;
    }

    /**
     * The holder class is initialized only on the first getInstance() call, and JVM class
     * initialization creates exactly one instance even when several threads call it.
     */
    private static final class LazyLoader {

        @NonNull
        private static final OptIn INSTANCE = new OptIn();
    }

    public enum DecisionState {

        /**
         * Each wire string equals the constant's name, and this string is what from() matches and
         * what the POST body carries.
         */
        OPTED_IN("OPTED_IN"), OPTED_OUT("OPTED_OUT"), NOT_APPROPRIATE("NOT_APPROPRIATE"),
        UNDECIDED("UNDECIDED");

        @NonNull
        final String mDecisionState;

        DecisionState(@NonNull final String decisionState) {
            mDecisionState = decisionState;
        }

        @NonNull
        @Override
        public final String toString() {
            return mDecisionState;
        }

        /**
         * Convert a String value to a suitable decision state.
         *
         * @param decisionStateString A decision state represented as a string.
         *
         * @return A suitable decision state.
         *
         * @throws InvalidDecisionStateException if no decision state matches the given string.
         */
        @NonNull
        public static DecisionState from(@NonNull final String decisionStateString)
            throws InvalidDecisionStateException {

            // The match ignores case, so "opted_in" gives OPTED_IN. A null argument matches
            // nothing and ends in the exception below.
            for (DecisionState decisionState : DecisionState.values()) {
                if (decisionState.toString().equalsIgnoreCase(decisionStateString)) {
                    return decisionState;
                }
            }

            throw new InvalidDecisionStateException(
                "Failed to convert string value \"" + decisionStateString + "\" to a suitable "
                    + "DecisionState");
        }
    }

    /**
     * Callback handler for all operations related to OptIn.
     */
    public interface OptInListener {

        /**
         * Called when an OptIn activity is being displayed.
         */
        @UiThread
        void onOptInActivityOpened();

        /**
         * Called once {@link #getDecisionState(Activity, String, OptInListener)} has completed.
         *
         * @param decisionState Contains an appropriate decision state based on the outcome of
         *                      {@link #getDecisionState(Activity, String, OptInListener)}.
         */
        @UiThread
        void onDecisionStateResponse(@NonNull DecisionState decisionState);
    }

    /**
     * Used to lock the thread down until the background thread has updated the decision state.
     */
    @Nullable
    private CountDownLatch mWaitForLoadingTaskCountDownLatch;

    /**
     * {@code LoadingTask.LoadingTaskListener} implemented to handle all callbacks from background
     * task.
     */
    @NonNull
    private final LoadingTask.LoadingTaskListener mLoadingTaskListener = new LoadingTask
        .LoadingTaskListener() {

        @Override
        @WorkerThread
        public final Void onTaskStarted(@NonNull final LoadingTask task) {
            LOGD(TAG, "onTaskStarted() called with: task = [" + task + "]");

            // Make sure there is a network connection.
            if (!haveNetworkConnection(task.getApplication())) {
                // The task is cancelled first and the error is then delivered on the UI thread.
                // The isCancelled() checks below depend on this cancel being visible right away.
                task.cancel(true);
                runOnUiThread(new Runnable() {
                    @Override
                    @UiThread
                    public void run() {
                        onTaskError(task, new IllegalStateException("No network connection"));
                    }
                });
            }

            // Make sure OptInConfig is not null.
            if (!task.isCancelled() && mConfig == null) {
                task.cancel(true);
                runOnUiThread(new Runnable() {
                    @Override
                    @UiThread
                    public void run() {
                        onTaskError(task, new IllegalStateException("Config is null"));
                    }
                });
            }

            // Void requires null as the return value. Any failure above has already scheduled its
            // own onTaskError.
            if (task.isCancelled()) {
                return null;
            }

            // Determine the identifier needed for the /GET call:
            // use the cached subId if there is one;
            // otherwise, if wifi is active, fetch the mdn value from this device;
            // if no mdn is available, fetch the subId2 value from the remote bisp link.
            String subId = null;
            // This clears the mdn left by an earlier run, so it can't leak into this run's GET or
            // into a later postDecisionStateToRemote, which reads this holder.
            mPhoneNumberHolder.set(null);
            final String cachedSubId = getSubId(task.getApplication());
            // A cached subId takes priority. In that case mPhoneNumberHolder stays null, so the
            // GET and a later POST send subId2 instead of mdn.
            if (cachedSubId != null) {
                subId = cachedSubId;
            }
            else {
                // if wifi is active, get the mdn from this device.
                if (isWifiConnectionActive(task.getApplication())) {
                    mPhoneNumberHolder.set(DeviceUtils.getPhoneNumber(task.getApplication()));
                }

                // mdn wasn't set, so fetch subId from the remote bisp link.
                if (mPhoneNumberHolder.get() == null) {
                    subId = getSubIdFromRemoteBisp(task.getApplication());
                }
            }

            // At least one of mdn or subId must be present here.
            // getDecisionStateFromRemoteInternal relies on this, because it sends subId2 whenever
            // mdn is null.
            if (mPhoneNumberHolder.get() == null && subId == null) {
                task.cancel(true);
                runOnUiThread(new Runnable() {
                    @Override
                    @UiThread
                    public void run() {
                        onTaskError(task, new IllegalStateException("Do not have a valid subId or "
                            + "mdn # needed to make /GET call to determine decision state."));
                    }
                });
            }

            // Cache the subId in preferences, then determine the decision state.
            if (!task.isCancelled()) {

                // Save subID. Will be used for calling /POST.
                setSubId(task.getApplication(), subId);

                // verify when the last decision state was saved in preferences.
                final long timeStampMs = System.currentTimeMillis();
                final long lastDecisionStateTimestamp =
                    getLastDecisionStateTimestamp(task.getApplication());
                // The expiry window is the configured number of days times TOTAL_MS_IN_24HRS, and
                // because that constant is a long the product is computed in long arithmetic. For
                // example, 30 days gives 30 * 86,400,000 = 2,592,000,000 ms, which is past the int
                // range.
                final long deltaTimeStamp = timeStampMs - lastDecisionStateTimestamp;
                final long expiryDaysMs =
                    mConfig.getDecisionStateExpiryDays() * TOTAL_MS_IN_24HRS;

                // reset last decision state once it has expired.
                if (deltaTimeStamp >= expiryDaysMs) {
                    LOGD(TAG, "onTaskStarted: deltaTimestamp[" + deltaTimeStamp + "] > expiryDaysMs"
                        + "[" + expiryDaysMs + "]");
                    resetLastDecisionState(task.getApplication());
                }

                // Set the decision state based on the last outcome. If the user's last decision 
                // state was UNDECIDED, then check with remote server to determine which decision
                // state to provide to OptInListener when needed.
                DecisionState decisionState = getLastDecisionState(task.getApplication());
                // The remote GET is made only when the saved state is UNDECIDED. Any other saved
                // state is used as is, with no network call for the decision.
                if (decisionState == DecisionState.UNDECIDED) {
                    decisionState = getDecisionStateFromRemoteInternal(task.getApplication(),
                        mPhoneNumberHolder.get(), subId);
                    mDecisionStateHolder.set(decisionState);
                }
                else {
                    mDecisionStateHolder.set(decisionState);
                }

                LOGD(TAG, "onTaskStarted: mDecisionStateHolder set to = [" + mDecisionStateHolder
                    .get() + "]");
            }

            return null;
        }

        @Override
        @UiThread
        public final void onTaskFinished(@NonNull final LoadingTask task) {
            LOGD(TAG, "onTaskFinished() called with: task = [" + task + "]");

            // Task has completed execution; unblock the waiting thread.
            if (mWaitForLoadingTaskCountDownLatch != null) {
                mWaitForLoadingTaskCountDownLatch.countDown();
            }
        }

        @Override
        @UiThread
        public final void onTaskError(
            @NonNull final LoadingTask task,
            @NonNull final Throwable reason) {
            LOGE(TAG, "onTaskError() called with: task = [" + task + "], reason = [" + reason + "]");
            // Every task failure, including a timeout, overrides the holder with NOT_APPROPRIATE
            // before the waiting thread is released.
            mDecisionStateHolder.set(DecisionState.NOT_APPROPRIATE);

            // notify to continue code execution.
            if (mWaitForLoadingTaskCountDownLatch != null) {
                mWaitForLoadingTaskCountDownLatch.countDown();
            }
        }

        @Override
        @UiThread
        public final void onTaskTimedOut(@NonNull final LoadingTask task) {
            // A timeout is reported the same way as any other task error.
            onTaskError(task, new Throwable("Timed out"));
        }
    };

    /**
     * The default is NOT_APPROPRIATE. Being on the singleton, this holder is shared by every
     * getDecisionState call and by onActivityResult.
     */
    @NonNull
    Holder<DecisionState> mDecisionStateHolder = new Holder<>(DecisionState.NOT_APPROPRIATE);

    @NonNull
    private final Holder<String> mPhoneNumberHolder = new Holder<>(null);

    @NonNull
    private OptInListener mOptInListenerCallback;

    /**
     * Stores an OptInConfig instance to be referenced when displayed an OptInActivity.
     */
    private OptInConfig mConfig;

    /**
     * Holds the reference to the current request being made to determine the decision state.
     */
    @Nullable
    private JsonRequest mGetDecisionStateRequest;

    /**
     * Holds the reference to the current request being made to determine the subId2 value.
     */
    @Nullable
    private XmlRequest mGetBispRequest;

    /**
     * Latch of the bisp or decision-state request in flight, released when that request is
     * cancelled.
     */
    @Nullable
    private volatile CountDownLatch mWaitForNetworkResponseCountDownLatch;

    /**
     * Network request kept registered while the process is bound to its network.
     */
    @Nullable
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    /**
     * The only instance is the one returned by getInstance().
     */
    private OptIn() {
    }

    /**
     * Method that will be called when its host activity's {@link android.app.Activity#onStop()}
     * method is called. Use this method if the calling activity is to be killed while this library
     * is performing async/parallel events.
     */
    @UiThread
    public final void onActivityStop() {
        LOGD(TAG, "onActivityStop() called");

        // Cancel all requests as no longer need any of their values.
        if (mGetDecisionStateRequest != null) {
            LOGD(TAG, "onActivityStop: Cancelling getDecisionStateRequest");
            // The field is nulled so that a second onActivityStop skips the cancel.
            mGetDecisionStateRequest.cancel();
            mGetDecisionStateRequest = null;
        }

        if (mGetBispRequest != null) {
            LOGD(TAG, "onActivityStop: Cancelling getBispRequest");
            mGetBispRequest.cancel();
            mGetBispRequest = null;
        }

        // A cancelled request delivers no callback, so release the worker waiting on it.
        if (mWaitForNetworkResponseCountDownLatch != null) {
            mWaitForNetworkResponseCountDownLatch.countDown();
        }
    }

    /**
     * Set the given {@code OptInConfig}.
     *
     * @param config An instance of {@code OptInConfig} to set for later use in this library.
     */
    public final synchronized void setConfig(@NonNull final OptInConfig config) {
        LOGD(TAG, "setConfig() called with: config = [" + config + "]");
        // This method locks the same monitor as getDecisionState, so a config set before a call is
        // seen by that call's checks.
        mConfig = config;
    }

    /**
     * Get the user's latest decision state. If a round trip to the remote server determines that
     * an opt-in is necessary, then this method will launch an OptInActivity.
     *
     * @param activity An Activity instance that is used to launch the OptInActivity if needed.
     * @param bduName A string that represents the user's BDU. When the flow type is TVE, it must
     *                be one of the affiliate BDUs of the config to proceed.
     * @param listener An OptInListener to notify when the decision state has been retrieved.
     */
    @AnyThread
    public final synchronized void getDecisionState(
        @NonNull final Activity activity,
        @Nullable final String bduName,
        @NonNull final OptInListener listener) {
        LOGD(TAG, "getDecisionState() called with: activity = [" + activity + "], bduName = ["
            + bduName + "], callback = [" + listener + "]");
        mOptInListenerCallback = listener;

        // Make sure OptInConfig is not null. If it is, then it is assumed getInstance() was called,
        // but the developer failed to call setConfig().
        if (mConfig == null) {
            LOGE(TAG, "getDecisionState: Configuration is null; did you forget to call setConfig"
                + "()?");
            runOnUiThread(new Runnable() {
                @Override
                @UiThread
                public void run() {
                    listener.onDecisionStateResponse(DecisionState.NOT_APPROPRIATE);
                }
            });
        }

        // For the TVE flow, make sure that the provided bduName exists in the list of affiliate
        // bdus expected for this application.
        else if (mConfig.getFlowType() == FlowType.TVE &&
            (TextUtils.isEmpty(bduName) || !mConfig.isAffiliateBDU(bduName))) {
            LOGW(TAG, "getDecisionState: Provided bduName = [" + bduName + "] does not exist in " +
                "affiliateBDUs; Returning = [" + DecisionState.NOT_APPROPRIATE + "]");
            runOnUiThread(new Runnable() {
                @Override
                @UiThread
                public void run() {
                    listener.onDecisionStateResponse(DecisionState.NOT_APPROPRIATE);
                }
            });
        }

        // Perform all background logic.
        else {
            // The method returns right away. The synchronized lock covers only the checks above,
            // not this background work.
            runOnBackgroundThread(new Runnable() {
                @Override
                @WorkerThread
                public void run() {
                    Application application = activity.getApplication();
                    // The request manager must be initialized before the task adds any request.
                    init(application, mConfig.getConnectionTimeoutMs());

                    // Create loading task and wait for it to complete before continuing logic.
                    mWaitForLoadingTaskCountDownLatch = new CountDownLatch(1);
                    LoadingTask.execute(application, mConfig.getConnectionTimeoutMs(),
                        mLoadingTaskListener);
                    try {
                        // If interrupted, execution carries on with whatever mDecisionStateHolder
                        // holds at that moment.
                        mWaitForLoadingTaskCountDownLatch.await();
                    } catch (InterruptedException e) {
                        LOGE(TAG, "getDecisionState: Interrupted while waiting for task to " +
                            "complete", e);
                    }

                    // Check if we need to activate an OptInActivity, and if so, block until a
                    // result has been obtained from it.
                    if (mDecisionStateHolder.get() == DecisionState.UNDECIDED) {

                        // The latch is created before the activity starts, so that
                        // onActivityResult can find it and release this thread.
                        mWaitForActivityResultCountDownLatch = new CountDownLatch(1);
                        Intent intent = new Intent(activity, OptInActivity.class);
                        intent.putExtra("OptInActivity.OPTIN_CONFIG", mConfig);
                        // The host activity must pass this result back through onActivityResult
                        // with REQUEST_CODE, or the thread stays blocked on the latch above.
                        activity.startActivityForResult(intent, REQUEST_CODE);

                        // Notify the listener that the OptInActivity has been opened.
                        runOnUiThread(new Runnable() {
                            @Override
                            @UiThread
                            public void run() {
                                // This uses the listener field, which holds the listener from the
                                // most recent getDecisionState call. The final response below uses
                                // the listener captured for this call.
                                mOptInListenerCallback.onOptInActivityOpened();
                            }
                        });

                        // Block until an activity result has been returned.
                        try {
                            mWaitForActivityResultCountDownLatch.await();
                        } catch (InterruptedException e) {
                            LOGE(TAG, "getDecisionState: Interrupted while waiting for activity " +
                                "result to complete", e);
                            // Only an interrupt during this wait forces NOT_APPROPRIATE. An
                            // interrupt during the task wait leaves the holder unchanged.
                            mDecisionStateHolder.set(DecisionState.NOT_APPROPRIATE);
                        }
                    }

                    // Notify the listener of the new decision state.
                    runOnUiThread(new Runnable() {
                        @Override
                        @UiThread
                        public void run() {

                            // The holder is read on the UI thread when the result is delivered,
                            // not when it was set.
                            DecisionState decisionState = mDecisionStateHolder.get();
                            LOGD(TAG, "getDecisionState: Returning = [" + decisionState + "]");
                            listener.onDecisionStateResponse(decisionState);
                        }
                    });
                }
            });
        }
    }

    /**
     * Fetch the subId2 value by calling the remote bispUrl over a cellular connection. If wifi is
     * active, the process is switched to cellular for the request and back to wifi afterwards.
     *
     * @param application An application instance, required to check and switch network state.
     *
     * @return If a value is retrieved from the remote host_url bisp link, then return it, 
     * otherwise return null.
     */
    @Nullable
    @WorkerThread
    private String getSubIdFromRemoteBisp(@NonNull final Application application) {
        LOGD(TAG, "getSubIdFromRemoteBisp() called with: application = [" + application + "]");

        // This flag records whether the network was switched, so that it is switched back to wifi
        // only in that case.
        boolean isSwitchedToCellular = false;
        // Over wifi, the request is made only after switching to cellular, which needs API 21+, a
        // ready SIM and cellular data enabled. If cellular is already active, the request is made
        // on the current network.
        if (isWifiConnectionActive(application)) {
            // Switching to cellular requires API 21+, otherwise prevent making call and return
            // null.
            if (SDK_INT < LOLLIPOP) {
                LOGD(TAG, "getSubIdFromRemoteBisp: Failed to switch to cellular data " +
                    "connection; Device version does not allow switching.");
                return null;
            }
            else {
                // Prevent requesting to switch from wifi to cellular if the SIM card is not ready.
                if (!isSimCardReady(application)) {
                    LOGE(TAG, "getSubIdFromRemoteBisp: Cannot request to switch when device's " +
                        "SIM card is not ready.");
                    return null;
                }

                // Prevent requesting to switch from wifi to cellular when cellular data is
                // disabled, otherwise we'll never switch to cellular transport type.
                if (!isCellularDataConnectionEnabled(application)) {
                    LOGE(TAG, "getSubIdFromRemoteBisp: Cannot request to switch when cellular " +
                        "data connection is not enabled.");
                    return null;
                }

                // Switch from wifi to cellular.
                isSwitchedToCellular = switchNetworkTransportType(application,
                    TRANSPORT_CELLULAR);
                if (!isSwitchedToCellular) {
                    LOGD(TAG, "getSubIdFromRemoteBisp: Failed to switch to cellular data " +
                        "connecton");
                    return null;
                }
            }
        }
        else if (!isCellularConnectionActive(application)) {
            LOGE(TAG, "getSubIdFromRemoteBisp: Cellular data connection is not active network " +
                "connection.");
            return null;
        }

        // Setup count down latch to wait for network response.
        // Use volley to make a request to the bisp link and get its response.
        final CountDownLatch waitForNetworkResponse = new CountDownLatch(1);
        mWaitForNetworkResponseCountDownLatch = waitForNetworkResponse;
        final Holder<String> subIdHolder = new Holder<>(null);
        // The request is kept in a field so that onActivityStop can cancel it.
        mGetBispRequest = getBispRequest(mConfig.getBispUrl(), new Listener<String>() {
            @Override
            @UiThread
            public void onResponse(@NonNull final String responseSubId) {
                LOGD(TAG, "getSubIdFromRemoteBisp: Request went successfully. Response = [" +
                    responseSubId + "]");
                subIdHolder.set(responseSubId);
                waitForNetworkResponse.countDown();
            }
        }, new ErrorListener() {
            @Override
            @UiThread
            public void onErrorResponse(@NonNull final VolleyError error) {
                LOGD(TAG, "getSubIdFromRemoteBisp: Error response from server = [" + error
                    .getMessage() + "]", error);
                // An error leaves subIdHolder null, so the method returns null and the caller
                // moves on to its missing-identifier check.
                waitForNetworkResponse.countDown();
            }
        });

        // Set the bisp request for execution.
        addRequests(mGetBispRequest);

        // Wait until the response has been retrieved.
        try {
            waitForNetworkResponse.await();
        } catch (InterruptedException e) {
            LOGE(TAG, "getSubIdFromRemoteBisp: Interrupted while waiting for network call to " +
                "complete", e);
        }

        // Once done, then set the transport back to wifi if we changed it during this request.
        if (isSwitchedToCellular && SDK_INT >= LOLLIPOP) {
            // The switch-back result is only logged. It does not change the subId returned.
            boolean isSwitchedToWifi = switchNetworkTransportType(application, TRANSPORT_WIFI);
            LOGD(TAG, "getSubIdFromRemoteBisp: Switching back to wifi = [" + isSwitchedToWifi +
                "]");
        }

        // Return the subId, otherwise return null if no subId was found.
        String subId = subIdHolder.get();
        LOGD(TAG, "getSubIdFromRemoteBisp: Returning = [" + subId + "]");
        return subId;
    }

    @TargetApi(LOLLIPOP)
    @WorkerThread
    private boolean switchNetworkTransportType(
        @NonNull final Application application,
        final int transportType) {
        LOGD(TAG, "switchNetworkTransportType() called with: application = [" + application + "],"
            + " transportType = [" + transportType + "]");

        // Switch to the desired transport type.
        final Holder<Boolean> isSwitchedHolder = new Holder<>(false);
        final CountDownLatch waitForSwitch = new CountDownLatch(1);
        try {
            final ConnectivityManager connectivityManager = ((ConnectivityManager) application
                .getSystemService(Context.CONNECTIVITY_SERVICE));
            final NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NET_CAPABILITY_INTERNET)
                .addTransportType(transportType)
                .build();
            // The request asks for a network with internet capability on the given transport. The
            // result is passed back through the latch once onAvailable runs.
            final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull final Network network) {
                    LOGD(TAG, "onAvailable() called with: network = [" + network + "]");
                    try {
                        boolean isSwitched;
                        // API 23+ uses bindProcessToNetwork, and API 21 and 22 use the older
                        // static setProcessDefaultNetwork. Either one routes the whole process's
                        // traffic, including later requests, over the chosen network.
                        if (SDK_INT >= M) {
                            LOGD(TAG, "switchNetworkTransportType: Calling bindProcessToNetwork()");
                            isSwitched = connectivityManager.bindProcessToNetwork(network);
                        }
                        else if (SDK_INT >= LOLLIPOP) {
                            LOGD(TAG, "switchNetworkTransportType: Calling " +
                                "setProcessDefaultNetwork()");
                            isSwitched = ConnectivityManager.setProcessDefaultNetwork(network);
                        }
                        else {
                            LOGW(TAG, "switchNetworkTransportType: Cannot switch network " +
                                "transport type");
                            isSwitched = false;
                        }
                        isSwitchedHolder.set(isSwitched);
                    } catch (IllegalStateException e) {
                        LOGE(TAG, "switchNetworkTransportType: " + e.getMessage(), e);
                        isSwitchedHolder.set(false);
                    }
                    waitForSwitch.countDown();
                }
            };
            connectivityManager.requestNetwork(request, callback);
            boolean isAvailable = false;
            try {
                isAvailable = waitForSwitch.await(mConfig.getConnectionTimeoutMs(),
                    TimeUnit.MILLISECONDS);
            } finally {
                // Also on interrupt: the loading task's own timeout cancels this thread first.
                if (isAvailable && isSwitchedHolder.get()) {
                    // Release the previous request only once the process is bound elsewhere.
                    if (mNetworkCallback != null) {
                        connectivityManager.unregisterNetworkCallback(mNetworkCallback);
                    }
                    mNetworkCallback = callback;
                }
                else {
                    connectivityManager.unregisterNetworkCallback(callback);
                }
            }
        } catch (IllegalArgumentException e) {
            LOGE(TAG, "switchNetworkTransportType: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            LOGE(TAG, "switchNetworkTransportType: Interrupted while waiting for network switch "
                + "to [" + transportType + "] to complete", e);
        }

        // The result stays false unless onAvailable ran and the bind call succeeded.
        boolean isSwitched = isSwitchedHolder.get();
        LOGI(TAG, "switchNetworkTransportType: Returning = [" + isSwitched + "]");
        return isSwitched;
    }

    /**
     * Performs a network call to determine what the current decision state is for the provided
     * user. This decision state is required to determine whether an opt-in activity should be
     * launched or not.
     *
     * @param application An application instance, required to build the url with the uuid value.
     * @param mdn A mobile directory number that is fetched from the local device to be used in the
     *            get decision state request. Can be null if {@code subId} is not null.
     * @param subId A subId when provided, is used instead of a mdn. Can be null if {@code mdn} is
     *              not null.
     *
     * @return The decision state returned by the remote server, or NOT_APPROPRIATE if the request
     *         failed.
     */
    @NonNull
    @WorkerThread
    private DecisionState getDecisionStateFromRemoteInternal(
        @NonNull final Application application,
        @Nullable final String mdn,
        @Nullable final String subId) {
        LOGD(TAG, "getDecisionStateFromRemote() called with: application = [" + application + "]");

        // Build url used to determine the decision state.
        // the url should look similar to:
        // decisionStateUrl?userUUID=deviceUUID&subId2=someValue or mdn=someValue
        StringBuilder builder = new StringBuilder();
        // The URL is decisionStateUrl?userUUID=<device id>&mdn=<mdn>, or &subId2=<subId> when mdn
        // is null. mdn always takes precedence.
        builder.append(mConfig.getDecisionStateUrl())
            .append("?userUUID=")
            .append(getUniqueDeviceId(application))
            .append(mdn != null ? "&mdn=" + Uri.encode(mdn) : "&subId2=" + Uri.encode(subId));

        String url = builder.toString();
        LOGD(TAG, "getDecisionStateFromRemote: url = [" + url + "]");

        // Set the countdown latch and decision state to handle automatically decrementing and
        // returning decision state based on server's response. NOT_APPROPRIATE is set here in
        // case the request fails.
        final CountDownLatch waitForNetworkResponse = new CountDownLatch(1);
        // NOT_APPROPRIATE is the result if the error listener fires, since only onResponse
        // replaces it.
        final Holder<DecisionState> decisionStateHolder = new Holder<>(DecisionState.NOT_APPROPRIATE);
        mWaitForNetworkResponseCountDownLatch = waitForNetworkResponse;
        // The request is kept in a field so that onActivityStop can cancel it.
        mGetDecisionStateRequest = getDecisionStateRequest(url, mConfig.getAuthToken(),
            new Listener<DecisionState>() {
                @Override
                @UiThread
                public void onResponse(@NonNull final DecisionState decisionState) {
                    LOGD(TAG, "getDecisionStateFromRemote: Request went successfully. Response = " +
                        "[" + decisionState + "]");
                    decisionStateHolder.set(decisionState);

                    // If the flow type is FREE, and a decision state other than OPTED_IN comes
                    // back from server, then we must switch the decision state to UNDECIDED so
                    // that the user is asked again.
                    if (mConfig.getFlowType() == FREE && decisionState != OPTED_IN) {

                        LOGD(TAG, "getDecisionStateFromRemote: flowType = [" + FREE + "] and "
                            + "decisionState = [" + decisionState + "]; switching decisionState ="
                            + " [" + UNDECIDED + "]");
                        decisionStateHolder.set(UNDECIDED);
                    }

                    // Save the last decision state in preferences.
                    else if (decisionState == OPTED_IN || decisionState == OPTED_OUT) {
                        setLastDecisionState(application, decisionState);
                    }
                    waitForNetworkResponse.countDown();
                }
            }, new ErrorListener() {
                @Override
                @UiThread
                public void onErrorResponse(@NonNull final VolleyError error) {
                    LOGD(TAG, "getDecisionStateFromRemote: Error response from server = [" +
                        error.getMessage() + "]", error);
                    waitForNetworkResponse.countDown();
                }
            });
        addRequests(mGetDecisionStateRequest);

        // Block code execution until a response has been received.
        try {
            waitForNetworkResponse.await();
        } catch (InterruptedException e) {
            LOGE(TAG, "getDecisionStateFromRemote: Interrupted while waiting for network call to "
                + "complete", e);
        }

        // Return the obtained decision state.
        DecisionState decisionState = decisionStateHolder.get();
        LOGD(TAG, "getDecisionStateFromRemote: Returning = [" + decisionState + "]");
        return decisionState;
    }

    /**
     * Not available in this build type; use
     * {@link OptIn#getDecisionState(Activity, String, OptInListener)} instead.
     *
     * @param application An application instance.
     * @param mdn A mobile directory number.
     *
     * @throws IllegalStateException always.
     */
    @NonNull
    @WorkerThread
    public final DecisionState getDecisionStateFromRemote(
        @NonNull final Application application,
        @Nullable final String mdn) {
        // This method always throws. Decisions are fetched only through getDecisionState.
        throw new IllegalStateException("Cannot call this method for this build type");
    }

    /**
     * Calls the {@code mConfig.getDecisionStateUrl()} in order to update the decision state for
     * the current user.
     *
     * @param context A context instance, requried to get an application instance for preference
     *                saving and deviceUUID fetching.
     * @param mdn A mobile directory number; when null, the cached subId is sent instead.
     * @param decisionState A decision state to be posted to remote server.
     *
     * @return A boolean set to true if the decision state has been posted successfully.
     */
    @WorkerThread
    private boolean postDecisionStateToRemoteInternal(
        @NonNull final Context context,
        @Nullable final String mdn,
        @NonNull final DecisionState decisionState) {

        // Fetch url and auth token, required to build the request.
        String decisionStateUrl = mConfig.getDecisionStateUrl();
        String authToken = mConfig.getAuthToken();

        // The free flow keeps the decision state locally even if posting fails.
        boolean isFlowTypeFree = (mConfig.getFlowType() == FREE);

        // Fetch the cached subId to provide to server for reference.
        String subId = getSubId(context);

        // Set the post result holder.
        final AtomicBoolean postResult = new AtomicBoolean(false);

        // Update remote server with the current decision state, in up to 3 attempts.
        JsonObject jsonBody = new JsonObject();
        // The body holds userUUID, then mdn or subId2, and the decision state's wire string, for
        // example "decisionState":"OPTED_OUT".
        jsonBody.addProperty("userUUID", getUniqueDeviceId(context));
        if (mdn != null) {
            jsonBody.addProperty("mdn", mdn);
        }
        else {
            jsonBody.addProperty("subId2", subId);
        }


        jsonBody.addProperty("decisionState", decisionState.toString());
        String jsonBodyString = jsonBody.toString();
        LOGD(TAG, "postDecisionStateToRemote: url = [" + decisionStateUrl + "], body = [" +
            jsonBodyString + "]");
        // There are at most 3 attempts, run back to back with no delay. Only the error listener
        // sets attemptRetry, which asks for another attempt.
        for (int i = 1; i <= 3; ++i) {
            final AtomicBoolean attemptRetry = new AtomicBoolean(false);
            LOGW(TAG, "postDecisionStateToRemote: Attempting " + i + " of 3");

            final CountDownLatch waitForNetworkResponse = new CountDownLatch(1);
            addRequests(postDecisionStateRequest(decisionStateUrl, jsonBodyString, authToken,
                new Listener<Void>() {
                    @Override
                    @UiThread
                    public void onResponse(@NonNull Void response) {
                        LOGD(TAG, "postDecisionStateToRemote: Request went successfully");
                        // A successful POST also saves the state locally, whatever the flow type.
                        setLastDecisionState(context, decisionState);
                        postResult.set(true);
                        waitForNetworkResponse.countDown();
                    }
                }, new ErrorListener() {
                    @Override
                    @UiThread
                    public void onErrorResponse(@NonNull final VolleyError error) {
                        LOGD(TAG, "postDecisionStateToRemote: Error response from server = [" +
                            error.getMessage() + "]", error);
                        attemptRetry.set(true);
                        waitForNetworkResponse.countDown();
                    }
                }));
            try {
                waitForNetworkResponse.await();
            } catch (InterruptedException e) {
                LOGE(TAG, "getDecisionStateFromRemote: Interrupted while waiting for network " +
                    "call to complete", e);
            }

            // If attemptRetry is false, then post request was successful and we can break from
            // loop.
            if (!attemptRetry.get()) {
                LOGD(TAG, "postDecisionStateToRemote: Post call succeeded; breaking out of " +
                    "attempt loop");
                break;
            }

            // The max number of attempts has been reached.
            else if (attemptRetry.get() && i == 3) {
                LOGW(TAG, "postDecisionStateToRemote: Max attempts of 3 reached!");

                // The free flow keeps the decision state locally.
                if (isFlowTypeFree) {
                    setLastDecisionState(context, decisionState);
                }

                // Other flows reset the last decision state.
                else {
                    resetLastDecisionState(context);
                }
            }
        }

        // Return whether the post call was successful or not.
        LOGW(TAG, "postDecisionStateToRemote: Returning = [" + postResult.get() + "]");
        // This is true only if one attempt's success listener ran.
        return postResult.get();
    }

    @WorkerThread
    public final boolean postDecisionStateToRemote(
        @NonNull final Context context,
        @NonNull final DecisionState decisionState) {
        LOGD(TAG, "postDecisionStateToRemote() called with: context = [" + context + "], " +
            "decisionState = [" + decisionState + "]");

        // Make sure the request manager is initialized before posting.
        init(context, mConfig.getConnectionTimeoutMs());
        // The mdn comes from the last getDecisionState run. When it is null, the cached subId is
        // posted instead.
        return postDecisionStateToRemoteInternal(context, mPhoneNumberHolder.get(), decisionState);
    }

    /**
     * Not available in this build type; use
     * {@link OptIn#postDecisionStateToRemote(Context, DecisionState)} instead.
     *
     * @param context A context instance.
     * @param mdn A mobile directory number.
     * @param decisionState A decision state to be posted to remote server.
     *
     * @throws IllegalStateException always.
     */
    @WorkerThread
    public final boolean postDecisionStateToRemote(
        @NonNull final Context context,
        @Nullable final String mdn,
        @NonNull final DecisionState decisionState) {
        LOGD(TAG, "postDecisionStateToRemote() called with: context = [" + context + "], mdn" +
            " = [" + mdn + "], decisionState = [" + decisionState + "]");
        // This method always throws. The two-argument overload is the one that posts.
        throw new IllegalStateException("Cannot call this method for this build type");
    }

    /**
     * Set the decision state returned by the OptInActivity. This method should be called from
     * {@link Activity#onActivityResult(int, int, Intent)} in the hosting activity.
     * <p>
     * If {@code data} is not present, or the decision state is null, then defaults to a decision
     * state of NOT_APPROPRIATE.
     * <p>
     * Finally, unblocks the thread waiting for the activity result.
     *
     * @param requestCode The request code passed to the hosting activity.
     * @param resultCode An int passed to us from the hosting activity.
     * @param data When not null, used to determine an appropriate decision state based on the
     *             value set from the OptInActivity.
     */
    @UiThread
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Make sure the provided request code is for opt in.
        if (requestCode == REQUEST_CODE) {

            // Read the decision state from the returned data. If it is missing, then default to
            // DecisionState.NOT_APPROPRIATE.
            try {
                // A missing Intent is thrown on purpose, so it shares the NOT_APPROPRIATE fallback
                // in the catch below.
                if (data == null) {
                    throw new NullPointerException("onActivityResult: Data is null");
                }

                // If getExtras() returns null, the resulting NullPointerException is caught below.
                // A missing key yields null and takes the InvalidDecisionStateException path.
                final DecisionState tempDecision =
                    (DecisionState) data.getExtras().get("OptInActivity.OPTIN_DECISION");
                if (tempDecision == null) {
                    throw new InvalidDecisionStateException("onActivityResult: DecisionState is " +
                        "null");
                }
                else {
                    LOGD(TAG, "onActivityResult: DecisionState set to = [" + tempDecision + "]");
                    mDecisionStateHolder.set(tempDecision);
                }
            } catch (NullPointerException | InvalidDecisionStateException e) {
                LOGE(TAG, "onActivityResult: Failed to get a valid decision state; Defaulting to" +
                    " DecisionState = [" + DecisionState.NOT_APPROPRIATE + "]", e);
                mDecisionStateHolder.set(DecisionState.NOT_APPROPRIATE);
            }

            // Notify to continue code execution.
            if (mWaitForActivityResultCountDownLatch != null) {
                mWaitForActivityResultCountDownLatch.countDown();
            }
        }
        else {
            LOGW(TAG, "onActivityResult: Request Code is not for OptIn :: [" + REQUEST_CODE + "]");
        }
    }

    /**
     * This latch is assigned in getDecisionState just before the OptInActivity is started.
     */
    @Nullable
    private CountDownLatch mWaitForActivityResultCountDownLatch;
}
