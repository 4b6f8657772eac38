/*
 * Plays a queue of pre-roll ads, one main video and post-roll ads on a SurfaceView, using
 * _adsPlayer or _player as mIsPlayingAd selects. preparePlayer picks the next item, subPrepare
 * loads its duration and caption URL and calls prepareAsync, onPrepared seeks or starts, and
 * onCompletion, or the progress handler within a second of the end, calls preparePlayer again. A
 * VideoProgressThread posts a percentage each second to the UI handler, which updates the seek
 * bar, time label, captions and analytics, while each WaitThread fades the controls after 12
 * seconds. Status changes go to every registered PlayerStatusUpdateListener.
 */
package ca.valdetro.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.analytics.TMNTrackingHelper;
import ca.valdetro.objects.UpNextManager;

import com.insidesecure.drmagent.v2.mediaplayer.MediaPlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance is registered as the listener for both players, the seek bar, the surface, every
 * button and the caption generator, so each callback must work out which player is active from
 * mIsPlayingAd rather than from its arguments.
 */
public class VideoPlayer implements Serializable,SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener, View.OnClickListener, MediaPlayer.OnInfoListener, SubsGeneratedListener
{
	private String TAG = "Video Player Object";

	private static final long serialVersionUID = -9053571766892568521L;
	
	/**
	 * Plays pre-rolls and post-rolls; getPlayer returns it only while mIsPlayingAd is set and it
	 * is non-null.
	 */
	private MediaPlayer _adsPlayer=null;
	/**
	 * Plays the main content; it is handed in through setExternalMedia or setMediaPlayer, and
	 * onPause releases it and sets it to null.
	 */
	private MediaPlayer _player=null;
	private Activity _context; 

	// The DRMAgent SurfaceView object to display the video part of the DRM content.
	private SurfaceView _surfaceView=null;
	/**
	 * Taken from _surfaceView in the constructor; this object is its callback, so hasActiveHolder
	 * reflects whether a surface exists for setDisplay.
	 */
	private SurfaceHolder _surfaceHolder=null;
	
	// The duration of the DRM content, in milliseconds.
	private int _duration=0;
	
	private View mDecorView;
	private View playImageButton;
	private View pauseImageButton;
	private TextView titleTextView;
	private SeekBar seekBar;
	private ProgressBar progressBar;
	private TextView durationTextView;
	private TextView currentPositionTimeTextView;
	private TextView captionsTextView;
	private View topBarLinearLayout;
	private View bottomBarRelativeLayout;
	
	/**
	 * Created here but only run once start() or onResume calls start on it; setting its paused
	 * flag ends its loop.
	 */
	private VideoProgressThread videoProgressThread=new VideoProgressThread();
	
	/**
	 * True between onStartTrackingTouch and onStopTrackingTouch; while set the handler leaves the
	 * seek bar alone and onProgressChanged computes a seek target.
	 */
	private boolean isEditingSeekBar=false;
	
	/**
	 * Set by didGenerateSubs and cleared by subPrepare, so each queue item waits for its own
	 * captions before any are shown.
	 */
	private boolean _subsGenerated=false;
	private boolean _showSubs=false; //if true, show, false, dont show.
	
	/**
	 * These flags fix the queue order in preparePlayer: pre-rolls until _preRollsPlayed, then main
	 * content until _mainContentPlayed, then post-rolls until _postRollsPlayed.
	 */
	public boolean _preRollsPlayed=false;
	public boolean _mainContentPlayed=false;
	public boolean _postRollsPlayed=false;
	/**
	 * Selects which player every control and callback acts on; preparePlayer sets it before
	 * preparing each item.
	 */
	public boolean mIsPlayingAd=false;
	
	/**
	 * Resume offset for the main content, used once in onPrepared and then reset to 0.
	 */
	private int _seekToTime=0;
	private final int WAIT_TIME=12000;
	/**
	 * Static, so setScreenWidth and setScreenHeight on one instance change the size every instance
	 * uses in setSurfaceWidthAndHeight.
	 */
	private static int _screenWidth=100;
	private static int _screenHeight=100;
	private int _configuration;
	/**
	 * Reset to 0 on rewind, item change and stale seeks, and set by getStubsAtPosition to the
	 * index of the last caption that matched.
	 */
	private int _subListIndex;
	
	/**
	 * Static step for rewind; setRewindInterval changes it for all instances.
	 */
	private static int _rewindInterval=10*1000;
	private View _rewindBtn;
	private View _closedCaptionsBtn;
	private String _errorCode;
	private TimedTextGenerator _captionsGenerator;
	private String _closedCaptionsUrl=null; //URL location for the closed captions
	private ArrayList<VideoContent> _preRollList=new ArrayList<VideoContent>();
	private ArrayList<VideoContent> _postRollList=new ArrayList<VideoContent>();
	private ArrayList<SubTitle> _subsList;
	private VideoContent _currentContent=null;
	private VideoContent _mainContent=null;
	/**
	 * Target of the pending seek in milliseconds; onSeekComplete compares the player's reported
	 * position with it.
	 */
	private int _requestedSeekPosition=0;
	/**
	 * Time of the last onSeekComplete; the handler uses it to stop waiting for an exact seek match
	 * after 2 seconds.
	 */
	private long _lastSeekTime=0;
	/**
	 * False while a seek is pending; the handler skips progress updates until it is true again.
	 */
	private boolean _seekToComplete=true;
	private boolean _externalMediaPlayer=false;
	/**
	 * Set by onPause; it makes preparePlayer keep _seekToTime and makes onPrepared restore the
	 * previous play or pause state instead of calling start().
	 */
	public boolean _isResumed=false;
	
	/**
	 * Written inside synchronized blocks by the surface callbacks; initPlayer and initAdPlayer
	 * read it to decide whether to attach the display.
	 */
	public boolean hasActiveHolder=false;
	/**
	 * Snapshot taken in onPause of whether the status was PLAYING, read by onPrepared on resume.
	 */
	private boolean _wasPlaying=false;
	/**
	 * Becomes false when the hide animation ends and true when the show animation ends; the
	 * surface tap and onStopTrackingTouch read it.
	 */
	private boolean _controlsShown=true;
	/**
	 * Starts at LOADING; several checks compare its getTypeInt value against PREPARED, so the
	 * ordering of the status numbers matters.
	 */
	private VideoPlayerStatusType _playerStatus=VideoPlayerStatusType.LOADING;
	private List<PlayerStatusUpdateListener>_statusListeners=new ArrayList<PlayerStatusUpdateListener>();
	
	/**
	 * Despite the names, fadeInAnimation is loaded from fade_out_anim and hides the controls, and
	 * fadeOutAnimation is loaded from fade_in_anim and shows them.
	 */
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	/**
	 * Once a milestone fires its flag stays set for the life of this object, so each completion
	 * event is reported at most once.
	 */
	private boolean mDidShow80 = false;
	private boolean mDidShow95 = false;
	
	/**
	 * Limits scrub tracking to one event per drag: the first seek-progress change in a drag clears
	 * it, and any progress change outside a drag sets it again.
	 */
	boolean mShouldTrack = true;
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that builds this VideoPlayer; VideoProgressThread posts here so the view changes run on that
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler=new Handler()
	{
		// Kept inside the handler, unlike the 80 and 95 flags, but used the same way.
		private boolean mDidShow85;
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// If a seek finished more than 2 seconds ago without landing exactly on the
				// requested position, give up waiting and let updates resume; the non-zero check
				// ensures at least one onSeekComplete has happened.
				if (System.currentTimeMillis()-_lastSeekTime>2000 && !_seekToComplete && _lastSeekTime!=0)
				{
					_subListIndex=0;
					_seekToComplete=true;
					_lastSeekTime=0;
				}
				
				if (!mIsPlayingAd)
				{
					// No update while the user drags the thumb, while paused, or while a seek is
					// still pending.
					if (_player!=null && !isEditingSeekBar && _player.isPlaying() && _seekToComplete)
					{
						int timeInMilliseconds = _player.getCurrentPosition();
						
						// Update the position label.
						currentPositionTimeTextView.setText(setTimeFormat(timeInMilliseconds));
						
						// update the time and keep tracking
						trackSecondForAnalytics();
						
						if (_subsGenerated && !mIsPlayingAd && _showSubs)
						{
							String captionText=getStubsAtPosition(timeInMilliseconds);
							if (captionText!=null && !captionText.equalsIgnoreCase(""))
								captionsTextView.setText(captionText);
							else
								captionsTextView.setText("");
						}
						
						// arg1 is a percentage from VideoProgressThread; for a 1,800,000 ms item
						// at 900,000 ms it is 50, and onProgressChanged likewise treats progress
						// as 0 to 100.
						seekBar.setProgress(msg.arg1);
						
						trackAnalyticsVideoPlayBack(msg.arg1);
						
						if (mUpNextManager != null) {
							mUpNextManager.updateTime(timeInMilliseconds, _duration);
						}
						
						// Ends the item itself once within 1000 ms of _duration, the length from
						// the content data rather than from the player; at 1,800,000 ms duration
						// and 1,799,200 ms position the gap is 800, so it stops and advances.
						if (_duration-timeInMilliseconds<=1000)
						{
							Log.e(TAG,"Forcing next video play back ...");
							_player.stop();
							if (!_mainContentPlayed)
							{
								_mainContentPlayed=true;
							}
							
							_playerStatus=VideoPlayerStatusType.PLAYBACK_COMPLETE;
							notifyStatusListeners(_playerStatus);
							
							// With _mainContentPlayed now true, this moves on to the first
							// post-roll if one is queued.
							preparePlayer();
							_subListIndex=0;
						}
					}
				}
				else
				{
					Log.e(TAG,"Got here for ADS Thread ...");
					
					if (_adsPlayer!=null && !isEditingSeekBar && _adsPlayer.isPlaying() && _seekToComplete)
					{
						int timeInMilliseconds = _adsPlayer.getCurrentPosition();
						
						// Update the position label.
						currentPositionTimeTextView.setText(setTimeFormat(timeInMilliseconds));
						
						if (_subsGenerated && !mIsPlayingAd && _showSubs)
						{
							String captionText=getStubsAtPosition(timeInMilliseconds);
							if (captionText!=null && !captionText.equalsIgnoreCase(""))
								captionsTextView.setText(captionText);
							else
								captionsTextView.setText("");
						}
						
						seekBar.setProgress(msg.arg1);
						
						// _duration here is the ad's own length, set by subPrepare when the ad was
						// prepared.
						if (_duration-timeInMilliseconds<=1000)
						{
							Log.e(TAG,"Forcing next video play back ...");
							_adsPlayer.stop();
							// getNextPreRoll removes each ad as it is taken, so an empty list here
							// means the last pre-roll just finished.
							if (mIsPlayingAd && !_preRollsPlayed && _preRollList.isEmpty())
							{
								_preRollsPlayed=true;
							}
							
							_playerStatus=VideoPlayerStatusType.PLAYBACK_COMPLETE;
							notifyStatusListeners(_playerStatus);
							
							preparePlayer();
							_subListIndex=0;
						}
					}
				}
			}
			catch(Exception ex)
			{
				// Any exception in a tick is logged and dropped so later ticks still run.
				Log.d(TAG, ex.toString());
			}
		}
		
		// Thresholds are percentages of the item, matching arg1; one tick can fire several
		// milestones if the position jumps past them, for example after a seek to 96.
		private void trackAnalyticsVideoPlayBack(int value) {
			if (value >= 80 && !mDidShow80) {
				TMNTrackingHelper.trackVideoCompletes80("device", mTitle, mProgramId, Integer.toString(mRuntime), mNetwork, mShow, mSeasonNR, mEpisodeNr, mEpisodeName, mGenre, mMovieType, Integer.toString(mElapsedTime));
				mDidShow80 = true;
			}
			if (value >= 85 && !mDidShow85) {
				TMNTrackingHelper.trackEpisodeCompletes85("device", mTitle, mProgramId, Integer.toString(mRuntime), mNetwork, mShow, mSeasonNR, mEpisodeNr, mEpisodeName, mGenre, mMovieType, Integer.toString(mElapsedTime));
				mDidShow85 = true;
			}
			if (value >= 95 && !mDidShow95) {
				TMNTrackingHelper.trackVideoCompletes95("device", mTitle, mProgramId, Integer.toString(mRuntime), mNetwork, mShow, mSeasonNR, mEpisodeNr, mEpisodeName, mGenre, mMovieType, Integer.toString(mElapsedTime));
				mDidShow95 = true;
			}
		}
	};
	
	/**
	 * Counts progress ticks for trackSecondForAnalytics; it restarts at 0 after each 60.
	 */
	private int mSeconds = 0;
	private boolean mIsFirstSixty = true;
	
	/**
	 * Hides the controls after a WaitThread finishes, but only if the active player is still
	 * playing and the user is not dragging; it ignores the message code.
	 */
	private final Handler waitHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				if (!mIsPlayingAd)
				{
					if (_player.isPlaying() && !isEditingSeekBar)
					{
						pauseImageButton.startAnimation(fadeInAnimation);
						topBarLinearLayout.startAnimation(fadeInAnimation);
						bottomBarRelativeLayout.startAnimation(fadeInAnimation);
					}
					else
						Log.d(TAG,"Animation: player is NOT playing ...");
				}
				else
				{
					Log.e(TAG,"Got here for ADS Thread Wait ...");
					
					if (_adsPlayer.isPlaying() && !isEditingSeekBar)
					{
						pauseImageButton.startAnimation(fadeInAnimation);
						topBarLinearLayout.startAnimation(fadeInAnimation);
						bottomBarRelativeLayout.startAnimation(fadeInAnimation);
					}
					else
						Log.d(TAG,"Animation: player is NOT playing ...");
				}
			}
			catch(Exception ex)
			{
				Log.d(TAG, ex.toString());
			}
		}
	};
	
	/**
	 * Optional; when set, each main-content tick passes it the position and _duration.
	 */
	private UpNextManager mUpNextManager;
	private int mResourceId;
	
	/**
	 * All views must be non-null, since each gets a listener or is stored without checks; the
	 * constructor does not start playback or create players.
	 */
	public VideoPlayer(final Activity context, View view, SurfaceView sView, SeekBar skBar, View playBtn, View pauseBtn, TextView dTextView, TextView pTextView, View seekBackground, View headerBackground, ProgressBar pBar, TextView ccTextView)
    {
		_context=context;
		
		mDecorView = view;
		final SurfaceView surface = sView;
		mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
		    @Override
		    public void onSystemUiVisibilityChange(int visibility) {
		        // Show the controls again when the system leaves full screen mode.
		        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
		        	// Leaving full screen acts like a tap on the surface, which shows the controls
		        	// only if they are hidden.
		        	onClick(surface);
		        }
		    }
		});
		
		playImageButton = playBtn;
		// Play, pause, surface, rewind and captions clicks all arrive at onClick, which dispatches
		// on the view id.
		playImageButton.setOnClickListener(this);
		pauseImageButton = pauseBtn;
		pauseImageButton.setOnClickListener(this);
		
		seekBar=skBar;
		progressBar=pBar;
		seekBar.setOnSeekBarChangeListener(this);
		
		durationTextView=dTextView;
		currentPositionTimeTextView=pTextView;
		captionsTextView=ccTextView;
		topBarLinearLayout=headerBackground;
		bottomBarRelativeLayout=seekBackground;
		
		_surfaceView=sView;
		_surfaceView.setOnClickListener(this);
		_surfaceHolder=_surfaceView.getHolder();
		_surfaceHolder.addCallback(this);
		
		initAnimations();
    }

	public void addUpNextManager(UpNextManager manager) {
		mUpNextManager = manager;
	}

	/**
	 * Returns false and does nothing when no main player has been handed in; otherwise registers
	 * this object for every player callback, attaches the surface if one exists, and reports
	 * INITIALIZED. It runs from setVideoContent and again from preparePlayer, so the listeners may
	 * be set more than once.
	 */
	public boolean initPlayer()
    {
    	boolean result=true;
		
		if(_player==null)
		{
			Log.d(TAG,"Created INTERNAL media player ...");
			result=false;
		}
		else
		{
			_player.setOnInfoListener(this);
			_player.setOnBufferingUpdateListener(this);
			_player.setOnErrorListener(this);
			_player.setOnPreparedListener(this);
			_player.setOnSeekCompleteListener(this);
			_player.setOnVideoSizeChangedListener(this);
			_player.setOnCompletionListener(this);
			
			// The display is attached only if the surface already exists at the moment of this
			// call.
			if (hasActiveHolder)
			{
				Log.d(TAG,"Main Player has surface...");
				_player.setDisplay(_surfaceHolder);
			}
			_player.setScreenOnWhilePlaying(true);
	    	// Update the player status.
	    	_playerStatus=VideoPlayerStatusType.INITIALIZED;
	    	notifyStatusListeners(_playerStatus);
	    	Log.e(TAG,"MAIN Player initialized ...");
		}
		
		return result;
    }
	
	/**
	 * Same wiring as initPlayer but for the ad player, returning false when it is null.
	 */
	public boolean initAdPlayer()
    {
    	boolean result=true;
		
		if(_adsPlayer==null)
		{
			Log.e(TAG,"Created Ads media player ...");
			result=false;
		}
		else
		{
			_adsPlayer.setOnInfoListener(this);
			_adsPlayer.setOnBufferingUpdateListener(this);
			_adsPlayer.setOnErrorListener(this);
			_adsPlayer.setOnPreparedListener(this);
			_adsPlayer.setOnSeekCompleteListener(this);
			_adsPlayer.setOnVideoSizeChangedListener(this);
			_adsPlayer.setOnCompletionListener(this);
			
			if (hasActiveHolder)
			{
				_adsPlayer.setDisplay(_surfaceHolder);
				Log.e(TAG,"Ads player has surface");
			}
			_adsPlayer.setScreenOnWhilePlaying(true);
	    	// Update the player status.
	    	_playerStatus=VideoPlayerStatusType.INITIALIZED;
	    	notifyStatusListeners(_playerStatus);
	    	Log.e(TAG,"ADS Player initialized ...");
		}
		
		return result;
    }
	
	/**
	 * Advances the queue by one item per call and returns true in every case. With two pre-rolls,
	 * a main video and one post-roll, the first call takes pre-roll A, the next takes B and
	 * empties the list, the third sees an empty list and goes to main content, and the fourth
	 * takes the post-roll. When nothing is left, no branch runs.
	 */
	public boolean preparePlayer()
	{
		Log.d(TAG,"Preparing player ...");
		if (_preRollList.size()>0 && !_preRollsPlayed)
		{
			Log.d(TAG,"Playing PRE-ROLL ...");
			mIsPlayingAd=true;
			initAdPlayer(); // we will check if player is initialized
			_currentContent=getNextPreRoll();
			// The item has already been removed and made current, but one without a URL or with a
			// duration of 0 or less is not prepared, so no prepare or completion callback follows
			// for it.
			if (_currentContent.contentUrl!=null && _currentContent.durationInMilliseconds>0)
			{
				subPrepare(_currentContent);
			}
		}
		else if (_mainContent!=null && !_mainContentPlayed)
		{
			Log.d(TAG,"Playing MAIN CONTENT ...");
			mIsPlayingAd=false;
			// Set here as well so the handler and later calls treat the pre-roll stage as
			// finished.
			_preRollsPlayed=true;
			
			initPlayer(); // we will check if player is initialized
			
			_currentContent=_mainContent;
			// On a resume, whatever _seekToTime already holds, for example from jumpTo, is kept
			// instead of the content's stored elapsed time.
			if (!_isResumed)
				_seekToTime=_mainContent.elapsedTime;
				
			if (_currentContent.contentUrl!=null && _currentContent.durationInMilliseconds>0)
			{
				subPrepare(_currentContent);
			}
		}
		else if (_postRollList.size()>0 && !_postRollsPlayed)
		{
			Log.d(TAG,"Playing POST-ROLL ...");
			mIsPlayingAd=true;
			
			initAdPlayer(); // we will check if player is initialized
			// Reaching the post-roll branch marks main content done even if no completion was seen
			// for it.
			_mainContentPlayed=true;
			_currentContent=getNextPostRoll();
			if (_currentContent.contentUrl!=null && _currentContent.durationInMilliseconds>0)
			{
				subPrepare(_currentContent);
			}
		}
		
		return true;
	}
	
	public void setScreenWidth(int widthInPixels)
	{
		_screenWidth=widthInPixels;
	}
	
	public void setScreenHeight(int heightInPixels)
	{
		_screenHeight=heightInPixels;
	}
	
	/**
	 * Hidden until didGenerateSubs shows it, so the button appears only when captions exist for
	 * the current item.
	 */
	public void setClosedCaptionsButton(View button)
	{
		_closedCaptionsBtn=button;
		_closedCaptionsBtn.setOnClickListener(this);
		_closedCaptionsBtn.setVisibility(View.GONE);
	}
	
	public void setRewindButton(View button)
	{
		_rewindBtn=button;
		_rewindBtn.setOnClickListener(this);
	}
	
	public void setTitleTextView(TextView view)
	{
		titleTextView=view;
	}
	
	/**
	 * Calls initPlayer at once, so the player must already be set through setExternalMedia or
	 * setMediaPlayer for the listeners to be registered here.
	 */
	public void setVideoContent(VideoContent mainVideo)
	{
		_mainContent=mainVideo;
		initPlayer();
	}
	
	/**
	 * Same as setMediaPlayer but also sets _externalMediaPlayer; a null player is ignored.
	 */
	public void setExternalMedia(MediaPlayer player)
	{
		if (player!=null)
		{
			Log.d(TAG,"Setting EXTERNAL media player ...");
			_player=player;
			_externalMediaPlayer=true;
		}
	}
	
	public void setMediaPlayer(MediaPlayer player)
	{
		if (player!=null)
		{
			Log.d(TAG,"External Media player set ...");
			_player=player;
		}
	}
	
	/**
	 * Used at the next onPrepared of main content, but preparePlayer overwrites it with the
	 * content's elapsedTime unless _isResumed is set.
	 */
	public void jumpTo(int seekTime)
	{
		_seekToTime=seekTime;
	}
	
	public boolean isMainContentPlayBackComplete()
	{
		return _mainContentPlayed;
	}
	
	public void addPreRoll(VideoContent preRoll)
	{
		_preRollList.add(preRoll);
	}
	
	public void addPreRollList(ArrayList<VideoContent> preRollList)
	{
		_preRollList.addAll(preRollList);
	}
	
	public int getPreRollListSize()
	{
		return _preRollList.size();
	}
	
	public void addPostRoll(VideoContent postRoll)
	{
		_postRollList.add(postRoll);
		
		if (hasActiveHolder)
		{
		}
	}
	
	public void addPostRollList(ArrayList<VideoContent> postRollList)
	{
		_postRollList.addAll(postRollList);
	}
	
	public int getPostRollListSize()
	{
		return _postRollList.size();
	}
	
	/**
	 * Falls back to the main player when an ad is flagged but no ad player exists.
	 */
	public MediaPlayer getPlayer()
	{
		MediaPlayer player;
		
		if (mIsPlayingAd && _adsPlayer!=null)
		{
			Log.e(TAG,"GET ADS PLAYER EXECUTED ...");
			player=_adsPlayer;
		}
		else
			player=_player;
		
		return player;
	}
	
	public VideoContent getVideoContent()
	{
		return _currentContent;
	}

	public VideoPlayerStatusType getPlayerStatus()
	{
		return _playerStatus;
	}
	
	/**
	 * Begins playback of a newly prepared item: starts the active player, restarts or unpauses the
	 * progress thread, schedules the controls to hide, reports PLAYING and sends the start event
	 * to analytics.
	 */
	private void start()
	{
		Log.d(TAG,"Starting playback ...");
		
		// An item counts as an episode when both season and episode numbers were set, and as
		// resumed when setElapsedTime received a value above 0.
		boolean isEpisode = mSeasonNR != null && mEpisodeNr != null;
		boolean isResumed = mElapsedTime > 0;
		
		if (!mIsPlayingAd && _player!=null && !_player.isPlaying())
		{
			_player.start();
		}
		else 
		{
			Log.d(TAG,"Starting ads player ...");
			if (_adsPlayer!=null) {
				_adsPlayer.start();
			}
		}
		// A finished Thread cannot be started again, so a new one is built when the previous loop
		// has ended.
		if (!videoProgressThread.isAlive())
		{
			videoProgressThread=new VideoProgressThread();
			try
			{
				videoProgressThread.start();
			}
			catch (Exception ex)
			{
				Log.d(TAG, ex.toString());
			}
		}
		else
			videoProgressThread.paused=false;
		
		
		// Each call adds another independent timer; several may be pending, and each can trigger
		// the hide separately.
		new WaitThread(12000).start();
		
		_playerStatus=VideoPlayerStatusType.PLAYING;
    	notifyStatusListeners(_playerStatus);
    	
		// getVideoContent returns the item preparePlayer made current, which it sets before
		// subPrepare leads here.
		TMNTrackingHelper.trackVideoStart(getVideoContent().title, isEpisode, isResumed, "device", mTitle, mProgramId, Integer.toString(mRuntime), mNetwork, mShow, mSeasonNR, mEpisodeNr, mEpisodeName, mGenre, mMovieType, Integer.toString(mElapsedTime));
	}
	
	/**
	 * Resumes after a pause: restarts the active player, cancels running fades so the controls
	 * stay visible, swaps the play button for the pause button, and schedules a new hide in 12
	 * seconds.
	 */
	public void play()
	{
		Log.d(TAG,"Starting playback ...");
		
		TMNTrackingHelper.trackVideoUNPause("device", mTitle, mProgramId, Integer.toString(mRuntime), mNetwork, mShow, mSeasonNR, mEpisodeNr, mEpisodeName, mGenre, mMovieType, Integer.toString(mElapsedTime));
		
		if (!mIsPlayingAd)
		{
			if (_player!=null)
				_player.start();
		}
		else 
		{
			if (_adsPlayer!=null)
				_adsPlayer.start();
		}
		
		topBarLinearLayout.clearAnimation();
		pauseImageButton.clearAnimation();
		bottomBarRelativeLayout.clearAnimation();
		playImageButton.setVisibility(View.GONE);
		topBarLinearLayout.setVisibility(View.VISIBLE);
		pauseImageButton.setVisibility(View.VISIBLE);
		bottomBarRelativeLayout.setVisibility(View.VISIBLE);
		
		new WaitThread(12000).start();
		
		_playerStatus=VideoPlayerStatusType.PLAYING;
    	notifyStatusListeners(_playerStatus);
	}

	/**
	 * Pauses the active player and leaves the controls visible with the play button shown; a
	 * pending WaitThread still fires, but waitHandler checks isPlaying and so does not hide them.
	 */
	public void pause()
	{
		TMNTrackingHelper.trackVideoPause("device", mTitle, mProgramId, Integer.toString(mRuntime), mNetwork, mShow, mSeasonNR, mEpisodeNr, mEpisodeName, mGenre, mMovieType, Integer.toString(mElapsedTime));
		
		if (!mIsPlayingAd && _player!=null)
			_player.pause();
		else if (_adsPlayer!=null)
			_adsPlayer.pause();
		
		_playerStatus=VideoPlayerStatusType.PAUSED;
    	notifyStatusListeners(_playerStatus);
    	
    	topBarLinearLayout.clearAnimation();
    	pauseImageButton.clearAnimation();
    	bottomBarRelativeLayout.clearAnimation();
    	
    	pauseImageButton.setVisibility(View.GONE);
    	topBarLinearLayout.setVisibility(View.VISIBLE);
		playImageButton.setVisibility(View.VISIBLE);
		bottomBarRelativeLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Setting paused ends the progress thread's loop, so the next start() creates a new one.
	 */
	public void stop()
	{
		videoProgressThread.paused=true;
		
		if (!mIsPlayingAd && _player!=null)
			_player.stop();
		else if (_adsPlayer!=null)
			_adsPlayer.stop();
		
		_playerStatus=VideoPlayerStatusType.STOPPED;
    	notifyStatusListeners(_playerStatus);
	}
	
	/**
	 * Releases both players, then drops references to both players.
	 */
	public void destroy()
	{
		// Both players are released only when the status number is 1 or more; the references are
		// dropped either way.
		if (getPlayerStatus().getTypeInt()>=1)
		{
			if (_player!=null)
				_player.release();
			if (_adsPlayer!=null)
				_adsPlayer.release();
		}
		
		videoProgressThread.paused=true;
		_player=null;
		_adsPlayer=null;
	}

	/**
	 * Steps the main player back by _rewindInterval. At position 25,000 ms with a 10,000 ms
	 * interval it seeks to 15,000 and returns true; at 7,000 ms nothing happens and it returns
	 * false. It marks the seek pending so the handler waits for onSeekComplete.
	 */
	private boolean rewind()
	{
		boolean result=false;
		
		if(_player!=null)
		{
			int currentPosition=_player.getCurrentPosition();
			
			if(_rewindInterval>0 && currentPosition>=_rewindInterval && _duration>=_rewindInterval)
			{
				try
				{
					if (getVideoContent() != null) {
						TMNTrackingHelper.trackVideoBackButtonEvent19("device", mTitle, mProgramId, Integer.toString(mRuntime), mNetwork, mShow, mSeasonNR, mEpisodeNr, mEpisodeName, mGenre, mMovieType, Integer.toString(mElapsedTime));
					}
					
					progressBar.setVisibility(View.VISIBLE);
					
					_subListIndex=0;
					_requestedSeekPosition=currentPosition-_rewindInterval;
					currentPositionTimeTextView.setText(setTimeFormat(_requestedSeekPosition));
					
					_seekToComplete=false;
					_player.seekTo(_requestedSeekPosition);
				}
				catch(IllegalStateException ex)
				{
					Log.d(TAG, ex.toString());
				}
				
				result=true;
			}
		}
		
		return result;
	}
	
	/**
	 * The argument is the current state: true turns captions off, clears the text and shows the
	 * white icon, false turns them on. The new state is returned.
	 */
	private boolean toggleClosedCaptions(boolean state)
	{
		if(state)
		{
			_showSubs = false;
			captionsTextView.setText("");
			ImageView ccBtn=(ImageView)_closedCaptionsBtn;
			ccBtn.setImageDrawable(_context.getResources().getDrawable(R.drawable.closedcaption_white));
		}
		else
		{
			_showSubs =true;
			ImageView ccBtn=(ImageView)_closedCaptionsBtn;
			ccBtn.setImageDrawable(_context.getResources().getDrawable(R.drawable.closedcaption));
		}
		
		return _showSubs;
	}
	
	/**
	 * Only sets the flag; the icon and text are not updated here, which happens when
	 * didGenerateSubs runs.
	 */
	public void setClosedCaptionsState(boolean state)
	{
		_showSubs = state;
	}
	
	public boolean getClosedCaptionsState()
	{
		return _showSubs;
	}
	
	public void setRewindInterval(int milliseconds)
	{
		_rewindInterval=milliseconds;
	}
	
	/**
	 * Records whether playback was running, ends the progress loop, and releases and drops only
	 * the main player; the ad player is left alone. The PAUSED status is set without notifying
	 * listeners, and a new main player must be handed in before playback can continue.
	 */
	public void onPause()
	{
		_isResumed=true;
		_wasPlaying=_playerStatus==VideoPlayerStatusType.PLAYING;
		videoProgressThread.paused=true;
		if(_player!=null)
		{
			if (_playerStatus.getTypeInt()>=1)
			{
			}
			_player.release();
			_player=null;
		}
		_playerStatus=VideoPlayerStatusType.PAUSED;
		Log.e(TAG,"Video pregress thread paused...");
	}
	
	/**
	 * A freshly built Thread is never alive, so this always starts the new progress thread; it
	 * does not recreate or restart any player.
	 */
	public void onResume()
	{
		videoProgressThread=new VideoProgressThread();
		if (!videoProgressThread.isAlive())
		{
			try
			{
				videoProgressThread.start();
			}
			catch (Exception ex)
			{
				Log.d(TAG, ex.toString());
			}
		}
		
		Log.e(TAG,"Video progress thread resumed...");
	}
	
	/**
	 * Rejects null and returns false; subPrepare replaces this URL with each item's own caption
	 * URL when that item is prepared.
	 */
	public boolean setClosedCaptionSource(String url)
	{
		boolean result;
		
		if(url==null)
			result=false;
		else 
		{
			_closedCaptionsUrl=url;
			result=true;
		}
		
		return result;
	}

	/**
	 * Runs for both players. For main content with a resume offset it reports SEEK_STARTED, then
	 * either restores the state saved by onPause or calls start(), and only then seeks; for
	 * example, an elapsed time of 300,000 ms with no resume starts playback and then seeks to
	 * 300,000. Ads and items without an offset just start. Caption loading begins for every
	 * prepared item.
	 */
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		Log.d(TAG,"Prepared ....");
		
		if (!seekBar.isEnabled())
		{
			seekBar.setEnabled(true);
			Log.d(TAG,"SeekBar enabled.");
		}
		
		_playerStatus=VideoPlayerStatusType.PREPARED;
    	notifyStatusListeners(_playerStatus);
    	
    	//Set the initial time
		durationTextView.setText(setTimeFormat(_duration));
		
		if (_seekToTime!=0 && !mIsPlayingAd)
		{
			try
			{
				_playerStatus=VideoPlayerStatusType.SEEK_STARTED;
		    	notifyStatusListeners(_playerStatus);
				
				_requestedSeekPosition=_seekToTime;
				_seekToTime=0;
				if(_isResumed)
				{
					if(_wasPlaying)
					{
						play();
					}
					else
						_playerStatus=VideoPlayerStatusType.PAUSED;
					
					_isResumed=false;
				}
				else
				{
					start();
				}
				_player.seekTo(_requestedSeekPosition);
			}
			catch (IllegalStateException ex)
			{
				Log.d(TAG, ex.toString());
			}
		}
		else
		{
			Log.e(TAG, "Player prepared ... calling start ...");
			 start();
		}
		
		initClosedCaptions();
	}

	/**
	 * Disables seeking and rewind on updates that arrive before the player is prepared. They are enabled again on the buffering-end
	 * info or when the controls finish fading in.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		Log.e(TAG, "Buffering update called... " + percent);
		// Relies on the status numbers being ordered, so every status below PREPARED counts as not
		// yet prepared.
		if (getPlayerStatus().getTypeInt()<VideoPlayerStatusType.PREPARED.getTypeInt())
		{
			seekBar.setEnabled(false);
			_rewindBtn.setEnabled(false);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
    	// Stored as the two codes joined by a space, so what 1 and extra 2 give "1 2", which
    	// getError returns.
    	_errorCode=what+" "+extra;
    	
    	Log.e(TAG, "Android Media Player ERROR: " + _errorCode);

    	_playerStatus=VideoPlayerStatusType.ERROR;
    	notifyStatusListeners(_playerStatus);
    	
		return true;
	}
	
	public String getError()
	{
		return _errorCode;
	}

	/**
	 * Only stored; no code in this class reads _configuration.
	 */
	public void setConfiguration(int config)
	{
		_configuration=config;
		Log.d(TAG,"Configuration set...");
	}
	
	/**
	 * Fits the video into the display while keeping its shape, using the smaller of the two scale
	 * factors. A 1280x720 video on a 1920x1080 screen scales by 1.5 to 1920x1080, while a 640x480
	 * video gets factors 3.0 and 2.25, uses 2.25, and becomes 1440x1080.
	 */
	private void setSurfaceSize(int width, int height) 
	{
		final ViewGroup.LayoutParams lp = _surfaceView.getLayoutParams();
		
		int screenWidth=_context.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight=_context.getWindowManager().getDefaultDisplay().getHeight();

		Log.d(TAG,"setSurfaceSize" + " screenWidth=" + screenWidth + "; screenHeight=" + screenHeight);
		Log.d(TAG,"setSurfaceSize" + " mVideoWidth=" + width + "; mVideoHeight=" + height);
		
		float wScale = (float) screenWidth / width;
		float hScale = (float) screenHeight / height;
		float scale = Math.min(wScale, hScale);
		
		Log.d(TAG,"setSurfaceSize" + " scale=" + scale);
		int widthToUse = (int) (width * scale);
		int heightToUse = (int) (height * scale);
		
		Log.d(TAG,"setSurfaceSize" + " - setting layout in "
				+ (_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "LANDSCAPE" : "PORTRAIT")
				+ " mode: " + widthToUse + "/" + heightToUse);
		
		lp.width = widthToUse;
		lp.height = heightToUse;
		_surfaceView.setLayoutParams(lp);
	}
	
	/**
	 * Reads the active player's video size, doing nothing if it is zero or the player throws. It
	 * sets a fixed surface size from the static screen fields, then replaces the layout with a
	 * scaled size. In portrait with a 1080x1920 screen, a 1280x720 video is wider than 1080, so
	 * the factor 1280/1080 gives 1080x607; a 640x360 video fits, scales by 1080/640 and also gives
	 * 1080x607.
	 */
	public void setSurfaceWidthAndHeight(int config)
	{
		int videoWidth=0;
		int videoHeight=0;
		
		if(!mIsPlayingAd)
		{
			if(_player!=null)
			{
				try
				{
					videoWidth=_player.getVideoWidth();
					videoHeight=_player.getVideoHeight();
					
					Log.d(TAG,"Video dimens: " + videoWidth + " " + videoHeight);
				}
				catch(IllegalStateException ex)
				{
					Log.e(TAG,ex.toString());
				}
			}
		}
		else
		{
			if(_adsPlayer!=null)
			{
				try
				{
					videoWidth=_adsPlayer.getVideoWidth();
					videoHeight=_adsPlayer.getVideoHeight();
					
					Log.d(TAG,"Video dimens: " + videoWidth + " " + videoHeight);
				}
				catch(IllegalStateException ex)
				{
					Log.e(TAG,ex.toString());
				}
			}
		}
		
		if(videoWidth!=0 && videoHeight!=0)
		{
			double aspectRatio=(double)videoWidth/videoHeight;
			
			if(config==Configuration.ORIENTATION_LANDSCAPE)
			{
				_surfaceHolder.setFixedSize(_screenWidth, _screenHeight);
				_surfaceView.setLayoutParams(new LinearLayout.LayoutParams(_screenWidth, _screenHeight));
				Log.d(TAG,"Landscape display set ...");
			}
			else
			{
				_surfaceHolder.setFixedSize(_screenHeight, (int)(_screenWidth/aspectRatio));
				_surfaceView.setLayoutParams(new LinearLayout.LayoutParams(_screenHeight, (int)(_screenWidth/aspectRatio)));
				Log.d(TAG,"Portrait display set ...");
			}
			
			LinearLayout.LayoutParams lp;
			float inSampleSize;
			int reqWidth, reqHeight;
			
			if(config==Configuration.ORIENTATION_PORTRAIT)
			{
				reqWidth=_screenWidth;
				reqHeight=_screenHeight;
			}
			else
			{
				reqWidth=_screenHeight;
				reqHeight=_screenWidth;
			}
			
			if(videoHeight<=reqHeight && videoWidth<=reqWidth)
			{
				if(videoHeight<reqHeight || videoWidth<reqWidth)
				{
					if(videoHeight>videoWidth)
						inSampleSize=(float)reqHeight/videoHeight;
					else
						inSampleSize=(float)reqWidth/videoWidth;
					
					lp=new LinearLayout.LayoutParams((int)(videoWidth*inSampleSize), (int)(videoHeight*inSampleSize));
				}
				else
					lp=new LinearLayout.LayoutParams(videoWidth, videoHeight);
			}
			else
			{
				if(reqWidth>reqHeight)
					inSampleSize=(float)videoHeight/(float)reqHeight;
				else
					inSampleSize=(float)videoWidth/(float)reqWidth;
				
				lp=new LinearLayout.LayoutParams((int)(videoWidth/inSampleSize), (int)(videoHeight/inSampleSize));
			}
			
			_surfaceView.setLayoutParams(lp); 
			Log.d(TAG,"Surface ratio params set ...");
		}
	}

	/**
	 * While the user drags after preparation, converts the percentage into a target time, for
	 * example 25 of 1,800,000 ms giving 450,000; the seek itself waits for onStopTrackingTouch.
	 * Changes made by the handler's setProgress arrive outside a drag and only re-arm scrub
	 * tracking.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if(isEditingSeekBar)
		{		
			try
			{
				if (getPlayerStatus().getTypeInt()>=VideoPlayerStatusType.PREPARED.getTypeInt())
				{
					_playerStatus=VideoPlayerStatusType.SEEK_STARTED;
			    	notifyStatusListeners(_playerStatus);
					
					progressBar.setVisibility(View.VISIBLE);
					_seekToComplete=false;
					_requestedSeekPosition=(int)(_duration*progress/100.0);
					currentPositionTimeTextView.setText(setTimeFormat(_requestedSeekPosition));
					
					if (mShouldTrack) {
						TMNTrackingHelper.trackVideoScrub("device", mTitle, mProgramId, Integer.toString(mRuntime), mNetwork, mShow, mSeasonNR, mEpisodeNr, mEpisodeName, mGenre, mMovieType, Integer.toString(mElapsedTime));
						mShouldTrack = false;
					}
	
				}
			}
			catch(Exception ex)
			{
				Log.d(TAG, ex.toString());
			}
		}
		else
			mShouldTrack = true;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		isEditingSeekBar=true;
	}

	/**
	 * Seeks the active player to the last computed target and restarts the hide timer when the
	 * controls are hidden.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		isEditingSeekBar=false;
		
		if(!mIsPlayingAd)
		{
			if(_player!=null)
				_player.seekTo(_requestedSeekPosition);
		}
		else
		{
			if(_adsPlayer!=null)
				_adsPlayer.seekTo(_requestedSeekPosition);
		}
		
		if (!_controlsShown) {
			new WaitThread(12000).start();
		}
	}
	
	/**
	 * Builds mm:ss, with hh: in front only when there are hours. For 3,725,000 ms: 5 seconds, 2
	 * minutes, 1 hour give "2:05", then "02:05", then "01:02:05"; 59,000 ms gives "00:59". Hours
	 * wrap at 24, so 25 hours shows as 01.
	 */
	public String setTimeFormat(int ms)
	{
		String kDuration;
		
		int seconds=(ms/1000)%60;
		int minutes=(ms/(60*1000))%60;
		int hours=(ms/(60*1000*60))%24;
		
		if(String.valueOf(seconds).length()==1)
			kDuration=minutes+":0"+seconds;
		else
			kDuration=minutes+":"+seconds;
			
		if(String.valueOf(minutes).length()==1)
			kDuration="0"+kDuration;
			
		if(hours>0)
		{
			if(String.valueOf(hours).length()==1)
				kDuration="0"+hours+":"+kDuration;
			else
				kDuration=hours+":"+kDuration;
		}
			
		return kDuration;
	}
	
	/**
	 * Sleeps for the given time, then asks waitHandler to hide the controls unless the current
	 * progress thread is paused; an interruption only logs.
	 */
	private class WaitThread extends Thread
	{
		private int waitTime;
		
		public WaitThread(int waitTime)
		{
			this.waitTime=waitTime;
		}
		
		@Override
		public void run()
		{
			super.run();
			
			try
			{
				sleep(waitTime);
				
				if(!videoProgressThread.paused)
					waitHandler.sendEmptyMessage(12);
			}
			catch(InterruptedException ex)
			{
				Log.d(TAG, ex.toString());
			}
		}
	}

	/**
	 * A seek counts as complete only if the reported position equals the requested one exactly; a
	 * request of 15,000 ms landing at 14,980 leaves it pending until the handler's 2-second rule
	 * releases it.
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp)
	{
		// mp is the player that finished seeking
		int position=mp.getCurrentPosition();
		_lastSeekTime=System.currentTimeMillis();
		if(_requestedSeekPosition==position)
			_seekToComplete=true;
		
		if(progressBar.getVisibility()==View.VISIBLE)
			progressBar.setVisibility(View.GONE);
		
		_playerStatus=VideoPlayerStatusType.SEEK_COMPLETE;
    	notifyStatusListeners(_playerStatus);
    	
    	// Reports PLAYING again after the seek if playback continued through it.
    	if(mp.isPlaying())
    	{
    		_playerStatus=VideoPlayerStatusType.PLAYING;
        	notifyStatusListeners(_playerStatus);
    	}
    	
    	Log.d(TAG,"Seeking complete: "+ Integer.toString(mp.getCurrentPosition()) + " : requested = " + _requestedSeekPosition);
	}

	private class VideoProgressThread extends Thread
	{
		boolean paused=false;
		
		@Override
		public void run()
		{
			
			super.run();
	        
	        // Setting paused ends this loop for good, and a finished Thread cannot be started
	        // again. That is why onResume and start() build a new VideoProgressThread.
	        while(!paused)
	        {
	        	try
	        	{
	        		sleep(1000);
	        		
	        		// Each second the active player's position is sent as a percentage of
	        		// _duration, so 450,000 of 1,800,000 ms sends 25. With _duration at 0, the
	        		// float division gives Infinity, which the cast turns into Integer.MAX_VALUE,
	        		// or NaN at position 0, which becomes 0.
	        		if (!mIsPlayingAd)
	        		{
	        			if(!paused)
	        			{
			        		Message message=handler.obtainMessage();
			        		message.arg1=(int) ((float)_player.getCurrentPosition()/_duration*100.0F);
			        		handler.sendMessage(message);
	        		 	}
	        		}
	        		else
	        		{
	        			Log.e(TAG,"Got here for ADS Thread ...");
	        			if(!paused)
	        			{
			        		Message message=handler.obtainMessage();
			        		message.arg1=(int) ((float)_adsPlayer.getCurrentPosition()/_duration*100.0F);
			        		handler.sendMessage(message);
	        		 	}
	        		}
	        	}
	        	catch(InterruptedException ex)
	        	{
	        		Log.d(TAG, ex.toString());
	        	}
	        	catch(Exception ex)
	        	{
	        		// Any other failure, such as a missing player, is logged and the loop keeps
	        		// running until paused is set.
	        		Log.d(TAG, ex.toString());
	        	}
	        }
		}
	}

	/**
	 * Marks main content done when it was the one playing, resets the player that finished,
	 * detaching the ad player from the surface first, and prepares the next queue item. The
	 * progress loop is then ended so the next start() builds a fresh thread.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		Log.d(TAG,"Playback complete ...");
		
		if(!mIsPlayingAd && !_mainContentPlayed)
		{
			_mainContentPlayed=true;
		}
		
		_playerStatus=VideoPlayerStatusType.PLAYBACK_COMPLETE;
    	notifyStatusListeners(_playerStatus);
		
		if(!mIsPlayingAd)
		{
			_player.reset();
		}
		else
		{
			Log.e(TAG,"Ad playback complete ...");
			_adsPlayer.setDisplay(null);
			_adsPlayer.reset();
		}
		
		preparePlayer();
		
		if(videoProgressThread.isAlive())
		{
			videoProgressThread.paused=true;
		}
	}

	/**
	 * Hides the loading spinner and fits the surface to the new video size through setSurfaceSize.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
	{
		Log.d(TAG,"Video size changed ...");
		
		progressBar.setVisibility(View.GONE);
		setSurfaceSize(width, height);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		Log.e(TAG, "Surface changed ... ");
	}

	/**
	 * The flag is set under this object's monitor and notifyAll wakes any thread waiting on it for
	 * a surface.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.e(TAG, "Surface created ...");
		
        synchronized (this) {
        	hasActiveHolder = true;
        	
        	if(_isResumed && getNetworkStatus(_context))
        	{
        		Log.e(TAG, "Resumed, Initializing player.");
        	} 
        	this.notifyAll();
        }
	}

	/**
	 * Releases both players but keeps the references, so later calls still reach the released
	 * objects.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.e(TAG, "Surface destroyed ...");
		
        synchronized (this) {
        	hasActiveHolder = false;
        	this.notifyAll();
        }
        
        if(_player!=null)
        	_player.release();
        
        if(_adsPlayer!=null)
        	_adsPlayer.release();
	}
	
	/**
	 * The hide animation blocks the pause button and seek bar while it runs and, at its end, hides
	 * the bars and makes the surface tappable; the show animation does the reverse and makes the
	 * surface untappable so taps reach the controls.
	 */
	private void initAnimations()
	{
        fadeInAnimation = AnimationUtils.loadAnimation(_context, R.anim.fade_out_anim);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() 
        {
        	public void onAnimationStart(Animation animation) 
        	{
        		mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        		pauseImageButton.setClickable(false);
        		seekBar.setEnabled(false);
        	}
        
        	public void onAnimationRepeat(Animation animation){}
        
        	public void onAnimationEnd(Animation animation)
        	{
        		topBarLinearLayout.setVisibility(View.GONE);
				pauseImageButton.setVisibility(View.GONE);
				bottomBarRelativeLayout.setVisibility(View.GONE);
				_controlsShown=false;
				_surfaceView.setClickable(true);
				_surfaceView.setEnabled(true);
        	}
        });

        fadeOutAnimation = AnimationUtils.loadAnimation(_context, R.anim.fade_in_anim);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() 
        {
        	public void onAnimationStart(Animation animation) 
        	{
        		topBarLinearLayout.setVisibility(View.VISIBLE);
				pauseImageButton.setVisibility(View.VISIBLE);
				bottomBarRelativeLayout.setVisibility(View.VISIBLE);
				mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        	}
        
        	public void onAnimationRepeat(Animation animation){}
        
        	public void onAnimationEnd(Animation animation)
        	{
        		_controlsShown=true;
				pauseImageButton.setClickable(true);
				seekBar.setEnabled(true);
				_surfaceView.setClickable(false);
				_surfaceView.setEnabled(false);
        	}
        });
	}

	/**
	 * A surface tap shows hidden controls and schedules them to hide again, and then disables
	 * further surface clicks until the hide animation ends. Play works only from PAUSED, STOPPED
	 * or SEEK_COMPLETE, and pause only from PLAYING.
	 */
	@Override
	public void onClick(View v)
	{
		Log.d(TAG, "Click registered ...");
		
		int viewId=v.getId();
		
		switch(viewId)
		{
		case R.id.surfaceView:
			// animate the player on screen when player is clicked
			if(!_controlsShown)
			{
				Log.d(TAG,"Controls are NOT shown");
				pauseImageButton.startAnimation(fadeOutAnimation);
				topBarLinearLayout.startAnimation(fadeOutAnimation);
				bottomBarRelativeLayout.startAnimation(fadeOutAnimation);
				new WaitThread(12000).start();
			}
			v.setClickable(false);
		break;
		case R.id.playImageButton:
			if(getPlayerStatus()==VideoPlayerStatusType.PAUSED || getPlayerStatus()==VideoPlayerStatusType.STOPPED || getPlayerStatus()==VideoPlayerStatusType.SEEK_COMPLETE)
				play();
		break;
		case R.id.pauseImageButton:
			if(getPlayerStatus()==VideoPlayerStatusType.PLAYING)
				pause();
		break;
		case R.id.rewindImageButton:
			{
				rewind();
			}
		break;
		case R.id.captionsImageButton:
			{
				// Passing the current state makes the toggle flip it.
				toggleClosedCaptions(_showSubs);
			}
		break;
		}
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		Log.d(TAG, "Info received ... ");
		
		switch (what) 
		{
			case 3: // video rendering start
	        	Log.d(TAG, "Video rendering started ... ");
		    break;
		    
			case 200: // not valid for progressive playback
                Log.e(TAG, "Stream not valid for progressive playback.");
		    break;
		    
			case 701: // buffering start
				Log.d(TAG, "Buffering started ...");
				seekBar.setEnabled(false);
				_rewindBtn.setEnabled(false);
				progressBar.setVisibility(View.VISIBLE);
		    break;
		    
			case 702: // buffering end
				Log.d(TAG, "Buffering complete ...");
				seekBar.setEnabled(true);
				_rewindBtn.setEnabled(true);
				progressBar.setVisibility(View.GONE);
			break;
			
			default:
				Log.e(TAG, "Info: " + what);
			break;
		}
		
		// Returning false reports the info as not handled by this listener.
		return false;
	}
	
	/**
	 * Starts caption loading only when a network is connected and the current item has a caption
	 * URL; the result arrives later in didGenerateSubs. Returns false when either is missing.
	 */
	private boolean initClosedCaptions()
	{
		boolean result=true;
		
		if(getNetworkStatus(_context) && _closedCaptionsUrl!=null)
		{
			Log.d(TAG, "Initializing closed captions ...");
	    	_captionsGenerator=new TimedTextGenerator();
	    	_captionsGenerator.addSubsGeneratedListener(this);
	    	_captionsGenerator.execute(_closedCaptionsUrl);
			
		}
		else
		{
			Log.e(TAG, "Unable to render closed captions. Internet connection not found.");
			result=false;
		}
		
		return result;
	}
	
	/**
	 * Scans the whole list, so if captions overlap the last match wins; with a caption running
	 * from 1000 to 3000 ms, 2500 ms returns its text, and a time outside every caption returns an
	 * empty string. It needs _subsList to be set, which the _subsGenerated check guarantees.
	 */
	private String getStubsAtPosition(int timeInMilliseconds)
	{
		String text="";
		Log.d(TAG, "Sub Titles index is: " + _subListIndex);
		for(int x=0; x<_subsList.size(); x++)
		{
			SubTitle sub=_subsList.get(x);
			
			if (timeInMilliseconds>=sub.startTime && timeInMilliseconds<=sub.endTime)
			{
				text=sub.subText;
				_subListIndex=x;
			}
		}
		
		return text;
	}
    
    @Override
    public void didGenerateSubs(ArrayList<SubTitle> subList)
    {
    	Log.d(TAG, "Closed captions successfully generated ...");
    	
    	_subsList=subList; 
    	_subsGenerated=true;
    	_closedCaptionsBtn.setVisibility(View.VISIBLE);
    	// Passing the inverse of the current state leaves _showSubs unchanged and only sets the
    	// icon and text to match it.
    	toggleClosedCaptions(!_showSubs);
    }
    
	/**
	 * The activity must implement PlayerStatusUpdateListener, otherwise the cast throws
	 * ClassCastException; adding the same activity twice makes it receive each status twice.
	 */
	public void setPlayerStatusUpdateListener(Activity activity)
	{
		_statusListeners.add((PlayerStatusUpdateListener)activity);
	}
    
    /**
     * Calls listeners synchronously, in the order they were added, on whichever thread changed the
     * status.
     */
    private void notifyStatusListeners(VideoPlayerStatusType status)
	{
		for(PlayerStatusUpdateListener listener : _statusListeners)
			listener.onVideoPlayerStatusChanged(status);
	}
    
    /**
     * Takes ads first in, first out; remove(0) throws on an empty list, which preparePlayer avoids
     * by checking the size first.
     */
    private VideoContent getNextPreRoll()
	{
		VideoContent preRoll=_preRollList.remove(0);
		
		if(_preRollList.size()==0)
		{
		}
		
		return preRoll;
	}
    
    private VideoContent getNextPostRoll()
	{
		VideoContent postRoll=_postRollList.remove(0);
		
		if(_postRollList.size()==0)
		{
		}
		
		return postRoll;
	}
    
	/**
	 * Sets the item's metadata duration, which drives the progress percentage, the end-of-item
	 * check and the seek math, shows its title, resets captions, then calls prepareAsync on the
	 * active player so onPrepared follows. The listed exceptions are logged and make it return
	 * false.
	 */
	private boolean subPrepare(VideoContent vContent)
	{
		boolean result=false;
		
		Log.d(TAG,"Sub preparing ...");
		
        // Prepare the media player with a MediaPlayer.OnPreparedListener
    	 try
    	 {
    		 progressBar.setVisibility(View.VISIBLE);
    		 _duration = vContent.durationInMilliseconds;
    		 titleTextView.setText(vContent.title);
    		 _subsGenerated=false;
    		 _closedCaptionsUrl=vContent.closedCaptionsUrl;
    		 
    		 if(!mIsPlayingAd)
    		 {
    			 if(vContent!=null && _player!=null)
	    		 {
	    			 if(!_externalMediaPlayer)
	    			 {
	    			 }
	    			 _player.prepareAsync();
	    			 Log.e(TAG,"Set data source for MAIN player, preparing ...");
	    		 }
    		 }
    		 else
    		 {
    			 _adsPlayer.prepareAsync();
    			 Log.e(TAG,"Set data source for ADS player, preparing ...");
    		 }
        	
    		 result=true;
    	 }
    	 catch(IllegalArgumentException ex)
    	 {
    		 Log.e(TAG, ex.toString());
    	 }
    	 catch(SecurityException ex)
    	 {
    		 Log.e(TAG, ex.toString());
    	 }
    	 catch(IllegalStateException ex)
    	 {
    		 Log.e(TAG,ex.toString());
    	 }
    	 
 		return result;
	}
	
	/**
	 * True only when a context is given and the active network reports itself connected.
	 */
	private boolean getNetworkStatus(Context context)
	{
		boolean result=false;
		
		if (context!=null)
		{
			ConnectivityManager connMgr=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo=connMgr.getActiveNetworkInfo();
			
			if(networkInfo!=null)
				if(networkInfo.isConnected())
				{
					result=true;
				}
		}
		
		return result;
	}

	public void setGenre(String genre) {
		mGenre  = genre;
	}

	private String mGenre;

	public void setMovieType(String movieType) {
		mMovieType = movieType;
	}

	private String mMovieType;

	public void setEpisodeName(String episodeName) {
		mEpisodeName = episodeName;
	}

	public void setEpisodeNr(String episodeNr) {
		mEpisodeNr = episodeNr;
	}

	public void setSeasonNr(String seasonNR) {
		mSeasonNR = seasonNR;
	}
	
	private String mEpisodeName;
	private String mEpisodeNr;
	private String mSeasonNR;
	
	public void setElapsedTime(int elapsed) {			
		mElapsedTime = elapsed;
	}

	public void setProgramID(String progID) {	
		mProgramId = progID;
	}
	
	private int mElapsedTime;
	private String mProgramId;
	/**
	 * Counts ticks of main playback. On the 20th tick of the first minute it sends trackEvent9; at
	 * the 60th it sends trackEvent7 with "40" the first time and "60" after that, and restarts the
	 * count. So ticks 20 and 60 fire in the first minute, then every 60th tick fires.
	 */
	private void trackSecondForAnalytics() {
		mSeconds++;
		if (mSeconds == 20 && mIsFirstSixty) {
			TMNTrackingHelper.trackEvent9("device", mTitle, mProgramId, Integer.toString(mRuntime), mNetwork, mShow, mSeasonNR, mEpisodeNr, mEpisodeName, mGenre, mMovieType, Integer.toString(mElapsedTime));
		} else if (mSeconds == 60) {
			if (mIsFirstSixty) {
				mIsFirstSixty = false;
				TMNTrackingHelper.trackEvent7("40", "device", mTitle, mProgramId, Integer.toString(mRuntime), mNetwork, mShow, mSeasonNR, mEpisodeNr, mEpisodeName, mGenre, mMovieType, Integer.toString(mElapsedTime));
			} else {
				TMNTrackingHelper.trackEvent7("60", "device", mTitle, mProgramId, Integer.toString(mRuntime), mNetwork, mShow, mSeasonNR, mEpisodeNr, mEpisodeName, mGenre, mMovieType, Integer.toString(mElapsedTime));
			}
			mSeconds = 0;
		}
	}

	/**
	 * Stored and sent to analytics as text with every event; playback itself does not use it.
	 */
	public void setRuntime(int intDuration) {
		mRuntime = intDuration;
	}

	private int mRuntime;

	/**
	 * Only stored; nothing in this class reads it.
	 */
	public void setResourceID(int resourceId) {
		mResourceId = resourceId;
	}

	/**
	 * The following setters only store metadata that is passed to TMNTrackingHelper with each
	 * analytics event.
	 */
	public void setNetwork(String netWork) {
		mNetwork = netWork;
	}

	private String mNetwork;

	public void setTitle(String title) {
		mTitle = title;
	}

	private String mTitle;

	public void setShow(String showName) {
		mShow = showName;
	}

	private String mShow;
}
