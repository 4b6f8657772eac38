/*
 * Runs one video playback session in an Android activity. It reads the program's metadata from the
 * launching intent, restores the signed-in user's session data and stored play position when there
 * is one, then requests playback data as JSON. That data leads to a SMIL document naming the
 * stream, ads and concurrency-lock values, and finally to a licence from the DRM agent, whose
 * media player is handed to VideoPlayer. Each network step is started in one method and continues
 * in a listener callback: onPostResponse, told apart by APIPosterType, for API requests;
 * didCompleteSMILFetch for SMIL; onDeviceValidated and onSessionInitialized for authentication.
 * Fields such as mMainVideoContent, mCurrentUrl, mElapsedTime and the retry counters carry state
 * between these steps. While main content plays, status callbacks and a timer task refresh the
 * lock, save the position and update the watchlist, and onPause and onDestroy unlock and tear
 * everything down.
 */
package ca.valdetro.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.MediaRouteButton;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import ca.valdetro.R;
import ca.valdetro.analytics.LogInfo;
import ca.valdetro.analytics.LoggingHelperBell;
import ca.valdetro.analytics.TMNTrackingHelper;
import ca.valdetro.app.Account;
import ca.valdetro.app.AuthenticationManager;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.constants.APIConstants;
import ca.valdetro.constants.AppConstants;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.enums.SmilFetcherStatus;
import ca.valdetro.enums.SmilFetcherType;
import ca.valdetro.fragments.AlertDialogFragment;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.interfaces.DataConnectionHelperListener;
import ca.valdetro.interfaces.FragmentAlertDialogCallback;
import ca.valdetro.interfaces.SMILFetcherListener;
import ca.valdetro.interfaces.SessionListener;
import ca.valdetro.interfaces.TMNAuthenticationListener;
import ca.valdetro.models.AuthenticateRoleModel;
import ca.valdetro.models.PlayPositionModel;
import ca.valdetro.network.APIPoster;
import ca.valdetro.network.SMILFetcher;
import ca.valdetro.objects.CastHelper;
import ca.valdetro.objects.UpNextManager;
import ca.valdetro.objects.VCSDocument;
import ca.valdetro.objects.auth.AuthZResponse;
import ca.valdetro.objects.auth.DeviceError;
import ca.valdetro.objects.auth.TMNAuthResponse;
import ca.valdetro.objects.auth.User;
import ca.valdetro.video.PlayerStatusUpdateListener;
import ca.valdetro.video.VideoContent;
import ca.valdetro.video.VideoContentType;
import ca.valdetro.video.VideoPlayer;
import ca.valdetro.video.VideoPlayerStatusType;

import com.insidesecure.drmagent.v2.AcquireLicenseRequest;
import com.insidesecure.drmagent.v2.DRMAgent;
import com.insidesecure.drmagent.v2.DRMAgentConfiguration;
import com.insidesecure.drmagent.v2.DRMAgentException;
import com.insidesecure.drmagent.v2.DRMCallbackListener;
import com.insidesecure.drmagent.v2.DRMContent;
import com.insidesecure.drmagent.v2.DRMContentFormat;
import com.insidesecure.drmagent.v2.DRMContentState;
import com.insidesecure.drmagent.v2.DRMError;
import com.insidesecure.drmagent.v2.DRMLogLevel;
import com.insidesecure.drmagent.v2.DRMRights;
import com.insidesecure.drmagent.v2.DRMScheme;
import com.insidesecure.drmagent.v2.PKIType;
import com.insidesecure.drmagent.v2.PlayReadySoapError;
import com.insidesecure.drmagent.v2.mediaplayer.MediaPlayer;
import com.insidesecure.drmagent.v2.utils.PlayReadyDRMLicenseAcquisitionHandler;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerActivity extends BaseFragmentActivity implements PlayerStatusUpdateListener,
        APIPosterListener, SMILFetcherListener, SessionListener, TMNAuthenticationListener,
        FragmentAlertDialogCallback, DataConnectionHelperListener {

    private String TAG = VideoPlayerActivity.class.getSimpleName();
    /**
     * Playlist address handed to the DRM agent. It starts as a fixed value and is replaced in
     * didCompleteSMILFetch by the SMIL video source, or by an empty string when the SMIL names
     * none. The AKAMAI_RESOURCE branch of onPostResponse may then append a security-token query
     * before retrieveDRMLicence or retrieveTrailerLicence reads it.
     */
    private String mCurrentUrl = "http://trailers.example/media/903/715/P0049239_better"
            + ".m3u8";
    /**
     * The agent serves both licence paths. onPause drops this reference, so a later licence path
     * obtains one again from DRMAgentFactory in initDRMAgent. The creation request below is built
     * by prepareDRMAgent only while the factory is uninitialised, and it is reused by the recovery
     * path in initDRMAgent.
     */
    private DRMAgent mDrmAgent;
    DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest mDrmAgentInstanceCreationRequest;

    /**
     * Passed to the DRM agent configuration as the native player buffer size in initDRMAgent.
     */
    private static final int BUFFER_SIZE = 10000;
    /**
     * Minimum gap, in milliseconds, between two periodic play-position saves in setVcsPosition: 60
     * × 1000 = 60,000 ms. Calls made with override set ignore it.
     */
    private static final int VCS_OFFSET = 60 * 1000;

    /**
     * Application context, not the activity. It is used for the network checks in setVcsPosition
     * and executeConcurrencyLockToggle and for retrieving the DRM media player.
     */
    private Context mContext;
    /**
     * Owns the surface, the controls and the playback itself. It is rebuilt after pre-rolls finish
     * and nulled in onDestroy, so code reads this field each time instead of keeping a copy.
     */
    private VideoPlayer mPlayer;
    /**
     * Background thread that runs licence retrieval; onPause asks it to stop by interrupting it.
     */
    private Thread mGetContentThread;

    private SurfaceView mSurfaceView;
    private View mTopBarLinearLayout;
    private View mBottomBarRelativeLayout;

    private View mPlayBtn;
    private View mPauseBtn;
    private View mRewindBtn;
    private View mClosedCaptionsBtn;
    private SeekBar mSeekBar;
    private ProgressBar mPBar;

    private TextView mCurrentPositionTimeTextView;
    private TextView mDurationTextView;
    private TextView mVideoName;

    /**
     * onPostResponse reads the response status from the poster field that matches the response's
     * APIPosterType, so each request kind keeps its own field. Each new request of a kind
     * overwrites that kind's field.
     */
    private APIPoster mApiPoster;
    private APIPoster mApiPosterAuth;
    private APIPoster mApiPosterVCS;
    private APIPoster mApiPosterContinueWatching;
    private APIPoster mApiPosterConcurrency;
    private APIPoster mApiPosterKeepLive;
    /**
     * didCompleteSMILFetch picks mPostRollSmilFetcher for POST_ROLL results and mSmilFetcher for
     * all other types. getPreRollAdd reuses mSmilFetcher for the pre-roll request.
     */
    private SMILFetcher mSmilFetcher;
    private SMILFetcher mPostRollSmilFetcher;

    private TmnApplication mTmnApplication;
    /**
     * Parsed SMIL documents. mMainVideoContent is set by the VIDEO fetch. Its head meta values
     * also hold the concurrency lock id, sequence token and lock, which the CONCURRENCY_LOCK
     * response rewrites in place.
     */
    private SMILFetcher.AdEntry mPreRollVideoContent = null;
    private SMILFetcher.SmilEntry mMainVideoContent = null;
    private TextView mCaptionsTextView;

    /**
     * mPlatformId comes from the application in initParamsOnCreate. mQualityId defaults to MD and
     * is replaced by the user's playback quality in initSessionData. The quality fills the
     * playback URL and is also the key read from the streams object of the playback response.
     */
    private String mPlatformId = null;
    private String mQualityId = "MD";

    private String mProgramId = null;
    private String mGenre = null;
    private String mMovieType = null;
    private String mEpisodeName = null;
    private String mEpisodeNr = null;
    private String mSeasonNR = null;
    private String mNetwork = null;
    private String mTitle = null;
    private String mShow = null;
    private String mUUID = null;

    /**
     * mRunTime and mElapsedTime hold milliseconds after readBundle, which multiplies the bundle's
     * seconds by 1000; renewElapsedTime stores seconds in mElapsedTime just before casting.
     * mCurrentVcsPosition is the last stored position in milliseconds. A mResourceId of -1 means
     * no bundle was read, and getAuthZTokenFromAkamai then does nothing.
     */
    private int mRunTime = 0;
    private int mElapsedTime = 0;
    private int mCurrentVcsPosition = 0;
    private int mResourceId = -1;

    /**
     * mRetryCount caps each counter below. The counters are only ever incremented, so the cap
     * covers the activity's whole life: each request kind gets its first attempt plus three
     * retries.
     */
    private int mRetryCount = 3;
    private int mRetryVideoContent = 0;
    private int mRetryAuthZ = 0;
    private int mRetryKeepLive = 0;
    private int mRetrySmilContent = 0;

    /**
     * Set from the playback response in onPostResponse and false until it arrives. They choose the
     * licence path in getDrmInitializedContent and decide whether progress, watchlist and
     * concurrency updates run.
     */
    private boolean mIsFreePreview;
    private boolean mIsTrailer;
    private boolean mRequiresLogin;
    private boolean mRequiresAuthToken;

    /**
     * Stream SMIL address, picked from the playback response by quality and then extended with
     * client id, auth token and format before getSmilContent fetches it. mIsAuthTokenProvided
     * records that the response carried its own auth token. It suppresses the token query on
     * mCurrentUrl and lets a free preview skip resource authorisation.
     */
    private String mStreamSmilUrl = null;
    private boolean mIsAuthTokenProvided = false;

    /**
     * Both values are in seconds and come from the playback response. The threshold is compared
     * with a position in seconds. The offset is multiplied by 1000 and subtracted from a duration
     * in milliseconds to mark the completion window, so 30 means the last 30,000 ms.
     */
    private int mSaveProgressThreshold = 0;
    private int mSaveCompletedOffset = 0;

    /**
     * Identity values used in requests and in the licence custom data. mAuthZTokens is indexed by
     * mResourceId, and mAuthZ is the latest resource authorisation response.
     */
    private String mDeviceIdString = null;
    private String mReleasePid = null;
    private String mAuthTokenString = null;
    private AuthZResponse[] mAuthZTokens = null;
    private AuthZResponse mAuthZ = null;

    /**
     * mDRMContent is produced on the licence thread, and mediaPlayer is the agent's player handed
     * to initPlayer on the UI thread. The acquisition handler's licenseInstalled callback starts
     * playback after a licence is fetched.
     */
    private DRMContent mDRMContent;
    private MediaPlayer mediaPlayer = null;
    private PlayReadyDRMLicenseAcquisitionHandler mPlayReadyDRMLicenseAcquisitionHandler;

    /**
     * Lets only the first play-position response set the start position; later responses only
     * refresh mCurrentVcsPosition.
     */
    private boolean mElapsedTimeInitialized = false;
    /**
     * Guard shared by every dialog in this activity: while it is true, no other error or network
     * dialog opens. While it is true, onBackPressed finishes at once, and onConnectionLost leaves
     * the activity open for the dialog's buttons.
     */
    private boolean mDialogShown = false;
    private boolean mClosedCaptionsOn = false;
    /**
     * Set at construction, so the first non-override save waits a full minute: a periodic call 30
     * s after start is skipped and one at 60 s is sent. It is reset each time a request goes out.
     */
    private long mVcsSetTime = System.currentTimeMillis();

    /**
     * Copied from the user's settings in initSessionData. The auto-add flag drives the add call in
     * the concurrency task, and the prompt flag drives the dialog in onBackPressed. mAccountRoleID
     * builds the play-position content key.
     */
    private boolean mAutoAddUnfinishedToWatchlist = false;
    private boolean mPromptToAddUnfinishedToWatchlist = false;
    private Integer mAccountRoleID;

    /**
     * PLAYING sends the 'last' progress update only while the first flag is false.
     * mFullVCSPositionSet records that the full duration was saved; it stops further position
     * saves until SEEK_COMPLETE clears it.
     */
    private boolean mContinueWatchingLast = false;
    private boolean mFullVCSPositionSet = false;

    /**
     * mUpNextManager is created at most once, in initUpNext. mUpNextView comes from the layout and
     * mUpNextCount from the bundle, and both are passed to it.
     */
    private UpNextManager mUpNextManager;
    private View mUpNextView;
    private int mUpNextCount;

    /**
     * Set by the first back press; a second press finishes the activity.
     */
    private boolean mBackButtonPressed = false;
    /**
     * Set once the progress threshold is reached; after that the task only checks for the
     * completion window.
     */
    private boolean mContinueWatchingSet = false;
    /**
     * mConcurrencyTask and mTimer are created by startConcurrencyUpdates and cleared together by
     * stopConcurrencyUpdates. The Handler binds to the main thread that constructs the activity,
     * so the timer thread posts its work there.
     */
    private TimerTask mConcurrencyTask = null;
    private final Handler handler = new Handler();
    private Timer mTimer = null;
    /**
     * Starts true, becomes false in initParamsOnCreate and true again in onDestroy. canShow
     * returns its inverse, so no dialog opens before initialisation or after destruction.
     */
    private boolean mIsDestroyed = true;

    /**
     * Both come from the playback response. An up-next offset of 180 is used when the response
     * omits upnext_offset.
     */
    private boolean mIsUpnext = false;
    private int mUpNextOffset = 180;

    /**
     * Created and acquired in onStart, released in onPause.
     */
    WifiManager.WifiLock mWifiLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_video_player);

        // Order matters. The player needs the views found first, and initParamsOnCreate calls
        // readBundle, which writes into mPlayer, so the player must exist before it.
        initViewsOnCreate();
        preInitPlayerOnCreate();
        initParamsOnCreate();
    }

    @Override
    public void setTmnOrientation() {

    }

    @Override
    protected void onDestroy() {
        // Set before anything else so canShow blocks dialogs from callbacks that arrive during
        // teardown.
        mIsDestroyed = true;
        super.onDestroy();

        if (mTmnApplication != null) {
            mTmnApplication.setProfileChooserTimeout(System.currentTimeMillis());
        }

        if (mApiPoster != null) {
            // Cancels only the playback-data request; the other posters are left running.
            mApiPoster.cancel(true);
        }

        // Cancels the lock-refresh timer before the player is destroyed.
        stopConcurrencyUpdates();

        if (mPlayer != null) {
            // for main content, save the captions state, clean up the watchlist and release the concurrency lock.
            if (mTmnApplication.getSession().isLoggedIn() && !mIsTrailer && !mIsFreePreview &&
                    mPlayer.getVideoContent() != null && mPlayer.getVideoContent().type == VideoContentType.MAIN_CONTENT) {

                // The captions choice is stored under the same preference key that
                // preInitPlayerOnCreate reads, so the next session starts with it. commit writes
                // synchronously.
                final SharedPreferences sharedPref = getSharedPreferences(
                        getResources().getString(R.string.app_name),
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(getString(R.string.player_captions),
                        mPlayer.getClosedCaptionsState());
                editor.commit();

                // endWatchListRemove drops the program from the watchlist when the last stored
                // position falls inside the completion window. The unlock then releases the
                // concurrency lock held for this stream.
                endWatchListRemove();
                executeConcurrencyLockToggle("web/Concurrency/unlock");
            }

            // Nulling the field makes later status callbacks and timer runs skip their work.
            mPlayer.destroy();
            mPlayer = null;
        }

        // Unregisters from the listeners added in initParamsOnCreate and validateDevice, so no
        // further callback reaches this destroyed activity.
        AuthenticationManager.getSharedInstance().removeAuthenticationListener(this);
        Session.getSharedInstance().removeSessionListener(this);

        //refresh the watchlist as the user is leaving the player ...
        if (Session.getSharedInstance().isLoggedIn()) {
            Session.getSharedInstance().getWatchList().refreshWatchList();
        }

        if (mTmnApplication.getDataConnectionHelper() != null) {
            mTmnApplication.getDataConnectionHelper().removeListener(this);
        }
    }

    /**
     * Starts the chain of requests. When signed in, session data is read first, then either a
     * login refresh or the position fetch and device validation; validation success leads to
     * getVideoContent. When signed out, the playback data is requested directly, with no device id
     * or auth token.
     */
    private void initParamsOnCreate() {
        mIsDestroyed = false;

        //grab our current platform ID
        mTmnApplication = (TmnApplication) getApplication();
        mPlatformId = mTmnApplication.getPlatformId();

        // Registers for onConnectionLost.
        mTmnApplication.addDataConnectionListener(this);

        readBundle();

        // The session listener is added only when signed in. onSessionInitialized then sends the
        // keep-alive, whose response runs pullContentPlayPosition and validateDevice again with
        // the renewed data.
        if (mTmnApplication.getSession().isLoggedIn()) {
            Session.getSharedInstance().addSessionListener(this);
            initSessionData();

            if (mTmnApplication.isAuthTokenExpired()) {
                //token expired, refresh this bad boy.
                mTmnApplication.performLogin(false);
            } else {
                // not expired, good to go ...
                //now let's get the VCS data for this user if necessary
                pullContentPlayPosition();
                // The stored position and device validation are requested side by side, and
                // onDeviceValidated then calls getVideoContent. initPlayer uses whatever
                // mElapsedTime holds when it runs.
                validateDevice();
            }
        } else {
            //fetch the video content
            getVideoContent();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setWifiLock();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the lock acquired in onStart.
        mWifiLock.release();

        // The licence thread is asked to stop, and both references are dropped. A later licence
        // path therefore gets the agent again from the factory.
        if (mDrmAgent != null) {
            //kill off our DRM agent which in turn should destroy everything if we leave
            if (mGetContentThread != null && !mGetContentThread.isInterrupted()) {
                mGetContentThread.interrupt();
            }

            mDRMContent = null;
            mDrmAgent = null;
        }

        //stop the player and video
        if (mPlayer != null) {
            if (!mIsTrailer && !mIsFreePreview && mMainVideoContent != null) {
                // Main content holds a concurrency lock, so it is released here. Trailers and free
                // previews do not start lock updates.
                executeConcurrencyLockToggle("web/Concurrency/unlock");
            }

            mPlayer.onPause();
        }

        stopConcurrencyUpdates();
        // The activity finishes on every pause, so leaving the screen ends the session; onDestroy
        // then does the remaining cleanup.
        finish();
    }

    @Override
    public void startGoogleCasting() {
        // Acts only when a cast session is connected. The elapsed time is first refreshed to
        // seconds and passed to CastHelper, e.g. 754,300 ms becomes 754. A non-null mEpisodeNr is
        // sent as the episode flag, and the activity finishes so local playback stops.
        if ((TmnApplication.getCastManager()).isConnected()) {
            renewElapsedTime();
            CastHelper.startGoogleCasting(VideoPlayerActivity.this,
                    mTitle,
                    mEpisodeName,
                    mQualityId,
                    mElapsedTime,
                    mDeviceIdString,
                    mAuthTokenString,
                    mAuthZTokens,
                    mResourceId,
                    mAccountRoleID,
                    mProgramId,
                    mUUID,
                    mEpisodeNr != null,
                    "playback",
                    mPlayer != null ? mPlayer.getClosedCaptionsState() : false);
            finish();
        }
    }

    private void renewElapsedTime() {
        // Leaves mElapsedTime unchanged when there is no player; otherwise integer division drops
        // the milliseconds.
        if (mPlayer != null && mPlayer.getPlayer() != null) {
            mElapsedTime = mPlayer.getPlayer().getCurrentPosition() / 1000;
        }
    }

    private void setWifiLock() {
        // A full-mode lock keeps the Wi-Fi radio active while streaming. A new lock object is
        // created on each onStart.
        mWifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "WifiLockPlayerTag");
        mWifiLock.acquire();
    }

    private void readBundle() {
        // Without extras every field keeps its default and the player gets no metadata.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            mProgramId = bundle.getString("ProgramId");
            mResourceId = bundle.getInt("ResourceId");
            // Both extras are in seconds and become milliseconds. The elapsed key is read with its
            // spelling as given, and a missing key reads as 0.
            mRunTime = bundle.getInt("RunTime") * 1000;
            mElapsedTime = bundle.getInt("EllaspedTime") * 1000;

            // On API levels above 17, a start under one second is raised to 250 ms, so 0 becomes
            // 250. That value is above zero, so initPlayer passes it on. didCompleteSMILFetch then
            // skips the ad references unless a play-position response sets mElapsedTime back to
            // zero or the SMIL has no video.
            if (mElapsedTime < 1000 && Build.VERSION.SDK_INT > 17) {
                Log.e(TAG, "SET ELAPSED TIME TO 250.");
                mElapsedTime = 250;
            }

            mGenre = bundle.getString("Genre");
            mMovieType = bundle.getString("MovieType");
            mEpisodeName = bundle.getString("EpisodeName");
            mEpisodeNr = bundle.getString("EpisodeNR");
            mSeasonNR = bundle.getString("SeasonNR");
            mNetwork = bundle.getString("Network");
            mTitle = bundle.getString("Title");
            mShow = bundle.getString("Show");

            mUUID = bundle.getString("UUID");
            mUpNextCount = bundle.getInt("UpNextCount");

            // Copies the metadata into the player. The same calls are repeated when the player is
            // rebuilt after pre-rolls.
            mPlayer.setGenre(mGenre);
            mPlayer.setMovieType(mMovieType);
            mPlayer.setEpisodeName(mEpisodeName);
            mPlayer.setEpisodeNr(mEpisodeNr);
            mPlayer.setSeasonNr(mSeasonNR);
            mPlayer.setElapsedTime(mElapsedTime);
            mPlayer.setProgramID(mProgramId);
            mPlayer.setRuntime(mRunTime);
            mPlayer.setResourceID(mResourceId);
            mPlayer.setNetwork(mNetwork);
            mPlayer.setTitle(mTitle);
            mPlayer.setShow(mShow);

            Log.d(TAG, "RunTime: " + mRunTime);
        }
    }

    /**
     * Reads the signed-in account and copies quality, device id, token and authorisations only
     * when they are non-null, so defaults such as the MD quality survive a missing setting. It is
     * called again after a successful keep-alive to pick up the renewed user.
     */
    private void initSessionData() {
        String videoQuality = null;
        String authToken = null;

        Account userAccount = Session.getSharedInstance().getAccount();
        String deviceId = Session.getSharedInstance().getDeviceId();
        AuthZResponse[] authZResponses = Session.getSharedInstance().getAuthZResponses();

        if (userAccount != null && userAccount.getUser() != null) {
            User user = userAccount.getUser();
            mAutoAddUnfinishedToWatchlist = user.isWatchlistAutoAddEnabled();
            mPromptToAddUnfinishedToWatchlist = user.isPromptToAddToWatchlist();
            authToken = user.getAuthToken();
            mAccountRoleID = userAccount.getCurrentRole().getId();

            if (user.getPlaybackQuality() != null) {
                videoQuality = user.getPlaybackQuality().getId();
            }
        }

        if (videoQuality != null) {
            mQualityId = videoQuality;
        }

        if (deviceId != null) {
            mDeviceIdString = deviceId;
        }

        if (authToken != null) {
            mAuthTokenString = authToken;
        }

        if (authZResponses != null) {
            mAuthZTokens = authZResponses;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViewsOnCreate() {
        mContext = getApplicationContext();
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);

        mPlayBtn = findViewById(R.id.playImageButton);
        mPauseBtn = findViewById(R.id.pauseImageButton);
        mRewindBtn = findViewById(R.id.rewindImageButton);
        mClosedCaptionsBtn = findViewById(R.id.captionsImageButton);

        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        mSeekBar.setEnabled(false);

        mTopBarLinearLayout = findViewById(R.id.topBarLinearLayout);
        mBottomBarRelativeLayout = findViewById(R.id.bottomBarRelativeLayout);

        mCurrentPositionTimeTextView = (TextView) findViewById(R.id.currentPositionTimeTextView);
        mPBar = (ProgressBar) findViewById(R.id.progress_indicator);
        mDurationTextView = (TextView) findViewById(R.id.durationTextView);
        mCaptionsTextView = (TextView) findViewById(R.id.captionsTextview);
        mVideoName = (TextView) findViewById(R.id.videoName);
        mUpNextView = findViewById(R.id.upnextview);
        //Google Cast button
        MediaRouteButton mediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
        prepareGoogleCast(mediaRouteButton);
    }

    /**
     * Creates a new player bound to the same views and restores the saved captions state. It runs
     * once from onCreate and again in PLAYBACK_COMPLETE after pre-rolls, so each new player reads
     * the stored state from preferences.
     */
    private void preInitPlayerOnCreate() {
        mPlayer = new VideoPlayer(VideoPlayerActivity.this, this.getWindow().getDecorView(),
                mSurfaceView, mSeekBar, mPlayBtn, mPauseBtn, mDurationTextView,
                mCurrentPositionTimeTextView, mBottomBarRelativeLayout, mTopBarLinearLayout, mPBar,
                mCaptionsTextView);

        mPlayer.setClosedCaptionsButton(mClosedCaptionsBtn);
        mPlayer.setRewindButton(mRewindBtn);
        mPlayer.setTitleTextView(mVideoName);
        mPlayer.setConfiguration(2);
        mPlayer.setScreenHeight(TmnApplication.getScreenHeight());
        mPlayer.setScreenWidth(TmnApplication.getScreenWidth());
        mPlayer.setPlayerStatusUpdateListener(this);

        // get toggle from cc button setting.
        final SharedPreferences prefs = getSharedPreferences(
                getResources().getString(R.string.app_name), MODE_PRIVATE);
        // Captions default to off when nothing has been saved.
        mClosedCaptionsOn = prefs.getBoolean(getString(R.string.player_captions), false);
        mPlayer.setClosedCaptionsState(mClosedCaptionsOn);
    }

    /**
     * Builds a pre-roll from mPreRollVideoContent, which the PRE_ROLL branch of
     * didCompleteSMILFetch has just set, and prepares the player with it. Main content is loaded
     * later, when PLAYBACK_COMPLETE reports the pre-rolls done.
     */
    private void initAdPlayer(SMILFetcher.AdEntry smilContent) {

        if (mPlayer != null && mPreRollVideoContent != null) {
            VideoContent preRoll = new VideoContent(mPreRollVideoContent.body.seq.video.src,
                    VideoContentType.PRE_ROLL);

            try {
                // The duration text loses its last two characters before parsing, so "15000ms"
                // gives 15000. Text that still is not a number falls back to 10.
                preRoll.durationInMilliseconds = Integer
                        .parseInt(mPreRollVideoContent.body.seq.video.dur
                                .substring(0, mPreRollVideoContent.body.seq.video.dur.length() - 2));
            } catch (NumberFormatException e) {
                preRoll.durationInMilliseconds = 10;
                Log.e(TAG, e.toString());
            }

            mPlayer.addPreRoll(preRoll);
            mPlayer.preparePlayer();

            Log.d(TAG, "Added pre-roll to player ..." + preRoll.durationInMilliseconds + " " +
                    preRoll.contentUrl);
        }
    }

    /**
     * Runs on the UI thread with the agent's player. The SMIL's par video is preferred over a
     * plain sequence video, and if neither exists the content keeps an empty source. Trailers take
     * their length from the SMIL; everything else uses the bundle run time.
     */
    private void initPlayer(final MediaPlayer player) {

        if (mPlayer != null && mMainVideoContent != null) {
            String srcUrl = "";
            mPlayer.setExternalMedia(player);

            VideoContent mainVideo = new VideoContent(srcUrl, VideoContentType.MAIN_CONTENT);

            if (mMainVideoContent.body.seq.par != null) {
                mainVideo = new VideoContent(mMainVideoContent.body.seq.par.video.src,
                        VideoContentType.MAIN_CONTENT);
                mainVideo.title = mMainVideoContent.body.seq.par.video.title;

                if (mIsTrailer) {
                    try {
                        mainVideo.durationInMilliseconds = Integer
                                .parseInt(mMainVideoContent.body.seq.par.video.dur.substring(0,
                                        mMainVideoContent.body.seq.par.video.dur.length() - 2));
                    } catch (NumberFormatException e) {
                        mainVideo.durationInMilliseconds = 10;
                    }
                } else {
                    mainVideo.durationInMilliseconds = mRunTime;
                }
            } else if (mMainVideoContent.body.seq.video != null) {
                mainVideo = new VideoContent(mMainVideoContent.body.seq.video.src,
                        VideoContentType.MAIN_CONTENT);
                mainVideo.title = mMainVideoContent.body.seq.video.title;

                if (mIsTrailer) {
                    try {
                        mainVideo.durationInMilliseconds = Integer
                                .parseInt(mMainVideoContent.body.seq.video.dur.substring(0,
                                        mMainVideoContent.body.seq.video.dur.length() - 2));
                    } catch (NumberFormatException e) {
                        mainVideo.durationInMilliseconds = 10;
                    }
                } else {
                    mainVideo.durationInMilliseconds = mRunTime;
                }
            }

            // Resumes only inside the content. With a duration of 2,700,000 ms, an elapsed 600,000
            // is used, while 0 or 2,700,000 start from the beginning.
            if (mElapsedTime > 0 && mElapsedTime < mainVideo.durationInMilliseconds) {
                mainVideo.elapsedTime = mElapsedTime;
            }

            if (mMainVideoContent.body.seq.par != null) {

                if (mMainVideoContent.body.seq.par.textStreams != null) {
                    List<SMILFetcher.TextStream> textStreams = mMainVideoContent.body.seq.par
                            .textStreams;

                    // Each text stream whose type contains srt is assigned in turn, so with
                    // several the last one wins. Captions are read only from the par form.
                    for (SMILFetcher.TextStream stream : textStreams) {
                        if (stream.type.toLowerCase().contains("srt")) {

                            mainVideo.closedCaptionsUrl = stream.src;
                        }
                    }
                }
            }

            mPlayer.setVideoContent(mainVideo);
            mPlayer.preparePlayer();
        }
    }

    /**
     * Reacts to player status for progress saving and for moving from pre-rolls to main content.
     * Nothing happens once mPlayer is null.
     */
    @Override
    public void onVideoPlayerStatusChanged(VideoPlayerStatusType status) {
        if (mPlayer != null) {

            switch (status) {
                case INITIALIZED:
                    break;

                case PREPARED:
                    break;

                case PLAYING:
                    // if logged in, let's add to continue watching right away.
                    if (mTmnApplication.getSession().isLoggedIn() &&
                            !mIsTrailer &&
                            !mIsFreePreview &&
                            mPlayer.getVideoContent().type == VideoContentType.MAIN_CONTENT &&
                            !mContinueWatchingLast) {
                        // Each PLAYING status of signed-in main content sends the 'last' progress
                        // update.
                        continueWatchingAddToWatchlist("last");
                    }
                    break;

                case PAUSED:
                    //if preroll has played and we haven't paused player in main content, then let's set ph_pos
                    if (mTmnApplication.getSession().isLoggedIn() && !mIsTrailer && !mIsFreePreview) {

                        // Saves only between the end of the pre-rolls and the end of main content.
                        // A pause inside the completion window stores the full duration: with
                        // 2,700,000 ms and an offset of 30, a pause at 2,680,000 stores 2,700,000
                        // and stops further saves. The override bypasses the one-minute spacing.
                        if (mPlayer._preRollsPlayed &&
                                !mPlayer._mainContentPlayed &&
                                !mFullVCSPositionSet) {

                            if (mPlayer.getPlayer().getCurrentPosition() >= mPlayer.getVideoContent().durationInMilliseconds -
                                    (mSaveCompletedOffset * 1000)) {

                                setVcsPosition(mPlayer.getVideoContent().durationInMilliseconds, true);
                                mFullVCSPositionSet = true;
                                Log.e(TAG, "Full VCS position set");
                            } else {

                                setVcsPosition(mPlayer.getPlayer().getCurrentPosition(), true);
                            }
                        }
                    }
                    break;

                case SEEK_COMPLETE:
                    /**
                     * let's set the vcs position after seeking; within the save completed offset
                     * the full duration is stored
                     *
                     */
                    if (mTmnApplication.getSession().isLoggedIn() && !mIsTrailer && !mIsFreePreview) {
                        // Cleared first so a seek back out of the completion window can save a
                        // smaller position again; the check below then matches the PAUSED case.
                        mFullVCSPositionSet = false;

                        if (mPlayer._preRollsPlayed &&
                                !mPlayer._mainContentPlayed &&
                                !mFullVCSPositionSet) {

                            if (mPlayer.getPlayer().getCurrentPosition() >= mPlayer.getVideoContent().durationInMilliseconds -
                                    (mSaveCompletedOffset * 1000)) {

                                setVcsPosition(mPlayer.getVideoContent().durationInMilliseconds, true);
                                mFullVCSPositionSet = true;
                                Log.e(TAG, "Full VCS position set");
                            } else {

                                setVcsPosition(mPlayer.getPlayer().getCurrentPosition(), true);
                            }
                        }
                    }
                    break;

                case ERROR:
                    // Any player error ends the activity.
                    finishAfterInit();
                    break;

                case PLAYBACK_COMPLETE:

                    // Handles the end of main content when no post-rolls are queued. The up-next
                    // manager either shows its dialog or starts the next program and finishes;
                    // without a manager the activity finishes.
                    if (mPlayer.isMainContentPlayBackComplete() && mPlayer.getPostRollListSize() == 0) {
                        if (mUpNextManager != null) {
                            if (mUpNextManager.shouldShowDialog()) {
                                mUpNextManager.showDialog(this);
                            } else {
                                mUpNextManager.playNextContent(this);
                                finish();
                            }
                        } else {
                            finish();
                        }
                    }

                    // After pre-rolls, the old player is destroyed and a fresh one is built,
                    // keeping the surface-holder flag, the metadata and the up-next manager. The
                    // licence flow then starts the main content.
                    if (mPlayer._preRollsPlayed && !mPlayer._mainContentPlayed) {
                        Log.d(TAG, "PreRolls Played, Getting MainContent ...");

                        boolean holderInitialized = mPlayer.hasActiveHolder;
                        mPlayer.destroy();
                        mPlayer = null;
                        preInitPlayerOnCreate();

                        if (holderInitialized) {
                            mPlayer.hasActiveHolder = true;
                        }

                        mPlayer.setGenre(mGenre);
                        mPlayer.setMovieType(mMovieType);
                        mPlayer.setEpisodeName(mEpisodeName);
                        mPlayer.setEpisodeNr(mEpisodeNr);
                        mPlayer.setSeasonNr(mSeasonNR);
                        mPlayer.setElapsedTime(mElapsedTime);
                        mPlayer.setProgramID(mProgramId);
                        mPlayer.setRuntime(mRunTime);
                        mPlayer.setResourceID(mResourceId);
                        mPlayer.setNetwork(mNetwork);
                        mPlayer.setTitle(mTitle);
                        mPlayer.setShow(mShow);

                        if (mUpNextManager != null) {
                            mPlayer.addUpNextManager(mUpNextManager);
                        }

                        // prepare MainContent content getting DRM agent going ...
                        getDrmInitializedContent();
                    }

                    // if logged in, stop the concurrency updates once the main content is complete
                    if (mTmnApplication.getSession().isLoggedIn() &&
                            !mIsTrailer &&
                            !mIsFreePreview &&
                            mPlayer.isMainContentPlayBackComplete()) {
                        // Lock refreshes and position saves end once main content is complete.
                        stopConcurrencyUpdates();
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Requests the playback data, which is handled in the VIDEO_CONTENT branch of onPostResponse.
     * Offline, isNetworkAvailable shows a retry dialog. Its positive button clears mDialogShown
     * and calls this method again; its negative button finishes only once the player has at least
     * initialised.
     */
    private void getVideoContent() {
        FragmentAlertDialogCallback callback = new FragmentAlertDialogCallback() {
            @Override
            public void doPositiveClick() {
                mDialogShown = false;
                getVideoContent();
            }

            @Override
            public void doNegativeClick() {
                if (mPlayer.getPlayerStatus().getTypeInt() >=
                        VideoPlayerStatusType.INITIALIZED.getTypeInt()) {
                    finish();
                }
            }
        };

        // Missing program, platform or quality ids mean no request and no dialog.
        if (isNetworkAvailable(callback) &&
                mProgramId != null &&
                mPlatformId != null &&
                mQualityId != null) {

            mApiPoster = new APIPoster(APIPosterType.VIDEO_CONTENT, APIPoster.REQUEST_TYPE_GET);
            mApiPoster.setListener(this);

            String videoDataUrl = String.format("https://www.videosite.example/api/playback/%s/%s/%s.json", mProgramId,
                    mPlatformId, mQualityId);

            // Signed-in users send the session cookie with the request; otherwise a plain request
            // is made.
            if (Session.getSharedInstance().isLoggedIn()) {
                mApiPoster.getWithCookie(videoDataUrl, Session.getSharedInstance().getAkamaiSessionCookie());

            } else {

                mApiPoster.execute(videoDataUrl);
            }

        }
    }

    /**
     * Fetches the stream SMIL; results arrive in didCompleteSMILFetch as type VIDEO. The retry
     * dialog works as in getVideoContent, and each call replaces mSmilFetcher.
     */
    private void getSmilContent() {
        FragmentAlertDialogCallback callback = new FragmentAlertDialogCallback() {
            @Override
            public void doPositiveClick() {
                mDialogShown = false;
                getSmilContent();
            }

            @Override
            public void doNegativeClick() {
                if (mPlayer.getPlayerStatus().getTypeInt() >=
                        VideoPlayerStatusType.INITIALIZED.getTypeInt()) {
                    finish();
                }
            }
        };

        if (isNetworkAvailable(callback) &&
                mStreamSmilUrl != null) {

            mSmilFetcher = new SMILFetcher();
            mSmilFetcher.addSmilFetcherListener(this);
            mSmilFetcher.setFetcherType(SmilFetcherType.VIDEO);
            mSmilFetcher.execute(mStreamSmilUrl);
        }
    }

    /**
     * set the video content play position (VCS) every minute.
     *
     * @param timeInMilliseconds - set the video position.
     */
    private void setVcsPosition(int timeInMilliseconds, boolean override) {

        // Stores the position only when online, signed in, the player has at least initialised and
        // a role id exists. Non-override calls wait at least VCS_OFFSET after the last request.
        // The position is sent in seconds, so 125,400 ms goes out as 125.
        if (TmnApplication.getNetworkStatus(mContext) &&
                Session.getSharedInstance().isLoggedIn() &&
                mPlayer != null) {

            if ((System.currentTimeMillis() - mVcsSetTime >= VCS_OFFSET || override) &&
                    mPlayer.getPlayerStatus().getTypeInt() >= VideoPlayerStatusType.INITIALIZED.getTypeInt() &&
                    mAccountRoleID != null) {

                int currentPlayPosition = timeInMilliseconds / 1000;
                ArrayList<Pair<String, String>> params = new ArrayList<>();

                params.add(new Pair("ph_pos", Integer.toString(currentPlayPosition)));
                params.add(new Pair("trickmode", "post"));

                mApiPosterVCS = new APIPoster(APIPosterType.PLAY_POSITION, APIPoster.REQUEST_TYPE_POST);
                mApiPosterVCS.setListener(this);
                // The content key is the role id and program id joined by an underscore, the same
                // key pullContentPlayPosition reads. The response returns through the
                // PLAY_POSITION branch and refreshes mCurrentVcsPosition.
                mApiPosterVCS.getWithQueryParams("https://idp.securetve.com/rest/1.0/urn:example:com:sp:example:prod:3/vcs/"
                                + Integer.toString(mAccountRoleID) +
                                "_" + mProgramId.toString(), params,
                        Session.getSharedInstance().getAkamaiSessionCookie());

                //hit set VCS every minute.
                mVcsSetTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Requests resource authorisation for mResourceId; the answer is handled in the
     * AKAMAI_RESOURCE branch of onPostResponse. Offline, a retry-or-quit dialog is shown directly,
     * without the mDialogShown guard used elsewhere, and retry calls this method again.
     */
    private void getAuthZTokenFromAkamai() {
        if (mResourceId != -1) {

            if (TmnApplication.getNetworkStatus(this)) {
                Log.d(TAG, "Getting new Auth-Z token ...");

                mApiPosterAuth = new APIPoster(APIPosterType.AKAMAI_RESOURCE, APIPoster.REQUEST_TYPE_GET);
                mApiPosterAuth.setCookie(Session.getSharedInstance().getAkamaiSessionCookie());
                mApiPosterAuth.setListener(this);
                AuthenticationManager.getSharedInstance().
                        acquireResourceAccess(mResourceId, mApiPosterAuth);

            } else {
                AlertDialogFragment dialog = new AlertDialogFragment();
                dialog.setTitle(R.string.network_error);
                dialog.setMessage(R.string.no_network_connection);
                dialog.setType(AlertDialogFragment.TYPE_CUSTOM);

                dialog.setPositiveId(R.string.retry);
                dialog.setNegativeId(R.string.quit);
                dialog.setCallback(new FragmentAlertDialogCallback() {
                    @Override
                    public void doPositiveClick() {
                        getAuthZTokenFromAkamai();
                    }

                    @Override
                    public void doNegativeClick() {
                        finishAfterInit();
                    }
                });

                if (canShow()) {
                    dialog.show(getFragmentManager(), "AUTHZ_NETWORK_DIALOG");
                }
            }
        }
    }

    public boolean canShow() {
        return !mIsDestroyed;
    }

    /**
     * Builds the agent creation request only when the factory is not yet initialised; otherwise
     * the existing request field is left as it is. The request carries activation data from
     * AppConstants and four key and certificate streams from raw resources.
     */
    private void prepareDRMAgent() {
        // check if DRMAgentFactory is already initialised
        if (!DRMAgent.DRMAgentFactory.isInitialized()) {
            try {
                byte[] activationData = AppConstants.getDAANDKey(this);
                Resources res = getResources();
                List<Pair<PKIType, InputStream>> pki = new ArrayList<Pair<PKIType, InputStream>>();
                pki.add(new Pair<PKIType, InputStream>(PKIType.WMDRMPD_PRIVATE_KEY, res
                        .openRawResource(R.raw.wm_privatekey)));
                pki.add(new Pair<PKIType, InputStream>(PKIType.WMDRMPD_TEMPLATE_CERTIFICATE, res
                        .openRawResource(R.raw.wm_certificate)));
                pki.add(new Pair<PKIType, InputStream>(PKIType.PLAYREADY_MODEL_PRIVATE_KEY, res
                        .openRawResource(R.raw.pr_privatekey)));
                pki.add(new Pair<PKIType, InputStream>(PKIType.PLAYREADY_MODEL_CERTIFICATE, res
                        .openRawResource(R.raw.pr_certificate)));

                mDrmAgentInstanceCreationRequest = new DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest(
                        VideoPlayerActivity.this, activationData, pki);
                mDrmAgentInstanceCreationRequest.setDRMLogLevel(DRMLogLevel.NONE);
            } catch (Exception ex) {
                showErrorDialog(AlertDialogFragment.TYPE_OK,
                        R.string.drm_error_title,
                        R.string.drm_error_message);
            }
        }
    }

    /**
     * Obtains the agent, configures it, and registers the licence handler and the error listener.
     * If getting the instance fails, the factory is released, its database purged and the request
     * rebuilt before one more attempt; a failure on that attempt is not caught here.
     */
    private void initDRMAgent() {

        try {
            if (DRMAgent.DRMAgentFactory.isInitialized()) {
                mDrmAgent = DRMAgent.DRMAgentFactory.getInstance();
            } else {
                mDrmAgent = DRMAgent.DRMAgentFactory.getInstance(mDrmAgentInstanceCreationRequest);
            }
        } catch (DRMAgentException e) {
            DRMAgent.DRMAgentFactory.releaseInstance();
            DRMAgent.DRMAgentFactory.purgeDatabase(this);

            // reinit DRM agent
            prepareDRMAgent();
            mDrmAgent = DRMAgent.DRMAgentFactory.getInstance(mDrmAgentInstanceCreationRequest);
        }

        DRMAgentConfiguration drmAgentConfiguration = mDrmAgent.getDRMAgentConfiguration();
        drmAgentConfiguration.getDeviceProperties().
                put("general.selected-media-player", "EXOPLAYER");
        // Connection and data timeouts of 25,000 ms each.
        drmAgentConfiguration.setHttpConnectionDataTimeout(25000);
        drmAgentConfiguration.setHttpConnectionTimeout(25000);
        drmAgentConfiguration.setNativePlayerBufferSize(BUFFER_SIZE);

        // After a licence is installed, playback continues in startMediaPlayer. A licence server
        // error shows the DRM dialog after the library's own handling.
        mPlayReadyDRMLicenseAcquisitionHandler = new PlayReadyDRMLicenseAcquisitionHandler() {
            @Override
            public void licenseInstalled() {
                startMediaPlayer();
            }

            @Override
            protected void processError(PlayReadySoapError playReadySoapError) {
                super.processError(playReadySoapError);
                showErrorDialog(AlertDialogFragment.TYPE_OK,
                        R.string.drm_error_title,
                        R.string.drm_error_message);

            }
        };

        drmAgentConfiguration.setDRMLicenseAcquisitionHandler(mPlayReadyDRMLicenseAcquisitionHandler);
        mDrmAgent.setDRMAgentConfiguration(drmAgentConfiguration);
        // Agent errors are routed to drmErrorSwitch, which tracks them and shows the playback
        // error dialog.
        mDrmAgent.addDRMCallbackListener(new DRMCallbackListener() {
            @Override
            public void silentEntitlementAcquisitionInitiated(AcquireLicenseRequest acquireLicenseRequest) {
            }

            @Override
            public String mediaDescriptorReceived(String mediaDescriptor, URI uri) {
                return null;
            }

            @Override
            public void errorReceived(DRMError error, URI uri) {
                drmErrorSwitch(error);
            }
        });
    }

    /**
     * Protected path: agent setup, then a device check, with licence retrieval starting only when
     * the agent reports the device as secure. Otherwise the event is logged, any logging failure
     * is ignored, and the rooted-device dialog is shown.
     */
    private void prepareDrmContentForPlayback() {
        prepareDRMAgent();
        initDRMAgent();

        com.insidesecure.drmagent.v2.SecureDeviceResult secureDeviceResult =
                mDrmAgent.performSecureDeviceCheck(this);

        if (secureDeviceResult.isSecureDevice()) {
            retrieveDRMLicence();
        } else {
            try {
                LoggingHelperBell.log(new LogInfo().addLevel
                        (LogInfo.Levels.error).addMessage("ROOTED_DEVICE"));
            } catch (Exception e) {
            }
            showErrorDialog(AlertDialogFragment.TYPE_OK,
                    R.string.rooted_device_error_title,
                    R.string.rooted_device_error_message);
        }
    }

    /**
     * Trailer path: the same agent setup, but no device check, and the content is clear text.
     */
    private void prepareTrailerContentForPlayback() {
        prepareDRMAgent();
        initDRMAgent();

        retrieveTrailerLicence();
    }

    /* DRM SECTION - licence retrieval */
    private void retrieveDRMLicence() {
        // Runs the agent calls on a separate thread. Content that already has valid rights starts
        // at once. Otherwise a PlayReady licence request is sent with custom data carrying the
        // auth token and release PID, and the handler's licenseInstalled callback starts the
        // player.
        mGetContentThread = new Thread() {
            public void run() {
                try {
                    URI uri = URI.create(mCurrentUrl);
                    mDRMContent = mDrmAgent
                            .getDRMContent(uri, DRMContentFormat.HTTP_LIVE_STREAMING,
                                    DRMScheme.PLAYREADY);
                    DRMRights rights = mDRMContent.getDRMRights();

                    if (rights.getDRMRightsType() == DRMRights.DRMRightsType.VALID) {
                        startMediaPlayer();
                    } else {
                        mPlayReadyDRMLicenseAcquisitionHandler.
                                setAcknowledgeLicenseAsynchronously(false);
                        AcquireLicenseRequest licenseRequest = new AcquireLicenseRequest(mDRMContent,
                                mPlayReadyDRMLicenseAcquisitionHandler);
                        licenseRequest.setDRMScheme(DRMScheme.PLAYREADY);
                        // Both values come from earlier steps: mAuthTokenString from the session
                        // or the playback response, and mReleasePid from stripPid. String
                        // concatenation writes a null value as the text null.
                        String customData =
                                "schema=1.0 auth=" + mAuthTokenString
                                        + " account=http://access.auth.theplatform.com/data/Account/ACCOUNT_ID" +
                                        " releasePid="
                                        + mReleasePid;

                        licenseRequest.setCustomData(customData);
                        mDrmAgent.acquireLicense(licenseRequest);
                    }
                } catch (Exception e) {
                    // A DRMAgentException goes through drmErrorSwitch; any other exception shows
                    // the generic DRM error dialog.
                    if (e instanceof DRMAgentException) {
                        DRMAgentException drmException = (DRMAgentException) e;
                        drmErrorSwitch(drmException.getDRMError());
                    } else {
                        showErrorDialog(AlertDialogFragment.TYPE_OK,
                                R.string.drm_error_title,
                                R.string.drm_error_message);
                    }
                }
            }
        };

        mGetContentThread.start();
    }

    /**
     * Clear-text variant: there is no rights check or licence request, and the content goes
     * straight to startTrailerMediaPlayer.
     */
    private void retrieveTrailerLicence() {
        mGetContentThread = new Thread() {
            public void run() {
                try {
                    URI uri = URI.create(mCurrentUrl);
                    mDRMContent = mDrmAgent
                            .getDRMContent(uri, DRMContentFormat.HTTP_LIVE_STREAMING,
                                    DRMScheme.CLEARTEXT);

                    startTrailerMediaPlayer();
                } catch (Exception e) {
                    if (e instanceof DRMAgentException) {
                        DRMAgentException drmException = (DRMAgentException) e;
                        drmErrorSwitch(drmException.getDRMError());
                    } else {
                        showErrorDialog(AlertDialogFragment.TYPE_OK,
                                R.string.drm_error_title,
                                R.string.drm_error_message);
                    }
                }
            }
        };

        mGetContentThread.start();
    }

    /**
     * Called from the licence thread or from the licence handler. Only content in the INITIALIZED
     * state yields a player; in any other state the method does nothing. The player is handed to
     * initPlayer on the UI thread.
     */
    private void startMediaPlayer() {
        try {
            if (mDRMContent.getDRMContentState() == DRMContentState.INITIALIZED) {
                com.insidesecure.drmagent.v2.mediaplayer.MediaPlayer videoPlayer =
                        mDRMContent.retrieveMediaPlayer(mContext, mPlayReadyDRMLicenseAcquisitionHandler);

                // instanceof is also false for null, so a missing player shows the DRM dialog.
                if (videoPlayer instanceof com.insidesecure.drmagent.v2.mediaplayer.MediaPlayer) {
                    mediaPlayer = (com.insidesecure.drmagent.v2.mediaplayer.MediaPlayer) videoPlayer;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initPlayer(mediaPlayer);
                        }
                    });
                } else {
                    showErrorDialog(AlertDialogFragment.TYPE_OK,
                            R.string.drm_error_title,
                            R.string.drm_error_message);
                }
            }
        } catch (Exception e) {
            showErrorDialog(AlertDialogFragment.TYPE_OK,
                    R.string.drm_error_title,
                    R.string.drm_error_message);
        }
    }

    /**
     * Same hand-off as startMediaPlayer, but without the state check or a licence handler.
     */
    private void startTrailerMediaPlayer() {
        try {
            com.insidesecure.drmagent.v2.mediaplayer.MediaPlayer videoPlayer =
                    mDRMContent.retrieveMediaPlayer(mContext);

            if (videoPlayer instanceof com.insidesecure.drmagent.v2.mediaplayer.MediaPlayer) {
                mediaPlayer = (com.insidesecure.drmagent.v2.mediaplayer.MediaPlayer) videoPlayer;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initPlayer(mediaPlayer);
                    }
                });
            } else {
                showErrorDialog(AlertDialogFragment.TYPE_OK,
                        R.string.drm_error_title,
                        R.string.drm_error_message);
            }
        } catch (Exception e) {
            showErrorDialog(AlertDialogFragment.TYPE_OK,
                    R.string.drm_error_title,
                    R.string.drm_error_message);
        }
    }

    /**
     * Single callback for every APIPoster started here, told apart by apiType. A not-authorised
     * status on any request logs out, opens sign-in and finishes before any branch runs.
     */
    @Override
    public void onPostResponse(APIPosterType apiType, Object response, String extra, int errorCode) {
        JSONObject successObject = (JSONObject) response;

        if (errorCode == APIPoster.STATUS_NOT_AUTHORIZED) {
            Session.getSharedInstance().logout();
            this.launchSignInActivity();
            finish();
        } else if (apiType == APIPosterType.VIDEO_CONTENT) {

            if (mApiPoster.getResponseStatus() == APIPoster.STATUS_SUCCESS) {
                try {
                    if (!successObject.isNull("data")) {
                        JSONObject jsonData = successObject.getJSONObject("data");

                        // Each field of data is optional and keeps its previous value when it is
                        // absent or null.
                        if (!jsonData.isNull("is_free_preview")) {
                            mIsFreePreview = jsonData.getBoolean("is_free_preview");
                        }

                        if (!jsonData.isNull("is_trailer")) {
                            mIsTrailer = jsonData.getBoolean("is_trailer");
                        }

                        if (!jsonData.isNull("is_auth_token_provided")) {
                            mIsAuthTokenProvided = jsonData.getBoolean("is_auth_token_provided");
                            if (mIsAuthTokenProvided) {
                                if (!jsonData.isNull("auth_token")) {
                                    mAuthTokenString = jsonData.getString("auth_token");
                                }
                            }
                        }

                        if (!jsonData.isNull("streams")) {
                            JSONObject urlObjectList = jsonData.getJSONObject("streams");
                            if (urlObjectList != null) {
                                // getString throws JSONException when the selected quality is
                                // missing, which sends this response down the retry path below.
                                mStreamSmilUrl = urlObjectList.getString(mQualityId);
                            }
                        }

                        if (!jsonData.isNull("req_login")) {
                            mRequiresLogin = jsonData.getBoolean("req_login");
                        }

                        if (!jsonData.isNull("req_auth_token")) {
                            mRequiresAuthToken = jsonData.getBoolean("req_auth_token");
                        }

                        if (!jsonData.isNull("save_progress_threshold")) {
                            mSaveProgressThreshold = jsonData.getInt("save_progress_threshold");
                        }

                        if (!jsonData.isNull("save_completed_offset")) {
                            mSaveCompletedOffset = jsonData.getInt("save_completed_offset");
                        }

                        // The SMIL fetch starts only with a non-empty stream address. Content that
                        // requires login while signed out goes to sign-in instead.
                        if (mStreamSmilUrl != null && !mStreamSmilUrl.isEmpty()) {
                            if (mRequiresLogin && !Session.getSharedInstance().isLoggedIn()) {
                                launchSignInActivity();
                                finish();
                                return;
                            }

                            Uri currentUri = Uri.parse(mStreamSmilUrl);

                            // The release PID is the leading part of the address's last path
                            // segment. The client id, auth token and format are then added as
                            // query parameters.
                            mReleasePid = stripPid(currentUri.getLastPathSegment());
                            mStreamSmilUrl = mStreamSmilUrl + "&clientId=" + mDeviceIdString
                                    + "&auth=" + mAuthTokenString + "&format=smil";

                            getSmilContent();
                        }

                        // Up-next settings are read after the SMIL fetch has started, and
                        // initUpNext runs whether or not a fetch started.
                        if (!jsonData.isNull("perform_upnext")) {
                            mIsUpnext = jsonData.getBoolean("perform_upnext");
                        }

                        if (!jsonData.isNull("upnext_offset")) {
                            mUpNextOffset = jsonData.getInt("upnext_offset");
                        }

                        initUpNext();

                    } else {
                        // Missing data, a JSON error and a failed status share one counter. Each
                        // is retried while the counter is below 3, so the fourth failure in total
                        // shows the server error dialog.
                        if (mRetryVideoContent < mRetryCount) {
                            mRetryVideoContent++;
                            getVideoContent();
                        } else {
                            showErrorDialog(AlertDialogFragment.TYPE_OK,
                                    R.string.content_server_error_title,
                                    R.string.content_server_error_message);

                        }
                    }
                } catch (JSONException e) {
                    if (mRetryVideoContent < mRetryCount) {
                        mRetryVideoContent++;
                        getVideoContent();
                    } else {
                        showErrorDialog(AlertDialogFragment.TYPE_OK,
                                R.string.content_server_error_title,
                                R.string.content_server_error_message);
                    }
                }
            } else {

                if (mRetryVideoContent < mRetryCount) {
                    mRetryVideoContent++;
                    getVideoContent();
                } else {
                    showErrorDialog(AlertDialogFragment.TYPE_OK,
                            R.string.content_server_error_title,
                            R.string.content_server_error_message);

                }
            }
        } else if (apiType == APIPosterType.AKAMAI_RESOURCE) {

            if (mApiPosterAuth.getResponseStatus() == APIPoster.STATUS_SUCCESS) {
                // A response with a security token is stored under mResourceId in the local array.
                // When it is also authorised, it is saved in the session before the protected path
                // starts.
                mAuthZ = new AuthZResponse(successObject);

                if (mAuthZ.getSecurityToken() != null) {
                    Log.d(TAG, "NEW Auth-Z token set ...");
                    mAuthZTokens[mResourceId] = mAuthZ;

                    if (mAuthZ.isAuthorized()) {
                        // check if authZ should be appended.
                        if (!mIsAuthTokenProvided && !mCurrentUrl.contains("?")) {
                            // The token is added as a query only when the playback response gave
                            // no auth token and the address has no query yet, so a second
                            // authorisation does not append it twice.
                            mCurrentUrl += "?hdnea=" + mAuthZ.getSecurityToken();
                        }

                        mTmnApplication.getSession().setAuthZResponse(mResourceId, mAuthZ);
                        prepareDrmContentForPlayback();
                    } else if (mResourceId == 0) {
                        showErrorDialog(AlertDialogFragment.TYPE_OK,
                                R.string.auth_error_title,
                                R.string.needs_tmn_access);
                    } else {
                        showErrorDialog(AlertDialogFragment.TYPE_OK,
                                R.string.auth_error_title,
                                R.string.needs_tmne_access);
                    }
                } else {
                    launchSignInActivity();
                    finishAfterInit();
                }
            } else {

                // A failed status follows the same retry cap as the playback request, with its own
                // counter.
                if (mRetryAuthZ < mRetryCount) {
                    mRetryAuthZ++;
                    getAuthZTokenFromAkamai();
                } else {
                    showErrorDialog(AlertDialogFragment.TYPE_OK,
                            R.string.content_server_error_title,
                            R.string.content_server_error_message);
                }
            }
        } else if (apiType == APIPosterType.PLAY_POSITION) {
            if (mApiPosterVCS.getResponseStatus() == APIPoster.STATUS_SUCCESS) {
                PlayPositionModel posModel = new PlayPositionModel(successObject);
                ArrayList<VCSDocument> vcsDocuments = posModel.getVCSDocuments();

                // An empty or missing list leaves the start position and mCurrentVcsPosition
                // unchanged.
                if (vcsDocuments != null && vcsDocuments.size() != 0) {
                    for (VCSDocument currentDocument : vcsDocuments) {
                        // Only the first document of the first successful response sets the start
                        // position. Later documents and later responses, including those triggered
                        // by setVcsPosition, only refresh mCurrentVcsPosition. Positions arrive in
                        // seconds: 125 becomes 125,000 ms.
                        if (!mElapsedTimeInitialized) {
                            mElapsedTime = currentDocument.getPhPosInteger() * 1000;
                            mCurrentVcsPosition = mElapsedTime;
                            mElapsedTimeInitialized = true;
                            Log.d(TAG, "VCS position updated ...");
                        } else {
                            mCurrentVcsPosition = currentDocument.getPhPosInteger() * 1000;
                        }
                    }
                }
            }
        } else if (apiType == APIPosterType.CONCURRENCY_LOCK) {
            // Lock responses from both update and unlock land here. The new id, sequence token and
            // encrypted lock are written into the matching SMIL meta entries, so the next
            // executeConcurrencyLockToggle sends them. A parse error keeps the old values.
            if (mApiPosterConcurrency.getResponseStatus() == APIPoster.STATUS_SUCCESS) {

                try {
                    if (!successObject.isNull("updateResponse")) {
                        JSONObject jsonData = successObject.getJSONObject("updateResponse");

                        if (!jsonData.isNull("encryptedLock") &&
                                !jsonData.isNull("id") &&
                                !jsonData.isNull("sequenceToken")) {

                            for (int i = 0; i < mMainVideoContent.head.metaValues.size(); i++) {

                                if (mMainVideoContent.head.metaValues.get(i).name.equalsIgnoreCase
                                        ("lockId")) {
                                    mMainVideoContent.head.metaValues.get(i).content =
                                            jsonData.getString("id");
                                }

                                if (mMainVideoContent.head.metaValues.get(i).name.equalsIgnoreCase
                                        ("lockSequenceToken")) {
                                    mMainVideoContent.head.metaValues.get(i).content =
                                            jsonData.getString("sequenceToken");
                                }

                                if (mMainVideoContent.head.metaValues.get(i).name.equalsIgnoreCase
                                        ("lock")) {
                                    mMainVideoContent.head.metaValues.get(i).content =
                                            jsonData.getString("encryptedLock");
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
        } else if (apiType == APIPosterType.KEEP_ALIVE) {
            if (mApiPosterKeepLive.getResponseStatus() == APIPoster.STATUS_SUCCESS) {

                if (successObject != null) {
                    // A valid role and user replace the session's role, device and user.
                    // initSessionData, the position fetch and device validation then run again. A
                    // missing role or user sends the user to sign-in.
                    AuthenticateRoleModel authModel = new AuthenticateRoleModel(successObject);
                    if (authModel.getRole() != null && authModel.getUser() != null) {
                        Session.getSharedInstance().getAccount().setCurrentRole(authModel.getRole());

                        if (authModel.getDevice() != null) {
                            Session.getSharedInstance().getAccount().setDevice(authModel.getDevice());
                        }

                        Session.getSharedInstance().getAccount().setUser(authModel.getUser());
                        initSessionData();

                        //if successful, go ahead and get the user's VCS
                        // info and validate the device
                        pullContentPlayPosition();
                        validateDevice();
                    } else {
                        //crap, we got nothing, we'll have to login again ...
                        launchSignInActivity();
                        finishAfterInit();
                    }
                }
            } else {
                // A failed keep-alive retries under its own counter, with the same cap.
                if (mRetryKeepLive < mRetryCount) {
                    mRetryKeepLive++;
                    executeKeepLiveIfTokenExpired();
                } else {
                    showErrorDialog(AlertDialogFragment.TYPE_OK,
                            R.string.content_server_error_title,
                            R.string.content_server_error_message);
                }
            }
        }
    }

    /**
     * Creates the up-next manager at most once, when the response asked for up-next and the
     * session has it enabled, and attaches it to the current player. PLAYBACK_COMPLETE re-attaches
     * it to a rebuilt player.
     */
    private void initUpNext() {
        boolean isEnabled = Session.getSharedInstance().isUpNextEnabled();

        if (mIsUpnext && mUpNextManager == null && isEnabled) {
            mUpNextManager = new UpNextManager(mUpNextOffset, mProgramId, mUpNextView, mUpNextCount, this);
            mPlayer.addUpNextManager(mUpNextManager);
        }
    }

    /*
    * Returns the leading part of the given path segment, up to the first URI delimiter
    * character (&;:@=+,$), which is taken as the release PID.
    */
    private String stripPid(String schemeSpecificPart) {
        if (!TextUtils.isEmpty(schemeSpecificPart)) {
            // The starred class also matches an empty string, so find succeeds even when the
            // segment starts with a delimiter: "a1b2;x" gives "a1b2" and ";x" gives an empty
            // string. Null or empty input is returned as it is.
            Pattern pattern = Pattern.compile("[^&;:@=+,$]*");
            Matcher matcher = pattern.matcher(schemeSpecificPart);
            if (matcher.find()) {
                schemeSpecificPart = matcher.group();
            }
        }

        return schemeSpecificPart;
    }

    /**
     * Handles SMIL results for the main video and for the pre-roll. The status is read from the
     * fetcher that matches the type. A PRE_ROLL result reads mSmilFetcher, which getPreRollAdd
     * replaced, while the post-roll has its own fetcher.
     */
    @Override
    public void didCompleteSMILFetch(SmilFetcherType type, Object response) {
        SMILFetcher fetcher = (type == SmilFetcherType.POST_ROLL) ? mPostRollSmilFetcher : mSmilFetcher;

        if (fetcher.getFetcherStatus() == SmilFetcherStatus.SUCCESS) {
            if (type == SmilFetcherType.VIDEO) {

                if (response instanceof SMILFetcher.SmilEntry) {
                    SMILFetcher.SmilEntry videoSmil = (SMILFetcher.SmilEntry) response;
                    mMainVideoContent = videoSmil;

                    // The stream address prefers the par video, then the plain sequence video. An
                    // empty address forces the reference walk below, so error references are
                    // reported.
                    if (videoSmil.body.seq != null &&
                            videoSmil.body.seq.par != null &&
                            videoSmil.body.seq.par.video != null) {
                        mCurrentUrl = videoSmil.body.seq.par.video.src;
                    } else if (videoSmil.body.seq != null && videoSmil.body.seq.video != null) {
                        mCurrentUrl = videoSmil.body.seq.video.src;
                    } else {
                        mCurrentUrl = "";
                    }

                    List<SMILFetcher.Ref> refs = null;
                    if (mMainVideoContent.body.seq.refValues != null) {
                        refs = mMainVideoContent.body.seq.refValues;
                    }

                    List<SMILFetcher.Meta> metas = null;
                    if (mMainVideoContent.head.metaValues != null) {
                        metas = mMainVideoContent.head.metaValues;
                    }


                    if (videoSmil.body.seq != null) {
                        // let's refresh the concurrency lock if it exists.
                        if (metas != null && !mIsFreePreview && !mIsTrailer) {
                            startConcurrencyUpdates();
                        }

                        // References, and so ads, are walked only when playback starts from zero
                        // or when the SMIL has no video. Resumed playback goes straight to the
                        // licence flow.
                        if ((refs != null && mElapsedTime <= 0) || mCurrentUrl.equals("")) {
                            boolean startMainContent = true;

                            if (refs != null) {
                                for (SMILFetcher.Ref ref : refs) {
                                    String tag = "";

                                    if (ref.tags != null) {
                                        tag = ref.tags.toLowerCase();
                                    }

                                    // A pre-roll holds back the main content until the ad
                                    // finishes. A post-roll is fetched now but holds nothing back.
                                    if (tag.equalsIgnoreCase("preroll") && ref.src != null) {
                                        startMainContent = false;
                                        getPreRollAdd(ref.src);
                                    } else if (tag.equalsIgnoreCase("postroll") && ref.src != null) {
                                        getPostRollAdd(ref.src);
                                    } else {
                                        // A reference with a title and an error message is an
                                        // error report. Its exception parameter selects a specific
                                        // dialog, and unknown exceptions refetch the SMIL within
                                        // the retry cap.
                                        if (ref.title != null && ref.errorMessage != null) {
                                            startMainContent = false;

                                            String exception = "";
                                            List<SMILFetcher.Param> errorParams;

                                            if (ref.errorParams != null) {
                                                errorParams = ref.errorParams;

                                                for (SMILFetcher.Param param : errorParams) {
                                                    if (param.name.equalsIgnoreCase("exception") &&
                                                            param.value != null) {
                                                        exception = param.value;
                                                        Log.e(TAG, "GOT HERE ...");
                                                    }
                                                }
                                            }

                                            if (exception.equalsIgnoreCase("geolocationblocked")) {
                                                Log.e(TAG, "GeoLocationBlocked ...");
                                                showErrorDialog(AlertDialogFragment.TYPE_OK,
                                                        R.string.geoblocking_error_title,
                                                        R.string.geolocking_error_message);

                                            } else if (exception.equalsIgnoreCase("ConcurrencyLimitViolation")) {
                                                Log.e(TAG, "ConcurrencyLimitViolation ...");
                                                showErrorDialog(AlertDialogFragment.TYPE_OK,
                                                        R.string.concurrency_error_title,
                                                        R.string.concurrency_general_error_message);

                                            } else if (exception.equalsIgnoreCase("DomainBlocked")) {
                                                Log.e(TAG, "DomainBlocked ...");
                                                showErrorDialog(AlertDialogFragment.TYPE_OK,
                                                        R.string.domainblocked_error_title,
                                                        R.string.domainblocked_error_message);

                                            } else if (exception.equalsIgnoreCase("ExpiredRestriction")) {
                                                Log.e(TAG, "ExpiredRestriction ...");
                                                showErrorDialog(AlertDialogFragment.TYPE_OK,
                                                        R.string.expiredrestriction_error_title,
                                                        R.string.expiredrestriction_error_message);

                                            } else if (exception.equalsIgnoreCase("NotYetAvailable")) {
                                                Log.e(TAG, "NotYetAvailable ...");
                                                showErrorDialog(AlertDialogFragment.TYPE_OK,
                                                        R.string.notyetavailablerestriction_error_title,
                                                        R.string.notyetavailablerestriction_error_message);

                                            } else if (exception.equalsIgnoreCase("IpBlocked")) {
                                                Log.e(TAG, "IpBlocked ...");
                                                showErrorDialog(AlertDialogFragment.TYPE_OK,
                                                        R.string.ipblocked_error_title,
                                                        R.string.ipblocked_error_message);
                                            } else {
                                                if (mRetrySmilContent < mRetryCount) {
                                                    Log.e(TAG, "Retrying Smil content ...");
                                                    mRetrySmilContent++;
                                                    getSmilContent();
                                                } else {
                                                    showErrorDialog(AlertDialogFragment.TYPE_OK,
                                                            R.string.content_server_error_title,
                                                            R.string.content_server_error_message);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Main content starts here only when no pre-roll or error was found
                            // and a stream address exists.
                            if (startMainContent && !mCurrentUrl.equals("")) {
                                getDrmInitializedContent();
                            }
                        } else {
                            getDrmInitializedContent();
                        }
                    }
                }
            } else {
                if (type == SmilFetcherType.PRE_ROLL) {
                    if (response instanceof SMILFetcher.AdEntry) {
                        SMILFetcher.AdEntry preRollSmil = (SMILFetcher.AdEntry) response;
                        Log.d(TAG, "Received pre-roll SMIL data ...");

                        // An ad with both a source and a duration goes to the ad player; otherwise
                        // the main content starts directly.
                        mPreRollVideoContent = preRollSmil;
                        if (mPreRollVideoContent.body.seq.video.src != null &&
                                mPreRollVideoContent.body.seq.video.dur != null) {

                            initAdPlayer(mPreRollVideoContent);
                        } else {
                            getDrmInitializedContent();
                        }
                    }
                }
            }
        } else {
            Log.e(TAG, "SMIL GET failed ..." + type.getTypeCode());

            // A failed VIDEO fetch retries within the cap, then shows content-not-available. A
            // failed pre-roll fetch skips the ad and starts the main content.
            if (type == SmilFetcherType.VIDEO) {
                if (mRetrySmilContent < mRetryCount) {
                    Log.e(TAG, "Retrying Smil content ...");
                    mRetrySmilContent++;
                    getSmilContent();
                } else {
                    showErrorDialog(AlertDialogFragment.TYPE_OK,
                            R.string.content_not_available_error_title,
                            R.string.content_not_available_error_message);
                }
            } else {
                if (type == SmilFetcherType.PRE_ROLL) {
                    getDrmInitializedContent();
                }
            }
        }
    }

    /**
     * Chooses the licence path. When an auth token is required, a free preview whose token came in
     * the playback response goes straight to the protected path, and everything else first
     * requests resource authorisation. Without that requirement, trailers take the clear-text
     * path.
     */
    private void getDrmInitializedContent() {
        // check to prepare auth token depending on whether it is expected in
        // post response OR if its done via normal Akamai flow.
        if (mRequiresAuthToken) {
            Log.d(TAG, "Preparing with auth ...");

            if (mIsAuthTokenProvided && mIsFreePreview) {
                prepareDrmContentForPlayback();
            } else {
                getAuthZTokenFromAkamai();
            }
        } else {
            if (mIsTrailer) {
                prepareTrailerContentForPlayback();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // finish does not return early, so the rest of the method still runs after a second press
        // or while a dialog is up. The prompt code returns when mDialogShown is true.
        if (mDialogShown || mBackButtonPressed) {
            finish();
        }

        mBackButtonPressed = true;

        //when logged in, prompt to add unfinished content to the watchlist
        if (Session.getSharedInstance().isLoggedIn()) {
            // The watchlist prompt is offered only for main content of signed-in users who have
            // the prompt setting. The player must have at least initialised, the position must
            // come before the completion window, and the program must not be in the watchlist yet.
            // The answer arrives in this activity's doPositiveClick or doNegativeClick.
            if (mPromptToAddUnfinishedToWatchlist && !mIsTrailer && !mIsFreePreview) {

                if (mPlayer != null && mPlayer.getPlayer() != null) {

                    if (mPlayer.getPlayerStatus().getTypeInt() >= VideoPlayerStatusType.INITIALIZED.getTypeInt() &&
                            mPlayer.getPlayer().getCurrentPosition() < mPlayer.getVideoContent().durationInMilliseconds -
                                    (mSaveCompletedOffset * 1000)) {

                        if (!Session.getSharedInstance().getWatchList().isInWatchlist(mProgramId)) {
                            Log.d(TAG, "Prompting for watchlist add ...");

                            if (mDialogShown) {
                                return;
                            }

                            mDialogShown = true;

                            AlertDialogFragment dialog = new AlertDialogFragment();
                            dialog.setType(AlertDialogFragment.TYPE_CUSTOM);
                            dialog.setPositiveString(getString(R.string.dialog_yes));
                            dialog.setNegativeString(getString(R.string.dialog_no));
                            dialog.setTitle(R.string.add_to_watchlist_dialog_title);
                            dialog.setMessage(R.string.add_to_watchlist_prompt);
                            dialog.setCallback(this);

                            if (canShow()) {
                                dialog.show(getFragmentManager(), "ADD_TO_WATCHLIST_DIALOG");
                            }
                        } else {
                            //already in the watchlist
                            finishAfterInit();
                        }
                    }
                } else {
                    finishAfterInit();
                }
            } else {
                finishAfterInit();
            }
        } else {
            finishAfterInit();
        }

        // Playback stops on each back press, even while the prompt is showing.
        stopPlayerDRMAgentHLSConsumption();
    }

    @Override
    public void doPositiveClick() {
        // add to watch list action if yes is clicked
        Session.getSharedInstance().getWatchList().addToWatchlist(mProgramId);
        finishAfterInit();
    }

    @Override
    public void doNegativeClick() {
        finishAfterInit();
    }

    /**
     * Stops and destroys the player only once it has reached PREPARED or later. The field keeps
     * the destroyed instance, unlike onDestroy, which also nulls it.
     */
    private void stopPlayerDRMAgentHLSConsumption() {
        if (mPlayer != null &&
                mPlayer.getPlayerStatus().getTypeInt() >=
                        VideoPlayerStatusType.PREPARED.getTypeInt()) {
            mPlayer.stop();
            mPlayer.destroy();
        }
    }

    /**
     * The path selects the lock action: update from the timer task, unlock from onPause and
     * onDestroy. The service URL, lock id, sequence token and lock are read from the SMIL meta
     * entries by case-insensitive name, with the last match winning. Nothing is sent without a
     * service URL, and the answer returns through the CONCURRENCY_LOCK branch.
     */
    public void executeConcurrencyLockToggle(String path) {
        if (TmnApplication.getNetworkStatus(mContext) &&
                mMainVideoContent.head.metaValues != null &&
                mMainVideoContent.head.metaValues.size() != 0) {

            String serviceUrl = null;
            String lockId = null;
            String lockSequenceToken = null;
            String lock = null;

            for (int i = 0; i < mMainVideoContent.head.metaValues.size(); i++) {
                if (mMainVideoContent.head.metaValues.get(i).name.equalsIgnoreCase
                        ("concurrencyServiceUrl")) {

                    serviceUrl = mMainVideoContent.head.metaValues.get(i).content;
                }

                if (mMainVideoContent.head.metaValues.get(i).name.equalsIgnoreCase("lockId")) {
                    lockId = mMainVideoContent.head.metaValues.get(i).content;
                }

                if (mMainVideoContent.head.metaValues.get(i).name.equalsIgnoreCase
                        ("lockSequenceToken")) {
                    lockSequenceToken = mMainVideoContent.head.metaValues.get(i).content;
                }

                if (mMainVideoContent.head.metaValues.get(i).name.equalsIgnoreCase("lock")) {
                    lock = mMainVideoContent.head.metaValues.get(i).content;
                }
            }

            if (serviceUrl != null) {
                mApiPosterConcurrency = new APIPoster(APIPosterType.CONCURRENCY_LOCK, APIPoster.REQUEST_TYPE_GET);
                mApiPosterConcurrency.setListener(this);
                mApiPosterConcurrency.setCookie(Session.getSharedInstance().getAkamaiSessionCookie());
                String url = APIConstants.getConcurrencyURL(path, serviceUrl, mDeviceIdString,
                        lockId, lockSequenceToken, lock);
                mApiPosterConcurrency.execute(url);
            }
        }
    }

    /**
     * Posts a watchlist progress change in the given mode: last on PLAYING, add at the progress
     * threshold, remove inside the completion window. onPostResponse has no branch for
     * WATCHLIST_ADD, so only a not-authorised status has an effect.
     */
    private void continueWatchingAddToWatchlist(String mode) {
        mApiPosterContinueWatching = new APIPoster(APIPosterType.WATCHLIST_ADD, APIPoster.REQUEST_TYPE_POST);
        mApiPosterContinueWatching.setListener(this);

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("program_id", mProgramId));
        params.add(new Pair<String, String>("mode", mode));

        mApiPosterContinueWatching.setCookie(Session.getSharedInstance().getAkamaiSessionCookie());
        mApiPosterContinueWatching.postToUrl("https://www.videosite.example/api/watchlist/progress.json", params);
    }

    /**
     * Starts a periodic task only when the first meta entry has content. Timer runs hop to the
     * main thread through the handler. Each run refreshes the lock and, while main content plays,
     * saves the position and manages the watchlist. Calling again while a task and timer exist
     * schedules nothing new.
     */
    public void startConcurrencyUpdates() {
        if (mMainVideoContent.head.metaValues != null &&
                mMainVideoContent.head.metaValues.get(0).content != null) {

            if (mConcurrencyTask == null) {
                mConcurrencyTask = new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            public void run() {
                                if (mPlayer != null && mPlayer.getPlayer() != null) {
                                    executeConcurrencyLockToggle("web/Concurrency/update");

                                    // set the VCS position only while main content (not an ad) is playing.
                                    if (!mPlayer.mIsPlayingAd && !mPlayer._mainContentPlayed &&
                                            mPlayer.getPlayerStatus() ==
                                                    VideoPlayerStatusType.PLAYING) {

                                        int position = mPlayer.getPlayer().getCurrentPosition() / 1000;
                                        Log.e(TAG, "PreRolls: " + mPlayer._preRollsPlayed + " MainContent: "
                                                + mPlayer._mainContentPlayed);

                                        if (!mFullVCSPositionSet) {
                                            if (mPlayer.getPlayer().getCurrentPosition() >=
                                                    mPlayer.getVideoContent().durationInMilliseconds -
                                                            (mSaveCompletedOffset * 1000)) {

                                                setVcsPosition(mPlayer.getVideoContent().durationInMilliseconds, true);
                                                mFullVCSPositionSet = true;
                                                Log.e(TAG, "Full VCS position set");
                                            } else {

                                                setVcsPosition(mPlayer.getPlayer().getCurrentPosition(), false);
                                            }
                                        }

                                        // set continue watching once the progress threshold is reached.
                                        if (!mContinueWatchingSet && position >= mSaveProgressThreshold) {
                                            // With a threshold of 120, the first run at a position
                                            // of 120 s or more sends add when auto-add is on, and
                                            // it marks the threshold as reached either way. Later
                                            // runs send remove on each tick inside the completion
                                            // window.
                                            if (mAutoAddUnfinishedToWatchlist) {
                                                continueWatchingAddToWatchlist("add");
                                            }

                                            mContinueWatchingSet = true;
                                        } else if (mContinueWatchingSet &&
                                                mPlayer.getPlayer().getCurrentPosition() >=
                                                        mPlayer.getVideoContent().durationInMilliseconds -
                                                                (mSaveCompletedOffset * 1000)) {

                                            continueWatchingAddToWatchlist("remove");
                                        }

                                        // endWatchListRemove compares against mCurrentVcsPosition,
                                        // the position last returned by the VCS service, not the
                                        // live player position.
                                        endWatchListRemove();
                                        Log.d(TAG, "Concurrency updates executed ...");
                                    }
                                }
                            }
                        });
                    }
                };
            }

            // if timer is null, start it with the updateLockInterval from the SMIL, 20 seconds by default.
            if (mTimer == null) {
                // The period is in seconds: 20 unless an updateLockInterval meta parses as a
                // number, e.g. 30 gives a 30,000 ms period. The first run comes after 1,000 ms,
                // and scheduleAtFixedRate keeps the spacing measured from the first run.
                int interval = 20;

                for (int i = 0; i < mMainVideoContent.head.metaValues.size(); i++) {
                    if (mMainVideoContent.head.metaValues.get(i).name.equalsIgnoreCase
                            ("updateLockInterval")) {
                        try {
                            interval = Integer.parseInt(mMainVideoContent.head.metaValues.get(i).content);
                        } catch (NumberFormatException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                }

                mTimer = new Timer();
                mTimer.scheduleAtFixedRate(mConcurrencyTask, 1000, interval * 1000);
            }
        }
    }

    private void endWatchListRemove() {
        // Removal compares mCurrentVcsPosition with mRunTime less the completion offset, both in
        // milliseconds. With 2,700,000 ms and an offset of 30, a stored position of 2,670,000 ms
        // or more counts as finished.
        if (!mIsFreePreview &&
                !mIsTrailer &&
                Session.getSharedInstance().isLoggedIn() &&
                mMainVideoContent != null &&
                mMainVideoContent.head != null &&
                mMainVideoContent.head.metaValues != null &&
                mCurrentVcsPosition >= mRunTime - (mSaveCompletedOffset * 1000)) {

            // hit the watchlist, if program id found, remove from watchlist.
            if (Session.getSharedInstance().getWatchList().isInWatchlist(mProgramId)) {
                Log.d(TAG, "Program found in watchlist. Removing.");
                Session.getSharedInstance().getWatchList().removeFromWatchlist(mProgramId);
            } else {
                Log.d(TAG, "Program NOT in watchlist.");
            }
        }
    }

    private void stopConcurrencyUpdates() {
        // Nothing happens unless both exist. They are cancelled and dropped together because a
        // cancelled Timer or TimerTask cannot be scheduled again, so startConcurrencyUpdates has to
        // build new ones.
        if (mConcurrencyTask != null && mTimer != null) {
            mConcurrencyTask.cancel();
            mTimer.cancel();
            mConcurrencyTask = null;
            mTimer = null;
        }
    }

    private void showErrorDialog(int type, int title, int message) {

        // Only one dialog is shown at a time. mDialogShown is set here and never cleared by this
        // method or its buttons; only the network dialogs' retry callbacks reset it. Without window
        // focus, or while finishing, nothing is shown and the player keeps running.
        if (!isFinishing() && hasWindowFocus() && !mDialogShown && getFragmentManager() != null) {
            // Playback is stopped before the dialog appears. The OK button finishes the activity
            // when a player reference exists, and the negative button does nothing.
            stopPlayerDRMAgentHLSConsumption();
            mDialogShown = true;

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment f = getFragmentManager().findFragmentByTag(getResources().getString(title));

            if (f != null) {
                ft.remove(f);
            }

            // Create and show the dialog.
            AlertDialogFragment dialog = new AlertDialogFragment();
            dialog.setType(type);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setCallback(new FragmentAlertDialogCallback() {
                @Override
                public void doPositiveClick() {
                    if (mPlayer != null) {
                        finishAfterInit();
                    }
                }

                @Override
                public void doNegativeClick() {
                }
            });

            if (canShow()) {
                dialog.show(getFragmentManager(), getResources().getString(title));
            }

        }
    }

    /**
     * Text variant for messages assembled at run time, such as the DRM error code. It follows the
     * same rules and sets the OK label explicitly.
     */
    private void showErrorDialog(int type, String title, String message) {
        if (!isFinishing() && hasWindowFocus() && !mDialogShown && getFragmentManager() != null) {
            stopPlayerDRMAgentHLSConsumption();
            mDialogShown = true;

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment f = getFragmentManager().findFragmentByTag(title);

            if (f != null) {
                ft.remove(f);
            }

            AlertDialogFragment dialog = new AlertDialogFragment();
            dialog.setType(type);
            dialog.setPositiveString(getString(R.string.ok));
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setCallback(new FragmentAlertDialogCallback() {
                @Override
                public void doPositiveClick() {
                    if (mPlayer != null) {
                        finishAfterInit();
                    }
                }

                @Override
                public void doNegativeClick() {

                }
            });

            if (canShow()) {
                dialog.show(getFragmentManager(), title);
            }
        }
    }


    /**
     * Reports a DRM error to tracking with the program's metadata. It then shows the playback
     * error dialog, whose message is the code text followed by the code AppConstants derives from
     * the error. A null error is ignored.
     */
    private void drmErrorSwitch(DRMError drmError) {
        if (drmError != null) {
            VideoContent content = (mPlayer != null && mPlayer.getVideoContent() != null) ?
                    mPlayer.getVideoContent() : null;

            TMNTrackingHelper.trackVideoError(
                    "device",
                    (content != null) ? content.title : "",
                    mProgramId,
                    Integer.toString(mRunTime),
                    Integer.toString(mResourceId),
                    mEpisodeName,
                    mSeasonNR,
                    mEpisodeNr,
                    mEpisodeName,
                    mGenre,
                    mMovieType,
                    Integer.toString(mElapsedTime)
            );

            showErrorDialog(AlertDialogFragment.TYPE_OK,
                    getResources().getString(R.string.playback_error_title),
                    getResources().getString(R.string.playback_error_code) + AppConstants
                            .getDRMCode(drmError));
        }
    }

    /**
     * Fetches the pre-roll SMIL into mSmilFetcher, replacing the main fetcher, so
     * didCompleteSMILFetch reads the pre-roll status from it. Offline it shows its own retry
     * dialog: retry clears mDialogShown and tries the same address again, and quit finishes.
     */
    private void getPreRollAdd(final String url) {

        if (TmnApplication.getNetworkStatus(this)) {

            Log.d(TAG, "Getting pre-roll ...");
            mSmilFetcher = new SMILFetcher();
            mSmilFetcher.addSmilFetcherListener(this);
            mSmilFetcher.setFetcherType(SmilFetcherType.PRE_ROLL);
            mSmilFetcher.execute(url);

        } else {
            if (!isFinishing() && hasWindowFocus() && !mDialogShown &&
                    getFragmentManager() != null) {

                mDialogShown = true;

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment f = getFragmentManager().findFragmentByTag("NETWORK_DIALOG");

                if (f != null) {
                    ft.remove(f);
                }

                AlertDialogFragment dialog = new AlertDialogFragment();
                dialog.setTitle(R.string.network_error);
                dialog.setMessage(R.string.no_network_connection);
                dialog.setType(AlertDialogFragment.TYPE_CUSTOM);

                dialog.setPositiveId(R.string.retry);
                dialog.setNegativeId(R.string.quit);
                dialog.setCallback(new FragmentAlertDialogCallback() {
                    @Override
                    public void doPositiveClick() {
                        mDialogShown = false;
                        getPreRollAdd(url);
                    }

                    @Override
                    public void doNegativeClick() {
                        finishAfterInit();
                    }
                });

                if (canShow()) {
                    dialog.show(getFragmentManager(), "NETWORK_DIALOG");
                }
            }
        }
    }

    /**
     * Uses a separate fetcher because the pre-roll and the post-roll can be requested in the same
     * reference walk. Sharing mSmilFetcher would make the pre-roll result read the post-roll
     * fetcher's status.
     */
    private void getPostRollAdd(final String url) {
        if (TmnApplication.getNetworkStatus(this)) {
            Log.d(TAG, "Getting post-roll ...");

            mPostRollSmilFetcher = new SMILFetcher();
            mPostRollSmilFetcher.addSmilFetcherListener(this);
            mPostRollSmilFetcher.setFetcherType(SmilFetcherType.POST_ROLL);
            mPostRollSmilFetcher.execute(url);

        } else {
            if (!isFinishing() && hasWindowFocus() && !mDialogShown &&
                    getFragmentManager() != null) {

                mDialogShown = true;

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment f = getFragmentManager().findFragmentByTag("NETWORK_DIALOG");

                if (f != null) {
                    ft.remove(f);
                }

                // Create and show the dialog.
                AlertDialogFragment dialog = new AlertDialogFragment();
                dialog.setTitle(R.string.network_error);
                dialog.setMessage(R.string.no_network_connection);
                dialog.setType(AlertDialogFragment.TYPE_CUSTOM);

                dialog.setPositiveId(R.string.retry);
                dialog.setNegativeId(R.string.quit);
                dialog.setCallback(new FragmentAlertDialogCallback() {
                    @Override
                    public void doPositiveClick() {
                        mDialogShown = false;
                        getPostRollAdd(url);
                    }

                    @Override
                    public void doNegativeClick() {
                        finishAfterInit();
                    }
                });

                if (canShow()) {
                    dialog.show(getFragmentManager(), "NETWORK_DIALOG");
                }
            }
        }
    }

    /**
     * Asks AuthenticationManager to validate the device id and registers for the answer in
     * onDeviceValidated or onDeviceValidationError; the listener is removed in onDestroy. Offline
     * it shows the shared retry dialog.
     */
    private void validateDevice() {
        FragmentAlertDialogCallback callback = new FragmentAlertDialogCallback() {
            @Override
            public void doPositiveClick() {
                mDialogShown = false;
                validateDevice();
            }

            @Override
            public void doNegativeClick() {
                finishAfterInit();
            }
        };

        if (isNetworkAvailable(callback)) {
            AuthenticationManager.getSharedInstance().validateDevice(mDeviceIdString);
            AuthenticationManager.getSharedInstance().addAuthenticationListener(this);
        }
    }

    /**
     * Reads the stored position for the current role and program, keyed as roleId_programId. The
     * response is handled in the PLAY_POSITION branch, where the first document sets mElapsedTime.
     * Nothing is requested without a role.
     */
    private void pullContentPlayPosition() {

        // if we're logged in, go ahead and get the previous entry, if any, of this user over
        // our very important VCS data.
        if (Session.getSharedInstance().isLoggedIn() &&
                Session.getSharedInstance().getAccount() != null &&
                Session.getSharedInstance().getAccount().getCurrentRole() != null) {

            ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            Integer roleId = Session.getSharedInstance().getAccount().getCurrentRole().getId();
            params.add(new Pair<String, String>("content_id", roleId + "_" + mProgramId));

            FragmentAlertDialogCallback callback = new FragmentAlertDialogCallback() {
                @Override
                public void doPositiveClick() {
                    mDialogShown = false;
                    pullContentPlayPosition();
                }

                @Override
                public void doNegativeClick() {
                    finishAfterInit();
                }
            };

            if (isNetworkAvailable(callback)) {
                // fetch the stored play position for this role and content pair.
                mApiPosterVCS = new APIPoster(APIPosterType.PLAY_POSITION, APIPoster.REQUEST_TYPE_GET);
                mApiPosterVCS.setListener(this);
                mApiPosterVCS.getWithQueryParams("https://idp.securetve.com/rest/1.0/urn:example:com:sp:example:prod:3/vcs/",
                        params, Session.getSharedInstance().getAkamaiSessionCookie());
            }
        }
    }

    /**
     * Renews the session with the identity uid and payload, the device id and every resource
     * authorisation payload. The result is handled in the KEEP_ALIVE branch.
     */
    private void executeKeepLiveIfTokenExpired() {
        if (Session.getSharedInstance().isLoggedIn()) {
            ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            params.add(new Pair<String, String>("ais_uid", Session.getSharedInstance()
                    .getIdentityResponse().getAisUid()));
            params.add(new Pair<String, String>("ais_identity_payload", Session.getSharedInstance()
                    .getIdentityResponse().getPayload()));
            params.add(new Pair<String, String>("device_id", Session.getSharedInstance()
                    .getDeviceId()));

            AuthZResponse[] authZResponses = Session.getSharedInstance().getAuthZResponses();
            // The payloads are joined into bracketed, comma-separated text: two payloads A and B
            // give [A,B], and none give [].
            String authZPayloads = "[";

            if (authZResponses != null) {
                for (int i = 0; i < authZResponses.length; i++) {
                    authZPayloads += authZResponses[i].getPayload();

                    if (i < authZResponses.length - 1) {
                        authZPayloads += ",";
                    }
                }
            }

            authZPayloads += "]";
            params.add(new Pair<String, String>("ais_authz_payloads", authZPayloads));

            FragmentAlertDialogCallback callback = new FragmentAlertDialogCallback() {
                @Override
                public void doPositiveClick() {
                    mDialogShown = false;
                    executeKeepLiveIfTokenExpired();
                }

                @Override
                public void doNegativeClick() {
                    finishAfterInit();
                }
            };

            if (isNetworkAvailable(callback)) {
                mApiPosterKeepLive = new APIPoster(APIPosterType.KEEP_ALIVE, APIPoster.REQUEST_TYPE_POST);
                mApiPosterKeepLive.setListener(this);
                mApiPosterKeepLive.setCookie(Session.getSharedInstance().getAkamaiSessionCookie());

                mApiPosterKeepLive.postToUrl("https://www.videosite.example/api/role/keepalive", params);
            }
        }
    }

    @Override
    public void onDeviceValidated(String aisuid) {
        // A validated device moves on to the playback-data request.
        getVideoContent();
    }

    @Override
    public void onDeviceValidationError(String aisuid, ArrayList<DeviceError> errors) {
        //lock everything down and send back to the sign in screen
        Session.getSharedInstance().logout();
        launchSignInActivity();
        finishAfterInit();
    }

    private void launchSignInActivity() {
        // Only starts the sign-in screen; callers finish this activity themselves.
        final Intent authenticationIntent = new Intent(this, AuthenticationActivity.class);
        authenticationIntent.putExtra("CV55", "Connexion");
        authenticationIntent.putExtra("event3", "");
        startActivity(authenticationIntent);
    }

    private void finishAfterInit() {
        finish();
    }

    @Override
    public void onLoginCompleted() {

    }

    @Override
    public void onSessionInitialized() {
        // When signed in, the keep-alive refreshes the account data and its response resumes
        // playback setup. Otherwise the user is sent to sign-in.
        if (Session.getSharedInstance().isLoggedIn()) {
            //call keeplive and set metadata
            executeKeepLiveIfTokenExpired();
        } else {
            this.launchSignInActivity();
            finish();
        }
    }

    @Override
    public void onProfileChanged() {
    }

    @Override
    public void onLogoutCompleted() {

    }

    @Override
    public void onAuthenticationComplete(TMNAuthResponse response) {
    }

    @Override
    public void onAuthenticationError() {
    }

    @Override
    public void onConnectionLost(Intent intent) {
        // The toast always shows. Without an open dialog the player stops and the activity
        // finishes; with one, the activity stays open so that dialog's buttons decide.
        Toast.makeText(this, getString(R.string.data_connection_lost), Toast.LENGTH_LONG).show();

        if (!mDialogShown) {
            stopPlayerDRMAgentHLSConsumption();
            finishAfterInit();
        }
    }

    /**
     * Returns true when online. Offline it returns false and opens the retry dialog with the
     * caller's callback, but only when no other dialog is up and the window can show one. The
     * callback's positive button has to clear mDialogShown before retrying.
     */
    private boolean isNetworkAvailable(FragmentAlertDialogCallback callback) {

        if (!TmnApplication.getNetworkStatus(this)) {
            if (!isFinishing() && hasWindowFocus() && !mDialogShown &&
                    getFragmentManager() != null) {
                mDialogShown = true;

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment f = getFragmentManager().findFragmentByTag("NETWORK_DIALOG");

                if (f != null) {
                    ft.remove(f);
                }

                // Create and show the dialog.
                AlertDialogFragment dialog = new AlertDialogFragment();
                dialog.setTitle(R.string.network_error);
                dialog.setMessage(R.string.no_network_connection);
                dialog.setType(AlertDialogFragment.TYPE_CUSTOM);
                dialog.setPositiveId(R.string.retry);
                dialog.setNegativeId(R.string.quit);
                dialog.setCallback(callback);

                if (canShow()) {
                    dialog.show(getFragmentManager(), "NETWORK_DIALOG");
                }
            }

            return false;
        }

        return true;
    }
}
