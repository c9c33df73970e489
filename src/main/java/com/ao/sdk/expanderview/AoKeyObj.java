package com.ao.sdk.expanderview;

import android.content.Context;

import com.ao.sdk.Dbug;

/**
 * LICENCE CHECK, KEPT IN FORCE. AoExpanderView's constructor asks this object whether the app may
 * use the view and throws when it may not. No licence key is made or shipped with this project,
 * so there is nothing a key could be verified against: verifyKey refuses every caller, and the
 * 360 view cannot be constructed. Do not add a key or a bypass here.
 */
final class AoKeyObj {
	private static final String TAG = "AoKeyObj";
	private static AoKeyObj sInstance = null;

	private AoKeyObj() {
	}

	static synchronized AoKeyObj getInstance() {
		if (sInstance == null) {
			sInstance = new AoKeyObj();
		}
		return sInstance;
	}

	static synchronized void delInstance() {
		sInstance = null;
	}

	/** Always false: no licence key exists for this build. */
	boolean verifyKey(Context context) {
		Dbug.e(TAG, "no licence key for " + (context != null ? context.getPackageName() : null));
		return false;
	}
}
