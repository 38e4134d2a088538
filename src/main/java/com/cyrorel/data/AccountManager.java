/*
 * Keeps the saved account list and the current account as static state and persists both,
 * encrypted with AesUtil. initAccountManager must run first: it creates the configuration that
 * every save uses, reconciles the list between the configuration and the external file, decrypts
 * it, and normalizes old numeric type codes. Each setter builds a new list, stores it in the
 * static field and writes it through saveAll to both the configuration and the file, so the two
 * copies stay identical.
 */
package com.cyrorel.data;

import android.content.Context;
import android.text.TextUtils;

import com.cyrorel.util.AesUtil;
import com.cyrorel.util.BillingConfiguration;

public class AccountManager {
    private static AccountList accountList;
    private static Account currentAccount;
    /**
     * When the list reaches this size, the setters drop the last non-random account.
     */
    private static final int SAVE_MAX = Integer.MAX_VALUE;
    private static BillingConfiguration configuration;

    /**
     * Clears only the current account; the account stays in the saved list.
     */
    public static void clearCurrentAccount() {
        currentAccount = null;
        configuration.setCurrentAccount("");
    }

    public static AccountList getAccountList() {
        return accountList;
    }

    public static Account getCurrentAccount() {
        return currentAccount;
    }

    /**
     * Returns the first random-type account in list order, or null when there is none.
     */
    public static Account getRandomAccount() {
        AccountList accountList = getAccountList();
        for (Account account : accountList.getAll()) {
            if (account.getType().equals(Account.TYPE_RANDOM)) {
                return account;
            }
        }
        return null;
    }

    public static void initAccountManager(Context context) {
        configuration = new BillingConfiguration(context);
        String accountString = configuration.getAccount();
        AccountFile accountFile = new AccountFile();
        // The configuration copy wins. The file is read only when the configuration is empty, and
        // a non-empty file value is then copied back into the configuration; otherwise the file is
        // overwritten with the configuration copy.
        if (TextUtils.isEmpty(accountString)) {
            accountString = accountFile.getAccount();
            if (!TextUtils.isEmpty(accountString)) {
                configuration.setAccount(accountString);
            }

        } else {
            accountFile.setAccount(accountString);
        }
        // Starts from an empty list so that a decryption or parse failure below leaves an empty
        // list rather than null.
        accountList = new AccountList();
        try {
            if (!TextUtils.isEmpty(accountString)) {
                accountString = AesUtil.decrypt(accountString);
                accountList = new AccountList(accountString);
            }
        } catch (Exception e) {

        }

        try {
            String currentAccountString = configuration.getCurrentAccount();
            if (!TextUtils.isEmpty(currentAccountString)) {
                currentAccountString = AesUtil.decrypt(currentAccountString);
                currentAccount = new Account(currentAccountString);
            }
        } catch (Exception e) {

        }

        // Normalizes legacy type codes on every loaded account and also on the current account,
        // which is a separate object.
        for (Account account : accountList.getAll()) {
            update(account);
        }
        if (currentAccount != null) {
            update(currentAccount);
        }
    }

    /**
     * Matches by account name ignoring case, so every entry with that name is removed before the
     * list is saved.
     */
    public static void removeAccount(Account account) {
        AccountList accountList = getAccountList();
        AccountList newAccountList = new AccountList();
        for (Account saved : accountList.getAll()) {
            if (!saved.getAccount().equalsIgnoreCase(account.getAccount())) {
                newAccountList.add(saved);
            }
        }
        AccountManager.accountList = newAccountList;
        saveAll(newAccountList);
    }

    /**
     * Encrypts once and writes the same text to both stores, keeping them in step for the next
     * initAccountManager.
     */
    private static void saveAll(AccountList newAccountList) {
        String newAccountListString = newAccountList.toString();
        newAccountListString = AesUtil.encrypt(newAccountListString);
        configuration.setAccount(newAccountListString);
        AccountFile accountFile = new AccountFile();
        accountFile.setAccount(newAccountListString);
    }

    /**
     * Drops saved entries with the same name (ignoring case), puts the account first and makes it
     * current. Example: the list [a, B, c] with account b gives [b, a, c].
     */
    public static void setAccount(Account account) {
        AccountList accountList = getAccountList();
        AccountList newAccountList = new AccountList();
        Account currentAccountExist = null;
        for (Account saved : accountList.getAll()) {
            if (!saved.getAccount().equalsIgnoreCase(account.getAccount())) {
                newAccountList.add(saved);
            } else {
                currentAccountExist = saved;
            }
        }
        // An empty type takes the type of the matching saved entry, or TYPE_COMMON when there is
        // no match.
        if (account.getType().length() == 0) {
            if (currentAccountExist != null) {
                account.setType(currentAccountExist.getType());
            } else {
                account.setType(Account.TYPE_COMMON);
            }
        }
        setCurrentAccount(account);
        newAccountList.addFirst(account);
        // The trim walks from the end and removes only the last non-random entry, leaving random
        // accounts in place.
        if (newAccountList.length() >= SAVE_MAX) {
            for (int i = newAccountList.length() - 1; i >= 0; i--) {
                Account saved = newAccountList.getAll().get(i);
                if (!saved.getType().equals(Account.TYPE_RANDOM)) {
                    newAccountList.remove(saved);
                    break;
                }
            }
        }
        AccountManager.accountList = newAccountList;
        saveAll(newAccountList);
    }

    /**
     * Replaces the first list entry with the account, retyped as common, without matching by name.
     */
    public static void setBindAccount(Account account) {
        account.setType(Account.TYPE_COMMON);
        setCurrentAccount(account);
        AccountList accountList = getAccountList();
        accountList.removeFirst();
        accountList.addFirst(account);
        AccountManager.accountList = accountList;
        saveAll(accountList);
    }

    public static void setCurrentAccount(Account account) {
        currentAccount = account;
        String accountString = account.toString();
        accountString = AesUtil.encrypt(accountString);
        configuration.setCurrentAccount(accountString);
    }

    /**
     * Keeps at most one random account: every existing random-type entry is dropped and the new
     * one goes first.
     */
    public static void setRandomAccount(Account account) {
        account.setType(Account.TYPE_RANDOM);
        setCurrentAccount(account);
        AccountList accountList = getAccountList();
        AccountList newAccountList = new AccountList();
        for (Account saved : accountList.getAll()) {
            if (!saved.getType().equals(Account.TYPE_RANDOM)) {
                newAccountList.add(saved);
            }
        }
        newAccountList.addFirst(account);
        if (newAccountList.length() >= SAVE_MAX) {
            for (int i = newAccountList.length() - 1; i >= 0; i--) {
                Account saved = newAccountList.getAll().get(i);
                if (!saved.getType().equals(Account.TYPE_RANDOM)) {
                    newAccountList.remove(saved);
                    break;
                }
            }
        }
        AccountManager.accountList = newAccountList;
        saveAll(newAccountList);
    }

    /**
     * Maps numeric type codes to type constants: 0 to common, 1 to random, 2 to Facebook, 11 to
     * Google and 12 to Amazon; any other value, including one that is already mapped, is left
     * unchanged.
     */
    private static void update(Account account) {
        if (account.getType().equals("0")) {
            account.setType(Account.TYPE_COMMON);
        } else if (account.getType().equals("1")) {
            account.setType(Account.TYPE_RANDOM);
        } else if (account.getType().equals("2")) {
            account.setType(Account.TYPE_FACEBOOK);
        } else if (account.getType().equals("11")) {
            account.setType(Account.TYPE_GOOGLE);
        } else if (account.getType().equals("12")) {
            account.setType(Account.TYPE_AMAZON);
        }
    }
}
