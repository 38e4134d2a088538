/*
 * Dialog page for switching between saved accounts. It shows the current account if it is a common
 * or random one. The user can pick another account from a drop-down list built from
 * AccountManager's account list, delete entries from that list, or go on to the main login page.
 * Confirming a pick makes it the account, stores it in DataCache and forwards to BlackDialogPage.
 * The drop-down rows are addressed by position in getAll(), so the list data, the selection and
 * the delete handler all rely on that order staying in step.
 */
package com.cyrorel.login;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.AbstractDialogPage;
import com.cyrorel.page.BlackDialogPage;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.util.AlertUtil;
import com.cyrorel.util.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginChangePage extends AbstractDialogPage implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View buttonClose;
    private View buttonVersion;

    private View layoutAccount;

    private TextView textAccount;
    private ImageView buttonPopup;

    private View buttonLogin;
    private View buttonLoginOther;

    private ListView listView;
    private SimpleAdapter adapter;

    private PopupWindow popupWindow;

    /**
     * One map per account under the key account, in getAll() order. It is built once, when the
     * popup is first created, and afterwards only trimmed by deletes.
     */
    private List<Map<String, String>> data;

    private int pwidth;

    /**
     * Account the login button will use. It is null until one is shown or picked, and set back to
     * null when the shown account is deleted.
     */
    private Account selectAccount;

    /**
     * Counts taps on the version button; onClick resets it each time the alert shows.
     */
    private int buttonVersionClickCount;

    /**
     * Set on the first successful popup build, so later taps reuse the same window and adapter.
     */
    private boolean isCreate;

    @Override
    public int createLayoutId() {
        return ResUtil.getLayoutId("cyrorel_login_change_activity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
        buttonClose.setOnClickListener(this);

        buttonVersion = findViewById(ResUtil.getViewId("cyrorel_login_button_version"));
        buttonVersion.setOnClickListener(this);

        layoutAccount = findViewById(ResUtil.getViewId("cyrorel_login_change_layout_account"));

        textAccount = (TextView) findViewById(ResUtil.getViewId("cyrorel_login_change_text_account"));

        buttonPopup = (ImageView) findViewById(ResUtil.getViewId("cyrorel_login_change_button_popup"));

        buttonLogin = findViewById(ResUtil.getViewId("cyrorel_login_change_button"));

        buttonLoginOther = findViewById(ResUtil.getViewId("cyrorel_login_change_button_other"));

        buttonPopup.setOnClickListener(this);

        buttonLogin.setOnClickListener(this);

        buttonLoginOther.setOnClickListener(this);

        Account account = AccountManager.getCurrentAccount();

        if (account != null) {
            String type = account.getType();

            // Only common and random accounts are preselected. For other types the text stays
            // empty and selectAccount stays null, so the login button does nothing until the user
            // picks an account.
            if (    type.equals("type.common")
                    || type.equals("type.random")    ) {
                textAccount.setText(AccountManager.getCurrentAccount().getAccount());
                selectAccount = account;
            }
        }
    }

    @Override
    public void onClick(View v) {

        if (v.equals(buttonClose)) {

            getActivity().finish();
            // After the activity is finished, closing reports code 0 with action.login and null
            // data to the caller's billing callback.
            DataCache.getInstance().importParams.billingCallback.onCallback(0, "action.login", null);

        } else if (v.equals(buttonVersion)) {

            // Taps one to three only count up to 3; the fourth resets the count to 0 and shows the
            // version alert, so the alert appears on every fourth tap.
            if (buttonVersionClickCount < 3) {
                buttonVersionClickCount++;
            } else {
                buttonVersionClickCount = 0;
                AlertUtil.show(getContext(), "code version: 2016.03.23");
            }


        } else if (v.equals(buttonPopup)) {

            // The popup is built on first use; with no saved accounts both calls return early and
            // nothing opens.
            initPopupWindow();
            showPopup();

        } else if (v.equals(buttonLogin)) {

            if (selectAccount != null) {

                // The picked account is stored through AccountManager and handed to
                // BlackDialogPage via DataCache, and the page stack is cleared after forwarding.
                AccountManager.setAccount(selectAccount);

                DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
                DataCache.getInstance().blackDialogAccount.account = selectAccount;

                getPageManager().forward(BlackDialogPage.class);
                getPageManager().clearAllPageStack();
            }
        } else if (v.equals(buttonLoginOther)) {

            getPageManager().forward(LoginMainPage.class);
        }
    }

    private void initPopupWindow() {

        // This early return leaves isCreate false, so a later tap can still build the popup once
        // accounts exist.
        if (AccountManager.getAccountList().length() == 0) return;

        if (isCreate) return;

        isCreate = true;

        initDatas();

        View popView = LayoutInflater.from(getContext()).inflate(ResUtil.getLayoutId("cyrorel_login_popup_layout"), null);

        listView = (ListView) popView.findViewById(ResUtil.getViewId("cyrorel_login_popup_listview"));

        listView.setOnItemClickListener(this);

        // The width is read from the laid-out account row at the first open so the drop-down
        // matches it; it is not updated afterwards.
        pwidth = layoutAccount.getWidth();

        popupWindow = new PopupWindow(popView, pwidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With outside touch enabled and a background drawable set, a tap outside closes the
        // window, and the dismiss listener restores the collapsed arrow icon.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                buttonPopup.setImageResource(ResUtil.getDrawableId("cyrorel_popup1"));
            }
        });

        int itemViewId = ResUtil.getLayoutId("cyrorel_login_popup_item");
        String[] from = new String[]{"account"};
        int[] to = new int[]{ResUtil.getViewId("cyrorel_login_popup_text")};

        adapter = new PopupAdapter(getContext(), data, itemViewId, from, to);

        listView.setAdapter(adapter);
    }

    private void initDatas() {

        data = new ArrayList<Map<String, String>>();

        for (Account account : AccountManager.getAccountList().getAll()) {

            Map<String, String> map = new HashMap<String, String>();

            // Random accounts show a localized prefix followed by the account string; other
            // accounts show the account string alone.
            if (account.getType().equals("type.random")) {

                StringBuilder builder = new StringBuilder();
                builder.append(ResUtil.getString("cyrorel_login_text_random_account"));
                builder.append(account.getAccount());

                map.put("account", builder.toString());

            } else {

                map.put("account", account.getAccount());
            }

            data.add(map);
        }

    }

    private void showPopup() {

        if (AccountManager.getAccountList().length() == 0) return;

        popupWindow.showAsDropDown(layoutAccount);

        buttonPopup.setImageResource(ResUtil.getDrawableId("cyrorel_popup2"));
    }

    private void dismissPopup() {

        popupWindow.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        dismissPopup();

        // The position is used directly as an index into getAll(), which works because data was
        // built in that same order. The text field gets the raw account without the random prefix.
        Account account = AccountManager.getAccountList().getAll().get(position);

        textAccount.setText(account.getAccount());

        selectAccount = account;
    }

    private class PopupAdapter extends SimpleAdapter {

        public PopupAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            // Each row's delete button gets a new listener bound to this row's position, because
            // row views are recycled.
            View button = view.findViewById(ResUtil.getViewId("cyrorel_login_popup_button"));

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss popup
                    dismissPopup();


                    // show alert dialog
                    String message = ResUtil.getString("cyrorel_login_alert_text_message");
                    String cancel = ResUtil.getString("cyrorel_login_alert_text_cancel");
                    String delete = ResUtil.getString("cyrorel_login_alert_text_delete");

                    MyAlertDialog alertDialog = new MyAlertDialog(getContext());
                    alertDialog.setMessage(message);
                    alertDialog.setNegativeButton(cancel, null);
                    alertDialog.setPositiveButton(delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The account is looked up by position when the delete is confirmed,
                            // not when the dialog opened.
                            Account removeAccount = AccountManager.getAccountList().getAll().get(position);

                            AccountManager.removeAccount(removeAccount);

                            Account curAccount = AccountManager.getCurrentAccount();

                            // Deleting the current account also clears it as current, so it is not
                            // used for the next automatic login.
                            if (curAccount != null) {
                                if (removeAccount.getAccount().equals(curAccount.getAccount())) {
                                    AccountManager.clearCurrentAccount();
                                }
                            }

                            // The shown text is compared with the raw account string, which is
                            // what onItemClick and onCreate put in the field.
                            if (removeAccount.getAccount().equals(textAccount.getText().toString())) {
                                textAccount.setText("");
                                selectAccount = null;
                            }

                            // Removing the same position from data keeps the row indices aligned
                            // with getAll() for later clicks, and notifyDataSetChanged redraws the
                            // list.
                            data.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    alertDialog.show();
                }
            });



            return view;
        }


    }
}
