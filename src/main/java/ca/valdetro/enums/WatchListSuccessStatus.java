/*
 * Result of a watch-list operation, keeping authorization failures apart from other errors.
 */
package ca.valdetro.enums;

public enum WatchListSuccessStatus {
	SUCCESS,
	ERROR,
	NOT_AUTHORIZED_ERROR;
}
