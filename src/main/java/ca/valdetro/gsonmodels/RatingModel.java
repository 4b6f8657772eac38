/*
 * Maps one content rating from JSON: its id, its display name, a description, the rating
 * authority, an ordering index, a mature flag and a modifier. Gson fills the fields by their
 * SerializedName keys, and any absent key keeps the initial value set here. prepareRatingKey then
 * joins the name and the modifier into one lookup string.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * sample output:
 * 		"rating": {
 * 			"id": "3PLUS"
 *			"name": "3+"
 *			"description": "Theme and Content is Safe"
 *			"rating_authority": {
 *				"id": "SPCC"
 *			}
 *			"order_index": 28
 *			"is_mature": false
 *			"modifier": ""
 * 		}
 * 
 * */
public class RatingModel implements Serializable{

	private static final long serialVersionUID = -8382025663072065777L;

	@SerializedName("id")               private String mID               = "";
	@SerializedName("name")             private String mName             = "";
	@SerializedName("description")      private String mDescription      = "";
	/**
	 * Starts as an empty RatingAuthorityModel, so getRatingAuthority().getId() returns "" rather
	 * than failing when "rating_authority" is missing.
	 */
	@SerializedName("rating_authority") private RatingAuthorityModel mRating           = new RatingAuthorityModel();
	@SerializedName("order_index")      private int mOrderIndex        = 0;
	@SerializedName("is_mature")        private boolean mIsMature        = false;
	@SerializedName("modifier")         private String mModifier         = "";
	
	
	/**
	 * Getters
	 * */
	public String                getIdString()               { return mID;               }
	public String                getNameString()             { return mName;             }
	public String                getDescriptionString()      { return mDescription;      }
	public RatingAuthorityModel getRatingAuthority() { return mRating;          }
	/**
	 * The backing fields are primitives, so these boxed getters never return null; with no
	 * "order_index" in the JSON the result is 0.
	 */
	public Integer               getOrderIndexInteger()        { return mOrderIndex;       }
	public Boolean               getIsMatureBoolean()        { return mIsMature;         }
	public String                getRatingModifier()         { return mModifier;         }

	/**
	 * Always puts one space between the two parts, even when the modifier is empty; with the
	 * sample name "3+" and modifier "" the key is "3+ ", and with modifier "X" it would be "3+ X".
	 */
	public String prepareRatingKey() {
		return mName + " " + mModifier;
	}
}
