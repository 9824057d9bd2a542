package com.pelvania.changxiba.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per Pager, in list order. The pages are the very fragment instances the caller made,
 * because the callers keep and use them directly.
 */
public class TabsAdapter extends FragmentPagerAdapter {
	private List<Pager> pages;

	public TabsAdapter(FragmentManager fm, List<Pager> pages) {
		super(fm);
		this.pages = pages;
	}

	@Override
	public Fragment getItem(int position) {
		return pages.get(position).fragment;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pages.get(position).title;
	}

	public static class Pager {
		private String title;
		private Fragment fragment;

		public Pager(String title, Fragment fragment) {
			this.title = title;
			this.fragment = fragment;
		}
	}
}
