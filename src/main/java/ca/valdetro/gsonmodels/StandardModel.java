/*
 * Wraps one feed entry: an id, order index and priority, plus the FeaturedItemModel that does the
 * real work. The view-type, view-building, view-binding and intent methods all forward to that
 * featured item. StandardUpcomingM extends this class and overrides view creation and the intent.
 */
package ca.valdetro.gsonmodels;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import ca.valdetro.activities.HomeActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StandardModel implements Serializable {

	private static final long serialVersionUID = -2479079521111976792L;
	
	@SerializedName("id")             private String mID          = "";
	@SerializedName("order_index")    private int mOrderIndex   = 0;
	@SerializedName("priority")       private String mPriority    = "";
	/**
	 * Starts as an empty FeaturedItemModel, so the forwarding methods below have an object to call
	 * even when "featured_item" is absent.
	 */
	@SerializedName("featured_item")  private FeaturedItemModel mFeaturedItem = new FeaturedItemModel();
	
	
	
	public String           getID()           { return mID;           }
	public int              getOrderIndex()   { return mOrderIndex;   }
	public String           getPriority()     { return mPriority;     }
	public FeaturedItemModel getFeaturedItem() { return mFeaturedItem; }
	
	public int  getItemViewType() { return mFeaturedItem.getItemViewType(); }
	public View getAdapterView(ViewGroup parent, Context context) { return mFeaturedItem.getAdapterView(parent, context); }
	public void setAdapterViewData(FeaturedAdapterM.ViewHolder holder, Context context) { 
		// Binds a non-hero row. It passes the UUID of the featured item's own poster image model,
		// so the row shows that poster.
		mFeaturedItem.setNonHeroAdapterViewData(holder, mFeaturedItem.getPosterImageModel().getUUID(), context);
	}
	/**
	 * Forwards the upcoming-row binding and returns the NetworkModel the featured item reports
	 * back.
	 */
	public NetworkModel setUpcomingAdapterViewData(UpcomingContentAdapter.UpcomingContentViewHolder holder, Context context) { 
		return mFeaturedItem.setUpcomingAdapterViewData(holder, context); 
	}

	/**
	 * Sets the data that needs to be sent to the featured page
	 * */
	public Intent getFeaturedPageOnItemSelectedIntent(HomeActivity homeActiv) {
		// Goes through getFeaturedItem() rather than the field. The StandardUpcomingM override
		// calls this method first and then adds its own extras.
		return getFeaturedItem().getFeaturedPageOnItemSelectedIntent(homeActiv);
	}
}
