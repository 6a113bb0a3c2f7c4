/*
 * A dialog that sells one product through billing. onCreate injects the billing helper.
 * onCreateView inflates the layout, shows a progress group and asks for product details. When they
 * arrive, the callback binds the first product's price and its purchase action to the button. If
 * no product comes back, the button shows an error text and opens the Google Play account instead.
 */
package com.gallarix.cryptocyrrency.ad

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.constraintlayout.widget.Group
import com.android.billingclient.api.ProductDetails
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.BaseDialogFragment
import com.gallarix.cryptocyrrency.util.AppUtils
import com.gallarix.cryptocyrrency.util.BillingHelper
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.appComponent
import javax.inject.Inject
import android.widget.Button

class RemoveAd : BaseDialogFragment() {

    override var screenName: String = "RemoveAd"

    //Dependency
    @Inject
    lateinit var billingHelper: BillingHelper

    private var purchaseBtn: Button? = null

    private var progressDialog: Group? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // displayProducts reads the lateinit billingHelper from onCreateView, so the injection has
        // to run here first.
        context?.appComponent?.injectRemoveAd(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window features must be requested before the dialog gets its content, which happens
        // after onCreateView returns, so the title bar is removed here.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        val view: View = inflater.inflate(R.layout.dialog_remove_ad, container, false)

        //Dialog title close button
        val closeBtn: View = view.findViewById(R.id.close_disable_ad)
        closeBtn.clickListener2 {
            try {
                dismiss()
            } catch (exception: Exception) {

            }
        }
        purchaseBtn = view.findViewById(R.id.purchase_btn)
        progressDialog = view.findViewById(R.id.remove_ad_pd)

        displayProducts()

        return view
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart because the dialog window exists by then; this stretches the dialog to
        // full width while the height wraps its content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun displayProducts(){
        progressDialog?.visibility = android.view.View.VISIBLE

        billingHelper.getProducts { pair ->
            val products: List<ProductDetails> = pair.first
            // The product callback can arrive after the dialog is gone, and requireActivity would
            // then throw, so a detached fragment ignores the result.
            if (!isAdded) return@getProducts
            requireActivity().runOnUiThread {
                bindPurchaseButton(products)
            }
        }
    }

    private fun bindPurchaseButton(products: List<ProductDetails>) {
        // If the view has not been created, there is no button to bind, and the progress group is
        // left as it is.
        val button: Button = purchaseBtn ?: return
        val product: ProductDetails? = products.firstOrNull()
        // Only the first product is offered, and its one-time price is put into the format string,
        // for example "2.99" becoming the premium price label.
        val panelText: String = if (product != null) {
            String.format(getString(R.string.premium_price_format), product.oneTimePurchaseOfferDetails?.formattedPrice)
        } else {
            getString(R.string.error)
        }

        //Display Button
        button.text = panelText
        // With a product, this starts the purchase flow and closes the dialog; without one, the
        // same button opens the Play account page.
        button.clickListener2 {
            if (product != null) {
                billingHelper.purchase(requireActivity(), product)
                dismiss()
            } else {
                AppUtils.openGooglePlayAccount(requireActivity())
            }
        }

        progressDialog?.visibility = android.view.View.GONE
    }
}
