/*
 * Feed entry for the upcoming list. It adds the "upcoming_date" string to StandardModel and
 * replaces two behaviours. It builds each row view from row_movies_upcoming_item, fills an
 * UpcomingContentViewHolder with the row's child views, and stores that holder in the view's tag
 * for later binding. When the entry is selected, it adds two boolean extras to the inherited
 * intent for series and season items.
 */
package ca.valdetro.gsonmodels;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.activities.HomeActivity;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.enums.FeaturedItemType;

import com.google.gson.annotations.SerializedName;

/*****************************************************************
 *Standard ValdeTro Upcoming feed model,
 *this model is the same as StandardModel with one addition
 *the "upcoming_date" property
 */
public class StandardUpcomingM extends StandardModel {

	private static final long serialVersionUID = -543843336410445312L;
	
	/**
	 * Kept as the raw text from the JSON and "" when absent; nothing here parses it.
	 */
	@SerializedName("upcoming_date")    private String mUpcomingDate = "";
	
	
	public String getUpcomingDateString() { return mUpcomingDate;    }

	@Override
	public View getAdapterView(ViewGroup parent, Context ctxt) {
		// A new holder is created for every call, so each inflated row owns its own set of view
		// references.
		UpcomingContentAdapter.UpcomingContentViewHolder holder = new UpcomingContentAdapter.UpcomingContentViewHolder();

		View v = LayoutInflater.from(ctxt).inflate(R.layout.row_movies_upcoming_item, null);

		holder._previewImage     = (ImageView)v.findViewById(R.id.row_movies_upcoming_content_img);
		
		// item view type 1 gets a smaller preview image
		if(getFeaturedItem().getItemViewType() == FeaturedAdapterM.VIEW_TYPE_STANDARD) {
			
			// The cast requires the preview image's parent in row_movies_upcoming_item to be a
			// RelativeLayout; any other parent type would throw ClassCastException here.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder._previewImage.getLayoutParams();
			// The image is resized to 60 dp tall and 41 dp wide, converted to pixels for the given
			// context.
			params.height = TmnApplication.convertDip2Pixels(ctxt,60);
			params.width = TmnApplication.convertDip2Pixels(ctxt,41);
			holder._previewImage.setLayoutParams(params);
		}
		
		holder._titleText        = (TextView)v.findViewById(R.id.row_movies_upcoming_title);		
		holder._infoText         = (TextView)v.findViewById(R.id.row_movies_upcoming_info);
		holder._networkText      = (TextView)v.findViewById(R.id.row_movies_upcoming_network);
		holder._separator        = (ImageView)v.findViewById(R.id.row_movies_upcoming_separator);
		holder._addButton        = (ImageView)v.findViewById(R.id.row_movies_upcoming_add_btn);
		holder._checkmarkButton  = (ImageView)v.findViewById(R.id.row_movies_upcoming_checkmark_btn);
		
		// sets the padding
		holder._addButton.setPadding(0, 0, TmnApplication.convertDip2Pixels(ctxt, 8), 0);
		holder._checkmarkButton.setPadding(0, 0, TmnApplication.convertDip2Pixels(ctxt, 8), 0);
		
		holder._previewButton    = (ImageView)v.findViewById(R.id.row_movies_upcoming_preview_btn);

		//adding holder contents to the view tag
		v.setTag(R.layout.row_movies_upcoming_item, holder);

		return v;
	}
	/**
	 * Sets the data that needs to be sent to the featured page
	 * */
	@Override
	public Intent getFeaturedPageOnItemSelectedIntent(HomeActivity homeActiv) {
		// Starts from the intent StandardModel builds through the featured item, and adds extras
		// only on top of it.
		Intent intent = super.getFeaturedPageOnItemSelectedIntent(homeActiv);

		// Series and season items both get "upcomingSeries" and "showSeries" set to true. Any
		// other featured item type gets the inherited intent unchanged.
		if(getFeaturedItem().getFeaturedItemType() == FeaturedItemType.SERIES ||
		   getFeaturedItem().getFeaturedItemType() == FeaturedItemType.SEASON) {
			   intent.putExtra("upcomingSeries", true);
			   intent.putExtra("showSeries", true);
		}

		return intent;
	}
}
