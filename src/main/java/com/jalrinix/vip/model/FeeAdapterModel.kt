package com.jalrinix.vip.model

// one fee head of a receipt and its amount
data class FeeAdapterModel(
    val name: String,
    val amount: String
)
