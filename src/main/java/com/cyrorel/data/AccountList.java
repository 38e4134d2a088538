/*
 * Keeps the accounts in a linked list and round-trips them as JSON text: the string constructor
 * parses the array and builds an Account from each element's text, and toString joins each
 * Account.toString() with commas inside brackets.
 */
package com.cyrorel.data;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Saved accounts, newest first; stored as a JSON array of Account.toString().
 */
public class AccountList {
    private LinkedList<Account> list = new LinkedList<Account>();

    public AccountList() {
    }

    /**
     * Throws JSONException when the text is not a JSON array; an empty array gives an empty list.
     */
    public AccountList(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            list.add(new Account(array.get(i).toString()));
        }
    }

    public List<Account> getAll() {
        // Returns the live list, not a copy, so a caller's changes alter this AccountList.
        return list;
    }

    public int length() {
        return list.size();
    }

    public void add(Account account) {
        list.add(account);
    }

    public void addFirst(Account account) {
        list.addFirst(account);
    }

    public void remove(Account account) {
        list.remove(account);
    }

    public void removeFirst() {
        // LinkedList.removeFirst throws NoSuchElementException when the list is empty.
        list.removeFirst();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("[");
        for (Account account : list) {
            // A length over 1 means an item follows the opening bracket, so commas go only between
            // items; an empty list gives [].
            if (builder.length() > 1) {
                builder.append(",");
            }
            builder.append(account.toString());
        }
        return builder.append("]").toString();
    }
}
