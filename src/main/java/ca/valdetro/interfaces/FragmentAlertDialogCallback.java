package ca.valdetro.interfaces;

/**
 * This interface is designed for <code>TMNAlertDialogFragment</code> so it knows what to do when
 * buttons are pressed.
 */
public interface FragmentAlertDialogCallback {

	/**
	 * This method is called when the positive button is pressed.
	 */
	public void doPositiveClick();

	/**
	 * This method is called when the negative button is pressed.
	 */
	public void doNegativeClick();
}
