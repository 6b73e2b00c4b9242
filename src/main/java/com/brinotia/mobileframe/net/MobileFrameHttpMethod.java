/*
 * Two HTTP methods, each carrying its name as a string; fromString maps the exact upper-case names
 * back and throws a RuntimeException for any other value.
 */
package com.brinotia.mobileframe.net;

public enum MobileFrameHttpMethod {
    POST("POST"), GET("GET"), ;
    private final String mValue;

    MobileFrameHttpMethod(String value) {
        this.mValue = value;
    }

    public String getValue() {
        return this.mValue;
    }

    public static MobileFrameHttpMethod fromString(String method) throws RuntimeException {
        // A switch on a null String throws NullPointerException before any case is checked.
        switch (method) {
            case "POST":
                return MobileFrameHttpMethod.POST;
            case "GET":
                return MobileFrameHttpMethod.GET;
            default:
                throw new RuntimeException("Unhandled enum value " + method + " for HttpMethod");
        }
    }
}
