/*
 * Callback receiving a finished model fetch's result object, tagged by fetcher type.
 */
package ca.valdetro.interfaces;

import ca.valdetro.enums.JsonFetcherType;

public interface JSONFetcherModelListener {
	public void didCompleteModelFetch(JsonFetcherType fetcherType, Object obj);
}
