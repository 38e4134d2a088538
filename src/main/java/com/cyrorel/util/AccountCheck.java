package com.cyrorel.util;

import android.content.Context;

import com.cyrorel.page.view.MyAlertDialog;

/**
 * Account and password rules. Each check returns true when the input is valid; otherwise it
 * shows why in a MyAlertDialog and returns false.
 */
public class AccountCheck {

    /**
     * 6-50 characters; an account with '@' must be a valid e-mail address.
     */
    public static boolean isValidAccount(Context context, String account) {
        String error = null;
        // account must not be null; the length counts Java chars, so 6 to 50 inclusive passes.
        if (account.length() < 6 || account.length() > 50) {
            error = "cyrorel_account_invalid_length";
        } else if (account.contains("@") && !BillingStringUtil.isValidEmail(account)) {
            error = "cyrorel_account_invalid_email";
        }
        return check(context, error);
    }

    /**
     * Both entries equal, 6-20 letters or digits, not one repeated character, not an ascending
     * or descending run, and not the account itself.
     */
    public static boolean isValidPwd(Context context, String account, String pwd, String pwdConfirm) {
        String error = null;
        // Only the first failed rule is reported, so this order decides which message the user
        // sees; a null pwd throws.
        if (!pwd.equals(pwdConfirm)) {
            error = "cyrorel_pwd_invalid_confirm";
        } else if (pwd.length() < 6 || pwd.length() > 20) {
            error = "cyrorel_pwd_invalid_length";
        } else if (BillingStringUtil.isSame(pwd)) {
            error = "cyrorel_pwd_invalid_same";
        } else if (BillingStringUtil.isAscOrDesc(pwd, 1) || BillingStringUtil.isAscOrDesc(pwd, -1)) {
            error = "cyrorel_pwd_invalid_asc_desc";
        } else if (!BillingStringUtil.isValidPwd(pwd)) {
            error = "cyrorel_pwd_invalid_char";
        } else if (pwd.equals(account)) {
            error = "cyrorel_pwd_invalid_account";
        }
        return check(context, error);
    }

    /**
     * error is a string resource name looked up through ResUtil; null means valid and shows
     * nothing.
     */
    private static boolean check(Context context, String error) {
        if (error != null) {
            MyAlertDialog.show(context, ResUtil.getString(error));
        }
        return error == null;
    }
}
