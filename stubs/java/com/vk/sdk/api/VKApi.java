/*
 * Stand-in for the VK SDK's VKApi: the users.get request.
 */
package com.vk.sdk.api;

public final class VKApi {

    public static Users users() {
        return new Users();
    }

    public static class Users {
        public VKRequest get(VKParameters parameters) {
            return new VKRequest(parameters);
        }
    }
}
