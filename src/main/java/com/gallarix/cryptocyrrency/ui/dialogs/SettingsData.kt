/*
 * A row's label and checked flag, both mutable, as DialogAdapter renders them.
 */
package com.gallarix.cryptocyrrency.ui.dialogs

open class SettingsData(var name: String, var isChecked: Boolean)
