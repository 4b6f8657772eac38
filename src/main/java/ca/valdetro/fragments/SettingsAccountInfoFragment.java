/*
 * Shows the signed-in user's account settings inside SettingsActivity: the current email, three
 * watchlist switches, and the registered devices, which can be renamed or removed. The work starts
 * in onViewCreated, which requests the current user. That CURRENT_USER reply updates the session
 * and calls initViews, which fills the email and switches and then requests the device list; the
 * GET_DEVICES reply builds one row per device. Every request reports back through onPostResponse,
 * keyed by APIPosterType. Each switch change posts the whole settings set, built from the
 * session's user and role with one or two values replaced, and the hosting activity drives edit
 * mode and pushes renames and email changes back in.
 */
package ca.valdetro.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.activities.SettingsActivity;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.enums.DateFormatStyle;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.models.CurrentUserAuthModel;
import ca.valdetro.models.GetDevicesModel;
import ca.valdetro.network.APIPoster;
import ca.valdetro.objects.auth.Device;
import ca.valdetro.objects.auth.User;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for device rows and delete icons, the APIPoster listener for every
 * request it starts, and the checked-change listener for the three watchlist switches. Each
 * handler therefore tells its sources apart by view identity, view type or APIPosterType.
 */
public class SettingsAccountInfoFragment extends BaseFragment implements View.OnClickListener,APIPosterListener,CompoundButton.OnCheckedChangeListener
{
    public static final String TAG = SettingsAccountInfoFragment.class.getSimpleName();

    /**
     * Values sent for the watchlist flags. Integer.toString turns them into "0" and "1", the same
     * strings the other boolean settings use.
     */
    private static final int OFF = 0;
    private static final int ON = 1;

    /**
     * True while the delete icons are shown. resetActionBar reads it so that the edit and cancel
     * menu items match the mode whenever the fragment is attached again.
     */
    private boolean _editMode = false;

    private TextView _currentEmailTextView;
    private View mAddYourEmailMsg;
    private LinearLayout _devicesList;
    private LayoutInflater _layoutInflater;

    /**
     * User whose watchlist and opt-in flags initViews reads. The send methods read the session's
     * user instead, and onPostResponse writes the same object to both places.
     */
    private User _user;
    private Switch _watchlistAutoAddSwitch;
    private Switch _watchlistNotifySwitch;
    private Switch _watchlistPromptSwitch;
    private TextView _optInText;

    /**
     * Throws IllegalStateException for any other host, which is what lets later code cast the
     * activity to SettingsActivity. The menu items are set here because they belong to the
     * activity, not to this fragment's view.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        if (activity instanceof SettingsActivity == false)
        {
            throw new IllegalStateException("Activity must be SettingsActivity");
        }

        resetActionBar((SettingsActivity) activity);
    }

    /**
     * Shows exactly one of the two menu items: cancel while in edit mode, edit otherwise.
     */
    public void resetActionBar(SettingsActivity activity)
    {
        if (_editMode)
        {
            activity.showEditMenuItem(false);
            activity.showCancelMenuItem(true);
        }
        else
        {
            activity.showEditMenuItem(true);
            activity.showCancelMenuItem(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.settings_account_info, container, false);
        return view;
    }


    /**
     * Returns the host only while it exists, is not finishing and is a SettingsActivity; otherwise
     * it returns null, so callers must check before using it.
     */
    private SettingsActivity getSettingsActivity()
    {
        Activity a = getActivity();
        if (a == null || a.isFinishing() || (!(a instanceof SettingsActivity)))
            a = null;
        return (SettingsActivity)a;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout configureButton = (LinearLayout)view.findViewById(R.id.settings_configure_email_button);
        // Hands off to the activity to show the email configuration; the click is dropped when
        // there is no usable host.
        configureButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SettingsActivity activity = getSettingsActivity();
                if (activity != null && (!activity.isFinishing()))
                    activity.displayEmailConfiguration();

            }
        });
        _devicesList = (LinearLayout) view.findViewById(R.id.settings_devices_list);

        // Inflater from the device list's context. addDevice uses it to build each row, passing
        // the list as parent so the row gets the list's layout params.
        _layoutInflater = (LayoutInflater) _devicesList.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Captured once when the view is created. After that, a CURRENT_USER or SETTINGS_UPDATE
        // response replaces it.
        _user = Session.getSharedInstance().getAccount().getUser();

        // All three switches report to onCheckedChanged on this fragment, which compares the
        // sender against these fields.
        _watchlistAutoAddSwitch = (Switch) view.findViewById(R.id.settings_watchlist_auto_add);
        _watchlistNotifySwitch =  (Switch) view.findViewById(R.id.settings_watchlist_notify);
        _watchlistPromptSwitch = (Switch) view.findViewById(R.id.settings_watchlist_prompt);

        _watchlistAutoAddSwitch.setOnCheckedChangeListener(this);
        _watchlistNotifySwitch.setOnCheckedChangeListener(this);
        _watchlistPromptSwitch.setOnCheckedChangeListener(this);

        _currentEmailTextView = (TextView) view.findViewById(R.id.settings_configure_current_email);
        mAddYourEmailMsg = view.findViewById(R.id.settings_configure_email_txt);
        _optInText = (TextView) view.findViewById(R.id.settings_opt_in_text);

        // Starts the chain CURRENT_USER reply, then initViews, then the device load. Nothing on
        // screen is filled until that first reply arrives.
        updateUiWithCurrentUserAPI();
    }

    /**
     * Fetches the current user with email update settings included and sends the session cookie;
     * the reply returns to onPostResponse as CURRENT_USER.
     */
    private void updateUiWithCurrentUserAPI()
    {
        // Load current user with email settings
        APIPoster currentUserPoster = new APIPoster(APIPosterType.CURRENT_USER, APIPoster.REQUEST_TYPE_GET);
        currentUserPoster.setListener(this);
        currentUserPoster.postToUrl("https://www.video-portal.example/api/user/current.json?emailUpdateSettings=1", Session.getSharedInstance().getValdeTroCookie());
    }

    private void initViews()
    {
        // Returns without touching views once the fragment is detached or the session has logged
        // out, since the reply that calls this can arrive late.
        if (isDetached() || (!Session.getSharedInstance().isLoggedIn()))
            return;

        // Devices are requested again on each call; addDevices clears the old rows first, so
        // repeated calls do not list a device twice.
        loadDevicesList();

        // Set email
        String userEmail = Session.getSharedInstance().getAccount().getUser().getEmail();
        // The email is read from the session user, which the CURRENT_USER branch has just
        // replaced. When it is null, the add-email prompt is shown and the text view keeps
        // whatever it already held.
        if (userEmail != null)
        {
            _currentEmailTextView.setText(userEmail);
            mAddYourEmailMsg.setVisibility(View.GONE);
        }
        else
        {
            mAddYourEmailMsg.setVisibility(View.VISIBLE);
        }

        try
        {
            // Switches are only turned on here, and a false flag leaves a switch as it was.
            // setChecked calls onCheckedChanged whenever the state actually changes, so each
            // switch turned on here also goes through that handler.
            if(_user.isWatchlistAutoAddEnabled())
            {
                _watchlistAutoAddSwitch.setChecked(true);
            }
            if(_user.isNotifyEmailEnabled())
            {
                _watchlistNotifySwitch.setChecked(true);
            }
            if(_user.isPromptToAddToWatchlist())
            {
                _watchlistPromptSwitch.setChecked(true);
            }

            // The notify switch is forced off and disabled unless both opt-in flags are true.
            // Example: opted in but not double opted in gives a disabled switch with the
            // your_email_subscription text; both true enables it and shows the
            // to_get_exciting_updates text.
            if(_user.isEmailOptIn() == false)
            {
                _watchlistNotifySwitch.setChecked(false);
                _watchlistNotifySwitch.setEnabled(false);
                _optInText.setText(getResources().getString(R.string.to_get_exciting_updates));
            }
            else if (_user.isEmailDoubleOptIn() == false)
            {
                _watchlistNotifySwitch.setChecked(false);
                _watchlistNotifySwitch.setEnabled(false);
                _optInText.setText(getResources().getString(R.string.your_email_subscription));
            }
            else
            {
                _watchlistNotifySwitch.setEnabled(true);
                _optInText.setText(getResources().getString(R.string.to_get_exciting_updates));
            }

        }
        catch(Exception e)
        {
        }
    }

    /**
     * Requests the devices registered to the account. The reply arrives as GET_DEVICES and goes to
     * addDevices.
     */
    private void loadDevicesList()
    {
        // Load current devices
        APIPoster devicesPoster = new APIPoster(APIPosterType.GET_DEVICES, APIPoster.REQUEST_TYPE_GET);
        devicesPoster.setListener(this);
        devicesPoster.execute("https://www.video-portal.example/api/device/.json");
    }

    /**
     * Single callback for every request started here, dispatched on the APIPosterType each poster
     * was created with. extra carries whatever the poster was given through setExtra.
     */
    @Override
    public void onPostResponse(APIPosterType type, Object jObj, String extra, int status)
    {
        if (isDetached() || (!Session.getSharedInstance().isLoggedIn()))
            return;

        // Not-authorized is handled before the null check, so it runs even when no body came back.
        // Any other reply without a body is ignored.
        if (status == APIPoster.STATUS_NOT_AUTHORIZED)
        {
            // User is not authorized
            handleTMNNotAuthorized();
        }
        else if (jObj == null)
        {
            return;
        }
        else
        {

            JSONObject json = null;

            switch (type)
            {
                case GET_DEVICES:

                    GetDevicesModel devicesAPI = new GetDevicesModel((JSONObject)jObj);
                    if(devicesAPI != null)
                        addDevices(devicesAPI);
                    break;


                // Reply to deleteDevice. The row was already removed, so a non-200 status shows an
                // error and reloads the devices, which puts the row back. If status_code is absent
                // or null, nothing happens.
                case REMOVE_DEVICE:
                    json = (JSONObject)jObj;
                    try
                    {
                        if (json.isNull("status_code") == false)
                        {
                            if(json.getInt("status_code") != 200)
                            {
                                AlertDialogFragment alert = new AlertDialogFragment();
                                alert.setTitle(R.string.network_error);
                                alert.setMessage(R.string.error_deleting_device);
                                alert.setType(AlertDialogFragment.TYPE_OK);
                                alert.setCallback(this);
                                alert.show(getActivity().getFragmentManager(), "ERROR_DIALOG");
                                loadDevicesList();
                            }
                            else
                            {
                                // extra holds the removed device's id, set by deleteDevice.
                                // Removing this phone's own device clears its stored id, logs out
                                // and closes the settings screen. The comparison ignores case, as
                                // addDevice does.
                                if((extra != null) && (extra.equalsIgnoreCase(Session.getSharedInstance().getDeviceId())))
                                {
                                    Session.getSharedInstance().removeCurrentDeviceId();
                                    Session.getSharedInstance().logout();

                                    SettingsActivity activity = getSettingsActivity();
                                    if (activity != null && (!activity.isFinishing()))
                                        activity.finish();
                                }
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    break;

                case SETTINGS_UPDATE:
                    // This local _user shadows the field; this._user below refers to the field.
                    User _user = new User((JSONObject)jObj);

                    if(_user != null)
                    {
                        // Keep the returned user and store it in the session
                        this._user = _user;
                        Session.getSharedInstance().getAccount().setUser(_user);
                    }

                    break;

                // Replaces the user in both the field and the session, and stores the role. The
                // per-flag send methods need that role and return early while the session has
                // none.
                case CURRENT_USER:
                    CurrentUserAuthModel authModel = new CurrentUserAuthModel((JSONObject)jObj);

                    if(authModel != null)
                    {
                        // Assign User object
                        this._user = authModel.getUser();
                        Session.getSharedInstance().getAccount().setUser(authModel.getUser());
                        // Assign Role object
                        Session.getSharedInstance().getAccount().setCurrentRole(authModel.getRole());
                    }

                    // initViews is reached only from here, so the screen is populated once the
                    // current user has loaded.
                    initViews();
                    break;
                default:

                    break;
            }
        }
    }

    /**
     * Add devices to view
     */
    private void addDevices(GetDevicesModel model)
    {
        if (model.getDevicesArrayList() != null)
        {
            // Replace rows from an earlier load so devices are not listed twice
            _devicesList.removeAllViews();
            for (Device d : model.getDevicesArrayList())
                addDevice(d);
        }
    }

    /**
     * Builds one row for a device and appends it to the list. An exception while building a row
     * skips that row only and does not stop the rest of the loop in addDevices.
     */
    private void addDevice(Device d)
    {
        try
        {
            String sDeviceId;
            sDeviceId = Session.getSharedInstance().getDeviceId();

            RelativeLayout deviceRow = (RelativeLayout) _layoutInflater.inflate(
                    R.layout.row_device, _devicesList, false);

            // The Device object is the row's tag. onClick, switchToEditMode, updateDevice and
            // removeDeviceFromList all find their device through this tag.
            deviceRow.setTag(d);
            deviceRow.setClickable(true);
            deviceRow.setOnClickListener(this);

            TextView name = (TextView) deviceRow.findViewById(R.id.row_device_name);
            TextView date = (TextView) deviceRow.findViewById(R.id.row_device_date);
            TextView current = (TextView)deviceRow.findViewById(R.id.row_device_current_text);

            // Check if device's id matches the id associated with the current
            // device, then we want to display "Device Name (Current)" with the
            // name placed to the left of the "(Current)" label
            if (sDeviceId != null && sDeviceId.equalsIgnoreCase(d.getId()))
            {
                name.setSingleLine(true);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)(name.getLayoutParams());
                // Placing the name LEFT_OF the current-device label makes the name end before the
                // label instead of running under it.
                lp.addRule(RelativeLayout.LEFT_OF, R.id.row_device_current_text);
                name.setLayoutParams(lp);

                // The label reads "(" + the localized current word + ")", and it is made visible
                // only on this phone's own row.
                current.setText("("+getResources().getString(R.string.current)+")");
                current.setVisibility(View.VISIBLE);
            }

            name.setText(d.getName());

            // The added date is formatted in the AVAILABLE_UNTIL style and shown after the
            // localized added label, e.g. the label, then ": ", then the formatted date.
            String sDate = TmnApplication.getFormattedDate(d.getAddedDateString(), DateFormatStyle.AVAILABLE_UNTIL);

            date.setText(_devicesList.getContext().getResources().getString(R.string.added) + ": " + sDate);

            _devicesList.addView(deviceRow);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Rows and their delete icons carry the same Device tag. The delete icon is the only ImageView
     * registered here, so an ImageView click deletes the device and any other click, from a row,
     * opens the device editor.
     */
    @Override
    public void onClick(View v)
    {
        Device d = (Device) v.getTag();

        if (v instanceof ImageView)
        {
            deleteDevice(d);
        }
        else
        {
            SettingsActivity activity = getSettingsActivity();
            if (activity != null && (!activity.isFinishing()))
                activity.displayDeviceEditor(d);
        }
    }

    /**
     * Called by the activity. It shows the delete icon on the rows that exist when it runs;
     * addDevice builds later rows without changing the icon.
     */
    public void switchToEditMode(SettingsActivity activity)
    {
        _editMode = true;
        activity.showEditMenuItem(false);
        activity.showCancelMenuItem(true);

        // Set the visibility for the deletion X icon.
        int numDevices = _devicesList.getChildCount();
        for (int i = 0; i < numDevices; i++)
        {
            RelativeLayout curDevice = (RelativeLayout) _devicesList.getChildAt(i);
            ImageView deleteBtn = (ImageView) curDevice.findViewById(R.id.row_delete_image);

            deleteBtn.setVisibility(View.VISIBLE);
            // The icon gets the row's Device tag because onClick reads the tag from the clicked
            // view itself.
            deleteBtn.setTag(curDevice.getTag());
            deleteBtn.setOnClickListener(this);
        }
    }

    /**
     * Hides the icons and restores the edit menu item. The icons keep their tags and listeners, so
     * switchToEditMode can show them again.
     */
    public void switchToViewMode(SettingsActivity activity)
    {
        _editMode = false;
        activity.showEditMenuItem(true);
        activity.showCancelMenuItem(false);

        // Set the visibility for the deletion X icon.
        int numDevices = _devicesList.getChildCount();
        for (int i = 0; i < numDevices; i++)
        {
            RelativeLayout curDevice = (RelativeLayout) _devicesList.getChildAt(i);
            ImageView deleteBtn = (ImageView) curDevice.findViewById(R.id.row_delete_image);

            deleteBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a rename made elsewhere. It finds the row by Device.equals on the row tag, then
     * updates both the shown name and the tagged Device, so a later click passes the new name to
     * the editor. It stops at the first match, and a device with no row is ignored.
     */
    public void updateDevice(Device d, String name)
    {
        int numDevices = _devicesList.getChildCount();
        for (int i = 0; i < numDevices; i++)
        {
            if (_devicesList.getChildAt(i).getTag().equals(d))
            {
                TextView nameText = (TextView) _devicesList.getChildAt(i).findViewById(
                        R.id.row_device_name);
                nameText.setText(name);

                // Reads the Device tag from the name view's parent and renames that object when
                // the tag is a Device.
                Object o = ((View) nameText.getParent()).getTag();
                if (o != null && o instanceof Device)
                {
                    Device dev = (Device) o;
                    dev.setName(name);
                }

                break;
            }
        }
    }

    /**
     * Auto-add and prompt are kept exclusive. Turning one on while the other is on unchecks the
     * other and sends both flags in one request. Example: prompt is on and the user turns auto-add
     * on, so the prompt switch is unchecked and sendAutoAddAndPromptWatchList(ON) posts
     * watchlist_auto_add 1 and prompt 0. The notify switch, or turning either switch off, posts
     * just that flag.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {


        if (buttonView.equals(_watchlistAutoAddSwitch))
        {
            if (isChecked)
            {
                if(_watchlistPromptSwitch.isChecked())
                {
                    // If Prompt boolean is turned on, turn it off.
                    _watchlistPromptSwitch.setChecked(false);
                    sendAutoAddAndPromptWatchList(ON);
                }
                else
                {
                    sendAutoAddToWatchList(ON);
                }
            }
            else
            {
                sendAutoAddToWatchList(OFF);

            }
        }
        else if (buttonView.equals(_watchlistNotifySwitch))
        {
            if (isChecked)
            {
                sendEmailNotifyForWatchList(ON);
            }
            else
            {
                sendEmailNotifyForWatchList(OFF);
            }
        }
        else if (buttonView.equals(_watchlistPromptSwitch))
        {
            if (isChecked)
            {
                if(_watchlistAutoAddSwitch.isChecked())
                {
                    // If auto-add boolean is turned on, turn it off.
                    _watchlistAutoAddSwitch.setChecked(false);
                    // OFF here means auto-add off, which sendAutoAddAndPromptWatchList pairs with
                    // prompt on.
                    sendAutoAddAndPromptWatchList(OFF);
                }
                else
                {
                    sendPromptWatchList(ON);
                }
            }
            else
            {
                sendPromptWatchList(OFF);
            }
        }
    }

    /**
     * Posts the full set of user settings, copying each value from the session's user and role and
     * replacing only watchlist_auto_add with onOff. It returns without posting if the account,
     * user or role is missing. The SETTINGS_UPDATE reply then replaces the session user.
     */
    private void sendAutoAddToWatchList(int onOff)
    {
        if (Session.getSharedInstance().getAccount() == null || Session.getSharedInstance().getAccount().getUser() == null || Session.getSharedInstance().getAccount().getCurrentRole() == null)
            return;

        APIPoster poster = new APIPoster(APIPosterType.SETTINGS_UPDATE, APIPoster.REQUEST_TYPE_POST);
        poster.setListener(this);

        ArrayList<Pair<String, String>> param = new ArrayList<Pair<String, String>>();
        Pair<String, String> p1;
        if(Session.getSharedInstance().getAccount().getUser().isParentalControlsEnabled())
        {
            p1 = new Pair<String, String>("parental_controls_enabled","1");
        }
        else
        {
            p1 = new Pair<String, String>("parental_controls_enabled","0");
        }
        Pair<String, String> p2 = new Pair<String, String>("watchlist_auto_add", (Integer.toString(onOff)));
        // playback_quality is left out when the user has none. The request then has eight pairs
        // instead of nine.
        Pair<String, String> p3 = Session.getSharedInstance().getAccount().getUser().getPlaybackQuality() == null ? null
                : new Pair<String, String>("playback_quality", Session.getSharedInstance().getAccount().getUser().getPlaybackQuality().getId());

        Pair<String, String> p4;
        if(Session.getSharedInstance().getAccount().getUser().getPlaybackConnectionWarning())
        {
            p4 = new Pair<String, String>("playback_connection_warning","1");
        }
        else
        {
            p4 = new Pair<String, String>("playback_connection_warning","0");
        }
        // playback_connection is sent as the user's own value, while the boolean flags become "1"
        // or "0".
        Pair<String, String> p5 = new Pair<String, String>("playback_connection", Session.getSharedInstance().getAccount().getUser().getPlaybackConnection());
        Pair<String, String> p6;
        if(Session.getSharedInstance().getAccount().getUser().isNotifyEmailEnabled())
        {
            p6 = new Pair<String, String>("notify_email","1");
        }
        else
        {
            p6 = new Pair<String, String>("notify_email","0");
        }

        Pair<String, String> p7;
        if(Session.getSharedInstance().getAccount().getUser().getPlaybackClosedCaptions())
        {
            p7 = new Pair<String, String>("playback_closed_captions","1");
        }
        else
        {
            p7 = new Pair<String, String>("playback_closed_captions","0");
        }
        Pair<String, String> p8;
        if(Session.getSharedInstance().getAccount().getCurrentRole().isMatureContentEnabled())
        {
            p8 = new Pair<String, String>("mature_content_enabled","1");
        }
        else
        {
            p8 = new Pair<String, String>("mature_content_enabled","0");
        }

        Pair<String, String> p9;
        if(Session.getSharedInstance().getAccount().getUser().isPromptToAddToWatchlist())
        {
            p9 = new Pair<String, String>("prompt_to_add_to_watchlist","1");
        }
        else
        {
            p9 = new Pair<String, String>("prompt_to_add_to_watchlist","0");
        }


        // Pairs are added in the order p1 to p9, and only p3 is optional.
        param.add(p1);
        param.add(p2);
        if (p3 != null)
            param.add(p3);
        param.add(p4);
        param.add(p5);
        param.add(p6);
        param.add(p7);
        param.add(p8);
        param.add(p9);

        poster.postToUrl("https://www.video-portal.example/api/user/multiple.json", param);
    }

    /**
     * Same full settings post as sendAutoAddToWatchList, but notify_email comes from onOff and
     * watchlist_auto_add is read from the session user.
     */
    private void sendEmailNotifyForWatchList(int onOff)
    {
        if (Session.getSharedInstance().getAccount() == null || Session.getSharedInstance().getAccount().getUser() == null || Session.getSharedInstance().getAccount().getCurrentRole() == null)
            return;

        APIPoster poster = new APIPoster(APIPosterType.SETTINGS_UPDATE, APIPoster.REQUEST_TYPE_POST);
        poster.setListener(this);

        ArrayList<Pair<String, String>> param = new ArrayList<Pair<String, String>>();
        Pair<String, String> p1;
        if(Session.getSharedInstance().getAccount().getUser().isParentalControlsEnabled())
        {
            p1 = new Pair<String, String>("parental_controls_enabled","1");
        }
        else
        {
            p1 = new Pair<String, String>("parental_controls_enabled","0");
        }


        Pair<String, String> p2;
        if(Session.getSharedInstance().getAccount().getUser().isWatchlistAutoAddEnabled())
        {
            p2 = new Pair<String, String>("watchlist_auto_add","1");
        }
        else
        {
            p2 = new Pair<String, String>("watchlist_auto_add","0");
        }
        Pair<String, String> p3 = Session.getSharedInstance().getAccount().getUser().getPlaybackQuality() == null ? null
                : new Pair<String, String>("playback_quality", Session.getSharedInstance().getAccount().getUser().getPlaybackQuality().getId());

        Pair<String, String> p4;
        if(Session.getSharedInstance().getAccount().getUser().getPlaybackConnectionWarning())
        {
            p4 = new Pair<String, String>("playback_connection_warning","1");
        }
        else
        {
            p4 = new Pair<String, String>("playback_connection_warning","0");
        }
        Pair<String, String> p5 = new Pair<String, String>("playback_connection", Session.getSharedInstance().getAccount().getUser().getPlaybackConnection());


        Pair<String, String> p6 = new Pair<String, String>("notify_email", (Integer.toString(onOff)));


        Pair<String, String> p7;
        if(Session.getSharedInstance().getAccount().getUser().getPlaybackClosedCaptions())
        {
            p7 = new Pair<String, String>("playback_closed_captions","1");
        }
        else
        {
            p7 = new Pair<String, String>("playback_closed_captions","0");
        }
        Pair<String, String> p8;
        if(Session.getSharedInstance().getAccount().getCurrentRole().isMatureContentEnabled())
        {
            p8 = new Pair<String, String>("mature_content_enabled","1");
        }
        else
        {
            p8 = new Pair<String, String>("mature_content_enabled","0");
        }

        Pair<String, String> p9;
        if(Session.getSharedInstance().getAccount().getUser().isPromptToAddToWatchlist())
        {
            p9 = new Pair<String, String>("prompt_to_add_to_watchlist","1");
        }
        else
        {
            p9 = new Pair<String, String>("prompt_to_add_to_watchlist","0");
        }


        param.add(p1);
        param.add(p2);
        if (p3 != null)
            param.add(p3);
        param.add(p4);
        param.add(p5);
        param.add(p6);
        param.add(p7);
        param.add(p8);
        param.add(p9);

        poster.postToUrl("https://www.video-portal.example/api/user/multiple.json", param);
    }

    /**
     * Same full settings post, but prompt_to_add_to_watchlist comes from onOff and every other
     * value comes from the session.
     */
    private void sendPromptWatchList(int onOff)
    {
        if (Session.getSharedInstance().getAccount() == null || Session.getSharedInstance().getAccount().getUser() == null || Session.getSharedInstance().getAccount().getCurrentRole() == null)
            return;

        APIPoster poster = new APIPoster(APIPosterType.SETTINGS_UPDATE, APIPoster.REQUEST_TYPE_POST);
        poster.setListener(this);

        ArrayList<Pair<String, String>> param = new ArrayList<Pair<String, String>>();
        Pair<String, String> p1;
        if (Session.getSharedInstance().getAccount().getUser().isParentalControlsEnabled())
        {
            p1 = new Pair<String, String>("parental_controls_enabled", "1");
        }
        else
        {
            p1 = new Pair<String, String>("parental_controls_enabled", "0");
        }
        Pair<String, String> p2;
        if (Session.getSharedInstance().getAccount().getUser().isWatchlistAutoAddEnabled())
        {
            p2 = new Pair<String, String>("watchlist_auto_add", "1");
        }
        else
        {
            p2 = new Pair<String, String>("watchlist_auto_add", "0");
        }
        Pair<String, String> p3 = Session.getSharedInstance().getAccount().getUser().getPlaybackQuality() == null ? null
                : new Pair<String, String>("playback_quality", Session.getSharedInstance().getAccount().getUser().getPlaybackQuality().getId());
        Pair<String, String> p4;
        if (Session.getSharedInstance().getAccount().getUser().getPlaybackConnectionWarning())
        {
            p4 = new Pair<String, String>("playback_connection_warning", "1");
        }
        else
        {
            p4 = new Pair<String, String>("playback_connection_warning", "0");
        }
        Pair<String, String> p5 = new Pair<String, String>("playback_connection", Session.getSharedInstance().getAccount().getUser().getPlaybackConnection());
        Pair<String, String> p6;
        if (Session.getSharedInstance().getAccount().getUser().isNotifyEmailEnabled())
        {
            p6 = new Pair<String, String>("notify_email", "1");
        }
        else
        {
            p6 = new Pair<String, String>("notify_email", "0");
        }
        Pair<String, String> p7;
        if (Session.getSharedInstance().getAccount().getUser().getPlaybackClosedCaptions())
        {
            p7 = new Pair<String, String>("playback_closed_captions", "1");
        }
        else
        {
            p7 = new Pair<String, String>("playback_closed_captions", "0");
        }
        Pair<String, String> p8;
        if (Session.getSharedInstance().getAccount().getCurrentRole().isMatureContentEnabled())
        {
            p8 = new Pair<String, String>("mature_content_enabled", "1");
        }
        else
        {
            p8 = new Pair<String, String>("mature_content_enabled", "0");
        }
        Pair<String, String> p9;

        p9 = new Pair<String, String>("prompt_to_add_to_watchlist", (Integer.toString(onOff)));


        param.add(p1);
        param.add(p2);
        if (p3 != null)
            param.add(p3);
        param.add(p4);
        param.add(p5);
        param.add(p6);
        param.add(p7);
        param.add(p8);
        param.add(p9);

        poster.postToUrl("https://www.video-portal.example/api/user/multiple.json", param);
    }

    /**
     * Sends watchlist_auto_add and prompt_to_add_to_watchlist as opposites in one request.
     * Example: ON gives auto-add "1" and prompt "0"; OFF gives "0" and "1". Unlike the other
     * senders, it checks only isLoggedIn, not whether the account, user and role are present.
     */
    public void sendAutoAddAndPromptWatchList(int autoAddOnOff)
    {


        if (Session.getSharedInstance().isLoggedIn() == false)
            return;

        APIPoster poster = new APIPoster(APIPosterType.SETTINGS_UPDATE, APIPoster.REQUEST_TYPE_POST);
        poster.setListener(this);

        ArrayList<Pair<String, String>> param = new ArrayList<Pair<String, String>>();
        Pair<String, String> p1;
        if (Session.getSharedInstance().getAccount().getUser().isParentalControlsEnabled())
            p1 = new Pair<String, String>("parental_controls_enabled", "1");
        else
            p1 = new Pair<String, String>("parental_controls_enabled", "0");

        Pair<String, String> p3 = Session.getSharedInstance().getAccount().getUser().getPlaybackQuality() == null ? null
                : new Pair<String, String>("playback_quality", Session.getSharedInstance().getAccount().getUser().getPlaybackQuality().getId());
        Pair<String, String> p4;
        if (Session.getSharedInstance().getAccount().getUser().getPlaybackConnectionWarning())
            p4 = new Pair<String, String>("playback_connection_warning", "1");
        else
            p4 = new Pair<String, String>("playback_connection_warning", "0");

        Pair<String, String> p5 = new Pair<String, String>("playback_connection", Session.getSharedInstance().getAccount().getUser().getPlaybackConnection());
        Pair<String, String> p6;
        if (Session.getSharedInstance().getAccount().getUser().isNotifyEmailEnabled())
            p6 = new Pair<String, String>("notify_email", "1");
        else
            p6 = new Pair<String, String>("notify_email", "0");
        Pair<String, String> p7;
        if (Session.getSharedInstance().getAccount().getUser().getPlaybackClosedCaptions())
            p7 = new Pair<String, String>("playback_closed_captions", "1");
        else
            p7 = new Pair<String, String>("playback_closed_captions", "0");

        Pair<String, String> p8;
        if (Session.getSharedInstance().getAccount().getCurrentRole().isMatureContentEnabled())
            p8 = new Pair<String, String>("mature_content_enabled", "1");
        else
            p8 = new Pair<String, String>("mature_content_enabled", "0");


        param.add(p1);
        if (p3 != null)
            param.add(p3);
        param.add(p4);
        param.add(p5);
        param.add(p6);
        param.add(p7);
        param.add(p8);

        // These two pairs are added last, after the shared settings.
        Pair<String, String> p = new Pair<String, String>("watchlist_auto_add", Integer.toString(autoAddOnOff));
        Pair<String, String> p2 = new Pair<String, String>("prompt_to_add_to_watchlist", Integer.toString(autoAddOnOff == ON ? OFF : ON));

        param.add(p);
        param.add(p2);

        poster.postToUrl("https://www.video-portal.example/api/user/multiple.json", param);
    }

    /**
     * Posts the removal with the device id as both the request parameter and the poster's extra;
     * onPostResponse compares that extra to this phone's device id. The row is removed right away
     * without waiting for the reply, and a failed reply reloads the list. A null device does
     * nothing.
     */
    private void deleteDevice(Device d)
    {
        if (d != null)
        {
            ArrayList<Pair<String, String>> param = new ArrayList<Pair<String, String>>();
            Pair<String, String> nParam = new Pair<String, String>("device_id", d.getId());

            param.add(nParam);

            APIPoster installPoster = new APIPoster(APIPosterType.REMOVE_DEVICE, APIPoster.REQUEST_TYPE_POST);
            installPoster.setListener(this);
            installPoster.setExtra(d.getId());
            installPoster.postToUrl("https://www.video-portal.example/api/device/remove.json",
                    param);

            removeDeviceFromList(d);
        }
    }

    /**
     * Removes only the first row whose Device tag equals d. The break also stops the loop before
     * it reads past the now smaller child count.
     */
    private void removeDeviceFromList(Device d)
    {
        if (d != null)
        {
            int numDevices = _devicesList.getChildCount();
            for (int i = 0; i < numDevices; i++)
            {
                if (_devicesList.getChildAt(i).getTag().equals(d))
                {
                    _devicesList.removeViewAt(i);
                    break;
                }
            }
        }
    }

    /**
     * Called by the activity when the email changes. The text is set before the activity check, so
     * it updates even while detached; the resource-based texts need an attached activity. A null
     * or empty email shows the none string and the add-email prompt, and any other email shows the
     * subscription text and hides the prompt.
     */
    public void setCurrentEmail(String email)
    {
        _currentEmailTextView.setText(email);
        if (getActivity() != null)
        {
            if (email == null || email.equalsIgnoreCase(""))
            {
                _currentEmailTextView.setText(getResources().getString(R.string.none));
                _optInText.setText(getResources().getString(R.string.to_get_exciting_updates));
                mAddYourEmailMsg.setVisibility(View.VISIBLE);

            }
            else
            {
                _optInText.setText(getResources().getString(R.string.your_email_subscription));
                mAddYourEmailMsg.setVisibility(View.GONE);
            }

        }
    }
}
