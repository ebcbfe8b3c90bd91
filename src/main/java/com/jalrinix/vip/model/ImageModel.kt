/*
 * Immutable pair of imgName and path strings, compared field by field.
 */
package com.jalrinix.vip.model

data class ImageModel(
    val imgName: String,
    val path : String
)
