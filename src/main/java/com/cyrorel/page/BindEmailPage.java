/*
 * Binds an email address to the account in two steps. Tapping the captcha button validates the
 * address and sends a BindEmailSendSessionAbroad request; the captcha input and submit button are
 * shown only after that reply succeeds. At that point the email input is also locked and a
 * 60-second countdown starts on the captcha button. Submitting the code sends a
 * BindEmailSessionAbroad request with the stored email and captcha. onHttpResult tells the two
 * replies apart by comparing the result's session with the two session fields, and a successful
 * bind returns to the previous page and reports the email to the host callback.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.BindEmailSendSessionAbroad;
import com.cyrorel.session.abroad.BindEmailSessionAbroad;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.ButtonCountDown;
import com.cyrorel.util.ResUtil;

public class BindEmailPage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener
{
	private View				buttonBack;
	private View				buttonClose;
	private EditText			inputEmail;
	private Button				buttonCaptcha;
	private View				button;
	private EditText			inputCaptcha;
	private ButtonCountDown		buttonCountDown;
	
	/**
	 * Captured at the captcha tap and reused for the bind request; because the input is disabled
	 * after a successful send, the bound address is the one the code was sent to.
	 */
	private String				email;
	private String				captcha;
	
	private HttpSession			bindEmailSendSession;
	private HttpSession			bindEmailSession;
	
	@Override
    public int createLayoutId()
    {
	    return ResUtil.getLayoutId("cyrorel_bind_email_activity");
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
	    
		buttonBack=findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);
		buttonClose=findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);
	    inputEmail=(EditText)findViewById(ResUtil.getViewId("cyrorel_bind_email_input"));
	    buttonCaptcha=(Button)findViewById(ResUtil.getViewId("cyrorel_bind_email_button_captcha"));
	    buttonCaptcha.setOnClickListener(this);
	    inputCaptcha=(EditText)findViewById(ResUtil.getViewId("cyrorel_bind_email_input_captcha"));
		button=findViewById(ResUtil.getViewId("cyrorel_bind_email_button"));
		button.setOnClickListener(this);
		
	    // Both stay hidden until the code has been sent, so the bind step cannot be reached before
	    // the send step.
	    inputCaptcha.setVisibility(View.GONE);
		button.setVisibility(View.GONE);
		buttonCountDown=new ButtonCountDown(buttonCaptcha);
    }
	
	@Override
	public void onClick(View v)
	{
		if(v.equals(buttonBack))
		{
			getPageManager().backward();
		}
		else if(v.equals(buttonClose))
		{
			getActivity().finish();
		}
		else if(v.equals(buttonCaptcha))
		{
			// An empty field and a malformed address each show their own alert and stop before any
			// request is made.
			email=inputEmail.getText().toString();
			if(TextUtils.isEmpty(email))
			{
				MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_bind_email_input"));
				return;
			}
			
			if(!BillingStringUtil.isValidEmail(email))
			{
				MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_account_invalid_email"));
				return;
			}
			
			requestBindEmailSend();
		}
		else if(v.equals(button))
		{
			captcha=inputCaptcha.getText().toString();
			if(TextUtils.isEmpty(captcha))
			{
				MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_bind_input_captcha"));
				return;
			}
			
			requestBindEmail();
		}
	}
	
	/**
	 * The session is created in the listener callback and kept in bindEmailSession so that its
	 * reply can be matched in onHttpResult.
	 */
	private void requestBindEmail()
	{
		BillingSessionHttpApp request=new BillingSessionHttpApp(getContext(), new BillingSessionHttpApp.RequestHttpSesssionListener()
		{
			@Override
			public HttpSession getRequestHttpSesssion()
			{
				bindEmailSession=new BindEmailSessionAbroad(email, captcha);
				return bindEmailSession;
			}
		});
		request.setOnHttpResultListener(this);
		request.request();
	}
	
	private void requestBindEmailSend()
	{
		BillingSessionHttpApp request=new BillingSessionHttpApp(getContext(), new BillingSessionHttpApp.RequestHttpSesssionListener()
		{
			@Override
			public HttpSession getRequestHttpSesssion()
			{
				bindEmailSendSession=new BindEmailSendSessionAbroad(email);
				return bindEmailSendSession;
			}
		});
		request.setOnHttpResultListener(this);
		request.request();
	}
	
	@Override
	public void onHttpResult(HttpResult result)
	{
		// Failed results and replies matching neither session field are ignored without feedback.
		if(result.isSuccess())
		{
			HttpSession session=result.getHttpSession();
			if(session.equals(bindEmailSendSession))
			{
				String string=(String) session.getResponseData();
				BaseJsonResponse response=new BaseJsonResponse(string);
				// Code 1 means the code was sent; any other code shows the server's message and
				// leaves the page unchanged, so the user can try again.
				if(response.getCode()==1)
				{
					Toast.makeText(getContext(), ResUtil.getString("cyrorel_bind_send_ok"), Toast.LENGTH_SHORT).show();
					inputEmail.setEnabled(false);
					// Starts the countdown and reveals the second step only once sending has
					// succeeded.
					buttonCountDown.start(60);
					inputCaptcha.setVisibility(View.VISIBLE);
					button.setVisibility(View.VISIBLE);
				}
				else
				{
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			else if(session.equals(bindEmailSession))
			{
				String string=(String) session.getResponseData();
				BaseJsonResponse response=new BaseJsonResponse(string);
				if(response.getCode()==1)
				{
					// Navigation back happens before the callback, which receives an array holding
					// only the email.
					getPageManager().backward();
					DataCache.getInstance().userCenterParams.billingCallback.onCallback(1, "action.bind.email", new String[]{email});
				}
				else
				{
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
