/*
 * Holds a teacher's name, image string and subject.
 */
package com.jalrinix.vip.model

data class ClassTeacherModel(
    val teacherName: String,
    val img: String,
    val subject: String
)
