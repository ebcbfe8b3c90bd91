/*
 * Data class of three strings, id, className and subject, compared by content.
 */
package com.jalrinix.vip.model

data class SubjectModel(val id: String, val className: String, val subject: String)
