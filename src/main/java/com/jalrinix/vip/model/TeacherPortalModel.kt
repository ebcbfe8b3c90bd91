/*
 * Data class of four strings, name, fname, subject and mobile, compared by content.
 */
package com.jalrinix.vip.model

data class TeacherPortalModel (val name: String, val fname: String, val subject: String, val mobile: String)
