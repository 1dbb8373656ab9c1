/*
 * A header row that keeps its items beside it but does not draw them. MmfListAdapter's group
 * constructor flattens each group into the header followed by getItems. The header is disabled, so
 * tapping it does nothing.
 */
package com.velvadex.android.activity.components;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velvadex.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of rows: shown as its header, followed by its items when handed to an MmfListAdapter.
 */
public class MmfItemGroup extends AbstractItemBase {

	private final String title;
	/**
	 * Items added after an adapter has flattened the group are not shown, because the adapter
	 * copied them when it was built.
	 */
	private final List<AbstractItemBase> items = new ArrayList<AbstractItemBase>();

	public MmfItemGroup(Context context) {
		this(context, null);
	}

	public MmfItemGroup(Context context, String title) {
		super(context);
		this.title = title;
	}

	@Override
	public int getLayoutId() {
		return R.layout.mmfitemgroup;
	}

	@Override
	public void customizeView(View v) {
		TextView label = (TextView) v.findViewById(R.id.tvMmfItemGroup);
		if (label != null) {
			label.setText(title);
			// A null or empty title hides the label, leaving the header row without text.
			label.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
		}
	}

	public void addItem(AbstractItemBase item) {
		items.add(item);
	}

	public int size() {
		return items.size();
	}

	List<AbstractItemBase> getItems() {
		return items;
	}
}
