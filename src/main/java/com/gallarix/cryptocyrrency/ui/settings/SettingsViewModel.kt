/*
 * Backs a settings screen by exporting favorites, portfolio, alerts and three preferences to a
 * JSON file, importing such a file back, restoring alerts, and copying a push user id after
 * repeated taps. Each task is an RxJava chain that works on the io scheduler, delivers on the main
 * thread and is added to the inherited compositeDisposable. Export joins three sources through
 * TripleCombiner, serializes with Gson and passes the file result to a callback. Import parses the
 * file, writes favorites, portfolio and preferences, then returns the parsed data; alerts come
 * back only through a separate importAlerts call. The tap counter is shared between copyIdSubject
 * and subscribeCopyId, and taps count only while subscribeCopyId has subscribed.
 */
package com.gallarix.cryptocyrrency.ui.settings

import android.content.Context
import android.net.Uri
import android.os.Build
import android.widget.Toast

import com.google.gson.Gson
import com.gallarix.cryptocyrrency.MainApplication
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.ExportImportData
import com.gallarix.cryptocyrrency.data.AlertsRepository
import com.gallarix.cryptocyrrency.data.PortfolioRepository
import com.gallarix.cryptocyrrency.data.PrefManager
import com.gallarix.cryptocyrrency.data.shared_prefs.FavoritesPreferences
import com.gallarix.cryptocyrrency.util.BaseViewModel
import com.gallarix.cryptocyrrency.util.BillingHelper
import com.gallarix.cryptocyrrency.util.FileUtils
import com.gallarix.cryptocyrrency.util.TripleCombiner
import com.gallarix.cryptocyrrency.util.copyToClipboard
import com.gallarix.cryptocyrrency.util.log.MyLog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.atomic.AtomicInteger

import javax.inject.Inject

class SettingsViewModel @Inject constructor(
    private val portfolioRepository: PortfolioRepository,
    private val alertRepository: AlertsRepository,
    private val prefManager: PrefManager,
    private val billingHelper: BillingHelper
) : BaseViewModel() {

    /**
     * Holds the running tap count between emissions; only the map below changes it.
     */
    private val counter = AtomicInteger(0)

    /**
     * Each emitted value counts as one tap, and its payload is ignored.
     */
    val copyIdSubject: PublishSubject<Any> = PublishSubject.create()

    // Counts taps, wrapping back to zero after the sixth
    private var copyIdObservable = copyIdSubject
        .map {
            // Trace: the sixth tap raises the count to 6, emits 6 and resets it to 0, so the
            // seventh tap emits 1 again and emitted values cycle from 1 to 6.
            val value = counter.incrementAndGet()
            if (counter.get() >= 6) {
                counter.set(0)
            }
            value
        }
        .subscribeOn(Schedulers.io())

    fun importAlerts(exportImportData: ExportImportData, callback: () -> Unit) {
        // The repository hands back a source through the lambda, and callback runs on the main
        // thread after success or failure alike, so the caller cannot tell which happened.
        alertRepository.importAlerts(exportImportData.alerts, prefManager.getUUID()) { source ->
            compositeDisposable.add(
                source.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            callback()
                        },
                        {
                            MyLog.error(TAG, it)
                            callback()
                        }
                    )
            )

        }
    }

    fun startExport(callBack: (message: String, error: String) -> Unit) {
        MyLog.info(TAG, "Start export --->")
        // With no application instance the method returns without ever calling callBack.
        val context = MainApplication.mainApplication ?: return

        val favoritesObservable = Observable
            .fromCallable { FavoritesPreferences.getFavorites(context) }
        val portfolioObservable = portfolioRepository.exportPortfolio()

        val alertsObservable = alertRepository
            .getAlerts(false, null)
            .toObservable()

        // combineLatest emits only after all three sources have emitted once, and any later
        // emission from one of them runs the map again and saves another file; the alerts source
        // keeps only the first component of what getAlerts gives.
        val subscribe = Observable.combineLatest(
                favoritesObservable,
                portfolioObservable,
                alertsObservable.map { it.first },
                TripleCombiner()
            )
            .subscribeOn(Schedulers.io())
            .map {
                // Without premium only the first 5 active alerts stay active
                val alerts = it.third
                if (!billingHelper.isPremium()) {
                    // Trace with seven active alerts: n reaches 6 at the sixth, so the sixth and
                    // seventh are switched off. Once n passes 5, every later alert, active or not,
                    // is set inactive. The flags change on the emitted alert objects themselves.
                    var n = 0

                    for (v in alerts) {
                        if (v.active) n++
                        if (n > 5) {
                            v.active = false
                        }
                    }
                }

                val exp = ExportImportData(
                    fav = it.first,
                    portfolio = it.second,
                    alerts = alerts,
                    openPage = prefManager.getStartPage(SettingsFragment.MAIN_KEY),
                    nightMode = prefManager.getNightMode(
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            SettingsFragment.NM_SYSTEM else SettingsFragment.NM_AUTO
                    ),
                    marketMovements = prefManager.isMrktMovementsOn()
                )

                val exportAsStr = Gson()
                    .toJson(exp)

                FileUtils.saveExportToFile(
                    context,
                    exportAsStr
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The literal "error" returned by saveExportToFile is the failure marker. Any
                // other string is passed on as the message with an empty error.
                if (it != "error") {
                    callBack(it, "")
                } else callBack("", it)
            }, {
                MyLog.error(TAG, it)
                // Stream failures report the same "error" string as the file-saving marker, so the
                // caller handles both alike.
                callBack("", "error")
            })

        compositeDisposable.add(subscribe)
    }

    fun startImport(context: Context, uri: Uri, callBack: (ExportImportData) -> Unit) {
        MyLog.info(TAG, "Start import --->")
        val subscribe = Observable
            .fromCallable {
                // Any exception while reading, parsing or applying the file becomes
                // ExportImportData("BAD_FILE"), so callBack gets that marker instead of a stream
                // error.
                return@fromCallable try {
                    val content = FileUtils.readImportFile(context, uri)
                    val json = Gson()
                    json.fromJson(content, ExportImportData::class.java)
                        .apply {
                            // An empty list leaves stored favorites untouched. The set drops
                            // duplicates: stored {A, B} plus imported [B, C] gives [A, B, C].
                            if (this.fav.isNotEmpty()) {
                                // Merge with existing favorites
                                val existingFavs =
                                    FavoritesPreferences.getFavorites(context).toMutableSet()
                                existingFavs.addAll(this.fav)
                                FavoritesPreferences.importFavorites(existingFavs.toList(), context)
                                MyLog.info(
                                    TAG,
                                    "Favorites imported: ${this.fav.size} items"
                                )
                            }

                            // An empty portfolio is skipped, and a non-empty one goes straight to
                            // the repository.
                            if (this.portfolio.isNotEmpty()) {
                                portfolioRepository.importPortfolio(this.portfolio)
                                MyLog.info(TAG, "Portfolio imported: ${this.portfolio.size} items")
                            }

                            // Settings are written after favorites and portfolio, so a file whose
                            // favorites or portfolio fail leaves them unchanged.
                            prefManager.setStartPage(this.openPage)
                            prefManager.setNightMode(this.nightMode)
                            prefManager.setMrktMovements(this.marketMovements)
                        }
                } catch (ex: Exception) {
                    MyLog.error(TAG, ex)
                    ExportImportData("BAD_FILE")
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                callBack
            ) {
                // Errors outside the callable reach callBack as the same BAD_FILE marker.
                MyLog.error(TAG, it)
                callBack(ExportImportData("BAD_FILE"))
            }

        compositeDisposable.add(subscribe)
    }

    /**
     * Every call adds another subscriber, and each subscriber runs the map itself, so two calls
     * would advance the shared counter twice per tap.
     */
    fun subscribeCopyId() {
        val sub = copyIdObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Only the tap that brings the count to 6 copies the id.
                    if (it == 6) {
                        val userId = alertRepository.obtainOneSignalUserId()
                        MainApplication.mainApplication
                                ?.let {
                                    // With an empty user id, or no application instance, nothing
                                    // is copied and no toast is shown.
                                    if (!userId.isEmpty()) {
                                        it.copyToClipboard(userId)
                                        Toast.makeText(
                                                it,
                                                it.getString(R.string.userid_was_copied_to_clipboard_msg),
                                                Toast.LENGTH_SHORT
                                        )
                                                .show()
                                    }
                                }
                    }
                }

        compositeDisposable.add(sub)
    }

    companion object {
        const val TAG = "SettingsVm"
    }

}
