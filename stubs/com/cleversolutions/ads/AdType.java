// Stand-in for com.cleversolutions.ads.AdType (CAS ads SDK, not served): the ad formats a manager serves.
package com.cleversolutions.ads;

public enum AdType { Banner, Interstitial }
