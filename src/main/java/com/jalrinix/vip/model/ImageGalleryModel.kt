/*
 * Immutable pair of head and img strings, with value-based equality and copy.
 */
package com.jalrinix.vip.model

data class ImageGalleryModel(
    val head : String,
    val img : String
)
