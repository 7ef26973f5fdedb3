package kr.co.syvatro.wirecam.util;

import android.app.Activity;

/**
 * Keeps the user in the app while locked, by the activity's lock task mode.
 */
public class HomeKeyLocker {

	private Activity mActivity;

	public void lock(Activity activity) {
		mActivity = activity;
		mActivity.startLockTask();
	}

	public void unlock() {
		if (mActivity != null) {
			mActivity.stopLockTask();
			mActivity = null;
		}
	}
}
