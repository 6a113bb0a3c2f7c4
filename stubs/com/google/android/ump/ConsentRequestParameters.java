// Stand-in for com.google.android.ump.ConsentRequestParameters (Google UMP consent SDK, not served); the
// stand-in's consent answer does not depend on them.
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {}

    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean tag) { return this; }

        public ConsentRequestParameters build() { return new ConsentRequestParameters(); }
    }
}
