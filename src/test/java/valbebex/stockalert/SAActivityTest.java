/*
 * Launches SAActivity against the market server started in AppTest. Checks the default portfolio,
 * the offline overlay, exchange switching through the drawer, the About popup and the exit prompt
 * on back.
 */
package valbebex.stockalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.Arrays;

import org.junit.Test;

import valbebex.stockalert.bean.Stock;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class SAActivityTest extends AppTest {

	@Test
	public void launchWritesDefaultPortfolioAndShowsNasdaq() throws Exception {
		SAActivity activity = launch();

		// No portfolio file exists before the first launch, so the default NASDAQ portfolio is
		// written.
		assertTrue(portfolioFile().contains("mCode=\"NASDAQ\""));
		ListView drawer = drawer(activity);
		assertEquals(1, drawer.getAdapter().getCount());
		assertEquals("NASDAQ", drawer.getAdapter().getItem(0));
		assertEquals("NASDAQ", activity.getActionBar().getTitle());
		// Each stock's group name is followed by its six rows. Current prices come from the
		// market; the other fields read NA because default stocks have no price or alerts.
		assertEquals(Arrays.asList(
				"Apple Inc", "Ticker : AAPL", "Current Price : 210.50", "Your Price : NA", "Difference(%) : NA",
				"Increase Alert(%) : NA", "Decrease Alert(%) : NA",
				"Google Inc", "Ticker : GOOG", "Current Price : 175.20", "Your Price : NA", "Difference(%) : NA",
				"Increase Alert(%) : NA", "Decrease Alert(%) : NA"), rows(activity));
		// Launching also starts the alert service.
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(SAService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void offlineLaunchShowsOverlayWhoseDismissClosesTheApp() {
		ActivityController<SAActivity> controller = Robolectric.buildActivity(SAActivity.class);
		ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means offline. It is set before setup so that the activity's
		// creation sees it.
		shadowOf(cm).setActiveNetworkInfo(null);
		SAActivity activity = controller.setup().get();

		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		// The overlay is added straight to the window manager rather than to the activity's view,
		// so it is found among the window's views by its dismiss id.
		View overlay = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().stream()
				.filter(v -> v.getId() == R.id.dismiss).findFirst().get();
		overlay.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void drawerOpensFromHomeAndPicksAnotherExchange() throws Exception {
		writePortfolio(exchange("NASDAQ", new Stock("AAPL", "Apple Inc")), exchange("NYSE", new Stock("IBM", "IBM Corp")));
		SAActivity activity = launch();
		ListView drawer = drawer(activity);
		assertEquals("NYSE", drawer.getAdapter().getItem(1));
		// The drawer is hidden until opened.
		assertEquals(View.GONE, drawer.getVisibility());

		// The home item reaches NavigationDrawerFragment, which opens the drawer.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(View.VISIBLE, drawer.getVisibility());
		// Position 1 is NYSE; the drawer closes after the pick and the title follows the exchange.
		drawer.performItemClick(null, 1, 1);
		await(() -> rows(activity).contains("Ticker : IBM"));

		assertEquals(View.GONE, drawer.getVisibility());
		assertEquals("IBM Corp", rows(activity).get(0));
		assertEquals("NYSE", activity.getActionBar().getTitle());
	}

	@Test
	public void aboutShowsPopupThatDismisses() {
		SAActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.action_about);

		// The shadow application tracks the popup windows that are shown.
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.dismiss).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void backAsksBeforeClosing() {
		SAActivity activity = launch();
		activity.onBackPressed();
		// Negative keeps the app open; positive finishes it.
		click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
