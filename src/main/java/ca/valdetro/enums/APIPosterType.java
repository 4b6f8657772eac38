/*
 * Names each kind of API post request and pairs it with an integer code read back through
 * getTypeCode; the codes run from 0 to 28 in declaration order with no gaps, so every code is
 * distinct.
 */
package ca.valdetro.enums;

public enum APIPosterType {
	TMN_AUTHENTICATE				(0),
	GET_DEVICES						(1),
	DEVICE_VALIDATION				(2),
	REMOVE_DEVICE					(3),
	INITIAL_SIGNUP					(4),
	DEVICE_UPDATE					(5),
	WATCHLIST_GET					(6),
	SETTINGS_UPDATE					(7),
	ADD_ROLE						(8),
	EDIT_ROLE						(9),
	DELETE_ROLE						(10),
	AUTHENTICATE_ROLE				(11),
	AKAMAI_INIT						(12),
	AKAMAI_IDENTITY					(13),
	AKAMAI_RESOURCE					(14),
	AKAMAI_LOGOUT					(15),
	CURRENT_USER					(16),
	CURRENT_ROLE					(17),
	WATCHLIST_ADD					(18),
	WATCHLIST_REORDER				(19),
	WATCHLIST_DELETE				(20),
	PLAY_POSITION					(21),
	VIDEO_CONTENT					(22),
	WATCHLIST_DELETE_LAST_WATCHED	(23),
	CONCURRENCY_LOCK				(24),
	KEEP_ALIVE						(25),
	PRE_ROLL_CONTENT				(26),
	POST_ROLL_CONTENT				(27),
	ROLE_UPDATE						(28)
	;
	
	/**
	 * Set once by the constructor and never changed afterwards.
	 */
	private int _typeCode;
	
	private APIPosterType(int typeCode) {
		_typeCode = typeCode;
	}
	
	public int getTypeCode() {
		return _typeCode;
	}
}
