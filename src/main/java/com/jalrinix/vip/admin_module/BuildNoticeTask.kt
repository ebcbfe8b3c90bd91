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
        imgBitmap?.compress(Bitmap.CompressFormat.JPEG, 50, baos)
        val imgByte = baos.toByteArray()
        val imgString = Base64.encodeToString(imgByte, Base64.DEFAULT)
        //DATA TO SEND
        val cred = JSONObject()
        cred.put("session", circular.sp?.getString("session", ""))
        cred.put("school_id", circular.sp?.getString("school_id", ""))
        cred.put("notice_type", "NA")
        cred.put("notice_detail", detailStr)
        cred.put("class", className)
        cred.put("Added_by", circular.sp?.getString("id", ""))
        cred.put("image_name", circular.imageName)
        cred.put("image", imgString)
        val map = hashMapOf<String, String>()
        map["json"] = cred.toString()
        showLog(circular, cred)
        circular.runOnUiThread(PostNoticeRunnable(this, map))
    }
}
