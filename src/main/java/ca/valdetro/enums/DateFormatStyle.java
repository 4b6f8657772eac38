/*
 * Named date formatting styles, as plain constants with no attached codes.
 */
package ca.valdetro.enums;

public enum DateFormatStyle {
	AVAILABLE_UNTIL,
	ON_TV,
	ON_DEMAND,
	TMN_UPCOMING,
	ANALYTICS,
	UPCOMING_TITLE_DATE,
	MONTH_DAY,
	AVAILABLE_UNTIL_DETAILS_PAGE;
}
