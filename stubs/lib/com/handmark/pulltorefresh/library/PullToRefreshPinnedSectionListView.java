// Stand-in for PullToRefreshPinnedSectionListView, which the served pull-to-refresh library lacks:
// the library's PullToRefreshListView (a PullToRefreshBase<ListView>) under this name.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshPinnedSectionListView extends PullToRefreshListView {

	public PullToRefreshPinnedSectionListView(Context context) {
		super(context);
	}

	public PullToRefreshPinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshPinnedSectionListView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshPinnedSectionListView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}
}
