/*
 * The engine's stand-in for SnailJonitOperationJni: every callback the Java side makes into the
 * native game is recorded with its arguments.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.snail.jointoperation.SnailJonitOperationJni;

@Implements(SnailJonitOperationJni.class)
public class ShadowSnailJonitOperationJni {

    @Implementation
    protected static void OnInit(int nResult) {
        Engine.record("OnInit", nResult);
    }

    @Implementation
    protected static void OnLogin(int nLoginState, String paramA, String paramB) {
        Engine.record("OnLogin", nLoginState, paramA, paramB);
    }

    @Implementation
    protected static void OnLoginEx(int nLoginState, String paramA, String paramB, String paramC, String paramD) {
        Engine.record("OnLoginEx", nLoginState, paramA, paramB, paramC, paramD);
    }

    @Implementation
    protected static void OnPay(int nResult) {
        Engine.record("OnPay", nResult);
    }

    @Implementation
    protected static void onSwitchAccountFinished(int status, String uid, String token) {
        Engine.record("onSwitchAccountFinished", status, uid, token);
    }

    @Implementation
    protected static void onBackPressed() {
        Engine.record("onBackPressed");
    }

    @Implementation
    protected static void onDestroy() {
        Engine.record("onDestroy");
    }

    @Implementation
    protected static void onResume() {
        Engine.record("onResume");
    }

    @Implementation
    protected static void onPause() {
        Engine.record("onPause");
    }

    @Implementation
    protected static void onBindEmail() {
        Engine.record("onBindEmail");
    }

    @Implementation
    protected static void OnAccountReg(int nRetCode, int nUserID, String szServerID, String cpData, String szMobileNum, String szPhoneChannel) {
        Engine.record("OnAccountReg", nRetCode, nUserID, szServerID, cpData, szMobileNum, szPhoneChannel);
    }

    @Implementation
    protected static void OnShareFacebook(int nResult) {
        Engine.record("OnShareFacebook", nResult);
    }

    @Implementation
    protected static void onFacebookFriendList(String param1, String param2) {
        Engine.record("onFacebookFriendList", param1, param2);
    }

    @Implementation
    protected static void OnCreateOrderNoRes(String nOrderID) {
        Engine.record("OnCreateOrderNoRes", nOrderID);
    }

    @Implementation
    protected static void OnCreateOrderNoResEx(String nOrderID, int nRetCode) {
        Engine.record("OnCreateOrderNoResEx", nOrderID, nRetCode);
    }

    @Implementation
    protected static void OnCreateOrderNoResTencentEx(String nOrderID, String productId, String productName, String productCurrencyCode, String price, String sandboxMode, String serverId, String accountId) {
        Engine.record("OnCreateOrderNoResTencentEx", nOrderID, productId, productName, productCurrencyCode, price, sandboxMode, serverId, accountId);
    }

    @Implementation
    protected static void onTencentPay(String nOrderID, String productId, String productName, String productCurrencyCode, String price, String productIconUrl, String noticeurl, String serverid, String accountid) {
        Engine.record("onTencentPay", nOrderID, productId, productName, productCurrencyCode, price, productIconUrl, noticeurl, serverid, accountid);
    }

    @Implementation
    protected static void onRequsetFBFriendInvite(int nResult) {
        Engine.record("onRequsetFBFriendInvite", nResult);
    }

    @Implementation
    protected static void onSystemSetLanguage() {
        Engine.record("onSystemSetLanguage");
    }

    @Implementation
    protected static void onInstallIllegaLApp() {
        Engine.record("onInstallIllegaLApp");
    }

    @Implementation
    protected static void onRunningIllegaLApp() {
        Engine.record("onRunningIllegaLApp");
    }

    @Implementation
    protected static void onIllegalOprite() {
        Engine.record("onIllegalOprite");
    }

    @Implementation
    protected static void onNotEnoughMemorySize() {
        Engine.record("onNotEnoughMemorySize");
    }
}
