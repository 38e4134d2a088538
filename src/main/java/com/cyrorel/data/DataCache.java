/*
 * Holds shared session values such as game, server and role names, parameter objects, locale and
 * sandbox flags in public mutable fields of a single lazily created instance.
 */
package com.cyrorel.data;

import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.BillingVersion;

import java.util.Locale;

public class DataCache {
    private static DataCache instance = null;
    public String gameRoleName = "";
    public String serverName = "";
    public String gameName = "";
    /**
     * Unlike the name fields above, these ids start null.
     */
    public String gameId;
    public String areaId;
    public String serverId;

    public ImportParams importParams;
    public ImportParams userCenterParams;
    public PaymentParams paymentParams;
    public BlackDialogAccount blackDialogAccount;
    public HostParams hostParams;
    public Locale locale;
    public boolean isSandbox;
    public boolean isTestOnlinePayment;
    /**
     * Defaults for version and callback type until callers overwrite them.
     */
    public BillingVersion billingVersion = BillingVersion.SNAIL;
    public BillingLoginCallbackType billingLoginCallbackType = BillingLoginCallbackType.NORMAL;

    private DataCache() {

    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }


}
