/*
 * Answers feature questions from the single billingVersion value held in DataCache: which region
 * id to send, which payment ids are offered, which login providers apply and how the floating
 * button behaves. Each method is a switch over billingVersion with a fixed default, so a version
 * not named in a switch gets that default.
 */
package com.cyrorel;

import com.cyrorel.data.DataCache;

public class BillingFunction {
	/**
	 * Versions not listed, such as GOOGLE or AMAZON, return null instead of a region id.
	 */
	public static String getRegionId() {
		String regionId = null;
		switch (DataCache.getInstance().billingVersion) {
		case BUTTERFLY_GOOGLE:
		case BUTTERFLY_MORE_PAYMENT:
			regionId = "1";
			break;
		// BUTTERFLY_GOOGLE_JAPAN is the only version that maps to "2".
		case BUTTERFLY_GOOGLE_JAPAN:
			regionId = "2";
			break;
		case ONE_STORE:
		case GOOGLE_KOREA:
		case NAVER:
			regionId = "9";
			break;
		}
		return regionId;
	}

	/**
	 * Each known payment id is enabled for a fixed set of versions, and any other id returns
	 * false. For example, under BUTTERFLY_MORE_PAYMENT the ids 100 and 200 through 206 return
	 * true, while 300 returns false.
	 */
	public static boolean hasPaymentId(int paymentId) {
		boolean result = false;
		if (paymentId == 100) {
			switch (DataCache.getInstance().billingVersion) {
			case BUTTERFLY_GOOGLE:
			case BUTTERFLY_GOOGLE_JAPAN:
			case BUTTERFLY_MORE_PAYMENT:
			case GOOGLE:
			case GOOGLE_RUSSIA:
			case GOOGLE_KOREA:
				result = true;
				break;
			}
		} else if (paymentId == 101) {
			switch (DataCache.getInstance().billingVersion) {
			case AMAZON:
				result = true;
				break;
			}
		} else if (paymentId == 102) {
			switch (DataCache.getInstance().billingVersion) {
			case YANDEX:
				result = true;
				break;
			}
		} else if (paymentId == 103) {
			switch (DataCache.getInstance().billingVersion) {
			case NAVER:
				result = true;
				break;
			}
		} else if (paymentId == 104) {
			switch (DataCache.getInstance().billingVersion) {
			case ONE_STORE:
				result = true;
				break;
			}
		} else if (paymentId == 200) {
			switch (DataCache.getInstance().billingVersion) {
			case BUTTERFLY_MORE_PAYMENT:
				result = true;
				break;
			}
		} else if (paymentId == 201) {
			switch (DataCache.getInstance().billingVersion) {
			case BUTTERFLY_MORE_PAYMENT:
				result = true;
				break;
			}
		} else if (paymentId == 202) {
			switch (DataCache.getInstance().billingVersion) {
			case BUTTERFLY_MORE_PAYMENT:
				result = true;
				break;
			}
		} else if (paymentId == 203) {
			switch (DataCache.getInstance().billingVersion) {
			case BUTTERFLY_MORE_PAYMENT:
				result = true;
				break;
			}
		} else if (paymentId == 204) {
			switch (DataCache.getInstance().billingVersion) {
			case BUTTERFLY_MORE_PAYMENT:
				result = true;
				break;
			}
		} else if (paymentId == 205) {
			switch (DataCache.getInstance().billingVersion) {
			case BUTTERFLY_MORE_PAYMENT:
				result = true;
				break;
			}
		} else if (paymentId == 206) {
			switch (DataCache.getInstance().billingVersion) {
			case BUTTERFLY_MORE_PAYMENT:
				result = true;
				break;
			}
		} else if (paymentId == 300) {
			// Only the three plain Google variants get id 300, with no butterfly version among
			// them.
			switch (DataCache.getInstance().billingVersion) {
			case GOOGLE:
			case GOOGLE_RUSSIA:
			case GOOGLE_KOREA:
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * GOOGLE_RUSSIA is the only version with this login.
	 */
	public static boolean isLoginVK() {
		boolean result = false;
		switch (DataCache.getInstance().billingVersion) {
		case GOOGLE_RUSSIA:
			result = true;
			break;
		}
		return result;
	}

	/**
	 * AMAZON is the only version with this login.
	 */
	public static boolean isLoginAmazon() {
		boolean result = false;
		switch (DataCache.getInstance().billingVersion) {
		case AMAZON:
			result = true;
			break;
		}
		return result;
	}

	/**
	 * Neither AMAZON nor YANDEX is in this list.
	 */
	public static boolean isLoginGoogle() {
		boolean result = false;
		switch (DataCache.getInstance().billingVersion) {
		case BUTTERFLY_GOOGLE:
		case BUTTERFLY_GOOGLE_JAPAN:
		case BUTTERFLY_MORE_PAYMENT:
		case GOOGLE:
		case GOOGLE_RUSSIA:
		case GOOGLE_KOREA:
		case NAVER:
		case ONE_STORE:
			result = true;
			break;
		}
		return result;
	}

	/**
	 * This is the same list as isLoginGoogle plus AMAZON, so YANDEX is still left out.
	 */
	public static boolean isLoginFacebook() {
		boolean result = false;
		switch (DataCache.getInstance().billingVersion) {
		case BUTTERFLY_GOOGLE:
		case BUTTERFLY_GOOGLE_JAPAN:
		case BUTTERFLY_MORE_PAYMENT:
		case GOOGLE:
		case GOOGLE_RUSSIA:
		case GOOGLE_KOREA:
		case AMAZON:
		case NAVER:
		case ONE_STORE:
			result = true;
			break;
		}
		return result;
	}
	
	public static boolean needFloatButton4() {
		boolean result = false;
		int gameId = 0;
		// A null or non-numeric gameId makes parseInt throw. The exception is swallowed and gameId
		// stays 0, which matches no branch, so the method returns false.
		try {
			gameId = Integer.parseInt(DataCache.getInstance().gameId);
		} catch (Exception e) {

		}
		// The answer depends on both the game id and the billing version. For example, gameId "44"
		// with BUTTERFLY_GOOGLE gives true, while "38" with the same version gives false.
		if (gameId == 38) {
			switch (DataCache.getInstance().billingVersion) {
			case GOOGLE:
			case GOOGLE_RUSSIA:
			case AMAZON:
			case BUTTERFLY_GOOGLE_JAPAN:
				result = true;
				break;
			}
		} else if (gameId == 40) {

		} else if (gameId == 44) {
			switch (DataCache.getInstance().billingVersion) {
			case BUTTERFLY_GOOGLE:
			case BUTTERFLY_MORE_PAYMENT:
				result = true;
				break;
			}
		}
		return result;
	}

	public static boolean needFloatHide() {
		// Hiding is on by default, and only GOOGLE, GOOGLE_RUSSIA, ONE_STORE and NAVER turn it
		// off.
		boolean result = true;
		switch (DataCache.getInstance().billingVersion) {
		case GOOGLE:
		case GOOGLE_RUSSIA:
		case ONE_STORE:
		case NAVER:
			result = false;
			break;
		}
		return result;
	}
}
