/*
 * Maps each chart span to an integer value, an OHLC period string, a gecko string and a date
 * pattern, with entries overriding the defaults below.
 */
package com.gallarix.cryptocyrrency.util

enum class SCALE(val value: Int) {
  HOUR(1) {
    override val ohlc = OHLC.HOUR.value
    override val gecko = "0"
    override val sdf = "HH:mm"
  },
  DAY(2) {
    override val ohlc = OHLC.DAY.value
    override val gecko = "1"
    override val sdf = "HH:mm"
  },
  WEEK(3) {
    override val ohlc = OHLC.WEEK.value
    override val gecko = "7"
    override val sdf = "dd MMM"
  },
  MONTH(4) {
    override val gecko = "30"
    override val sdf = "dd MMM"

  },
  MONTH6(5) {
    override val gecko = "180"
    override val sdf = "dd MMM yy"
  },
  YEAR(6) {
    override val gecko = "365"
    override val sdf = "dd MMM yy"
  },
  ALL(7) {
    override val gecko = "max"
    override val sdf = "dd MMM yy"
  };


  /**
   * MONTH, MONTH6, YEAR and ALL do not override this and so return "fail". Only HOUR, DAY and WEEK
   * reuse an OHLC value, so HOUR gives "hour".
   */
  open val ohlc = "fail"
  open val gecko = ""
  open val sdf = ""

}
