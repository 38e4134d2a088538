package com.cyrorel.data;

/**
 * The login waiting for BlackDialogPage and BillingService.loginSuccess.
 */
public class BlackDialogAccount {
    /**
     * A plain holder; every field is null until it is set.
     */
    public Account account;
    public String userName;
    public String userId;
    public String token;
    public String tokenBusiness;
    public String secret;
    /** "1" after a register or random register */
    public String isRegister;
}
