/*
 * Builds the cast controller dialog with the VideoTheme style instead of the library's default
 * dialog.
 */
package ca.valdetro.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialogFragment;

import ca.valdetro.R;

public class CastMediaRouteControllerDialogFragment extends MediaRouteControllerDialogFragment {

    @Override
    public CastMediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
        return new CastMediaRouteControllerDialog(context, R.style.VideoTheme);
    }
}
