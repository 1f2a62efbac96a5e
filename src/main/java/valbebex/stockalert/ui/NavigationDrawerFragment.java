/*
 * Fills the drawer with the portfolio's exchange codes and reports taps to the hosting activity.
 * The activity must call setUp before any tap, toggle or isDrawerOpen call, because those use the
 * drawer layout and container view that setUp stores. It must call updateExchanges before
 * setupListView. Each tap and each home-button toggle ends by invalidating the activity's options
 * menu, so the menu is rebuilt for the new drawer state.
 */
package valbebex.stockalert.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import valbebex.stockalert.bean.Exchange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the portfolio's exchanges in the drawer; the action bar's home button opens and closes it.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the activity that holds the drawer.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Set in onAttach by casting the host, so an activity that does not implement
     * NavigationDrawerCallbacks fails there with a ClassCastException.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    /**
     * Keys are drawer positions; setupListView reads keys 0 to size-1, so the keys must run
     * without gaps.
     */
    private Map<Integer, Exchange> mExchanges;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment is never offered the home-button item in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code with no layout. A tapped row's position is the same number as its key in
        // mExchanges.
        mDrawerListView = new ListView(getActivity());
        mDrawerListView.setBackgroundColor(Color.WHITE);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The activity switches sections before the drawer closes.
                mCallbacks.onNavigationDrawerItemSelected(position);
                mDrawerLayout.closeDrawer(mFragmentContainerView);
                // The new section attaches now, so the activity's menu, shown again once the
                // drawer is closed, sets its title.
                getFragmentManager().executePendingTransactions();
                getActivity().invalidateOptionsMenu();
            }
        });
        return mDrawerListView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    /**
     * fragmentId is the id of the drawer's container view. It is looked up in the activity's view,
     * so this must run after the activity has set its content. Enabling home-as-up shows the home
     * button that onOptionsItemSelected handles.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void updateExchanges(Map<Integer, Exchange> exchanges) {
        // Only stores the map; the list shows nothing new until setupListView runs.
        mExchanges = exchanges;
    }

    /**
     * Shows each exchange's code at its drawer position.
     */
    public void setupListView() {
        List<String> codes = new ArrayList<String>();
        // For example, {0: NASDAQ, 1: LON} gives ["NASDAQ", "LON"], so tapping drawer row 1
        // reports position 1, the LON key.
        for (int i = 0; i < mExchanges.size(); i++) {
            codes.add(mExchanges.get(i).getCode());
        }
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, codes));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer both ways and consumes the event; every other item
        // falls through to the default.
        if (item.getItemId() == android.R.id.home) {
            if (isDrawerOpen()) {
                mDrawerLayout.closeDrawer(mFragmentContainerView);
            } else {
                mDrawerLayout.openDrawer(mFragmentContainerView);
            }
            getActivity().invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
