/*
 * Checks that tapping a stock row opens DetailActivity with the stock's title, exchange and chart
 * URL, and that each period button reloads the chart.
 */
package valbebex.stockalert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import valbebex.stockalert.ui.DetailActivity;

public class DetailActivityTest extends AppTest {

	@Test
	public void tappingAStockOpensItsChartAndPeriodLinksReloadIt() {
		SAActivity activity = launch();
		list(activity).expandGroup(0);
		// Flat position 0 is the expanded group's header, so position 1 is Apple's first row.
		list(activity).performItemClick(null, 1, 0);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records the started intent, so the test builds the activity from it.
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		assertEquals("Apple Inc", detail.getTitle());
		assertEquals("NASDAQ", intent.getStringExtra(detail.getString(R.string.exchange_code)));
		WebView webView = (WebView) detail.findViewById(R.id.webView);
		String url = detail.getString(R.string.url_prefix) + "AAPL";
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());

		detail.findViewById(R.id.Y5).performClick();
		// Each period replaces the previous one rather than adding to it, as the 2W load shows.
		assertEquals(url + "&p=5Y", shadowOf(webView).getLastLoadedUrl());
		detail.findViewById(R.id.W2).performClick();
		assertEquals(url + "&p=2W", shadowOf(webView).getLastLoadedUrl());
	}
}
