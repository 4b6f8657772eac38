/*
 * Runs the settings screen in two layouts: on a phone, an options list fragment from the layout
 * opens detail screens stacked over it, and on a tablet, a drawer list on the left selects the
 * detail screen shown beside it. Each detail screen is a lazily created fragment held in a field
 * and pushed with addToBackStack, so back, home and the done callbacks leave one screen by popping
 * the top back-stack entry. The removal order always tries child editors before top-level screens.
 * Four flags decide which action bar items show, and onCreateOptionsMenu reads them after every
 * invalidate. The activity registers with the shared session and closes itself on login or profile
 * change.
 */
package ca.valdetro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.adapters.MasterDetailAdapter;
import ca.valdetro.analytics.TMNTrackingHelper;
import ca.valdetro.app.Session;
import ca.valdetro.fragments.AlertDialogFragment;
import ca.valdetro.fragments.SettingsAccountInfoFragment;
import ca.valdetro.fragments.SettingsAddParentalControlsFragment;
import ca.valdetro.fragments.SettingsConfigureEmailFragment;
import ca.valdetro.fragments.SettingsEditDeviceFragment;
import ca.valdetro.fragments.SettingsEditRoleFragment;
import ca.valdetro.fragments.SettingsFragment;
import ca.valdetro.fragments.SettingsParentalControlsFragment;
import ca.valdetro.fragments.SettingsPreferencesFragment;
import ca.valdetro.fragments.SettingsWebViewFragment;
import ca.valdetro.interfaces.ActionBarController;
import ca.valdetro.interfaces.FragmentAlertDialogCallback;
import ca.valdetro.interfaces.SessionListener;
import ca.valdetro.objects.MasterDetailItem;
import ca.valdetro.objects.auth.Device;
import ca.valdetro.objects.auth.Role;
import ca.valdetro.widgets.CustomDrawerLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SettingsActivity extends BaseFragmentActivity implements SettingsFragment.LoadUrlController, ActionBarController, SessionListener, AdapterView.OnItemClickListener
{

	public static final String TAG = SettingsActivity.class.getSimpleName();
	/**
	 * True between onResume and onPause and false again once state is saved; removeFragment and
	 * the final back fallback check it so no back-stack change is tried after the fragment manager
	 * has saved its state.
	 */
	private boolean mIsActivityActive = true;
	private ActionBar _actionBar;

	/**
	 * Each screen fragment is created on first display and then reused, so isAdded() on these
	 * fields tells which screens are currently stacked.
	 */
	private SettingsAccountInfoFragment _accountInfoFragment;
	private SettingsConfigureEmailFragment _configureEmailFragment;
	private SettingsEditDeviceFragment _editDeviceFragment;
	private SettingsEditRoleFragment _editRoleFragment;
	/**
	 * Found in the layout only on a phone and left null on a tablet, where the drawer takes its
	 * place.
	 */
	private SettingsFragment _optionsListFragment;
	private SettingsPreferencesFragment _preferencesFragment;
	private SettingsParentalControlsFragment _parentalControlsFragment;
	private SettingsAddParentalControlsFragment _addParentalControlsFragment;
	private SettingsWebViewFragment _webViewFragment;

	/**
	 * Visibility flags read by onCreateOptionsMenu; changing one has effect only after
	 * invalidateOptionsMenu, which every setter below calls.
	 */
	private boolean _showEditMenuItem = false;
	private boolean _showCancelMenuItem = false;
	private boolean _showAddMenuItem = false;
	private boolean _showSaveMenuItem = false;
	/**
	 * Drawer views and toggle are assigned only in initTablet and stay null on a phone, which is
	 * why drawer code is guarded by an isPhone check.
	 */
	private CustomDrawerLayout _drawerLayout;
	private ListView _drawerList;
	private ActionBarDrawerToggle _drawerToggle;
	/**
	 * Handed empty to each new adapter; the actual entries arrive through the adapter's set call
	 * in loadMenuItems.
	 */
	private ArrayList<MasterDetailItem> _masterDetailsList;
	private MasterDetailAdapter _adapter;
	private LinearLayout _drawerView;


	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		_actionBar = getSupportActionBar();
		_actionBar.setTitle(getResources().getString(R.string.settings_title));
		_actionBar.setLogo(R.drawable.tmn_logo);
		_actionBar.setHomeButtonEnabled(true);
		_actionBar.setDisplayHomeAsUpEnabled(true);

		// A phone gets the web view fragment up front and the list fragment from the layout, while
		// a tablet builds the drawer and its entries.
		if (getTmnApplication().isPhone())
		{
			initPhone();
			_optionsListFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.settings_list_fragment);
		}
		else
		{
			initTablet();
		}

		// Paired with the removal in onDestroy so the session never calls back into a destroyed
		// activity.
		Session.getSharedInstance().addSessionListener(this);
	}


	@Override
	protected void onDestroy ()
	{
		super.onDestroy();
		Session.getSharedInstance().removeSessionListener(this);
	}


	private void initPhone ()
	{
		_webViewFragment = new SettingsWebViewFragment();
	}


	/**
	 * Wires the drawer toggle to the drawer, shows the app name and version if the layout has that
	 * text, fills the entries with nothing selected (-1), and opens the drawer so a tablet starts
	 * on the list.
	 */
	private void initTablet ()
	{
		_drawerList = (ListView) findViewById(R.id.list_left_drawer);
		_drawerLayout = (CustomDrawerLayout) findViewById(R.id.drawer_layout);
		_drawerView = (LinearLayout) findViewById(R.id.left_drawer);
		_drawerToggle = new ActionBarDrawerToggle(this, _drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close)
		{
			@Override
			public void onDrawerClosed (View view)
			{
			}


			@Override
			public void onDrawerOpened (View drawerView)
			{
			}
		};
		_drawerLayout.setFocusableInTouchMode(false);
		TextView version = (TextView) findViewById(R.id.app_version_text);
		if (version != null)
		{
			version.setText(getString(R.string.app_name) + " " + getString(R.string.app_version));
		}

		_masterDetailsList = new ArrayList<MasterDetailItem>();
		_drawerLayout.setDrawerListener(_drawerToggle);
		_actionBar.setDisplayHomeAsUpEnabled(true);
		_actionBar.setHomeButtonEnabled(true);

		loadMenuItems(-1);

		_drawerList.setOnItemClickListener(this);
		_drawerLayout.openDrawer(GravityCompat.START);
	}


	/**
	 * A fresh adapter is built on each call, then filled in a fixed order that onItemClick relies
	 * on: admin gets account, preferences and parental controls, a plain logged-in user only
	 * preferences, then everyone gets the five information pages, and a logged-in user ends with
	 * switch profile (only with parental controls on) and sign out.
	 */
	private void loadMenuItems (int selectedIndex)
	{
		_adapter = new MasterDetailAdapter(_masterDetailsList, this);
		_drawerList.setAdapter(_adapter);

		ArrayList<MasterDetailItem> drawerItems = new ArrayList<MasterDetailItem>();
		if (Session.getSharedInstance().isLoggedIn() && Session.getSharedInstance().isAdmin())
		{
			drawerItems.add(new MasterDetailItem(getResources().getString(R.string.settings_account_info), null));
			drawerItems.add(new MasterDetailItem(getResources().getString(R.string.settings_preferences), null));
			drawerItems.add(new MasterDetailItem(getResources().getString(R.string.settings_parental_controls), null));

		}
		else if (Session.getSharedInstance().isLoggedIn())
		{
			drawerItems.add(new MasterDetailItem(getResources().getString(R.string.settings_preferences), null));
		}
		drawerItems.add(new MasterDetailItem(getResources().getString(R.string.settings_terms_of_use), null));
		drawerItems.add(new MasterDetailItem(getResources().getString(R.string.settings_privacy_policy), null));
		drawerItems.add(new MasterDetailItem(getResources().getString(R.string.settings_about_us), null));
		drawerItems.add(new MasterDetailItem(getResources().getString(R.string.settings_faq), null));
		drawerItems.add(new MasterDetailItem(getResources().getString(R.string.settings_contact_us), null));
		// Example: admin with parental controls on has 10 entries (positions 0 to 9), with them
		// off 9 entries; a logged-out user has 5 entries.
		if (Session.getSharedInstance().isLoggedIn())
		{
			if (Session.getSharedInstance().getAccount().getUser().isParentalControlsEnabled())
			{
				drawerItems.add(new MasterDetailItem(getResources().getString(R.string.switch_profile), null));
			}
			drawerItems.add(new MasterDetailItem(getResources().getString(R.string.signout), null));
		}
		// The selection is set before the items so the rebuilt list keeps the highlight that
		// redisplaySettingsOptions passes in.
		_adapter.setSelectedIndex(selectedIndex);
		_adapter.set(drawerItems);
	}


	/**
	 * Only a tablet has a toggle to sync; on a phone _drawerToggle is null.
	 */
	@Override
	protected void onPostCreate (Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		if (!getTmnApplication().isPhone())
		{
			_drawerToggle.syncState();
		}
	}


	/**
	 * Shows a page in the single shared web view fragment: it is added and pushed on the back
	 * stack only when not already shown, so later calls just change the page and the title.
	 */
	@Override
	public void loadUrl (String url, String title)
	{
		if (_webViewFragment == null)
		{
			_webViewFragment = new SettingsWebViewFragment();
		}

		if (!_webViewFragment.isAdded())
		{
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.settings_root_layout, _webViewFragment);
			ft.addToBackStack(null);
			ft.commit();
			// Runs the add at once so getView() below returns the fragment's view instead of null.
			fm.executePendingTransactions();
		}

		// On a phone the web view is made to fill the root layout from its top-left corner,
		// covering the options list under it.
		if (getTmnApplication().isPhone())
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			_webViewFragment.getView().setLayoutParams(params);
			_actionBar.setDisplayHomeAsUpEnabled(true);
		}
		_webViewFragment.loadUrl(url);
		_actionBar.setTitle(title);
	}


	/**
	 * Home toggles the drawer on a tablet, and on a phone leaves the top screen, or the activity
	 * when no screen is stacked; unknown ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		boolean handled = true;
		switch (item.getItemId())
		{
			case android.R.id.home:
				if (!getTmnApplication().isPhone())
				{
					_drawerToggle.onOptionsItemSelected(item);
				}
				else
				{
					removeCurrentFragment(true);
				}
				break;

			case R.id.menu_edit_devices:
				if (_accountInfoFragment != null && _accountInfoFragment.isAdded())
				{
					_accountInfoFragment.switchToEditMode(this);
				}
				break;
			case R.id.menu_cancel_edit_devices:
				if (_accountInfoFragment != null && _accountInfoFragment.isAdded())
				{
					_accountInfoFragment.switchToViewMode(this);
				}
				break;

			case R.id.menu_add:
				displayAddParentalControls();
				break;
			// Save goes to whichever role form is shown, checking the add form before the edit
			// form.
			case R.id.menu_save:
				if (_addParentalControlsFragment != null && _addParentalControlsFragment.isAdded())
				{
					_addParentalControlsFragment.saveRole();
				}
				else if (_editRoleFragment != null && _editRoleFragment.isAdded())
				{
					_editRoleFragment.saveRole();
				}
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}


	/**
	 * Leaves the innermost stacked screen: editors and the web view are tried before account info,
	 * preferences and parental controls, so a child screen is always closed before its parent.
	 * With nothing stacked a phone finishes, while a tablet keeps showing the drawer.
	 */
	private void removeCurrentFragment (boolean shouldOpenDrawer)
	{
		hideKeyboard();
		if (_editRoleFragment != null && _editRoleFragment.isAdded())
		{
			removeFragment(_editRoleFragment, shouldOpenDrawer);
		}
		else if (_addParentalControlsFragment != null && _addParentalControlsFragment.isAdded())
		{
			removeFragment(_addParentalControlsFragment, shouldOpenDrawer);
		}
		else if (_configureEmailFragment != null && _configureEmailFragment.isAdded())
		{
			removeFragment(_configureEmailFragment, shouldOpenDrawer);
		}
		else if (_editDeviceFragment != null && _editDeviceFragment.isAdded())
		{
			removeFragment(_editDeviceFragment, shouldOpenDrawer);
		}
		else if (_webViewFragment != null && _webViewFragment.isAdded())
		{
			removeFragment(_webViewFragment, shouldOpenDrawer);
		}
		else if (_accountInfoFragment != null && _accountInfoFragment.isAdded())
		{
			removeFragment(_accountInfoFragment, shouldOpenDrawer);
		}
		else if (_preferencesFragment != null && _preferencesFragment.isAdded())
		{
			removeFragment(_preferencesFragment, shouldOpenDrawer);
		}
		else if (_parentalControlsFragment != null && _parentalControlsFragment.isAdded())
		{
			removeFragment(_parentalControlsFragment, shouldOpenDrawer);
		}
		else if (getTmnApplication().isPhone())
		{
			finish();
		}
	}


	/**
	 * Each item's visibility simply mirrors its flag, and the whole menu is reinflated each time
	 * the options menu is invalidated.
	 */
	@Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		getMenuInflater().inflate(R.menu.activity_settings, menu);
		MenuItem editItem = menu.findItem(R.id.menu_edit_devices);
		if (_showEditMenuItem)
		{
			editItem.setVisible(true);
		}
		else
		{
			editItem.setVisible(false);
		}

		MenuItem cancelItem = menu.findItem(R.id.menu_cancel_edit_devices);
		if (_showCancelMenuItem)
		{
			cancelItem.setVisible(true);
		}
		else
		{
			cancelItem.setVisible(false);
		}


		MenuItem addItem = menu.findItem(R.id.menu_add);
		if (_showAddMenuItem)
		{
			addItem.setVisible(true);
		}
		else
		{
			addItem.setVisible(false);
		}

		MenuItem saveItem = menu.findItem(R.id.menu_save);
		if (_showSaveMenuItem)
		{
			saveItem.setVisible(true);
		}
		else
		{
			saveItem.setVisible(false);
		}

		return true;
	}


	/**
	 * Child fragments call these setters to switch action bar items; each redraws the menu at
	 * once.
	 */
	public void showEditMenuItem (boolean b)
	{
		_showEditMenuItem = b;
		invalidateOptionsMenu();
	}


	public void showCancelMenuItem (boolean b)
	{
		_showCancelMenuItem = b;
		invalidateOptionsMenu();
	}


	public void showAddMenuItem (boolean b)
	{
		_showAddMenuItem = b;
		invalidateOptionsMenu();
	}


	public void showSaveMenuItem (boolean b)
	{
		_showSaveMenuItem = b;
		invalidateOptionsMenu();
	}


	/**
	 * Clears all four flags in one redraw instead of four.
	 */
	public void deleteAllTheMenuItems ()
	{
		_showEditMenuItem = false;
		_showCancelMenuItem = false;
		_showAddMenuItem = false;
		_showSaveMenuItem = false;

		invalidateOptionsMenu();
	}


	/**
	 * With the tablet drawer open, back closes the activity. Otherwise it leaves the innermost
	 * screen in the same order as removeCurrentFragment, and only when nothing is stacked and the
	 * activity is still active does it fall back to default back handling.
	 */
	@Override
	public void onBackPressed ()
	{
		hideKeyboard();
		if (!getTmnApplication().isPhone() && _drawerLayout != null && _drawerView != null && _drawerLayout.isDrawerOpen(_drawerView))
		{
			finish();
			return;
		}
		else
		{
			if (_editRoleFragment != null && _editRoleFragment.isAdded())
			{
				removeFragment(_editRoleFragment, true);
			}
			else if (_addParentalControlsFragment != null && _addParentalControlsFragment.isAdded())
			{
				removeFragment(_addParentalControlsFragment, true);
			}
			else if (_configureEmailFragment != null && _configureEmailFragment.isAdded())
			{
				removeFragment(_configureEmailFragment, true);
			}
			else if (_editDeviceFragment != null && _editDeviceFragment.isAdded())
			{
				removeFragment(_editDeviceFragment, true);
			}
			else if (_webViewFragment != null && _webViewFragment.isAdded())
			{
				removeFragment(_webViewFragment, true);
			}
			else if (_accountInfoFragment != null && _accountInfoFragment.isAdded())
			{
				removeFragment(_accountInfoFragment, true);
			}
			else if (_preferencesFragment != null && _preferencesFragment.isAdded())
			{
				removeFragment(_preferencesFragment, true);
			}
			else if (_parentalControlsFragment != null && _parentalControlsFragment.isAdded())
			{
				removeFragment(_parentalControlsFragment, true);
			}
			else if (mIsActivityActive)
			{
				super.onBackPressed();
			}

			// On a tablet the title and action items are reset after every back that did not
			// finish, overriding what removeFragment set for the parent screen.
			if (!getTmnApplication().isPhone())
			{
				_actionBar.setTitle(getResources().getString(R.string.settings_title));
				deleteAllTheMenuItems();
			}
		}
	}


	private void hideKeyboard ()
	{
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// only when some view has focus
		View v = this.getCurrentFocus();
		if (v != null)
		{
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}


	/**
	 * Does nothing unless f is shown and the activity is active. It pops the top back-stack entry
	 * instead of removing f itself, so f must be the screen pushed last by displayFragment or
	 * loadUrl.
	 */
	private void removeFragment (Fragment f, boolean shouldOpenDrawer)
	{
		if (f != null && f.isAdded() && mIsActivityActive)
		{
			FragmentManager fm = getSupportFragmentManager();
			fm.popBackStack();

			// Restores the parent's title and items: closing parental controls returns to the top
			// level, closing a role form returns to parental controls with Add shown, and closing
			// the email or device editor returns to account info, which resets its own items.
			if (f.equals(_parentalControlsFragment))
			{
				_actionBar.setTitle(getResources().getString(R.string.settings_title));
				_showAddMenuItem = false;
				invalidateOptionsMenu();
			}
			else if (f.equals(_editRoleFragment) || f.equals(_addParentalControlsFragment))
			{
				_actionBar.setTitle(getResources().getString(R.string.parental_controls));
				_showSaveMenuItem = false;
				_showAddMenuItem = true;
				invalidateOptionsMenu();
			}
			else if (f.equals(_configureEmailFragment) || f.equals(_editDeviceFragment))
			{
				_actionBar.setTitle(getResources().getString(R.string.account_info));
				if (_accountInfoFragment != null)
				{
					_accountInfoFragment.resetActionBar(this);
				}
			}
			else
			{
				_actionBar.setTitle(getResources().getString(R.string.settings_title));
				_showCancelMenuItem = false;
				_showEditMenuItem = false;
				invalidateOptionsMenu();
			}

			// On a tablet, after closing a screen the drawer can be reopened so the user picks the
			// next entry.
			if (shouldOpenDrawer && !getTmnApplication().isPhone())
			{
				_drawerLayout.openDrawer(_drawerView);
			}
		}

	}


	/**
	 * Set before super so resumed fragments already see the activity as active.
	 */
	@Override
	protected void onResume ()
	{
		mIsActivityActive = true;

		super.onResume();
	}


	@Override
	protected void onPause ()
	{
		mIsActivityActive = false;

		super.onPause();
	}


	/**
	 * Marked inactive here as well because onSaveInstanceState can run before onPause.
	 */
	@Override
	protected void onSaveInstanceState (Bundle outState)
	{
		mIsActivityActive = false;

		super.onSaveInstanceState(outState);
	}


	@Override
	public void setActionBarTitleString (String title)
	{
		_actionBar.setTitle(title);
	}


	@Override
	public void setActionBarLogo (int id)
	{
		// nothing to do
	}


	/**
	 * Shown only if not already stacked, so repeated calls do not push the same fragment twice.
	 */
	public void displayAccountInfo ()
	{
		if (_accountInfoFragment == null)
		{
			_accountInfoFragment = new SettingsAccountInfoFragment();
		}

		if (!_accountInfoFragment.isAdded())
		{
			displayFragment(_accountInfoFragment, R.string.account_info);
		}
	}


	public void displayPreferences ()
	{
		if (_preferencesFragment == null)
		{
			_preferencesFragment = new SettingsPreferencesFragment();
		}

		if (!_preferencesFragment.isAdded())
		{
			displayFragment(_preferencesFragment, R.string.preferences);
		}
	}


	public void displayParentalControls ()
	{
		if (_parentalControlsFragment == null)
		{
			_parentalControlsFragment = new SettingsParentalControlsFragment();
		}

		if (!_parentalControlsFragment.isAdded())
		{
			displayFragment(_parentalControlsFragment, R.string.parental_controls);
		}
	}


	/**
	 * On a tablet the drawer highlight is cleared and the current screen removed without opening
	 * the drawer, so the editor replaces the screen it was opened from; on a phone it stacks on
	 * top.
	 */
	public void displayEmailConfiguration ()
	{
		if (_configureEmailFragment == null)
		{
			_configureEmailFragment = new SettingsConfigureEmailFragment();
		}

		if (!getTmnApplication().isPhone())
		{
			_adapter.setSelectedIndex(-1);
			removeCurrentFragment(false);
		}

		if (!_configureEmailFragment.isAdded())
		{
			displayFragment(_configureEmailFragment, R.string.receive_news_and_update);
		}
	}


	public void displayDeviceEditor (Device d)
	{
		if (_editDeviceFragment == null)
		{
			_editDeviceFragment = new SettingsEditDeviceFragment();
		}
		if (!getTmnApplication().isPhone())
		{
			_adapter.setSelectedIndex(-1);
			removeCurrentFragment(false);
		}

		if (!_editDeviceFragment.isAdded())
		{
			displayFragment(_editDeviceFragment, R.string.edit);
		}
		// The device is handed over on every call, also when the editor was already shown.
		_editDeviceFragment.setDevice(d);
	}


	public void displayRoleEditor (Role r)
	{
		if (_editRoleFragment == null)
		{
			_editRoleFragment = new SettingsEditRoleFragment();
		}
		if (!getTmnApplication().isPhone())
		{
			_adapter.setSelectedIndex(-1);
			removeCurrentFragment(false);
		}

		if (!_editRoleFragment.isAdded())
		{
			displayFragment(_editRoleFragment, R.string.edit);
		}
		_editRoleFragment.setRole(r);
	}


	public void displayAddParentalControls ()
	{
		if (_addParentalControlsFragment == null)
		{
			_addParentalControlsFragment = new SettingsAddParentalControlsFragment();
		}
		if (!getTmnApplication().isPhone())
		{
			_adapter.setSelectedIndex(-1);
			removeCurrentFragment(false);
		}

		if (!_addParentalControlsFragment.isAdded())
		{
			displayFragment(_addParentalControlsFragment, R.string.new_parental_controls);
		}
	}


	/**
	 * Pushes f over the root layout with a back-stack entry that removeFragment later pops; the
	 * commit runs asynchronously, unlike in loadUrl.
	 */
	private void displayFragment (Fragment f, int titleStringId)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.settings_root_layout, f);
		ft.addToBackStack(null);
		ft.commit();
		_actionBar.setDisplayHomeAsUpEnabled(true);
		_actionBar.setTitle(getResources().getString(titleStringId));
	}


	/**
	 * On a phone the account info under the editor is updated in place and the editor popped; on a
	 * tablet the editor is removed and account info shown again.
	 */
	public void onDeviceUpdated (Device d, String newName)
	{
		if (getTmnApplication().isPhone())
		{
			if (_accountInfoFragment != null)
			{
				_accountInfoFragment.updateDevice(d, newName);
			}
			removeFragment(_editDeviceFragment, true);
		}
		else
		{
			removeCurrentFragment(false);
			displayAccountInfo();
		}
	}


	/**
	 * On a phone the roles list is marked for reload and back is simulated, which pops the form
	 * and, through removeFragment, restores the parental controls title and Add item. On a tablet
	 * the form is replaced by parental controls.
	 */
	public void onRoleAdded ()
	{
		if (getTmnApplication().isPhone())
		{
			if (_parentalControlsFragment != null)
			{
				_parentalControlsFragment.invalidateRolesList();
			}
			onBackPressed();
		}
		else
		{
			removeCurrentFragment(false);
			displayParentalControls();
		}
	}


	public void onRoleDeleted ()
	{
		if (getTmnApplication().isPhone())
		{
			if (_parentalControlsFragment != null)
			{
				_parentalControlsFragment.invalidateRolesList();
			}
			onBackPressed();
		}
		else
		{
			removeCurrentFragment(false);
			displayParentalControls();
		}
	}


	public void onRoleEdited ()
	{
		if (getTmnApplication().isPhone())
		{
			_parentalControlsFragment.invalidateRolesList();
			onBackPressed();
		}
		else
		{
			removeCurrentFragment(false);
			displayParentalControls();
		}
	}


	/**
	 * On a phone the new address is pushed into account info before back pops the email editor; on
	 * a tablet the editor is replaced by account info.
	 */
	public void onEmailUpdated (String email)
	{
		if (getTmnApplication().isPhone())
		{
			if (_accountInfoFragment != null)
			{
				_accountInfoFragment.setCurrentEmail(email);
			}
			onBackPressed();
		}
		else
		{
			removeCurrentFragment(false);
			displayAccountInfo();
		}
	}


	/**
	 * Rebuilds the entries for the current session; on a tablet the drawer is reloaded with the
	 * same selected position, on a phone the list fragment redraws itself.
	 */
	public void redisplaySettingsOptions ()
	{
		if (getTmnApplication().isPhone())
		{
			if (_optionsListFragment != null)
			{
				_optionsListFragment.reDisplayOptions();
			}
		}
		else
		{
			int selectedIndex = _adapter.getSelectedIndex();
			loadMenuItems(selectedIndex);
		}
	}


	/**
	 * Login and profile changes close the settings screen; logout and session start need no action
	 * here.
	 */
	@Override
	public void onLoginCompleted ()
	{
		finish();
	}


	@Override
	public void onLogoutCompleted ()
	{
	}


	@Override
	public void onProfileChanged ()
	{
		finish();
	}


	@Override
	public void onSessionInitialized ()
	{
	}


	/**
	 * Maps a drawer tap to a screen by position, so the cases must match the order in
	 * loadMenuItems. Tapping the entry already selected only closes the drawer.
	 */
	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id)
	{
		if (_adapter != null)
		{
			if (_adapter.getSelectedIndex() == position)
			{
				_drawerLayout.closeDrawers();
				return;
			}
			else
			{
				_adapter.setSelectedIndex(position);
			}
			// Admin positions start with account info; everyone else uses the second switch, whose
			// positions are shifted to line up with it.
			boolean loggedIn = Session.getSharedInstance().isLoggedIn();
			boolean isAdmin = Session.getSharedInstance().isAdmin();
			if (loggedIn && isAdmin)
			{
				switch (position)
				{
					case 0:
						removeCurrentFragment(true);
						setActionBarTitleString(getResources().getString(R.string.settings_account_info));
						displayAccountInfo();
						TMNTrackingHelper.trackEachPageView("Paramètres", "Mon compte", null);
						break;
					case 1:
						removeCurrentFragment(true);
						displayPreferences();
						setActionBarTitleString(getResources().getString(R.string.settings_preferences));
						TMNTrackingHelper.trackEachPageView("Paramètres", "Préférences", null);
						break;
					case 2:
						removeCurrentFragment(true);
						displayParentalControls();
						setActionBarTitleString(getResources().getString(R.string.settings_parental_controls));
						TMNTrackingHelper.trackEachPageView("Paramètres", "Contrôle parental", null);
						break;
					// The current screen is cleared only when the web view is not shown yet;
					// moving from one page to another, e.g. terms then FAQ, keeps the web view and
					// just loads the new page.
					case 3:
						if (_webViewFragment == null || (_webViewFragment != null && !_webViewFragment.isAdded()))
						{
							removeCurrentFragment(true);
						}
						loadUrl("http://www.tvstream.example/api/textcopy/conditions-dutilisation", getResources().getString(R.string.terms_of_use_title));
						TMNTrackingHelper.trackEachPageView("Paramètres", "Conditions d’utilisation", null);
						break;
					case 4:
						if (_webViewFragment == null || (_webViewFragment != null && !_webViewFragment.isAdded()))
						{
							removeCurrentFragment(true);
						}
						loadUrl("http://www.tvstream.example/api/textcopy/politique-de-confidentialite", getResources().getString(R.string.privacy_policy_title));
						TMNTrackingHelper.trackEachPageView("Paramètres", "Politique de confidentialité", null);
						break;
					case 5:
						if (_webViewFragment == null || (_webViewFragment != null && !_webViewFragment.isAdded()))
						{
							removeCurrentFragment(true);
						}
						loadUrl("http://www.tvstream.example/api/textcopy/about", getResources().getString(R.string.about_us_title));
						TMNTrackingHelper.trackEachPageView("Paramètres", "À propos de Super Écran GO", null);
						break;
					case 6:
						if (_webViewFragment == null || (_webViewFragment != null && !_webViewFragment.isAdded()))
						{
							removeCurrentFragment(true);
						}
						loadUrl("http://www.tvstream.example/api/textcopy/faq/faq", getResources().getString(R.string.faq_title));
						TMNTrackingHelper.trackEachPageView("Paramètres", "FAQ", null);
						break;
						case 7:
							if (_webViewFragment == null || (_webViewFragment != null && !_webViewFragment.isAdded()))
							{
								removeCurrentFragment(true);
							}
							// The device model is URL-encoded as UTF-8 for the query; if encoding
							// throws, the text Unknown is sent instead.
							String device = "Unknown";
							try
							{
								device = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
							}
							catch (UnsupportedEncodingException e)
							{
							}
							loadUrl("http://www.tvstream.example/api/contact-us/?deviceModel=" + device + "&appVersion=" + getResources().getString(R.string.app_version),
									getResources().getString(R.string.contact_us_title));
							TMNTrackingHelper.trackEachPageView("Paramètres", "Communiquez avec nous", null);
							break;
					// Position 8 is switch profile when parental controls are on, which opens the
					// profile chooser and closes settings; otherwise it is sign out, which asks
					// for confirmation first.
					case 8:
						if (!Session.getSharedInstance().getAccount().getUser().isParentalControlsEnabled())
						{
							AlertDialogFragment dialog = new AlertDialogFragment();
							dialog.setTitle(R.string.signout);
							dialog.setType(AlertDialogFragment.TYPE_OK_CANCEL);
							dialog.setMessage(R.string.signout_continue);
							dialog.setCallback(new FragmentAlertDialogCallback()
							{
								@Override
								public void doPositiveClick ()
								{
									Session.getSharedInstance().logout();
									finish();
								}


								@Override
								public void doNegativeClick ()
								{
									dialog.dismiss();
								}
							});
							dialog.show(getFragmentManager(), "LOGOUT_DIALOG");
						}
						else
						{
							Intent i = new Intent(getTmnApplication(), ProfileChooserActivity.class);
							startActivity(i);
							finish();
						}
						break;
					// Position 9 exists only when parental controls are on, and is then sign out
					// with confirmation.
					case 9:
						if (Session.getSharedInstance().getAccount().getUser().isParentalControlsEnabled())
						{
							AlertDialogFragment dialog = new AlertDialogFragment();
							dialog.setTitle(R.string.signout);
							dialog.setType(AlertDialogFragment.TYPE_OK_CANCEL);
							dialog.setMessage(R.string.signout_continue);
							dialog.setCallback(new FragmentAlertDialogCallback()
							{
								@Override
								public void doPositiveClick ()
								{
									Session.getSharedInstance().logout();
									finish();
								}


								@Override
								public void doNegativeClick ()
								{
									dialog.dismiss();
								}
							});
							dialog.show(getFragmentManager(), "LOGOUT_DIALOG");
						}
						break;
				}
			}
			else
			{
				// without login the preferences item is missing, so positions shift by one
				position = loggedIn ? position : position + 1;
				// Example: logged out, a tap on position 0 (terms) becomes 1 here; logged in
				// without admin, position 0 stays the preferences case.
				switch (position)
				{
					case 0:
						removeCurrentFragment(true);
						displayPreferences();
						setActionBarTitleString(getResources().getString(R.string.settings_preferences));
						TMNTrackingHelper.trackEachPageView("Paramètres", "Préférences", null);
						break;
					case 1:
						if (_webViewFragment == null || (_webViewFragment != null && !_webViewFragment.isAdded()))
						{
							removeCurrentFragment(true);
						}
						loadUrl("http://www.tvstream.example/api/textcopy/conditions-dutilisation", getResources().getString(R.string.terms_of_use_title));
						TMNTrackingHelper.trackEachPageView("Paramètres", "Conditions d’utilisation", null);
						break;
					case 2:
						if (_webViewFragment == null || (_webViewFragment != null && !_webViewFragment.isAdded()))
						{
							removeCurrentFragment(true);
						}
						loadUrl("http://www.tvstream.example/api/textcopy/politique-de-confidentialite", getResources().getString(R.string.privacy_policy_title));
						TMNTrackingHelper.trackEachPageView("Paramètres", "Politique de confidentialité", null);
						break;
					case 3:
						if (_webViewFragment == null || (_webViewFragment != null && !_webViewFragment.isAdded()))
						{
							removeCurrentFragment(true);
						}
						loadUrl("http://www.tvstream.example/api/textcopy/about", getResources().getString(R.string.about_us_title));
						TMNTrackingHelper.trackEachPageView("Paramètres", "À propos de Super Écran GO", null);
						break;
					case 4:
						if (_webViewFragment == null || (_webViewFragment != null && !_webViewFragment.isAdded()))
						{
							removeCurrentFragment(true);
						}
						loadUrl("http://www.tvstream.example/api/textcopy/faq/faq", getResources().getString(R.string.faq_title));
						TMNTrackingHelper.trackEachPageView("Paramètres", "FAQ", null);
						break;
					case 5:
						if (_webViewFragment == null || (_webViewFragment != null && !_webViewFragment.isAdded()))
						{
							removeCurrentFragment(true);
						}
						// In this branch the contact page is loaded without the device and version
						// query used for admins.
						loadUrl("http://www.tvstream.example/api/contact-us/", getResources().getString(R.string.contact_us_title));
						TMNTrackingHelper.trackEachPageView("Paramètres", "Communiquez avec nous", null);
						break;
					// For a logged-in user, position 6 is sign out without confirmation when
					// parental controls are off, or switch profile when they are on.
					case 6:
						if (Session.getSharedInstance().isLoggedIn())
						{
							if (!Session.getSharedInstance().getAccount().getUser().isParentalControlsEnabled())
							{
								Session.getSharedInstance().logout();
								finish();
							}
							else
							{
								Intent i = new Intent(getTmnApplication(), ProfileChooserActivity.class);
								startActivity(i);
								finish();
							}
						}
						else
						{
							return;
						}
						break;
					case 7:
						Session.getSharedInstance().logout();
						finish();
						break;
				}
			}
			// Each handled tap closes the drawer; the logged-out return in case 6 skips this.
			_drawerLayout.closeDrawers();
		}
	}
}
