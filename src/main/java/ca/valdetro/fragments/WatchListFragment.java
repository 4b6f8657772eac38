/*
 * Shows the session's shared watch list in an expandable, drag-sortable list and only accepts
 * WatchListActivity as its host. Once its views exist it registers as a listener on the shared
 * watch list and asks for a refresh. The refresh callback fills the adapter and, for a logged-in
 * user, requests saved play positions, which are then pushed into the adapter. A row click toggles
 * a header that has children, starts playback from the play button, or opens the details screen
 * with the item serialized. An edit-mode flag survives adapter rebuilds, and the list view's drag
 * and remove callbacks reorder or delete rows, showing the empty background once nothing is left.
 */
package ca.valdetro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ca.valdetro.R;
import ca.valdetro.activities.DetailsActivity;
import ca.valdetro.activities.WatchListActivity;
import ca.valdetro.adapters.WatchListContentAdapter;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.app.WatchList;
import ca.valdetro.constants.AppConstants;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.enums.WatchListSuccessStatus;
import ca.valdetro.enums.WatchListWorkType;
import ca.valdetro.gsonmodels.RatingModel;
import ca.valdetro.gsonmodels.WatchListItemModel;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.interfaces.AdapterClickInterface;
import ca.valdetro.interfaces.WatchListListener;
import ca.valdetro.models.PlayPositionModel;
import ca.valdetro.network.APIPoster;
import ca.valdetro.objects.VCSDocument;
import ca.valdetro.objects.auth.User;
import ca.valdetro.widgets.DragSortListView;
import ca.valdetro.widgets.WissDragInterface;
import ca.valdetro.widgets.WissListView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class WatchListFragment extends BaseFragment implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, WatchListListener, APIPosterListener, AdapterClickInterface, WissDragInterface {

    public static final String TAG = WatchListFragment.class.getSimpleName();
    /**
     * Set in onAttach and used to show or hide the host's menu buttons.
     */
    private WatchListActivity mActivity;
    /**
     * Cached in onViewCreated from the session; onDestroyView and getWatchlist go to the session
     * directly instead of this field.
     */
    private WatchList mWatchList = null;
    private WissListView mWatchlistListView;
    private ProgressBar mWatchlistProgressBar;
    private WatchListContentAdapter mAdapter;
    /**
     * Holds only the most recent play-position request, so onStop can cancel it.
     */
    private APIPoster mApiPoster;
    private ImageView mBackgroundImageView;
    /**
     * Kept apart from the adapter so that displayWatchlist can reapply it each time the adapter is
     * reattached.
     */
    private boolean isInEditMode = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host throws here, so later calls on mActivity can rely on its type.
        if (activity instanceof WatchListActivity) {
            mActivity = ((WatchListActivity) activity);
        } else {
            throw new IllegalStateException("Activity must be WatchListActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_watchlist, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Retrieving the Watch List object for later use
        mWatchList = Session.getSharedInstance().getWatchList();

        // Setup the listview and progress indicator
        mWatchlistListView = (WissListView) view.findViewById(R.id.watchlistview);
        mWatchlistProgressBar = (ProgressBar) view.findViewById(R.id.watchlist_progress_indicator);
        mBackgroundImageView = (ImageView) view.findViewById(R.id.watchlist_background);
        // The progress bar is the list's empty view, so it shows as a loading state until rows
        // arrive; displayWatchlist hides it when the list really is empty.
        mWatchlistListView.setEmptyView(mWatchlistProgressBar);

        // Setup interface listeners
        mWatchlistListView.setOnChildClickListener(this);
        mWatchlistListView.setOnGroupClickListener(this);
        mWatchlistListView.setDragListener(this);

        // Set fragment as a listener for callbacks from the watch list object
        mWatchList.addWatchListListener(this);

        // Getting the list of items from the watch list
        getWatchlist();
    }


    @Override
    public void onStop() {
        super.onStop();
        if (mApiPoster != null) {
            // Cancels a pending play-position request when the fragment stops; onResume issues a
            // fresh one.
            mApiPoster.cancel(true);
        }
    }

    @Override
    public void onDestroyView() {
        Session.getSharedInstance().getWatchList().removeWatchListListener(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the adapter is still null because onViewCreated has just requested a
        // refresh, so this avoids asking twice.
        if (mWatchlistListView.getAdapter() != null) {
            getWatchlist();
            pullContentPlayPositions();
        }
    }

    public DragSortListView getWatchlistListView() {
        return null;
    }

    public void getWatchlist() {
        Session.getSharedInstance().getWatchList().refreshWatchList();
    }

    public void displayWatchlist() {
        ArrayList<WatchListItemModel> watchListItemsArrayList = mWatchList.getWatchListArrayList();

        // A null list and an empty list both lead to the empty background, and the menu buttons
        // are hidden.
        if (watchListItemsArrayList == null || watchListItemsArrayList.size() == 0) {
            mWatchlistListView.setVisibility(View.GONE);
            mWatchlistProgressBar.setVisibility(View.GONE);
            mBackgroundImageView.setVisibility(View.VISIBLE);
            mActivity.hideMenuButtons();
        } else {
            mBackgroundImageView.setVisibility(View.GONE);
            // The adapter is built once and reused on later refreshes, with the click listener
            // added only at creation.
            if (mAdapter == null) {
                mAdapter = new WatchListContentAdapter(mWatchlistListView.getContext(), getTmnApplication().isPhone());
                mAdapter.addItemClickListener(this);
            }
            mAdapter.addAll(watchListItemsArrayList);
            mWatchlistListView.setAdapter(mAdapter);
            // Reapplied after setAdapter so that a refresh during editing keeps the rows in edit
            // mode.
            mAdapter.setEditMode(isInEditMode);
            mWatchlistListView.setVisibility(View.VISIBLE);
            mActivity.showDoneMenuButton(isInEditMode);
        }
    }

    public void switchToEditMode() {
        isInEditMode = true;
        mActivity.showDoneMenuButton(true);
        // If this is called before the first display, only the flag and the button change;
        // displayWatchlist applies the flag to the adapter later.
        if (mAdapter != null && mWatchlistListView != null) {
            mAdapter.setEditMode(isInEditMode);
            mWatchlistListView.setIsEditable(true);
        }
    }

    public void switchToNormalMode() {
        isInEditMode = false;
        mActivity.showDoneMenuButton(false);
        if (mAdapter != null && mWatchlistListView != null) {
            mAdapter.setEditMode(isInEditMode);
            mWatchlistListView.setIsEditable(false);
        }
    }

    private void pullContentPlayPositions() {
        if (Session.getSharedInstance().isLoggedIn()) {
            // Each program adds one repeated content_id parameter of the form roleId_programId.
            // For example, role 7 with programs 101 and 205 gives content_id=7_101 and
            // content_id=7_205.
            ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            Integer role_id = Session.getSharedInstance().getAccount().getCurrentRole().getId();
            ArrayList<WatchListItemModel> programs = mWatchList.getWatchListArrayList();
            // An empty or null list sends no request, and mApiPoster keeps whatever request it
            // held before.
            if (programs != null && programs.size() != 0) {
                for (WatchListItemModel program : programs) {
                    params.add(new Pair<String, String>("content_id", role_id + "_" + program.getWatchListProgram().getIdInteger()));
                }

                // A new poster is created on each call and replaces the field, so onStop cancels
                // only this latest one.
                mApiPoster = new APIPoster(APIPosterType.PLAY_POSITION, APIPoster.REQUEST_TYPE_GET);
                mApiPoster.setListener(this);
                mApiPoster.getWithQueryParams("https://idp.tve.example/rest/1.0/urn:media:com:sp:channel:prod:3/vcs/", params, Session.getSharedInstance().getAkamaiSessionCookie());
            }
        }
    }

    @Override
    public void onWatchListDidFinishExecuting(WatchListSuccessStatus watchListSuccessStatus, WatchListWorkType watchListWorkType) {
        // A not-authorized result is handled before the work type is looked at. Every other status
        // goes to the switch, where only REFRESH work is acted on.
        if (watchListSuccessStatus == WatchListSuccessStatus.NOT_AUTHORIZED_ERROR) {
            handleTMNNotAuthorized();
        } else {
            switch (watchListWorkType) {
                case REFRESH:
                    displayWatchlist();
                    pullContentPlayPositions();
                    break;
            }
        }
    }

    @Override
    public void onPostResponse(APIPosterType type, Object jsonObject, String cookie, int responseCode) {
        // Only play-position responses are handled. A null body is ignored, and positions are
        // dropped if the adapter has not been built yet.
        if (type == APIPosterType.PLAY_POSITION) {
            if (jsonObject != null) {
                PlayPositionModel positionsModel = new PlayPositionModel((JSONObject) jsonObject);
                ArrayList<VCSDocument> vcsDocuments = positionsModel.getVCSDocuments();
                if (mAdapter != null) {
                    mAdapter.setContentPlayPositions(vcsDocuments);
                }
            }
        }
    }

    @Override
    public void adapterClickedView(View v, Object item) {
        Log.d(TAG, "Watch list item clicked");
        if (item instanceof WatchListItemModel) {
            WatchListItemModel watchListItem = (WatchListItemModel) item;
            int id = v.getId();
            // Only the play button starts playback; a click on any other view of the row opens the
            // details screen.
            if (id == R.id.row_watchlist_play_btn) {
                setAdultGenreM(watchListItem.getWatchListProgram().getGenresArrayList());
                playContent(Integer.toString(watchListItem.getWatchListProgram().getIdInteger()), getWatchlistMovieRatingForLocation(watchListItem.getWatchListProgram().getRatingsArrayList()), watchListItem.getWatchListProgram().getNetwork().getIdString(), watchListItem.getWatchListProgram().getRuntime(), watchListItem.getWatchListProgram().getMediaElapsedTime(), watchListItem.getWatchListProgram().getGenreName(), AppConstants.ANALYTICS_MOVIE, null, String.valueOf(watchListItem.getWatchListProgram().getEpisodeNumberInteger()), String.valueOf(watchListItem.getWatchListProgram().getWatchListSeason().getSeasonNumberInteger()), watchListItem.getWatchListProgram().getAkamaiTitle(), watchListItem.getWatchListProgram().getAkamaiShow(), watchListItem.getWatchListProgram().getPosterImage().getUUID());
            } else {
                try {
                    Intent detailsIntent = new Intent(getActivity(), DetailsActivity.class);
                    // The item is passed as a serialized byte array under "item"; if serialization
                    // throws, the error is only logged and no screen opens.
                    detailsIntent.putExtra("item", TmnApplication.object2Bytes(watchListItem));
                    startActivity(detailsIntent);
                } catch (IOException ex) {
                    Log.e(TAG, "Exception occurred: " + ex.toString());
                }
            }
        }
    }

    /**
     * Returns the name of the first rating whose lowercased id starts with the user's rating
     * authority. For example, authority "abc" matches a rating id "ABC_PG" and returns its name.
     * Without a user, province or province id the result is the not-rated string.
     */
    private String getWatchlistMovieRatingForLocation(ArrayList<RatingModel> ratings) {
        String authority;
        User user = Session.getSharedInstance().getAccount().getUser();
        if (user == null || user.getProvince() == null || user.getProvince().getId() == null) {
            return getActivity().getResources().getString(R.string.not_rated);
        }

        // The comparison ignores case, so both "QC" and "qc" select the fixed "rcq" authority
        // instead of the province's own rating authority.
        if (user.getProvince().getId().equalsIgnoreCase("qc")) {
            authority = "rcq";
        } else {
            authority = user.getProvince().getRatingAuthority().getId().toLowerCase();
        }

        // The ratings list is read without a null check, and if several ratings match, the
        // earliest one wins.
        for (int i = 0; i < ratings.size(); i++) {
            if (ratings.get(i).getIdString().toLowerCase().startsWith(authority)) {
                return ratings.get(i).getNameString();
            }
        }

        return getActivity().getResources().getString(R.string.not_rated);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return performClick(parent, v, groupPosition, childPosition, id);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // -1 marks a group click for performClick.
        return performClick(parent, v, groupPosition, -1, id);
    }

    private boolean performClick(final ExpandableListView parent, final View v, final int groupPosition, int childPosition, final long id) {
        Object item;
        // A negative child position reads the group row; otherwise the child under that group is
        // read.
        if (childPosition < 0) {
            item = parent.getExpandableListAdapter().getGroup(groupPosition);
        } else {
            item = parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
        }

        if (item instanceof WatchListItemModel) {
            WatchListItemModel watchListItem = (WatchListItemModel) item;
            // A group that has children only flips its stored open state. Childless groups and
            // child rows fall through to playback or details.
            if (!watchListItem.getChildren().isEmpty() && childPosition < 0) {
                watchListItem.setHeaderIsOpen(!watchListItem.isHeaderOpen());
            } else {
                int id_res = v.getId();
                if (id_res == R.id.row_watchlist_play_btn) {
                    playContent(Integer.toString(watchListItem.getWatchListProgram().getIdInteger()), getWatchlistMovieRatingForLocation(watchListItem.getWatchListProgram().getRatingsArrayList()), watchListItem.getWatchListProgram().getNetwork().getIdString(), watchListItem.getWatchListProgram().getRuntime(), watchListItem.getWatchListProgram().getMediaElapsedTime(), watchListItem.getWatchListProgram().getGenreName(), AppConstants.ANALYTICS_MOVIE, null, String.valueOf(watchListItem.getWatchListProgram().getEpisodeNumberInteger()), String.valueOf(watchListItem.getWatchListProgram().getWatchListSeason().getSeasonNumberInteger()), watchListItem.getWatchListProgram().getAkamaiTitle(), watchListItem.getWatchListProgram().getAkamaiShow(), watchListItem.getWatchListProgram().getPosterImage().getUUID());
                } else {
                    try {
                        Intent detailsIntent = new Intent(getActivity(), DetailsActivity.class);
                        detailsIntent.putExtra("item", TmnApplication.object2Bytes(watchListItem));
                        startActivity(detailsIntent);
                    } catch (IOException ex) {
                        Log.e(TAG, "Exception occurred: " + ex.toString());
                    }
                }
            }
        }
        // Returning false leaves the click unconsumed, so the list view's own group expand and
        // collapse still runs.
        return false;
    }

    @Override
    public void remove(int group, int child) {
        // Group and child come from the list view's remove callback, and the adapter performs the
        // delete.
        mAdapter.delete(group,child);

        // This applies the same empty state as displayWatchlist once the last row is removed.
        if (mAdapter.getCount() == 0) {
            mWatchlistListView.setVisibility(View.GONE);
            mWatchlistProgressBar.setVisibility(View.GONE);
            mBackgroundImageView.setVisibility(View.VISIBLE);
            mActivity.hideMenuButtons();
        }
    }

    @Override
    public void drag(int from, int to) {
        // A drop back onto the same position skips the order update.
        if (from != to) {
            mAdapter.updateWatchlistOrder();
        }
    }
}
