/*
 * Drives the account login screen: onCreate wires the title, login, forgot-password, version and
 * dropdown buttons and prefills the fields from the current saved account. On login it stores
 * either the chosen saved account or the typed one in the DataCache, then moves to
 * BlackDialogPage. A PopupWindow, built on first use, lists the saved accounts from
 * AccountManager; picking a row fills both fields, and each row's button deletes that account
 * after a confirmation. The fields share an isClear flag with their TextWatchers, so fills from
 * code keep selectAccount while user edits drop it. Popup rows must stay in the same order as
 * AccountManager's list, because row positions index both.
 */
package com.cyrorel.login;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.AbstractDialogPage;
import com.cyrorel.page.BlackDialogPage;
import com.cyrorel.page.ForgetPwdPage;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.util.AlertUtil;
import com.cyrorel.util.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginPage extends AbstractDialogPage implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private View buttonClose;
	private View buttonBack;
	private View buttonVersion;
	/**
	 * Counts version-button taps and is reset to zero when the version alert shows.
	 */
	private int buttonVersionClickCount;

	
	private EditText inputAccount;
	private EditText inputPwd;
	private View buttonLogin;
	private View buttonForgetPwd;
	private View layoutAccount;
	
	/**
	 * True except while inputAccount or inputPwd set text from code; the TextWatchers only react
	 * when it is true, so a fill from code does not wipe the password or the selected account.
	 */
	private boolean isClear = true;
	private String accountString;
	private String pwdString;
	
	private ImageView buttonPopup;
	/**
	 * Set once the popup has been built, so later taps reuse the same PopupWindow and adapter.
	 */
	private boolean isCreate;
	private int pwidth;
	private PopupWindow popupWindow;
	/**
	 * One map per saved account, keyed "account", in the same order as
	 * AccountManager.getAccountList().getAll(); row positions are used as indexes into that list.
	 */
	private List<Map<String, String>> data;
	private SimpleAdapter adapter;
	private ListView listView;
	/**
	 * The saved account whose credentials sit unchanged in the fields; it becomes null once the
	 * user edits either field, and login then builds a fresh account from the typed text.
	 */
	private Account selectAccount;
	
	
	private void dismissPopup() {
		popupWindow.dismiss();
	}
	
	private void initDatas() {
		data = new ArrayList<Map<String,String>>();
		for (Account account : AccountManager.getAccountList().getAll()) {
			Map<String, String> map = new HashMap<String, String>();
			// Random-type accounts are listed with a localized prefix before the account name.
			if(account.getType().equals("type.random")) {
				map.put("account", ResUtil.getString("cyrorel_login_text_random_account") + account.getAccount());
			} else {
				map.put("account", account.getAccount());
			}
			data.add(map);
		}
	}
	
	private void initPopupWindow() {
		// Nothing is built when there are no saved accounts, so popupWindow stays null; showPopup
		// makes the same check and does not touch it in that case.
		if(AccountManager.getAccountList().length() == 0 || isCreate) {
			return;
		}
		isCreate = true;
		initDatas();
		
		View view = LayoutInflater.from(getContext()).inflate(ResUtil.getLayoutId("cyrorel_login_popup_layout"), null);
		listView = (ListView) view.findViewById(ResUtil.getViewId("cyrorel_login_popup_listview"));
		
		
		listView.setOnItemClickListener(this);
		
		// 弹窗宽度与帐号输入区域一致
		pwidth = layoutAccount.getWidth();
		// The width is read at the first tap, once the account row has been laid out; the
		// transparent background set below, together with setOutsideTouchable, lets a tap outside
		// the popup dismiss it.
		popupWindow = new PopupWindow(view, pwidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		
		popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores the closed-state icon on every dismissal, whether from a row tap, a
				// delete button or an outside touch.
				buttonPopup.setImageResource(ResUtil.getDrawableId("cyrorel_popup1"));
			}
		});
		
		int layoutId = ResUtil.getLayoutId("cyrorel_login_popup_item");
		String[] from = new String[] {"account"};
		int[] to = new int[] {ResUtil.getViewId("cyrorel_login_popup_text")};
		
		adapter = new PopupAdapter(getContext(), data, layoutId, from, to);
		listView.setAdapter(adapter);
		
	}
	
	/**
	 * Wraps setText with isClear false so the account watcher leaves the password and
	 * selectAccount alone; the flag is restored right after because setText notifies watchers
	 * during the call.
	 */
	private void inputAccount(String str) {
		isClear = false;
		inputAccount.setText(str);
		isClear = true;
	}
	
	private void inputPwd(String str) {
		isClear = false;
		inputPwd.setText(str);
		isClear = true;
	}

	/**
	 * Expects initPopupWindow to have run first; onClick calls the two in that order.
	 */
	private void showPopup() {
		if(AccountManager.getAccountList().length() == 0) {
			return;
		}
		
		// 弹窗显示在帐号输入区域下面
		popupWindow.showAsDropDown(layoutAccount);
		// Switches to the open-state icon; the dismiss listener switches it back.
		buttonPopup.setImageResource(ResUtil.getDrawableId("cyrorel_popup2"));
	}
	
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_login_activity");
	}
	
	private class PopupAdapter extends SimpleAdapter {

		public PopupAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			// index is captured as final, so each delete button acts on the row it was last bound
			// to, even when convertView is reused.
			View view = super.getView(index, convertView, parent);
			
			view.findViewById(ResUtil.getViewId("cyrorel_login_popup_button")).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The popup is closed before the confirmation dialog opens.
					dismissPopup();
					
					MyAlertDialog alertDialog = new MyAlertDialog(getContext());
					alertDialog.setMessage(ResUtil.getString("cyrorel_login_alert_text_message"));
					alertDialog.setNegativeButton(ResUtil.getString("cyrorel_login_alert_text_cancel"), null);
					alertDialog.setPositiveButton(ResUtil.getString("cyrorel_login_alert_text_delete"), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Looks the account up by position, relying on data and the account
							// list sharing the same order; for example, deleting row 2 removes
							// getAll().get(2) and then data entry 2.
							Account account = AccountManager.getAccountList().getAll().get(index);
							
							AccountManager.removeAccount(account);
							
							Account currentAccount = AccountManager.getCurrentAccount();
							// If the deleted account was the current one, the current-account
							// record is cleared as well.
							if (currentAccount != null) {
								if (account.getAccount().equals(currentAccount.getAccount())) {
									AccountManager.clearCurrentAccount();
								}
							}
							
							// The fields are cleared only when they show the deleted account name,
							// and selectAccount is dropped so it does not point at a removed
							// account.
							if(account.getAccount().equals(inputAccount.getText().toString())) {
								inputAccount("");
								inputPwd("");
								selectAccount = null;
							}
							
							// Removing the same index from data after removing it from
							// AccountManager keeps both lists aligned for later position lookups.
							data.remove(index);
							
							adapter.notifyDataSetChanged();
						}
					});
					
					alertDialog.show();
				}
			});
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		if(v.equals(buttonClose)) {
			getActivity().finish();
			// After the activity finishes, the billing callback is told that login was closed,
			// with code 0 and "action.login".
			DataCache.getInstance().importParams.billingCallback.onCallback(0, "action.login", null);
		} else if(v.equals(buttonBack)) {
			getPageManager().backward();
		} else if (v.equals(buttonVersion)) {
			// Taps one to three only count; the fourth shows the version alert and resets the
			// count, so the alert appears on every fourth tap.
			if(buttonVersionClickCount < 3) {
				buttonVersionClickCount++;
			} else {
				buttonVersionClickCount = 0;
				AlertUtil.show(getContext(), "code version: 2016.03.23");
			}
		} else if(v.equals(buttonForgetPwd)) {
			getPageManager().forward(ForgetPwdPage.class);
		} else if (v.equals(buttonLogin)) {
			accountString = inputAccount.getText().toString();
			// The account is checked before the password; if the account is empty, its prompt
			// shows and the password is not read.
			if (TextUtils.isEmpty(accountString)) {
				MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_login_input_account"));
			} else {
				pwdString = inputPwd.getText().toString();
				if (TextUtils.isEmpty(pwdString)) {
					MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_login_input_pwd"));
				} else {
					
					// A selected saved account becomes the current account and is passed on as it
					// is. Otherwise a new common-type account is built from the typed text and is
					// not added to AccountManager here.
					if(selectAccount != null) {
						AccountManager.setAccount(selectAccount);
						
						DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
						DataCache.getInstance().blackDialogAccount.account = selectAccount;
					} else {
						DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
						
						DataCache.getInstance().blackDialogAccount.account = new Account();
						DataCache.getInstance().blackDialogAccount.account.setAccount(accountString);
						DataCache.getInstance().blackDialogAccount.account.setPwd(pwdString);
						DataCache.getInstance().blackDialogAccount.account.setType("type.common");
					}
					
					getPageManager().forward(BlackDialogPage.class);
					getPageManager().clearAllPageStack();
				}
			}
		} else if(v.equals(buttonPopup)) {
			// Builds the popup on the first tap, when saved accounts exist, and then shows it
			// below the account row.
			initPopupWindow();
			showPopup();
		} 
	}
	
	/**
	 * 点弹窗中的帐号，在输入框和密码框中自动填入对应的帐号，密码
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Closes the popup before filling the fields; position indexes the AccountManager list
		// directly.
		dismissPopup();
		
		Account account = AccountManager.getAccountList().getAll().get(position);
		inputAccount(account.getAccount());
		inputPwd(account.getPwd());
		
		// Set after both fills, which ran with isClear false, so the watchers have not reset it.
		selectAccount = account;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);
		buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);
		buttonVersion = findViewById(ResUtil.getViewId("cyrorel_login_button_version"));
		buttonVersion.setOnClickListener(this);
		
		inputAccount = (EditText) findViewById(ResUtil.getViewId("cyrorel_login_input_account"));
		inputPwd = (EditText) findViewById(ResUtil.getViewId("cyrorel_login_input_pwd"));
		// 设置密码里的字体样式
		inputPwd.setTypeface(Typeface.SANS_SERIF);
		
		buttonLogin = findViewById(ResUtil.getViewId("cyrorel_login_button_login"));
		buttonForgetPwd = findViewById(ResUtil.getViewId("cyrorel_login_button_forget_pwd"));
		buttonPopup = (ImageView) findViewById(ResUtil.getViewId("cyrorel_login_button_popup"));
		layoutAccount = findViewById(ResUtil.getViewId("cyrorel_login_layout_account"));
		
		buttonForgetPwd.setOnClickListener(this);
		buttonLogin.setOnClickListener(this);
		buttonPopup.setOnClickListener(this);
		
		// TextWatcher为输入框内容监听器
		inputAccount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A user edit of the account name blanks the password and drops the selection, so
				// a saved password is not kept for a different name.
				if(isClear) {
					inputPwd("");
					selectAccount = null;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		inputPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Editing only the password also drops the selection, so login then sends the
				// typed pair as a new account.
				if(isClear) {
					selectAccount = null;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Only current accounts of common or random type prefill the fields; others, such as the
		// VK accounts set by LoginVK, leave them empty.
		if(AccountManager.getCurrentAccount() != null) {
			String type = AccountManager.getCurrentAccount().getType();
			if(type.equals("type.common") || type.equals("type.random")) {
				inputAccount(AccountManager.getCurrentAccount().getAccount());
				inputPwd(AccountManager.getCurrentAccount().getPwd());
				selectAccount = AccountManager.getCurrentAccount();
			}
		}
		
	}

}
