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
		// The fragment goes into the R.id.MemberFragment container. commitAllowingStateLoss
		// commits even after state is saved, at the cost of that state on restore.
		mFTransaction.add(R.id.MemberFragment, memberFragment);
		mFTransaction.show(memberFragment);
		memberFragment.onResume();
		mFTransaction.commitAllowingStateLoss();
		registerClickLike();
	}

	/**
	 * Any "clickLike" broadcast received while this receiver is registered closes this screen.
	 */
	private void registerClickLike() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("clickLike");
		registerReceiver(new UnlikeReceive(), filter);
	}

	public class UnlikeReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
}
