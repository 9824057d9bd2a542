/*
 * Shows either a login button or the logged-in user's name and avatar, chosen from the shared
 * session each time the fragment resumes. It also has two checkboxes that write the push and sound
 * settings straight back to that session. onViewCreated must run before onResume can do anything,
 * since it fills the view fields that onResume checks for null. The user details come from a
 * GetSingerInfoRequest sent with the stored sid and pkey; logout clears both and announces the
 * change by broadcast.
 */
package com.pelvania.changxiba.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvania.changxiba.android.APP;
import com.pelvania.changxiba.android.LoginActivity;
import com.pelvania.changxiba.android.R;
import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.GetSingerInfoRequest;
import com.pelvania.changxiba.android.utils.Preferences;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人信息: 未登录时显示登录按钮, 登录后显示用户, 推送与声音开关和注销
 */
public class MemberFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Both stay null until onViewCreated, and onResume uses loginView being null to tell that the
	 * view does not exist yet.
	 */
	private View loginView, userView;
	private ImageView avatar;
	private TextView nameText;
	private CheckBox pushSwitch, voiceSwitch;

	public static MemberFragment newInstance() {
		final MemberFragment fragment = new MemberFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.member_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loginView = view.findViewById(R.id.loginView);
		userView = view.findViewById(R.id.userView);
		avatar = (ImageView) view.findViewById(R.id.avatar);
		nameText = (TextView) view.findViewById(R.id.nameText);
		pushSwitch = (CheckBox) view.findViewById(R.id.pushSwitch);
		voiceSwitch = (CheckBox) view.findViewById(R.id.voiceSwitch);
		view.findViewById(R.id.loginBtn).setOnClickListener(this);
		view.findViewById(R.id.logoutBtn).setOnClickListener(this);

		// The stored value is applied before the listener is attached, so setting the initial
		// state does not write it back to the session; with nothing stored, getNewsPush and
		// getVoice give true.
		pushSwitch.setChecked(APP.getSession().getNewsPush());
		pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				APP.getSession().setNewsPush(isChecked);
			}
		});
		voiceSwitch.setChecked(APP.getSession().getVoice());
		voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				APP.getSession().setVoice(isChecked);
			}
		});
	}

	/**
	 * PersonCenterActivity 在视图创建前也会直接调用, 那时什么也不做
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (loginView == null) {
			return;
		}
		// isLogin needs both sid and pkey, so a kept sid with no pkey still shows the login
		// button.
		if (APP.getSession().isLogin()) {
			loginView.setVisibility(View.GONE);
			userView.setVisibility(View.VISIBLE);
			// A new request is sent on every resume, so the name and avatar are read from the
			// server each time the page shows.
			GetSingerInfoRequest request = new GetSingerInfoRequest(getActivity(), new GetSingerInfoRequest.Params(APP.getSession()
					.getSid(), APP.getSession().getPkey()));
			request.request(new BaseClient.SimpleRequestHandler() {
				@Override
				public void onSuccess(Object object) {
					GetSingerInfoRequest.Result result = (GetSingerInfoRequest.Result) object;
					nameText.setText(result.getModels().getSingername());
					ImageLoader.getInstance().displayImage(result.getModels().getSingerimgurl(), avatar,
							APP.DisplayOptions.IMG.getOptions());
				}
			});
		} else {
			userView.setVisibility(View.GONE);
			loginView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginBtn:
			LoginActivity.open(getActivity());
			break;
		case R.id.logoutBtn:
			logout();
			break;
		default:
			break;
		}
	}

	/**
	 * 注销: 清除登录信息, 通知刷新, 并关闭个人信息页
	 */
	private void logout() {
		// Once sid and pkey are gone isLogin returns false, but the two views are not switched
		// here and only change at the next onResume.
		Preferences.Session session = APP.getSession();
		session.setSid(null);
		session.setPkey(null);
		// loginListener is a public field that may never have been set, hence the null check.
		if (session.loginListener != null) {
			session.loginListener.logOut();
		}
		// Two broadcasts with the bare actions "Unlogin" and "clickLike"; whatever receivers are
		// registered for them react to the logout.
		getActivity().sendBroadcast(new Intent("Unlogin"));
		getActivity().sendBroadcast(new Intent("clickLike"));
	}

}
