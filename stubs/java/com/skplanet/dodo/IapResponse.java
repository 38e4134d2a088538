/*
 * Stand-in for ONE store's IapResponse: the JSON text the store answered.
 */
package com.skplanet.dodo;

public class IapResponse {

    private final String content;

    public IapResponse(String content) {
        this.content = content;
    }

    public int getContentLength() {
        return content.length();
    }

    public String getContentToString() {
        return content;
    }
}
