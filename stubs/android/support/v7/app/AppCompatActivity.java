// Stand-in for the support library's AppCompatActivity: the platform Activity, its FragmentManager
// and its ActionBar do the work.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends Activity {

	public FragmentManager getSupportFragmentManager() {
		return new FragmentManager(getFragmentManager());
	}

	public ActionBar getSupportActionBar() {
		// Never null here, unlike the library, which returns null when the activity has no action
		// bar.
		return new ActionBar(getActionBar());
	}
}
