/*
 * Shows a full-screen TradingView chart for one symbol in a WebView. newInstance stores the symbol
 * and currency as arguments, and onCreate reads them back. onViewCreated hides the action bar and
 * wires back-key handling, then after a short delay fills the raw HTML template with the view's
 * size in dp and the pair name and loads it. Back presses walk the page's own history before
 * leaving the fragment, and onDestroyView releases the WebView.
 */
package com.gallarix.cryptocyrrency.ui.detail

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.ui.BaseFragment
import com.gallarix.cryptocyrrency.util.AppUtils

class TradingViewFragment : BaseFragment() {

    private var tradingView: WebView? = null
    override var screenName = "tView"
    override var screenClass = "tViewClass"

    private var symbol = "BTC"
    private var currency = "USD"
    /**
     * Bound to the main looper, so the goBack requested from the key listener runs on the UI
     * thread; message 1 is the only one acted on.
     */
    private var handler: Handler? = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(message: Message) {
            if (message.what == 1) webViewGoBack()
        }
    }

    private fun convertPixelsToDp(px: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        // densityDpi / 160 gives pixels per dp; at 480 dpi, a width of 1080 px becomes 1080 / 3 =
        // 360 dp.
        return px / (metrics.densityDpi / 160f)
    }

    private fun webViewGoBack() {
        if (tradingView != null && tradingView!!.canGoBack()) {
            tradingView?.goBack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        symbol = requireArguments().getString("symbol","BTC")
        currency = requireArguments().getString("currency","USD")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_detail_chart_full, container, false)
    }

    override fun onDestroyView() {
        // The web view and its page go with the view, not with the fragment in the back stack.
        tradingView?.destroy()
        tradingView = null
        super.onDestroyView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity?)?.supportActionBar?.hide()
        (activity as MainActivity?)?.changeAdVisibilityByPopOver(true)
        tradingView = view.findViewById(R.id.trading_view)
        if (tradingView != null) {
            tradingView!!.settings.javaScriptEnabled = true
            tradingView!!.settings.allowFileAccess = true
            tradingView!!.setOnKeyListener { v, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    // The key is consumed only when the page has history; otherwise false lets the
                    // back press reach the activity.
                    if (tradingView!!.canGoBack()) {
                        handler?.sendEmptyMessage(1)
                        return@setOnKeyListener true
                    }
                }
                false
            }
        }
        // The 250 ms delay lets layout give the WebView its measured size before that size is
        // read.
        Handler(Looper.getMainLooper())
            .postDelayed({
                var width = 980
                var height = 610
                activity?.apply {
                    // The template size is the dp size minus a margin, so 360 dp wide becomes 350;
                    // 980 and 610 stay as they are only when the activity is gone.
                    width = convertPixelsToDp(
                        tradingView?.width?.toFloat() ?: 980f,
                        this
                    ).toInt() - 10
                    height = convertPixelsToDp(
                        tradingView?.height?.toFloat() ?: 610f,
                        this
                    ).toInt() - 20
                }
                val tvTemplate =
                    context?.let {
                        AppUtils.readFromRaw(
                            it,
                            R.raw.tv_template
                        )
                    }
                if (tvTemplate != null) {
                    // The pair is the upper-cased symbol against USDT, so "eth" becomes "ETHUSDT".
                    val tvText =
                        String.format(tvTemplate, width, height, symbol.uppercase() + "USDT")
                    // With this base URL, the inline HTML uses that site as its origin when
                    // resolving relative links and scripts.
                    tradingView?.loadDataWithBaseURL(
                        "https://www.tradingview.com",
                        tvText,
                        "text/html; charset=utf-8",
                        "UTF-8",
                        null
                    )
                }
            }, 250)
    }
    companion object{
        /**
         * The bundle keys match those read in onCreate, which falls back to BTC and USD when a key
         * is absent.
         */
        fun newInstance(symbol: String, currency: String): TradingViewFragment {
            val fragment = TradingViewFragment()
            val bundle = Bundle()
            bundle.apply {
                putString("symbol", symbol)
                putString("currency", currency)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

}
