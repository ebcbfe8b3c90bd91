/*
 * Holds one notice: its date, title, detail text and file.
 */
package com.jalrinix.vip.model

import java.util.Date

data class CircularModel(
    val dateValue: Date,
    val noticeTitle: String,
    val noticeDetail: String,
    val file: String
)
