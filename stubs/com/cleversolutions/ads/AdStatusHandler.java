// Stand-in for com.cleversolutions.ads.AdStatusHandler (CAS ads SDK, not served): details of a shown ad;
// the app reads none of them.
package com.cleversolutions.ads;

public interface AdStatusHandler {}
