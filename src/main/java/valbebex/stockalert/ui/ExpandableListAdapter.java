/*
 * Adapts a list of group names and a map from each name to its row strings for an
 * ExpandableListView. Group positions follow the order of the header list, and every child lookup
 * goes through the header name into the map, so every header must be a key of the map. Both group
 * and child rows are single TextViews built by one helper.
 */
package valbebex.stockalert.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Shows one group per stock name, with that stock's rows as its children.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private List<String> mListDataHeader;
    /**
     * Keyed by header string. The constructor stores both collections as given, without copying,
     * so later changes to the caller's lists show on the next redraw.
     */
    private HashMap<String, List<String>> mListDataChild;

    public ExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<String>> listDataChild) {
        mListDataHeader = listDataHeader;
        mListDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return mListDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // For example, with headers ["Apple Inc", "Google Inc"], group 1 reads the map's "Google
        // Inc" list and returns its length.
        return mListDataChild.get(mListDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mListDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mListDataChild.get(mListDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so a child id is unique only within its group and changes when
        // rows move; hasStableIds reports false to match.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Groups use the platform's expandable-item layout, which leaves room for the expand
        // indicator; children use the plain list-item layout.
        return getTextView(android.R.layout.simple_expandable_list_item_1, getGroup(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return getTextView(android.R.layout.simple_list_item_1, getChild(groupPosition, childPosition), convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Rows are inflated with the list's own context, so they take the activity's theme.
     */
    private View getTextView(int layout, Object text, View convertView, ViewGroup parent) {
        // A recycled view is cast as it is, which holds because both platform layouts passed in
        // here have a TextView as their root.
        TextView textView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        textView.setText(text.toString());
        return textView;
    }
}
