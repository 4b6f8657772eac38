/*
 * Holds the hero and standard lists of the featured payload and derives other views of them on
 * demand: an Object-typed copy of the standards, the standards without free previews, and a
 * combined hero-plus-standard list. Each derived list is built on its first request and kept in a
 * field, so later calls return that stored list rather than rebuilding it from the current source
 * lists. getStandards picks between the full and the filtered standards list from the session's
 * login state.
 */
package ca.valdetro.gsonmodels;

import ca.valdetro.app.Session;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <p>
 * {@link FeaturedDataModel}
 * </p>
 * Model used to represent feature list data provided from GSon.
 */
public class FeaturedDataModel implements Serializable {

    private static final long serialVersionUID = 6474195290888089288L;
    @SerializedName("hero")
    private ArrayList<HeroModel> mHero = new ArrayList<HeroModel>();

    @SerializedName("standard")
    private ArrayList<StandardModel> mStandard = new ArrayList<StandardModel>();

    /**
     * Filled by getStandardsNoCollection; emptiness is its "not built yet" test, so when every
     * standard is a free preview the filter runs again on each call.
     */
    private ArrayList<StandardModel> mStandardNoCollection = new ArrayList<>();
    /**
     * Stays null until getHeroesAndStandards first runs; after that, calls return this list
     * whatever flag they pass.
     */
    private ArrayList<StandardModel> mAllModels;
    private ArrayList<Object> mStandardsAsObject;

    public ArrayList<HeroModel> getHeroes() {
        return mHero;
    }

    public ArrayList<Object> getStandardsAsObjects() {
        if (mStandardsAsObject == null) {
            mStandardsAsObject = new ArrayList<>();

            for (StandardModel standard : mStandard) {
                mStandardsAsObject.add(standard);
            }
        }
        return mStandardsAsObject;
    }

    public ArrayList<StandardModel> getStandards() {
        // Logged-in sessions get the standards with free previews removed; other sessions get the
        // full deserialized list.
        return Session.getSharedInstance().isLoggedIn()
                ? getStandardsNoCollection()
                : mStandard;
    }

    public ArrayList<StandardModel> getStandardsNoCollection() {
        if (mStandardNoCollection.isEmpty()) {
            for (StandardModel model : mStandard) {
                // Reads getFeaturedItem() on every standard, so each standard needs a featured
                // item for this loop to finish.
                if (!model.getFeaturedItem().getIsFreePreviewBoolean()) {
                    mStandardNoCollection.add(model);
                }
            }
        }
        return mStandardNoCollection;
    }

    public ArrayList<StandardModel> getHeroesAndStandards(boolean featureOnlyFreePreview) {
        if (mAllModels != null) {
            return mAllModels;
        } else {
            mAllModels = new ArrayList<>();

            //Add all heroes, or only the first one
            if (featureOnlyFreePreview) {
                // Example: with 3 heroes and 5 standards, true builds 8 entries, while false
                // builds 6 (the first hero followed by the 5 standards).
                mAllModels.addAll(mHero);

            } else if (!mHero.isEmpty()) {
                mAllModels.add(mHero.get(0));
            }
            mAllModels.addAll(mStandard);
            return mAllModels;
        }
    }
}
