/*
 * Shows the general detail screen for one crypto asset. It embeds a chart child fragment and
 * builds a view model from the same arguments. It then writes each value the view model emits into
 * views looked up once per view. Arguments from newInstance are read lazily in onCreate, so the
 * view model exists before onViewCreated subscribes to its LiveData with the view lifecycle owner.
 * Portfolio, tag and external-link actions are handed to MainActivity, which opens the target
 * screen.
 */
package com.gallarix.cryptocyrrency.ui.detail.general

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.chip.ChipGroup
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RemoteAsset
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.TagItem
import com.gallarix.cryptocyrrency.ui.BaseFragment
import com.gallarix.cryptocyrrency.ui.business.data.DetailTickerItem
import com.gallarix.cryptocyrrency.ui.detail.chart.ChartFragment
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.colorPercent
import com.gallarix.cryptocyrrency.util.log.MyLog
import com.gallarix.cryptocyrrency.util.price as formatPrice

class DetailGeneralFragment : BaseFragment() {
    override var screenName: String = "detailGeneral"
    override var screenClass: String = "detailGeneralClass"

    companion object {
        private const val KEY_CHART_ID = "c_id"
        private const val KEY_CURRENCY = "currency"
        private const val KEY_CURRENCY2 = "second_currency"
        /**
         * Packs the chart id and both currencies into the fragment arguments. currency2 may be
         * null and is stored as null.
         */
        fun newInstance(chartId: Int, currency: String, currency2: String?): DetailGeneralFragment {
            val result = DetailGeneralFragment()
            val args = Bundle()
            args.putInt(KEY_CHART_ID, chartId)
            args.putString(KEY_CURRENCY, currency)
            args.putString(KEY_CURRENCY2, currency2)
            result.arguments = args
            return result
        }
    }
    /**
     * Read on first access, after the arguments are attached. requireArguments throws if the
     * fragment was built without them, and getInt yields 0 when the key is absent.
     */
    private val chartId by lazy {
        requireArguments().getInt(KEY_CHART_ID)
    }
    /**
     * getString with a default returns "USD" when the key is missing or holds null.
     */
    private val currency by lazy {
        requireArguments().getString(KEY_CURRENCY, "USD")
    }
    private val currency2 by lazy {
        requireArguments().getString(KEY_CURRENCY2)
    }

    /**
     * View references are nullable fields written through safe calls, so fill methods simply skip
     * any view that was not found.
     */
    private var avgBuy: TextView? = null
    private var buyCryptoBtn: TextView? = null
    private var buyCryptoSponsored: View? = null
    private var chartFragment: ChartFragment? = null
    private var currentValue: TextView? = null
    private var detailVm: DetailGeneralVM? = null
    private var maxSupply: TextView? = null
    private var percent1d: TextView? = null
    private var percent1h: TextView? = null
    private var percent7d: TextView? = null
    private var pnl: TextView? = null
    private var price: TextView? = null
    private var priceBtc: TextView? = null
    private var quantity: TextView? = null
    private var tagChipGroup: ChipGroup? = null
    private var totalSupply: TextView? = null
    private var tvl: TextView? = null
    private var tvlTitle: TextView? = null

    private var volume: TextView? = null
    private var marketCap: TextView? = null
    private var circulatingSupply: TextView? = null

    /**
     * Picks the target portfolio by count. With none, it opens the editor with portfolio id 0.
     * With one, it uses that id directly. With more, for example ids [3, 7], a
     * PortfolioSelectDialog lists both and its callback opens the editor for the chosen id.
     * Returns silently if the view model is not yet created.
     */
    private fun addToPortfolio() {
        val vm = detailVm ?: return
        vm.getPortfolioItems { portfolio ->
            when (portfolio.size) {
                0 -> {
                    openPortfolioEdit(0)
                }
                1 -> {
                    openPortfolioEdit(portfolio[0])
                }
                else -> {
                    PortfolioSelectDialog().let { dialog ->
                        dialog.portfolioIds = portfolio.toMutableList()
                        dialog.callBack = { portfolioId ->
                            openPortfolioEdit(portfolioId)
                        }
                        dialog.show(parentFragmentManager,null)
                    }
                }
            }
        }
    }

    /**
     * Refills every ticker stat on each emission. The secondary price line is shown only when its
     * formatted text is non-empty.
     */
    private fun fillData(detailDataUI: DetailTickerItem) {
        price?.text = detailDataUI.priceInTargetCurrency.toFloat().formatPrice(detailDataUI.currency, true)
        if (detailDataUI.priceSecondFormatted.isNotEmpty()) {
            priceBtc?.visibility = View.VISIBLE
            priceBtc?.text = detailDataUI.priceSecondFormatted
        } else {
            priceBtc?.visibility = View.GONE
        }
        percent1h?.text = detailDataUI.percentChange1h.colorPercent(requireContext())
        percent1d?.text = detailDataUI.percentChange24h.colorPercent(requireContext())
        percent7d?.text = detailDataUI.percentChange7d.colorPercent(requireContext())
        marketCap?.text = detailDataUI.mCapFormatted
        circulatingSupply?.text = detailDataUI.circulatingSupplyFormatted
        totalSupply?.text = detailDataUI.totalSupplyFormatted
        maxSupply?.text = detailDataUI.maxSupplyFormatted
        volume?.text = detailDataUI.volumeFormatted

        // A TVL of zero or below hides both the title and the value. The value text is updated
        // only when shown, so a hidden TVL keeps its last text.
        val showTvl = detailDataUI.tvl > 0
        tvlTitle?.visibility = if (showTvl) View.VISIBLE else View.GONE
        tvl?.visibility =  if (showTvl) View.VISIBLE else View.GONE
        if (showTvl) {
            tvl?.text = detailDataUI.tvlFormatted
        }

        fillTgs(detailDataUI.tags)
    }

    /**
     * first() throws on an empty list; the only caller runs this after checking that the list is
     * not empty. With several assets, only the first asset's quantity, average buy, value and PnL
     * are shown.
     */
    private fun fillPortfolio(items: List<RemoteAsset>) {
        val item = items.first()
        quantity?.text = item.formatQuantity()
        avgBuy?.text = item.formatAvgBuy()
        currentValue?.text = item.getCurrentTotalCost().toFloat().formatPrice(currency)
        pnl?.text = item.formatAllTimePercent(requireContext(), false)
    }


    /**
     * An empty list hides the group but leaves any earlier chips in place. A non-empty list clears
     * the group first, so repeated emissions do not pile up duplicate chips.
     */
    private fun fillTgs(tags: List<TagItem>) {
        tagChipGroup?.visibility = if (tags.isEmpty()) View.GONE else View.VISIBLE
        if (tags.isNotEmpty()) {
            tagChipGroup?.removeAllViews()
            tags.forEach {
                val tagChip = LayoutInflater.from(context).inflate(R.layout.item_tag, tagChipGroup, false) as TextView
                tagChip.text = it.name
                // Each chip carries its TagItem in the view tag, so the click handler reads the id
                // and name back from the clicked view.
                tagChip.tag = it
                tagChip.clickListener2 { v ->
                    if (v.tag != null) {
                        val item = v.tag as TagItem
                        MyLog.info("BaseFragment", "onItemClicked ${item.name}/$currency")
                        openTag(item.id,item.name)
                    }
                }
                tagChipGroup?.addView(tagChip)
            }
        }
    }

    /**
     * Builds a fresh RemoteAsset for this chart id in the fragment's currency, rather than editing
     * an existing holding. portfolioId is 0 when the user has no portfolios.
     */
    private fun openPortfolioEdit(portfolioId: Int) {
        val remoteAsset = RemoteAsset()
        remoteAsset.setCrypto(RestItemExtended.fromChartId(chartId), OHLC.HIDE)
        remoteAsset.portfolioCurrency = currency
        (activity as MainActivity?)?.openPortfolioEdit(true, remoteAsset, portfolioId)
    }

    private fun openTag(tagId: Int, name: String) {
        (activity as MainActivity?)?.openTag(tagId, name)
    }

    /**
     * The pair's first value is the link and its second is the label. An empty link, as in ("",
     * "x"), hides both the button and the sponsored marker and sets no listener.
     */
    private fun prepareBuyCrypto(linkAndLabel: Pair<String, String>) {
        val isSponsored = linkAndLabel.first.isNotEmpty()
        buyCryptoBtn?.visibility = if (isSponsored) View.VISIBLE else View.GONE
        buyCryptoSponsored?.visibility = if (isSponsored) View.VISIBLE else View.GONE
        if (isSponsored) {
            // The label fills the buy_crypto_format string resource, for example giving the button
            // text for a named provider.
            buyCryptoBtn?.text = String.format(getString(R.string.buy_crypto_format), linkAndLabel.second)
            buyCryptoBtn?.clickListener2 {
                (activity as MainActivity).openExternalLink(linkAndLabel.first)
            }
        }
    }


    /**
     * The chart child is committed at once rather than queued, and allowed even after state is
     * saved. It uses the same chart id and currencies as the view model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        chartFragment = ChartFragment.newInstance(chartId, currency, currency2).also {
            childFragmentManager.beginTransaction().replace(R.id.chartContainer, it)
                .commitNowAllowingStateLoss()
        }
        // Scoped to this fragment through the factory from BaseFragment. initWithData runs on
        // every onCreate with the current arguments.
        detailVm = ViewModelProvider(this, viewModelFactory)[DetailGeneralVM::class.java].also {
            it.initWithData(chartId, currency, currency2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_detail_chart, container, false)
    }

    /**
     * Removes observers owned by this fragment from all seven view model streams and clears the
     * buy button listener before the view goes away.
     */
    override fun onDestroyView() {
        detailVm?.run {
            tickerLiveData.removeObservers(this@DetailGeneralFragment)
            tickerLoadingLiveData.removeObservers(this@DetailGeneralFragment)
            investLiveData.removeObservers(this@DetailGeneralFragment)
            buyCryptoLiveData.removeObservers(this@DetailGeneralFragment)
            percentChange.removeObservers(this@DetailGeneralFragment)
            maxMinChange.removeObservers(this@DetailGeneralFragment)
            scaleChange.removeObservers(this@DetailGeneralFragment)
        }
        buyCryptoBtn?.clickListener2(null)

        buyCryptoSponsored = null
        super.onDestroyView()
    }

    /**
     * Forwards each resume to the view model.
     */
    override fun onResume() {
        super.onResume()
        detailVm?.onResume()
    }

    /**
     * Views used only inside observers are kept as locals, while views filled from other methods
     * go into fields. The stats views are looked up inside stats_container.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity?)?.supportActionBar?.hide()
        price = view.findViewById(R.id.detail_price)
        val pricePercentage = view.findViewById<TextView>(R.id.detail_price_percentage)
        priceBtc = view.findViewById(R.id.detail_price_2)
        val priceProgressBar = view.findViewById<View>(R.id.price_progress_bar)
        val addToPortfolioBtn = view.findViewById<View>(R.id.detail_add_to_portfolio)
        val portfolioGroup = view.findViewById<View>(R.id.portfolio_group)
        quantity = view.findViewById(R.id.detail_quantity)
        avgBuy = view.findViewById(R.id.detail_avg_buy_val)
        currentValue = view.findViewById(R.id.detail_current_value)
        pnl = view.findViewById(R.id.detail_pnl)
        val statsContainer = view.findViewById<View>(R.id.stats_container)
        val minValue = statsContainer.findViewById<TextView>(R.id.min_value)
        val maxValue = statsContainer.findViewById<TextView>(R.id.max_value)
        val priceStats = statsContainer.findViewById<TextView>(R.id.price_stats)
        percent1h = statsContainer.findViewById(R.id.percent_detail_1h)
        percent1d = statsContainer.findViewById(R.id.percent_detail_1d)
        percent7d = statsContainer.findViewById(R.id.vol7d)
        marketCap = statsContainer.findViewById(R.id.marketCap)
        circulatingSupply = statsContainer.findViewById(R.id.circulating_supply)
        totalSupply = statsContainer.findViewById(R.id.total_supply)
        maxSupply = statsContainer.findViewById(R.id.max_supply)
        volume = statsContainer.findViewById(R.id.volume24h)
        tvlTitle = statsContainer.findViewById(R.id.tvl_title)
        tvl = statsContainer.findViewById(R.id.tvl)
        buyCryptoBtn = view.findViewById(R.id.buy_crypto_btn)
        buyCryptoSponsored = view.findViewById(R.id.buy_crypto_sponsored)
        tagChipGroup = view.findViewById(R.id.tag_chips)

        addToPortfolioBtn.clickListener2 { addToPortfolio() }
        val investments = view.findViewById<View>(R.id.detail_investments)

        // If the view model was not created, the views stay bound but nothing is observed.
        val vm = detailVm ?: return
        // Shows the progress bar while the ticker is loading and hides it otherwise.
        vm.tickerLoadingLiveData.observe(viewLifecycleOwner) {
            priceProgressBar.visibility = if (it) View.VISIBLE else View.GONE
        }
        vm.tickerLiveData.observe(viewLifecycleOwner) {
            fillData(it)
        }
        // An empty list shows the add button and hides the holdings group. A non-empty list does
        // the reverse and sets the investments click again, so it always acts on the latest list.
        vm.investLiveData.observe(viewLifecycleOwner) { items ->
            addToPortfolioBtn.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            portfolioGroup.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
            if (items.isNotEmpty()) {
                investments.clickListener2 {
                    val mainActivity = activity as MainActivity?
                    if (items.size > 1) {
                        mainActivity?.openPortfolio()
                    } else {
                        mainActivity?.openPortfolioEdit(true, items[0], items[0].portfolioId)
                    }
                }
                fillPortfolio(items)
            }
        }
        vm.buyCryptoLiveData.observe(viewLifecycleOwner) {
            prepareBuyCrypto(it)
        }
        vm.percentChange.observe(viewLifecycleOwner) {
            pricePercentage.text = it.colorPercent(requireContext())
        }
        // The pair's first value is the maximum and its second the minimum, both formatted in the
        // view model's currency. A null side sets null text, which TextView shows as empty.
        vm.maxMinChange.observe(viewLifecycleOwner) {
            maxValue.text = it.first?.formatPrice(vm.currency)
            minValue.text = it.second?.formatPrice(vm.currency)
        }
        // The scale text is shown as emitted, with no formatting.
        vm.scaleChange.observe(viewLifecycleOwner) {
            priceStats.text = it
        }
        MyLog.info("BaseFragment", "onViewCreated: chartId=$chartId")
    }
}
