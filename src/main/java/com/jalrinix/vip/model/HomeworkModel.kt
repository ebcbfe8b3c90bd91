/*
 * Immutable record of one homework entry; img defaults to empty when omitted.
 */
package com.jalrinix.vip.model

data class HomeworkModel(
    val subject : String,
    val assignment : String,
    val detail : String,
    val img : String = ""
)
