package ca.valdetro.interfaces;

import android.view.View;

/**
 * This interface allows Adapters to inform their outer classes of clicked views/buttons inside
 * themselves.
 */
public interface AdapterClickInterface {
	/**
	 * This method is called when a view inside an adapter is clicked.  It is possible to return
	 * other information about the adapter that was clicked along with the view that was clicked.
	 *
	 * @param view The <code>android.view.view</code> object that was clicked.
	 * @param extraData A general argument that can be any object, this may pass information like
	 *                  adapter position or adapter id.
	 */
	public void adapterClickedView(View view, Object extraData);
}
