/*
 * Builds the app's object graph. A caller gets a Builder, must supply an AppModule and may supply
 * a DataSourceModule, and build() returns an AppComponent whose constructor wires every provider
 * once. Repositories, API clients, preferences, billing and ad helpers are wrapped in DoubleCheck,
 * so each is created on first use and then shared. Context, analytics, network helpers and every
 * view model are produced anew on each request. The inject methods fill fields of activities,
 * fragments, dialogs and widget classes from these providers. Screens that need view models
 * receive a CustomViewModelFactory built over a map from class to provider covering 23 view
 * models.
 */
package com.gallarix.cryptocyrrency.di;

import com.google.common.collect.ImmutableMap;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.gallarix.cryptocyrrency.MainActivity;
import com.gallarix.cryptocyrrency.MainActivity_MembersInjector;
import com.gallarix.cryptocyrrency.ad.AdHelper;
import com.gallarix.cryptocyrrency.ad.RemoveAd;
import com.gallarix.cryptocyrrency.ad.RemoveAd_MembersInjector;
import com.gallarix.cryptocyrrency.data.AlertsRepository;
import com.gallarix.cryptocyrrency.data.PrefManager;
import com.gallarix.cryptocyrrency.data.Repository;
import com.gallarix.cryptocyrrency.ui.BaseDialogFragment;
import com.gallarix.cryptocyrrency.ui.BaseDialogFragment_MembersInjector;
import com.gallarix.cryptocyrrency.ui.BaseFragment;
import com.gallarix.cryptocyrrency.ui.BaseFragment_MembersInjector;
import com.gallarix.cryptocyrrency.ui.converter.ConverterVm;
import com.gallarix.cryptocyrrency.ui.converter.ConverterVm_Factory;
import com.gallarix.cryptocyrrency.ui.detail.DetailViewModel;
import com.gallarix.cryptocyrrency.ui.detail.DetailViewModel_Factory;
import com.gallarix.cryptocyrrency.ui.detail.chart.ChartViewModel;
import com.gallarix.cryptocyrrency.ui.detail.chart.ChartViewModel_Factory;
import com.gallarix.cryptocyrrency.ui.detail.general.DetailGeneralVM;
import com.gallarix.cryptocyrrency.ui.detail.general.DetailGeneralVM_Factory;
import com.gallarix.cryptocyrrency.ui.detail.info.InfoViewModel;
import com.gallarix.cryptocyrrency.ui.detail.info.InfoViewModel_Factory;
import com.gallarix.cryptocyrrency.ui.detail.markets.MarketsViewModel;
import com.gallarix.cryptocyrrency.ui.detail.markets.MarketsViewModel_Factory;
import com.gallarix.cryptocyrrency.ui.favorites.FavoritesViewModel;
import com.gallarix.cryptocyrrency.ui.favorites.FavoritesViewModel_Factory;
import com.gallarix.cryptocyrrency.ui.home.HomeViewModel;
import com.gallarix.cryptocyrrency.ui.home.HomeViewModel_Factory;
import com.gallarix.cryptocyrrency.ui.home.global_data.GlobalDataViewModel;
import com.gallarix.cryptocyrrency.ui.home.global_data.GlobalDataViewModel_Factory;
import com.gallarix.cryptocyrrency.ui.home.heat_map.HeatMapViewModel;
import com.gallarix.cryptocyrrency.ui.home.heat_map.HeatMapViewModel_Factory;
import com.gallarix.cryptocyrrency.ui.home.heat_map.settings.BlockTypeSelectDialog;
import com.gallarix.cryptocyrrency.ui.home.heat_map.settings.BlockTypeSelectDialog_MembersInjector;
import com.gallarix.cryptocyrrency.ui.home.tag_screen.TagViewModel;
import com.gallarix.cryptocyrrency.ui.home.tag_screen.TagViewModel_Factory;
import com.gallarix.cryptocyrrency.ui.leader_board.LeaderBoardViewModel;
import com.gallarix.cryptocyrrency.ui.leader_board.LeaderBoardViewModel_Factory;
import com.gallarix.cryptocyrrency.ui.leader_board.list.LeaderListViewModel;
import com.gallarix.cryptocyrrency.ui.leader_board.list.LeaderListViewModel_Factory;
import com.gallarix.cryptocyrrency.ui.news.NewsViewModel;
import com.gallarix.cryptocyrrency.ui.news.NewsViewModel_Factory;
import com.gallarix.cryptocyrrency.ui.portfolio.PortfolioVm;
import com.gallarix.cryptocyrrency.ui.portfolio.PortfolioVm_Factory;
import com.gallarix.cryptocyrrency.ui.portfolio.create_edit.PortfolioEditVm;
import com.gallarix.cryptocyrrency.ui.portfolio.create_edit.PortfolioEditVm_Factory;
import com.gallarix.cryptocyrrency.ui.portfolio.page.PortfolioPageVm;
import com.gallarix.cryptocyrrency.ui.portfolio.page.PortfolioPageVm_Factory;
import com.gallarix.cryptocyrrency.ui.price_alerts.PriceAlertsViewModel;
import com.gallarix.cryptocyrrency.ui.price_alerts.PriceAlertsViewModel_Factory;
import com.gallarix.cryptocyrrency.ui.price_alerts.create_edit.PriceAlertsEditVM;
import com.gallarix.cryptocyrrency.ui.price_alerts.create_edit.PriceAlertsEditVM_Factory;
import com.gallarix.cryptocyrrency.ui.search.SearchViewModel;
import com.gallarix.cryptocyrrency.ui.search.SearchViewModel_Factory;
import com.gallarix.cryptocyrrency.ui.settings.SettingsViewModel;
import com.gallarix.cryptocyrrency.ui.settings.SettingsViewModel_Factory;
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.cryptocurrency_dialog.SelectCryptoDialog;
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.cryptocurrency_dialog.SelectCryptoDialog_MembersInjector;
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.cryptocurrency_dialog.SelectCryptoVM;
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.cryptocurrency_dialog.SelectCryptoVM_Factory;
import com.gallarix.cryptocyrrency.util.BillingHelper;
import com.gallarix.cryptocyrrency.util.NetworkHelper;
import com.gallarix.cryptocyrrency.util.NetworkReceiver;
import com.gallarix.cryptocyrrency.widget.list.ListWidgetProvider;
import com.gallarix.cryptocyrrency.widget.list.ListWidgetProvider_MembersInjector;
import com.gallarix.cryptocyrrency.widget.list.ListWidgetRemoteViewFactory;
import com.gallarix.cryptocyrrency.widget.list.ListWidgetRemoteViewFactory_MembersInjector;
import com.gallarix.cryptocyrrency.widget.list.configure.ListWidgetConfigure;
import com.gallarix.cryptocyrrency.widget.list.configure.ListWidgetConfigureViewModel;
import com.gallarix.cryptocyrrency.widget.list.configure.ListWidgetConfigureViewModel_Factory;
import com.gallarix.cryptocyrrency.widget.list.configure.ListWidgetConfigure_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class DaggerAppComponent {
  // No instances of the outer class are made; it only holds builder() and the nested types.
  private DaggerAppComponent() {
  }

  // Each call returns a fresh, empty Builder, so modules set on one builder never reach another
  // component.
  public static Builder builder() {
    return new Builder();
  }

  // Collects module instances before the component exists; the setters return this so calls can be
  // chained up to build().
  public static final class Builder {
    /**
     * Stays null until it is set, or until build() fills it with a default instance.
     */
    private DataSourceModule dataSourceModule;

    /**
     * Required: build() refuses to continue while this is still null.
     */
    private AppModule appModule;

    private Builder() {
    }

    /**
     * A null argument fails at once with a NullPointerException rather than later at build time.
     */
    public Builder dataSourceModule(DataSourceModule dataSourceModule) {
      this.dataSourceModule = Preconditions.checkNotNull(dataSourceModule);
      return this;
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Checks and defaults the modules, then passes both to the component, whose constructor wires
     * all providers immediately.
     */
    public AppComponent build() {
      // Throws IllegalStateException if appModule(...) was never called, because context,
      // analytics, billing and the API clients all come from that module.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      // Callers may omit the DataSourceModule; a no-argument instance is created instead, so the
      // repository bindings still resolve.
      if (dataSourceModule == null) {
        this.dataSourceModule = new DataSourceModule();
      }
      return new AppComponentImpl(appModule, dataSourceModule);
    }
  }

  // Holds every provider of the graph; initialize assigns the fields once, and nothing reassigns
  // them afterwards.
  private static final class AppComponentImpl implements AppComponent {
    /**
     * Kept so the helper methods below can call AppModule provide methods directly for unscoped
     * values such as analytics, context and network helpers.
     */
    private final AppModule appModule;

    private final AppComponentImpl component = this;

    /**
     * A plain factory, not wrapped in DoubleCheck, so each get() calls the module again.
     */
    private Provider contextProvider;

    private Provider analyticsProvider;

    /**
     * Wrapped in DoubleCheck during initialize: the first get() creates the PrefManager and later
     * calls return that same instance.
     */
    private Provider prefManagerProvider;

    private Provider billingHelperProvider;

    private Provider adHelperProvider;

    /**
     * Shared by the alerts, main, charts and portfolio repositories, so all four use the same
     * cached client.
     */
    private Provider cryptoBizProvider;

    private Provider alertsRepositoryProvider;

    /**
     * Created once and shared by the main repository and the portfolio repository.
     */
    private Provider dbSourceProvider;

    private Provider repositoryProvider;

    private Provider compareApiProvider;

    private Provider coinGeckoApiProvider;

    private Provider chartsRepositoryProvider;

    /**
     * Unscoped: every get() builds a new ConverterVm, though the repositories passed in are the
     * shared cached ones; the same holds for every view model provider below.
     */
    private Provider converterVmProvider;

    private Provider detailVmProvider;

    private Provider portfolioRepositoryProvider;

    private Provider detailGeneralVmProvider;

    private Provider marketsVmProvider;

    private Provider infoVmProvider;

    private Provider favoritesVmProvider;

    private Provider homeVmProvider;

    private Provider leaderBoardVmProvider;

    private Provider leaderListVmProvider;

    private Provider newsVmProvider;

    private Provider portfolioVmProvider;

    private Provider portfolioEditVmProvider;

    private Provider portfolioPageVmProvider;

    private Provider priceAlertsVmProvider;

    private Provider priceAlertsEditVmProvider;

    private Provider searchVmProvider;

    private Provider selectCryptoVmProvider;

    private Provider listWidgetConfigureVmProvider;

    private Provider heatMapVmProvider;

    private Provider tagVmProvider;

    private Provider globalDataVmProvider;

    private Provider chartVmProvider;

    private Provider settingsVmProvider;

    /**
     * appModule is stored before initialize runs because getAnalytics and getNetworkHelper read it
     * directly.
     */
    private AppComponentImpl(AppModule appModuleParam, DataSourceModule dataSourceModuleParam) {
      this.appModule = appModuleParam;
      initialize(appModuleParam, dataSourceModuleParam);
    }

    /**
     * Builds a new map and factory on every call, so each injected screen gets its own factory
     * object while the providers inside stay shared.
     */
    private CustomViewModelFactory createViewModelFactory() {
      return new CustomViewModelFactory(viewModelMap());
    }

    /**
     * Calls the module directly instead of using analyticsProvider, so each injection triggers a
     * fresh provideAnalytics call with a freshly provided context.
     */
    private FirebaseAnalytics getAnalytics() {
      return AppModule_ProvideAnalyticsFactory.provideAnalytics(appModule, AppModule_ProvideContextFactory.provideContext(appModule));
    }

    @SuppressWarnings("unchecked")
    private void initialize(final AppModule appModuleParam, final DataSourceModule dataSourceModuleParam) {
      // Order matters here. Each provider must be assigned before it is passed to a dependent's
      // create call, because create stores the reference and a null one would only fail later
      // inside get(). For example, cryptoBizProvider must exist before alertsRepositoryProvider.
      this.contextProvider = AppModule_ProvideContextFactory.create(appModuleParam);
      this.analyticsProvider = AppModule_ProvideAnalyticsFactory.create(appModuleParam, contextProvider);
      // DoubleCheck caches the first result. billingHelperProvider below receives this wrapped
      // provider, so the billing helper and the fragments see the same PrefManager.
      this.prefManagerProvider = DoubleCheck.provider(AppModule_ProvidePrefsFactory.create(appModuleParam, contextProvider));
      // Analytics comes in as the unscoped provider, so when the billing helper is created once,
      // it pulls a single analytics instance at that moment.
      this.billingHelperProvider = DoubleCheck.provider(AppModule_ProvideBillingFactory.create(appModuleParam, contextProvider, analyticsProvider, prefManagerProvider));
      // Only the module is needed; the ad helper takes no other dependencies from the graph.
      this.adHelperProvider = DoubleCheck.provider(AppModule_ProvideAdHelperFactory.create(appModuleParam));
      this.cryptoBizProvider = DoubleCheck.provider(AppModule_ProvideCryptoApiFactory.create(appModuleParam, contextProvider));
      this.alertsRepositoryProvider = DoubleCheck.provider(DataSourceModule_ProvideAlertsRepository$app_releaseFactory.create(dataSourceModuleParam, cryptoBizProvider));
      this.dbSourceProvider = DoubleCheck.provider(DataSourceModule_ProvideDbSource$app_releaseFactory.create(dataSourceModuleParam));
      this.repositoryProvider = DoubleCheck.provider(DataSourceModule_ProvideRepository$app_releaseFactory.create(dataSourceModuleParam, cryptoBizProvider, dbSourceProvider));
      this.compareApiProvider = DoubleCheck.provider(AppModule_ProvideCompareApiFactory.create(appModuleParam, contextProvider));
      this.coinGeckoApiProvider = DoubleCheck.provider(AppModule_ProvideCoinGeckoApiFactory.create(appModuleParam, contextProvider));
      // Depends on three API client providers, all assigned on the lines above.
      this.chartsRepositoryProvider = DoubleCheck.provider(DataSourceModule_ProvideChartsRepository$app_releaseFactory.create(dataSourceModuleParam, cryptoBizProvider, compareApiProvider, coinGeckoApiProvider));
      // View model factories take providers rather than instances, so repositories are resolved
      // when a view model is created, not here.
      this.converterVmProvider = ConverterVm_Factory.create(repositoryProvider, chartsRepositoryProvider);
      this.detailVmProvider = DetailViewModel_Factory.create(repositoryProvider, alertsRepositoryProvider);
      // Does not depend on the detail view model, but must come before detailGeneralVmProvider,
      // which consumes it on the next line.
      this.portfolioRepositoryProvider = DoubleCheck.provider(DataSourceModule_ProvidePortfolioRepository$app_releaseFactory.create(dataSourceModuleParam, cryptoBizProvider, compareApiProvider, dbSourceProvider));
      this.detailGeneralVmProvider = DetailGeneralVM_Factory.create(repositoryProvider, portfolioRepositoryProvider, billingHelperProvider);
      this.marketsVmProvider = MarketsViewModel_Factory.create(repositoryProvider, prefManagerProvider, analyticsProvider, billingHelperProvider);
      this.infoVmProvider = InfoViewModel_Factory.create(repositoryProvider);
      this.favoritesVmProvider = FavoritesViewModel_Factory.create(repositoryProvider, portfolioRepositoryProvider);
      this.homeVmProvider = HomeViewModel_Factory.create(repositoryProvider, portfolioRepositoryProvider);
      this.leaderBoardVmProvider = LeaderBoardViewModel_Factory.create(repositoryProvider);
      this.leaderListVmProvider = LeaderListViewModel_Factory.create(repositoryProvider);
      this.newsVmProvider = NewsViewModel_Factory.create(repositoryProvider);
      this.portfolioVmProvider = PortfolioVm_Factory.create(portfolioRepositoryProvider);
      this.portfolioEditVmProvider = PortfolioEditVm_Factory.create(repositoryProvider, portfolioRepositoryProvider);
      this.portfolioPageVmProvider = PortfolioPageVm_Factory.create(portfolioRepositoryProvider);
      this.priceAlertsVmProvider = PriceAlertsViewModel_Factory.create(alertsRepositoryProvider);
      this.priceAlertsEditVmProvider = PriceAlertsEditVM_Factory.create(alertsRepositoryProvider, repositoryProvider);
      this.searchVmProvider = SearchViewModel_Factory.create(repositoryProvider);
      this.selectCryptoVmProvider = SelectCryptoVM_Factory.create(repositoryProvider);
      this.listWidgetConfigureVmProvider = ListWidgetConfigureViewModel_Factory.create(repositoryProvider);
      this.heatMapVmProvider = HeatMapViewModel_Factory.create(repositoryProvider);
      this.tagVmProvider = TagViewModel_Factory.create(repositoryProvider);
      this.globalDataVmProvider = GlobalDataViewModel_Factory.create(repositoryProvider);
      this.chartVmProvider = ChartViewModel_Factory.create(repositoryProvider, chartsRepositoryProvider, prefManagerProvider);
      // The last assignment; all four of its inputs are already set by this point.
      this.settingsVmProvider = SettingsViewModel_Factory.create(portfolioRepositoryProvider, alertsRepositoryProvider, prefManagerProvider, billingHelperProvider);
    }

    /**
     * The public interface methods each delegate to a private helper that sets the fields and
     * returns the instance.
     */
    @Override
    public void injectsBaseDialogFragment(BaseDialogFragment baseDialogFragment) {
      injectBaseDialogFragment(baseDialogFragment);
    }

    @Override
    public void injectsBaseFragment(BaseFragment baseFragment) {
      injectBaseFragment(baseFragment);
    }

    @Override
    public void injectsMainActivity(MainActivity mainActivity) {
      injectMainActivity(mainActivity);
    }

    /**
     * A private method with the same name and parameter type could not coexist with this one,
     * hence the helper's different name.
     */
    @Override
    public void injectRemoveAd(RemoveAd removeAd) {
      injectRemoveAd2(removeAd);
    }

    @Override
    public void injectSelectBlockDialog(BlockTypeSelectDialog dialog) {
      injectBlockTypeSelectDialog(dialog);
    }

    @Override
    public void injectSelectCryptoDialog(SelectCryptoDialog dialog) {
      injectSelectCryptoDialog2(dialog);
    }

    @Override
    public void injectListWidget(ListWidgetRemoteViewFactory listWidget) {
      injectListWidgetRemoteViewFactory(listWidget);
    }

    @Override
    public void injectWidgetConfigureActivity(ListWidgetConfigure listWidgetConfigure) {
      injectListWidgetConfigure(listWidgetConfigure);
    }

    @Override
    public void injectListWidgetReceiver(ListWidgetProvider listWidgetProvider) {
      injectListWidgetProvider(listWidgetProvider);
    }

    /**
     * Sets only the view model factory. The subclass helpers below repeat this step before setting
     * their own fields.
     */
    private BaseDialogFragment injectBaseDialogFragment(BaseDialogFragment instance) {
      BaseDialogFragment_MembersInjector.injectViewModelFactory(instance, createViewModelFactory());
      return instance;
    }

    /**
     * Analytics and the view model factory are fresh on each call, while prefManager and
     * billingHelper are the cached component-wide instances.
     */
    private BaseFragment injectBaseFragment(BaseFragment instance) {
      BaseFragment_MembersInjector.injectAnalytics(instance, getAnalytics());
      BaseFragment_MembersInjector.injectViewModelFactory(instance, createViewModelFactory());
      BaseFragment_MembersInjector.injectPrefManager(instance, (PrefManager) prefManagerProvider.get());
      BaseFragment_MembersInjector.injectBillingHelper(instance, (BillingHelper) billingHelperProvider.get());
      return instance;
    }

    /**
     * Receives the shared billing helper, ad helper, preferences and alerts repository, plus a new
     * NetworkReceiver built around a new NetworkHelper.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
      MainActivity_MembersInjector.injectAnalytics(instance, getAnalytics());
      MainActivity_MembersInjector.injectBillingHelper(instance, (BillingHelper) billingHelperProvider.get());
      // getNetworkReceiver reads billingHelperProvider, so the receiver and this activity hold the
      // same BillingHelper.
      MainActivity_MembersInjector.injectReceiver(instance, getNetworkReceiver());
      MainActivity_MembersInjector.injectAdHelper(instance, (AdHelper) adHelperProvider.get());
      MainActivity_MembersInjector.injectPrefManager(instance, (PrefManager) prefManagerProvider.get());
      MainActivity_MembersInjector.injectAlertsRepository(instance, (AlertsRepository) alertsRepositoryProvider.get());
      return instance;
    }

    /**
     * Sets the inherited field first, then the subclass's billing helper; skipping the first call
     * would leave the inherited view model factory unset.
     */
    private RemoveAd injectRemoveAd2(RemoveAd instance) {
      BaseDialogFragment_MembersInjector.injectViewModelFactory(instance, createViewModelFactory());
      RemoveAd_MembersInjector.injectBillingHelper(instance, (BillingHelper) billingHelperProvider.get());
      return instance;
    }

    /**
     * Same two steps: the inherited view model factory, then the shared Repository.
     */
    private BlockTypeSelectDialog injectBlockTypeSelectDialog(BlockTypeSelectDialog instance) {
      BaseDialogFragment_MembersInjector.injectViewModelFactory(instance, createViewModelFactory());
      BlockTypeSelectDialog_MembersInjector.injectRepository(instance, (Repository) repositoryProvider.get());
      return instance;
    }

    private SelectCryptoDialog injectSelectCryptoDialog2(SelectCryptoDialog instance) {
      BaseDialogFragment_MembersInjector.injectViewModelFactory(instance, createViewModelFactory());
      SelectCryptoDialog_MembersInjector.injectRepository(instance, (Repository) repositoryProvider.get());
      return instance;
    }

    /**
     * No view model factory here; the widget list factory gets the shared Repository and a new
     * NetworkHelper.
     */
    private ListWidgetRemoteViewFactory injectListWidgetRemoteViewFactory(
        ListWidgetRemoteViewFactory instance) {
      ListWidgetRemoteViewFactory_MembersInjector.injectRepository(instance, (Repository) repositoryProvider.get());
      ListWidgetRemoteViewFactory_MembersInjector.injectNetworkHelper(instance, getNetworkHelper());
      return instance;
    }

    /**
     * The configure screen receives its own view model factory, a new NetworkHelper and the shared
     * PrefManager.
     */
    private ListWidgetConfigure injectListWidgetConfigure(ListWidgetConfigure instance) {
      ListWidgetConfigure_MembersInjector.injectViewModelFactory(instance, createViewModelFactory());
      ListWidgetConfigure_MembersInjector.injectNetworkHelper(instance, getNetworkHelper());
      ListWidgetConfigure_MembersInjector.injectPrefManager(instance, (PrefManager) prefManagerProvider.get());
      return instance;
    }

    /**
     * Each widget provider injection creates a new NetworkHelper but reuses the cached Repository.
     */
    private ListWidgetProvider injectListWidgetProvider(ListWidgetProvider instance) {
      ListWidgetProvider_MembersInjector.injectNetworkHelper(instance, getNetworkHelper());
      ListWidgetProvider_MembersInjector.injectRepository(instance, (Repository) repositoryProvider.get());
      return instance;
    }

    /**
     * Maps each view model class to its provider. The expected size of 23 equals the number of put
     * calls. Guava's build() throws IllegalArgumentException if a class is added twice. A view
     * model class that is not put here has no entry in the map the factory receives.
     */
    private Map viewModelMap() {
      return ImmutableMap.builderWithExpectedSize(23).put(ConverterVm.class, converterVmProvider).put(DetailViewModel.class, detailVmProvider).put(DetailGeneralVM.class, detailGeneralVmProvider).put(MarketsViewModel.class, marketsVmProvider).put(InfoViewModel.class, infoVmProvider).put(FavoritesViewModel.class, favoritesVmProvider).put(HomeViewModel.class, homeVmProvider).put(LeaderBoardViewModel.class, leaderBoardVmProvider).put(LeaderListViewModel.class, leaderListVmProvider).put(NewsViewModel.class, newsVmProvider).put(PortfolioVm.class, portfolioVmProvider).put(PortfolioEditVm.class, portfolioEditVmProvider).put(PortfolioPageVm.class, portfolioPageVmProvider).put(PriceAlertsViewModel.class, priceAlertsVmProvider).put(PriceAlertsEditVM.class, priceAlertsEditVmProvider).put(SearchViewModel.class, searchVmProvider).put(SelectCryptoVM.class, selectCryptoVmProvider).put(ListWidgetConfigureViewModel.class, listWidgetConfigureVmProvider).put(HeatMapViewModel.class, heatMapVmProvider).put(TagViewModel.class, tagVmProvider).put(GlobalDataViewModel.class, globalDataVmProvider).put(ChartViewModel.class, chartVmProvider).put(SettingsViewModel.class, settingsVmProvider).build();
    }

    /**
     * Unscoped: each call asks the module for a new NetworkHelper, built from a freshly provided
     * context.
     */
    private NetworkHelper getNetworkHelper() {
      return AppModule_ProvideNetCheckerFactory.provideNetChecker(appModule, AppModule_ProvideContextFactory.provideContext(appModule));
    }

    /**
     * Combines the cached billing helper with a fresh NetworkHelper; MainActivity injection calls
     * it once per injection.
     */
    private NetworkReceiver getNetworkReceiver() {
      return AppModule_ProvideNetworkReceiverFactory.provideNetworkReceiver(appModule, (BillingHelper) billingHelperProvider.get(), getNetworkHelper());
    }
  }
}
