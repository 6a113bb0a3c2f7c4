/*
 * Runs the GDPR consent screen. onCreate passes a GDPRSource and GDPRMapper.default through
 * e.a.r.e.c, runs the work on the io scheduler, and delivers the results to a GDPRObserver on the
 * main thread. The subscription is kept in compositeDisposable until onDestroy. Companion helpers
 * let outside code build, load and read the private consent form. Every outcome ends in
 * saveConsentResult, which stores the choice and moves on to MainActivity.
 */
package com.gallarix.cryptocyrrency.gdpr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.net.MalformedURLException
import java.net.URL

class GDPRActivity : AppCompatActivity() {

    private var compositeDisposable: CompositeDisposable? = null

    private var consentForm: ConsentForm? = null
    private var consentFormListener: ConsentFormListener? = null
    /**
     * Only a refusal turns Analytics collection off; true leaves the current setting alone. The
     * choice is stored as result_gdpr in the crypto preferences, then MainActivity opens and this
     * activity finishes, so pressing back does not return here.
     */
    fun saveConsentResult(result: Boolean) {
        if (!result) FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false)
        val sharedPreferences = getSharedPreferences(
            "crypto", Context.MODE_PRIVATE
        )
        val editor = sharedPreferences.edit()
        editor.putBoolean("result_gdpr", result)
        editor.apply()
        val intent = Intent(this@GDPRActivity, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gdpr)

        compositeDisposable = CompositeDisposable()
        val source = GDPRSource(this)
        val wrapper = e.a.r.e.c.a(source)
        val mapper = GDPRMapper.default
        val disposable = e.a.r.e.c.d_2(wrapper, mapper)
            .subscribeOn(Schedulers.io())
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe(GDPRObserver(this))
        // Kept so that onDestroy can dispose of it, which stops results from reaching an activity
        // that has been destroyed.
        compositeDisposable!!.add(disposable)
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "gdpr")
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "gdprClass")
        FirebaseAnalytics.getInstance(this)
            .logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    override fun onDestroy() {
        if (compositeDisposable != null)
            compositeDisposable!!.dispose()
        // Clearing these fields drops the activity's references to the form and its listener.
        consentFormListener = null
        consentForm = null
        super.onDestroy()
    }

    companion object {

        /**
         * These helpers take the activity as an argument, so code outside the class can reach its
         * private consent fields.
         */
        fun getConsentForm(activity: GDPRActivity): ConsentForm? {
            return activity.consentForm
        }

        fun initConsentForm(activity: GDPRActivity) {
            // If the string is not a valid URL, the error is printed and privacyUrl stays null but
            // is still passed to the builder.
            var privacyUrl: URL? = null
            try {
                privacyUrl = URL(activity.getString(R.string.crypto_pp))
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }

            activity.consentFormListener =
                GDPRConsentFormListener(
                    activity
                )
            try {
                val form = ConsentForm.Builder(activity, privacyUrl)
                    .withListener(activity.consentFormListener!!)
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .build()
                // The form is stored before load() is called, so getConsentForm can return it
                // while loading is under way.
                activity.consentForm = form
                form.load()
            } catch (e: Exception) {
                try {
                    FirebaseCrashlytics.getInstance().recordException(e)
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
                activity.saveConsentResult(false)
            }
        }
    }
}
