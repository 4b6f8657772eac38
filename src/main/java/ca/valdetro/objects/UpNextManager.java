/*
 * Drives the up-next overlay shown near the end of a video in VideoPlayerActivity. The player
 * calls updateTime as playback advances. Inside the countdown window this shows the overlay,
 * updates the seconds text and progress bar, and lazily fetches the next episode through
 * JSONFetcher, which calls back into didCompleteModelFetch. A tap on the overlay or a yes in the
 * dialog starts the next episode with a fresh activity and finishes the current one. The
 * viewed-episode count is passed along in the intent so shouldShowDialog can ask whether the user
 * is still watching after several automatic episodes.
 */
package ca.valdetro.objects;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.activities.VideoPlayerActivity;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.enums.JsonFetcherType;
import ca.valdetro.fragments.AlertDialogFragment;
import ca.valdetro.gsonmodels.EpisodeDetailsModelM;
import ca.valdetro.gsonmodels.UpNextDetailsHeadModelM;
import ca.valdetro.interfaces.FragmentAlertDialogCallback;
import ca.valdetro.interfaces.JSONFetcherModelListener;
import ca.valdetro.network.JSONFetcher;
import ca.valdetro.widgets.SemicircularProgressBar;

public class UpNextManager implements JSONFetcherModelListener, View.OnClickListener{
	/**
	 * Length of the countdown window, in seconds before the end of the video.
	 */
	private int mIntOffset = 0;
	private String mProgram = "";
	private UpNextDetailsHeadModelM mUpNextContent;
	/**
	 * Guards against overlapping requests. It is cleared when a fetch starts and set again when
	 * any result arrives.
	 */
	private boolean mIsLoadData = true;
	public static final String UPNEXT_COUNT = "UpNextCount";
	/**
	 * Counts consecutive up-next plays. It is sent on as the UPNEXT_COUNT extra and checked by
	 * shouldShowDialog.
	 */
	private int mUpNextViewedEpisodes;
	
	private View mView;
	   private TextView mCountTextView;
	   private View mCancelButton;
	   private SemicircularProgressBar mUpNextProgress;

	    private boolean mIsCancelled;
	    /**
	     * Format for the countdown label, such as "8s".
	     */
	    private static final String S = "%ds";
	
	public boolean isCancelled() {
	        return mIsCancelled;
	    }
	    
	    public void cancel() {
	        mIsCancelled = true;
	    }
	
	public UpNextManager(int offset, String program, View v, int upNextViewedEpisodes, final VideoPlayerActivity videoPlayerActivity) {
		mIntOffset = offset;
		mProgram = program;
		mView = v;
		mCountTextView = (TextView) v.findViewById(R.id.upnextcount);
		mUpNextProgress = (SemicircularProgressBar) v.findViewById(R.id.circular_progress);

		mCancelButton = v.findViewById(R.id.cancel_upnext);
		mUpNextViewedEpisodes = upNextViewedEpisodes;
		// The current episode counts as one more viewed episode.
		mUpNextViewedEpisodes++;
		
		// Tapping the overlay plays the next episode only if it has already loaded. Either way the
		// current activity is finished.
		mView.setOnClickListener(new View.OnClickListener() {

	           @Override
	            public void onClick(View view) {

	        	   if(isNextContentLoaded()){
	        		   resetViewedCountAndPlayNextContent(videoPlayerActivity);
	        	   }
	        	   videoPlayerActivity.finish();
	            }
	        });

		mCancelButton.setOnClickListener(this);
	}
	
	public void loadData() {
		// Runs at most one request at a time. Once content is stored, no further fetches happen.
		if (mIsLoadData && mUpNextContent == null) {
			mIsLoadData = false;
	        JSONFetcher jsonFetcher = new JSONFetcher(JsonFetcherType.UPNEXT);
	        jsonFetcher.addModelListener(this);
	        jsonFetcher.execute(String.format("http://www.streaming.example/api/upnext/%s.json", mProgram));

		}
	}

	@Override
	public void didCompleteModelFetch(JsonFetcherType fetcherType, Object model) {
		// Setting the flag back before the type check means a failed or unexpected result lets the
		// next updateTime call try again.
		mIsLoadData = true;
		if (model instanceof UpNextDetailsHeadModelM) {
			mUpNextContent = (UpNextDetailsHeadModelM) model;
		}
	}
	
	public void updateTime(int current, int totalDuration) {
	    // Integer division turns milliseconds into whole seconds. With totalDuration 600000 and
	    // current 591500, 8500 / 1000 gives 8.
	    int timeToEnd = ((totalDuration - current) / 1000);
	    
	    // The overlay shows when the remaining time is within the offset and the user has not
	    // cancelled. With offset 10, 8 seconds left shows "8s", while 20 seconds left hides it.
	    // After cancel() it stays hidden for this manager.
	    if (!(timeToEnd > mIntOffset || isCancelled())) {
	        mView.setVisibility(View.VISIBLE);
	        mCountTextView.setText(String.format(S, timeToEnd));
	        mUpNextProgress.setProgress(timeToEnd, mIntOffset);
	        loadData();
	    } else {
	    	mView.setVisibility(View.GONE);
	    }
	}
	
	   public void playNextContent(VideoPlayerActivity videoPlayerActivity) {
	        if (isNextContentLoaded()) {
	        	// Releases the current concurrency lock before the next episode's activity is
	        	// launched.
	        	videoPlayerActivity.executeConcurrencyLockToggle("web/Concurrency/unlock");
	            Intent intent = new Intent(videoPlayerActivity.getApplicationContext(), VideoPlayerActivity.class);
	            EpisodeDetailsModelM episodeDetails = mUpNextContent.getUpNextModel().getUpNextDetails();

	            String network = episodeDetails.getNetwork().getIdString();
	            intent.putExtra("ProgramId", Integer.toString(episodeDetails.getIdInteger()));
	            intent.putExtra("RunTime", episodeDetails.getRuntimeInteger());
	            intent.putExtra("EllaspedTime", episodeDetails.getMediaElapsedTime());
	            intent.putExtra("Genre", episodeDetails.getGenreName());
	            intent.putExtra("MovieType", TmnApplication.getMovieRatingForLocationM(videoPlayerActivity.getResources(), episodeDetails.getRatingsArrayList()));
	            intent.putExtra("EpisodeName", episodeDetails.getTitleString());
	            intent.putExtra("EpisodeNR", Integer.toString(episodeDetails.getEpisodeNumberInteger()));
	            intent.putExtra("SeasonNR", Integer.toString(episodeDetails.getSeason().getSeasonNumberInteger()));
	            intent.putExtra("Network", network);
	            intent.putExtra("Title", episodeDetails.getAkamaiTitle());
	            intent.putExtra("Show", episodeDetails.getAkamaiShow());
	            intent.putExtra(UPNEXT_COUNT, mUpNextViewedEpisodes);

	            // ResourceId is 1 when the network id is "CP" in any case, or contains "cinepop";
	            // otherwise it is 0.
	            int resourceId = 0;
	            // determine the network for cinepop
	            if (network.equalsIgnoreCase("CP") || network.toLowerCase().contains("cinepop")) {
	                resourceId = 1;
	            }
	            intent.putExtra("ResourceId", resourceId);
	        
	            videoPlayerActivity.startActivity(intent);
	        }
	        videoPlayerActivity.finish();
	    }
	   
	   public void resetViewedCountAndPlayNextContent(VideoPlayerActivity videoPlayerActivity){
		   // A deliberate choice by the user restarts the chain, so the next activity receives 0
		   // instead of an incremented count.
		   mUpNextViewedEpisodes = 0;
		   playNextContent(videoPlayerActivity);
	   }
	   
	   public boolean shouldShowDialog(){
		   boolean shouldShowDialog =  Session.getSharedInstance().getAccount().getCurrentRole().isUpNextNagEnabled();
		   // The nag must be enabled for the current role, and at least three consecutive plays
		   // must be counted. If each activity passes its UPNEXT_COUNT extra back in, starting
		   // from 0, the constructor raises it to 1, 2 and then 3, so the dialog becomes eligible
		   // on the third episode in a row.
		   return  shouldShowDialog && mUpNextViewedEpisodes >=3;
	   }
	   
	  public void showDialog(final VideoPlayerActivity videoPlayerActivity){
		  final AlertDialogFragment dialog = new AlertDialogFragment();

          dialog.setTitle("");
          // The season title fills the message when the next episode has loaded; otherwise an
          // empty string is used.
          dialog.setMessage(String.format(videoPlayerActivity.getString(R.string.upnext_are_you_watching), 
        		  mUpNextContent !=null? mUpNextContent.getUpNextModel().getUpNextDetails().getSeason().getTitleString(): ""));
          dialog.setType(AlertDialogFragment.TYPE_CUSTOM);
          dialog.setPositiveString(videoPlayerActivity.getString(R.string.dialog_yes));
          dialog.setNegativeString(videoPlayerActivity.getString(R.string.dialog_no));
          dialog.setCallback( new FragmentAlertDialogCallback() {
              @Override
              public void doPositiveClick() {
            	  resetViewedCountAndPlayNextContent(videoPlayerActivity);
            	  videoPlayerActivity.finish();
              }

              @Override
              public void doNegativeClick() {
            	  videoPlayerActivity.finish();
              }
          });
          // The dialog is built even when canShow() is false, but it is only displayed when the
          // activity allows it.
          if (videoPlayerActivity.canShow()) {
              dialog.show(videoPlayerActivity.getFragmentManager(), "AUTHZ_NETWORK_DIALOG");
          }
	  }
	  
	  public boolean isNextContentLoaded(){
		  return mUpNextContent !=null;
	  }

		@Override
		public void onClick(View v) {
			 // Only the cancel button is handled. It hides the overlay and sets the cancelled flag
			 // that updateTime checks.
			 switch (v.getId()) {
	            case R.id.cancel_upnext:{
	            	cancel();
	                mView.setVisibility(View.GONE);
	                break;
	            }
	            default:{
	            	break;
	            }
			 }
			
		}

    
}
