// Stand-in for the support library's DrawerLayout: the first child is the content, every later
// child is a drawer, hidden until it is opened.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Drawers are shown and hidden at once through visibility, without the support class's
		// sliding.
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(GONE);
		}
	}

	public void openDrawer(View drawerView) {
		drawerView.setVisibility(VISIBLE);
		drawerView.bringToFront();
	}

	public void closeDrawer(View drawerView) {
		drawerView.setVisibility(GONE);
	}

	public boolean isDrawerOpen(View drawerView) {
		return drawerView.getVisibility() == VISIBLE;
	}

	public static class LayoutParams extends FrameLayout.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
