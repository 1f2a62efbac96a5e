package valbebex.stockalert;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import market.MarketServer;
import valbebex.stockalert.bean.Exchange;
import valbebex.stockalert.bean.Portfolio;
import valbebex.stockalert.bean.Stock;
import valbebex.stockalert.utils.StaticUtil;
import valbebex.stockalert.utils.XMLUtil;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the market stand-in once, points the app at it, and launches SAActivity as the launcher
 * does; the app's tasks run on real background threads, so each step waits for their results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startMarket() throws Exception {
		// The property outlives each test class, so one server serves every class in the JVM. A
		// host already set from outside is used as it is.
		if (System.getProperty("stockalert.quote.host") == null) {
			// Port 0 lets the system pick a free port.
			String host = "http://127.0.0.1:" + MarketServer.start(0).getAddress().getPort();
			System.setProperty("stockalert.quote.host", host);
			System.setProperty("stockalert.finance.host", host);
		}
	}

	static SAActivity launch() {
		final SAActivity activity = Robolectric.buildActivity(SAActivity.class).setup().get();
		// Waits for list rows, so it only works for a portfolio that holds a stock. Tests whose
		// portfolio has no stock build the activity directly.
		await(() -> rows(activity).size() > 0);
		return activity;
	}

	static void await(BooleanSupplier condition) {
		// Conditions get ten seconds of real time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs main-looper work posted by background tasks. The real sleep below gives those
			// threads time to finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			// Checked after the condition, so a condition that becomes true right at the deadline
			// still passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static ExpandableListView list(SAActivity activity) {
		return (ExpandableListView) activity.findViewById(R.id.content_list);
	}

	/** Each group's name followed by its rows, as the list shows them. */
	static List<String> rows(SAActivity activity) {
		List<String> rows = new ArrayList<String>();
		ExpandableListView list = list(activity);
		// Before content loads, a missing list or adapter gives an empty result rather than an
		// exception.
		ExpandableListAdapter adapter = list == null ? null : list.getExpandableListAdapter();
		for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
			rows.add(adapter.getGroup(g).toString());
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				rows.add(adapter.getChild(g, c).toString());
			}
		}
		return rows;
	}

	static ListView drawer(SAActivity activity) {
		return (ListView) activity.findViewById(R.id.navigation_drawer);
	}

	static File portfolio() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "sa-portfolio.xml");
	}

	/** Writes the portfolio file that the next launch reads. */
	static void writePortfolio(Exchange... exchanges) throws Exception {
		new XMLUtil(portfolio()).savePortfolio(new Portfolio(new ArrayList<Exchange>(Arrays.asList(exchanges))));
	}

	static Exchange exchange(String code, Stock... stocks) {
		// The code serves as both the exchange's code and its name.
		return new Exchange(code, code, new ArrayList<Stock>(Arrays.asList(stocks)));
	}

	static String portfolioFile() throws Exception {
		return new String(Files.readAllBytes(portfolio().toPath()));
	}

	static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Picks a menu action and returns the dialog it shows, once it is laid out. */
	static AlertDialog openDialog(SAActivity activity, int menuId) {
		shadowOf(activity).clickMenuItem(menuId);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return latestDialog();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Presses a dialog button once what was picked in it has been laid out, as a user sees it. */
	static void click(AlertDialog dialog, int which) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Adds an exchange through the menu's Add exchange dialog. */
	static void addExchange(SAActivity activity, String code) {
		AlertDialog dialog = openDialog(activity, R.id.action_add_exchange);
		Spinner spinner = find(dialog.findViewById(android.R.id.content), Spinner.class);
		// The position is the code's index among the StaticUtil.getExchanges() keys. This relies
		// on the spinner listing them in that order.
		spinner.setSelection(Arrays.asList(StaticUtil.getExchanges().keySet().toArray()).indexOf(code));
		click(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Depth-first search, counting the view itself. Gives null when nothing matches.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
