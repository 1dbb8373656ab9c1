/*
 * Asks each item for its view and its layout id. Layout ids are numbered in the order
 * getItemViewType first sees them, and only the first viewTypeCount distinct layouts get recycled
 * views. getView hands the adapter to the item, so the item's setters can redraw the list.
 * Subclasses fill the protected items list and then call notifyDataSetChanged; each item decides
 * whether it is enabled and handles its own taps.
 */
package com.velvadex.android.activity.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of row items in a ListView: it sets itself as the list's adapter and passes each
 * tap on a row to that row's item.
 */
public class MmfListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	protected Context context;
	/**
	 * Subclasses add and remove rows here, and must call notifyDataSetChanged afterwards.
	 */
	protected List<AbstractItemBase> items = new ArrayList<AbstractItemBase>();

	private final int viewTypeCount;
	/**
	 * Layout ids in the order first seen; an id's index in this list is its view type.
	 */
	private final List<Integer> layoutIds = new ArrayList<Integer>();

	/**
	 * @param viewTypeCount how many row layouts views are recycled for; rows of further layouts
	 *            are not recycled
	 */
	public MmfListAdapter(Context context, ListView listView, int viewTypeCount) {
		this(context, listView, viewTypeCount, false);
	}

	/**
	 * @param itemsCanFocus true when rows hold buttons of their own
	 */
	public MmfListAdapter(Context context, ListView listView, int viewTypeCount, boolean itemsCanFocus) {
		this.context = context;
		// ListView needs at least one view type, so 0 or less becomes 1.
		this.viewTypeCount = Math.max(1, viewTypeCount);
		// Rows that hold their own buttons need true, so those buttons can take focus.
		listView.setItemsCanFocus(itemsCanFocus);
		listView.setAdapter(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Shows each group's header followed by its items.
	 */
	public MmfListAdapter(Context context, ListView listView, int viewTypeCount, List<MmfItemGroup> groups) {
		this(context, listView, viewTypeCount);
		for (MmfItemGroup group : groups) {
			items.add(group);
			items.addAll(group.getItems());
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so ids change when rows are inserted or removed.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	@Override
	public int getItemViewType(int position) {
		Integer layoutId = items.get(position).getLayoutId();
		if (!layoutIds.contains(layoutId)) {
			layoutIds.add(layoutId);
		}
		int type = layoutIds.indexOf(layoutId);
		// Example with viewTypeCount 2: layouts A, B and C, seen in that order, get types 0, 1 and
		// IGNORE_ITEM_VIEW_TYPE, so C rows are always inflated fresh. The numbering depends on
		// which positions are asked about first.
		return type < viewTypeCount ? type : IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Some rows, such as MmfItemText and group headers, are disabled, so the list must ask
		// about each position.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return items.get(position).isEnabled();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AbstractItemBase item = items.get(position);
		// Set on every draw, which ties the item to this adapter for notifyItemDataChanged.
		item.setAdapter(this);
		return item.getView(convertView, parent);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is looked up through the list rather than items, and anything that is not an
		// AbstractItemBase is ignored.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof AbstractItemBase) {
			((AbstractItemBase) item).onClick(view);
		}
	}
}
