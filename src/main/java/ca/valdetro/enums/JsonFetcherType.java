/*
 * Names each kind of JSON fetch with an integer code returned by getTypeCode; the codes run from 0
 * to 29 in declaration order without gaps.
 */
package ca.valdetro.enums;

public enum JsonFetcherType {
	FEATURED_HP 			(0),
	SERIES_FEATURED 		(1),
	SERIES_UPCOMING 		(2),
	MOVIE_DETAILS			(3),
	EPISODE_DETAILS			(4),
	MOVIES_FEATURED			(5),
	MOVIES_ATOZ				(6),
	MOVIES_GENRES			(7),
	MOVIES_UPCOMING			(8),
	GROUP_COLLECTION		(9),
	GROUP_GENRE				(10),
	GROUP_SEASON			(11),
	GROUP_SERIES			(12),
	FEATURED_HBO			(13),
	TMN_ENCORE_FEATURED		(14),
	TMN_ENCORE_ATOZ			(15),
	TMN_ENCORE_GENRES		(16),
	SEARCH					(17),
	AUTH_INIT				(18),
	AUTH_RESOURCE			(19),
	GET_WATCHLIST			(20),
	GROUP_SEASON_WATCHLIST_ADD		(21),
	GROUP_SEASON_WATCHLIST_DEL		(22),
	GROUP_SEASON_WATCHLIST_ISIN		(23),
	EXTRA_DETAILS			(24),
	URL_WHITELIST			(25),
	APP_STATUS				(26),
	AFFILIATE_ORDER			(27),
	LOGGING_CONFIG			(28),
	UPNEXT					(29)
	;
	
	/**
	 * Fixed at construction, and for every constant it equals the constant's ordinal, so the two
	 * give the same number.
	 */
	private int _typeCode;
	
	private JsonFetcherType(int typeCode) {
		_typeCode = typeCode;
	}
	
	public int getTypeCode() {
		return _typeCode;
	}
}
