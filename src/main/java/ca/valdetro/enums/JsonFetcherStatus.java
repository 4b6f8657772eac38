/*
 * Outcome codes for a JSON fetch: -1 marks a fetch that has not finished, 0 is success, and 1
 * through 6 are distinct failure kinds.
 */
package ca.valdetro.enums;

public enum JsonFetcherStatus {
	INCOMPLETE (-1),
	SUCCESS (0),
	URL_NOT_FOUND_ERROR (1),
	UNSUPPORTED_ENCODING_ERROR (2),
	CLIENT_PROTOCOL_ERROR (3),
	IO_ERROR (4),
	JSON_FETCH_ERROR (5),
	JSON_PARSE_ERROR (6)
	;
	
	private int _statusCode;
	
	private JsonFetcherStatus(int statusCode) {
		_statusCode = statusCode;
	}
	
	public int getStatusCode() {
		return _statusCode;
	}
}
