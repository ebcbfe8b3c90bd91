package com.jalrinix.vip.model

// marks of one student keyed by subject tag
data class ResultModel(
    val admNo: String,
    val student: String,
    val markMap: HashMap<String, Float>
)
