/*
 * Groups four Boolean flags and five Int values into one immutable record with value-based
 * equality and copy().
 */
package com.jalrinix.vip.test

data class DataModel(
    val isBackDateDisabled:Boolean,
    val isSundayHighlighted:Boolean,
    val hideDateOutsideMonth:Boolean,
    val hideMonthHeader:Boolean,
    val sundayFillColor:Int,
    val sundayTextColor:Int,
    val borderColor:Int,
    val dateTextColor:Int,
    val backgroundShape:Int
)
