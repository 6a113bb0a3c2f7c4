/*
 * Connects to the billing library as soon as it is built, and keeps the one-time "removeads"
 * purchase in sync with the stored premium flag and the premium LiveData of the context. A
 * successful connection runs checkPremium, which queries owned in-app purchases, stores the result
 * through PrefManager and posts PREMIUM_YES or PREMIUM_NO. When the client isn't ready, the stored
 * flag is posted instead. New purchases arrive through onPurchasesUpdated, which stores premium,
 * posts PREMIUM_PURCHASED and then PREMIUM_YES, and acknowledges or consumes them. getProducts
 * loads the product details that purchase hands to the billing flow, and lost connections are
 * retried on the main looper after a delay.
 */
package com.gallarix.cryptocyrrency.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.firebase.analytics.FirebaseAnalytics
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.data.PrefManager
import com.gallarix.cryptocyrrency.util.log.MyLog

/**
 * The helper listens to its own client for both purchase updates and connection state, so every
 * rebuilt client is given this same instance.
 */
class BillingHelper(private val context: Context, private val analytics: FirebaseAnalytics, private val prefManager: PrefManager)
    : PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * True while a purchase query is in flight. checkPremium returns early while it is set, and it
     * is cleared either in the not-ready branch or in handlePurchaseQueryResult.
     */
    private var checkingPremium = false
    private val maxTries = 4
    /**
     * retryBillingServiceConnection compares before incrementing: tries 1, 2, 3 and 4 pass and 5
     * stops, so there are at most four delayed retries.
     */
    private var tries = 1

    /**
     * Built eagerly here and replaced by reconnectBillingClient, which is why it is a var.
     */
    private var billingClient: BillingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build()

    companion object {
        const val PREMIUM_NO = 0
        const val PREMIUM_YES = 1
        // Posted only by handlePurchase, 800 ms before PREMIUM_YES, to mark a purchase made just
        // now.
        const val PREMIUM_PURCHASED = 2

        private const val TAG = "billing"

        // One main-looper handler, shared by all instances, for the delayed retries and the
        // delayed PREMIUM_YES post.
        private val handler = Handler(Looper.getMainLooper())

        private const val IN_APP_ALL_TIME = "removeads"

        // acknowledgeAttempts++ < 3 passes for 0, 1 and 2, so failed acknowledgements get three
        // retries in total per helper.
        private const val MAX_ACKNOWLEDGE_ATTEMPTS = 3

        // Reads the stored flag without any billing client, for callers that have only a Context.
        fun isPremium(context: Context): Boolean = PrefManager(context).isPremium()
    }

    private var acknowledgeAttempts = 0

    ///region billing section

    init {
        // The outcome arrives in onBillingSetupFinished, which either checks premium or schedules
        // a retry.
        billingClient.startConnection(this)
    }

    override fun onPurchasesUpdated(result: BillingResult, purchaseList: MutableList<Purchase>?) {
        // An OK result with a null list falls through to the last branch and is only logged.
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchaseList != null) {
            MyLog.info(TAG, "onPurchasesUpdated OK")
            for (purchase in purchaseList) {
                handlePurchase(purchase)
            }
        } else if (result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            MyLog.info(TAG, "onPurchasesUpdated USER_CANCELED")
        } else {
            MyLog.info(TAG, "onPurchasesUpdated ${result.responseCode}")
        }
    }

    fun checkPremium() {
        if (checkingPremium) {
            MyLog.info(TAG, "CheckingPremium now. Skip")
            return
        }
        checkingPremium = true

        // When the client isn't ready, the stored flag answers at once; otherwise the answer comes
        // from the async query callback.
        val liveData = context.premiumLiveData
        if (!billingClient.isReady()) {
            val premium = isPremium()
            MyLog.info(TAG, "checkPremium, billingNotReady, isPremium:$premium (from pref)")
            liveData.postValue(if (premium) PREMIUM_YES else PREMIUM_NO)
            checkingPremium = false
        } else {
            val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
            billingClient.queryPurchasesAsync(queryPurchasesParams) { result, purchasesList ->
                handlePurchaseQueryResult(result, purchasesList)
            }
        }
    }

    fun purchase(activity: Activity, product: ProductDetails) {
        if (billingClient.isReady()) {
            // Both building the params and launching the flow run on the UI thread of the given
            // activity.
            activity.runOnUiThread {
                val productDetailsParamsList = listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(product)
                        .build()
                )
                val bfParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build()
                billingClient.launchBillingFlow(activity, bfParams)
            }
        } else {
            showInfoAlert(activity, activity.getString(R.string.something_wrong))
        }
    }

    fun getProducts(listener: (Pair<List<ProductDetails>, String?>) -> Unit) {
        MyLog.info(TAG, "-----> getProducts, $IN_APP_ALL_TIME")
        when {
            billingClient.isReady() -> {
                val packs = listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(IN_APP_ALL_TIME)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                )

                val queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                        .setProductList(packs)
                        .build()

                billingClient.queryProductDetailsAsync(queryProductDetailsParams) { result, list ->
                    MyLog.info(TAG, "got products for inapp, ${list.size}")
                    // The listener gets the list and an error text: null on OK, otherwise the
                    // response code as a string.
                    listener.invoke(list to (if (result.responseCode == BillingClient.BillingResponseCode.OK) null else result.responseCode.toString()))
                }
            }
            else -> {
                // Not ready: an empty list with "error" is reported at once. Only a CLOSED client
                // is rebuilt; a client that is still connecting is left alone.
                listener.invoke(emptyList<ProductDetails>() to "error")
                if (billingClient.connectionState == BillingClient.ConnectionState.CLOSED) {
                    reconnectBillingClient()
                }
            }
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            MyLog.info(TAG, "onBillingSetupFinished: Ok. --->checkPremium")
            checkPremium()
        } else {
            MyLog.info(TAG, "onBillingSetupFinished: ${billingResult.responseCode}, ${billingResult.debugMessage}")
            retryBillingServiceConnection()
        }
    }

    override fun onBillingServiceDisconnected() {
        retryBillingServiceConnection()
    }

    ///endregion

    ///region Internal logic

    private fun reconnectBillingClient() {
        // A new client is built with the same listener, then connected.
        billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        billingClient.startConnection(this)
    }

    private fun retryBillingServiceConnection() {
        if (tries++ <= maxTries) {
            // Each retry reconnects the current client after 2000 ms.
            handler.postDelayed({ billingClient.startConnection(this) }, 2000)
        }
    }

    private fun handlePurchaseQueryResult(billingResult: BillingResult, purchases: MutableList<Purchase>) {
        // On OK, premium is true only if some purchase contains "removeads" in PURCHASED state.
        // Otherwise false is stored, which also clears an earlier stored flag.
        val premium = if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            var allTime = false
            for (purchase in purchases) {
                if (purchase.products.contains(IN_APP_ALL_TIME)) {
                    when (purchase.purchaseState) {
                        Purchase.PurchaseState.PURCHASED -> {
                            allTime = true
                        }
                    }
                }

                // Every unacknowledged purchase in the result is acknowledged, whatever its
                // product or state.
                if (!purchase.isAcknowledged) {
                    acknowledgePurchase(purchase)
                }
            }

            setPremium(allTime)

            MyLog.info(TAG, "queryPurchases:OK, isPremium:$allTime")

            allTime
        } else {
            val prem = isPremium()
            MyLog.info(TAG, "queryPurchases:${billingResult.responseCode}, isPremium:$prem (from pref)")
            prem
        }

        context.premiumLiveData.postValue(if (premium) PREMIUM_YES else PREMIUM_NO)

        // Cleared only after posting, so a checkPremium call made in between is skipped.
        checkingPremium = false
    }

    private fun handlePurchase(purchase: Purchase) {
        MyLog.info(TAG, "handlePurchase, state = ${purchase.purchaseState}")
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                setPremium(true)
                context.premiumLiveData.postValue(PREMIUM_PURCHASED)

                // Observers first see PREMIUM_PURCHASED, then PREMIUM_YES 800 ms later.
                handler.postDelayed({ context.premiumLiveData.postValue(PREMIUM_YES) }, 800)

                // Only the first product id is checked; a "coin_pack_large" purchase is consumed
                // instead of acknowledged.
                val isConsumable = purchase.products.firstOrNull() == "coin_pack_large"
                if (isConsumable) {
                    consumePurchase(purchase)
                } else {
                    if (!purchase.isAcknowledged) {
                        acknowledgePurchase(purchase)
                    }
                }
            }

            // A pending purchase only logs an analytics event; premium is set once an update
            // reports PURCHASED.
            Purchase.PurchaseState.PENDING -> {
                analytics.logEvent("pending_subscription", Bundle().apply {
                    putString("status", "pending")
                })
            }
        }
    }

    private fun acknowledgePurchase(purchase: Purchase) {
        if (billingClient.isReady()) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { billingResult ->
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK && acknowledgeAttempts++ < MAX_ACKNOWLEDGE_ATTEMPTS) {
                    acknowledgePurchase(purchase)
                }
            }
        } else if (billingClient.connectionState == BillingClient.ConnectionState.CLOSED) {
            // The purchase is not retried here. After setup finishes, checkPremium's query
            // acknowledges any purchase that is still unacknowledged.
            reconnectBillingClient()
        }
    }

    private fun consumePurchase(purchase: Purchase) {
        // When the client isn't ready, nothing is sent and the purchase stays unconsumed.
        if (billingClient.isReady()) {
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { billingResult, _ ->
                // The consume result is read but not acted on
                billingResult.responseCode
            }
        }
    }

    private fun setPremium(value: Boolean) {
        prefManager.setPremium(value)
    }

    /**
     * Returns the stored flag, which can differ from the store until a query or an update stores a
     * new value.
     */
    fun isPremium(): Boolean = prefManager.isPremium()

    private fun showInfoAlert(activity: Activity?, text: String) {
        // With a null activity, no dialog is shown.
        activity?.let {
            AlertDialog.Builder(activity).setMessage(text).setPositiveButton(activity.getString(R.string.ok), null).create().show()
        }
    }

    ///endregion
}
