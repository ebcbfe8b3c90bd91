/*
 * Holds one classmate's identity, admission, roll, section and image details.
 */
package com.jalrinix.vip.model

data class ClassmateModel(
    val id: String,
    val name: String,
    val admNo: String,
    val fName: String,
    val rollNo: String,
    val section: String,
    val img: String
)
