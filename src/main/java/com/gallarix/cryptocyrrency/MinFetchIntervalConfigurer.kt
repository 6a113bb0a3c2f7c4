/*
 * Sets a Remote Config settings builder's minimum fetch interval; MainActivity applies it before
 * fetching.
 */
package com.gallarix.cryptocyrrency

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

object MinFetchIntervalConfigurer {

    fun configure(builder: FirebaseRemoteConfigSettings.Builder) {
        builder.minimumFetchIntervalInSeconds = 600 // 10 minutes
    }

}
