/*
 * Callbacks for session initialization, login completion, logout completion and profile change.
 */
package ca.valdetro.interfaces;

public interface SessionListener {
	public void onSessionInitialized();

	public void onLoginCompleted();

	public void onLogoutCompleted();

	public void onProfileChanged();
}
