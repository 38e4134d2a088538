/*
 * Runs a caller's request inside a billing session. If no session id is known, it first logs in
 * with the current account, stores the returned id, then asks the listener for the real request
 * and sends it. When that request answers with code 211002 or 211003, it logs in again and sends a
 * fresh request, so one call can go through login and request several times on the same HttpApp.
 * The loading dialog is dismissed on a final answer or a failed login.
 */
package com.cyrorel.net;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.session.abroad.BillingLoginSessionAbroad;
import com.cyrorel.session.response.AbstractBaseResponse;
import com.cyrorel.session.response.BillingLoginResponse;
import com.cyrorel.util.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计费会话Http请求App
 */
public class BillingSessionHttpApp implements OnHttpResultListener {
	/**
	 * The id is static, so every instance shares it and it lasts between calls; while it is null,
	 * the next request logs in first.
	 */
	public static String sessionId;//计费会话ID
	private HttpApp httpApp;
	private HttpSession loginSession;
	private HttpSession requestSession;
	private Context context;
	private RequestHttpSesssionListener requestHttpSesssionListener;
	private OnHttpResultListener onHttpResultListener;
	/**
	 * This value is passed to HttpApp only when HttpApp is first created in request, so setting it
	 * later does not affect that HttpApp.
	 */
	private boolean isDialogUseful = true;

	public BillingSessionHttpApp(Context context, RequestHttpSesssionListener requestHttpSesssionListener) {
		this.context = context;
		this.requestHttpSesssionListener = requestHttpSesssionListener;
	}

	private Context getContext() {
		return context;
	}

	private void createLoginSession() {
		// Credentials are read from the current account each time, so a retry uses whichever
		// account is current at that moment.
		Account account = AccountManager.getCurrentAccount();
		String accountString = account.getAccount();
		String pwd = account.getPwd();
		loginSession = new BillingLoginSessionAbroad(accountString, pwd);
	}

	/**
	 * 设置对话是否生效
	 * @param isDialogUseful true对话生效（默认），false对话不生效
	 */
	public void setDialogUseful(boolean isDialogUseful) {
		this.isDialogUseful = isDialogUseful;
	}

	@Override
	public void onHttpResult(HttpResult result) {
		// Only successful results are handled here; for a failure the outer listener is not
		// called, and HttpApp dismisses the dialog and shows its own toast.
		if (result.isSuccess()) {
			HttpSession httpResultSession = result.getHttpSession();
			String responseJson = (String) httpResultSession.getResponseData();
			// Results are routed by comparing them with the stored login and request sessions; a
			// result that matches neither is ignored.
			if (httpResultSession.equals(loginSession)) {
				BillingLoginResponse billingLoginResponse = new BillingLoginResponse(responseJson);
				if (billingLoginResponse.getCode() == 1) {
					if (!TextUtils.isEmpty(billingLoginResponse.getSessionId())) {
						sessionId = billingLoginResponse.getSessionId();
						requestSession = requestHttpSesssionListener.getRequestHttpSesssion();
						// HttpApp calls this listener before its own dismiss check, so turning
						// auto dismiss off here keeps the dialog open for the nested request.
						httpApp.setDialogAutoDismiss(false);
						httpApp.request(requestSession);
					} else {
						httpApp.dialogDismiss();
						Toast.makeText(getContext(), ResUtil.getString("cyrorel_login_fail"), Toast.LENGTH_SHORT).show();
					}
				} else {
					httpApp.dialogDismiss();
					Toast.makeText(getContext(), billingLoginResponse.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (httpResultSession.equals(requestSession)) {
				BaseSessionResponse baseSessionResponse = new BaseSessionResponse(responseJson);
				// A session id in any request response replaces the stored one, even before the
				// code is checked.
				if (baseSessionResponse.getSessionId() != null) {
					sessionId = baseSessionResponse.getSessionId();
				}
				boolean isSessionError;
				// These two codes are treated as session errors and start a new login; any other
				// code is treated as a final answer.
				if (baseSessionResponse.getCode() == 211002 ||
					baseSessionResponse.getCode() == 211003) {
					isSessionError = true;
				} else {
					isSessionError = false;
				}
				if (isSessionError) {
					createLoginSession();
					httpApp.setDialogAutoDismiss(false);
					httpApp.request(loginSession);
				} else {
					httpApp.dialogDismiss();
					if (onHttpResultListener != null) {
						// Only final request results reach the outer listener; login responses
						// never do.
						onHttpResultListener.onHttpResult(result);
					}
				}
			}
		}
	}

	/**
	 * 请求
	 */
	public void request() {
		// HttpApp is created on the first request and reused after that, with this object as its
		// listener.
		if (httpApp == null) {
			httpApp = new HttpApp(context);
			httpApp.setDialogUseful(isDialogUseful);
			httpApp.setOnHttpResultListener(this);
		}
		if (sessionId == null) {
			createLoginSession();
			httpApp.setDialogAutoDismiss(false);
			httpApp.request(loginSession);
		} else {
			requestSession = requestHttpSesssionListener.getRequestHttpSesssion();
			httpApp.setDialogAutoDismiss(false);
			httpApp.request(requestSession);
		}
	}

	public void setOnHttpResultListener(OnHttpResultListener onHttpResultListener) {
		this.onHttpResultListener = onHttpResultListener;
	}

	public interface RequestHttpSesssionListener {
		HttpSession getRequestHttpSesssion();
	}

	private class BaseSessionResponse extends AbstractBaseResponse {
		private String sessionId;

		public BaseSessionResponse(String responseJson) {
			setResponseJson(responseJson);

			try {
				JSONObject json = new JSONObject(responseJson);
				
				if(json.has("sessionId")){
					this.sessionId = json.getString("sessionId");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public String getSessionId() {
			return sessionId;
		}
	}
}
