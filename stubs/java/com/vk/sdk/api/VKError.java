/*
 * Stand-in for the VK SDK's VKError: a request failed.
 */
package com.vk.sdk.api;

public class VKError {
}
