package com.cyrorel;

/**
 * NORMAL: callbacks carry the plain password; PWD_MD5: they carry its MD5.
 */
public enum BillingLoginCallbackType {
	NORMAL, PWD_MD5
}
