/*
 * A featured collection: the featured-item fields plus collection type, description, publish dates
 * and a list of programs. The free-preview flag drives every layout choice: free previews use the
 * superclass's default row type and view with wide images, while ordinary collections use the
 * standard row with tall images. The binding methods fill FeaturedAdapterM rows on phones and the
 * holders of the two tablet adapters, and on tablets they label the collection with its program
 * count.
 */
package ca.valdetro.gsonmodels;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ca.valdetro.R;
import ca.valdetro.activities.HomeActivity;
import ca.valdetro.adapters.TabletFeaturedAdapter;
import ca.valdetro.adapters.TabletStandardPairAdapter;
import ca.valdetro.app.Session;
import ca.valdetro.enums.FeaturedItemType;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FeaturedCollectionItemModel extends FeaturedItemModel {

    // Fields
    private static final long serialVersionUID = 6837415781548627900L;

    @SerializedName("collection_type")
    private String mCollectionType;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("publish_date_start")
    private String mPublishDateStart;

    @SerializedName("publish_date_end")
    private String mPublishDateEnd;

    /**
     * Drives the program-count labels on tablets; an empty list suppresses them.
     */
    @SerializedName("programs")
    private ArrayList<FeaturedItemModel> mPrograms;

    // Constructor
    public FeaturedCollectionItemModel() {
        super();
        mCollectionType = "";
        mDescription = "";
        mPublishDateStart = "";
        mPublishDateEnd = "";
        mPrograms = new ArrayList<FeaturedItemModel>();
    }

    public String getCollectionTypeString() {
        mCollectionType = "";
        return "";
    }

    public String getDescriptionString() {
        return mDescription;
    }

    public String getPublishDateStartString() {
        return mPublishDateStart;
    }

    public String getPublishDateEndString() {
        return mPublishDateEnd;
    }

    public ArrayList<FeaturedItemModel> getProgramsArrayList() {
        return mPrograms;
    }

    @Override
    public FeaturedItemType getFeaturedItemType() {
        // Reports the collection type so shared featured-item code can branch on it.
        return FeaturedItemType.COLLECTION;
    }

    public int getItemViewType() {
        // Must stay consistent with getAdapterView below: the row type reported here decides which
        // recycled views the list hands back, so both branch on the same flag.
        if(getIsFreePreviewBoolean()) {
            return super.getItemViewType();
        }
        return FeaturedAdapterM.VIEW_TYPE_STANDARD;
    }

    public View getAdapterView(ViewGroup parent, Context context) {
        if (getIsFreePreviewBoolean()) {
            return super.getAdapterView(parent, context);
        }
        return super.getAdapterStandardView(parent, context);
    }

    @Override
    public Intent getFeaturedPageOnItemSelectedIntent(HomeActivity ha) {
        // Uses the superclass's collection selector to build the intent, rather than the default
        // featured-item one.
        return super.collectionsSelector(ha);
    }

    public void setHeroAdapterViewData(FeaturedAdapterM.ViewHolder holder, String heroType, Context context)
    {
        holder.titleTextView.setText(getTitleString());
        // The trailer button is always hidden on a collection's hero row.
        holder.trailerButtonImageView.setVisibility(View.GONE);
        loadPhoneHeroImage(context, holder.heroImageView, heroType);
    }

    public void setNonHeroAdapterViewData(FeaturedAdapterM.ViewHolder holder, String type,Context context)
    {
        holder.titleTextView.setText(getTitleString());
        // Free-preview rows are removed for signed-in users by hiding the image container;
        // FeaturedAdapterM.getView makes it visible again on each bind, so a recycled row is not
        // left hidden.
        if(getIsFreePreviewBoolean()) {
            // Free previews are hidden for logged-in users
            if (Session.getSharedInstance().isLoggedIn()) {
                ((RelativeLayout) holder.heroImageView.getParent()).setVisibility(View.GONE);
            } else {
                loadPhoneStandardWideImage(context, holder.heroImageView);
            }
        } else {
            // Ordinary collections show the taller standard image.
            loadPhoneStandardHeightImage(context, holder.heroImageView);
        }
    }

    public void setTabletStandardData(TabletFeaturedAdapter.ViewHolderTablet holder, Context context,
                                      boolean centerVertical, int standardsHeight,
                                      int marginRight) {
        // A tablet layout may lack either title view, so each one is null-checked.
        if (holder.titleTextViewLeft != null) {
            holder.titleTextViewLeft.setText(getTitleString());
        }
        if (holder.titleTextViewRight != null && !getProgramsArrayList().isEmpty()) {
            if (getIsFreePreviewBoolean()) {
                int programsNum = getProgramsArrayList().size();
                // Chooses singular or plural wording: 1 program gives "1 " plus the item string,
                // and 3 programs give "3 " plus the items string.
                if (programsNum == 1) {
                    holder.titleTextViewRight.setText(
                            programsNum + " " + holder.titleTextViewRight.getResources().getString(R.string.item)
                    );
                } else {
                    holder.titleTextViewRight.setText(
                            programsNum + " " + holder.titleTextViewRight.getResources().getString(R.string.items)
                    );
                }
            } else {
                // Collections that are not free previews use the movies_number format string with
                // the count as its argument; for example, 4 programs fill it with 4.
                holder.titleTextViewRight.setText(String.format(
                        holder.titleTextViewRight.getResources().getString(R.string.movies_number),
                        getProgramsArrayList().size()
                ));
            }
        }
        setTabletStandardViewParams(holder.background, centerVertical, standardsHeight, marginRight);
        // The image shape follows the same flag as on phones: wide for free previews, tall
        // otherwise.
        if(getIsFreePreviewBoolean()) {
            loadTabletStandardWideImage(context, holder.heroImageView);
        } else {
            loadTabletStandardHeightImage(context, holder.heroImageView);
        }
    }

    public void setTabletStandardPairData(TabletStandardPairAdapter.ViewHolderTabletPair holder,
                                          Context context,
                                          boolean firstItem,int screenHeight) {
        // firstItem picks which half of the pair holder this collection fills; both halves use the
        // tall image and the movies_number count.
        if (firstItem) {
            holder.firstTitleTextView.setText(getTitleString());
            loadTabletStandardHeightImage(context, holder.firstImageView);
            if (holder.extraFirstTitleTextView != null && !getProgramsArrayList().isEmpty()) {
                holder.extraFirstTitleTextView.setText(String.format(
                        holder.extraFirstTitleTextView.getResources().getString(R.string.movies_number),
                        getProgramsArrayList().size()
                ));
            }
        } else {
            holder.secondTitleTextView.setText(getTitleString());
            loadTabletStandardHeightImage(context, holder.secondImageView);
            if (holder.extraSecondTitleTextView != null && !getProgramsArrayList().isEmpty()) {
                holder.extraSecondTitleTextView.setText(String.format(
                        holder.extraSecondTitleTextView.getResources().getString(R.string.movies_number),
                        getProgramsArrayList().size()
                ));
            }
        }

    }
}
