/*
 * Lists the signed-in user's roles and switches the session to the role the user taps, after the
 * server checks a PIN. A tap stores the row's role in _chosenRole and opens PINActivity. The PIN
 * that comes back is posted by switchRole with the role id and device id. onPostResponse then does
 * one of three things: it reopens the PIN screen flagged as wrong, shows an invalid-PIN dialog, or
 * saves the returned cookies, switches the session profile and closes the activity.
 */
package ca.valdetro.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.activities.PINActivity;
import ca.valdetro.activities.ProfileChooserActivity;
import ca.valdetro.analytics.TMNTrackingHelper;
import ca.valdetro.app.Session;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.interfaces.FragmentAlertDialogCallback;
import ca.valdetro.models.AuthenticateRoleModel;
import ca.valdetro.network.APIPoster;
import ca.valdetro.objects.auth.Role;
import ca.valdetro.objects.auth.User;

import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileChooserFragment extends BaseFragment implements View.OnClickListener, APIPosterListener, FragmentAlertDialogCallback {
	
	private static final String BUNDLE_CHOSEN_ROLE = "chosen_role";
	public static final String TAG = ProfileChooserFragment.class.getSimpleName();
    
	private LinearLayout _profilesList;
    private ProfileChooserActivity _activity;
    private LayoutInflater _layoutInflater;
    private RelativeLayout _progressBar;
    
    private User _user;
    private boolean _showCurrentRole;
	/**
	 * The role picked by the last tap; it is kept in saved state so it survives until the PIN
	 * result arrives.
	 */
	private Role _chosenRole = null;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        if (!(activity instanceof ProfileChooserActivity)) {
        	throw new IllegalStateException("Activity must be ProfileChooserActivity");
        }
        
        _activity = (ProfileChooserActivity) activity;
        // The current-role marker flag and the user are read once at attach; loadProfilesList
        // reads the user again from the session.
        _showCurrentRole = _activity.isShowingCurrentRole();
        _user = Session.getSharedInstance().getAccount().getUser();
        _layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
        
    	final View view = inflater.inflate(R.layout.fragment_profile_chooser, container, false);
    	
    	return view;
    }
    
    @Override
    public void onViewCreated (View view, Bundle savedInstanceState){
    	super.onViewCreated(view, savedInstanceState);
    	
    	_profilesList = (LinearLayout) view.findViewById(R.id.profile_chooser_list);
    	_progressBar = (RelativeLayout) view.findViewById(R.id.chooser_progress_bar);
    	
    	loadProfilesList();
    	
    	TMNTrackingHelper.trackEachPageView("Param\u00e8tres", "Mon compte", null);
    	
    	// Restored after the list is built, so a recreated fragment still knows which role the
    	// pending PIN result belongs to.
    	if (savedInstanceState != null) {
    		_chosenRole = (Role) savedInstanceState.getSerializable(BUNDLE_CHOSEN_ROLE);
    	}
    }
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putSerializable(BUNDLE_CHOSEN_ROLE, _chosenRole);
	}
    
    private void loadProfilesList(){
    	// Nothing is listed when the session is logged out. A logged-in session without a user
    	// closes the activity, and a null role list leaves the list empty.
    	if (Session.getSharedInstance().isLoggedIn()) {
			_user = Session.getSharedInstance().getAccount().getUser();
			
			if (_user == null) {
				getActivity().finish();
			} else {
				ArrayList<Role> roles = _user.getUserRoles();
				
				if(roles != null){
					//Iterate through each role
					Iterator<Role> it = roles.iterator();
					Role curRole;
					Role activeRole = Session.getSharedInstance().getAccount().getCurrentRole();
					
					while(it.hasNext()){
						curRole = it.next();
						
						// Roles whose type id is "SE" get no row; every other role gets a row
						// tagged with its Role, so onClick can recover it.
						if (!curRole.getRoleType().getId().equals("SE")) {
							LinearLayout newRole = (LinearLayout) _layoutInflater.inflate(R.layout.row_role, _profilesList, false);
							newRole.setClickable(true);
							newRole.setTag(curRole);
							newRole.setOnClickListener(this);
							
							TextView nameText = (TextView) newRole.findViewById(R.id.row_role_name);
							TextView levelText = (TextView) newRole.findViewById(R.id.row_role_level);
							
							String levelTextStr;
							
							// Ids are compared as int values rather than boxed objects. The active
							// role, when the marker is wanted, shows the current string in
							// parentheses and then the max rating name, for example "(<current>)
							// N/A" with no rating; other rows show just the rating name or "N/A".
							if (activeRole.getId().intValue() == curRole.getId().intValue() && _showCurrentRole) {
									levelTextStr = "(" + this.getResources().getString(R.string.current) + ") "
											+ (curRole.getMaxRating() != null ? curRole.getMaxRating().getNameString() : "N/A");
							} else {
								if (curRole.getMaxRating() != null) {
									levelTextStr = curRole.getMaxRating().getNameString();
								} else {
									levelTextStr = "N/A";
								}
							}
							
							nameText.setText(curRole.getName());
							levelText.setText(levelTextStr);
							
							_profilesList.addView(newRole);
						}
					}
				}
			}
		}
    }
    
	@Override
	public void onClick(View v) {
		_chosenRole = (Role) v.getTag();
		
		startPinActivity(false);
	}
	
	private void startPinActivity(Boolean wasWrongPin) {
		Activity activity = this.getActivity();
		
		// A detached or finishing fragment does not open the PIN screen.
		if (activity != null && !activity.isFinishing()) {
			Intent i = new Intent(activity, PINActivity.class);
			// Request code 0 matches the check in onActivityResult. The extras ask for a forgot
			// button and say whether to show the wrong-PIN notice.
			i.putExtra("type", 0);
			i.putExtra("hasForgot", true);
			i.putExtra("wasWrongPin", wasWrongPin);
			startActivityForResult(i, 0);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			// A cancelled result or missing data leaves the chosen role and the list unchanged.
			if (resultCode == Activity.RESULT_OK && data != null) {
				String pin = data.getStringExtra("pin");
				
				switchRole(pin);
			}
		}
	}
	
	private void switchRole(String pinString) {
		// Needs a non-empty PIN and a chosen role with an id; otherwise no request is made.
		if ((pinString != null && !pinString.equals("")) && (_chosenRole != null && _chosenRole.getId() != null)) {
			final APIPoster poster = new APIPoster(APIPosterType.AUTHENTICATE_ROLE, APIPoster.REQUEST_TYPE_POST);
			poster.setListener(this);
			poster.setCookie(Session.getSharedInstance().getValdeTroCookie());
			
			ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
			Pair<String, String> pin = new Pair<String, String>("pin", pinString);
			Pair<String, String> roleId = new Pair<String, String>("role_id", Integer.toString(_chosenRole.getId()));
			Pair<String, String> deviceId = new Pair<String, String>("device_id", Session.getSharedInstance().getDeviceId());
			params.add(pin);
			params.add(roleId);
			params.add(deviceId);
			
			poster.postToUrl("https://www.app.example/api/role/authenticate", params);
			
			// The progress bar is hidden again in onPostResponse, also when the PIN screen is reopened.
			_progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onPostResponse(final APIPosterType type, final Object jsonObject, final String extra, final int status) {
		// This check comes before the type check, so a not-authorized status on any response type
		// reopens the PIN screen with the wrong-PIN notice.
		if (status == APIPoster.STATUS_NOT_AUTHORIZED) {
			_progressBar.setVisibility(View.GONE);
			startPinActivity(true);
		} else if (type == APIPosterType.AUTHENTICATE_ROLE) {
			_progressBar.setVisibility(View.GONE);
			
			// A missing body or a null status_code ends handling here, with the progress bar
			// already hidden.
			if(jsonObject != null && !((JSONObject) jsonObject).isNull("status_code")){
				try {
					JSONObject jObject = (JSONObject) jsonObject;
					final int statusCode = jObject.getInt("status_code");
					
					// The status_code in the body decides the outcome. 401 shows the invalid-PIN
					// dialog and stays on this screen, 200 completes the switch, and other codes
					// do nothing further.
					if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
						Activity activity = this.getActivity();

						if (activity != null && !activity.isFinishing()) {
							AlertDialogFragment next = new AlertDialogFragment();
							next.setTitle(R.string.error);
							next.setMessage(R.string.invalid_pin_long);
							next.setType(AlertDialogFragment.TYPE_OK);
							next.show(_activity.getFragmentManager(), "ERROR_DIALOG");
						}
					} else if (statusCode == HttpURLConnection.HTTP_OK) {
						List<HttpCookie> cookies = APIPoster.getCookies();
						
						Iterator<HttpCookie> iterator = cookies.iterator();
						HttpCookie cur;
						while (iterator.hasNext()) {
							cur = iterator.next();
							
							// Only the user and role cookies are kept, each stored as "name=value"
							// with the name matched ignoring case.
							if (cur.getName().equalsIgnoreCase("TMNGOUSER")) {
								Session.getSharedInstance().setValdeTroUserCookie(cur.getName() + "=" + cur.getValue());
							} else if (cur.getName().equalsIgnoreCase("TMNGOROLE")) {
								Session.getSharedInstance().setValdeTroRoleCookie(cur.getName() + "=" + cur.getValue());
							}
						}
						
						AuthenticateRoleModel model = new AuthenticateRoleModel((JSONObject) jsonObject);
						
						// The profile is switched only while the session is logged in, but
						// tracking and closing happen either way.
						if (Session.getSharedInstance().isLoggedIn()) {
							Session.getSharedInstance().switchProfile(model.getUser(), model.getRole(), model.getDevice());
						}
						TMNTrackingHelper.trackSwitchProfile();
						_activity.finish();
					}
				} catch (JSONException e){
					// A malformed body is logged and the screen stays open.
					Log.e(TAG, "Error Authenticating Role");
					e.printStackTrace();
				}
			}
		}
	}
}
