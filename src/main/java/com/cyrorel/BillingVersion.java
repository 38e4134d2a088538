package com.cyrorel;

/**
 * Build flavour of the library; SNAIL means "not set".
 */
public enum BillingVersion {
	SNAIL, GOOGLE, GOOGLE_RUSSIA, GOOGLE_KOREA, AMAZON, YANDEX, NAVER, ONE_STORE, BUTTERFLY_GOOGLE, BUTTERFLY_GOOGLE_JAPAN, BUTTERFLY_MORE_PAYMENT
}
