/*
 * Maps a series object from JSON: id, title and alphabetical title, genre objects, slug, type,
 * poster and key art images, and priority. Gson fills each field by its SerializedName key, and
 * absent keys keep the initial values here. SeasonModel holds one of these as its parent series.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * sample output:
 * 		series: {
             "id": 16,
             "title": "Game of Thrones",
             "alpha_title": "Game of Thrones",
             "genres": [],
              "slug": "game-of-thrones",
              "type": "full",
              "poster_image": {
              	"id": 330,
              	"uuid": "6e375c87fce54d349b8705b61faa6b96",
              	"created_at": "2014-09-09T16:10:59Z",
              	"updated_at": "2014-09-12T16:16:15Z",
              	"image_type": null,
              	"service_id": "v1.0/15dc8bdc747d4bc99d1b03ce527ecfe2",
              	"height": 900,
              	"width": 1500
         	},
          	"key_art_image": {
          		"id": 1070,
          		"uuid": "8211e6fa2408441cb5a18f700183ffd5",
      		    	"created_at": "2014-09-12T16:04:24Z",
      		    	"updated_at": "2014-09-12T16:04:24Z",
      		    	"image_type": null,
      		    	"service_id": "v1.0/241b0db395be41e7a01c1405ab818640",
      			   	"height": 1080,
      			   	"width": 1920
             },
             "priority": 4
         }
 * 
 * */
public class SeriesModel implements Serializable {

	private static final long serialVersionUID = 6649705181903486782L;
	
	/**
	 * This is the only field without an initializer, so a missing "id" leaves the Java default of
	 * 0.
	 */
	@SerializedName("id")           	private int mID;
	@SerializedName("title")        	private String mTitle 		= "";
	@SerializedName("alpha_title")  	private String mAlphaTitle 	= "";
	/**
	 * Unlike SearchItemModel, which keeps genres as plain strings, each entry here is parsed as a
	 * GenreModel object; for the sample's "genres": [] the list stays empty.
	 */
	@SerializedName("genres")       	private ArrayList<GenreModel> mGenres 	= new ArrayList<GenreModel>();
	@SerializedName("slug")         	private String mSlug 		= "";
	/**
	 * The value is kept exactly as sent; the sample here gives "full" while the SeasonModel sample
	 * gives "FULL", so any comparison must allow for case.
	 */
	@SerializedName("type")         	private String mType 		= "";
	/**
	 * Both images start as new ImageModel instances, so getPosterImage() and getKeyArtImage()
	 * return an object even when the key is missing.
	 */
	@SerializedName("poster_image") 	private ImageModel mPosterImage 	= new ImageModel();
	@SerializedName("key_art_image")	private ImageModel mKeyArtImage 	= new ImageModel();
	/**
	 * Declared as a String even though the JSON sends a number. Gson's string adapter accepts a
	 * JSON number and keeps its text, so "priority": 4 becomes "4".
	 */
	@SerializedName("priority")     	private String mPriority 	= "";
	
	
	/**
	 *  Getters
	 * */
	public int 				getIdInteger()       { return mID;          }
	public String 			getTitleString()     { return mTitle;       }
	public String 			getAlphaTitleString(){ return mAlphaTitle;  }
	public ArrayList<GenreModel> 	getGenresArrayList() { return mGenres;      }
	public String 			getSlugString()      { return mSlug;        }
	public String 			getTypeString()      { return mType;        }
	public ImageModel 		getPosterImage()     { return mPosterImage; }
	public ImageModel 		getKeyArtImage()     { return mKeyArtImage; }
	public String 			getPriorityString()  { return mPriority;    }
}
