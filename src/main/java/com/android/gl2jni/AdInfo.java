package com.android.gl2jni;

/**
 * The account, game id and resolution of the last ad report, reused by onPause and onResume.
 */
class AdInfo {
	/**
	 * Start empty rather than null, so reads before any report get empty strings.
	 */
	String mStrAccount = "";
	String mStrGameId = "";
	String mStrFenbianlv = "";
}
