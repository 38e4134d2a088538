/*
 * Declares the native entry points through which the Java side reports platform results to the
 * game's native code, together with the int codes those calls carry. Every method is static
 * native, so calling one before the native library that implements it is loaded throws
 * UnsatisfiedLinkError.
 */
package com.snail.jointoperation;

public class SnailJonitOperationJni
{
	//paramter:SNAIL_PLATFORM_INIT_SUCCESS or SNAIL_PLATFORM_INIT_FAILED
	public static final int	SNAIL_PLATFORM_INIT_SUCCESS = 0;//平台初始化成功
	/**
	 * OnInit takes one of these two codes; the handler sends the success code as soon as REQ_INIT
	 * has run.
	 */
	public static final int	SNAIL_PLATFORM_INIT_FAILED = 1;	//平台初始化失败
	
	public static native void OnInit(int nResult);
	
	//paramter:SNAIL_LOGIN_STATUS_CANCEL or SNAIL_LOGIN_STATUS_FAIL or SNAIL_LOGIN_STATUS_SUCCESS or SNAIL_LOGIN_STATUS_GUEST_SUCCESS
	public static final int SNAIL_LOGIN_STATUS_CANCEL = 0;
	public static final int SNAIL_LOGIN_STATUS_FAIL = 1;
	/**
	 * The login callback sends only this status, with either OnLogin or OnLoginEx.
	 */
	public static final int SNAIL_LOGIN_STATUS_SUCCESS = 2;
	public static final int SNAIL_LOGIN_STATUS_GUEST_SUCCESS = 3;
	
	/**
	 * For the common and random login types, paramA is the account name and paramB the user id.
	 */
	public static native void OnLogin(int nLoginState,String paramA,String paramB);

	/**
	 * paramA is the user id, paramB the gmid, paramC "#<provider>_gmid" followed by the gmid, a
	 * comma and the user id, and paramD the provider label "FaceBook" or "google".
	 */
	public static native void OnLoginEx(int nLoginState,String paramA,String paramB,String paramC,String paramD);

	//paramter:SNAIL_PAY_SUCCESS,SNALI_PAY_FAILED,SNAIL_PAY_CALCEL
	public static final int SNAIL_PAY_SUCCESS = 0;	//购买成功
	public static final int SNALI_PAY_FAILED = 1;	//购买失败
	/**
	 * In these codes 0 means success, the opposite of the share codes below, where 0 means
	 * failure.
	 */
	public static final int SNAIL_PAY_CALCEL = 2;	//购买取消
	
	public static native void OnPay(int nResult);
	
	public static final int SNAIL_SWITCH_ACCOUNT_SUCCESS = 100;
	
	public static native void onSwitchAccountFinished(int status,String uid,String token);
	
	public static native void onBackPressed();
	
	public static native void onDestroy();
	
	public static native void onResume();
	
	public static native void onPause();
	
	/**
	 * Called only after a successful email binding, from both the user centre and the floating
	 * view.
	 */
	public static native void onBindEmail();
	
	public static native void OnAccountReg(int nRetCode,int nUserID,String szServerID,String cpData,String szMobileNum, String szPhoneChannel);
	
	//1成功 0失败 2关闭了
	public static final int SNAIL_SHARE_FAIL = 0;			//分享失败
	/**
	 * OnShareFacebook receives exactly these three values from the share callback set up in
	 * REQ_INIT.
	 */
	public static final int SNAIL_SHARE_SUCCESS = 1;		//分享成功
	public static final int SNAIL_SHARE_CANCLE = 2;			//分享取消
	
	public static native void OnShareFacebook(int nResult);
	
	public static native void onFacebookFriendList(String param1,String param2);
	
	//////////////////////////////////////////////////////////////
	
	///////////////////////////订单//////////////////////////////
	
	public static native void OnCreateOrderNoRes(String nOrderID);
	/**
	 * nRetCode is passed alongside the order id, unlike OnCreateOrderNoRes, which gets the order
	 * id alone.
	 */
	public static native void OnCreateOrderNoResEx(String nOrderID,int nRetCode);
	
	public static native void OnCreateOrderNoResTencentEx(String nOrderID,String productId,String productName,String productCurrencyCode,String price,String sandboxMode,String serverId,String accountId);
	
	public static native void onTencentPay
	(
			String nOrderID,
			String productId,
			String productName,
			String productCurrencyCode,
			String price,
			String productIconUrl,
			String noticeurl,
			String serverid,
			String accountid
	);
	///////////////////////////end/////////////////////////////////
	
	
	///////////////////////////以下为Fackbook代码///////////////////
	
	public static native void onRequsetFBFriendInvite(int nResult);
	
	///////////////////////////end///////////////////////////////////
	
	
	///////////////////////Android语言///////////////////////////////
	
	public static native void onSystemSetLanguage();
	
	///////////////////////////end///////////////////////////////////
	
	
	
	///////////////////////安全代码///////////////////////////////
	
	public static native void onInstallIllegaLApp();
	
	public static native void onRunningIllegaLApp();
	
	public static native void onIllegalOprite();
	
	public static native void onNotEnoughMemorySize();
	
	///////////////////////////end///////////////////////////////////
}
