/*
 * Subclasses supply getLayoutId and customizeView. getView either reuses a view tagged with that
 * layout id or inflates a new one, then binds it. An item learns its adapter through setAdapter
 * when MmfListAdapter draws it. Otherwise it remembers the last view it bound, which
 * notifyItemDataChanged rebinds after a setter changes the data.
 */
package com.velvadex.android.activity.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A row of an MmfListAdapter list or of an MmfItemWidget: it names its layout and binds its data
 * into it. Constructors only keep data, so items can be built off the UI thread.
 */
public abstract class AbstractItemBase {

	protected Context context;

	/**
	 * The last view returned by getView; it is rebound when there is no adapter.
	 */
	private View boundView = null;
	/**
	 * Set by MmfListAdapter.getView; it stays null for items shown through MmfItemWidget.
	 */
	private BaseAdapter adapter = null;

	protected AbstractItemBase(Context context) {
		this.context = context;
	}

	/**
	 * @return the resource id of the layout for this row
	 */
	public abstract int getLayoutId();

	/**
	 * Binds this item's data into a view inflated from getLayoutId(). Views are looked up with a
	 * null check, since subclasses bind other layouts through this method too.
	 */
	public void customizeView(View v) {
	}

	/**
	 * Only enabled rows can be tapped.
	 */
	public boolean isEnabled() {
		return false;
	}

	/**
	 * Called when the row is tapped.
	 * @return true if the tap was handled
	 */
	public boolean onClick(View v) {
		return false;
	}

	/**
	 * Reuses convertView when it holds this item's layout, else inflates it, then binds it.
	 */
	public View getView(View convertView, ViewGroup parent) {
		View v = convertView;
		// The tag records the layout the view was inflated from. An untagged view, or one from
		// another layout such as a group header, is not reused.
		if (v == null || !Integer.valueOf(getLayoutId()).equals(v.getTag())) {
			v = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
			v.setTag(getLayoutId());
		}
		// Stored before binding, so a later notifyItemDataChanged can rebind the same view.
		boundView = v;
		customizeView(v);
		return v;
	}

	void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Shows changed data: a list row asks its adapter to redraw, a wrapped row rebinds its view.
	 */
	protected void notifyItemDataChanged() {
		// With an adapter the whole list redraws, so each row's current view is rebound instead of
		// a view the list may have recycled.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else if (boundView != null) {
			customizeView(boundView);
		}
	}

	public String getString(int resId) {
		return context.getString(resId);
	}
}
