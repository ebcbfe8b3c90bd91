package com.jalrinix.vip.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File

// month name to session month number (April first), the same map as mapMonth
fun getMapMonth(): Map<String, Int> = mapMonth

// session month number (April first) to month name, the same map as mapMonth2
fun getMapMonth2(): Map<Int, String> = mapMonth2

// a new random colour on each read
val randomColor: Int
    get() = getRandomColor()

// decodes the image file and compresses it as JPEG; null when the file is not a readable image
fun getByteArrayFromBitmap(file: File): ByteArray? {
    val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return null
    val baos = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)
    return baos.toByteArray()
}
