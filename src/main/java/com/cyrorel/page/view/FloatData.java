package com.cyrorel.page.view;

/**
 * What BillingLogic hands to its FloatView; the code puts nothing in it.
 */
public class FloatData {
}
