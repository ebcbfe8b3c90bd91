/*
 * Data class of className, section and imgURL strings, with generated equals, hashCode and copy.
 */
package com.jalrinix.vip.model

data class TimetableAdminModel(val className: String, val section: String, val imgURL: String)
