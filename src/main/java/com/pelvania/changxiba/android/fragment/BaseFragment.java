/*
 * An empty support-library Fragment subclass that MemberFragment extends; it adds no behavior.
 */
package com.pelvania.changxiba.android.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
