/*
 * Maps a season object from JSON: its id, its number, the parent series, a type string and two
 * images. The fields have no initializers. The no-argument constructor sets every default, and
 * Gson runs that constructor before filling the keys, so any key missing from the response keeps
 * the value set there.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * sample output:
 * 		"season": {
            "id": 33,"season_number": 2,
            "series": {},
            "type": "FULL",
            "poster_image": {
              "id": 380,
              "uuid": "e2bc17e206504c96aca9a323ac3d4696",
              "created_at": "2014-09-09T16:10:59Z",
              "updated_at": "2014-09-12T16:16:15Z",
              "image_type": null,
              "service_id": "v1.0/9390b06b0d1940849dd24aa9110d6121",
              "height": 900,
              "width": 1500
            },
            "key_art_image": {
              "id": 1097,
              "uuid": "3edc1c302b8c4112ab9c7a150ff10740",
              "created_at": "2014-09-12T16:04:24Z",
              "updated_at": "2014-09-12T16:04:24Z",
              "image_type": null,
              "service_id": "v1.0/1c8f03fab1a340fb81d1eccff5c2ff9a",
              "height": 1080,
              "width": 1920
      		}
		}
 * 
 * */
public class SeasonModel implements Serializable{

	private static final long serialVersionUID = -6730931350154221816L;
	
	/**
	 * Left without initializers on purpose of placement: the constructor below assigns all six, so
	 * changing a default means editing the constructor.
	 */
	@SerializedName("id")               private int mID;
	@SerializedName("season_number")    private int mSeasonNumber;
	/**
	 * In the sample, "series" is an empty object. Gson then builds a fresh SeriesModel whose own
	 * defaults apply, so getIdInteger() on it returns 0 and getTitleString() returns "".
	 */
	@SerializedName("series")           private SeriesModel mSeries;
	@SerializedName("type")             private String mType;
	@SerializedName("poster_image")     private ImageModel mPosterImage;
	@SerializedName("key_art_image")    private ImageModel mKeyArtImage;
	
	/**
	 * Getters
	 */
	public int        getIdInteger()           { return mID; }
	public int        getSeasonNumberInteger() { return mSeasonNumber; }
	public SeriesModel getSeries()              { return mSeries; }
	public String     getTypeString()          { return mType; }
	public ImageModel getPosterImage()        { return mPosterImage; }
	public ImageModel getKeyArtImage()        { return mKeyArtImage; }
	
	/**
	 * Constructor
	 */
	public SeasonModel() {
		
		// Sets the defaults: 0 for the numbers, "" for the type and new empty objects for the
		// series and both images. Code that reads getSeries() or the images therefore gets an
		// object, not null, even for a season parsed from sparse JSON. The getters return these
		// same objects, not copies.
		mID           		= 0;
		mSeasonNumber 		= 0;
		mSeries       		= new SeriesModel();
		mType         		= "";
		mPosterImage  		= new ImageModel();
		mKeyArtImage  		= new ImageModel();
	}
}
