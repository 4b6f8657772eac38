/*
 * Builds each phone row of the A–Z movie list. getContentView reuses a recycled row's holder or
 * inflates a new row, then fills it from the MovieContentModel at that position. Button visibility
 * comes from the shared Session: login state, the subscription the item's network needs, and
 * whether the item is on the watch list. The play progress and the position tags are set again on
 * every bind, so a recycled row never keeps the previous item's state.
 */
package ca.valdetro.gsonmodels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.adapters.MoviesAtoZTabletAdapter;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.app.WatchList;
import ca.valdetro.constants.APIConstants;
import ca.valdetro.widgets.PlayButton;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Phone A–Z movie list. Sections, click forwarding and play positions are those of the tablet
 * list; only the row differs: the phone row_atoz_list_item, with poster, title, info line, network
 * and the play, trailer and watch-list buttons.
 */
public class MoviesAtoZAdapterM extends MoviesAtoZTabletAdapter {

	/**
	 * Kept for Glide and for the string resources read on every bind.
	 */
	private Context mContext;
	private LayoutInflater mInflater;

	public MoviesAtoZAdapterM(Context c) {
		super(c);
		mContext = c;
		mInflater = LayoutInflater.from(c);
	}

	@Override
	public View getContentView(int position, View convertView, ViewGroup parent) {
		PhoneMovieViewHolder holder;
		// The holder is stored under the layout id as key, so a convertView without that key gets
		// a fresh row instead of a failed cast.
		if (convertView != null && convertView.getTag(R.layout.row_atoz_list_item) != null) {
			holder = (PhoneMovieViewHolder) convertView.getTag(R.layout.row_atoz_list_item);
		} else {
			holder = new PhoneMovieViewHolder();
			convertView = mInflater.inflate(R.layout.row_atoz_list_item, parent, false);
			holder._previewImage = (ImageView) convertView.findViewById(R.id.row_atoz_content_img);
			holder._titleText = (TextView) convertView.findViewById(R.id.row_atoz_title);
			holder._infoText = (TextView) convertView.findViewById(R.id.row_atoz_info);
			holder._networkText = (TextView) convertView.findViewById(R.id.row_atoz_network);
			holder._separator = convertView.findViewById(R.id.row_atoz_separator);
			holder._playButton = (PlayButton) convertView.findViewById(R.id.row_atoz_action_btn);
			holder._trailerButton = (ImageView) convertView.findViewById(R.id.row_atoz_preview_btn);
			holder._watchlistButton = (ImageView) convertView.findViewById(R.id.row_atoz_add_watchlist);
			holder._removeWatchlistButton = (ImageView) convertView.findViewById(R.id.row_atoz_remove_watchlist);
			convertView.setTag(R.layout.row_atoz_list_item, holder);
		}

		MovieContentModel item = getItem(position);

		// Cleared first, so a recycled row does not show the previous poster while loading.
		holder._previewImage.setImageBitmap(null);
		Glide.with(mContext).load(APIConstants.getImageURLString("prod", item.getPosterImage().getUUID(), "PO", "IPHO", "78", "114")).into(holder._previewImage);
		holder._titleText.setText(item.getTitleString());

		// "rating • genre • N min", as on the tablet row.
		String rating = TmnApplication.getMovieRatingForLocationM(mContext.getResources(), item.getRatingsArrayList());
		String genre = mContext.getResources().getString(R.string.not_available);
		ArrayList<GenreModel> genresList = item.getGenresArrayList();
		// An empty genre list leaves the "not available" string in the info line.
		if (genresList.size() > 0) {
			genre = genresList.get(0).getNameString();
		}
		String bulletString = mContext.getResources().getString(R.string.bullet);
		// Integer division: a runtime of 5400 or 5459 both give "90".
		String runtime = String.format("%s %s", item.getRuntimeInteger() / 60, mContext.getResources().getString(R.string.min));
		holder._infoText.setText(rating + " " + bulletString + " " + genre + " " + bulletString + " " + runtime);
		holder._networkText.setText(item.getNetwork() != null ? item.getNetwork().getDisplayNameString() : "");

		holder._trailerButton.setVisibility(item.getTrailersArrayList().isEmpty() ? View.GONE : View.VISIBLE);

		// Logged in without the needed subscription ("CP" needs TMNE, any other network TMN): no
		// play and no watch-list buttons. Logged out, play leads to sign-in.
		Session session = Session.getSharedInstance();
		// Only a network id of "CP", in any case, needs TMNE; a null network counts as TMN.
		boolean isTMNE = item.getNetwork() != null && item.getNetwork().getIdString().equalsIgnoreCase("CP");
		// Logged out always counts as authorized, so play and the watch-list buttons stay visible.
		boolean authorized = !session.isLoggedIn() || (isTMNE ? session.isTMNEAuthorized() : session.isTMNAuthorized());
		WatchList watchList = session.isLoggedIn() ? session.getWatchList() : null;
		// A non-zero watch-list id on the item marks it as listed even when logged out; otherwise
		// the session's watch list is checked by content id.
		boolean listed = item.getWatchlistIdInteger() != 0
				|| (watchList != null && watchList.isContentInWatchList(item.getIdInteger()));

		holder._playButton.setVisibility(authorized ? View.VISIBLE : View.GONE);
		// findViewById gave null when the row layout has no separator, so only this view is
		// null-checked.
		if (holder._separator != null) {
			holder._separator.setVisibility(authorized ? View.VISIBLE : View.GONE);
		}
		holder._watchlistButton.setVisibility(authorized && !listed ? View.VISIBLE : View.GONE);
		holder._removeWatchlistButton.setVisibility(authorized && listed ? View.VISIBLE : View.GONE);

		float amtWatched = 0.0f;
		// Both values must be non-zero, which avoids dividing by zero. For example, 2700 of 5400
		// gives 0.5.
		if (item.getMediaElapsedTime() != 0 && item.getRuntimeInteger() != 0) {
			amtWatched = (float) item.getMediaElapsedTime() / (float) item.getRuntimeInteger();
		}
		holder._playButton.setProgress(amtWatched);

		// Each button carries the position it shows now; onClick hands the item to the listeners.
		View[] buttons = { holder._playButton, holder._trailerButton, holder._watchlistButton, holder._removeWatchlistButton };
		for (View button : buttons) {
			button.setOnClickListener(this);
			// The tag is set on every bind, because a recycled row's buttons still carry the
			// position of the item they showed before.
			button.setTag(Integer.valueOf(position));
		}

		return convertView;
	}

	/**
	 * One holder per inflated row, so rebinding skips the findViewById lookups.
	 */
	private static class PhoneMovieViewHolder {
		ImageView _previewImage;
		TextView _titleText;
		TextView _infoText;
		TextView _networkText;
		View _separator;
		PlayButton _playButton;
		ImageView _trailerButton;
		ImageView _watchlistButton;
		ImageView _removeWatchlistButton;
	}
}
