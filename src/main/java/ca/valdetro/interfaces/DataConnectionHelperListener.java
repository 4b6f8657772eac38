/*
 * Callback given an Intent when a data connection is lost.
 */
package ca.valdetro.interfaces;

import android.content.Intent;

public interface DataConnectionHelperListener {
    public void onConnectionLost(Intent connectionLost);
}
