/*
 * Runs the settings screen: it shows and edits stored preferences for the start page, night mode
 * and market-movement alerts, opens legal and contact links, and drives data export and import.
 * The preference properties have no backing field and call prefManager on each access. Export runs
 * from a confirmation dialog through export() and the view model's startExport, then
 * shareExportFile hands a FileProvider Uri to a share chooser. Import runs from a confirmation
 * dialog through checkReadPermission, an optional permission request or settings explanation, and
 * pickFile; pickFileResultLauncher then calls startImport with an ImportResultHandler, which may
 * come back through importAlerts.
 */
package com.gallarix.cryptocyrrency.ui.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.onesignal.OneSignal
import com.gallarix.cryptocyrrency.BuildConfig
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.api.entities.crypto_biz.ExportImportData
import com.gallarix.cryptocyrrency.ui.MainMenuFragment
import com.gallarix.cryptocyrrency.util.AppUtils
import com.gallarix.cryptocyrrency.util.clickListener2
import com.gallarix.cryptocyrrency.util.log.MyLog
import java.io.File

class SettingsFragment: MainMenuFragment() {
    
    override var screenName = "settings"
    override var screenClass = "settingsClass"
    /**
     * Assigned in onViewCreated; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var settingVm: SettingsViewModel
    private var exportPb: View? = null
    /**
     * Internal so that ImportResultHandler can show and hide it; null until onViewCreated binds
     * it.
     */
    internal var importPb: View? = null
    
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.menu_settings)
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this call, onPrepareOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }
    
    override fun onPrepareOptionsMenu(menu: Menu) {
        // Assumes the host menu contains action_search, since the result is used without a null
        // check.
        val searchItem = menu.findItem(R.id.action_search)
        searchItem.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        settingVm = ViewModelProvider(this, viewModelFactory).get(SettingsViewModel::class.java)
        
        val marketMovementsSwitch = view.findViewById<SwitchCompat>(R.id.allow_big_market_movements)
        val pageType = view.findViewById<TextView>(R.id.settings_start_page_type)
        // The stored key is mapped to its label; MAIN_KEY and any unknown value both show the main
        // page label.
        pageType.text = when (openPage) {
            SettingsFragment.PORTFOLIO_KEY -> getString(R.string.menu_portfolio)
            SettingsFragment.FAVORITES_KEY -> getString(R.string.menu_favorites)
            else -> getString(R.string.menu_main)
        }
        view.findViewById<View>(R.id.settings_start_page).clickListener2 {
            val startPageDialog = StartPageDialog().apply {
                this.currentMode = openPage
                // The dialog passes back (label, stored key): the key is saved through openPage
                // and the label replaces the shown text.
                this.callBack = (fun(pair: Pair<String, String>) {
                    openPage = pair.second
                    pageType.text = pair.first
                })
            }
            startPageDialog.show(parentFragmentManager, null)
        }
        
        val nightModeWidget = view.findViewById<TextView>(R.id.night_mode_type)
        // NM_SYSTEM has no branch of its own and shows the auto label, like NM_AUTO.
        nightModeWidget.text = when (nightMode) {
            NM_ON -> getString(R.string.on)
            NM_OFF -> getString(R.string.off)
            else -> getString(R.string.auto)
        }
        view.findViewById<View>(R.id.night_mode).clickListener2 {
            val nightModeDialog = NightModeDialog().apply {
                this.currentMode = nightMode
                this.callBack = (fun(pair: Pair<String, String>) {
                    nightMode = pair.second
                    nightModeWidget.text = pair.first
                    // Only this activity's delegate is updated, so the theme changes at once.
                    // NM_SYSTEM maps to MODE_NIGHT_FOLLOW_SYSTEM, as at start; any other value
                    // (NM_AUTO) maps to MODE_NIGHT_AUTO_BATTERY.
                    if (pair.second == NM_OFF) {
                        (this@SettingsFragment.activity as AppCompatActivity).delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_NO
                    } else if (pair.second == NM_ON) {
                        (this@SettingsFragment.activity as AppCompatActivity).delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_YES
                    } else if (pair.second == NM_SYSTEM) {
                        (this@SettingsFragment.activity as AppCompatActivity).delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                    } else {
                        (this@SettingsFragment.activity as AppCompatActivity).delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
                    }
                })
            }
            nightModeDialog.show(parentFragmentManager, null)
        }
    
        // The initial state is set before the listener is attached, so loading the screen does not
        // send or delete the tag.
        marketMovementsSwitch.isChecked = marketMovements
        marketMovementsSwitch.setOnCheckedChangeListener { _, isChecked ->
            marketMovements = isChecked
            // Enabling removes the "mrktMoveDisabled" tag and disabling sets it to "true", so the
            // tag is present only while movements are off.
            if (isChecked) OneSignal.deleteTag("mrktMoveDisabled")
            else OneSignal.sendTag("mrktMoveDisabled", "true")
        }
    
        view.findViewById<View>(R.id.privacy_policy).clickListener2 {
            openUrl(getString(R.string.crypto_pp))
        }
    
        view.findViewById<View>(R.id.term_of_use).clickListener2 {
            openUrl(getString(R.string.crypto_tos))
        }
    
        view.findViewById<View>(R.id.contacts).clickListener2 {
            val dialog = ContactsDialog().apply {
                callBack = (fun(value: String) {
                    // The chosen value is matched against the same localized strings, so the
                    // dialog must return exactly these texts; any other value does nothing.
                    when (value) {
                        this@SettingsFragment.getString(R.string.rate) -> AppUtils.openGooglePlay(this@SettingsFragment.requireActivity())
                        this@SettingsFragment.getString(R.string.follow_us_on_twitter) -> openUrl("https://twitter.com/example_app")
                        this@SettingsFragment.getString(R.string.like_us_on_facebook) -> openUrl("https://www.facebook.com/example_app")
                        // The channel link is not bundled: it is read from the remote config key
                        // "tg_channel" at click time.
                        this@SettingsFragment.getString(R.string.telegram_channel) -> openUrl(Firebase.remoteConfig.getString("tg_channel"))
                    }
                })
            }
            dialog.show(parentFragmentManager, null)
        }
    
        view.findViewById<TextView>(R.id.version).apply {
            text = String.format(
                getString(R.string.app_version),
                BuildConfig.VERSION_NAME
            )
            clickListener2 {
                // Each tap pushes a new event into the view model's subject, which subscribeCopyId
                // listens to.
                settingVm.copyIdSubject.onNext(Any())
            }
        }
        
        exportPb = view.findViewById(R.id.export_progress)
        importPb = view.findViewById(R.id.import_progress)
        view.findViewById<View>(R.id.export).clickListener2 {
            showExportDialog()
        }
    
        view.findViewById<View>(R.id.importAll).clickListener2 {
            showImportDialog()
        }
        settingVm.subscribeCopyId()
        
    }
    
    
    /**
     * Confirming starts the permission check, which leads to the file picker or to a permission
     * prompt.
     */
    private fun showImportDialog() {
        val dialogBuilder = AlertDialog.Builder(requireActivity())
            .setTitle(R.string.import_settings_and_data)
            .setMessage(R.string.import_data_instructions_msg)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.import_action) { dialog, _ ->
                dialog.dismiss()
                checkReadPermission()
            }
        dialogBuilder.create().show()
    }
    
    private fun showExportDialog() {
        val dialogBuilder = AlertDialog.Builder(requireActivity())
            .setTitle(R.string.export_settings_and_data)
            .setMessage(R.string.export_data_confirmation_msg)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.export) { dialog, _ ->
                dialog.dismiss()
                export()
            }
        dialogBuilder.create().show()
    }
    
    /**
     * The progress view is shown before the export starts and is hidden in the callback.
     */
    private fun export() {
        exportPb?.visibility = View.VISIBLE
        settingVm.startExport { filePath, error ->
            if (!isVisible) {
                return@startExport
            }
                exportPb?.visibility = View.GONE
                // An empty path marks a failed export, and the error value is shown instead.
                if (filePath.isNotEmpty()) {
                    shareExportFile(requireActivity(), filePath)
                } else {
                    handleError(error)
                }
            }
        }
    
        private fun showExplanationDialog() {
            val builder = AlertDialog.Builder(requireActivity())
                .setTitle(getString(R.string.access_permission_needed_title))
                .setMessage(getString(R.string.file_access_permission_explanation_msg))
                .setPositiveButton(getString(R.string.menu_settings)) { dialog, _ ->
                    dialog.dismiss()
                    val intent = Intent()
                    // On API 30 and above, this opens the all-files access screen; below that, it
                    // opens the general application settings.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        intent.action = Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
                    } else {
                        intent.action = Settings.ACTION_APPLICATION_SETTINGS
                    }
                    // The package is sent under the framework key and also under the plain
                    // "app_package" and "app_uid" keys.
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireActivity().packageName)
                    intent.putExtra("app_package", requireActivity().packageName)
                    intent.putExtra("app_uid", requireActivity().applicationInfo.uid)
                    // If no activity can handle the intent, the tap only closes the dialog.
                    if (intent.resolveActivity(requireActivity().packageManager) != null) {
                        startActivity(intent)
                    }
                }
            builder.create().show()
        }
    
        /**
         * Assumes the host activity is MainActivity; any other host throws ClassCastException.
         */
        internal fun openUrl(url: String) {
            (activity as MainActivity).openExternalLink(url)
        }
    
        /**
         * If the permission is granted, the picker opens; if a rationale is due, the explanation
         * dialog is shown; otherwise the system prompt is launched.
         */
        private fun checkReadPermission() {
            val readPermissionIsGranted =
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            MyLog.info("BaseFragment", "checkReadPermission() granted: $readPermissionIsGranted")
            if (readPermissionIsGranted) {
                pickFile()
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showExplanationDialog()
            } else {
                permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }
    
        private fun pickFile() {
            // Any MIME type is allowed, and CATEGORY_OPENABLE limits the choice to documents whose
            // Uri can be opened as a stream.
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                type = "*/*"
                addCategory(Intent.CATEGORY_OPENABLE)
            }
            pickFileResultLauncher.launch(intent)
        }
    
        private var marketMovements
            get() = prefManager.isMrktMovementsOn()
            set(value) {prefManager.setMrktMovements(value) }
    
        /**
         * When no page has been stored, this returns MAIN_KEY.
         */
        private var openPage
            get() = prefManager.getStartPage(SettingsFragment.MAIN_KEY)
            private set(page) {prefManager.setStartPage(page)}

    /**
     * The default depends on the API level: NM_SYSTEM on Q (29) and above, NM_AUTO below.
     */
    private var nightMode: String
        get() = prefManager.getNightMode(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) NM_SYSTEM else NM_AUTO
        )
        private set(mode) {prefManager.setNightMode(mode)}
    
        /**
         * Registered as a property initializer, so registration happens during construction,
         * before the fragment reaches CREATED, as registerForActivityResult requires. The callback
         * opens the picker whatever the value of isGranted.
         */
        private val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            MyLog.info("BaseFragment", "PermissionLauncher. granted: $isGranted")
            pickFile()
        }
    
        /**
         * A cancelled pick or a result without a Uri ends here and leaves the import progress
         * hidden.
         */
        private val pickFileResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val isOk = result.resultCode == Activity.RESULT_OK
            MyLog.info("BaseFragment", "pickFileResult isOk = $isOk")
            if (!isOk) return@registerForActivityResult
            val data: Intent? = result.data
            data?.data?.let { file: Uri ->
                MyLog.info("BaseFragment", "File picked: $file")
                importPb?.visibility = View.VISIBLE
                // Each import gets a fresh handler bound to this fragment; its onImportResult
                // receives the parsed data or the error.
                settingVm.startImport(requireContext(), file, ImportResultHandler(this)::onImportResult)
            }
        }
    
        private fun shareExportFile(activity: Activity, filePath: String) {
            val uri: Uri?
            try {
                // The authority string must match a provider declared for the app. A file outside
                // that provider's configured paths raises IllegalArgumentException, which is
                // reported as a generic error.
                uri = FileProvider.getUriForFile(activity, "com.gallarix.cryptocyrrency.fileprovider", File(filePath))
            } catch (e: IllegalArgumentException) {
                MyLog.error("BaseFragment", "filePath=$filePath", e)
                handleError("error")
                return
            }
            if (uri == null) return
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "application/json"
                putExtra(Intent.EXTRA_STREAM, uri)
                // This grants the receiving app read access to the content Uri, since the file
                // itself stays private to this app.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // If no installed app accepts a JSON stream, a generic error is shown instead of the
            // chooser.
            if (shareIntent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(Intent.createChooser(shareIntent, getString(R.string.share_export)))
            } else {
                handleError("error")
            }
        }
    
        /**
         * Called from ImportResultHandler's positive button after the user agrees to import
         * alerts; the progress view is hidden and a confirmation dialog is shown when the view
         * model's callback runs.
         */
        internal fun importAlerts(exportImportData: ExportImportData) {
            importPb?.visibility = View.VISIBLE
            settingVm.importAlerts(exportImportData) {
                importPb?.visibility = View.GONE
                AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.price_alerts_import_success_msg)
                    .setPositiveButton(R.string.ok, null)
                    .create().show()
            }
        }


        /**
         * MAIN_KEY, FAVORITES_KEY and PORTFOLIO_KEY are the stored start page values, and the NM_
         * constants are the stored night mode values that onViewCreated maps to AppCompatDelegate
         * modes.
         */
        companion object {
    
            const val MAIN_KEY = "main_key"
            const val FAVORITES_KEY = "favorites_key"
            const val PORTFOLIO_KEY = "portfolio_key"
            const val NM_SYSTEM = "follow_system"
            const val NM_AUTO = "night_mode_auto"
            const val NM_ON = "night_mode_on"
            const val NM_OFF = "night_mode_off"
            const val PUSH_ADS = "notificationAd"
        }
    }
