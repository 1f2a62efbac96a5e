// Stand-in for the support library's FragmentManager: hands on to the platform FragmentManager.
package android.support.v4.app;

import android.app.FragmentTransaction;

public class FragmentManager {
	private final android.app.FragmentManager mManager;

	public FragmentManager(android.app.FragmentManager manager) {
		mManager = manager;
	}

	public Fragment findFragmentById(int id) {
		return (Fragment) mManager.findFragmentById(id);
	}

	/**
	 * Returns the platform transaction, not the support library's own FragmentTransaction type.
	 */
	public FragmentTransaction beginTransaction() {
		return mManager.beginTransaction();
	}
}
