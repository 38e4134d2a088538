/*
 * Builds the user-center menu from the current account's type. For random or common accounts it
 * also fetches user info to show whether an email is bound. userCenterTypes and data are filled in
 * parallel, so list position i refers to both userCenterTypes.get(i) and data.get(i). The info
 * response is kept in userInfoResponse, and the password and email entries do nothing until a
 * response with code 1 has arrived. Tapping an entry forwards to the matching page through the
 * page manager.
 */
package com.cyrorel.page;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyrorel.data.AccountManager;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.page.view.UserCenterAdapter;
import com.cyrorel.session.abroad.UserInfoSessionAbroad;
import com.cyrorel.session.response.UserInfoResponse;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class UserCenterPage extends AbstractDialogPage
        implements View.OnClickListener, AdapterView.OnItemClickListener, OnHttpResultListener {
    /**
     * Menu type codes, compared by value; they are not list positions.
     */
    public static final int BIND_ACCOUNT = 1;
    public static final int BIND_EMAIL = 2;
    public static final int MODIFY_PASSWORD = 3;
    public static final int CUSTOM_SERVICE = 4;
    
    private View buttonClose;
    private ListView listView;
    private UserCenterAdapter adapter;
    private List<UserCenterAdapter.AdapterData> data;
    private List<Integer> userCenterTypes;
    
    /**
     * Assigned inside the session factory in requestUserInfo, so onHttpResult can tell the
     * user-info result apart.
     */
    private HttpSession userInfoSession;
    /**
     * Null until a user-info response with code 1 arrives.
     */
    private UserInfoResponse userInfoResponse;
    
    private void requestUserInfo() {
        // The listener creates a fresh UserInfoSessionAbroad each time BillingSessionHttpApp asks
        // for one and stores it in userInfoSession, so the latest request is the one matched.
        BillingSessionHttpApp billingSessionHttpApp = new BillingSessionHttpApp(
                getContext(), new BillingSessionHttpApp.RequestHttpSesssionListener() {
                    @Override
                    public HttpSession getRequestHttpSesssion() {
                        userInfoSession = new UserInfoSessionAbroad();
                        return userInfoSession;
                    }
                });
        billingSessionHttpApp.setDialogUseful(false);
        billingSessionHttpApp.setOnHttpResultListener(this);
        billingSessionHttpApp.request();
    }

    @Override
    public int createLayoutId() {
        return ResUtil.getLayoutId("cyrorel_user_center_activity");
    }

    @Override
    public void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        
        buttonClose = findViewById(ResUtil.getViewId(
                "cyrorel_title_button_close"));
        buttonClose.setOnClickListener(this);
        
        listView = (ListView) findViewById(ResUtil.getViewId(
                "cyrorel_user_center_list_view"));
        listView.setOnItemClickListener(this);
        
        // The order of additions sets the menu order. A type.common account gets [BIND_EMAIL,
        // MODIFY_PASSWORD, CUSTOM_SERVICE], so position 1 opens password change. A type.random
        // account gets [BIND_ACCOUNT, CUSTOM_SERVICE], and any other type gets only
        // CUSTOM_SERVICE.
        userCenterTypes = new ArrayList<Integer>();
        if (AccountManager.getCurrentAccount().getType().equals("type.random")) {
            userCenterTypes.add(BIND_ACCOUNT);
        }
        if (AccountManager.getCurrentAccount().getType().equals("type.common")) {
            userCenterTypes.add(BIND_EMAIL);
            userCenterTypes.add(MODIFY_PASSWORD);
        }
        userCenterTypes.add(CUSTOM_SERVICE);
        data = new ArrayList<UserCenterAdapter.AdapterData>();
        // Each type adds exactly one row, which keeps data aligned index for index with
        // userCenterTypes.
        for (int i = 0; i < userCenterTypes.size(); i++) {
            if (userCenterTypes.get(i) == BIND_ACCOUNT) {
                int resId = ResUtil.getDrawableId(
                        "cyrorel_icon_update");
                int textId = ResUtil.getStringId(
                        "cyrorel_user_center_text_account");
                data.add(new UserCenterAdapter.AdapterData(resId, textId));
            } else if (userCenterTypes.get(i) == BIND_EMAIL) {
                int resId = ResUtil.getDrawableId(
                        "cyrorel_icon_email");
                int textId = ResUtil.getStringId(
                        "cyrorel_user_center_text_email");
                data.add(new UserCenterAdapter.AdapterData(resId, textId));
            } else if (userCenterTypes.get(i) == MODIFY_PASSWORD) {
                int resId = ResUtil.getDrawableId(
                        "cyrorel_icon_password");
                int textId = ResUtil.getStringId(
                        "cyrorel_modify_pwd_title");
                data.add(new UserCenterAdapter.AdapterData(resId, textId));
            } else if (userCenterTypes.get(i) == CUSTOM_SERVICE) {
                int resId = ResUtil.getDrawableId(
                        "cyrorel_icon_service");
                int textId = ResUtil.getStringId(
                        "cyrorel_service_title");
                data.add(new UserCenterAdapter.AdapterData(resId, textId));
            }
        }
        adapter = new UserCenterAdapter(data);
        listView.setAdapter(adapter);
        
        // Other account types skip the request; their menu has no row that needs user info.
        if (AccountManager.getCurrentAccount().getType().equals("type.random")
                || AccountManager.getCurrentAccount().getType().equals("type.common")) {
            requestUserInfo();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(buttonClose)) {
            // Close finishes the hosting activity; this page has no back button.
            getActivity().finish();
        }
    }

    @Override
    public void onHttpResult(HttpResult result) {
        if (result.isSuccess()) {
            HttpSession httpSession = result.getHttpSession();
            String json = (String) httpSession.getResponseData();
            if (httpSession.equals(userInfoSession)) {
                UserInfoResponse response = new UserInfoResponse(json);
                if (response.getCode() == 1) {
                    // Only the BIND_EMAIL row gets a second line: the address from
                    // BillingStringUtil.showEmail when an email is bound, otherwise the not-bound
                    // text.
                    for (int i = 0; i < userCenterTypes.size(); i++) {
                        if (userCenterTypes.get(i) == BIND_EMAIL) {
                            if (response.isEmailBound()) {
                                data.get(i).text2 = BillingStringUtil.
                                        showEmail(response.getEmail());
                            } else {
                                data.get(i).text2 = ResUtil.
                                        getString("cyrorel_bind_text_not_bind");
                            }
                        }
                    }
                    // Redraws the list so the new second line appears.
                    adapter.notifyDataSetChanged();
                    
                    // Stored only after the rows are updated; from this point the password and
                    // email entries respond to taps.
                    userInfoResponse = response;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        switch (userCenterTypes.get(position)) {
            case BIND_ACCOUNT:
                getPageManager().forward(BindAccountPage2.class);
                break;
            case MODIFY_PASSWORD:
                // The tap is ignored until user info arrives. With no email bound, an alert is
                // shown first, and its button listener still forwards to ModifyPwdPage.
                if (userInfoResponse != null) {
                    if (userInfoResponse.isEmailBound()) {
                        getPageManager().forward(ModifyPwdPage.class);
                    } else {
                        MyAlertDialog.show(getContext(), ResUtil.
                                getString("cyrorel_user_center_error_not_bind"), 
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        getPageManager().forward(ModifyPwdPage.class);
                                    }
                        });
                    }
                }
                break;
            case BIND_EMAIL:
                // When an email is already bound this entry does nothing; only an unbound one
                // opens BindEmailPage.
                if (userInfoResponse != null) {
                    if (!userInfoResponse.isEmailBound()) {
                        getPageManager().forward(BindEmailPage.class);
                    }
                }
                break;
            case CUSTOM_SERVICE:
                getPageManager().forward(ServicePage.class);
                break;
        }
    }
}
