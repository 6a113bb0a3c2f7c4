/*
 * Hosts the app's screens in one fragment container and decides between showing a banner ad and
 * running ad-free. onCreate either forwards an external URL and finishes, or builds the toolbar
 * and drawer, opens the saved start page, handles a deep link, observes premium state, fetches
 * remote config and registers the network receiver. Values from premiumLiveData switch between the
 * consent-then-banner path and preparePremium, which tears the banner down, while isPremium and
 * isPopOverVisibleNow together decide whether the ad container shows. Most public open methods,
 * called from fragments, replace the container content with a back-stack entry, and some also
 * request an interstitial for non-premium users. Background work sits in onPauseDisposable, which
 * is cleared on pause, stop and destroy.
 */
package com.gallarix.cryptocyrrency

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.GravityCompat
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout

import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdViewListener
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView
import com.github.mikephil.charting.utils.Utils
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.onesignal.OneSignal
import com.gallarix.cryptocyrrency.ad.AdHelper
import com.gallarix.cryptocyrrency.ad.RemoveAd
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.NewsItem
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAlert
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAsset
import com.gallarix.cryptocyrrency.data.AlertsRepository
import com.gallarix.cryptocyrrency.data.ChartsRepository
import com.gallarix.cryptocyrrency.data.PrefManager
import com.gallarix.cryptocyrrency.ui.Instruments
import com.gallarix.cryptocyrrency.ui.converter.ConverterFragmentNew
import com.gallarix.cryptocyrrency.ui.detail.DetailFragment
import com.gallarix.cryptocyrrency.ui.detail.TradingViewFragment
import com.gallarix.cryptocyrrency.ui.dialogs.RateUs
import com.gallarix.cryptocyrrency.ui.favorites.FavoritesFragment
import com.gallarix.cryptocyrrency.ui.home.HomeFragment
import com.gallarix.cryptocyrrency.ui.home.global_data.GlobalDataFragment
import com.gallarix.cryptocyrrency.ui.home.heat_map.HeatMapFragment
import com.gallarix.cryptocyrrency.ui.home.tag_screen.TagScreen
import com.gallarix.cryptocyrrency.ui.leader_board.LeaderBoardFragment
import com.gallarix.cryptocyrrency.ui.leader_board.list.LeaderDetailListFragment
import com.gallarix.cryptocyrrency.ui.news.NewsDetail
import com.gallarix.cryptocyrrency.ui.news.NewsFragment
import com.gallarix.cryptocyrrency.ui.portfolio.PortfolioFragment
import com.gallarix.cryptocyrrency.ui.portfolio.create_edit.PortfolioEditFragment
import com.gallarix.cryptocyrrency.ui.price_alerts.PriceAlertsFragment
import com.gallarix.cryptocyrrency.ui.price_alerts.create_edit.PriceAlertsEditFragment
import com.gallarix.cryptocyrrency.ui.search.SearchScreen
import com.gallarix.cryptocyrrency.ui.settings.SettingsFragment
import com.gallarix.cryptocyrrency.util.BillingHelper
import com.gallarix.cryptocyrrency.util.ConsentHelper
import com.gallarix.cryptocyrrency.util.IconUtil
import com.gallarix.cryptocyrrency.util.IntentHelper
import com.gallarix.cryptocyrrency.util.LeaderTypes
import com.gallarix.cryptocyrrency.util.NetworkReceiver
import com.gallarix.cryptocyrrency.util.appComponent
import com.gallarix.cryptocyrrency.util.casManager
import com.gallarix.cryptocyrrency.util.premiumLiveData
import com.gallarix.cryptocyrrency.util.updateForThemeOld
import com.gallarix.cryptocyrrency.util.log.MyLog

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
    AdViewListener {

    companion object {

        /**
         * Builds a MainActivity intent from another intent's extras. c_id is copied as an int and
         * falls back to -1 when absent, while coin_id, currency and second_currency are copied as
         * strings that may be null. FLAG_ACTIVITY_NEW_TASK is needed when the returned intent is
         * started from a context that is not an activity.
         */
        fun fromWidget(context: Context, widget: Intent): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("c_id", widget.getIntExtra("c_id", -1))
            intent.putExtra("coin_id", widget.getStringExtra("coin_id"))
            intent.putExtra("currency", widget.getStringExtra("currency"))
            intent.putExtra("second_currency", widget.getStringExtra("second_currency"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            return intent
        }

    }

    private val TAG: String = "MainActivity"

    @Inject
    lateinit var analytics: FirebaseAnalytics
    @Inject
    lateinit var alertsRepository: AlertsRepository
    @Inject
    lateinit var prefManager: PrefManager
    @Inject
    lateinit var billingHelper: BillingHelper
    @Inject
    lateinit var adHelper: AdHelper
    @Inject
    lateinit var receiver: NetworkReceiver
    /**
     * Holds the delayed rate-dialog timer and the alert-check request. clear() disposes what it
     * holds but leaves the container usable, so subscriptions added after a pause are still
     * tracked.
     */
    private var onPauseDisposable: CompositeDisposable = CompositeDisposable()
    private var navigationView: NavigationView? = null
    private var adView: CASBannerView? = null
    /**
     * Becomes true once the consent form callback has run, so later non-premium updates start ads
     * without going through ConsentHelper again.
     */
    private var isConsentChecked: Boolean = false
    /**
     * Starts as true, so the ad container stays hidden and no interstitial is requested until
     * premiumLiveData reports 0.
     */
    private var isPremium: Boolean = true
    /**
     * Keeps the last pop-over state so a banner that finishes loading while the pop-over is open
     * stays hidden.
     */
    private var isPopOverVisibleNow: Boolean = false
    private var adContainer: FrameLayout? = null
    private val intentHelper = IntentHelper()
    /**
     * Guards unregisterReceiver in onDestroy, because registration happens only when onCreate runs
     * to its end.
     */
    private var isReceiverRegistered: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Handle the splash screen transition.
        installSplashScreen()

        // installSplashScreen has to be called before super.onCreate, which is why it comes first.
        super.onCreate(savedInstanceState)
        MyLog.info(TAG, "onCreate")

        // Fills the @Inject fields; any use of prefManager or the other lateinit fields before
        // this line would throw.
        appComponent.injectsMainActivity(this)

        // Uses the injected prefManager and runs before setContentView, so the layout inflates
        // after its changes are applied.
        updateForThemeOld(prefManager)

        setContentView(R.layout.activity_main)

        // Handle external URLs
        val externalUrl = intentHelper.extractUrl(intent.extras)
        // For an external link the activity only forwards the URL and closes. None of the setup
        // below runs, so the receiver is never registered and onDestroy checks the flag. A link
        // that can't be opened leaves the activity running, so its error message stays shown.
        if (externalUrl != null && openExternalLink(externalUrl)) {
            finish()
            return
        }

        // Initialize UI
        initView(savedInstanceState)

        // Setup premium
        observePremiumLiveData()

        // Initialize remote config
        initializeRemoteConfig()

        // Register network receiver
        registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        isReceiverRegistered = true

        // Initialize charting utils
        Utils.init(this)

        // Show rate dialog after delay
        Single.just(5).delay(10, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .also { onPauseDisposable.add(it.subscribe({ RateUs().showIfNeed(this) }, IgnoreErrorHandler())) }
    }

    /**
     * Applies the fetch interval and the XML defaults, then fetches and activates server values.
     * Only a successful task copies values into the static settings and starts the alert check; on
     * failure both are skipped and the statics keep their current values.
     */
    private fun initializeRemoteConfig() {
        val remoteConfig = Firebase.remoteConfig
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings {
            MinFetchIntervalConfigurer.configure(this)
        })

        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        // Passing the activity ties the listener to its lifecycle, so the callback is dropped once
        // the activity stops.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                MyLog.info(TAG, "remoteConfig fetched")
                updateRemoteConfigValues(remoteConfig)
                // startCheckAlert reads fireAlerts from the config that was just activated, so it
                // has to wait for the fetch.
                startCheckAlert()
            }
        }
    }

    override fun onDestroy() {
        MyLog.info(TAG, "onDestroy")

        val premiumLiveData = this.premiumLiveData
        premiumLiveData.removeObservers(this)
        // The receiver is not registered when onCreate finished early for an external link
        if (isReceiverRegistered) {
            unregisterReceiver(receiver)
            isReceiverRegistered = false
        }

        // The banner listener is cleared so callbacks cannot reach the destroyed activity, and the
        // banner is destroyed to stop its autoload.
        adView?.setAdListener(null)
        adView?.destroy()
        adView = null
        // Disposes anything still pending, such as an alert check added after the last pause.
        onPauseDisposable.clear()
        super.onDestroy()
    }

    /**
     * Maps each premium value to a handler: 0 sets isPremium false and starts the consent and ad
     * path, 1 runs preparePremium, and 2 shows a thank-you message before running preparePremium.
     * Any other value, null included, is ignored. The observer is bound to this activity, so it
     * only fires while the activity is at least started.
     */
    private fun observePremiumLiveData() {
        val premiumLiveData = this.premiumLiveData
        premiumLiveData.observe(this, {

            // The handlers touch views and ad objects, so updates reaching a destroyed activity
            // are dropped.
            if (isDestroyed) {
                return@observe
            }

            MyLog.info(TAG, "premiumLiveData, receive $it")

            if (it == 0) {
                handlePremiumNo()
            }
            if (it == 1) {
                preparePremium()
            }
            if (it == 2) {
                handlePremiumPurchased()
            }

        })
    }

    private fun handlePremiumPurchased() {
        runOnUiThread {
            showMessage(getString(R.string.thanks_for_purchase_ads))
            preparePremium()
        }
    }

    /**
     * Wires the toolbar, drawer and navigation menu on every creation, but opens the start page
     * and handles a deep link only on a fresh start. On recreation the fragment manager restores
     * the previous fragments, so adding the start page again would put a second copy on top.
     */
    private fun initView(savedInstanceState: Bundle?) {
        setupToolbarAndDrawer()

        navigationView = findViewById(R.id.nav_view)
        navigationView?.setNavigationItemSelectedListener(this)

        adContainer = findViewById(R.id.ad_container)

        if (savedInstanceState == null) {
            val defaultPage = prefManager.getStartPage(SettingsFragment.MAIN_KEY)
            MyLog.info(
                TAG,
                "onCreate, Will open: $defaultPage, savedInstanceState == null"
            )
            // The start page goes in first so a deep-linked detail screen replaces it with a
            // back-stack entry, and back then returns to the start page.
            openStart(defaultPage)

            intentHelper.handleIntentForDeepLink(intent) { result ->
                when (result) {
                    is IntentHelper.DeepLinkResult.Success -> {
                        // fromIntent = true stops openDetail from requesting an interstitial when
                        // the user arrives from outside the app.
                        openDetail(result.chartId, result.currency, result.currency2, true)
                    }
                    is IntentHelper.DeepLinkResult.Error -> {
                        showMessage(getString(result.message))
                    }
                }

            }
        } else {
            MyLog.info(TAG, "onCreate, savedInstanceState = $savedInstanceState")
        }
    }

    /**
     * Handles deep links delivered to an already running instance the same way initView does;
     * unlike onCreate it does not look for an external URL.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intentHelper.handleIntentForDeepLink(intent) { result ->
            when (result) {
                is IntentHelper.DeepLinkResult.Success -> {
                    openDetail(result.chartId, result.currency, result.currency2, true)
                }
                is IntentHelper.DeepLinkResult.Error -> {
                    showMessage(getString(result.message))
                }
            }

        }
    }

    /**
     * Called when the drawer opens, so a keyboard left up by the current screen closes instead of
     * covering the drawer.
     */
    private fun hideKeyboard() {
        (getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
            currentFocus?.windowToken,
            0
        )
    }

    private fun setupToolbarAndDrawer() {
        val toolbar: Toolbar = findViewById(R.id.home_toolbar)
        setSupportActionBar(toolbar)
        val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        val toggle = object : ActionBarDrawerToggle(
            this,
            drawer,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        ) {
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)

                hideKeyboard()
            }
        }

        drawer.addDrawerListener(toggle)
        // syncState sets the toolbar icon to match whether the drawer is currently open or closed.
        toggle.syncState()
    }

    override fun onBackPressed() {
        val drawer: DrawerLayout? = findViewById(R.id.drawer_layout)
        // A back press first closes an open drawer; the fragment back stack is popped only when
        // the drawer is already closed.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    fun updatePortfolioTitle(title: String, subtitle: String) {
        supportActionBar?.let {
            it.title = title
            it.subtitle = subtitle
        }
    }

    /**
     * Adds the root screen without a back-stack entry, so back from it leaves the activity.
     * MAIN_KEY opens HomeFragment, FAVORITES_KEY opens FavoritesFragment, and any other value,
     * null included, opens PortfolioFragment.
     */
    private fun openStart(defaultPage: String?) {
        val transaction = supportFragmentManager.beginTransaction()
        when (defaultPage) {
            // If adding the home screen throws, the error is logged and the activity finishes; the
            // transaction below is still committed.
            SettingsFragment.MAIN_KEY -> try {
                transaction.add(
                    R.id.fragment_placeholder,
                    HomeFragment(),
                    "home"
                )
            } catch (e: Exception) {
                MyLog.error(TAG, e)
                finish()
            }
            SettingsFragment.FAVORITES_KEY -> transaction.add(
                R.id.fragment_placeholder,
                FavoritesFragment(),
                "fav"
            )
            else -> transaction.add(R.id.fragment_placeholder, PortfolioFragment(), "portfolio")
        }

        // commitAllowingStateLoss does not throw if state was already saved, at the cost of the
        // transaction possibly being lost on restore.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Shows the remove-ads menu item and starts ads. On the first call, if ConsentHelper reports
     * consent already checked, ads start at once and the form callback starts them again when it
     * answers; the second call creates no second banner because startAd only builds one when
     * adView is null. After the callback, isConsentChecked lets later calls skip this branch.
     */
    private fun handlePremiumNo() {
        isPremium = false
        navigationView?.menu?.findItem(R.id.remove_ads)?.isVisible = true

        if (isConsentChecked) {
            startAd()
        } else {

            val consentHelper = ConsentHelper(prefManager)

            if (consentHelper.isConsentChecked()) {
                startAd()
            }

            consentHelper.checkAndLoadConsentForm(this) { isConsented ->
                CAS.getSettings().setUserConsent(if (isConsented) 1 else 2)
                // The CAS consent and CCPA values are set to opposite numbers depending on
                // isConsented, before startAd runs.
                CAS.getSettings().setCcpaStatus(if (isConsented) 2 else 1)
                isConsentChecked = true
                startAd()
            }

        }
    }

    /**
     * adHelper.startAd runs on every call, while the banner view is created with autoload and an
     * adaptive size, and added to the container, only when none exists yet. The listener is
     * attached on each call. Container visibility is not changed here; onAdViewLoaded decides it.
     */
    private fun startAd() {
        MyLog.info(TAG, "Start ad, adView isNull=${adView == null}")

        adHelper.startAd()

        if (adView == null) {
            adView = CASBannerView(this, casManager).apply {
                setAutoloadEnabled(true)
                setSize(AdSize.getAdaptiveBannerInScreen(this@MainActivity))
            }.also { adContainer?.addView(it) }
        }

        adView?.setAdListener(this)
    }

    /**
     * Switches to ad-free mode. It empties and hides the ad container, detaches the listener
     * before destroying the banner so no callback arrives afterwards, hides the remove-ads item,
     * and sends the premium tag to OneSignal and Firebase Analytics. A repeat call finds adView
     * null and only hides the views again and re-sends the tags.
     */
    private fun preparePremium() {
        isPremium = true
        adContainer?.removeAllViews()
        adContainer?.isVisible = false
        adView?.setAdListener(null)
        adView?.destroy()
        adView = null
        navigationView?.menu?.findItem(R.id.remove_ads)?.isVisible = false
        OneSignal.sendTag("premium", "premium_user")
        analytics.setUserProperty(
            "premium_user",
            "premium"
        )
    }

    /**
     * Uses billingHelper.isPremium rather than the isPremium field, so it does not depend on
     * premiumLiveData having delivered a value. When fireAlerts is on, it requests an FCM token
     * and then runs checkAndCutAlerts with that token and the stored UUID, logging errors only.
     * The request sits in onPauseDisposable, so a pause cancels it.
     */
    private fun startCheckAlert() {

        if (billingHelper.isPremium()) {
            return
        }

        val remoteConfig = Firebase.remoteConfig

        if (remoteConfig.getBoolean("fireAlerts")) {
            alertsRepository.obtainFcmToken { token ->
                onPauseDisposable.add(
                    alertsRepository.checkAndCutAlerts(
                        token,
                        prefManager.getUUID()
                    )
                        .subscribe({ }, { MyLog.error(TAG, it) })
                )

            }
        }
    }

    /**
     * Copies remote values into static settings. imgUrl replaces the icon base URL only when
     * non-empty, but the other values are written unconditionally, so a key missing from both
     * fetched and default config sets its field to 0. Long values pass through toInt, which keeps
     * the low 32 bits: 4,294,967,296 becomes 0.
     */
    private fun updateRemoteConfigValues(remoteConfig: FirebaseRemoteConfig) {
        val imgUrl = remoteConfig.getString("imgUrl")
        if (imgUrl.isNotEmpty()) {
            IconUtil.iconBaseUrl = imgUrl
        }

        ChartsRepository.criteriaGoodChart = remoteConfig.getDouble("chartCriteria")
        AdHelper.delayTime = remoteConfig.getLong("interDelayTimeMs").toInt()
        AlertsRepository.MAX_ALERTS = remoteConfig.getLong("max_alerts").toInt()
        CAS.getSettings().interstitialInterval =
            remoteConfig.getLong("interCapTime").toInt()
    }

    /**
     * Like the other open methods, this replaces the container and adds a back-stack entry, so
     * back returns to the calling screen.
     */
    fun openHeatMapFromFav() {
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.fragment_placeholder,
                HeatMapFragment.newInstance(true),
                "heat_map"
            )
            .addToBackStack(null)
            .commit()
    }

    /**
     * Builds the heat map from a tag id and name rather than the boolean used by
     * openHeatMapFromFav.
     */
    fun openHeatMapFromHome(tagId: Int, tagName: String) {
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.fragment_placeholder,
                HeatMapFragment.newInstance(tagId, tagName),
                "heat_map"
            )
            .addToBackStack(null)
            .commit()
    }

    fun openGlobalData() {
        val globalDataFragment = GlobalDataFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_placeholder, globalDataFragment, "globalData")
            .addToBackStack(null)
            .commit()
    }

    fun openNewsDetail(newsItem: NewsItem) {
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.fragment_placeholder,
                NewsDetail.newInstance(newsItem),
                "news_detail"
            )
            .addToBackStack(null)
            .commit()
    }

    fun openPortfolio() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_placeholder, PortfolioFragment(), "portfolio")
            .addToBackStack(null)
            .commit()
    }

    fun openDetailFull(symbol: String, currency: String) {
        val fragment = TradingViewFragment.newInstance(symbol, currency)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_placeholder, fragment, "fullscreen")
            .addToBackStack(null)
            .commit()
    }

    /**
     * Pushes the detail screen and, for a non-premium user opening it from inside the app, asks
     * adHelper for an interstitial. commit throws if the activity state is already saved; the
     * catch logs it, and because the throw comes before the ad check, no interstitial is requested
     * in that case.
     */
    fun openDetail(chartId: Int, currency: String, currency2: String?, fromIntent: Boolean = false) {
        val fragment = DetailFragment.newInstance(chartId, currency, currency2)
        try {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_placeholder, fragment, "Detail")
                .addToBackStack(null)
                .commit()

            if (!isPremium && !fromIntent) {
                adHelper.tryShowInter(this)
            }
        } catch (e: Exception) {
            MyLog.error(TAG, "open_det", e)
        }
    }

    fun openTag(id: Int, name: String) {
        val tagScreen = TagScreen.newInstance(id, name)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_placeholder, tagScreen, "tags")
            .addToBackStack(null)
            .commit()
    }

    fun openAlert(alert: RemoteAlert?, isFromDetail: Boolean = false) {

        //alert == null -> new

        val fragment = PriceAlertsEditFragment.newInstance(alert, isFromDetail)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_placeholder, fragment, "alert_create")
            .addToBackStack(null)
            .commit()

        // An interstitial is requested only when editing an existing alert for a non-premium user;
        // creating a new alert with null shows none.
        if (!isPremium && alert != null) {
            adHelper.tryShowInter(this)
        }
    }

    fun openLeaders() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_placeholder, LeaderBoardFragment(), "leaders")
            .addToBackStack(null)
            .commit()
    }

    fun openLeadersDetail(type: LeaderTypes, currency: String) {
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.fragment_placeholder,
                LeaderDetailListFragment.newInstance(type, currency),
                "leaders_list"
            )
            .addToBackStack(null)
            .commit()
    }

    fun openPortfolioEdit(isFromDetail: Boolean, item: RemoteAsset, portfolioId: Int) {
        val fragment = PortfolioEditFragment.newInstance(isFromDetail, item, portfolioId)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_placeholder, fragment, "create_portfolio")
            .addToBackStack(null)
            .commit()

        // Opened from the detail screen, no interstitial is requested; from anywhere else a
        // non-premium user may get one.
        if (!isPremium && !isFromDetail) {
            adHelper.tryShowInter(this)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    /**
     * Only the search action is handled here, opening SearchScreen on the back stack; every other
     * item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_search) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_placeholder, SearchScreen(), "search")
                .addToBackStack(null)
                .commit()
            true
        } else
            super.onOptionsItemSelected(item)
    }

    /**
     * Each drawer item pushes its screen onto the back stack, except nav_portfolio, which goes
     * through openPortfolio, and remove_ads, which shows the upgrade dialog. The drawer closes
     * after any item, even one that no branch matches.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.main -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_placeholder, HomeFragment(), "home")
                    .addToBackStack(null)
                    .commit()
            }
            R.id.nav_fav -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_placeholder, FavoritesFragment(), "fav")
                    .addToBackStack(null)
                    .commit()
            }
            R.id.nav_settings -> {

                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_placeholder, SettingsFragment(), "settings")
                    .addToBackStack(null)
                    .commit()
            }
            R.id.nav_tool_fusion -> {

                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_placeholder, Instruments(), "instruments")
                    .addToBackStack(null)
                    .commit()
            }
            R.id.nav_news -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_placeholder, NewsFragment(), "news")
                    .addToBackStack(null)
                    .commit()
            }
            R.id.nav_alerts -> {

                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_placeholder, PriceAlertsFragment(), "alerts")
                    .addToBackStack(null)
                    .commit()
            }
            R.id.nav_portfolio -> {
                openPortfolio()
            }
            R.id.remove_ads -> {

                showUpgradeToPro()
            }
        }
        val drawer: DrawerLayout? = findViewById(R.id.drawer_layout)
        drawer?.closeDrawer(GravityCompat.START)
        // Returning true marks the tapped item as selected in the drawer.
        return true
    }

    fun showUpgradeToPro() {
        RemoveAd().show(supportFragmentManager, "removeAd")
    }

    /**
     * No dialog is shown while finishing; each call builds a new dialog, so several messages can
     * stack.
     */
    private fun showMessage(s: String) {
        if (!isFinishing) {
            AlertDialog.Builder(this)
                .setMessage(s)
                .setPositiveButton(getString(R.string.ok), null)
                .create()
                .show()
        }
    }

    /**
     * Runs on every return to the foreground, including the first resume after onCreate, so the
     * premium check repeats each time.
     */
    override fun onResume() {
        super.onResume()
        MyLog.info(TAG, "CheckPremium")
        billingHelper.checkPremium()
    }

    override fun onPause() {
        super.onPause()
        // Clearing here cancels the 10-second rate-dialog timer from onCreate, which is never
        // scheduled again, so RateUs.showIfNeed runs only if the activity stays resumed for 10
        // seconds after creation. A pending alert check is cancelled the same way.
        onPauseDisposable.clear()
    }

    override fun onStop() {
        super.onStop()
        onPauseDisposable.clear()
    }

    /**
     * Called when a pop-over appears or disappears. For premium users the container stays hidden
     * and the pop-over state is not recorded. Otherwise the state is stored for onAdViewLoaded and
     * the container hides while the pop-over shows; when it closes, the container reappears only
     * if the banner has an ad ready, and stays hidden when no banner exists.
     */
    fun changeAdVisibilityByPopOver(isVisibleNowPopOver: Boolean) {

        val container = adContainer ?: return

        if (isPremium) {
            container.isVisible = false
            return
        }

        isPopOverVisibleNow = isVisibleNowPopOver

        if (isVisibleNowPopOver) {
            container.isVisible = false
        } else {
            val isAdReady = adView?.isAdReady() ?: false
            container.isVisible = isAdReady
        }
    }

    /**
     * Shows the container once a banner loads, unless the user is premium or a pop-over is open;
     * in the pop-over case changeAdVisibilityByPopOver shows it when the pop-over closes.
     */
    override fun onAdViewLoaded(view: CASBannerView) {
        val container = adContainer ?: return

        if (isPremium) {
            container.isVisible = false
            return
        }

        container.isVisible = !isPopOverVisibleNow
    }

    /**
     * A failed load is only logged; the container keeps whatever visibility it already had.
     */
    override fun onAdViewFailed(view: CASBannerView, error: AdError) {
        MyLog.info(TAG, "banner.onAdViewFailed: " + error.message)
    }

    override fun onAdViewClicked(view: CASBannerView) {
        analytics.logEvent("cas_banner_click", Bundle())
    }

    override fun onAdViewPresented(view: CASBannerView, info: AdStatusHandler) {
    }

    /**
     * Returns true only when startActivity returns without throwing; on false the user has already
     * been shown the error dialog.
     */
    fun openExternalLink(url: String): Boolean {
        MyLog.info(TAG, "Open link=$url")

        val viewIntent = Intent(Intent.ACTION_VIEW)
        viewIntent.data = Uri.parse(url)
        // A null result means no app can open the URL. Even when one is found, startActivity can
        // still throw, so both paths end in the same message and return false.
        if (viewIntent.resolveActivity(packageManager) != null) {
            try {
                startActivity(viewIntent)
                return true
            } catch (e: Throwable) {
                MyLog.error(TAG, e)
                showMessage(getString(R.string.something_wrong))
            }
        } else {
            showMessage(getString(R.string.something_wrong))
        }
        return false
    }

    fun openConverter() {
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.fragment_placeholder,
                ConverterFragmentNew(),
                "converter"
            )
            .addToBackStack(null)
            .commit()
    }

}
