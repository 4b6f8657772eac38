package ca.valdetro.gsonmodels;

import android.content.Intent;

import ca.valdetro.activities.DetailsActivity;
import ca.valdetro.activities.HomeActivity;
import ca.valdetro.activities.PopupCardActivity;
import ca.valdetro.app.TmnApplication;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Movie item of the A–Z and genre lists: the content fields plus poster, trailers and credits.
 */
public class MovieContentModel extends ContentModel {

    // Fields
    private static final long serialVersionUID = -4515914466315236364L;

    @SerializedName("poster_image")
    private ImageModel mPosterImage;

    @SerializedName("trailers")
    private ArrayList<TrailerContentModel> mTrailersArrayList;

    @SerializedName("director_credits")
    private ArrayList<DirectorCreditsModel> mDirectorCreditsArrayList;

    @SerializedName("cast_credits")
    private ArrayList<CastCreditsModel> mCastCreditsArrayList;

    // Constructor
    public MovieContentModel() {
        super();
        // Empty defaults, so missing keys give empty values rather than null.
        mPosterImage = new ImageModel();
        mTrailersArrayList = new ArrayList<TrailerContentModel>();
        mDirectorCreditsArrayList = new ArrayList<DirectorCreditsModel>();
        mCastCreditsArrayList = new ArrayList<CastCreditsModel>();
    }

    // Getters
    public ImageModel getPosterImage() { return mPosterImage; }
    public ArrayList<TrailerContentModel> getTrailersArrayList() { return mTrailersArrayList; }
    public ArrayList<DirectorCreditsModel> getDirectorCreditsArrayList() { return mDirectorCreditsArrayList; }
    public ArrayList<CastCreditsModel> getCastCreditsArrayList() { return mCastCreditsArrayList; }

    /**
     * Details screen for this movie: DetailsActivity on phones, PopupCardActivity on tablets. The
     * Intent carries no extras; the caller adds them.
     */
    public Intent getIntent(HomeActivity homeActivity) {
        TmnApplication tmnApplication = homeActivity.getTmnApplication();
        Class childActivityClass = tmnApplication.isPhone() ? DetailsActivity.class : PopupCardActivity.class;
        return new Intent(homeActivity, childActivityClass);
    }
}
