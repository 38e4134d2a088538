/*
 * Stand-in for the VK SDK's VKAccessToken: the signed-in user's id, token and secret.
 */
package com.vk.sdk;

public class VKAccessToken {

    public String userId;
    public String accessToken;
    public String secret;

    @Override
    public String toString() {
        return "VKAccessToken(userId=" + userId + ")";
    }
}
