/*
 * Stand-in for Login with Amazon's AuthError (the stand-in sign-in never fails).
 */
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
}
