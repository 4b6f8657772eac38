/*
 * Callback receiving a finished fetch's result object, tagged by its fetcher type.
 */
package ca.valdetro.interfaces;

import ca.valdetro.enums.JsonFetcherType;

public interface JSONFetcherListener {
	public void didCompleteFetch(JsonFetcherType fetcherType, Object obj);
}
