/*
 * Sets up process-wide services when the Android process starts: it adds a Crashlytics log sink,
 * initializes Firebase, sets the default Realm configuration, installs a global RxJava error
 * handler, starts OneSignal and applies ad mediation settings. onCreate publishes the instance in
 * the companion so other code can reach it. appComponent and manager are built lazily, so
 * whichever caller reads them first creates them, not onCreate. The OneSignal user id is read
 * after a delay on an IO thread, saved to preferences and then passed to Crashlytics on the main
 * thread.
 */
package com.gallarix.cryptocyrrency

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.ConsentFlow
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.onesignal.OneSignal
import com.gallarix.cryptocyrrency.data.PrefManager
import com.gallarix.cryptocyrrency.data.db.MyMigration
import com.gallarix.cryptocyrrency.di.AppComponent
import com.gallarix.cryptocyrrency.di.AppModule
import com.gallarix.cryptocyrrency.di.DaggerAppComponent
import com.gallarix.cryptocyrrency.util.log.CrashlyticsLogC
import com.gallarix.cryptocyrrency.util.log.MyLog
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmConfiguration
import java.util.concurrent.TimeUnit

class MainApplication : Application() {

    companion object {
        private const val TAG = "MainApplication"
        private const val ONE_SIGNAL = "YOUR_ONESIGNAL_APP_ID"

        /**
         * Assigned in onCreate and null before it runs.
         */
        var mainApplication: MainApplication? = null
    }

    /**
     * Holds no value until something posts to it.
     */
    val premiumLiveData = MutableLiveData<Int>()

    /**
     * Built once on first access and then reused; AppModule receives this application.
     */
    val appComponent: AppComponent by lazy {
        DaggerAppComponent.builder().appModule(AppModule(this)).build()
    }

    /**
     * Created on first read with banner and interstitial ad types and test ad mode off.
     */
    val manager: MediationManager by lazy {
        CAS.buildManager()
            .withCasId("YOUR_CAS_ID")
            .withAdTypes(AdType.Banner, AdType.Interstitial)
            .withTestAdMode(false)
            .withConsentFlow(ConsentFlow(false))
            .initialize(this)

    }

    override fun onCreate() {
        super.onCreate()
        mainApplication = this

        // The sink is added and Firebase initialized before the first MyLog call, so that log line
        // already goes through Crashlytics.
        configureLogging()
        initializeFirebase()
        MyLog.info(TAG, "onCreate")

        // Realm must be configured before any code opens a default Realm instance.
        initializeRealm()
        initializeRxJavaErrorHandler()
        initializeOneSignal()
        configureCASSettings()
    }

    private fun configureCASSettings() {
        CAS.getSettings().apply {
            taggedAudience = 2
            interstitialInterval = 120
            mutedAdSounds = true
            debugMode = false
        }
    }

    private fun configureLogging() {
        MyLog.add(CrashlyticsLogC(applicationContext))
    }

    private fun initializeFirebase() {
        FirebaseApp.initializeApp(applicationContext)
    }

    private fun initializeOneSignal() {

// OneSignal Initialization
        OneSignal.initWithContext(this)
        OneSignal.setAppId(ONE_SIGNAL)
        OneSignal.setLocationShared(false)
        // Store the OneSignal user id once it is available after a delay
        val disposable = Single.just(5)
            .delay(35, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .flatMap {
                // Runs once, 35 seconds after subscription, on the IO scheduler; the emitted 5 is
                // ignored. A null device state or missing user id becomes an empty string, which
                // is neither saved nor sent to Crashlytics.
                val result = OneSignal.getDeviceState()?.userId ?: ""
                if (result.isNotEmpty()) {
                    PrefManager(this).setOneSignalUserId(result)
                }
                return@flatMap Single.just(result)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ id ->
                MyLog.info(TAG, "UserId = $id")
                if (id.isNotEmpty()) {
                    // Ties later crash reports to the OneSignal user id.
                    FirebaseCrashlytics.getInstance().setUserId(id)
                }
            }, {})

    }


    private fun initializeRealm() {
        // Realm.init has to come before the configuration is built.
        Realm.init(this)
        val config = RealmConfiguration.Builder()
            .schemaVersion(27) // Must be bumped when the schema changes
            .migration(MyMigration()) // Migration to run
            .build()

        // Every later default Realm instance uses this configuration, and MyMigration handles
        // stored data from older schema versions.
        Realm.setDefaultConfiguration(config)
    }

    private fun initializeRxJavaErrorHandler() {
        // RxJava errors that reach the global handler are logged through MyLog rather than left to
        // RxJava's default handling.
        RxJavaPlugins.setErrorHandler { MyLog.error("RxJavaError", it) }
    }
}
