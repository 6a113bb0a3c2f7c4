/*
 * Shared sort constants as compile-time values: numeric sort codes, arrow symbols, direction
 * strings and field-name strings.
 */
package com.gallarix.cryptocyrrency.util

object SortingHelper {

  /**
   * Numeric codes come in pairs, with UP odd and DOWN one higher, such as 29 and 30. Every code is
   * distinct, so a new code must avoid the existing values.
   */
  const val SORT_RANK_UP = 1
  const val SORT_RANK_DOWN = 2

  /**
   * Unicode up and down arrows that match the UP/DOWN pairing of the codes.
   */
  const val symbolUp = "\u2191"
  const val symbolDown = "\u2193"

  const val SORT_DAY_PERCENT_UP = 11
  const val SORT_DAY_PERCENT_DOWN = 12

  const val ASC = "asc"
  const val DESC = "desc"

  /**
   * Field keys are plain strings, separate from the numeric codes above.
   */
  const val RANK = "rank"
  const val CAP = "market_cap_usd"
  const val PRICE = "price_usd"
  const val VOL_DAY = "volume_usd_24h"
  const val HOUR = "percent_change_1h"
  const val DAY = "percent_change_24h"
  const val WEEK = "percent_change_7d"

  const val SORT_ALL_TIME_PERCENT_UP = 17
  const val SORT_ALL_TIME_PERCENT_DOWN = 18

  const val SORT_BY_DATE_UP = 19
  const val SORT_BY_DATE_DOWN = 20

  const val SORT_NAME_UP = 21
  const val SORT_NAME_DOWN = 22

  const val SORT_VOLUME_UP = 23
  const val SORT_VOLUME_DOWN = 24

  const val EXCHANGE_UP = 25
  const val EXCHANGE_DOWN = 26

  const val VOLUME_24H_UP = 27
  const val VOLUME_24H_DOWN = 28

  const val MARKET_PRICE_UP = 29
  const val MARKET_PRICE_DOWN = 30

  const val SORT_HOLDINGS_UP = 15
  const val SORT_HOLDINGS_DOWN = 16
}
