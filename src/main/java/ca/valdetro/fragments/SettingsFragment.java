/*
 * Builds the settings menu as a list of strings whose entries depend on login and admin state from
 * Session, and maps taps to actions by list position. init fills the list and adds a version
 * footer once; it runs on view creation, on every resume and from reDisplayOptions. onItemClick
 * decodes positions with the _loggedIn and _isAdmin flags saved by the last init, so the two must
 * agree on the order of entries. Account, preference and parental-control entries go to
 * SettingsActivity, text pages open through the host's LoadUrlController, and sign-out ends the
 * session and finishes the activity.
 */
package ca.valdetro.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.activities.ProfileChooserActivity;
import ca.valdetro.activities.SettingsActivity;
import ca.valdetro.analytics.TMNTrackingHelper;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.interfaces.FragmentAlertDialogCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SettingsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Login and admin state saved at the last init; onItemClick reads them to decode positions in
	 * the list that init built.
	 */
	private boolean _loggedIn = false;
	private boolean _isAdmin = false;
	private ListView _settingsOptionsList;
	/**
	 * Root view kept so onResume and reDisplayOptions can rebuild the list; null until
	 * onCreateView.
	 */
	private View _view;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof SettingsActivity))
			throw new IllegalStateException("Activity must be SettingsActivity");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_settings, container, false);
		_view = v;
		return v;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		init(view);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (_view != null) {
			// Rebuilds the list on each resume so it reflects logins, logouts or profile changes
			// made elsewhere.
			init(_view);
		}
	}

	private void init(final View view) {
		final Activity activity = getActivity();
		// A missing or finishing activity leaves the list as it was.
		if (activity == null || activity.isFinishing())
			return;

		_settingsOptionsList = (ListView) view.findViewById(R.id.settings_options_list);
		_settingsOptionsList.setOnItemClickListener(this);

		final Resources resources = getResources();
		final Context context = _settingsOptionsList.getContext();

		// Because init runs again on each resume, the footer count guard keeps the list from
		// getting a second version footer. The footer is added before setAdapter, which older
		// Android versions require.
		if (_settingsOptionsList.getFooterViewsCount() == 0 && context != null && resources != null) {
			// add footer with version number
			final TextView versionFooter = new TextView(context);

			versionFooter.setPadding(0, TmnApplication.convertDip2Pixels(context, 20), 0, TmnApplication.convertDip2Pixels(context, 20));
			versionFooter.setGravity(Gravity.CENTER_HORIZONTAL);
			versionFooter.setText(resources.getString(R.string.app_name) + " v." + resources.getString(R.string.app_version));

			// add it
			_settingsOptionsList.addFooterView(versionFooter);
			_settingsOptionsList.setFooterDividersEnabled(false); // removes the extra footer divider
		}

		_loggedIn = Session.getSharedInstance().isLoggedIn();
		_isAdmin = Session.getSharedInstance().isAdmin();

		// populate list
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_list_item_1);
		// Admin order: account info, preferences, parental controls, then the five text entries,
		// then switch profile if parental controls are on, then sign out. Logged-in non-admins get
		// only preferences before the text entries, and logged-out users start at terms of use.
		if (_loggedIn && _isAdmin) {
			adapter.add(resources.getString(R.string.settings_account_info));
			adapter.add(resources.getString(R.string.settings_preferences));
			adapter.add(resources.getString(R.string.settings_parental_controls));
		} else {
			if (_loggedIn) {
				adapter.add(resources.getString(R.string.settings_preferences));
			}
		}
		adapter.add(resources.getString(R.string.settings_terms_of_use));
		adapter.add(resources.getString(R.string.settings_privacy_policy));
		adapter.add(resources.getString(R.string.settings_about_us));
		adapter.add(resources.getString(R.string.settings_faq));
		adapter.add(resources.getString(R.string.settings_contact_us));
		if (_loggedIn) {
			if (Session.getSharedInstance().getAccount().getUser().isParentalControlsEnabled()) {
				adapter.add(resources.getString(R.string.switch_profile));
			}
			adapter.add(resources.getString(R.string.signout));
		}
		_settingsOptionsList.setAdapter(adapter);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, int position, final long id) {
		final Activity act = getActivity();
		if (act == null || act.isFinishing())
			return;
		// If the host does not implement LoadUrlController, every tap is ignored, including those
		// that do not load a URL.
		if (!(act instanceof LoadUrlController))
			return;

		final LoadUrlController urlLoader = (LoadUrlController) act;

		// Admin positions, with parental controls on: 0 account, 1 preferences, 2 parental
		// controls, 3 to 7 the text pages, 8 switch profile, 9 sign out. With parental controls
		// off, position 8 is sign out and 9 does nothing.
		if (_loggedIn && _isAdmin) {
			switch (position) {
				case 0: {
					// Account Info
					final Activity activity = getActivity();
					if (activity != null && !activity.isFinishing() && activity instanceof SettingsActivity) {
						final SettingsActivity settingsActivity = (SettingsActivity) activity;

						settingsActivity.setActionBarTitleString(getResources().getString(R.string.settings_account_info));
						displayAccountInfo(settingsActivity);
						TMNTrackingHelper.trackEachPageView("Paramètres", "Mon compte", null);
					}
					break;
				}
				case 1:
					// Preferences
					final Activity activity = getActivity();
					if (activity != null && !activity.isFinishing() && activity instanceof SettingsActivity) {
						final SettingsActivity settingsActivity = (SettingsActivity) activity;

						displayPreferences(settingsActivity);
						settingsActivity.setActionBarTitleString(getResources().getString(R.string.settings_preferences));
						TMNTrackingHelper.trackEachPageView("Paramètres", "Préférences", null);
					}
					break;
				case 2: {
					// Parental Controls
					final Activity activity2 = getActivity();
					if (activity2 != null && !activity2.isFinishing() && activity2 instanceof SettingsActivity) {
						final SettingsActivity settingsActivity2 = (SettingsActivity) activity2;

						displayParentalControls(settingsActivity2);
						settingsActivity2.setActionBarTitleString(getResources().getString(R.string.settings_parental_controls));
						TMNTrackingHelper.trackEachPageView("Paramètres", "Contrôle parental", null);
					}
					break;
				}
				case 3:
					// Terms of Use
					urlLoader.loadUrl("http://www.tv-app.example/api/textcopy/conditions-dutilisation", getResources().getString(R.string.terms_of_use_title));
					TMNTrackingHelper.trackEachPageView("Paramètres", "Conditions d’utilisation", null);
					break;
				case 4:
					// Privacy Policy
					urlLoader.loadUrl("http://www.tv-app.example/api/textcopy/politique-de-confidentialite", getResources().getString(R.string.privacy_policy_title));
					TMNTrackingHelper.trackEachPageView("Paramètres", "Politique de confidentialité", null);
					break;
				case 5:
					// About Us
					urlLoader.loadUrl("http://www.tv-app.example/api/textcopy/about", getResources().getString(R.string.about_us_title));
					TMNTrackingHelper.trackEachPageView("Paramètres", "À propos de Super Écran GO", null);
					break;
				case 6:
					// FAQ
					urlLoader.loadUrl("http://www.tv-app.example/api/textcopy/faq/faq", getResources().getString(R.string.faq_title));
					TMNTrackingHelper.trackEachPageView("Paramètres", "FAQ", null);
					break;
				case 7:
					// Contact Us
					String url = "";
					try {
						// Build.MODEL is URL-encoded so spaces or symbols in the model name cannot
						// break the query string; if UTF-8 is unavailable "Unknown" is sent.
						url = URLEncoder.encode(Build.MODEL, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						url = "Unknown";
					}
					urlLoader.loadUrl("http://www.tv-app.example/api/contact-us/" + "?deviceModel=" + url + "&appVersion=" + getResources().getString(R.string.app_version), getResources().getString(R.string.contact_us_title));
					TMNTrackingHelper.trackEachPageView("Paramètres", "Communiquez avec nous", null);
					break;
				case 8:
					// Switch Profile / Sign Out
					if (Session.getSharedInstance().isLoggedIn()) {
						// Here position 8 is switch profile when parental controls are on;
						// otherwise it is sign out, which asks for confirmation in a dialog.
						if (Session.getSharedInstance().getAccount().getUser().isParentalControlsEnabled()) {
							displayProfileSwitcher();
						} else {
							final AlertDialogFragment dialog = new AlertDialogFragment();
							dialog.setTitle(R.string.signout);
							dialog.setType(AlertDialogFragment.TYPE_OK_CANCEL);
							dialog.setMessage(R.string.signout_continue);
							dialog.setCallback(new FragmentAlertDialogCallback() {
								@Override
								public void doPositiveClick() {
									Session.getSharedInstance().logout();
									SettingsFragment.this.getActivity().finish();
								}

								@Override
								public void doNegativeClick() {
									dialog.dismiss();
								}
							});
							dialog.show(getActivity().getFragmentManager(), "LOGOUT_DIALOG");
						}
					}
					break;
				case 9:
					// Sign Out
					if (Session.getSharedInstance().isLoggedIn()) {
						// Position 9 exists only when parental controls are on; it asks for
						// confirmation before signing out.
						if (Session.getSharedInstance().getAccount().getUser().isParentalControlsEnabled()) {
							final AlertDialogFragment dialog = new AlertDialogFragment();
							dialog.setTitle(R.string.signout);
							dialog.setType(AlertDialogFragment.TYPE_OK_CANCEL);
							dialog.setMessage(R.string.signout_continue);
							dialog.setCallback(new FragmentAlertDialogCallback() {
								@Override
								public void doPositiveClick() {
									Session.getSharedInstance().logout();
									SettingsFragment.this.getActivity().finish();
								}

								@Override
								public void doNegativeClick() {
									dialog.dismiss();
								}
							});
							dialog.show(getActivity().getFragmentManager(), "LOGOUT_DIALOG");
						}
					}
					break;
			}
		} else {
			final Activity activity2 = getActivity();
			if (activity2 != null && !activity2.isFinishing() && activity2 instanceof SettingsActivity) {
				final SettingsActivity settingsActivity2 = (SettingsActivity) activity2;
				// without a login the preferences entry is missing, so shift the index
				if (!_loggedIn) {
					// Logged out, the list starts at terms of use, so adding 1 lines positions up
					// with the logged-in non-admin layout; a tap on terms of use at position 0
					// becomes case 1.
					position += 1;
				}
				// The version footer also sits at a position: logged out it is position 5, which
				// becomes 6, and case 6 does nothing when no one is logged in.
				switch (position) {
					case 0:
						displayPreferences(settingsActivity2);
						settingsActivity2.setActionBarTitleString(getResources().getString(R.string.settings_preferences));
						TMNTrackingHelper.trackEachPageView("Paramètres", "Préférences", null);
						break;
					case 1:
						// Terms of Use
						urlLoader.loadUrl("http://www.tv-app.example/api/textcopy/conditions-dutilisation", getResources().getString(R.string.terms_of_use_title));
						TMNTrackingHelper.trackEachPageView("Paramètres", "Conditions d’utilisation", null);
						break;
					case 2:
						// Privacy Policy
						urlLoader.loadUrl("http://www.tv-app.example/api/textcopy/politique-de-confidentialite", getResources().getString(R.string.privacy_policy_title));
						TMNTrackingHelper.trackEachPageView("Paramètres", "Politique de confidentialité", null);
						break;
					case 3:
						// About Us
						urlLoader.loadUrl("http://www.tv-app.example/api/textcopy/about", getResources().getString(R.string.about_us_title));
						TMNTrackingHelper.trackEachPageView("Paramètres", "À propos de Super Écran GO", null);
						break;
					case 4:
						// FAQ
						urlLoader.loadUrl("http://www.tv-app.example/api/textcopy/faq/faq", getResources().getString(R.string.faq_title));
						TMNTrackingHelper.trackEachPageView("Paramètres", "FAQ", null);
						break;
					case 5:
						// Contact Us
						urlLoader.loadUrl("http://www.tv-app.example/api/contact-us/", getResources().getString(R.string.contact_us_title));
						TMNTrackingHelper.trackEachPageView("Paramètres", "Communiquez avec nous", null);
						break;
					case 6:
						// Switch Profiles / Logout
						if (Session.getSharedInstance().isLoggedIn()) {
							// Position 6 is switch profile when parental controls are on,
							// otherwise sign out, which here happens at once with no confirmation
							// dialog.
							if (Session.getSharedInstance().getAccount().getUser().isParentalControlsEnabled()) {
								displayProfileSwitcher();
							} else {
								Session.getSharedInstance().logout();
								getActivity().finish();
							}
						}
						break;
					case 7:
						// Logout
						if (Session.getSharedInstance().isLoggedIn() && Session.getSharedInstance().getAccount().getUser().isParentalControlsEnabled()) {
							Session.getSharedInstance().logout();
							getActivity().finish();
						}
						break;
				}
			}
		}
	}

	private void displayAccountInfo(final SettingsActivity activity) {
		activity.displayAccountInfo();
	}

	private void displayPreferences(final SettingsActivity activity) {
		activity.displayPreferences();
	}

	private void displayParentalControls(final SettingsActivity activity) {
		activity.displayParentalControls();
	}

	private void displayProfileSwitcher() {
		// Opens ProfileChooserActivity with the application context as the source.
		final Intent i = new Intent(getTmnApplication(), ProfileChooserActivity.class);
		startActivity(i);
	}

	/**
	 * Rebuilds the list after session state changes; needs onCreateView to have run, since init
	 * looks up the list in _view.
	 */
	public void reDisplayOptions() {
		init(_view);
	}

	/**
	 * Implemented by the host activity to open a text or contact page by URL with a title.
	 */
	public interface LoadUrlController {
		public void loadUrl(final String url, final String title);
	}
}
