/*
 * Stand-in for the MediaRouter library's android.support.v7.app.MediaRouteDialogFactory: makes
 * the fragment of the route controller dialog; apps override it to use their own.
 */
package android.support.v7.app;

public class MediaRouteDialogFactory {

    public MediaRouteDialogFactory() {
    }

    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new MediaRouteControllerDialogFragment();
    }
}
