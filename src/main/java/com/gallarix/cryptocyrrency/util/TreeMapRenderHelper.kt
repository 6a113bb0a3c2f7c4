package com.gallarix.cryptocyrrency.util

import com.gallarix.cryptocyrrency.ui.business.data.GridRenderItem
import kotlin.math.roundToInt

/**
 * Squarified treemap layout. It writes each item's bounds in place, and text size is then derived
 * from those bounds.
 */
object TreeMapRenderHelper {
    const val HORIZONTAL = 1
    const val VERTICAL = 0
    const val ASCENDING = 0
    /**
     * Splits rect into strips along one axis, one per item in first..last, each sized by its share
     * of the values still left. Example: values 2, 1, 1 over 100 px give 2/4*100=50, then
     * 1/2*50=25, then 1/1*25=25, so the last strip absorbs rounding and the strips fill rect
     * exactly.
     */
    private fun sliceLayout(
        nodeArray: MutableList<GridRenderItem>,
        first: Int,
        last: Int,
        rect: RectRender,
        direction: Int,
        order: Int
    ) {
        // Direction contains the place : HORIZONTAL | VERTICAL
        val vertical = direction == VERTICAL
        // Remaining length along the slicing direction, shrinks with every slice
        var rectDimension = (if (vertical) rect.h else rect.w).roundToInt()
        val rectOffset = if (vertical) rect.y else rect.x
        var nextOffset = rectOffset.roundToInt()
        for (i in first..last) {
            // This sums only the remaining items. If they are all zero, 0/0 is NaN, and roundToInt
            // throws on NaN.
            val area = totalSize(nodeArray, i, last)
            val slice = RectRender()
            val sliceDimension = ((nodeArray[i].valueForRender / area) * rectDimension).roundToInt();
            if (vertical) {

                // The +1 offset and -1 size leave a one-pixel gap between neighbouring cells.
                slice.xInt = rect.x.roundToInt() + 1
                slice.wInt = rect.w.roundToInt() - 1


                slice.yInt = nextOffset + 1
                slice.hInt = sliceDimension - 1
            } else {

                slice.yInt = rect.y.roundToInt() + 1
                slice.hInt = rect.h.roundToInt() - 1

                slice.xInt = nextOffset + 1
                slice.wInt = sliceDimension - 1
            }
            rectDimension -= sliceDimension
            nextOffset += sliceDimension

            nodeArray[i].bounds = slice
        }
    }

    /**
     * Return the aspect ration of a maximum sized rectangle of size (frameWidth, frameHeight) which is reduced by
     * the given tow ratios lowRatio and highRatio.
     *
     * @param frameWidth  The width of the frame.
     * @param frameHeight The height of the frame.
     * @param lowRatio    The first proportion value.
     * @param highRatio   The second proportion value.
     * @return The aspect ration of the rectangle
     */
    private fun aspect(
        frameWidth: Double,
        frameHeight: Double,
        lowRatio: Double,
        highRatio: Double
    ): Double {
        // Example: a 400x300 frame with lowRatio 0.2 and highRatio 0.5 gives 200 / (300*0.2/0.5 =
        // 120), about 1.67.
        val width = frameWidth * highRatio
        val height = frameHeight * lowRatio / highRatio
        return width / height
    }

    /**
     * Check if rectangle aspect ratio is above 1 and inverse.
     *
     * @param frameWidth  The width of the frame.
     * @param frameHeight The height of the frame.
     * @param lowRatio    The first proportion value.
     * @param highRatio   The second proportion value.
     * @return the normalize aspect ratio
     */
    private fun normAspect(
        frameWidth: Double,
        frameHeight: Double,
        lowRatio: Double,
        highRatio: Double
    ): Double {
        val aspect = aspect(frameWidth, frameHeight, lowRatio, highRatio)
        // Folded to at least 1, so 1 means square and both orientations compare alike: 0.5 and 2
        // both give 2.
        return if (aspect < 1) 1 / aspect else aspect
    }

    /**
     * Sum the render values of the nNodeList between the from and the to indexes.
     *
     * @param nNodeList The given nodes
     * @param from    the start index
     * @param to      the end index
     * @return The sum of the render values of the nodes between the from and the to indexes.
     */
    private fun sum(nNodeList: List<GridRenderItem>, from: Int, to: Int): Double {
        var sum = 0.0
        for (i in from..to) {
            val nNode = nNodeList[i]
            sum += nNode.valueForRender
        }
        return sum
    }

    /**
     * Sum the render values of the nNodeList between the from and the to indexes.
     *
     * @param nNodeList The given nodes
     * @param from    the start index
     * @param to      the end index
     * @return The sum of the render values of the nodes between the from and the to indexes.
     */
    private fun totalSize(nNodeList: List<GridRenderItem>, from: Int, to: Int): Double {
        var sum = 0.0
        for (i in from..to) {
            val nNode = nNodeList[i]
            sum += nNode.valueForRender
        }
        return sum
    }

    /**
     * The first item always gets the maximum size. Every other item gets its shorter side divided
     * by 3 and by density, clamped to 3..18. Example: 120x90 bounds at density 2 give 90/3/2 = 15.
     */
    fun fixTextSize(
        result: MutableList<GridRenderItem>,
        density: Float
    ) {
        val minFontSize = 3
        val maxFontSize = 18

        result.forEachIndexed { index, nNode ->
            if (index == 0) {
                nNode.textSize = maxFontSize.toFloat()
            } else {
                val minFloat =
                    if (nNode.bounds.hInt < nNode.bounds.wInt) nNode.bounds.hInt else nNode.bounds.wInt
                val size = ((minFloat / minFontSize.toFloat()) / density)
                nNode.textSize = (if (size < minFontSize) minFontSize.toFloat() else size).let {
                    if (it > maxFontSize) maxFontSize.toFloat() else it
                }


            }
        }

    }

    /**
     * Main layout function of the class. Layout a list of nodes in a given rectangle.
     *
     * @param items  the list of the nodes to layout.
     * @param start  Start index.
     * @param end    End index.
     * @param bounds The given rectangle
     */
    fun layout(
        items: MutableList<GridRenderItem>,
        start: Int,
        end: Int,
        bounds: RectRender,
    ) {
        // An empty range does nothing, which also ends the recursion once every item is placed.
        if (start > end) return

        if (end - start < 2) // at most two elements
            sliceLayout(
                items,
                start,
                end,
                bounds,
                if (bounds.w > bounds.h) HORIZONTAL else VERTICAL,
                ASCENDING
            )
        else {
            val x = bounds.x
            val y = bounds.y
            val fw = bounds.w
            val fh = bounds.h
            val areaSum = sum(items, start, end)
            // Values become fractions of the total, so the aspect test does not depend on absolute
            // values.
            val lo = items[start].valueForRender / areaSum
            var so = lo

            // A tall frame gets a full-width strip at the top and a wide frame a full-height strip
            // at the left, so each strip runs along the shorter side.
            if (fw < fh) {
                var next = start
                // Grows the strip while adding the next item does not worsen its normalized
                // aspect. The first item that would worsen it stops the loop.
                while (next < end) {
                    val ar1 = normAspect(fh, fw, lo, so)
                    val s2 = so + items[next + 1].valueForRender / areaSum
                    val ar2 = normAspect(fh, fw, lo, s2)
                    if (ar2 > ar1) break
                    so = s2
                    ++next
                }
                // The strip takes fraction so of the height in whole pixels, e.g. so 0.25 of 400
                // gives 100.
                val calcHight = (so * fh).roundToInt()
                val nextRect = RectRender(x, y, fw, calcHight.toDouble())
                val nextRectDirection = if (nextRect.w > nextRect.h) HORIZONTAL else VERTICAL
                sliceLayout(
                    items,
                    start,
                    next,
                    nextRect,
                    nextRectDirection,
                    ASCENDING
                )
                // Both sides are rounded, so strip plus rest equal the rounded frame height. If
                // nothing is left, the remaining items are not laid out and keep their previous
                // bounds.
                val restHeight = fh.roundToInt() - calcHight
                if (restHeight > 0)
                    layout(
                        items,
                        next + 1,
                        end,
                        RectRender(x, (y.roundToInt() + calcHight).toDouble(), fw, restHeight.toDouble())
                    )

            } else {
                var next = start
                while (next < end) {
                    val ar1 = normAspect(fw, fh, lo, so)
                    val s2 = so + (items[next + 1].valueForRender / areaSum)
                    val ar2 = normAspect(fw, fh, lo, s2)
                    if (ar2 > ar1) break
                    so = s2
                    ++next
                }
                val calcWidth = (so * fw).roundToInt()
                val nextRect = RectRender(x, y, calcWidth.toDouble(), fh)
                val nextRectDirection = if (nextRect.w > nextRect.h) HORIZONTAL else VERTICAL
                sliceLayout(
                    items,
                    start,
                    next,
                    nextRect,
                    nextRectDirection,
                    ASCENDING
                )
                val restWidth = fw.roundToInt() - calcWidth
                if (restWidth > 0)
                    layout(
                        items,
                        next + 1,
                        end,
                        RectRender((x.toInt() + calcWidth).toDouble(), y, restWidth.toDouble(), fh)
                    )
            }
        }
    }
}
