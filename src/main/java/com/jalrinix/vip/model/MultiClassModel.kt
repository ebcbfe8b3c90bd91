/*
 * Class name with a mutable isSelected flag starting false; toggling it changes equals and
 * hashCode.
 */
package com.jalrinix.vip.model

data class MultiClassModel(
    val className: String,
    var isSelected : Boolean = false
)
