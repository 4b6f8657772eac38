/*
 * Kinds of watch-list program: movie, episode or extra, as plain constants.
 */
package ca.valdetro.enums;

public enum WatchListProgramType {
	MOVIE,
	EPISODE,
	EXTRA;
}
