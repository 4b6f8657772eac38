package ca.valdetro.activities;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import ca.valdetro.R;

/**
 * Parental-controls setup, started for result at the end of the sign-up. It is the settings
 * screen opened on its parental-controls page: the parental-control fragments work only inside a
 * SettingsActivity, which also runs their Add and Save items and the add and edit screens.
 * "show_home" shows the home button of the action bar.
 */
public class ParentalControlsActivity extends SettingsActivity
{

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A recreated activity gets its fragments back from the fragment manager.
		if (savedInstanceState == null)
		{
			displayParentalControls();
		}

		// On tablet, the drawer opened by the settings screen would cover the page.
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawerLayout != null)
		{
			drawerLayout.closeDrawer(GravityCompat.START);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("show_home", false));
	}


	/**
	 * The sign-up completes its login while this screen is open. Unlike the settings screen, it
	 * stays open and only rebuilds its options for the signed-in user.
	 */
	@Override
	public void onLoginCompleted ()
	{
		redisplaySettingsOptions();
	}
}
