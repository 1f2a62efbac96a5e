// Stand-in for the support library's ActionBar: hands on to the platform ActionBar.
package android.support.v7.app;

public class ActionBar {
	public static final int NAVIGATION_MODE_STANDARD = android.app.ActionBar.NAVIGATION_MODE_STANDARD;

	private final android.app.ActionBar mActionBar;

	/**
	 * Unlike the support library's abstract ActionBar, this wraps a platform ActionBar.
	 */
	public ActionBar(android.app.ActionBar actionBar) {
		mActionBar = actionBar;
	}

	public void setNavigationMode(int mode) {
		mActionBar.setNavigationMode(mode);
	}

	public void setDisplayShowTitleEnabled(boolean showTitle) {
		mActionBar.setDisplayShowTitleEnabled(showTitle);
	}

	public void setTitle(CharSequence title) {
		mActionBar.setTitle(title);
	}
}
