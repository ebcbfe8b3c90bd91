/*
 * Pairs an id with a status; both fields are private.
 */
package com.jalrinix.vip.model

data class AttendanceModel(
    private val id: String,
    private val status: String
)
