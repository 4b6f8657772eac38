/*
 * Phone tab sections with integer codes 0 to 8, one per constant in declaration order, read
 * through getTabSection.
 */
package ca.valdetro.enums;

public enum TabSectionPhone {
	FEATURED			(0),
	MOVIES				(1),
	SERIES				(2),
	HBO					(3),
	TMNE				(4),
	SETTINGS			(5),
	PROFILE_SWITCHER	(6),
	SEARCH				(7),
	WATCHLIST			(8)
	;
	
	private int _tabSection;
	
	private TabSectionPhone(int tabSection) {
		_tabSection = tabSection;
	}
	
	public int getTabSection() {
		return _tabSection;
	}
}
