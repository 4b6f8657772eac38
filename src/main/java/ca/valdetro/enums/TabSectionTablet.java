/*
 * Tablet tab sections coded 0 to 5; they include UPCOMING, which the phone sections lack.
 */
package ca.valdetro.enums;

public enum TabSectionTablet {
	FEATURED			(0),
	MOVIES				(1),
	SERIES				(2),
	UPCOMING			(3),
	HBO					(4),
	TMNE				(5)
	;
	
	private int _tabSection;
	
	private TabSectionTablet(int tabSection) {
		_tabSection = tabSection;
	}
	
	public int getTabSection() {
		return _tabSection;
	}
}
