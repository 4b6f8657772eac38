/*
 * Stand-in for the MediaRouter library's android.support.v7.app.MediaRouteControllerDialog: the
 * dialog controlling a connected route, here an empty alert dialog in the given theme.
 */
package android.support.v7.app;

import android.content.Context;

public class MediaRouteControllerDialog extends AlertDialog {

    public MediaRouteControllerDialog(Context context) {
        super(context);
    }

    public MediaRouteControllerDialog(Context context, int theme) {
        super(context, theme);
    }
}
