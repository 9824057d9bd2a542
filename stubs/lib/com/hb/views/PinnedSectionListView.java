// Stand-in for com.hb.views.PinnedSectionListView (the served fork throws in setAdapter for adapters
// with one view type): a ListView with the adapter interface that says which view types are pinned.
package com.hb.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
