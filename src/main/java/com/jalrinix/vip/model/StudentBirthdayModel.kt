/*
 * Value holder for one row of the birthday list, which may be a header row.
 */
package com.jalrinix.vip.model

data class StudentBirthdayModel(
    val className: String,
    val name: String,
    val bday: String,
    val section: String,
    val photo: String,
    val isHeader: Boolean
)
