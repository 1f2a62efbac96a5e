/*
 * Drives the exchange and stock menu dialogs through the UI. Each case checks the resulting toast
 * or error dialog, the drawer's exchange list, and the saved portfolio file. Removals need two
 * positive clicks, one to pick and one to confirm. Changes finish on background tasks, so each
 * step waits on the drawer or the list.
 */
package valbebex.stockalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import valbebex.stockalert.bean.Stock;

public class PortfolioTest extends AppTest {

	/** Removes Google Inc, the default NASDAQ portfolio's second stock, and waits for the list. */
	static void removeGoogle(SAActivity activity) {
		// Index 1 of the stock spinner is Google, given that the dialog opens on NASDAQ.
		AlertDialog dialog = openDialog(activity, R.id.action_remove_stock);
		((Spinner) dialog.findViewById(R.id.stock_spinner)).setSelection(1);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		// latestDialog is now the confirmation shown after the pick.
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		await(() -> !rows(activity).contains("Google Inc"));
	}

	@Test
	public void addExchangeSavesItAndRefusesADuplicate() throws Exception {
		SAActivity activity = launch();
		addExchange(activity, "LON");
		// The default portfolio holds only NASDAQ, so a count of 2 means LON has arrived.
		await(() -> drawer(activity).getAdapter().getCount() == 2);

		assertEquals("LON", drawer(activity).getAdapter().getItem(1));
		assertEquals("SUCCESS! Exchange added successfully", toast());
		// The file holds the exchange's full name, looked up from the code "LON".
		assertTrue(portfolioFile().contains("mName=\"London Stock Exchange\""));

		addExchange(activity, "NASDAQ");
		// This toast is checked without waiting, because the duplicate is refused during the click
		// itself.
		assertEquals("ERROR ! Exchange already exists in your portfolio", toast());
		assertEquals(2, drawer(activity).getAdapter().getCount());
	}

	@Test
	public void removeExchangeRefusesTheLastAndRemovesAnother() throws Exception {
		SAActivity activity = launch();
		// With only the default exchange left, pressing Remove shows an error dialog instead of
		// removing anything.
		click(openDialog(activity, R.id.action_remove_exchange), AlertDialog.BUTTON_POSITIVE);
		assertTrue(shadowOf(latestDialog()).getMessage().toString().startsWith("ERROR! \nThis is last exchange"));

		addExchange(activity, "LON");
		await(() -> drawer(activity).getAdapter().getCount() == 2);
		AlertDialog dialog = openDialog(activity, R.id.action_remove_exchange);
		// Drawer order is NASDAQ then LON, so index 1 picks LON.
		find(dialog.findViewById(android.R.id.content), Spinner.class).setSelection(1);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		await(() -> drawer(activity).getAdapter().getCount() == 1);

		assertEquals("NASDAQ", drawer(activity).getAdapter().getItem(0));
		assertFalse(portfolioFile().contains("LON"));
	}

	@Test
	public void removeStockFollowsTheExchangeAndRefusesItsLastStock() throws Exception {
		// Written before launch, so it replaces the default portfolio.
		writePortfolio(exchange("NASDAQ", new Stock("AAPL", "Apple Inc"), new Stock("GOOG", "Google Inc")),
				exchange("NYSE", new Stock("IBM", "IBM Corp")));
		SAActivity activity = launch();

		AlertDialog dialog = openDialog(activity, R.id.action_remove_stock);
		Spinner exchanges = (Spinner) dialog.findViewById(R.id.exchange_spinner);
		Spinner stocks = (Spinner) dialog.findViewById(R.id.stock_spinner);
		exchanges.setSelection(1);
		// Picking NYSE refills the stock spinner after the selection is handled, so the test waits
		// until IBM is first.
		await(() -> "IBM".equals(stocks.getAdapter().getItem(0)));
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		// NYSE holds only IBM, so its removal is refused.
		assertTrue(shadowOf(latestDialog()).getMessage().toString().startsWith("ERROR! \nThis is last stock"));

		removeGoogle(activity);

		assertEquals("SUCCESS! Stock removed successfully", toast());
		assertFalse(portfolioFile().contains("GOOG"));
		assertTrue(portfolioFile().contains("IBM"));
	}

	@Test
	public void stockDialogsRefuseAPortfolioWithNoStock() throws Exception {
		writePortfolio(exchange("LON"));
		// This case does not use launch(), which waits for list rows that a stockless portfolio
		// never shows.
		SAActivity activity = Robolectric.buildActivity(SAActivity.class).setup().get();
		await(() -> drawer(activity).getAdapter().getCount() == 1);

		shadowOf(activity).clickMenuItem(R.id.action_remove_stock);
		assertEquals("ERROR! No exchange in your portfolio holds a stock", toast());
		// Clearing the toast means the second check cannot pass on the first message.
		ShadowToast.reset();
		shadowOf(activity).clickMenuItem(R.id.action_edit_stock);
		assertEquals("ERROR! No exchange in your portfolio holds a stock", toast());
	}

	@Test
	public void changesPersistToTheNextLaunch() throws Exception {
		SAActivity activity = launch();
		addExchange(activity, "LON");
		removeGoogle(activity);
		// The next launch reads the file this one saved.
		activity.finish();

		SAActivity next = launch();
		assertEquals(Arrays.asList("NASDAQ", "LON"),
				Arrays.asList(drawer(next).getAdapter().getItem(0), drawer(next).getAdapter().getItem(1)));
		// The list's first row is Apple's group name, and Google is gone.
		assertEquals("Apple Inc", rows(next).get(0));
		assertFalse(rows(next).contains("Google Inc"));
	}
}
