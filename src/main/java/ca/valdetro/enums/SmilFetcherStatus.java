/*
 * Outcome codes for a SMIL fetch: -1 while it has not finished, 0 on success, and 1 through 5 for
 * distinct failure kinds.
 */
package ca.valdetro.enums;

public enum SmilFetcherStatus {
	INCOMPLETE (-1),
	SUCCESS (0),
	URL_NOT_FOUND_ERROR (1),
	UNSUPPORTED_ENCODING_ERROR (2),
	CLIENT_PROTOCOL_ERROR (3),
	IO_ERROR (4),
	XML_PULL_PARSER_ERROR (5)
	;
	
	private int _statusCode;
	
	private SmilFetcherStatus(int statusCode) {
		_statusCode = statusCode;
	}
	
	public int getStatusCode() {
		return _statusCode;
	}
}
