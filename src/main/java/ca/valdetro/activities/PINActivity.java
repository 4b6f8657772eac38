package ca.valdetro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import ca.valdetro.R;
import ca.valdetro.fragments.PINFragment;

/**
 * PIN screen hosting PINFragment, started for result. Type 0 asks for a PIN once; type 1 sets a
 * new PIN, asked twice and kept only when both entries match. On success the result is RESULT_OK
 * with the PIN in the "pin" extra.
 */
public class PINActivity extends BaseFragmentActivity {

    private static final int TYPE_SET = 1;

    private ActionBar _actionBar;
    private PINFragment _pinFragment;
    private int _type;
    private boolean _hasForgot;
    private boolean _wasWrongPin;

    /**
     * First entry of a new PIN while its confirmation is awaited, otherwise null.
     */
    private String _firstPin = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the layout adds the fragment, which asks for the flags in onViewCreated.
        _type = getIntent().getIntExtra("type", 0);
        _hasForgot = getIntent().getBooleanExtra("hasForgot", false);
        _wasWrongPin = getIntent().getBooleanExtra("wasWrongPin", false);

        _actionBar = getSupportActionBar();
        _actionBar.setDisplayHomeAsUpEnabled(true);
        _actionBar.setTitle(_type == TYPE_SET ? R.string.pin_activity_set_title : R.string.enter_pin);

        setContentView(R.layout.activity_pin);
        _pinFragment = (PINFragment) getSupportFragmentManager().findFragmentById(R.id.pin_fragment);
    }

    public boolean isWrongPIN() {
        return _wasWrongPin;
    }

    public boolean hasForgotButton() {
        return _hasForgot;
    }

    /**
     * Called by the fragment once four digits are typed. A new PIN is returned only after a
     * second, identical entry; a different second entry shows the error and starts over.
     */
    public void onPINEntered(String pin) {
        if (_type == TYPE_SET && _firstPin == null) {
            _firstPin = pin;
            _actionBar.setTitle(R.string.confirm_pin);
            clearPIN();
        }
        else if (_type == TYPE_SET && !_firstPin.equals(pin)) {
            _firstPin = null;
            _actionBar.setTitle(R.string.pin_activity_set_title);
            _pinFragment.showNotMatchingError();
            clearPIN();
        }
        else {
            Intent data = new Intent();
            data.putExtra("pin", pin);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Empties the fields for the next entry. This runs from the fourth field's text watcher, so
     * the fields are cleared after it returns; the keyboard, hidden by the fragment once the PIN
     * was complete, is shown again.
     */
    private void clearPIN() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                _pinFragment.clear();
                View focused = getCurrentFocus();
                if (focused != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaves without a PIN, as back does: the caller gets RESULT_CANCELED.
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
