/*
 * Keeps one shared portfolio of exchanges and stocks, loading it from an XML file in the app's
 * files directory and writing it back after each change. populateExchangeData has to run first:
 * its background task sets the activity reference and the portfolio that later portfolio calls
 * dereference, then hands an index-keyed exchange map to the activity. Per-exchange tasks load
 * stocks with market data into a shared list, push it to the registered fragment and, when asked,
 * record price alerts. A separate thread-pool task scrapes one HTML listing per exchange into
 * ticker lists and a ticker-to-name map, and new stocks go through a background lookup that
 * reports its outcome as toasts.
 */
package valbebex.stockalert.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import valbebex.stockalert.R;
import valbebex.stockalert.SAActivity;
import valbebex.stockalert.bean.Exchange;
import valbebex.stockalert.bean.Portfolio;
import valbebex.stockalert.bean.Stock;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SAUtil {

	/**
	 * File name resolved against the app's files directory by RetrieveExchangeTask.
	 */
	private static final String content_file_name = "sa-portfolio.xml";
	/**
	 * Created on the first getInstance call and shared afterwards.
	 */
	private static SAUtil instance;
	private XMLUtil xmlUtil;
	private Portfolio mPortfolio;
	/**
	 * Index-keyed view of the portfolio's exchanges; getAlertMessages reads it with keys 0 to
	 * size-1.
	 */
	private Map<Integer, Exchange> mExchangeMap;
	/**
	 * Stocks of whichever exchange was loaded last; each populateStockForExchange call replaces
	 * it.
	 */
	private List<Stock> mStocks;
	private SAActivity mActivity;
	private SAActivity.PlaceholderFragment mFragment;
	/**
	 * Alert texts keyed as exchange:ticker plus a sign, written from background tasks; a later
	 * alert for the same key and direction overwrites the earlier one.
	 */
	private Map<String, String> mAlertMsgs = new ConcurrentHashMap<String, String>();
	/**
	 * Result of the latest stock lookup, cleared before each new validation starts.
	 */
	private Stock stockToAdd;
	/**
	 * Exchange code to scraped tickers; having a key marks that exchange as already scraped, even
	 * when its list is empty.
	 */
	private Map<String, List<String>> mAllStocksForExchangesMap = new HashMap<String, List<String>>();
	/**
	 * Keyed as EXCHANGE.TICKER, e.g. NYSE.ABC, holding the scraped company name.
	 */
	private Map<String, String> mStockTickerToNameMap = new HashMap<String, String>();
	/**
	 * True from the start of a scrape until RetrieveAllStocksTask.onPostExecute clears it.
	 */
	private boolean stockPopulationInProgress = false;

	/**
	 * Host comes from the stockalert.finance.host system property when set; the percent-encoded
	 * query carries a <code> placeholder that populateAllStocksForExchanges swaps for the exchange
	 * code.
	 */
	String base_url = System.getProperty("stockalert.finance.host", "https://www.google.com") + "/finance?q=%5B(exchange%20%3D%3D%20%22<code>%22)%5D&restype=company&noIL=1&num=30000";
	String exchangeCodeToReplace = "<code>";
	/**
	 * The ticker is the text between the first > after this marker and the next </a>.
	 */
	String stockSymbolLineStart = "<a id=rct-";
	String stockSymbolStart = ">";
	String stockSymbolEnd = "</a>";

	/**
	 * The company name is read the same way, after this marker.
	 */
	String stockNameLineStart = "<a id=rc-";
	String stockNameStart = ">";
	String stockNameEnd = "</a>";

	/**
	 * Writes the whole portfolio; any exception is printed and swallowed, so callers cannot tell
	 * whether the save succeeded.
	 */
	public void savePortfolio() {
		try {
			xmlUtil.savePortfolio(mPortfolio);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves before scraping, and the scrape is started only when this exchange code has not been
	 * scraped yet.
	 */
	public void addExchangeToPortfolio(Exchange exchange) {
		mPortfolio.addExchange(exchange);
		savePortfolio();

		retrieveAllStocks(exchange.getCode());
	}

	public void removeExchangeByCodeFromPortfolio(String exchangeCode) {
		mPortfolio.removeExchangeByCode(exchangeCode);
		savePortfolio();
	}

	/**
	 * Returns at once; the lookup, duplicate checks, saving and user feedback all happen in
	 * ValidateStockTask, with arguments in this order.
	 */
	public void addStockToPortfolio(String exchange, String stockSymbol, String stockName, String userPrice, String incAlert, String decAlert) {
		stockToAdd = null;
		new ValidateStockTask().execute(
				exchange,
				stockSymbol,
				stockName,
				userPrice,
				incAlert,
				decAlert);
	}

	/**
	 * Stores the activity that later tasks and toasts use, so it must be called before the other
	 * portfolio methods.
	 */
	public void populateExchangeData(SAActivity activity) {
		mActivity = activity;
		if (!StaticUtil.isOnline(activity)) {
			// dialog to display indicating no network
			final WindowManager windowManager = (WindowManager) mActivity
					.getSystemService(Context.WINDOW_SERVICE);
			LayoutInflater lInflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = lInflater.inflate(R.layout.no_network_dialog,null);

			// Overlay window that wraps its content, takes no focus and is centred on screen.
			final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);

			params.gravity = Gravity.CENTER;
			// modify display dialog's location here
			params.x = 0;
			params.y = 0;
			windowManager.addView(view, params);

			Button btnDismiss = (Button) view.findViewById(R.id.dismiss);
			btnDismiss.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The overlay was added through the window manager rather than the activity's
					// layout, so it is removed explicitly after finishing the activity.
					mActivity.finish();
					windowManager.removeView(view);
				}
			});
		}

		// Runs whether or not the device is online; it loads or creates the portfolio file and
		// then passes the exchange map to the activity.
		new RetrieveExchangeTask().execute(content_file_name);
	}
	
	public void populateContent(SAActivity.PlaceholderFragment fragment, String exchange) {
		// Kept so RetrieveStockTask.onPostExecute can push the loaded stocks to this fragment.
		mFragment = fragment;
		new RetrieveStockTask().execute(exchange);
	}

	private void populateStockForExchange(String exchange) {
		// Throws if the exchange is not in the portfolio, because getExchange's result is
		// dereferenced directly.
		mStocks = StaticUtil.populateStocksWithMarketAttributes(exchange, mPortfolio.getExchange(exchange).getStocks());
		Log.d("StockAlert", mStocks.size() + " stocks loaded for exchange " + exchange);
	}
	
	private void parseFileForPortfolio(File file) {
		try {
			// On any failure the exception is printed and the portfolio fields keep their earlier
			// values, null on a first run.
			xmlUtil = new XMLUtil(file);
			mPortfolio = xmlUtil.getPortfolio();
			mExchangeMap = StaticUtil.convertToIndexedMap(
					mPortfolio.getExchanges());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void populateAllStocksForExchanges(List<Exchange> exchanges) throws IOException {
		for (Exchange e : exchanges) {
			// Scrape tasks take turns, and exchanges already scraped are skipped, so each exchange
			// costs at most one request.
			if (!mAllStocksForExchangesMap.keySet().contains(e.getCode())) {
				String exchangeCode = e.getCode();
				String url = base_url.replace(exchangeCodeToReplace, exchangeCode);
				HttpGet request = new HttpGet(url);
				// An IOException here leaves the loop, so exchanges after the failing one are not
				// tried in this run.
				HttpResponse response = new DefaultHttpClient().execute(request);
				String html = EntityUtils.toString(response.getEntity());

				parseAndPopulateAllStocks(html, exchangeCode);
			}
		}
	}
	
	/**
	 * Each pass takes the first name marker and the first ticker marker still in the text, then
	 * cuts the text at the end of the ticker, so the next pass finds the next pair; e.g. <a
	 * id=rc-0>Alpha Inc</a>…<a id=rct-0>ALP</a> for exchange NYSE yields ticker ALP and NYSE.ALP
	 * mapped to Alpha Inc.
	 */
	private void parseAndPopulateAllStocks(String html, String exchangeCode) {
		List<String> stockTickers = new ArrayList<String>();
		while (html.indexOf(stockSymbolLineStart) != -1) {
			int startingIndex = html.indexOf(stockNameLineStart);
			startingIndex = html.indexOf(stockNameStart, startingIndex);
			int endingIndex = html.indexOf(stockNameEnd, startingIndex+1);

			String stockName = html.substring(startingIndex + 1, endingIndex);

			startingIndex = html.indexOf(stockSymbolLineStart);
			startingIndex = html.indexOf(stockSymbolStart, startingIndex);
			endingIndex = html.indexOf(stockSymbolEnd, startingIndex+1);

			String stockTicker = html.substring(startingIndex + 1, endingIndex);

			stockTickers.add(stockTicker);
			mStockTickerToNameMap.put(new StringBuilder(exchangeCode).append(".").append(stockTicker).toString(), stockName);

			html = html.substring(endingIndex);
		}
		Log.d("StockAlert", stockTickers.size() + "....");
		// Stored even when no marker was found, so an empty page still marks the exchange as
		// scraped.
		mAllStocksForExchangesMap.put(exchangeCode, stockTickers);
	}
	

	private void createDefaultPortfolio(File file) {
		try {
			xmlUtil = new XMLUtil(file);
			// Creates a new portfolio for a file that does not exist yet; failures are handled as
			// in parseFileForPortfolio.
			mPortfolio = xmlUtil.createPortfolio();
			mExchangeMap = StaticUtil.convertToIndexedMap(
					mPortfolio.getExchanges());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static SAUtil getInstance() {
		if (instance == null) {
			instance = new SAUtil();
		}
		return instance;
	}
	
	/**
	 * Tickers come from the saved portfolio, not from the scraped listing.
	 */
	public List<String> getStockTickersByExchangeCode(String exchangeCode) {
		List<Stock> stocks = mPortfolio.getExchange(exchangeCode).getStocks();
		List<String> tickers = new ArrayList<String>();
		for(Stock s : stocks) {
			tickers.add(s.getTicker());
		}
		return tickers;
	}

	/**
	 * Starts one alert check per exchange on AsyncTask's serial executor and returns the map at
	 * once, so it holds alerts from earlier checks, with new ones appearing as the tasks finish.
	 */
	public Map<String, String> getAlertMessages() {
		int currentPosition = 0;
		if (mActivity != null && !mActivity.isDestroyed()) {
			currentPosition = mActivity.getCurrentDrawerPosition();
		}
		if (mExchangeMap != null && !mExchangeMap.isEmpty()) {
			for (int i=0; i<mExchangeMap.size(); i++) {
				new RetrieveStockTask().execute(mExchangeMap.get(i).getCode(), "alert");
			}

			// restore current position
			if (mActivity != null && !mActivity.isDestroyed()) {
				mActivity.onNavigationDrawerItemSelected(currentPosition);
			}
		}
		return mAlertMsgs;
	}

	private boolean exchangeExistsInPortfolio(String exchangeCode) {
		// Linear scan comparing codes of every exchange in the indexed map.
		for (Exchange e : mExchangeMap.values()) {
			if (e.getCode().equals(exchangeCode)) return true;
		}
		return false;
	}

	private boolean stockExistsInPortfolio(String stockTicker, String exchangeCode) {
		// Any exception, such as an unknown exchange, counts as the stock not existing.
		try {
			return mPortfolio.getExchange(exchangeCode).hasStock(stockTicker);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * True once any exchange is scraped or a scrape is running, so the no-argument
	 * retrieveAllStocks starts work only when neither holds.
	 */
	public boolean isAllStockPopulated() {
		return (mAllStocksForExchangesMap.size() > 0 || stockPopulationInProgress);
	}

	/**
	 * Returns null for an exchange that has not been scraped.
	 */
	public List<String> getAllStocksForExchange(String exchangeCode) {
		return mAllStocksForExchangesMap.get(exchangeCode);
	}

	public void removeStockFromExchange(String stockTicker, String exchangeCode) {
		mPortfolio.getExchange(exchangeCode).removeStock(stockTicker);
		savePortfolio();
	}

	/**
	 * Reloads the exchange's stocks with market attributes on every call, then searches them
	 * linearly; returns null when the ticker is not there.
	 */
	public Stock getStockByTicker(String stockTicker, String exchangeCode){
		populateStockForExchange(exchangeCode);
		for(Stock s : mStocks){
			if(s.getTicker().equals(stockTicker)){
				return s;
			}
		}

		return null;
	}

	public void editStockInExchange(String stockTicker, String exchangeCode, String stockName, String userTarget, String incrementTarget, String decrementTarget) {
		// The removal is saved at once, and the stock is added back in the background through the
		// same validation as a new stock.
		removeStockFromExchange(stockTicker, exchangeCode);
		addStockToPortfolio(exchangeCode, stockTicker, stockName, userTarget, incrementTarget, decrementTarget);
	}

	class RetrieveExchangeTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... fileUrls) {
			try {
				// fileUrls[0] is a file name relative to the app's files directory.
				File file = new File(mActivity.getApplicationContext().getFilesDir(), fileUrls[0]);
				if (file.exists()) {
					Log.d("StockAlert", "File exists");
					parseFileForPortfolio(file);
				} else {
					Log.d("StockAlert", "File does not exist");
					createDefaultPortfolio(file);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The map is null if loading or creating the portfolio failed.
			mActivity.setExchangeList(mExchangeMap);
		}
	}
	
	/**
	 * Arguments are an exchange code and an optional second value "alert" that turns on threshold
	 * checks.
	 */
	class RetrieveStockTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... exchanges) {
			try {
				populateStockForExchange(exchanges[0]);
				// Only the second argument "alert" triggers the checks; any other value or no
				// value just loads the stocks.
				if (exchanges.length > 1 && exchanges[1].equals("alert")) {
					for (Stock s : mStocks) {
						double diff = 0;
						try {
							diff = Double.parseDouble(
								StaticUtil.getDifference(s.getPrice(), s.getCurrentPrice()));
							double incAlert = Double.parseDouble(
								s.getIncAlertPercent());
							double decAlert = Double.parseDouble(
								s.getDecAlertPercent());
							// Decrease thresholds are stored as positive numbers, so they are
							// negated; with inc 5 and dec 3 an alert fires for diff above 5 or
							// below -3, while exactly 5 does not fire.
							decAlert *= -1;
							
							// E.g. diff 6.2 on NYSE:ABC stores key NYSE:ABC+ with "… is trading
							// above the threshold at" followed by the current price; the separate
							// + and - keys keep both directions side by side.
							if (diff > incAlert || diff < decAlert) {
								mAlertMsgs.put(new StringBuilder()
									.append(exchanges[0])
									.append(":")
									.append(s.getTicker())
									.append(diff > 0 ? "+" : "-")
									.toString(), 
									new StringBuilder()
									.append(s.getName())
									.append(" is trading ")
									.append(diff > 0 ? "above" : "below")
									.append(" the threshold at ")
									.append(s.getCurrentPrice())
									.toString());
							}
						} catch (NumberFormatException e) {
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs only after a fragment has registered through populateContent; it also starts
			// the first scrape if none has been done.
			if (mFragment != null) {
				mFragment.updateContent(mStocks);
				retrieveAllStocks();
			}
		}
	}

	public void retrieveAllStocks() {
		if (!isAllStockPopulated()) {
			// Set before the task starts, so a second call made meanwhile sees the scrape as in
			// progress and starts nothing.
			stockPopulationInProgress = true;
			RetrieveAllStocksTask retrieveAllStocksTask = new RetrieveAllStocksTask();
			// The thread pool keeps the long scrape from holding up the serial stock and alert
			// tasks.
			retrieveAllStocksTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void retrieveAllStocks(String exchangeCode) {

		// Scrapes only when this exchange is missing; the task waits for any running scrape, then
		// walks every portfolio exchange and skips those already done.
		if (!mAllStocksForExchangesMap.keySet().contains(exchangeCode)) {
			stockPopulationInProgress = true;
			RetrieveAllStocksTask retrieveAllStocksTask = new RetrieveAllStocksTask();
			retrieveAllStocksTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Scrapes every exchange currently in the portfolio; skipping already-scraped codes happens
	 * inside populateAllStocksForExchanges.
	 */
	class RetrieveAllStocksTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... strings) {
			try {
				populateAllStocksForExchanges(mPortfolio.getExchanges());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared even when the scrape failed.
			stockPopulationInProgress = false;
			Log.d("SA", "all stocks populated");
		}
	}

	/**
	 * Arguments in order are exchange, ticker, name, user price, increase alert percent and
	 * decrease alert percent.
	 */
	class ValidateStockTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... stockDetails) {
			try {
				// The stock is valid only if the lookup returns one with a non-empty exchange and
				// a current price.
				stockToAdd = StaticUtil.populateStockWithMarketAttributes(stockDetails[0], stockDetails[1]);
				if (stockToAdd != null &&
						stockToAdd.getExchange() != null &&
						!stockToAdd.getExchange().isEmpty() &&
						stockToAdd.getCurrentPrice() != null
						) {
					// A blank name falls back to the ticker; the other blank fields keep the
					// values the lookup returned.
					stockToAdd.setName(stockDetails[2] != null && !stockDetails[2].isEmpty() ? stockDetails[2] : stockDetails[1]);
					if (stockDetails[3] != null && !stockDetails[3].isEmpty()) {
						stockToAdd.setUserPrice(stockDetails[3]);
					}
					if (stockDetails[4] != null && !stockDetails[4].isEmpty()) {
						stockToAdd.setIncAlertPercent(stockDetails[4]);
					}
					if (stockDetails[5] != null && !stockDetails[5].isEmpty()) {
						stockToAdd.setDecAlertPercent(stockDetails[5]);
					}

					// The exchange checked is the one the lookup reported, not the exchange
					// argument; the stock must not already be in that exchange.
					if (exchangeExistsInPortfolio(stockToAdd.getExchange())) {
						if (stockExistsInPortfolio(stockToAdd.getTicker(), stockToAdd.getExchange())) {
							mActivity.showToast("Stock exists in your portfolio.\nStock exists in exchange : " + stockToAdd.getExchange());
						} else {
							mPortfolio.addStockToExchange(stockToAdd, stockToAdd.getExchange());
							savePortfolio();
							mActivity.refresh();
							mActivity.showToast("Stock " +stockToAdd.getTicker()+ " added to exchange " + stockToAdd.getExchange() + " in your portfolio.");
						}
					} else {
						mActivity.showToast("This stock belongs to exchange " + stockToAdd.getExchange() + " which is not yet added to your portfolio." +
								"\nPlease add exchange before adding this stock.");
					}
				} else {
					mActivity.showToast("Invalid stock symbol. Please try again.");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
	}

	public String getStockNameByTicker(String ticker, String exchangeCode) {
		// Key format matches the one written by parseAndPopulateAllStocks, e.g. NYSE.ABC.
		String key = new StringBuilder(exchangeCode).append(".").append(ticker).toString();
		if (mStockTickerToNameMap.size() > 0) {
			if (mStockTickerToNameMap.containsKey(key)) {
				return mStockTickerToNameMap.get(key);
			}
		}
		// An empty string means the exchange is not scraped yet or the ticker is not in its
		// listing.
		return "";
	}

}
