// Stand-in for com.cleversolutions.ads.ConsentFlow (CAS ads SDK, not served): whether CAS shows its own
// consent flow; the stand-in shows none.
package com.cleversolutions.ads;

public class ConsentFlow {
    public ConsentFlow(boolean enabled) {}
}
