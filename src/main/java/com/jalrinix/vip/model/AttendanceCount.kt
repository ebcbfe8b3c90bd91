/*
 * Holds attendance totals for each status, all kept as strings.
 */
package com.jalrinix.vip.model

data class AttendanceCount(
    val present: String,
    val absent: String,
    val leave: String,
    val holidays: String,
    val total: String
)
