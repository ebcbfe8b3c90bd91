/*
 * Orders FeeModelData items by month using compareTo; any other element type throws
 * ClassCastException when compared.
 */
package com.jalrinix.vip.student_module

import com.jalrinix.vip.model.FeeModelData
import java.util.Comparator

//~~~~~~~~~~~~~~~SORT MODEL IN MONTH ORDER~~~~~~~~~~~~~~~~
class FeeModelMonthComparator2<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val first = o1 as FeeModelData
        val second = o2 as FeeModelData
        return first.month.compareTo(second.month)
    }
}
