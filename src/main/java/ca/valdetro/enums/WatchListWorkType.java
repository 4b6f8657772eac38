/*
 * Operations on the watch list: refresh, delete, reorder or add, as plain constants.
 */
package ca.valdetro.enums;

public enum WatchListWorkType {
	REFRESH,
	DELETE,
	REORDER,
	ADD;
}
