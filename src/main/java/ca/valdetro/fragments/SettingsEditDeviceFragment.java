/*
 * Renames one device from inside SettingsActivity. The device comes in through setDevice, which
 * may run before or after the view exists; onViewCreated, onResume and displayDevice each fill the
 * name field once both are present. An Enter key-up in the field checks the new name and posts a
 * DEVICE_UPDATE with the device id and the trimmed name. onPostResponse then reports a status 200
 * to the host or puts the stored name back in the field.
 */
package ca.valdetro.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import ca.valdetro.R;
import ca.valdetro.activities.SettingsActivity;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.network.APIPoster;
import ca.valdetro.objects.auth.Device;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsEditDeviceFragment extends BaseFragment implements View.OnKeyListener, APIPosterListener {
    public static final String TAG = SettingsEditDeviceFragment.class.getSimpleName();

    private SettingsActivity _activity;

    private EditText _deviceNameEditText;
    /**
     * Set only through setDevice. onKey reads its name and id, and a failed update restores its
     * name into the field.
     */
    private Device _device;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof SettingsActivity)) {
            throw new IllegalStateException("Activity must be SettingsActivity");
        }

        _activity = (SettingsActivity) activity;
        _activity.showEditMenuItem(false);
        _activity.showCancelMenuItem(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.settings_edit_device, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _deviceNameEditText = (EditText) view.findViewById(R.id.edit_device_name_input);
        _deviceNameEditText.setOnKeyListener(this);

        // This covers a device set before the view existed, since displayDevice skipped it then.
        if (_device != null && _device.getName() != null) {
            _deviceNameEditText.setText(_device.getName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fills the field again on each resume, which overwrites any unsaved edit with the
        // device's stored name.
        displayDevice();
    }

    /**
     * Safe to call before the view exists: displayDevice does nothing until the field is bound,
     * and onViewCreated or onResume fill it later.
     */
    public void setDevice(Device device) {
        _device = device;
        displayDevice();
    }

    private void displayDevice() {
        if (_device != null && _deviceNameEditText != null) {
            _deviceNameEditText.setText(_device.getName());
        }
    }

    /**
     * Returns true only for an Enter key-up, and consumes it whether or not a request is sent. All
     * other events, including the Enter key-down, return false so the field handles them normally.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean success = true;

        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
            if (_deviceNameEditText.getText().toString().equals("")) {
                _deviceNameEditText.setError(_deviceNameEditText.getContext().getResources().getString(R.string.enter_device_name));
            } else if (_device.getName() == null || !_deviceNameEditText.getText().toString().toLowerCase().equals(_device.getName().toLowerCase())) {

                // The trimmed text must be at least 3 characters long. For example, " TV " trims
                // to "TV", which has length 2 and only shows a toast.
                if (_deviceNameEditText.getText().toString().trim().length() < 3) {
                    Toast.makeText(_deviceNameEditText.getContext(),
                            _deviceNameEditText.getContext().getResources().getString(R.string.device_rename_error_length),
                            Toast.LENGTH_SHORT).show();
                } else {
                    APIPoster poster = new APIPoster(APIPosterType.DEVICE_UPDATE, APIPoster.REQUEST_TYPE_POST);
                    poster.setListener(this);

                    ArrayList<Pair<String, String>> params = new ArrayList<>();
                    Pair<String, String> deviceId = new Pair<>("device_id", _device.getId());
                    Pair<String, String> name = new Pair<>("name", _deviceNameEditText.getText().toString().trim());

                    params.add(deviceId);
                    params.add(name);

                    // The request runs asynchronously, and its reply comes to onPostResponse with
                    // type DEVICE_UPDATE.
                    poster.postToUrl("https://www.tvapp.example/api/device/update.json", params);
                }
            }
        } else {
            success = false;
        }

        return success;
    }

    @Override
    public void onPostResponse(APIPosterType type, Object jObj, String extra, int statusCode) {
        // 6: the session is no longer authorized
        if (statusCode == APIPoster.STATUS_NOT_AUTHORIZED) {
            handleTMNNotAuthorized();
            return;
        }

        // A null body is ignored, but only after the not-authorized case has been handled.
        if (jObj == null) { return; }

        if (type == APIPosterType.DEVICE_UPDATE) {
            JSONObject jObject = (JSONObject) jObj;

            // With no status_code nothing happens. A 200 passes the trimmed field text to the host; any
            // other code puts the stored name back in the field.
            if (!jObject.isNull("status_code")) {
                try {
                    if (jObject.getInt("status_code") == 200) {
                        _activity.onDeviceUpdated(_device, _deviceNameEditText.getText().toString().trim());
                    } else {
                        _deviceNameEditText.setText(_device.getName());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
