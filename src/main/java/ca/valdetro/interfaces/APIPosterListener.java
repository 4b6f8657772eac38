/*
 * Callback receiving an API post's response object, error message and code.
 */
package ca.valdetro.interfaces;

import ca.valdetro.enums.APIPosterType;

public interface APIPosterListener {
    public void onPostResponse(APIPosterType posterType, Object response, String errorMessage, int errorCode);
}
