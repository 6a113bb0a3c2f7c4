/*
 * Maps each period to a string value, an integer oldValue and a percent key, with each entry
 * overriding the shared defaults below.
 */
package com.gallarix.cryptocyrrency.util

enum class OHLC(val value: String) {
  HOUR("hour") {
    override val oldValue :Int = 1
    override val percent = "p_1h"
  },
  DAY ("daily") {
    override var oldValue :Int = 0
    override val percent = "p_24h"
  },
  WEEK ("week") {
    override val oldValue : Int = 2
    override val percent = "p_7d"
  },
  MONTH ("month") {
    override val oldValue : Int = 4
    override val percent = "p_30d"
  },
  HIDE("hide") {
    override val oldValue: Int = 3
  };

  open val oldValue = 0
  /**
   * HIDE does not override this, so its percent is also "p_24h", the same as DAY.
   */
  open val percent = "p_24h"
}
