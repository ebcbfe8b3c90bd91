package com.jalrinix.vip.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File

// month name to fee-year month number: July first when the school's fee_month is 2, else April first
fun getMapMonth(feeMonth: Int): Map<String, Int> = if (feeMonth == 2) mapMonthJuly else mapMonth

// fee-year month number to month name, by the same fee_month
fun getMapMonthReverse(feeMonth: Int): Map<Int, String> = if (feeMonth == 2) mapMonthJulyReverse else mapMonthReverse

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
