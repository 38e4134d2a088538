/*
 * Wraps HttpConnect for screens. request shows an optional loading dialog, cancels any request
 * still running and starts a new one. Each result goes to the listener first; then the dialog is
 * closed and, for a failure, a toast is shown. isAutoDismiss applies to one result only: it is
 * reset to true after each result, so a caller that wants the dialog kept open must set it again
 * before each request.
 */
package com.cyrorel.net;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.cyrorel.util.DialogUtil;
import com.cyrorel.util.ResUtil;

public class HttpApp implements OnHttpResultListener {
	private boolean isDialogUseful = true;//对话框是否生效
	private boolean isAutoDismiss = true;//请求结束对话框自动消失
	private boolean isShowErrorToast = true;//显示错误结果
	private Context context;
	private Dialog dialog;
	private OnHttpResultListener onHttpResultListener;
	private HttpConnect httpConnect;
	
	public HttpApp(Context context) {
		this.context = context;
	}
	
	public void dialogDismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
		// Dismissing the dialog by hand also restores the auto dismiss default.
		isAutoDismiss = true;
	}
	
	@Override
	public void onHttpResult(HttpResult result) {
		// The listener runs before the dismiss check, so it can still call
		// setDialogAutoDismiss(false) to keep the dialog open for a follow-up request.
		if (onHttpResultListener != null) {
			onHttpResultListener.onHttpResult(result);
		}
		if (dialog != null && isAutoDismiss) {
			dialog.dismiss();
		}
		isAutoDismiss = true;
		if (!result.isSuccess()) {
			// A failure always closes the dialog, whatever isAutoDismiss was.
			dialogDismiss();
			if (isShowErrorToast) {
				String msg = null;
				HttpResult.HttpError error = result.getHttpError();
				// Each case starts from a built-in message and replaces it with the resource
				// string when the lookup succeeds.
				switch (error) {
				case CONNECT_FAILED:
					msg = "无法连接服务器";
					try {
						msg = ResUtil.getString("cyrorel_http_connect_error");
					} catch (Exception e) {
					}
					break;
				case CONNECT_TIME_OUT:
					msg = "连接服务器超时";
					try {
						msg = ResUtil.getString("cyrorel_http_connect_time_out_error");
					} catch (Exception e) {
					}
					break;
				case RESPONSE_ERROR:
					try {
						// The first extra value is appended to the message; the fallback text is
						// used if the resource lookup throws.
						msg = ResUtil.getString("cyrorel_http_response_error") + result.getExtra()[0];
					} catch (Exception e) {
						msg = "服务器返回：" + result.getExtra()[0];
					}
					break;
				case ERROR:
					msg = "未知错误";
					try {
						msg = ResUtil.getString("cyrorel_http_error");
					} catch (Exception e) {
					}
					break;
				case OUT_OF_MEMORY:
					msg = "内存不足";
					try {
						msg = ResUtil.getString("cyrorel_http_out_of_memory");
					} catch (Exception e) {
					}
					break;
				// Errors not listed, such as CANCEL, leave msg null, so no toast appears.
				default:
					break;
				}
				if (msg != null) {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	public void request(final HttpSession httpSession) {
		if (isDialogUseful) {
			if (dialog == null) {
				dialog = DialogUtil.createLoadDialog(context);
			}
		} else {
			// With dialogs turned off, any dialog set earlier, including one from setDialog, is
			// dropped.
			dialog = null;
		}
		if (dialog != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog stops the connection and reports CANCEL straight to
					// the listener, skipping onHttpResult, so neither the toast nor the dismiss
					// logic runs.
					httpConnect.cancel();
					if (onHttpResultListener != null) {
						onHttpResultListener.onHttpResult(new HttpResult(httpSession).setHttpError(HttpResult.HttpError.CANCEL));
					}
				}
			});
			dialog.show();
		}
		// Only one connection is active per HttpApp; starting a request cancels the one before it.
		if (httpConnect != null) {
			httpConnect.cancel();
		}
		httpConnect = new HttpConnect();
		httpConnect.setOnHttpResultListener(this);
		httpConnect.request(httpSession);
	}
	
	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}
	
	public void setOnHttpResultListener(OnHttpResultListener onHttpResultListener) {
		this.onHttpResultListener = onHttpResultListener;
	}
	
	/**
	 * 设置请求错误时，是否显示错误提示
	 * @param isShowErrorToast true显示，false不显示，默认显示
	 */
	public void setShowErrorToast(boolean isShowErrorToast) {
		this.isShowErrorToast = isShowErrorToast;
	}

	/**
	 * 设置本次请求结束时对话框是否自动消失
	 * @param isAutoDismiss
	 */
	public void setDialogAutoDismiss(boolean isAutoDismiss) {
		this.isAutoDismiss = isAutoDismiss;
	}
	
	/**
	 * 设置对话框是否生效
	 * @param isDialogUseful true对话框生效（默认）
	 */
	public void setDialogUseful(boolean isDialogUseful) {
		this.isDialogUseful = isDialogUseful;
	}
}
