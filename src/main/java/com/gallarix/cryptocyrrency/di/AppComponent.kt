/*
 * Dagger component that builds one object graph from the app, data-source and ViewModel modules
 * and injects it into screens, dialogs and widget classes that the framework creates itself.
 */
package com.gallarix.cryptocyrrency.di

import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.ad.RemoveAd
import com.gallarix.cryptocyrrency.ui.BaseDialogFragment
import com.gallarix.cryptocyrrency.ui.BaseFragment
import com.gallarix.cryptocyrrency.ui.home.heat_map.settings.BlockTypeSelectDialog
import com.gallarix.cryptocyrrency.ui.settings_list_dialogs.cryptocurrency_dialog.SelectCryptoDialog
import com.gallarix.cryptocyrrency.widget.list.ListWidgetProvider
import com.gallarix.cryptocyrrency.widget.list.ListWidgetRemoteViewFactory
import com.gallarix.cryptocyrrency.widget.list.configure.ListWidgetConfigure
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(
    modules = [AppModule::class,
        DataSourceModule::class,
        ViewModelModule::class,
        ViewModelFactoryModule::class]
)
interface AppComponent {
    fun injectsBaseFragment(baseFragment: BaseFragment)
    fun injectsBaseDialogFragment(baseFragment: BaseDialogFragment)
    fun injectsMainActivity(mainActivity: MainActivity)

    fun injectSelectCryptoDialog(selectCryptoDialog: SelectCryptoDialog)
    fun injectSelectBlockDialog(blockTypeSelectDialog: BlockTypeSelectDialog)
    fun injectRemoveAd(removeAd: RemoveAd)
    fun injectWidgetConfigureActivity(listWidgetConfigure: ListWidgetConfigure)
    fun injectListWidgetReceiver(listWidgetProvider: ListWidgetProvider)
    fun injectListWidget(listWidgetRemoteViewFactory: ListWidgetRemoteViewFactory)
}
