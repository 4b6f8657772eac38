package ca.valdetro.activities;

import android.os.Bundle;

import ca.valdetro.R;

/**
 * Tablet popup hosting PopupCardFragment, which reads the "item" and "upcomingSeries" extras of
 * this activity's intent itself.
 */
public class PopupCardActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_card);
    }
}
