/*
 * Holds a subject with its obtained mark, which is stored as a string.
 */
package com.jalrinix.vip.model

data class MarkModel(
    val subject: String,
    val obtainedMark: String

)
