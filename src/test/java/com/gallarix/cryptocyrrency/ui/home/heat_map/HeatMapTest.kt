/*
 * Opens HeatMapFragment from the instruments screen, from favourites and from a coin's tag chip,
 * and checks its blocks against the coin JSON that StandIn reads: which coins appear, each block's
 * share of the area, its colour by price change, and what settings and taps do. Each UI test
 * launches MainActivity through AppDriver, and blocksOf advances the main looper until
 * tree_map_container holds a fresh set of blocks. assertSized and assertColoured turn layout
 * params and background colours into comparisons with StandIn values. The last two tests call
 * TreeMapRenderHelper.layout and FilterCleaner directly.
 */
package com.gallarix.cryptocyrrency.ui.home.heat_map

import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import coindata.CoinDataServer
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.TestApp
import com.gallarix.cryptocyrrency.api.ApiGenerator
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.RestItemExtended
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.TagItem
import com.gallarix.cryptocyrrency.data.shared_prefs.FavoritesPreferences
import com.gallarix.cryptocyrrency.ui.Instruments
import com.gallarix.cryptocyrrency.ui.business.data.GridRenderItem
import com.gallarix.cryptocyrrency.ui.detail.DetailFragment
import com.gallarix.cryptocyrrency.ui.detail.general.DetailGeneralFragment
import com.gallarix.cryptocyrrency.ui.home.AppDriver
import com.gallarix.cryptocyrrency.ui.home.HomeAdapter
import com.gallarix.cryptocyrrency.ui.home.StandIn
import com.gallarix.cryptocyrrency.ui.home.heat_map.settings.BlockSizeDialog
import com.gallarix.cryptocyrrency.ui.home.heat_map.settings.BlockTypeSelectDialog
import com.gallarix.cryptocyrrency.ui.home.heat_map.settings.HeatMapSettingsFragment
import com.gallarix.cryptocyrrency.ui.home.heat_map.settings.PerformanceDialog
import com.gallarix.cryptocyrrency.ui.home.tag_screen.TagScreen
import com.gallarix.cryptocyrrency.util.FilterCleaner
import com.gallarix.cryptocyrrency.util.OHLC
import com.gallarix.cryptocyrrency.util.RectRender
import com.gallarix.cryptocyrrency.util.TreeMapRenderHelper
import com.gallarix.cryptocyrrency.util.getName
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import java.time.Duration

/**
 * At xxhdpi, block sizes are in physical pixels on a fixed 400 by 800 dp screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-xxhdpi")
class HeatMapTest {
    private val app = AppDriver()
    /**
     * The full symbol set, which the default heat map and the size and period changes are expected
     * to show.
     */
    private val allCoins = StandIn.coins.map(StandIn::symbol).toSet()

    @After
    fun tearDown() = app.close()

    private fun openFromInstruments(): HeatMapFragment {
        // Selects the navigation item through the activity's own handler, then taps the heat map
        // entry on the Instruments screen.
        app.activity.onNavigationItemSelected(RoboMenuItem(R.id.nav_tool_fusion))
        app.fragment<Instruments>().requireView().findViewById<View>(R.id.instruments_heatmap).performClick()
        return app.fragment()
    }

    /**
     * The blocks are the container's direct children, in child order.
     */
    private fun blocks(f: HeatMapFragment): List<View> =
        f.requireView().findViewById<ViewGroup>(R.id.tree_map_container).let { c -> (0 until c.childCount).map(c::getChildAt) }

    private fun symbol(block: View) = block.findViewById<TextView>(R.id.item_coin_grid_symbol).text.toString()

    /** Waits (letting the screen's delayed requests run) for a new set of blocks, showing [symbols], and answers them by symbol. */
    private fun blocksOf(f: HeatMapFragment, symbols: Set<String>, old: List<View> = emptyList()): Map<String, View> {
        TestApp.waitUntil {
            // Each poll moves the paused main looper's clock 200 ms forward, so delayed tasks run;
            // without it a delayed request would never fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            // Requiring none of the old views tells a new render apart from the stale one when the
            // symbol set is unchanged.
            blocks(f).let { b -> b.map(::symbol).toSet() == symbols && b.none { it in old } }
        }
        return blocks(f).associateBy(::symbol)
    }

    private fun settings(f: HeatMapFragment, row: Int) {
        f.requireView().findViewById<View>(R.id.heatmap_params_container).performClick()
        app.fragment<HeatMapSettingsFragment>().requireView().findViewById<View>(row).performClick()
    }

    /** Each block's cell (the block and its 1 px gap) takes the share of the area its coin's [measure] takes of the whole. */
    private fun assertSized(blocks: Map<String, View>, measure: (com.google.gson.JsonObject) -> Double) {
        // Adds the 1 px gap back on each side, e.g. a 99 by 49 block counts as a 100 by 50 cell of
        // 5000.
        val cells = blocks.mapValues { (_, v) -> (v.layoutParams as RelativeLayout.LayoutParams).let { (it.width + 1.0) * (it.height + 1) } }
        val values = StandIn.coins.filter { StandIn.symbol(it) in blocks }.associate { StandIn.symbol(it) to measure(it) }
        cells.forEach { (s, cell) ->
            val want = values.getValue(s) / values.values.sum()
            // Allows 5% of the expected share, to cover rounding to whole pixels.
            assertEquals("share of $s", want, cell / cells.values.sum(), want * 0.05)
        }
    }

    /** Green blocks for rises, red for falls, grey for no change. */
    private fun assertColoured(blocks: Map<String, View>, change: Map<String, Double>) = blocks.forEach { (s, v) ->
        val c = (v.background as GradientDrawable).color!!.defaultColor
        // Red and green are the bytes at bits 16 and 8.
        val (red, green) = (c shr 16 and 0xff) to (c shr 8 and 0xff)
        val p = change.getValue(s)
        // For zero change the blue byte must exceed both red and green.
        assertTrue("$s $p", if (p > 0) green > red else if (p < 0) red > green else (c and 0xff) > maxOf(red, green))
    }

    @Test
    fun blocksOfTheStandInCoinsSizedByMarketCapColouredByDayChangeAndTapOpensDetail() {
        app.launch()
        val f = openFromInstruments()
        val blocks = blocksOf(f, allCoins)
        assertSized(blocks, StandIn::mcap)
        // Colours are checked against the server's current 24 h changes, not against the file.
        assertColoured(blocks, StandIn.changes("p_24h"))

        blocks.getValue("ETH").performClick()
        // Tapping ETH opens the detail screen with chart id 1027.
        assertEquals(1027, app.fragment<DetailFragment>().requireArguments().getInt("c_id"))
    }

    @Test
    fun blockSizeAndPeriodPickedInTheSettingsResizeAndRecolour() {
        app.launch()
        val f = openFromInstruments()
        // The current blocks are kept so blocksOf waits for a re-render instead of returning the
        // old views.
        var old = blocksOf(f, allCoins).values.toList()
        settings(f, R.id.list_settings_block_size_container)
        app.pick<BlockSizeDialog>(app.activity.getString(R.string.by_vol24))
        val byVolume = blocksOf(f, allCoins, old)
        assertSized(byVolume, StandIn::volume)
        // The header shows the label of the size measure just picked.
        assertEquals(app.activity.getString(R.string.by_vol24), f.requireView().findViewById<TextView>(R.id.heatmap_title_by).text.toString())

        old = byVolume.values.toList()
        settings(f, R.id.list_settings_performance_container)
        // The week period recolours the blocks, so they are compared with the server's p_7d
        // changes.
        app.pick<PerformanceDialog>(app.activity.getString(OHLC.WEEK.getName()))
        assertColoured(blocksOf(f, allCoins, old), StandIn.changes("p_7d"))
    }

    @Test
    fun tagPickedInTheSettingsShowsOnlyItsCoinsAndIsRemembered() {
        app.launch()
        var f = openFromInstruments()
        val old = blocksOf(f, allCoins).values.toList()
        settings(f, R.id.list_settings_block_type_container)
        val dialog = app.fragment<BlockTypeSelectDialog>()
        // Tag entries arrive asynchronously; the names are the cleaned tag list, with top_100
        // placed first.
        TestApp.waitUntil { dialog.adapter.items.isNotEmpty() }
        val names = dialog.adapter.items.map { it.name }
        assertEquals(app.activity.getString(R.string.top_100), names.first())
        assertTrue("Smart Contracts" in names)
        assertFalse("Multicoin Capital Portfolio" in names)
        app.pick<BlockTypeSelectDialog>("DeFi")

        // The expected blocks are the coins carrying the defi tag's numeric id.
        val defi = StandIn.coins.filter { StandIn.hasTag(it, StandIn.tagId("defi")) }.map(StandIn::symbol).toSet()
        blocksOf(f, defi, old)
        assertEquals("DeFi", f.requireView().findViewById<TextView>(R.id.heatmap_title).text.toString())

        // Going back and reopening must restore both the title and the filtered block set from the
        // remembered tag.
        app.activity.onBackPressed()
        f = openFromInstruments()
        assertEquals("DeFi", f.requireView().findViewById<TextView>(R.id.heatmap_title).text.toString())
        blocksOf(f, defi)
    }

    @Test
    fun leavingRightAfterASettingChangeSkipsTheDelayedRequest() {
        app.launch()
        val f = openFromInstruments()
        blocksOf(f, allCoins)
        settings(f, R.id.list_settings_block_size_container)
        // The pick schedules a delayed request; the fragment is left before it can run.
        app.pick<BlockSizeDialog>(app.activity.getString(R.string.by_vol24))
        app.activity.onBackPressed()
        // Moves the clock past the delay after the fragment has left, then expects Instruments on
        // screen and the heat map detached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        app.fragment<Instruments>()
        assertFalse(f.isAdded)
    }

    @Test
    fun blockTypeDialogEndsItsProgressWhenTheTagsFailToLoad() {
        // As in the home test, a started-then-stopped server's URL makes the tag request fail
        // during launch and while the dialog opens.
        TestApp.withUrl("api.url.${ApiGenerator.CRYPTO_BIZ}", CoinDataServer().apply { start(); stop() }.baseUrl()) {
            app.launch()
            settings(openFromInstruments(), R.id.list_settings_block_type_container)
        }
        val dialog = app.fragment<BlockTypeSelectDialog>()
        // On failure the progress view must end GONE and the list stay empty.
        TestApp.waitUntil { dialog.requireView().findViewById<View>(R.id.selection_dialog_progress).visibility == View.GONE }
        assertTrue(dialog.adapter.items.isEmpty())
    }

    @Test
    fun favouritesHeatMapShowsTheFavouriteCoins() {
        // Two favourite ids, whose blocks are expected to be BTC and ETH.
        FavoritesPreferences.importFavorites(listOf(1, 1027), RuntimeEnvironment.getApplication())
        app.launch().openHeatMapFromFav()
        val f = app.fragment<HeatMapFragment>()
        blocksOf(f, setOf("BTC", "ETH"))
        assertEquals(app.activity.getString(R.string.menu_favorites), f.requireView().findViewById<TextView>(R.id.heatmap_title).text.toString())
    }

    @Test
    fun tagChipOnDetailOpensTheTagScreenListingThatTagsCoins() {
        app.launch()
        app.activity.openDetail(1027, "USD", null)
        val general = app.fragment<DetailGeneralFragment>()
        // Depth-first search for a TextView whose tag is a TagItem and whose text is DeFi; returns
        // the first match or null.
        fun chip(v: View): View? = if (v.tag is TagItem && (v as? TextView)?.text == "DeFi") v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { chip(g.getChildAt(it)) } }
        // Tag chips appear only after the coin's data loads.
        TestApp.waitUntil { chip(general.requireView()) != null }
        chip(general.requireView())!!.performClick()

        val tags = app.fragment<TagScreen>().requireView()
        assertEquals("DeFi", tags.findViewById<Toolbar>(R.id.tag_toolbar).title)
        val list = tags.findViewById<RecyclerView>(R.id.tag_list)
        // The tag screen lists that tag's coins in descending market cap order.
        val defi = StandIn.coins.filter { StandIn.hasTag(it, StandIn.tagId("defi")) }.sortedByDescending(StandIn::mcap).map(StandIn::symbol)
        TestApp.waitUntil { (list.adapter as HomeAdapter).items.map { it.symbol } == defi }
    }

    // ---- the rules the heat map rests on ----

    @Test
    fun treeMapLayoutTilesTheAreaWithoutOverlapInProportionToTheValues() {
        // A 3-value and an 8-value set, each laid out in a square, a wide and a tall area.
        for (values in listOf(listOf(50.0, 30.0, 20.0), listOf(40.0, 25.0, 12.0, 9.0, 6.0, 4.0, 3.0, 1.0))) {
            for ((w, h) in listOf(1000 to 1000, 1200 to 700, 700 to 1200)) {
                val items = values.map { v ->
                    GridRenderItem(RestItemExtended().apply { mCap = v }, OHLC.DAY, BlockSize.MCap, values.sum(), "USD")
                }.toMutableList()
                // Lays out the inclusive index range 0 to size - 1, writing bounds into each item.
                TreeMapRenderHelper.layout(items, 0, items.size - 1, RectRender(0.0, 0.0, w.toDouble(), h.toDouble()))
                // a block is its bounds less a 1 px gap at its left and top
                val cells = items.map { with(it.bounds) { Rect(xInt - 1, yInt - 1, xInt + wInt, yInt + hInt) } }
                // Every cell must lie inside the area, no two may overlap, and together they must
                // cover it exactly.
                val area = Rect(0, 0, w, h)
                cells.forEach { assertTrue("$it in $area", area.contains(it)) }
                for (i in cells.indices) for (j in i + 1 until cells.size)
                    assertFalse("${cells[i]} overlaps ${cells[j]}", Rect.intersects(cells[i], cells[j]))
                assertEquals(w * h, cells.sumOf { it.width() * it.height() })
                // Each cell's share of the area must be within 0.01 of its value's share of the
                // sum.
                cells.zip(values).forEach { (c, v) ->
                    assertEquals("$values in $w x $h", v / values.sum(), c.width() * c.height().toDouble() / (w * h), 0.01)
                }
            }
        }
    }

    @Test
    fun filterCleanerDropsFundAndScreenerTagsAndNamesTheUnnamed() {
        // A mix of tags to keep and tags to drop, some with names and some with empty names.
        val tags = listOf("pow" to "PoW", "multicoin-capital-portfolio" to "Multicoin", "a16z-ventures" to "",
            "coinbase-capital" to "Capital", "x13-fund" to "X13", "dex-screener" to "", "smart-contracts" to "",
            "ethereum-ecosystem" to "")
            .map { (t, n) -> TagItem().apply { tag = t; name = n } }
        // clearBadTags keeps the survivors in input order, dropping the portfolio, ventures,
        // capital, fund and screener slugs.
        val kept = FilterCleaner.clearBadTags(tags)
        assertEquals(listOf("pow", "smart-contracts", "ethereum-ecosystem"), kept.map { it.tag })
        // fixTagNames changes the list in place: empty names are built from the slug, capitalised
        // at each hyphen, and existing names such as PoW are kept.
        FilterCleaner.fixTagNames(kept)
        assertEquals(listOf("PoW", "Smart Contracts", "Ethereum Ecosystem"), kept.map { it.name })
    }
}
