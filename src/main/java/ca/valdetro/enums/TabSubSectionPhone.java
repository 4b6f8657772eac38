/*
 * Phone sub-sections within tabs, grouped by name prefix and coded 0 to 20 in declaration order,
 * so each code is unique.
 */
package ca.valdetro.enums;

public enum TabSubSectionPhone {
	SETTINGS_ACCOUNT_INFO			(0),
	SETTINGS_PREFERENCES			(1),
	SETTINGS_PARENTAL_CONTROLS		(2),
	SETTINGS_PRIVACY_POLICY			(3),
	SETTINGS_TERMS_OF_USE			(4),
	SETTINGS_FAQ					(5),
	SETTINGS_CONTACT_US				(6),
	SETTINGS_ABOUT					(7),
	
	MOVIES_FEATURED					(8),
	MOVIES_A_TO_Z					(9),
	MOVIES_GENRE					(10),
	MOVIES_UPCOMING					(11),
	DETAILS_MOVIE					(12),
	DETAILS_SERIES					(13),
	DETAILS_COLLECTION				(14),
	
	TMN_ENCORE_FEATURED				(15),
	TMN_ENCORE_A_TO_Z				(16),
	TMN_ENCORE_GENRE				(17),
	
	HBO_FEATURED					(18),
	
	SERIES_UPCOMING					(19),
	DETAILS_EPISODE					(20);
	
	/**
	 * Set by the constructor; the blank lines between groups do not restart the codes, which keep
	 * counting from one group to the next.
	 */
	private int _tabSubSection;
	
	private TabSubSectionPhone(int tabSubSection) {
		_tabSubSection = tabSubSection;
	}
	
	public int getTabSubSection() {
		return _tabSubSection;
	}
}
