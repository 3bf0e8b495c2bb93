/*
 * A base fragment that keeps one string argument in its arguments bundle under a fixed key. It
 * reads that string back, together with the host activity, in onCreate.
 */
package com.ixneria.hapshopping.fragmengt;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	protected static final String ARG = "fragment_pigcms_sendmen";
	protected Activity act;
	protected String arg;
	
	/**
	 * The factory must be used, or setArguments must be called with this key, because onCreate
	 * reads the arguments bundle without a null check.
	 */
	public static BaseFragment newInstance(String arg) {
		BaseFragment frag = new BaseFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ARG, arg);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = getActivity();
		arg = getArguments().getString(ARG);
	}

	/**
	 * This is an empty hook that subclasses may override. CountFragment leaves it as it is.
	 */
	public void uodate(int keepType, int condition, int type) {
	}
}
