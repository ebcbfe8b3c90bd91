/*
 * Holds only a classmate's name, section and image URL.
 */
package com.jalrinix.vip.model

data class ClassmateModelNew(
    val name: String,
    val section: String,
    val imgURL: String
)
