/*
 * Runs a balance-based payment for the order held in DataCache. onCreate shows the order and
 * queries the balance, and the pay button compares the balance with the price and then checks
 * whether a payment password exists. From there, either the password dialog sends a create
 * request, whose txid and the password feed the payment request and end on PaymentResultPage, or
 * one of three dialogs fetches a token and opens PaymentWebViewPage with state 0, 1 or 2. Every
 * reply reaches onHttpResult, which tells requests apart by comparing the session with the field
 * that stored it, so each session is stored before it is sent.
 */
package com.cyrorel.page;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.page.view.PwdEditText;
import com.cyrorel.session.abroad.BillingLoginGetTokenSessionAbroad;
import com.cyrorel.session.abroad.payment.SnailCoinCheckPwdSession;
import com.cyrorel.session.abroad.payment.SnailCoinCreateSession;
import com.cyrorel.session.abroad.payment.SnailCoinPaymentSession;
import com.cyrorel.session.abroad.payment.SnailCoinQuerySession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.ResUtil;

import java.math.BigDecimal;

public class PaymentOrderPage extends AbstractDialogPage implements OnClickListener, OnHttpResultListener {

	private View buttonClose;
	private TextView textNumber;
	private TextView textProduct;
	private TextView textPlatform;
	private TextView textPrice;
	private TextView textRemain;

	private View button;

	private HttpApp httpApp;

	/**
	 * price is parsed once in onCreate. remain stays null until the balance query succeeds, and
	 * while it is null the pay button does nothing.
	 */
	private BigDecimal price;
	private BigDecimal remain;

	/**
	 * Password from the password dialog. It is reset to null each time that dialog opens and set
	 * only when PwdEditText reports finished input, then sent with the txid in the payment
	 * request.
	 */
	private String pwd;

	/**
	 * Each field holds the latest request of its kind, so onHttpResult can match a result to it
	 * with equals.
	 */
	private HttpSession getTokenSession;
	private HttpSession querySession;
	private HttpSession checkPwdSession;
	private HttpSession createSession;
	private HttpSession paymentSession;

	// 获取动态token需要用到的参数
	private Bundle args;

	/**
	 * 创建layout
	 */
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_payment_order_activity");
	}

	/**
	 * 创建Dialog布局
	 */
	private LayoutParams getDialogLayoutParams() {
		Configuration cfg = getContext().getResources().getConfiguration();
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

		// 竖屏占屏幕宽度90%, 横屏占屏幕宽度50%
		int width = LayoutParams.WRAP_CONTENT;
		// For example, in portrait on a 1080-pixel-wide screen the width is (int)(1080*0.9)=972,
		// and in landscape at 1920 pixels it is 960. Any other orientation value keeps
		// WRAP_CONTENT, and the height always wraps content.
		if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = (int) (dm.widthPixels * 0.9);
		} else if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = (int) (dm.widthPixels * 0.5);
		}
		return new LayoutParams(width, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 查询余额
	 */
	private void requestQuery() {
		// Uses its own HttpApp with dialog and error toast switched off, but the result still
		// arrives at this page's onHttpResult, where querySession identifies it.
		querySession = new SnailCoinQuerySession();

		HttpApp queryHttpApp = new HttpApp(getContext());
		queryHttpApp.setDialogUseful(false);
		queryHttpApp.setShowErrorToast(false);
		queryHttpApp.setOnHttpResultListener(this);
		queryHttpApp.request(querySession);
	}

	/**
	 * 显示退出对话框
	 */
	private void showExitDialog() {
		MyAlertDialog dialog = new MyAlertDialog(getContext());
		dialog.setMessage(ResUtil.getString("cyrorel_payment_dialog_msg_exit"));
		dialog.setNegativeButton(ResUtil.getString("cyrorel_payment_dialog_no"), null);
		dialog.setPositiveButton(ResUtil.getString("cyrorel_payment_dialog_yes"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming exit finishes the whole activity. The negative button has no listener
				// and only closes the dialog.
				getActivity().finish();
			}
		});
		dialog.show();
	}

	/**
	 * 显示余额不足对话框
	 */
	private void showNoMoneyDialog() {
		MyAlertDialog dialog = new MyAlertDialog(getContext());
		dialog.setMessage(ResUtil.getString("cyrorel_payment_dialog_msg_no_money"));
		dialog.setNegativeButton(ResUtil.getString("cyrorel_payment_dialog_no"), null);
		dialog.setPositiveButton(ResUtil.getString("cyrorel_payment_dialog_yes"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// State 0 makes PaymentWebViewPage open www/index.html. args is kept in a field
				// because the token arrives later in onHttpResult, which adds it and forwards with
				// this bundle.
				args = new Bundle();
				args.putInt(PaymentWebViewPage.STATE, 0);

				getTokenSession = new BillingLoginGetTokenSessionAbroad();
				httpApp.request(getTokenSession);
			}
		});
		dialog.show();
	}

	/**
	 * 显示没有支付密码对话框
	 */
	private void showNoPasswordDialog() {
		MyAlertDialog dialog = new MyAlertDialog(getContext());
		dialog.setMessage(ResUtil.getString("cyrorel_payment_dialog_msg_no_pwd"));
		dialog.setNegativeButton(ResUtil.getString("cyrorel_payment_dialog_no"), null);
		dialog.setPositiveButton(ResUtil.getString("cyrorel_payment_dialog_yes"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				args = new Bundle();
				// State 1 makes the wallet page open www/pwd-input.html after login.
				args.putInt(PaymentWebViewPage.STATE, 1);

				getTokenSession = new BillingLoginGetTokenSessionAbroad();
				httpApp.request(getTokenSession);
			}
		});
		dialog.show();
	}

	/**
	 * 显示输入支付密码对话框
	 */
	private void showPaymentDialog() {
		// Cleared so that a password from an earlier dialog is not reused when this one is
		// confirmed without finished input.
		pwd = null;

		// 构建自定义对话框
		final Dialog dialog = new Dialog(getContext());
		// Window features must be requested before setContentView below, which Android requires.
		// The transparent background leaves only the inflated layout visible.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Neither back nor an outside touch closes the dialog, so it ends only through the close,
		// forgot-password or confirm controls.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		// 绑定按钮事件
		int resId = ResUtil.getLayoutId("cyrorel_payment_pwd_dialog");
		View view = LayoutInflater.from(getContext()).inflate(resId, null);
		dialog.setContentView(view, getDialogLayoutParams());
		dialog.findViewById(ResUtil.getViewId("cyrorel_payment_dialog_button_close")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		PwdEditText pwdEditText = (PwdEditText) dialog.findViewById(ResUtil.getViewId("cyrorel_payment_dialog_input"));
		pwdEditText.setOnInputFinishListener(new PwdEditText.OnInputFinishListener() {
			@Override
			public void onInputFinish(String result) {
				pwd = result;
			}
		});

		// 忘记密码链接
		TextView textForgetPwd = (TextView) dialog.findViewById(ResUtil.getViewId("cyrorel_payment_dialog_text"));
		String text = textForgetPwd.getText().toString();
		// Wrapping the layout's own text in u tags renders it underlined.
		textForgetPwd.setText(Html.fromHtml("<u>" + text + "</u>"));
		textForgetPwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				args = new Bundle();
				// State 2 makes the wallet page open www/pwd-find.html after login.
				args.putInt(PaymentWebViewPage.STATE, 2);

				getTokenSession = new BillingLoginGetTokenSessionAbroad();
				httpApp.request(getTokenSession);
			}
		});

		// 点击确认按钮
		Button button = (Button) dialog.findViewById(ResUtil.getViewId("cyrorel_payment_dialog_button"));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog closes before the check. A null pwd means input never finished, so an
				// error is shown and the user must press pay again to reopen the dialog.
				dialog.dismiss();

				if (pwd == null) {
					MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_payment_dialog_text_pwd_error"));
				} else {
					createSession = new SnailCoinCreateSession();
					httpApp.request(createSession);
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	@Override
	public void onClick(View view) {
		if (view.equals(buttonClose)) {
			showExitDialog();
		} else if (view.equals(button)) {
			// A null remain means the balance query has not succeeded yet, so the click is
			// ignored. For example, remain 5.00 against price 6 gives compareTo -1 and the
			// no-money dialog; remain 6.00 against 6 gives 0 and the password check runs.
			if (remain != null) {
				if (remain.compareTo(price) < 0) {
					// 余额不足
					showNoMoneyDialog();
				} else {
					checkPwdSession = new SnailCoinCheckPwdSession();
					httpApp.request(checkPwdSession);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);

		textNumber = (TextView) findViewById(ResUtil.getViewId("cyrorel_payment_order_text_number"));
		textProduct = (TextView) findViewById(ResUtil.getViewId("cyrorel_payment_order_text_product"));
		textPlatform = (TextView) findViewById(ResUtil.getViewId("cyrorel_payment_order_text_state"));
		textPrice = (TextView) findViewById(ResUtil.getViewId("cyrorel_payment_order_text_money"));
		textRemain = (TextView) findViewById(ResUtil.getViewId("cyrorel_payment_order_text_remain"));

		button = findViewById(ResUtil.getViewId("cyrorel_payment_order_button"));
		button.setOnClickListener(this);

		// 显示订单信息
		textNumber.setText(ResUtil.getString("cyrorel_payment_order_number") + DataCache.getInstance().importParams.order);
		textProduct.setText(ResUtil.getString("cyrorel_payment_order_product") + DataCache.getInstance().importParams.productName);
		textPlatform.setText(ResUtil.getString("cyrorel_payment_order_state") + ResUtil.getString("cyrorel_payment_order_currency"));
		textRemain.setText(ResUtil.getString("cyrorel_payment_order_remain"));
		// Parsed as BigDecimal so the balance comparison in onClick is exact.
		price = new BigDecimal(DataCache.getInstance().importParams.productPrice);
		textPrice.setText(ResUtil.getString("cyrorel_payment_order_price") + price);

		// 查询余额
		httpApp = new HttpApp(getContext());
		// This shared HttpApp keeps its defaults and sends every request after the balance query.
		// Both apps report to onHttpResult.
		httpApp.setOnHttpResultListener(this);
		requestQuery();
	}

	@Override
	public void onHttpResult(HttpResult result) {
		// Failed results are dropped. Successful ones are matched against the stored sessions, and
		// each branch parses the body with its own response class.
		if (result.isSuccess()) {
			HttpSession httpSession = result.getHttpSession();
			String response = (String) httpSession.getResponseData();

			if (httpSession.equals(querySession)) {
				// 显示剩余余额
				SnailCoinQuerySession.Response queryResponse = new SnailCoinQuerySession.Response(response);
				remain = new BigDecimal(queryResponse.getPoints());
				textRemain.setText(ResUtil.getString("cyrorel_payment_order_remain") + remain);
			} else if (httpSession.equals(checkPwdSession)) {
				// 检查是否设置了支付密码
				SnailCoinCheckPwdSession.Response checkPwdResponse = new SnailCoinCheckPwdSession.Response(response);
				// Code 1 means the check succeeded, and isHadPwd picks between the set-password
				// dialog and the password dialog. Any other code shows the server message.
				if (checkPwdResponse.getCode() == 1) {
					if (!checkPwdResponse.isHadPwd()) {
						// 没有支付密码
						showNoPasswordDialog();
					} else {
						// 有支付密码
						showPaymentDialog();
					}
				} else {
					Toast.makeText(getContext(), checkPwdResponse.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (httpSession.equals(createSession)) {
				// 创建订单
				SnailCoinCreateSession.Response createResponse = new SnailCoinCreateSession.Response(response);
				if (createResponse.getCode() == 1) {
					// The txid of the created order and the password kept from the dialog form the
					// payment request.
					paymentSession = new SnailCoinPaymentSession(createResponse.getTxid(), pwd);
					httpApp.request(paymentSession);
				} else {
					Toast.makeText(getContext(), createResponse.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (httpSession.equals(paymentSession)) {
				// 支付订单
				BaseJsonResponse paymentResponse = new BaseJsonResponse(response);
				// Codes 1 and 2200 open the result page without args, which shows its success
				// layout. Any other code passes SUCCESS=false.
				if (paymentResponse.getCode() == 1 || paymentResponse.getCode() == 2200) {
					// 进入支付结果界面
					getPageManager().forward(PaymentResultPage.class);
				} else {
					Bundle bundle = new Bundle();
					bundle.putBoolean(PaymentResultPage.SUCCESS, false);
					getPageManager().forward(PaymentResultPage.class, bundle);
				}
			} else if (httpSession.equals(getTokenSession)) {
				BillingLoginGetTokenSessionAbroad.Response getTokenResponse = new BillingLoginGetTokenSessionAbroad.Response(response);
				// args was filled by whichever dialog started this request, so it already holds
				// STATE. The token is added before forwarding.
				if (getTokenResponse.getCode() == 1) {
					// 进入钱包网页界面
					args.putString(PaymentWebViewPage.TOKEN, getTokenResponse.getToken());
					getPageManager().forward(PaymentWebViewPage.class, args);
				} else {
					Toast.makeText(getContext(), getTokenResponse.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
