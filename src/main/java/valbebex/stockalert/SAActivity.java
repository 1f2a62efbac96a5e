/*
 * Hosts the main screen of a stock alert app. It keeps a navigation drawer of portfolio exchanges
 * and a fragment that lists the stocks of the exchange picked in the drawer, and it offers menu
 * dialogs to add or remove exchanges and add, remove or edit stocks. The exchange map comes in
 * through setExchangeList, which rebuilds the code-to-name lookup, refreshes the drawer and
 * selects position 0. Selecting a drawer row swaps in a new PlaceholderFragment. That fragment
 * asks SAUtil for content, and updateContent builds the expandable list. Each dialog edits the
 * portfolio through the SAUtil singleton, then calls refresh() to reload the exchange data and
 * rebuild the drawer.
 */
package valbebex.stockalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import valbebex.stockalert.bean.Exchange;
import valbebex.stockalert.bean.Stock;
import valbebex.stockalert.ui.DetailActivity;
import valbebex.stockalert.ui.ExpandableListAdapter;
import valbebex.stockalert.ui.NavigationDrawerFragment;
import valbebex.stockalert.utils.SAUtil;
import valbebex.stockalert.utils.StaticUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the drawer's callback target, so drawer selections arrive in
 * onNavigationDrawerItemSelected.
 */
public class SAActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	private NavigationDrawerFragment mNavigationDrawerFragment;
	/**
	 * Title shown by restoreActionBar; onSectionAttached replaces it with the selected exchange's
	 * code.
	 */
	private CharSequence mTitle;
	/**
	 * Static, so the drawer position outlives a single activity instance; getCurrentExchange uses
	 * it to pick the exchange for the add-stock dialog.
	 */
	private static int currentDrawerPos;
	/**
	 * Static because the static nested PlaceholderFragment shows and dismisses it, and that class
	 * can reach only static members of the activity.
	 */
	private static ProgressDialog mProgress;
	/**
	 * Every exchange the user may add, as code to name; it fills the add-exchange spinner.
	 */
	private Map<String, String> mAllExchanges;
	/**
	 * Exchanges already in the portfolio, as code to name, rebuilt in map order by
	 * setExchangeList; it fills the remove-exchange spinner.
	 */
	private Map<String, String> mLoadedExchanges;

	/**
	 * Drawer position to exchange. It stays null until setExchangeList runs, and the fragment
	 * checks for null before it loads content.
	 */
	private static Map<Integer, Exchange> mPosToExchangeMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_activity);
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(
				R.id.navigation_drawer);

		mTitle = getTitle();

		// The progress dialog is shown before the exchange data is requested.
		// PlaceholderFragment.updateContent dismisses it once a stock list is on screen.
		mProgress = new ProgressDialog(this);
		mProgress.setTitle("Loading");
		mProgress.setMessage("Wait while loading...");
		mProgress.show();	

		mAllExchanges = StaticUtil.getExchanges();

		// Set up the drawer.
		SAUtil.getInstance().populateExchangeData(this);
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

		startService(new Intent(this, SAService.class));
	}


	@Override
	public void onNavigationDrawerItemSelected(int position) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The position is stored before the fragment is built, so getCurrentExchange matches the
		// row now on screen.
		currentDrawerPos = position;
		String code = "";	    		
		// The size check expects positions keyed from 0 upward; before the map loads, or past its
		// end, the code stays empty.
		if(mPosToExchangeMap != null && mPosToExchangeMap.size() > position){
			code = mPosToExchangeMap.get(position).getCode();
		}

		// The fragment receives position + 1, and its onAttach subtracts 1 again.
		// commitAllowingStateLoss lets the swap go through even after the activity's state has
		// been saved, where a plain commit would throw.
		fragmentManager.beginTransaction().replace(R.id.container, PlaceholderFragment.newInstance(getApplicationContext(), position + 1, code)).commitAllowingStateLoss();
	}

	public int getCurrentDrawerPosition(){
		return currentDrawerPos;
	}


	@Override
	public void onBackPressed() {
		// Exit happens only through this confirmation; "No" passes a null listener, which just
		// closes the dialog.
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("Closing App")
		.setMessage("Are you sure you want to exit?")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();    
			}
		})
		.setNegativeButton("No", null)
		.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The activity's menu is inflated only while the drawer is closed; with the drawer open
		// the default menu handling applies.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			getMenuInflater().inflate(R.menu.sa, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// Each branch only opens a dialog, and every path still falls through to the superclass
		// call below.
		if (id == R.id.action_about) {
			showAboutDialog();
		}else if (id == R.id.action_add_exchange) {
			showAddExchangeDialog(this);
		}else if (id == R.id.action_remove_exchange) {
			showRemoveExchangeDialog(this);
		}else if (id == R.id.action_add_stock ){
			showAddStockDialog(this);
		}else if (id == R.id.action_remove_stock ){
			showRemoveStockDialog(this);
		}else if (id == R.id.action_edit_stock ){
			showEditStockDialog(this);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// The portfolio is saved each time the activity leaves the foreground, so dialog edits
		// persist even if the process is then killed.
		SAUtil.getInstance().savePortfolio();
		super.onPause();
	}

	private Exchange getCurrentExchange(){
		// Returns null when no exchange sits at the stored position, and throws if the map has not
		// loaded yet.
		return mPosToExchangeMap.get(currentDrawerPos);
	}

	/**
	 * Collects, in map iteration order, the codes of exchanges holding at least one stock. It
	 * returns an empty array when none do, and both stock dialogs stop early on that case.
	 */
	private String[] getExchangeCodesWithStocks(){
		List<String> exchangeCodes = new ArrayList<String>();
		for(Exchange e : mPosToExchangeMap.values()){
			if(e.getStocks().size() > 0){
				exchangeCodes.add(e.getCode());
			}
		}
		return exchangeCodes.toArray(new String[0]);
	}

	public void onSectionAttached(int number) {
		// The number is a zero-based drawer position, already reduced by the fragment's onAttach;
		// an out-of-range value leaves the title unchanged.
		if(mPosToExchangeMap != null && mPosToExchangeMap.size() > number){
			mTitle = mPosToExchangeMap.get(number).getCode();
		}
	}

	public void setExchangeList(Map<Integer, Exchange> map) {
		mPosToExchangeMap = map;
		// A LinkedHashMap keeps the codes in the order the exchange map yields them, so the
		// remove-exchange spinner follows that order.
		mLoadedExchanges = new LinkedHashMap<String, String>();
		for(Exchange e :  mPosToExchangeMap.values()){
			mLoadedExchanges.put(e.getCode(), e.getName());
		}
		// The drawer gets the new map and rebuilds its list before position 0 is selected, so the
		// first row and the first fragment refer to the same exchange.
		mNavigationDrawerFragment.updateExchanges(mPosToExchangeMap);
		mNavigationDrawerFragment.setupListView();
		// The title is set for position 0 first, so restoreActionBar below shows that exchange's
		// code.
		onSectionAttached(0);
		onNavigationDrawerItemSelected(0);
		restoreActionBar();
	}


	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		// Standard navigation mode with the title shown, so mTitle is what the action bar
		// displays.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}


	/**
	 * Shows one exchange's stocks as an expandable list, one group per stock name, with six detail
	 * rows under each.
	 */
	public static class PlaceholderFragment extends Fragment {

		private ExpandableListAdapter listAdapter;
		private ExpandableListView expListView;
		private List<String> listDataHeader;
		/**
		 * Stock name to its six display rows; the rows are built by prepareListData.
		 */
		private HashMap<String, List<String>> listDataChild;

		private static final String ARG_SECTION_NUMBER = "section_number";
		/**
		 * Static and set by newInstance, so every instance uses the context and exchange code
		 * passed by the most recent newInstance call.
		 */
		private static Context mContext;

		private static String exchangeCode;

		/**
		 * Only the section number goes into the argument Bundle; the context and exchange code are
		 * held in static fields.
		 */
		public static PlaceholderFragment newInstance(Context ctxt, int sectionNumber, String exchange) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			mContext = ctxt;
			exchangeCode = exchange;
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}


		/**
		 * Rebuilds the header and child data, sets a fresh adapter and click listener, and then
		 * dismisses the shared progress dialog shown in onCreateView or onCreate. expListView must
		 * already exist, so this must run after onCreateView.
		 */
		public void updateContent(List<Stock> stockBeans) {			
			prepareListData(stockBeans);
			listAdapter = new ExpandableListAdapter(mContext, listDataHeader, listDataChild);

			expListView.setAdapter(listAdapter);

			expListView.setOnChildClickListener(new OnChildClickListener() {			 
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {	
					Intent intent = new Intent(getActivity(), DetailActivity.class);	
					// The ticker is read back from the first detail row by dropping its
					// 9-character "Ticker : " prefix, so "Ticker : ABC" yields "ABC"; changing
					// that label in prepareListData would break this.
					intent.putExtra(getString(R.string.stock_symbol), listDataChild.get(listDataHeader.get(groupPosition)).get(0).substring(9));
					intent.putExtra(getString(R.string.exchange_code), exchangeCode);
					// The group header, which is the stock name, is passed as the detail screen's
					// title.
					intent.putExtra(getString(R.string.stock_title), listDataHeader.get(groupPosition));				
					startActivity(intent);
					return true;
				}
			});			
			mProgress.dismiss();
		}

		private void prepareListData(List<Stock> stocks) {
			listDataHeader = new ArrayList<String>();
			listDataChild = new HashMap<String, List<String>>();


			// Rows are listed in a fixed order, ticker first, which the click handler's
			// substring(9) relies on.
			for(Stock stock : stocks){
				List<String> tempList = new ArrayList<String>();
				tempList.add("Ticker : " + stock.getTicker());
				tempList.add("Current Price : " + stock.getCurrentPrice());
				tempList.add("Your Price : " + stock.getPrice());
				tempList.add("Difference(%) : " + StaticUtil.getDifference(stock.getPrice(), stock.getCurrentPrice()));
				tempList.add("Increase Alert(%) : " + stock.getIncAlertPercent());
				tempList.add("Decrease Alert(%) : " + stock.getDecAlertPercent());

				listDataHeader.add(stock.getName());
				// The map is keyed by name, so when two stocks share a name the later one's rows
				// replace the earlier's, and both headers then show those rows.
				listDataChild.put(stock.getName(), tempList);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.sa_fragment, container, false);
			expListView = (ExpandableListView) rootView.findViewById(R.id.content_list);
			Log.d("StockAlert", "Loading portfolio for exchange : " + exchangeCode);

			// Content is requested only after the exchange map has loaded; before that the list
			// stays empty and no progress dialog is shown.
			if(mPosToExchangeMap != null){
				SAUtil.getInstance().populateContent(this, exchangeCode);
				mProgress.show();
			}
			return rootView;
		}

		/**
		 * Turns the section number back into a zero-based drawer position (for example, section 3
		 * becomes position 2) so the activity can set its title to that exchange's code.
		 */
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			((SAActivity) activity).onSectionAttached(
					getArguments().getInt(ARG_SECTION_NUMBER)-1);
		}
	}

	/**
	 * Posts the toast to the UI thread, so it can be called from any thread.
	 */
	public void showToast(final String toastMsg){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
			}
		});	    	
	}

	/**
	 * Reloads the exchange data and re-runs the drawer setup in the same order as onCreate.
	 */
	public void refresh() {
		// Runs on the UI thread, since ValidateStockTask calls it from its background thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SAUtil.getInstance().populateExchangeData(SAActivity.this);
				mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
			}
		});
	}


	private void showAboutDialog() {
		LayoutInflater layoutInflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);  
		View popupView = layoutInflater.inflate(R.layout.about_dialog, null);  
		// The popup wraps its content and is centered on screen; only its dismiss button closes
		// it.
		final PopupWindow popupWindow = new PopupWindow(
				popupView, 
				LayoutParams.WRAP_CONTENT,  
				LayoutParams.WRAP_CONTENT);  

		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

		Button btnDismiss = (Button)popupView.findViewById(R.id.dismiss);
		btnDismiss.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}});

	}

	private void showAddExchangeDialog(SAActivity activity) {

		// The label shows the name of the code picked in the spinner; the add handler later reads
		// that name back out of the label's text.
		final TextView textView = new TextView(getApplicationContext());
		final Spinner spinner = new Spinner(getApplicationContext());
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				textView.setText("\nExchange Name : " + mAllExchanges.get(spinner.getSelectedItem().toString()));
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				textView.setText("");
			}
		});
		spinner.setPadding(10, 0, 10, 0);

		// Codes appear in mAllExchanges' key order, and the first one is selected at first, which
		// is why the label is filled once by hand below before any selection event.
		String[] exchangeCodes = mAllExchanges.keySet().toArray(new String[mAllExchanges.size()]);		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, exchangeCodes);
		spinner.setAdapter(adapter);
		spinner.setBackground(getDrawable(R.drawable.spinner));
		// Fixed width of 500 pixels, with height wrapping the content.
		spinner.setLayoutParams(new DrawerLayout.LayoutParams(500, DrawerLayout.LayoutParams.WRAP_CONTENT));

		textView.setTextColor(Color.BLACK);
		textView.setText("\nExchange Name : " + mAllExchanges.get(spinner.getSelectedItem().toString()));
		textView.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);		
		layout.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.WRAP_CONTENT, DrawerLayout.LayoutParams.WRAP_CONTENT));
		layout.setPadding(50,0,50,50);
		layout.setGravity(Gravity.CENTER);

		layout.addView(spinner);			
		layout.addView(textView);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getString(R.string.add_exchange_content));	
		alert.setTitle(getString(R.string.add_exchange_title));	
		alert.setView(layout);
		alert.setPositiveButton(getString(R.string.btn_add), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String input = spinner.getSelectedItem().toString();
				// The add is refused, with a toast, when the selected code is already in the
				// portfolio.
				for(Exchange exchange : mPosToExchangeMap.values()){
					if(exchange.getCode().equals(input)){
						showToast("ERROR ! Exchange already exists in your portfolio");
						return;
					}
				}
				// The name is recovered by stripping the label's prefix, so "\nExchange Name : X"
				// becomes "X"; this must match the text set by the spinner listener.
				SAUtil.getInstance().addExchangeToPortfolio(
						new Exchange(
								spinner.getSelectedItem().toString(), 
								textView.getText().toString().replace("\nExchange Name : ", ""), 
								new ArrayList<Stock>()));    		    				    		
				// The drawer is rebuilt so the new exchange appears as a row.
				refresh();
				showToast("SUCCESS! Exchange added successfully");
			}
		});
		alert.setNegativeButton(getString(R.string.btn_cancel), null);
		alert.show();
	}

	private void showRemoveExchangeDialog(final SAActivity activity) {

		final TextView textView = new TextView(getApplicationContext());
		final Spinner spinner = new Spinner(getApplicationContext());
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only portfolio exchanges are offered here, so the lookup uses mLoadedExchanges.
				textView.setText("\nExchange Name : " + mLoadedExchanges.get(spinner.getSelectedItem().toString()));
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				textView.setText("");
			}
		});
		spinner.setPadding(10, 0, 10, 0);

		String[] exchangeCodes = mLoadedExchanges.keySet().toArray(new String[mLoadedExchanges.size()]);		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, exchangeCodes);
		spinner.setAdapter(adapter);
		spinner.setBackground(getDrawable(R.drawable.spinner));
		spinner.setLayoutParams(new DrawerLayout.LayoutParams(500, DrawerLayout.LayoutParams.WRAP_CONTENT));

		textView.setTextColor(Color.BLACK);
		textView.setText("\nExchange Name : " + mLoadedExchanges.get(spinner.getSelectedItem().toString()));
		textView.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);		
		layout.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.WRAP_CONTENT, DrawerLayout.LayoutParams.WRAP_CONTENT));
		layout.setPadding(50,0,50,50);
		layout.setGravity(Gravity.CENTER);

		layout.addView(spinner);			
		layout.addView(textView);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getString(R.string.remove_exchange_content));	
		alert.setTitle(getString(R.string.remove_exchange_title));	
		alert.setView(layout);
		alert.setPositiveButton(getString(R.string.btn_remove), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// With one or no exchanges loaded the removal is refused, so the portfolio keeps
				// at least one exchange; otherwise a second dialog asks for confirmation.
				if (spinner.getAdapter().getCount() <= 1){
					new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle("Removing Exchange")
					.setMessage("ERROR! \nThis is last exchange and can not be removed from portfolio. Please add another exchange which you want to track and then remove this.")
					.setPositiveButton("OK", null)
					.show();
				}else{
					new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Removing Exchange")
					.setMessage("Are you sure you want to remove this exchange and stop tracking all its stocks?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{					
							// The code is read when the user confirms, so it reflects the
							// spinner's final selection.
							String input = spinner.getSelectedItem().toString();
							SAUtil.getInstance().removeExchangeByCodeFromPortfolio(input);
							refresh();
							showToast("SUCCESS! Exchange removed successfully");
						}
					})
					.setNegativeButton("No", null)
					.show();				
				}
			}
		});
		alert.setNegativeButton(getString(R.string.btn_cancel), null);
		alert.show();
	}

	private void showAddStockDialog(final SAActivity activity) {
		LayoutInflater layoutInflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);  
		View popupView = layoutInflater.inflate(R.layout.add_stock_dialog, null);  
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The new stock always goes to the exchange now shown in the drawer, and its code is put
        // in the title.
        alert.setTitle(getString(R.string.add_stock_title) + " " + getCurrentExchange().getCode());	
		alert.setMessage(getString(R.string.add_stock_content));	
		alert.setView(popupView);
        
        final AutoCompleteTextView stockTicker = ((AutoCompleteTextView)popupView.findViewById(R.id.stock_ticker));
        final EditText stockName = (EditText)popupView.findViewById(R.id.stock_name);
        final EditText yourPrice = (EditText)popupView.findViewById(R.id.your_price);
        final EditText uprThreshold = (EditText)popupView.findViewById(R.id.upr_threshold);
        final EditText lwrThreshold = (EditText)popupView.findViewById(R.id.lwr_threshold);

        // Offers the tickers scraped for the current exchange, once that scrape has finished, and
        // fills the name of the one picked.
        List<String> tickers = SAUtil.getInstance().getAllStocksForExchange(getCurrentExchange().getCode());
        if (tickers != null) {
            stockTicker.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, tickers));
        }
        stockTicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a suggestion fills the name field from a lookup by ticker within the
                // current exchange; the user can still edit it.
                stockName.setText(SAUtil.getInstance().getStockNameByTicker(parent.getItemAtPosition(position).toString(), getCurrentExchange().getCode()));
            }
        });

		// All six values go to SAUtil as raw field text, without parsing here.
		alert.setPositiveButton(getString(R.string.btn_add), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
		    	SAUtil.getInstance().addStockToPortfolio(
		    			getCurrentExchange().getCode(),
		    			stockTicker.getText().toString(),
		    			stockName.getText().toString(),
		    			yourPrice.getText().toString(),
		    			uprThreshold.getText().toString(),
		    			lwrThreshold.getText().toString());
			}
		});
		
		alert.setNegativeButton(getString(R.string.btn_cancel), null);
		alert.show();

	}

	private void showRemoveStockDialog(final SAActivity activity) {
		LayoutInflater layoutInflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);  
		View popupView = layoutInflater.inflate(R.layout.remove_stock_dialog, null);  
		final Spinner exchangeSpinner = ((Spinner)popupView.findViewById(R.id.exchange_spinner));
		final Spinner stockSpinner = ((Spinner)popupView.findViewById(R.id.stock_spinner));

		// When no exchange holds a stock, a toast is shown and no dialog opens.
		String[] exchangeCodes = getExchangeCodesWithStocks();
		if (exchangeCodes.length == 0){
			showToast("ERROR! No exchange in your portfolio holds a stock");
			return;
		}

        ArrayAdapter<String> exchangeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, exchangeCodes);
        exchangeSpinner.setAdapter(exchangeAdapter);
        // Changing the exchange reloads the stock spinner with that exchange's tickers.
        exchangeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				List<String> stocksForExchange = SAUtil.getInstance().getStockTickersByExchangeCode(exchangeSpinner.getSelectedItem().toString());
				String[] stockTickers = stocksForExchange.toArray(new String[stocksForExchange.size()]);
				ArrayAdapter<String> stockAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, stockTickers);
				stockSpinner.setAdapter(stockAdapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				stockSpinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, new String[]{"No Exchange Selected"}));
			}
        });
        
		// The stock spinner is filled once by hand for the first exchange, so it has content
		// before any selection event fires.
		List<String> stocksForExchange = SAUtil.getInstance().getStockTickersByExchangeCode(exchangeSpinner.getSelectedItem().toString());
		String[] stockTickers = stocksForExchange.toArray(new String[stocksForExchange.size()]);
		ArrayAdapter<String> stockAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stockTickers);
		stockSpinner.setAdapter(stockAdapter);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getString(R.string.remove_stock_content));	
		alert.setTitle(getString(R.string.remove_stock_title));	
		alert.setView(popupView);
		alert.setPositiveButton(getString(R.string.btn_remove), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// With one stock or fewer in the selected exchange the removal is refused and the
				// user is told to remove the exchange instead; otherwise confirmation is asked.
				if (stockSpinner.getAdapter().getCount() <= 1){
					new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle("Removing Stock")
					.setMessage("ERROR! \nThis is last stock for this exchange and can not be removed. " +
							"Please add another stock to this exchange and then remove this.  You can " +
							"also remove this exchange if you don't want to track any stock of this exchange")
					.setPositiveButton("OK", null)
					.show();
				}else{
					new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Removing Stock")
					.setMessage("Are you sure you want to remove this stock and stop tracking it?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{						
							// Removes the selected ticker from the selected exchange, both read at
							// confirmation time.
							SAUtil.getInstance().removeStockFromExchange(stockSpinner.getSelectedItem().toString(), exchangeSpinner.getSelectedItem().toString());
							refresh();
							showToast("SUCCESS! Stock removed successfully");
						}
					})
					.setNegativeButton("No", null)
					.show();
				}
			}
		});
		alert.setNegativeButton(getString(R.string.btn_cancel), null);
		alert.show();
	}

	/**
	 * Works like the remove-stock dialog, but picking a stock also fills the four edit fields with
	 * that stock's stored values so the user can change them.
	 */
	private void showEditStockDialog(final SAActivity activity) {
		LayoutInflater layoutInflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);  
		View popupView = layoutInflater.inflate(R.layout.edit_stock_dialog, null);  
		final Spinner exchangeSpinner = ((Spinner)popupView.findViewById(R.id.exchange_spinner));
		final Spinner stockSpinner = ((Spinner)popupView.findViewById(R.id.stock_spinner));
		final EditText nameText = ((EditText)popupView.findViewById(R.id.stock_name));
		final EditText priceText = ((EditText)popupView.findViewById(R.id.your_price));
		final EditText uprThreshold = ((EditText)popupView.findViewById(R.id.upr_threshold));
		final EditText lwrThreshold = ((EditText)popupView.findViewById(R.id.lwr_threshold));

		// When no exchange holds a stock, a toast is shown and no dialog opens.
		String[] exchangeCodes = getExchangeCodesWithStocks();
		if (exchangeCodes.length == 0){
			showToast("ERROR! No exchange in your portfolio holds a stock");
			return;
		}

        ArrayAdapter<String> exchangeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, exchangeCodes);
        exchangeSpinner.setAdapter(exchangeAdapter);
        exchangeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				List<String> stocksForExchange = SAUtil.getInstance().getStockTickersByExchangeCode(exchangeSpinner.getSelectedItem().toString());
				String[] stockTickers = stocksForExchange.toArray(new String[stocksForExchange.size()]);
				ArrayAdapter<String> stockAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, stockTickers);
				stockSpinner.setAdapter(stockAdapter);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				stockSpinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, new String[]{"No Exchange Selected"}));
			}
        });
        
		// Filled by hand for the first exchange, so the stock spinner has tickers before any
		// selection event fires.
		List<String> stocksForExchange = SAUtil.getInstance().getStockTickersByExchangeCode(exchangeSpinner.getSelectedItem().toString());
		String[] stockTickers = stocksForExchange.toArray(new String[stocksForExchange.size()]);
		ArrayAdapter<String> stockAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stockTickers);
		stockSpinner.setAdapter(stockAdapter);
		
		stockSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The stock is looked up by the selected ticker within the selected exchange, and
				// its stored name, price and alert percentages are copied into the fields.
				Stock stock = SAUtil.getInstance().getStockByTicker(stockSpinner.getSelectedItem().toString(), exchangeSpinner.getSelectedItem().toString());
				nameText.setText(stock.getName());
				priceText.setText(stock.getPrice());
				uprThreshold.setText(stock.getIncAlertPercent());
				lwrThreshold.setText(stock.getDecAlertPercent());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With nothing selected, the stock list is replaced by a single placeholder entry.
				stockSpinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, new String[]{"No Stock Selected"}));
			}
        });
        
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getString(R.string.edit_stock_content));	
		alert.setTitle(getString(R.string.edit_stock_title));	
		alert.setView(popupView);
		// The edit is saved only after a second confirmation dialog.
		alert.setPositiveButton(getString(R.string.btn_edit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Editing Stock Pref")
				.setMessage("Are you sure you want to edit this stock pref?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{					
						// The ticker and exchange code identify the stock, and the four field
						// values replace its stored name, price and alert thresholds.
						SAUtil.getInstance().editStockInExchange(stockSpinner.getSelectedItem().toString(), exchangeSpinner.getSelectedItem().toString(),
								nameText.getText().toString(),
								priceText.getText().toString(),
								uprThreshold.getText().toString(),
								lwrThreshold.getText().toString()								
								);
						refresh();
						showToast("SUCCESS! Stock pref edited successfully");
					}
				})
				.setNegativeButton("No", null)
				.show();
			}
		});
		alert.setNegativeButton(getString(R.string.btn_cancel), null);
		alert.show();
	}
}
