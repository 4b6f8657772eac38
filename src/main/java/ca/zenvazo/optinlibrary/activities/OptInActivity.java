/*
 * Hosts an opt-in screen that reads an OptInConfig from the launching intent, styles the toolbar,
 * buttons and status bar from it, and shows terms HTML in a WebView, returning a DecisionState to
 * the caller through setResult. Loading is driven by a LoadingTask: onTaskStarted, on the task's
 * thread, checks the network, posts the HTML load to the UI thread and waits on a one-count latch
 * that the WebViewClient's onPageFinished releases. onTaskFinished re-enables the buttons, while
 * errors, timeouts and lost connectivity go through stopLoadingWebView to the reload/skip dialog.
 * Atomic flags shared by these paths track whether the page loaded, how many reloads were tried
 * and whether each dialog is up, so repeated triggers do not stack dialogs. initConfig must run
 * before initView and updateView, because both read mOptInConfig and mCurrentLanguageCode.
 */
package ca.zenvazo.optinlibrary.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ca.zenvazo.optinlibrary.OptIn;
import ca.zenvazo.optinlibrary.R;
import ca.zenvazo.optinlibrary.common.async.HandlerHelper;
import ca.zenvazo.optinlibrary.common.async.LoadingTask;
import ca.zenvazo.optinlibrary.common.utils.ViewUtils;
import ca.zenvazo.optinlibrary.config.OptInConfig;
import ca.zenvazo.optinlibrary.dialogs.OkConfirmationDialog;
import ca.zenvazo.optinlibrary.dialogs.ReloadSkipConfirmationDialog;
import ca.zenvazo.optinlibrary.exceptions.InvalidConfigurationException;
import ca.zenvazo.optinlibrary.exceptions.InvalidLanguageCodeException;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.LOLLIPOP;
import static ca.zenvazo.optinlibrary.OptIn.DecisionState.NOT_APPROPRIATE;
import static ca.zenvazo.optinlibrary.OptIn.DecisionState.OPTED_IN;
import static ca.zenvazo.optinlibrary.OptIn.DecisionState.OPTED_OUT;
import static ca.zenvazo.optinlibrary.common.utils.LogUtils.LOGD;
import static ca.zenvazo.optinlibrary.common.utils.LogUtils.LOGE;
import static ca.zenvazo.optinlibrary.common.utils.LogUtils.LOGW;
import static ca.zenvazo.optinlibrary.common.utils.LogUtils.makeLogTag;
import static ca.zenvazo.optinlibrary.common.utils.NetworkUtils.haveNetworkConnection;

/**
 * An activity that hosts the opt-in terms and conditions.
 *
 * <p>Intents are used to start this activity. An {@link android.os.Bundle} must be passed to {@link
 * Intent.putExtras()} with {@link BUNDLE_OPTIN_CONFIG} key and the value being an {@link OptInConfig}
 * instance.
 * </p>
 *
 * <p>This will retrieve the user's opt-in decision ({@link OptIn.DecisionState}) and will be
 * passed back to the calling activity via {@link Activity.setResult()} passing along {@link OPTIN_DECISION_RESULT}
 * as the result code and {@link Intent}'s extras with the key {@link BUNDLE_OPTIN_DECISION_STATE}.
 * The value will be an {@link OptIn.DecisionState} instance.
 * </p>
 */
public final class OptInActivity extends AppCompatActivity implements LoadingTask.LoadingTaskListener,
    OkConfirmationDialog.Callback,
    ReloadSkipConfirmationDialog.Callback
{
  /** @suppress */
  @NonNull private static final String TAG = makeLogTag(OptInActivity.class);
  /**
   * The decision request code.
   *
   * <p>Pass this when launching {@link OptInActivity} using {@link android.app.Activity.startActivityForResult}
   * </p>
   */
  public static final int OPTIN_DECISION_REQUEST = 0x100;
  /**
   * The decision result code.
   *
   * <p>This is passed to {@link OptInActivity}'s intent using {@link Activity.setResult()} once the user
   * finished with the flow.</p>
   */
  @IntRange(from = 100)
  public static final int OPTIN_DECISION_RESULT = OPTIN_DECISION_REQUEST + 1;
  /**
   * The key for the {@link OptInConfig}.
   *
   * <p>This is to be used in the bundle passed to {@link Intent.putExtras()}.</p>
   */
  @NonNull public static final String BUNDLE_OPTIN_CONFIG = "OptInActivity.OPTIN_CONFIG";
  /**
   * The key for the current {@link OptIn.DecisionState}.
   *
   * <p>The value for this key will be passed into the {@link Intent.putExtra()} using {@link Activity.setResult()}</p>
   */
  @NonNull public static final String BUNDLE_OPTIN_DECISION_STATE = "OptInActivity.OPTIN_DECISION";
  /** The maximum number of page reload before showing the skip button. */
  @IntRange(from = 1)
  public static final int MAX_RELOAD_BEFORE_SHOWING_SKIP = 3;
  /** The webview wrapper for the opt in html. */
  private WebView mWebView;
  /** The language toggle button. */
  private TextView mLanguageToggleButton;
  /** The progress bar while webview is loading content. */
  private ProgressBar mWebViewProgressBar;
  /** The opt-in button. */
  private Button mOptInButton;
  /** The opt-out button. */
  private Button mOptOutButton;
  /** The opt-in configuration. */
  private OptInConfig mOptInConfig;
  /** The current language code. */
  private OptInConfig.LanguageCode mCurrentLanguageCode;
  /** Task used to load opt-in. */
  private LoadingTask mWebViewLoadingTask;
  /** Countdown latch used to lock webview loading task. */
  private CountDownLatch mWebViewLoadingCountdownLatch;
  /** True if webview is loaded, false otherwise. */
  @NonNull private final AtomicBoolean mIsWebViewLoaded = new AtomicBoolean(false);
  /** The number of times the user tried to reload the webview. */
  @NonNull private final AtomicInteger mReloadAttempts = new AtomicInteger(0);
  /** Is true if currently showing a dialog. */
  @NonNull private final AtomicBoolean mIsShowingOkDialog = new AtomicBoolean(false);
  /** Is true if currently showing retry dialog. */
  @NonNull private final AtomicBoolean mIsShowingReloadDialog = new AtomicBoolean(false);

  /**
   * The layout is inflated before initConfig so that initView's view lookups succeed. A missing
   * config or a missing language makes the activity finish at once with NOT_APPROPRIATE, so the
   * caller still receives OPTIN_DECISION_RESULT after a bad launch.
   */
  @UiThread
  @Override protected final void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_optin);

    try {
      initConfig();

      initView();
      updateView();
    } catch (InvalidConfigurationException | InvalidLanguageCodeException exception) {
      LOGD(TAG, exception.getMessage(), exception);
      final Intent intent = new Intent();
      intent.putExtra(BUNDLE_OPTIN_DECISION_STATE, NOT_APPROPRIATE);
      setResult(OPTIN_DECISION_RESULT, intent);
      finish();
    }
  }

  /**
   * Throws InvalidConfigurationException when the intent has no extras or no value under
   * BUNDLE_OPTIN_CONFIG; onCreate turns either case into a NOT_APPROPRIATE result.
   */
  @UiThread
  private void initConfig() throws InvalidConfigurationException {
    // Retrieve the config
    final Bundle bundle = getIntent().getExtras();
    if (bundle == null) {
      throw new InvalidConfigurationException("onCreate: Failed to find config in activity intent.");
    }

    mOptInConfig = (OptInConfig) bundle.get(BUNDLE_OPTIN_CONFIG);
    if (mOptInConfig == null) {
      throw new InvalidConfigurationException("onCreate: Config is null");
    }

    // OptInActivity starts with default language
    mCurrentLanguageCode = mOptInConfig.getDefaultLanguageCode();
  }

  /**
   * mLanguageToggleButton is assigned only inside the toolbar and action-bar branch, yet
   * updateView and toggleButtonState use it directly. The layout therefore needs R.id.toolbar
   * containing R.id.btn_language.
   */
  @SuppressLint("SetJavaScriptEnabled")
  @UiThread
  private void initView() {
    LOGD(TAG, "initView() called");

    final View rootView = findViewById(android.R.id.content);
    rootView.setBackgroundColor(mOptInConfig.getWindowBackgroundColor());

    // Set toolbar
    final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    if (toolbar != null) {
      setSupportActionBar(toolbar);

      final ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
        final View actionBarLayout = toolbar.findViewById(R.id.layout_actionbar);
        actionBarLayout.setBackgroundColor(mOptInConfig.getToolbarBackgroundColor());

        // Set the toolbar logo
        final ImageView toolbarLogoImageView = (ImageView) actionBarLayout.findViewById(R.id.img_logo);
        toolbarLogoImageView.setImageDrawable(
            getResources().getDrawable(mOptInConfig.getToolbarLogoResourceId())
        );
        // Context.getDrawable exists from API 21; older devices use the Resources form.
        if (SDK_INT >= LOLLIPOP) {
          toolbarLogoImageView.setImageDrawable(
              getDrawable(mOptInConfig.getToolbarLogoResourceId())
          );
        } else
          toolbarLogoImageView.setImageDrawable(
              getResources().getDrawable(mOptInConfig.getToolbarLogoResourceId())
          );

        // Set the toolbar language button
        mLanguageToggleButton = (TextView) actionBarLayout.findViewById(R.id.btn_language);
        // French switches to English, and any other code switches to French, so the button
        // alternates ENGLISH, FRENCH, ENGLISH on each press.
        mLanguageToggleButton.setOnClickListener(new View.OnClickListener() {
          @UiThread @Override public void onClick(@NonNull View view) {
            try {
              switch (mCurrentLanguageCode) {
                case FRENCH:
                  mCurrentLanguageCode = OptInConfig.LanguageCode.ENGLISH;
                  break;
                default:
                  mCurrentLanguageCode = OptInConfig.LanguageCode.FRENCH;
                  break;
              }

              // updateView restarts the loading task, so each toggle reloads the terms in the
              // newly chosen language.
              updateView();
            } catch (InvalidLanguageCodeException e) {
              LOGE(TAG, "mLanguageToggleButton clicked: " + e.getMessage(), e);
            }
          }
        });

        // The title is hidden so that only the custom layout, with the logo and the language
        // button, shows in the bar.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
      }
    }

    // Set buttons
    final View buttonsLayout = findViewById(R.id.buttons_layout);
    mOptInButton = (Button) buttonsLayout.findViewById(R.id.btn_optin);
    mOptOutButton = (Button) buttonsLayout.findViewById(R.id.btn_optout);

    // Set progress bar
    mWebViewProgressBar = (ProgressBar) findViewById(android.R.id.progress);
    // Tints the spinner with the toolbar colour; MULTIPLY multiplies the drawable's colour
    // channels by the filter colour.
    mWebViewProgressBar.getIndeterminateDrawable().setColorFilter(
        mOptInConfig.getToolbarBackgroundColor(),
        PorterDuff.Mode.MULTIPLY
    );

    // Set webview params
    mWebView = (WebView) findViewById(R.id.webview);
    final WebSettings webSettings = mWebView.getSettings();
    mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    webSettings.setJavaScriptEnabled(true);
    mWebView.setWebViewClient(new WebViewClient() {
      // The result is only counted while a task is in flight. stopLoadingWebView nulls
      // mWebViewLoadingTask, so a page that finishes after a cancel does not mark the view as
      // loaded. Resetting mReloadAttempts to 0 restarts the skip threshold after a success.
      // Counting down the latch unblocks the await in onTaskStarted.
      @UiThread @Override public void onPageFinished(@NonNull WebView view, @NonNull String url) {
        LOGD(TAG, "onPageFinished() called with: view = [" + view + "], url = [" + url + "]");
        super.onPageFinished(view, url);

        if (mWebViewLoadingTask != null) {
          // Reset reload attempts and counters
          mIsWebViewLoaded.set(true);
          mReloadAttempts.set(0);

          if (mWebViewLoadingCountdownLatch != null) {
            // Release lock on webview loading
            mWebViewLoadingCountdownLatch.countDown();
          }
        }
      }

      // This deprecated overload covers devices below API 23, which lack the request-based one,
      // and it stops loading on any error.
      @Override public void onReceivedError(
          @NonNull WebView view,
          int errorCode,
          @Nullable String description,
          @Nullable String failingUrl
      ) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // Cancel everything and show reload/skip dialog
        stopLoadingWebView();
      }

      // From API 23 only a failed main frame stops loading; errors in sub-resources such as images
      // or scripts leave the page up.
      @TargetApi(Build.VERSION_CODES.M)
      @Override public void onReceivedError(
          @NonNull WebView view,
          final @NonNull WebResourceRequest request,
          final @NonNull WebResourceError error
      ) {
        LOGE(TAG, "onReceivedError() called with: view = [" + view + "], request = [" + request + "], errorCode = [" + error.getErrorCode() + ", reason = [" + error.getDescription() + "]");
        super.onReceivedError(view, request, error);
        // Cancel everything and show reload/skip dialog
        if (request.isForMainFrame())
          stopLoadingWebView();
      }

      // Returning true keeps the WebView from navigating away from the terms. Every link is handed
      // to an external ACTION_VIEW activity instead, and the string overload below does the same
      // for older platforms.
      @Override
      @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        launchUrl(view.getContext(), request.getUrl());
        return true;
      }

      @SuppressWarnings("deprecation")
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        launchUrl(view.getContext(), Uri.parse(url));
        return true;
      }

      // When no installed app handles the URI, the ActivityNotFoundException is logged and the tap
      // has no effect.
      private void launchUrl(Context context, Uri url) {
        Log.i(TAG, "Opening URL In Browser: " + url);
        try {
          context.startActivity(new Intent(Intent.ACTION_VIEW, url));
        } catch (ActivityNotFoundException e) {
          LOGE(TAG, "No activity found to open URL: " + url, e);
        }
      }
    });
  }

  /**
   * Applies the config's colours and labels for mCurrentLanguageCode and then starts a fresh
   * loading task. It runs from onCreate and from each language toggle. The label getters throw
   * InvalidLanguageCodeException when the config lacks the current language, and they do so before
   * any load starts.
   */
  @UiThread private synchronized void updateView() throws InvalidLanguageCodeException {
    LOGD(TAG, "updateView() called");

    // Set status bar color (lollipop and up)
    if (SDK_INT >= LOLLIPOP) {
      final Window window = getWindow();
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(mOptInConfig.getStatusbarBackgroundColor());
    } else
      LOGW(TAG, "updateView() called :: Statusbar color updating not supported for this version (" + SDK_INT + ")");

    // Set language label and style
    ViewUtils.applyPressedState(mLanguageToggleButton, mOptInConfig.getToolbarBackgroundColor());
    mLanguageToggleButton.setTextColor(mOptInConfig.getToolbarTextColor());

    // Display the language we will be switching to, NOT the current language
    final String languageDisplayText;
    // The button shows the target language. When the current code is ENGLISH it shows FRENCH
    // upper-cased; otherwise it shows ENGLISH upper-cased.
    if (mCurrentLanguageCode.name().equals(OptInConfig.LanguageCode.ENGLISH.name()))
      languageDisplayText = OptInConfig.LanguageCode.FRENCH.toString().toUpperCase();
    else
      languageDisplayText = OptInConfig.LanguageCode.ENGLISH.toString().toUpperCase();

    mLanguageToggleButton.setText(languageDisplayText);

    // Set opt-in button label, backgroundcolor and style
    ViewUtils.applyPressedState(mOptInButton, mOptInConfig.getOptInBackgroundColor());
    mOptInButton.setTextColor(mOptInConfig.getOptInTextColor());
    // Labels are parsed as HTML, so a config label may carry inline markup.
    mOptInButton.setText(Html.fromHtml(mOptInConfig.getOptInLabel(mCurrentLanguageCode)));
    // setOnClickListener keeps one listener per view, so calling updateView again replaces these
    // listeners rather than adding to them.
    mOptInButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(@NonNull View view) {
                performOptIn();
      }
    });

      // Set opt-out button label, backgroundcolor and style
    ViewUtils.applyPressedState(mOptOutButton, mOptInConfig.getOptOutBackgroundColor());
    mOptOutButton.setTextColor(mOptInConfig.getOptOutTextColor());
    mOptOutButton.setText(Html.fromHtml(mOptInConfig.getOptOutLabel(mCurrentLanguageCode)));
    mOptOutButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(@NonNull View view) {
        performOptOut();
      }
    });

    startLoadingWebView();
  }

  /**
   * Replaces mWebViewLoadingTask with a new task that has a 30 × 1000 = 30000 ms timeout, using
   * the application context. Passing this as the listener routes the onTaskStarted, Finished,
   * Error and TimedOut callbacks back into this activity.
   */
  @UiThread private synchronized void startLoadingWebView() {
    LOGD(TAG, "startLoadingWebView() called");
    mWebViewLoadingTask = LoadingTask.execute(
        getApplication(),
        30 * DateUtils.SECOND_IN_MILLIS,
        this
    );
  }

  /**
   * Cancels and clears the current task. If the page has loaded since the last reset, the buttons
   * are only disabled; otherwise the reload/skip dialog appears. WebView errors, task errors and
   * timeouts, connectivity loss and onStop all call it.
   */
  @UiThread private synchronized void stopLoadingWebView() {
    LOGD(TAG, "stopLoadingWebView() called");

    if (mWebViewLoadingTask != null)
      mWebViewLoadingTask.cancel(true);
    mWebViewLoadingTask = null;

    // If we did not load the content at least once, show the skip dialog
    if (mIsWebViewLoaded.get())
      toggleButtonState(false);
    else
      showReloadSkipDialog();
  }

  /**
   * Posts its work to the UI thread so the loading task's worker thread can call it. It shows the
   * spinner or the WebView, never both at once.
   */
  private synchronized void toggleLoadingState(final boolean isLoading) {
    LOGD(TAG, "toggleLoadingState() called with: isLoading = [" + isLoading + "]");

    HandlerHelper.runOnUiThread(new Runnable() {
      @UiThread @Override public void run() {
        mWebViewProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        mWebView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
      }
    });
  }

  /**
   * Enables or disables all three buttons together, dimming disabled ones to half opacity, and
   * posts to the UI thread for the same reason as toggleLoadingState.
   */
  private synchronized void toggleButtonState(final boolean isEnabled) {
    LOGD(TAG, "toggleButtonState() called with: isEnabled = [" + isEnabled + "]");

    HandlerHelper.runOnUiThread(new Runnable() {
      @Override @UiThread public void run() {
        mOptInButton.setEnabled(isEnabled);
        mOptInButton.setAlpha(isEnabled ? 1.0f : 0.5f);

        mOptOutButton.setEnabled(isEnabled);
        mOptOutButton.setAlpha(isEnabled ? 1.0f : 0.5f);

        mLanguageToggleButton.setEnabled(isEnabled);
        mLanguageToggleButton.setAlpha(isEnabled ? 1.0f : 0.5f);
      }
    });
  }

  /**
   * getAndSet turns a second call into a no-op while the flag is set. The reload and skip
   * callbacks clear the flag.
   */
  @UiThread private synchronized void showReloadSkipDialog() {
    LOGD(TAG, "showReloadSkipDialog() called");

    // Showing the dialog now, atomically set the flag
    if (mIsShowingReloadDialog.getAndSet(true))
      LOGW(TAG, "Not showing reload/skip dialog :: already visible");
    else {
      // Disable button/webview loading state until after a dialog button is pressed
      mIsWebViewLoaded.set(false);
      // Because mIsWebViewLoaded is cleared first, later stopLoadingWebView calls lead back to
      // this dialog instead of only disabling the buttons.
      toggleLoadingState(true);
      toggleButtonState(false);

      // mReloadAttempts counts reload presses since the last successful page. On a first failure
      // at 0, only Reload is offered; after the third reload press it reaches 3, and that failure
      // offers Skip as well.
      final boolean showSkipButton = mReloadAttempts.get() >= MAX_RELOAD_BEFORE_SHOWING_SKIP;
      final String messageText;
      final String reloadText;
      final String skipText;

      switch (mCurrentLanguageCode) {
        case ENGLISH: {
          messageText = getString(R.string.reload_skip_message_en);
          reloadText = getString(R.string.reload_button_label_en);
          skipText = showSkipButton ? getString(R.string.skip_button_label_en) : null;
        } break;
        // Any language other than ENGLISH uses the French strings.
        default: {
          messageText = getString(R.string.reload_skip_message_fr);
          reloadText = getString(R.string.reload_button_label_fr);
          skipText = showSkipButton ? getString(R.string.skip_button_label_fr) : null;
        } break;
      }

      final ReloadSkipConfirmationDialog dialog = ReloadSkipConfirmationDialog.newInstance(
          messageText,
          reloadText,
          skipText
      );

      // If the dialog cannot be shown, the activity finishes with NOT_APPROPRIATE instead of
      // leaving the user with disabled buttons and no dialog.
      if (!ViewUtils.showDialogFragment(
          getSupportFragmentManager(),
          "reload_skip_dialog",
          dialog
      )) {
        LOGE(TAG, "Finishing activity: could not show ok dialog.");
        finishWithResult(OptIn.DecisionState.NOT_APPROPRIATE);
      }
    }
  }

  /**
   * Runs on a background thread through HandlerHelper. It disables the UI, sets the result intent
   * carrying the decision, finishes the activity, and posts only OPTED_IN or OPTED_OUT to the
   * remote through the OptIn singleton. NOT_APPROPRIATE is returned to the caller but not posted.
   */
  @UiThread private synchronized void finishWithResult(@NonNull final OptIn.DecisionState decisionState) {
    LOGD(TAG, "finishWithResult() called with: decisionState = [" + decisionState + "]");

    HandlerHelper.runOnBackgroundThread(new Runnable() {
      @Override @WorkerThread public void run() {
        toggleLoadingState(true);
        toggleButtonState(false);

        final Intent intent = new Intent();
        intent.putExtra(BUNDLE_OPTIN_DECISION_STATE, decisionState);

        setResult(OPTIN_DECISION_RESULT, intent);
        finish();

        if (decisionState == OPTED_IN || decisionState == OPTED_OUT)
          OptIn.getInstance().postDecisionStateToRemote(OptInActivity.this, decisionState);
      }
    });
  }

  /**
   * Runs on the loading task's thread and returns null. Without a network it cancels the task and
   * posts onTaskError to the UI thread, which ends at the reload/skip dialog.
   */
  @Nullable @WorkerThread @Override
  public Void onTaskStarted(@NonNull final LoadingTask loadingTask) {
    LOGD(TAG, "onTaskStarted() called with: task = [" + loadingTask + "]");

    toggleLoadingState(true);
    toggleButtonState(false);
    mIsWebViewLoaded.set(false);

    final boolean haveNetwork = haveNetworkConnection(this);
    if (!haveNetwork) {
      loadingTask.cancel(true);

      HandlerHelper.runOnUiThread(new Runnable() {
        @UiThread @Override public void run() {
          onTaskError(loadingTask, new IllegalStateException("No network connection"));
        }
      });
    }

    // When the network check above cancelled the task, this is false, so no latch is created and
    // nothing is waited on.
    if (!loadingTask.isCancelled()) {
      // A new latch is created before the load is posted, so the onPageFinished for this load
      // finds it.
      mWebViewLoadingCountdownLatch = new CountDownLatch(1);

      HandlerHelper.runOnUiThread(new Runnable() {
        @UiThread @Override public void run() {
          try {
            // Load opt-in content on UI thread
            final String content = mOptInConfig.getTermsAndConditionsHtml(mCurrentLanguageCode);
            // stopLoading drops any earlier in-flight load before the new content is loaded, with
            // empty base and history URLs.
            mWebView.stopLoading();
            mWebView.loadDataWithBaseURL(
                "",
                content,
                "text/html",
                "UTF-8",
                ""
            );
          } catch (InvalidLanguageCodeException | UnsupportedEncodingException exception) {
            // A failed HTML lookup cancels the task and is reported on the UI thread, which goes
            // through stopLoadingWebView.
            loadingTask.cancel(true);
            onTaskError(loadingTask, exception);
          }
        }
      });

      // Block the loading task thread until the webview's onPageFinished method is called
      try {
        // Waits until onPageFinished counts down. An interrupt ends the wait, is only logged, and
        // the method then returns normally.
        mWebViewLoadingCountdownLatch.await();
      } catch (InterruptedException e) {
        LOGE(TAG, "Interrupted while waiting for webview to load", e);
      }
    }

    return null;
  }

  /**
   * Rechecks the network once the page has loaded. With a connection, the WebView shows and the
   * buttons are enabled. If the network dropped meanwhile, the buttons stay disabled and the
   * reload/skip dialog opens.
   */
  @UiThread @Override
  public void onTaskFinished(@NonNull LoadingTask loadingTask) {
    LOGD(TAG, "onTaskFinished() called with: task = [" + loadingTask + "]");

    final boolean haveNetwork = haveNetworkConnection(this);
    toggleLoadingState(false);
    toggleButtonState(haveNetwork);

    if (!haveNetwork)
      showReloadSkipDialog();
  }

  /**
   * Every loading failure converges here, so stopLoadingWebView decides between disabling the
   * buttons and showing the dialog.
   */
  @UiThread @Override
  public void onTaskError(@NonNull LoadingTask loadingTask, @NonNull Throwable throwable) {
    LOGE(TAG, "onTaskError() called with: task = [" + loadingTask + "], reason = [" + throwable + "]");

    // Stop everything and show reload/skip dialog.
    stopLoadingWebView();
  }

  /**
   * A timeout is handled exactly like any other loading error.
   */
  @UiThread @Override
  public void onTaskTimedOut(@NonNull LoadingTask loadingTask) {
    onTaskError(loadingTask, new IllegalStateException("Timed out"));
  }

  /**
   * Clearing the flag lets a later opt-out press show the dialog again. The activity does not
   * finish here, so the user stays on the terms screen after pressing OK.
   */
  @UiThread @Override
  public void onOkConfirmationDialogClosed() {
    mIsShowingOkDialog.set(false);
    LOGD(TAG, "onOkConfirmationDialogClosed() called");
  }

  /**
   * The press is counted before the task restarts, so showReloadSkipDialog compares the new count
   * with MAX_RELOAD_BEFORE_SHOWING_SKIP.
   */
  @UiThread @Override
  public void onReloadConfirmationButtonClicked() {
    LOGD(TAG, "onReloadConfirmationButtonClicked() called");

    mIsShowingReloadDialog.set(false);
    final int newAttempt = mReloadAttempts.incrementAndGet();
    LOGD(TAG, "Reload attempts at " + newAttempt + " of " + MAX_RELOAD_BEFORE_SHOWING_SKIP);

    startLoadingWebView();
  }

  /**
   * Skipping finishes with NOT_APPROPRIATE, which finishWithResult does not post to the remote.
   */
  @UiThread @Override
  public void onSkipConfirmationButtonClicked() {
    LOGD(TAG, "onSkipConfirmationButtonClicked() called");

    mIsShowingReloadDialog.set(false);
    finishWithResult(OptIn.DecisionState.NOT_APPROPRIATE);
  }

  /**
   * Opting in finishes at once, with no confirmation step.
   */
  @UiThread private synchronized void performOptIn() {
    LOGD(TAG, "performOptIn() called");
    finishWithResult(OPTED_IN);
  }

  /**
   * In a FREE flow with a configured message, an OK dialog is shown and the activity stays open;
   * any other flow, or a null message, finishes with OPTED_OUT. The message is looked up before
   * the flow check, so a missing language ends with NOT_APPROPRIATE in every flow.
   */
  @UiThread private synchronized void performOptOut() {
    LOGD(TAG, "performOptOut() called");

    // Showing the dialog now, atomically set the flag
    if (mIsShowingOkDialog.getAndSet(true))
      LOGW(TAG, "Not showing ok dialog :: already visible");
    else {
      try {
        final String message = mOptInConfig.getMessageOnOptOutForFlowTypeFree(mCurrentLanguageCode);

        if (mOptInConfig.getFlowType() == OptInConfig.FlowType.FREE && message != null) {
          final OkConfirmationDialog dialog = OkConfirmationDialog.newInstance(this, null, message);

          if (!ViewUtils.showDialogFragment(
              getSupportFragmentManager(),
              "optout_ok_dialog",
              dialog
          )) {
            LOGE(TAG, "Finishing activity: could not show ok dialog.");
            finishWithResult(OptIn.DecisionState.NOT_APPROPRIATE);
          }
        } else
          finishWithResult(OPTED_OUT);
      } catch (InvalidLanguageCodeException e) {
        LOGE(TAG, e.getMessage(), e);
        finishWithResult(OptIn.DecisionState.NOT_APPROPRIATE);
      }
    }
  }

  /**
   * Back presses are ignored, so the screen closes only through a decision, a skip, or a failure
   * path that finishes it.
   */
  @Override
  public final void onBackPressed() { /* DO NOTHING */ }

  /**
   * Registers the connectivity receiver, which onStop unregisters, so it only listens while the
   * activity is visible.
   */
  @UiThread @Override
  protected final void onStart() {
    super.onStart();
    registerReceiver(mNetworkConnectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
  }

  /**
   * Stopping also stops loading: if the page had not loaded yet, the reload/skip dialog appears;
   * if it had, the buttons are disabled.
   */
  @UiThread @Override
  protected final void onStop() {
    super.onStop();
    unregisterReceiver(mNetworkConnectivityReceiver);
    stopLoadingWebView();
  }

  /**
   * The WebView is stopped and destroyed after super.onDestroy to release its resources; the null
   * check covers a launch that finished before initView ran.
   */
  @UiThread @Override
  protected final void onDestroy() {
    LOGD(TAG, "onDestroy() called");

    super.onDestroy();

    if (mWebView != null) {
      mWebView.stopLoading();
      mWebView.destroy();
    }
  }

  /** Broadcast listener for when the device's network state is changed. */
  @NonNull private final BroadcastReceiver mNetworkConnectivityReceiver = new BroadcastReceiver() {
    // Losing the network goes through stopLoadingWebView. Regaining it re-enables the buttons only
    // if the page has already loaded; otherwise the user recovers through the dialog's reload.
    @UiThread @Override public final void onReceive(@NonNull Context context, @NonNull Intent intent) {
      LOGD(TAG, "onReceive() called with: context = [" + context + "], intent = [" + intent + "]");

      // Update the opt in button's state based on if the phone
      // is connected to the internet or not
      final boolean haveNetwork = haveNetworkConnection(context);
      if (!haveNetwork)
        stopLoadingWebView();
      else {
        if (mIsWebViewLoaded.get())
          toggleButtonState(true);
      }
    }
  };
}
