/*
 * Hosts a MemberFragment in the R.id.MemberFragment container and finishes the activity whenever a
 * "clickLike" broadcast arrives. The receiver is registered in onCreate and unregistered in
 * onDestroy, so the two calls stay paired over the activity's life.
 */
package com.pelvania.changxiba.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelvania.changxiba.android.fragment.MemberFragment;

public class PersonCenterActivity extends BaseActivity {
	private MemberFragment memberFragment;
	private UnlikeReceive unlikeReceive;

	public static void open(Context context) {
		Intent intent = new Intent(context, PersonCenterActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personcenter_layout);
		memberFragment = MemberFragment.newInstance();
		FragmentManager mFManager = getSupportFragmentManager();
		FragmentTransaction mFTransaction = mFManager.beginTransaction();
		// The fragment goes into the R.id.MemberFragment container, in place of one that a
		// recreated screen restored. commitAllowingStateLoss commits even after state is saved, at
		// the cost of that state on restore.
		mFTransaction.replace(R.id.MemberFragment, memberFragment);
		mFTransaction.show(memberFragment);
		// Called directly on the new fragment before the transaction commits, so it runs before
		// the fragment is attached.
		memberFragment.onResume();
		mFTransaction.commitAllowingStateLoss();
		registerClickLike();
	}

	private void registerClickLike() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("clickLike");
		unlikeReceive = new UnlikeReceive();
		registerReceiver(unlikeReceive, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(unlikeReceive);
	}

	/**
	 * Any broadcast that matches the filter closes this screen; the intent's extras are never
	 * read.
	 */
	public class UnlikeReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
}
