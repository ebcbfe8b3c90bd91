/*
 * Value holder for one gallery entry: five strings compared by value.
 */
package com.jalrinix.vip.model

data class GalleryModel(
    val order: String,
    val id: String,
    val name: String,
    val content: String,
    val image: String
)
