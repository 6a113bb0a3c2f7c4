// Stand-in for com.cleversolutions.ads.AdsSettings (CAS ads SDK, not served): holds the settings the app
// gives CAS.
package com.cleversolutions.ads;

/**
 * Keeps each setting in a plain field, zero or false until set, and returns it exactly as stored.
 */
public class AdsSettings {
    private int taggedAudience, interstitialInterval, userConsent, ccpaStatus;
    private boolean mutedAdSounds, debugMode;

    public int getTaggedAudience() { return taggedAudience; }
    public void setTaggedAudience(int value) { taggedAudience = value; }
    public int getInterstitialInterval() { return interstitialInterval; }
    public void setInterstitialInterval(int seconds) { interstitialInterval = seconds; }
    public boolean getMutedAdSounds() { return mutedAdSounds; }
    public void setMutedAdSounds(boolean value) { mutedAdSounds = value; }
    public boolean getDebugMode() { return debugMode; }
    public void setDebugMode(boolean value) { debugMode = value; }
    public int getUserConsent() { return userConsent; }
    public void setUserConsent(int value) { userConsent = value; }
    public int getCcpaStatus() { return ccpaStatus; }
    public void setCcpaStatus(int value) { ccpaStatus = value; }
}
