/*
 * Value holder for one student row, all eight fields as strings.
 */
package com.jalrinix.vip.model

data class StudentModel(
    val id: String,
    val admNo: String,
    val name: String,
    val fatherName: String,
    val rollNumber: String,
    val className: String,
    val section: String,
    val phone: String
)
