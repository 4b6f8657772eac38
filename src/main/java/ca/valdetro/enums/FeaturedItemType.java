/*
 * Kinds of featured item, as plain constants with no attached codes.
 */
package ca.valdetro.enums;

public enum FeaturedItemType {
	MOVIE,
	EPISODE,
	SEASON,
	COLLECTION,
	SERIES,
	EXTRAS;
}
