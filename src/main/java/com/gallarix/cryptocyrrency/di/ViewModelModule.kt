/*
 * Fills the map that CustomViewModelFactory reads: each @Binds @IntoMap method adds one entry
 * whose key is the class named in @ViewModelKey and whose value is a Provider for the parameter
 * type. For example, a request for HomeViewModel finds the entry from bindHomeViewModel, and
 * Dagger constructs a HomeViewModel with its dependencies. Method names play no part in lookup,
 * only key and parameter type.
 */
package com.gallarix.cryptocyrrency.di

import androidx.lifecycle.ViewModel
import com.gallarix.cryptocyrrency.ui.converter.ConverterVm
import com.gallarix.cryptocyrrency.ui.detail.DetailViewModel
import com.gallarix.cryptocyrrency.ui.detail.chart.ChartViewModel
import com.gallarix.cryptocyrrency.ui.detail.general.DetailGeneralVM
import com.gallarix.cryptocyrrency.ui.detail.info.InfoViewModel
import com.gallarix.cryptocyrrency.ui.detail.markets.MarketsViewModel
import com.gallarix.cryptocyrrency.ui.favorites.FavoritesViewModel
import com.gallarix.cryptocyrrency.ui.home.HomeViewModel
import com.gallarix.cryptocyrrency.ui.home.global_data.GlobalDataViewModel
import com.gallarix.cryptocyrrency.ui.home.heat_map.HeatMapViewModel
import com.gallarix.cryptocyrrency.ui.home.tag_screen.TagViewModel
import com.gallarix.cryptocyrrency.ui.leader_board.LeaderBoardViewModel
import com.gallarix.cryptocyrrency.ui.leader_board.list.LeaderListViewModel
import com.gallarix.cryptocyrrency.ui.news.NewsViewModel
import com.gallarix.cryptocyrrency.ui.portfolio.PortfolioVm
import com.gallarix.cryptocyrrency.ui.portfolio.create_edit.PortfolioEditVm
import com.gallarix.cryptocyrrency.ui.portfolio.page.PortfolioPageVm
import com.gallarix.cryptocyrrency.ui.price_alerts.PriceAlertsViewModel
import com.gallarix.cryptocyrrency.ui.price_alerts.create_edit.PriceAlertsEditVM
import com.gallarix.cryptocyrrency.ui.search.SearchViewModel
import com.gallarix.cryptocyrrency.ui.settings.SettingsViewModel
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.cryptocurrency_dialog.SelectCryptoVM
import com.gallarix.cryptocyrrency.widget.list.configure.ListWidgetConfigureViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class ViewModelModule {
    
    @Binds
    @IntoMap
    @ViewModelKey(SearchViewModel::class)
    internal abstract fun bindSearchViewModel(viewModel: SearchViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(GlobalDataViewModel::class)
    internal abstract fun bindGlobalDataViewModel(viewModel: GlobalDataViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(HomeViewModel::class)
    internal abstract fun bindHomeViewModel(viewModel: HomeViewModel): ViewModel

    /**
     * Key and parameter type must be the same class: the factory casts without checking, so a
     * mismatch would only fail where the caller uses the result.
     */
    @Binds
    @IntoMap
    @ViewModelKey(DetailViewModel::class)
    internal abstract fun bindDetailViewModel(viewModel: DetailViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(InfoViewModel::class)
    internal abstract fun bindInfoViewModel(viewModel: InfoViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ChartViewModel::class)
    internal abstract fun bindChartViewModel(viewModel: ChartViewModel): ViewModel

    /**
     * Keyed by DetailGeneralVM regardless of the method name, so requests for DetailGeneralVM
     * resolve here.
     */
    @Binds
    @IntoMap
    @ViewModelKey(DetailGeneralVM::class)
    internal abstract fun bindDetailChartViewModel(viewModel: DetailGeneralVM): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MarketsViewModel::class)
    internal abstract fun bindMarketsViewModel(viewModel: MarketsViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(FavoritesViewModel::class)
    internal abstract fun bindFavoritesViewModel(viewModel: FavoritesViewModel): ViewModel

    /**
     * A key repeated in two methods is rejected by Dagger at compile time, so each ViewModel class
     * appears once in the map.
     */
    @Binds
    @IntoMap
    @ViewModelKey(PortfolioVm::class)
    internal abstract fun bindPortfolioViewModel(screenViewModel: PortfolioVm): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(PortfolioPageVm::class)
    internal abstract fun bindPortfolioPageViewModel(viewModel: PortfolioPageVm): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SettingsViewModel::class)
    internal abstract fun bindSettingsViewModel(viewModel: SettingsViewModel): ViewModel

    /**
     * Each lookup through the factory calls the Provider again, so whether a new instance is built
     * depends on the bound class's own scope.
     */
    @Binds
    @IntoMap
    @ViewModelKey(ConverterVm::class)
    internal abstract fun bindConverterViewModel(viewModel: ConverterVm): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(PriceAlertsViewModel::class)
    internal abstract fun bindPriceAlertsListViewModel(viewModel: PriceAlertsViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(TagViewModel::class)
    internal abstract fun bindTagViewModel(viewModel: TagViewModel): ViewModel

    /**
     * Since the factory falls back to a subclass match, asking for a superclass of a bound type
     * returns the first matching entry in map order.
     */
    @Binds
    @IntoMap
    @ViewModelKey(PortfolioEditVm::class)
    internal abstract fun bindPortfolioCreateEditViewModel(viewModel: PortfolioEditVm): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(PriceAlertsEditVM::class)
    internal abstract fun bindPriceAlertCreateEditViewModel(viewModel: PriceAlertsEditVM): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(NewsViewModel::class)
    internal abstract fun bindNewsViewModel(viewModel: NewsViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(LeaderBoardViewModel::class)
    internal abstract fun bindLeaderBoardViewModel(viewModel: LeaderBoardViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(LeaderListViewModel::class)
    internal abstract fun bindLeaderListViewModel(viewModel: LeaderListViewModel): ViewModel

    /**
     * Keyed by HeatMapViewModel; the method name does not affect lookup.
     */
    @Binds
    @IntoMap
    @ViewModelKey(HeatMapViewModel::class)
    internal abstract fun bindTreeMapViewModel(viewModel: HeatMapViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SelectCryptoVM::class)
    internal abstract fun bindSelectCryptoViewModel(viewModel: SelectCryptoVM): ViewModel

    /**
     * Adding another ViewModel needs one more method of this shape with a matching key.
     */
    @Binds
    @IntoMap
    @ViewModelKey(ListWidgetConfigureViewModel::class)
    internal abstract fun bindListWidgetConfigureViewModel(viewModel: ListWidgetConfigureViewModel): ViewModel
}
