/*
 * Reads the image file named by the homework activity, JPEG-compresses it at quality 50,
 * Base64-encodes it into json with its name, then posts the JSON as the "json" parameter through
 * VolleyHandler.
 */
package com.jalrinix.vip.teacher_module

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import com.jalrinix.vip.utils.networking.VolleyHandler

import java.io.ByteArrayOutputStream

import org.json.JSONObject

internal class ImageEncodeTask(private val homework: ActivityAddHomework,private val json:JSONObject):()->Unit{

    override fun invoke() {
        val myBitmap = BitmapFactory.decodeFile(homework.imagePath)
        val baos = ByteArrayOutputStream()
        myBitmap?.compress(Bitmap.CompressFormat.JPEG, 50, baos)
        val encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
        json.put("image_name",homework.imageName)
        json.put("image",encodedImage)

        val param = HashMap<String,String>()
        param["json"] = json.toString()

        // Showing the dialog and starting the request are posted to the UI thread, whichever
        // thread runs invoke.
        homework.runOnUiThread(Runnable {
            homework.progress?.show()
            VolleyHandler.addRequestWithPostParam(homework,"http://api.school.example/api_new/faculty/app-homework-assign.php",300, param)
        })
    }
}
