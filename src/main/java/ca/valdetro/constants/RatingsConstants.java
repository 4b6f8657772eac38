/*
 * Turns raw rating codes into display labels through a lookup map that is filled on first use.
 * getRating calls initRatings before every lookup, and initRatings fills the map only once. Codes
 * with no entry in the map are returned unchanged. The public constants are plain rating codes and
 * are not used by the map.
 */
package ca.valdetro.constants;

import java.util.HashMap;
import java.util.Map;

public class RatingsConstants {
	
	/**
	 * None of these codes is a key in the map, so getRating(RATING_G) returns "G" unchanged,
	 * because the map key is "G " with a trailing space.
	 */
	public static final String RATING_G = "G";
	public static final String RATING_PG = "PG";
	public static final String RATING_14A = "14A";
	public static final String RATING_18A = "18A";
	public static final String RATING_R = "R";
	public static final String RATING_ADULT = "A";
	public static final String RATING_PORN = "Adulte";
	
	public static final String RATING_QUEBEC_G = "G";
	/**
	 * Each Quebec level has two forms: a display text with "+" (the _STR constant) and a token
	 * made only of letters and digits.
	 */
	public static final String RATING_QUEBEC_13A_STR = "13+";
	public static final String RATING_QUEBEC_13A = "13PLUS";
	public static final String RATING_QUEBEC_16A_STR = "16+";
	public static final String RATING_QUEBEC_16A = "16PLUS";
	public static final String RATING_QUEBEC_18A_STR = "18+";
	public static final String RATING_QUEBEC_18A = "18PLUS";

	/**
	 * Stays null until the first getRating call, then holds every code-to-label pair for the rest
	 * of the process.
	 */
	private static Map<String,String> mRatings;

	/**
	 * Returns the label for an exact match of the raw code, or the code itself. For example, "13+
	 * V" gives "13+ | Violence", while "PG" or "13+" without the trailing space comes back as is.
	 */
	public static String getRating(String rating) {
		// init the rating map
		initRatings();
		
		// HashMap accepts a null key, so a null rating gives containsKey false and the method
		// returns null.
		String toReturn = mRatings.containsKey(rating) ?  mRatings.get(rating) : rating;
		
		return  toReturn;
	}
	
	private static void initRatings() {
		// The null check means the puts below run only on the first call; every later call reuses
		// the filled map.
		if (mRatings == null) {
			mRatings = new HashMap<String,String>();
			// Keys must match exactly, including the trailing space after the bare level.
			mRatings.put("G ", "G\u00e9n\u00e9ral");
			mRatings.put("G (avertissement VD)", "G\u00e9n\u00e9ral");
			mRatings.put("G DE", "G\u00e9n\u00e9ral | D\u00e9conseill\u00e9 aux jeunes enfants");
			mRatings.put("G (avertissement VD)", "G\u00e9n\u00e9ral | D\u00e9conseill\u00e9 aux jeunes enfants");
			mRatings.put("13+ ", "13+");
			mRatings.put("13+ (avertissement VD)", "13+");
			// Codes that differ only by an accent, such as "13+ É" and "13+ E", map to the same
			// label, so both spellings resolve.
			mRatings.put("13+ \u00c9", "13+ | \u00c9rotisme");
			mRatings.put("13+ E", "13+ | \u00c9rotisme");
			mRatings.put("13+ \u00c9H", "13+ | Horreur | \u00c9rotisme");
			mRatings.put("13+ EH", "13+ | Horreur | \u00c9rotisme");
			mRatings.put("13+ \u00c9LV", "13+ | \u00c9rotisme | Langage vulgaire");
			mRatings.put("13+ ELV", "13+ | \u00c9rotisme | Langage vulgaire");
			mRatings.put("13+ H", "13+ | Horreur");
			mRatings.put("13+ HLV", "13+ | Horreur | Langage vulgaire");
			mRatings.put("13+ LV", "13+ | Langage vulgaire");
			mRatings.put("13+ V", "13+ | Violence");
			mRatings.put("13+ (avertissement VD)", "13+");
			mRatings.put("13+ V\u00c9", "13+ | Violence | \u00c9rotisme");
			mRatings.put("13+ VE", "13+ | Violence | \u00c9rotisme");
			mRatings.put("13+ VH", "13+ | Violence | Horreur");
			mRatings.put("13+ VLV", "13+ | Violence | Langage vulgaire");
			mRatings.put("16+ ", "16+");
			mRatings.put("16+ \u00c9", "16+ | \u00c9rotisme");
			mRatings.put("16+ E", "16+ | \u00c9rotisme");
			mRatings.put("16+ \u00c9LV", "16+ | \u00c9rotisme | Langage vulgaire");
			mRatings.put("16+ ELV", "16+ | \u00c9rotisme | Langage vulgaire");
			mRatings.put("16+ H", "16+ | Horreur");
			mRatings.put("16+ H\u00c9", "16+ | Horreur | \u00c9rotisme");
			mRatings.put("16+ HE", "16+ | Horreur | \u00c9rotisme");
			mRatings.put("16+ LV", "16+ | Langage vulgaire");
			mRatings.put("16+ V", "16+ | Violence");
			mRatings.put("16+ V\u00c9", "16+ | Violence | \u00c9rotisme");
			mRatings.put("16+ VE", "16+ | Violence | \u00c9rotisme");
			mRatings.put("16+ (avertissement VD)", "16+ | Violence | \u00c9rotisme");
			mRatings.put("16+ VH", "16+ | Violence | Horreur");
			mRatings.put("16+ VLV", "16+ | Violence | Langage vulgaire");
			mRatings.put("18+ ", "18+");
			mRatings.put("18+ \u00c9", "18+ | \u00c9rotisme");
			mRatings.put("18+ E", "18+ | \u00c9rotisme");
			mRatings.put("18+ \u00c9LV", "18+ | \u00c9rotisme | Langage vulgaire");
			mRatings.put("18+ ELV", "18+ | \u00c9rotisme | Langage vulgaire");
			mRatings.put("18+ H", "18+ | Horreur");
			// "SE" appears only under the 18+ level; "13+ SE" has no entry and is returned
			// unchanged.
			mRatings.put("18+ SE", "18+ | Sexualit\u00e9 explicite");
			mRatings.put("18+ V", "18+ | Violence");
			mRatings.put("18+ V\u00c9", "18+ | Violence | \u00c9rotisme");
			mRatings.put("18+ VE", "18+ | Violence | \u00c9rotisme");
		}
	}
}
