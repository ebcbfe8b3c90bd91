/*
 * Immutable pair of a date and a detail, both held as plain strings.
 */
package com.jalrinix.vip.model

data class PerformanceViewModel(
    val date : String,
    val detail : String
)
