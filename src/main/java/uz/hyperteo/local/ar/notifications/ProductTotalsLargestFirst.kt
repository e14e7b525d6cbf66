/*
 * Sorts map entries by their Double value, largest first, and ignores the keys.
 */
package uz.hyperteo.local.ar.notifications

class ProductTotalsLargestFirst : Comparator<Map.Entry<*, Double>> {
    override fun compare(p1: Map.Entry<*, Double>, p2: Map.Entry<*, Double>) =
        p2.value.compareTo(p1.value)
}
