/*
 * Turns the circular screen's image and preferences into one JSON notice and hands it to the UI
 * thread for posting. The image is decoded, JPEG-compressed at quality 50 and Base64-encoded, then
 * sent with session, school and author values as a single "json" form field.
 */
package com.jalrinix.vip.admin_module

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.jalrinix.vip.utils.showLog
import java.io.ByteArrayOutputStream
import org.json.JSONArray
import org.json.JSONObject

internal class BuildNoticeTask(val circular: ActivityAddStudentCircular, private val detailStr: String, private val className: JSONArray) :
    () -> Unit {

    override fun invoke() {
        val imgBitmap = BitmapFactory.decodeFile(circular.imagePath)
        val baos = ByteArrayOutputStream()
        // An undecodable file yields a null bitmap, so the image field holds an encoded empty
        // string.
        imgBitmap?.compress(Bitmap.CompressFormat.JPEG, 50, baos)
        val imgByte = baos.toByteArray()
        val imgString = Base64.encodeToString(imgByte, Base64.DEFAULT)
        //DATA TO SEND
        val noticeJson = JSONObject()
        // A null sp puts null, which removes the key.
        noticeJson.put("session", circular.sp?.getString("session", ""))
        noticeJson.put("school_id", circular.sp?.getString("school_id", ""))
        noticeJson.put("notice_type", "NA")
        noticeJson.put("notice_detail", detailStr)
        noticeJson.put("class", className)
        noticeJson.put("Added_by", circular.sp?.getString("id", ""))
        noticeJson.put("image_name", circular.imageName)
        noticeJson.put("image", imgString)
        val map = hashMapOf<String, String>()
        map["json"] = noticeJson.toString()
        showLog(circular, noticeJson)
        circular.runOnUiThread(PostNoticeRunnable(this, map))
    }
}
