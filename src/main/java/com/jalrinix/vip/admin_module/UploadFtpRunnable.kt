/*
 * Uploads the images held by an ActivityUploadImage to an FTP server, using connection settings
 * from SharedPreferences. run connects, logs in, stores each file in binary mode and keeps a
 * success flag for each one, and it posts every toast, dialog dismissal and navigation through
 * runOnUiThread. A run that ends without an exception dismisses the progress dialog and opens the
 * admin gallery even if login failed. An exception dismisses the dialog and shows an error toast
 * instead.
 */
package com.jalrinix.vip.admin_module

import android.content.Intent
import android.content.SharedPreferences
import com.jalrinix.vip.model.ImageModel
import com.jalrinix.vip.utils.showFTPConnectionError
import com.jalrinix.vip.utils.showShortToast
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import java.io.File
import java.io.FileInputStream

class UploadFtpRunnable(private val activity: ActivityUploadImage, private val credentials: SharedPreferences?, private val ftp: FTPClient) : Runnable {
    override fun run() {
        try {
            val responseList = mutableListOf<Boolean>()
            if (credentials != null) {
                // The port preference is stored as text and parsed here. A non-numeric value
                // throws NumberFormatException, which the outer catch turns into the unknown-error
                // toast.
                ftp.connect("portal.example", Integer.parseInt(credentials.getString("port", "21")!!))
                if (ftp.login(credentials.getString("uid", ""), credentials.getString("pass", ""))) {
                    ftp.setControlKeepAliveReplyTimeout(Integer.parseInt(credentials.getString("timeout", "300000")!!))
                    ftp.setFileType(FTP.BINARY_FILE_TYPE)
                    for (image: ImageModel in activity.imgList) {
                        val inputStream = FileInputStream(File(image.path))
                        // The remote path is folder_path joined directly to imgName, with no
                        // separator added, and each storeFile result is kept in image order.
                        responseList.add(ftp.storeFile(credentials.getString("folder_path", "")!! + image.imgName, inputStream))
                        inputStream.close()
                    }
                    activity.runOnUiThread {
                        // all on an empty list is true, so with no images selected the success
                        // toast still appears.
                        if (responseList.all { it }) showShortToast(activity, "Image uploaded successfully")
                        else showShortToast(activity, "Unable to upload image please try again!")
                    }
                } else {
                    activity.runOnUiThread {
                        showFTPConnectionError(activity)
                    }
                }
                ftp.disconnect()
            } else {
                activity.runOnUiThread {
                    showShortToast(activity, "Credential error occurred!")
                }
            }
            activity.runOnUiThread {
                activity.progress?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
                Intent(activity, ActivityImageGalleryAdmin::class.java).also {
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            activity.runOnUiThread {
                activity.progress?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
                showShortToast(activity, "Unknown error occurred")
            }
        }
    }
}
