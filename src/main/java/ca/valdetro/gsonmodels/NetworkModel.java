package ca.valdetro.gsonmodels;

import ca.valdetro.R;
import ca.valdetro.enums.NetworkType;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * sample output:
 * 		"network": {
 * 			"id": 5,
 *			"name": "HBO Canada",
 *			"display_name": "HBO Canada",
 *			"package": {
 *				"id": 47,
 *				"name": "HBO Comedy",
 *				"identity_service_id": "62"
 *			}
 *		}
 * 
 * */
public class NetworkModel implements Serializable {

	private static final long serialVersionUID = -1096561692867734213L;
	
	/**
	 * A numeric JSON id such as 5 is read by Gson as the string "5", so callers always see a
	 * String here.
	 */
	@SerializedName("id")               private String mID          = "";
	@SerializedName("package")          private PackageModel mPackage    = new PackageModel();
	@SerializedName("name")             private String mName        = "";
	@SerializedName("display_name")     private String mDisplayName = "";
	
	
	/**
	 * Class properties
	 * */
	private NetworkType mNetworkType = NetworkType.NO_TYPE;

	/**
	 * Getters
	 * */
	public String      getIdString()          { return mID;               }
	public PackageModel    getPackage()           { return mPackage;            }
	public String      getNameString()        { return mName;             }
	public String      getDisplayNameString() { return mDisplayName;      }
	/**
	 * NO_TYPE marks "not yet derived": the type is computed from the name on first call and
	 * cached, because the lookup below never returns NO_TYPE. The cached value is not transient,
	 * so it is serialized with the object.
	 */
	public NetworkType getNetworkType()       {
		if(mNetworkType == NetworkType.NO_TYPE) {
			mNetworkType = getNetworkTypeFromNetworkString(getNameString());
		}
		
		return mNetworkType;
	}
	/**
	 * returns the corresponding drawable film reel background image from
	 * the type of channel
	 * @param small - return the small film reel image or not
	 * */
	public int getFilmReelImage(boolean small) { return NetworkModel.getFilmReelImage(getNetworkType(), small); }

	/**
	 * returns the network type based on a network name
	 * */
	public static NetworkType getNetworkTypeFromNetworkString(String networkName) {

		// Matching ignores case and uses only the name, never display_name; a null or unknown name
		// falls through to ALL.
		if("HBO Canada".equalsIgnoreCase(networkName) ||
		   "HBO".equalsIgnoreCase(networkName)) {
			return NetworkType.HBO;
		}

		else if("SE".equalsIgnoreCase(networkName) ||
				"Super Ecran".equalsIgnoreCase(networkName)) {
			return NetworkType.TMN;
		}

		else if("Cinepop".equalsIgnoreCase(networkName) ||
				"CP".equalsIgnoreCase(networkName)) {
			return NetworkType.TMNE;
		} else
		    return NetworkType.ALL;
	}
	 /**
     * Returns the corresponding drawable film reel background image from
     * the type of channel
     * @param small - return the small film reel image or not
     * */
	public static int getFilmReelImage(NetworkType networkType, boolean small) {
		int id;

		// A null type throws NullPointerException here; getNetworkType never passes null.
		switch(networkType) {

			case HBO:
				id = (small ? R.drawable.content_box_background_grey_small : R.drawable.content_box_background_grey);
				break;
			case TMNE:
				id = (small ? R.drawable.content_box_background_orange_small : R.drawable.content_box_background_orange);
				break;
			// TMN, ALL and NO_TYPE all share the default background.
			default:
				id = (small ? R.drawable.content_box_background_small : R.drawable.content_box_background);
				break;
		}
		return id;
	}

	/**
	 * The argument is matched as a network name or alias, not as an id. It returns the canonical
	 * name, e.g. "cp" gives "Cinepop".
	 */
	public static String getNetworkNameByID(String networkName) {
		String rslt;

		switch (NetworkModel.getNetworkTypeFromNetworkString(networkName)) {
		case TMN:
			rslt = "Super Ecran";
			break;
		case TMNE:
			rslt = "Cinepop";
			break;
		case HBO:
			rslt = "HBO Canada";
			break;
		// ALL, meaning an unrecognised or null name, falls back to the same name as TMN.
		default:
			rslt = "Super Ecran";
		}

		return rslt;
	}
}
