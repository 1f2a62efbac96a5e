/*
 * Exercises the add and edit stock dialogs against the market server. Covers ticker validation,
 * duplicate refusal, suggestions from the scraped company list, and the rows and file written
 * after each change.
 */
package valbebex.stockalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

import valbebex.stockalert.bean.Stock;
import valbebex.stockalert.utils.SAUtil;

public class StockTest extends AppTest {

	/** Fills the add-stock dialog of the current exchange and presses Add. */
	static void addStock(SAActivity activity, String ticker, String name, String price) {
		// Fills the ticker, name and your-price fields before pressing Add.
		AlertDialog dialog = openDialog(activity, R.id.action_add_stock);
		((EditText) dialog.findViewById(R.id.stock_ticker)).setText(ticker);
		((EditText) dialog.findViewById(R.id.stock_name)).setText(name);
		((EditText) dialog.findViewById(R.id.your_price)).setText(price);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void addStockValidatesTheTickerAndSavesIt() throws Exception {
		SAActivity activity = launch();
		// An empty name is allowed; the list below shows the group named after the ticker.
		addStock(activity, "MSFT", "", "400");
		String added = "Stock MSFT added to exchange NASDAQ in your portfolio.";
		// The ticker is checked against the market in the background, so the test waits for both
		// the toast and the new row.
		await(() -> added.equals(toast()) && rows(activity).contains("Ticker : MSFT"));

		// The default list has 14 rows, so the new stock's group starts at 14. Its difference is
		// (415 - 400) / 400 = 3.75%.
		assertEquals("MSFT", rows(activity).get(14));
		assertEquals("Current Price : 415.00", rows(activity).get(16));
		assertEquals("Your Price : 400", rows(activity).get(17));
		assertEquals("Difference(%) : 3.75", rows(activity).get(18));
		assertTrue(portfolioFile().contains("mTicker=\"MSFT\""));
	}

	@Test
	public void addStockRefusesUnknownAndHeldTickers() throws Exception {
		SAActivity activity = launch();
		// The market does not know XXXX, so it is refused.
		addStock(activity, "XXXX", "Nothing", "1");
		await(() -> "Invalid stock symbol. Please try again.".equals(toast()));

		addStock(activity, "AAPL", "Apple again", "1");
		// A ticker already held is refused, and the toast names its exchange.
		await(() -> "Stock exists in your portfolio.\nStock exists in exchange : NASDAQ".equals(toast()));
		assertFalse(portfolioFile().contains("XXXX"));
		assertFalse(portfolioFile().contains("Apple again"));
		// Both refusals leave the default two stocks of seven rows each.
		assertEquals(14, rows(activity).size());
	}

	@Test
	public void tickerSuggestionsComeFromTheScrapedCompanyList() {
		SAActivity activity = launch();
		// Suggestions need the company list, which loads in the background, before the dialog
		// opens.
		await(() -> SAUtil.getInstance().getAllStocksForExchange("NASDAQ") != null);
		AlertDialog dialog = openDialog(activity, R.id.action_add_stock);
		AutoCompleteTextView ticker = (AutoCompleteTextView) dialog.findViewById(R.id.stock_ticker);

		ticker.setText("MS");
		// "MS" matches one company.
		await(() -> ticker.getAdapter().getCount() == 1);
		ticker.showDropDown();
		await(ticker::isPopupShowing);
		ticker.setListSelection(0);
		ticker.performCompletion();
		assertEquals("MSFT", ticker.getText().toString());
		// Completing the ticker also fills the company name.
		assertEquals("Microsoft Corp", ((EditText) dialog.findViewById(R.id.stock_name)).getText().toString());
	}

	@Test
	public void editStockFillsTheFieldsAndKeepsTheNewValues() throws Exception {
		writePortfolio(exchange("NASDAQ", new Stock("AAPL", "Apple Inc", "200", "5", "5")));
		SAActivity activity = launch();
		AlertDialog dialog = openDialog(activity, R.id.action_edit_stock);
		EditText name = (EditText) dialog.findViewById(R.id.stock_name);
		// The dialog fills its fields after it shows, so the test waits for the name.
		await(() -> "Apple Inc".equals(name.getText().toString()));
		assertEquals("200", ((EditText) dialog.findViewById(R.id.your_price)).getText().toString());
		assertEquals("5", ((EditText) dialog.findViewById(R.id.upr_threshold)).getText().toString());

		name.setText("Apple");
		((EditText) dialog.findViewById(R.id.your_price)).setText("100");
		((EditText) dialog.findViewById(R.id.lwr_threshold)).setText("8");
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		// The second click confirms the edit.
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		await(() -> rows(activity).contains("Apple"));

		// With the new price, (210.50 - 100) / 100 = 110.5%. The increase alert stays 5 and the
		// decrease alert is now 8.
		assertEquals("Difference(%) : 110.5", rows(activity).get(4));
		assertEquals("Increase Alert(%) : 5", rows(activity).get(5));
		assertEquals("Decrease Alert(%) : 8", rows(activity).get(6));
		assertTrue(portfolioFile().contains("mName=\"Apple\""));
	}
}
