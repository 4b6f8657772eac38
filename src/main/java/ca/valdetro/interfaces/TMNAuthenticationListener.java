package ca.valdetro.interfaces;

import ca.valdetro.objects.auth.DeviceError;
import ca.valdetro.objects.auth.TMNAuthResponse;

import java.util.ArrayList;

/**
 * Login and device validation report separately. A device failure can carry several DeviceError
 * entries at once, so handlers should expect a list rather than one error.
 */
public interface TMNAuthenticationListener {

	/**
	 * A call back that fires when username and password authentication is complete.
	 *
	 * @param tmnAuthResponse
	 */
	public void onAuthenticationComplete(TMNAuthResponse tmnAuthResponse);

	/**
	 * A callback that fires when device validation occurs
	 * @param deviceId
	 */
	public void onDeviceValidated(String deviceId);

	/**
	 * A call back that fires when authentication fails.
	 */
	public void onAuthenticationError();

	/**
	 * A callback that fires when there is a device validation failure.
	 *
	 * @param deviceId
	 * @param multipleErrorResponse
	 */
	public void onDeviceValidationError(String deviceId, ArrayList<DeviceError> multipleErrorResponse);
}
