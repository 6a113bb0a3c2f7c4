/*
 * A mutable, Serializable rectangle that stores position and size as both Double and Int fields,
 * all zero by default.
 */
package com.gallarix.cryptocyrrency.util

import java.io.Serializable

data class RectRender(
  var x: Double =0.0,
  var y: Double=0.0,
  var w: Double=0.0,
  var h: Double=0.0,
  var xInt: Int = 0,
  var yInt: Int=0,
  var wInt: Int=0,
  var hInt: Int=0
) : Serializable
