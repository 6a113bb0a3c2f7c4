/*
 * Lists four refresh kinds as plain constants that carry no values.
 */
package com.gallarix.cryptocyrrency.util

enum class RefreshMode {
  REFRESH,
  PAGING,
  FORMAT_CHANGED,
  LIST_TYPE_CHANGED
}
