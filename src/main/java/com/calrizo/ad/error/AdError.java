/*
 * An immutable code and message. Server codes pass through unchanged, while the SDK's own codes
 * are negative. toString joins them as "code: message", so an image failure prints as -2003
 * followed by a colon and its text.
 */
package com.calrizo.ad.error;

/**
 * Why an ad failed: the ad server's own code, or one of the SDK's negative codes.
 */
public class AdError {
    public static final int CODE_NETWORK = -2001;
    public static final int CODE_BAD_ANSWER = -2002;
    public static final int CODE_IMAGE = -2003;

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
