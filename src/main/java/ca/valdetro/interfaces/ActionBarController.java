package ca.valdetro.interfaces;

/**
 * This interface allows TMNActivities to control the logo and title of the ActionBar.
 */
public interface ActionBarController {

    /**
     * resId is an Android resource id for the logo drawable.
     */
    public void setActionBarLogo(int resId);
    public void setActionBarTitleString(String title);
}
