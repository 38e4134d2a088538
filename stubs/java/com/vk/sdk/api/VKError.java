/*
 * Stand-in for the VK SDK's VKError (the stand-in requests never fail).
 */
package com.vk.sdk.api;

public class VKError {
}
