/*
 * Callback receiving a finished SMIL fetch's result object, tagged by fetcher type.
 */
package ca.valdetro.interfaces;

import ca.valdetro.enums.SmilFetcherType;

public interface SMILFetcherListener {

	public void didCompleteSMILFetch(SmilFetcherType fetcherType, Object obj);
}
