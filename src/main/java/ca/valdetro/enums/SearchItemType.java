/*
 * Kinds a search result can be: a movie or a series.
 */
package ca.valdetro.enums;

public enum SearchItemType {
	MOVIE,
	SERIES;
}
