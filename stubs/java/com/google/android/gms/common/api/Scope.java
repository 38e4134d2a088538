/*
 * Stand-in for Google Play services' Scope: names an OAuth scope a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Scope {
}
