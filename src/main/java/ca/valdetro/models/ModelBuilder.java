/*
 * Turns JSON read from a BufferedReader into a Gson model class chosen by a fetch type or a post
 * type. Each constructor sets only one of the two types. buildModel reads the fetch type and
 * buildPosterModel reads the post type, so calling the one whose type was never set returns null,
 * as does any type not listed in its switch. Parsing consumes the reader, so a second build call
 * reads from wherever the first stopped.
 */
package ca.valdetro.models;

import ca.valdetro.enums.APIPosterType;
import ca.valdetro.enums.JsonFetcherType;
import ca.valdetro.gsonmodels.AtoZHeadModel;
import ca.valdetro.gsonmodels.CollectionDetailsHeadModelM;
import ca.valdetro.gsonmodels.EpisodeDetailsHeadModelM;
import ca.valdetro.gsonmodels.FeaturedHeadModel;
import ca.valdetro.gsonmodels.FeaturedItemDeserializer;
import ca.valdetro.gsonmodels.FeaturedItemModel;
import ca.valdetro.gsonmodels.GenresHeadModel;
import ca.valdetro.gsonmodels.LoggingHeadModel;
import ca.valdetro.gsonmodels.MovieDetailsHeadModelM;
import ca.valdetro.gsonmodels.SearchItemModel;
import ca.valdetro.gsonmodels.SearchItemModelDeserializer;
import ca.valdetro.gsonmodels.SearchResultHeadModel;
import ca.valdetro.gsonmodels.SeriesDetailsHeadModel;
import ca.valdetro.gsonmodels.UpNextDetailsHeadModelM;
import ca.valdetro.gsonmodels.UpcomingHeadModel;
import ca.valdetro.gsonmodels.WatchListHeadModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;

public class ModelBuilder {
	private JsonFetcherType mFetcherType;
	private APIPosterType mPosterType;
	private BufferedReader mReader;

	/**
	 * create an instance of the model builder.
	 *
	 * @param fetcherType type of json contained in the reader.
	 * @param reader      BufferedReader containing json.
	 */
	public ModelBuilder(JsonFetcherType fetcherType, BufferedReader reader) {
		mFetcherType = fetcherType;
		mReader = reader;
	}

	public ModelBuilder(APIPosterType fetcherType, BufferedReader reader) {
		mPosterType = fetcherType;
		mReader = reader;
	}

	/**
	 * build the json from the set fetcher type.
	 * Note: if the JsonFetcherType is not set correctly, null will be returned.
	 *
	 * @return Object containing parsed json
	 */
	public Object buildModel() {
		// build model based off type.
		if (mFetcherType == null)
			return null;
		Object obj = null;
		// The null check above matters, because switching on a null enum throws
		// NullPointerException.
		switch (mFetcherType) {
			case FEATURED_HP:
			case FEATURED_HBO:
			case SERIES_FEATURED:
			case MOVIES_FEATURED:
			case TMN_ENCORE_FEATURED:
				// Gson maps the head class by default but hands each FeaturedItemModel inside it
				// to FeaturedItemDeserializer.
				obj = deserialize(FeaturedHeadModel.class, FeaturedItemModel.class, new FeaturedItemDeserializer());
				break;
			case GROUP_GENRE:
			case TMN_ENCORE_ATOZ:
			case MOVIES_ATOZ:
				Gson gson = new Gson();
				obj = gson.fromJson(mReader, AtoZHeadModel.class);
				break;
			case MOVIES_GENRES:
			case  TMN_ENCORE_GENRES:
				// The gson variable declared in an earlier case is in scope across the whole
				// switch block but unassigned on this path, so it is assigned here without a new
				// declaration.
				gson = new Gson();
				obj = gson.fromJson(mReader, GenresHeadModel.class);
				break;
			case MOVIES_UPCOMING:
			case SERIES_UPCOMING:
				obj = deserialize(UpcomingHeadModel.class, FeaturedItemModel.class, new FeaturedItemDeserializer());
				break;
			case GROUP_SERIES:
			case GROUP_SEASON:
				gson = new Gson();
				obj = gson.fromJson(mReader, SeriesDetailsHeadModel.class);
				break;
			case EXTRA_DETAILS:
			case MOVIE_DETAILS:
				gson = new Gson();
				obj = gson.fromJson(mReader, MovieDetailsHeadModelM.class);
				break;
			case UPNEXT:
				gson = new Gson();
				obj = gson.fromJson(mReader, UpNextDetailsHeadModelM.class);
				break;
			case EPISODE_DETAILS:
				gson = new Gson();
				obj = gson.fromJson(mReader, EpisodeDetailsHeadModelM.class);
				break;
			case GROUP_COLLECTION:
				obj = deserialize(CollectionDetailsHeadModelM.class, FeaturedItemModel.class, new FeaturedItemDeserializer());
				break;
			case SEARCH:
				obj = deserialize(SearchResultHeadModel.class, SearchItemModel.class, new SearchItemModelDeserializer());
				break;
			case LOGGING_CONFIG:
				gson = new Gson();
				obj = gson.fromJson(mReader, LoggingHeadModel.class);
				break;
		}

		return obj;
	}

	public Object buildPosterModel() {
		// build model based off type.
		if (mPosterType == null)
			return null;
		Object obj = null;
		// Only WATCHLIST_GET is handled; any other poster type returns null.
		switch (mPosterType) {
			case WATCHLIST_GET:
				Gson gson = new Gson();
				obj = gson.fromJson(mReader, WatchListHeadModel.class);
				break;
		}

		return obj;
	}

	/**
	 * Registers obj as the handler for classNameDes, then parses the reader as className, so Gson
	 * uses that handler wherever classNameDes appears among className's fields. obj must be an
	 * adapter type Gson accepts, or registerTypeAdapter throws IllegalArgumentException.
	 */
	private Object deserialize(Class<?> className, Class<?> classNameDes, Object obj) {
		GsonBuilder builder = new GsonBuilder();
		// deserialization handler.
		builder.registerTypeAdapter(classNameDes, obj);
		Gson gson = builder.create();
		return gson.fromJson(mReader, className);
	}
}
