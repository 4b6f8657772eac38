/*
 * Supplies the media route dialog factory that swaps in this app's controller dialog fragment.
 */
package ca.valdetro.app;

import android.support.annotation.NonNull;
import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;

public class CastDialogFactory extends MediaRouteDialogFactory {

    @NonNull
    @Override
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new CastMediaRouteControllerDialogFragment();
    }
}
