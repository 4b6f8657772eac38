/*
 * Holds the process-wide login state as a lazily created singleton: the Account, the
 * authentication and authorization responses, cookies, the last provider id, and a list pairing
 * each AIS uid with a device id. login, logout and switchProfile change the Account's user, role
 * and device, tell every registered SessionListener, and then refresh or clear the account's
 * WatchList. Adding a device id, removing one that is found, and a successful login each persist
 * the state through TmnApplication.saveSessionData. Only getSharedInstance is synchronized; no
 * other member takes a lock.
 */
package ca.valdetro.app;

import android.util.Pair;

import ca.valdetro.enums.APIPosterType;
import ca.valdetro.interfaces.SessionListener;
import ca.valdetro.network.APIPoster;
import ca.valdetro.objects.auth.AuthInitResponse;
import ca.valdetro.objects.auth.AuthZResponse;
import ca.valdetro.objects.auth.Device;
import ca.valdetro.objects.auth.IdentityResponse;
import ca.valdetro.objects.auth.Role;
import ca.valdetro.objects.auth.TMNAuthResponse;
import ca.valdetro.objects.auth.User;

import java.util.ArrayList;

public class Session {
	/**
	 * Created on the first getSharedInstance call and kept for the life of the process.
	 */
	private static Session _sharedInstance = null;
	private final ArrayList<SessionListener> _listeners = new ArrayList<SessionListener>();
	private Account _account;
	private AuthInitResponse _authNResponse;
	private AuthZResponse[] _authZResponses;
	private IdentityResponse _identityResponse;
	private boolean _initialized;
	/**
	 * Stays null until the first accepted addDeviceId or a setDeviceIds call. addDeviceId keeps at
	 * most one pair per uid, comparing uids without regard to case, but setDeviceIds stores
	 * whatever list it is given.
	 */
	private ArrayList<Pair<String, String>> _deviceIds = null; // 1st is auid, second is device id
	private String _akamaiSessionCookie = null;
	private String _lastProvider;
	private String _valdeTroUserCookie;
	private String _valdeTroRoleCookie;
	
	private Session() {
		
	}
	
	/**
	 * The Account is attached inside the same synchronized block, so every caller gets an instance
	 * whose getAccount is non-null.
	 */
	public static synchronized Session getSharedInstance() {
		if (_sharedInstance == null) {
			_sharedInstance = new Session();
			_sharedInstance._account = new Account();
		}
		
		return _sharedInstance;
	}
	
	public Account getAccount() {
		return _account;
	}
	
	public WatchList getWatchList() {
		return this.getAccount().getWatchList();
	}
	
	public void addDeviceId(String deviceId) {
		// Needs setAuthNResponse to have stored a non-null response first, because the uid is read
		// from it.
		this.addDeviceId(_authNResponse.getAisUid(), deviceId);
	}
	
	public void addDeviceId(String aisuid, String deviceId) {
		// A null uid or null device id is ignored, and nothing is saved.
		if (aisuid == null || deviceId == null) return;
		
		if (_deviceIds == null)
			_deviceIds = new ArrayList<Pair<String, String>>();
		
		boolean found = false;
		// A match is removed and re-added, so it moves to the end with the new uid's spelling:
		// [(a,1),(b,2)] plus addDeviceId("A","3") gives [(b,2),(A,3)].
		for (int i = 0; i < _deviceIds.size(); i++) {
			Pair<String, String> devicePair = _deviceIds.get(i);
			if (devicePair.first.equalsIgnoreCase(aisuid)) {
				found = true;
				_deviceIds.remove(i);
				_deviceIds.add(new Pair<String, String>(aisuid, deviceId));
				
				break;
			}
		}
		
		if (!found) 
			_deviceIds.add(new Pair<String, String>(aisuid, deviceId));
		
		// Saves after every accepted add, even when the value did not change.
		TmnApplication.saveSessionData();
	}
	
	public void removeCurrentDeviceId() {
		// Has the same precondition as addDeviceId(String): an authN response must already be
		// stored.
		this.removeDeviceId(_authNResponse.getAisUid());
	}
	
	public void removeDeviceId(String aisuid) {
		if (_deviceIds == null) return;
			
		// Removes only the first pair whose uid matches, ignoring case, and saves only when a pair
		// was removed.
		for (int i = 0; i < _deviceIds.size(); i++) {
			Pair<String, String> devicePair = _deviceIds.get(i);
			if (devicePair.first.equalsIgnoreCase(aisuid)) {
				_deviceIds.remove(i);
				TmnApplication.saveSessionData();
				break;
			}
		}
	}
	
	public void setDeviceIds(ArrayList<Pair<String, String>> deviceIds){
		_deviceIds = deviceIds;
	}
	
	/**
	 * Returns the device id of the first pair whose uid matches, ignoring case. It returns null
	 * when the list is unset or nothing matches; a null uid never matches.
	 */
	public String getDeviceId(String aisuid) {
		if (_deviceIds == null) return null;
		for (int i = 0; i < _deviceIds.size(); i++) {
			Pair<String, String> devicePair = _deviceIds.get(i);
			if (devicePair.first.equalsIgnoreCase(aisuid)) {
				return devicePair.second;
			}
		}
		
		return null;
	}
	
	/**
	 * Logged out, the id is looked up by the stored authN uid; logged in, it is the Account
	 * device's id. A null anywhere on either path lands in the catch and yields null.
	 */
	public String getDeviceId() {
		String response = null;
		try {
			if (!isLoggedIn()) {
				response = getDeviceId(_authNResponse.getAisUid());
			} else {
				response = _account.getDevice().getId();
			}
		} catch (NullPointerException e) {
			return null;
		}
		
		return response;
	}
	
	public ArrayList<Pair<String, String>> getDeviceIds() {
		return _deviceIds;
	}
	
	public void setAkamaiSessionCookie(String cookie) {
		_akamaiSessionCookie = cookie;
	}
	
	public String getAkamaiSessionCookie() {
		return _akamaiSessionCookie;
	}
	
	public void setAuthZResponses(AuthZResponse[] responses){
		_authZResponses = responses;
	}
	
	public void setIdentityResponse(IdentityResponse identityResponse){
		_identityResponse = identityResponse;
	}
	
	public IdentityResponse getIdentityResponse(){
		return _identityResponse;
	}
	
	public String getValdeTroUserCookie() {
		return _valdeTroUserCookie;
	}
	
	public void setValdeTroUserCookie(String cookie) {
		_valdeTroUserCookie = cookie;
	}
	
	public String getValdeTroRoleCookie() {
		return _valdeTroRoleCookie;
	}
	
	public void setValdeTroRoleCookie(String cookie) {
		_valdeTroRoleCookie = cookie;
	}
	
	public String getValdeTroCookie() {
		// Both cookies are joined with "; ". String concatenation writes an unset cookie as the
		// text null.
		return _valdeTroUserCookie + "; " + _valdeTroRoleCookie;
	}
	
	/**
	 * On first use, a three-slot array is created. type picks the slot, so a value outside 0 to 2
	 * throws ArrayIndexOutOfBoundsException. Slot 0 feeds isTMNAuthorized and slot 1 feeds
	 * isTMNEAuthorized.
	 */
	public void setAuthZResponse(int type, AuthZResponse response){
		if (_authZResponses == null)
			_authZResponses = new AuthZResponse[3];
		_authZResponses[type] = response;
	}
	
	public AuthZResponse[] getAuthZResponses(){
		return _authZResponses;
	}
	
	public void setAuthNResponse(AuthInitResponse response){
		_authNResponse = response;
	}
	
	public AuthInitResponse getAuthNResponse(){
		return _authNResponse;
	}
	
	public String getLastProviderId() {
		return _lastProvider;
	}
	
	public void setLastProvider(String providerId) {
		_lastProvider = providerId;
	}
	
	public boolean isTMNAuthorized(){
		// Returns false when logged out, when no responses are set, or when the slot is empty;
		// otherwise it returns that response's own flag.
		return (isLoggedIn() && _authZResponses != null && _authZResponses[0] != null) ? _authZResponses[0].isAuthorized() : false;
	}
	public boolean isTMNEAuthorized(){
		return (isLoggedIn() && _authZResponses != null && _authZResponses[1] != null) ? _authZResponses[1].isAuthorized() : false;
	}
	
	
	public void login(TMNAuthResponse response){
		// A null response, user or role ends in logout, and so does a user without hasTandC.
		// Either way, listeners get onLogoutCompleted rather than a login event.
		if (response == null || response.getUser() == null || response.getRole() == null){
			logout(); return;
		}
		
		if (!response.getUser().hasTandC()){
			logout();
		} else {
			_account.setCurrentRole(response.getRole());
			_account.setUser(response.getUser());
			_account.setDevice(response.getDevice());
			
			// Listeners hear onLoginCompleted only after role, user and device are set, so
			// isLoggedIn is already true inside the callback.
			for (SessionListener listener : _listeners)
				listener.onLoginCompleted();
			
			Session.getSharedInstance().getAccount().getWatchList().refreshWatchList();
			
			TmnApplication.saveSessionData();
		}
	}
	public void logout(){
		// The session cookie and the user and role are cleared first, so isLoggedIn is false
		// before the logout request goes out and before any listener runs. The cookie store is
		// emptied last.
		TmnApplication.clearSessionCookie();
		_account.setUser(null);
		_account.setCurrentRole(null);
		
		final APIPoster poster = new APIPoster(APIPosterType.AKAMAI_LOGOUT, APIPoster.REQUEST_TYPE_POST);
		poster.execute("https://idp.securetve.com/rest/1.0/urn:example:com:sp:example:prod:3/slo/");
		
		WatchList watchList = Session.getSharedInstance().getWatchList();
		if(watchList != null) watchList.clearWatchList();
		
		for (SessionListener listener : _listeners)
			listener.onLogoutCompleted();
		
		TmnApplication.getCookieManager().getCookieStore().removeAll();
	}
	public void addSessionListener(final SessionListener listener){
		_listeners.add(listener);
	}
	public void removeSessionListener(final SessionListener listener){
		_listeners.remove(listener);
	}
	
	public boolean isLoggedIn(){
		// A login needs both a user and a role; the device is not checked.
		return _account.getUser() != null && _account.getCurrentRole() != null;
	}
	
	public boolean isAdmin() {
		// Admin means the current role type's id equals "MA", ignoring case; with no role it is
		// false.
		return (_account.getCurrentRole() != null ? _account.getCurrentRole().getRoleType().getId().equalsIgnoreCase("MA") : false);
	}
	
	public void notifyInitializationFinished(){
		// The flag is set before the callbacks, so a listener that calls isInitialized sees true.
		_initialized = true;
		for (SessionListener listener : _listeners)
			listener.onSessionInitialized();
	}
	public boolean isInitialized(){
		return _initialized;
	}
	/**
	 * Unlike login, this does not check for nulls or for hasTandC, and it does not save. The watch
	 * list is cleared before the refresh starts, so stale items are gone during the request.
	 */
	public void switchProfile(User user, Role role, Device device) {
		_account.setUser(user);
		_account.setDevice(device);
		_account.setCurrentRole(role);
		
		WatchList watchList = Session.getSharedInstance().getWatchList();
		if(watchList != null) watchList.clearWatchList();
		
		Session.getSharedInstance().getAccount().getWatchList().refreshWatchList();
		
		for (SessionListener listener : _listeners)
			listener.onProfileChanged();
	}
	
	/*
	 *  Utility method for enabling/disabling "up next" functionality
	 *  based on the current role
	 */
	public boolean isUpNextEnabled() {
		// Returns false when there is no account or no current role.
		return (this._account != null && this._account.getCurrentRole() != null ? this._account.getCurrentRole().isUpNextEnabled() : false);
	}
}
