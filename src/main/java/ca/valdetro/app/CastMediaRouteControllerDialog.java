/*
 * Controller dialog subclass that only forwards both constructors, so a theme can be passed in.
 */
package ca.valdetro.app;

import android.content.Context;
import android.support.v7.app.MediaRouteControllerDialog;

public class CastMediaRouteControllerDialog extends MediaRouteControllerDialog {

    public CastMediaRouteControllerDialog(Context context) {
        super(context);
    }

    public CastMediaRouteControllerDialog(Context context, int theme) {
        super(context, theme);
    }
}
