// Stand-in for com.cleversolutions.ads.AdError (CAS ads SDK, not served): why an ad failed.
package com.cleversolutions.ads;

public class AdError {
    private final String message;

    public AdError(String message) { this.message = message; }

    public String getMessage() { return message; }
}
