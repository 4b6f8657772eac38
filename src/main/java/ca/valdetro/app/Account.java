/*
 * Holds the signed-in user, their device and current role, plus a watch list made with the
 * account; setting a non-null device also records its id in the shared Session.
 */
package ca.valdetro.app;

import ca.valdetro.objects.auth.Device;
import ca.valdetro.objects.auth.Role;
import ca.valdetro.objects.auth.User;

public class Account {

    private Role _currentRole;
    private Device _device;
    private User _user;
    /**
     * Created once with the account and never replaced, so every getWatchList call returns the
     * same list.
     */
    private WatchList _watchList = new WatchList();

    public void setUser(User user) {
        _user = user;
    }

    public void setDevice(Device device) {
        // A null device is ignored and the current one is kept.
        if(device != null) {
            _device = device;
            Session.getSharedInstance().addDeviceId(device.getId());
        }
    }

    public void setCurrentRole(Role role) {
        _currentRole = role;
    }

    public User getUser() {
        return _user;
    }

    public Device getDevice() {
        return _device;
    }

    public Role getCurrentRole() {
        return _currentRole;
    }

    public WatchList getWatchList() {
        return _watchList;
    }
}
