/*
 * Pairs two Int values in one immutable record with value-based equality and copy().
 */
package com.jalrinix.vip.test

data class EventModel(
    val fillColor:Int,
    val textColor:Int
)
