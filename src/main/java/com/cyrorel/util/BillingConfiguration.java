package com.cyrorel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept across restarts; every instance reads and writes the same preferences.
 */
public class BillingConfiguration {
    private SharedPreferences preferences;

    public BillingConfiguration(Context context) {
        // The same file name is used for every instance, so all instances share one store.
        preferences = context.getSharedPreferences("cyrorel_billing_configuration", Context.MODE_PRIVATE);
    }

    /** the encrypted account list */
    public String getAccount() {
        // Returns "" when nothing has been stored yet.
        return preferences.getString("account", "");
    }

    public void setAccount(String account) {
        // commit() writes to disk before returning, so a value read right after is already saved.
        preferences.edit().putString("account", account).commit();
    }

    /** the encrypted current account, "" for none */
    public String getCurrentAccount() {
        return preferences.getString("currentAccount", "");
    }

    public void setCurrentAccount(String currentAccount) {
        preferences.edit().putString("currentAccount", currentAccount).commit();
    }

    public boolean getFloatHide() {
        return preferences.getBoolean("floatHide", false);
    }

    public void setFloatHide(boolean floatHide) {
        preferences.edit().putBoolean("floatHide", floatHide).commit();
    }

    /** JSON array of the aids already sent by sendLoginForm */
    public String getSendAd() {
        // Returns "" before the first aid is sent, not an empty JSON array.
        return preferences.getString("sendAd", "");
    }

    public void setSendAd(String sendAd) {
        preferences.edit().putString("sendAd", sendAd).commit();
    }
}
