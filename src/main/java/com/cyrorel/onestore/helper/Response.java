package com.cyrorel.onestore.helper;

/**
 * The ONE store plugin's reply to a payment request: {"result":{"code":"0000","txid":"…","receipt":"…"}},
 * where "0000" is success.
 */
public class Response {

    public Result result;

    /**
     * The fields stay null until JsonConverter fills them.
     */
    public static class Result {
        public String code;
        public String txid;
        public String receipt;
    }
}
