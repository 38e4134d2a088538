/*
 * Stand-in for Google Play services' Plus API: the chosen account's name, the stand-in user as the
 * current person (with the id made for it), and clearing the chosen account.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    public static final String PERSON_ID = "110000000000000000001";

    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope();
    public static final Accounts AccountApi = new Accounts();
    public static final People PeopleApi = new People();

    public static class Accounts {
        public void clearDefaultAccount(GoogleApiClient client) {
            GoogleApiClient.chosenAccount = null;
        }

        public String getAccountName(GoogleApiClient client) {
            return GoogleApiClient.chosenAccount;
        }
    }

    public static class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return GoogleApiClient.chosenAccount == null ? null : new Person(PERSON_ID);
        }
    }
}
