/*
 * Immutable pair of an id and an event name, compared by value.
 */
package com.jalrinix.vip.model

data class ImageEventModel(
    val id : String,
    val eventName : String
)
