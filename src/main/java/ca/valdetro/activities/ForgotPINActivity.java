/*
 * Shows the forgot-PIN layout under an action bar titled for it with an up arrow. Tapping the
 * arrow closes the screen, and every other menu item goes to the base activity's handling.
 */
package ca.valdetro.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import ca.valdetro.R;

/**
 * Forgot-PIN screen hosting ForgotPINFragment, which offers to sign in again as the admin.
 */
public class ForgotPINActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pin);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.forgot_pin);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing without setting a result simply returns to whichever screen opened
                // this one.
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
