/*
 * Holds id, name and section strings plus a mutable ArrayList of performance strings.
 */
package com.jalrinix.vip.model

data class StudentPerformanceModel (val id: String, val name: String, val section: String, val performanceList: ArrayList<String>)
