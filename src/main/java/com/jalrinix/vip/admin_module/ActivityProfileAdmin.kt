/*
 * Shows the logged-in admin's name, mobile, session and photo, read from the "admin_login"
 * preferences, and lets the admin replace the photo. Tapping the photo opens a camera-or-gallery
 * dialog. Once the camera and storage permissions are granted, the chosen activity is started, and
 * onActivityResult turns its result into a Bitmap. uploadImageServer compresses that Bitmap to
 * JPEG, Base64-encodes it into a JSON string with the admin id and a generated file name, and
 * posts it through VolleyHandler. The reply reaches onLegitResponse, and imageName carries the
 * generated name from the upload to that callback.
 */
package com.jalrinix.vip.admin_module

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.view.MenuItem
import android.view.View

import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.jalrinix.vip.R
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showLongToast
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler

import kotlinx.android.synthetic.main.activity_profile_admin.*
import kotlinx.android.synthetic.main.dialog_image_selector.view.*

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Date

import org.json.JSONObject

class ActivityProfileAdmin : AppCompatActivity(), ResponseCallback {
    /**
     * Shown when an upload starts and dismissed only by onLegitResponse or onErrorResponse.
     */
    private var progress : ProgressDialog? = null
    /**
     * Opened in onCreate; onLegitResponse writes the new photo name back to it after a successful
     * upload.
     */
    private var sp : SharedPreferences? = null
    private var folderPath = ""
    /**
     * Holds the admin id from preferences, which becomes "" if the key is missing. It is sent as
     * "id" and used as the prefix of every generated image name.
     */
    private var addedBy :String?="NA"
    /**
     * Set by each upload and read later in onLegitResponse, so it must still hold the name of the
     * upload being answered.
     */
    private var imageName : String = ""
    private var imagePath : String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_admin)
        ib_back_admin.setOnClickListener { finish() }
         // The dialog is indeterminate and not cancelable, so the user cannot close it while a
         // request is in flight; only the response callbacks dismiss it.
         progress = ProgressDialog (this)
        progress?.isIndeterminate = true
        progress?.setCancelable(false)
        progress?.setMessage("Please wait...")
        progress?.setTitle("Uploading Image")
        sp = getSharedPreferences("admin_login", Context.MODE_PRIVATE)
        // This is the name saved after the last successful upload. If it is empty or the load
        // fails, Glide shows admin_logo instead.
        val photoName = sp?.getString("photo","")
        name.text = sp?.getString("name","")
        mob.text = sp?.getString("mobile","")
        ad_session.text=sp?.getString("session","")
        addedBy = sp?.getString("id","")
        Glide.with(this)
            .load("http://school-app.example/media/photo/"+photoName)
            .error(R.drawable.admin_logo)
            .into(user_dp)
        // Points to a public external folder named after app_name, with a UserDP subfolder;
        // getPhotoFileUri and handleResultFromChooser build paths inside it.
        folderPath =Environment.getExternalStoragePublicDirectory(resources.getString(R.string.app_name)).toString() + File.separator + "UserDP"

        // The image source dialog is built once, on first tap
        val dialog by lazy { makeDialog() }
        user_dp.setOnClickListener { dialog?.show() }
    }
    /**
     * The click lambdas capture dialog before it is assigned. They can only run after create() has
     * returned, so by then dismiss() acts on the built dialog. Each button closes the dialog
     * before asking for permissions.
     */
    private fun makeDialog() : Dialog? {
        var dialog : Dialog? = null
        val builder = AlertDialog.Builder(this)
        val view = View.inflate(this, R.layout.dialog_image_selector, null)
        view.head.text ="Upload Image"
        view.camera.setOnClickListener {
            dialog?.dismiss()
            requestPermissionsAndPick(1)
        }
        view.gallery.setOnClickListener {
            dialog?.dismiss()
            requestPermissionsAndPick(2)
        }
        builder.setView(view)
        dialog = builder.create()
        return dialog
    }
    /**
     * Source 1 means camera and 2 means gallery. The same numbers are used as request codes, which
     * is how onActivityResult tells the two results apart.
     */
    private fun requestPermissionsAndPick(source:Int) {
        Dexter.withActivity(this).withPermissions(
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).withListener(object : MultiplePermissionsListener {
            override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                // Both permissions are required even for the gallery path. If either one is
                // refused, nothing is launched.
                if (report.areAllPermissionsGranted()) {
                    if(source==1)
                    startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1)
                    else {
                        intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        startActivityForResult(intent,2)
                    }

                }
                else{
                    // After a permanent denial the system will not prompt again, so the user is
                    // pointed to the app settings instead.
                    if (report.isAnyPermissionPermanentlyDenied) {
                        showShortToast(this@ActivityProfileAdmin,
                            "You have rejected permission\n"+
                                    "Please turn on permissions at [Setting] > [Apps] > [${resources.getString(
                                        R.string.app_name)
                                    }] > [Permissions]"
                        )
                    }
                    else{
                        showShortToast(this@ActivityProfileAdmin,"Unable to proceed without permission")
                    }
                }

            }

            // Continuing the token shows the system prompt again without a custom rationale.
            override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>?, token: PermissionToken?) {
                token?.continuePermissionRequest()
            }
        }).onSameThread().check()
    }
    /**
     * Creates folderPath if it is missing, then returns a file Uri for imageName inside it.
     */
    private fun getPhotoFileUri(imageName: String): Uri {
        val storageDir = File(folderPath)
        // Check if the storage directory exists, and create it if it doesn't
        if (!storageDir.exists())
            storageDir.mkdirs()
        return Uri.fromFile(File(storageDir.path + File.separator + imageName))
    }

    /**
     * Results other than RESULT_OK, such as a cancel, are ignored without a message. Any exception
     * from a cast, query or decode is caught here and shown as a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 1) {
                    if (data != null) {
                        val extra = data.extras
                        if (extra != null) {
                            // ACTION_IMAGE_CAPTURE started without EXTRA_OUTPUT returns only a
                            // small thumbnail Bitmap in the "data" extra, so that thumbnail is
                            // what gets uploaded.
                            uploadImageServer(extra.get("data") as Bitmap)
                        }
                    }
                }
                else if(requestCode ==2){
                    if(data!=null){
                        uploadGallery(data)
                    }
                    else{
                        showShortToast(this,"Unable to load image !please try again")
                    }
                }
            }
        }
        catch (e:Exception){
            e.printStackTrace()
            showLongToast(this,"Unable to load image !please try again")
        }
    }
    /**
     * Resolves the picked content Uri to a file path through the DATA column, then decodes the
     * full-size file. If the query returns null, nothing is uploaded and no message appears. The
     * use block closes the cursor.
     */
    private fun uploadGallery(data: Intent) {

            val selectedImage = data.data
            if (selectedImage != null) {
                val filePath = arrayOf(MediaStore.Images.Media.DATA)
                val cursor = contentResolver.query(selectedImage, filePath, null, null, null)
                if (cursor != null) cursor.use {
                    cursor.moveToFirst()
                    val columnIndex = cursor.getColumnIndex(filePath[0])
                    val picturePath = cursor.getString(columnIndex)
                    // decodeFile returns null for an unreadable path. Passing that null to the
                    // non-null Bitmap parameter throws, and the catch in onActivityResult reports
                    // the failure.
                    val bitmap = BitmapFactory.decodeFile(picturePath)
                    uploadImageServer(bitmap)
                }
        }
    }
    /**
     * Returns at once without internet. Otherwise it compresses to JPEG at quality 50 and encodes
     * with Base64.DEFAULT, which inserts line breaks. For example, with addedBy "7" and a time of
     * 1234 ms, the name is "7_1234.JPEG".
     */
    private fun uploadImageServer(bitmap: Bitmap) {
        if (hasInternet(this)){
            progress?.show()
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)
            val imageBytes = baos.toByteArray()
             val imageString = Base64.encodeToString(imageBytes, Base64.DEFAULT)
             // If addedBy is null, string concatenation produces a "null_" prefix.
             imageName = addedBy+"_"+Date().time+".JPEG"
             val jsonObject = JSONObject()
             jsonObject.put("id",addedBy)
             jsonObject.put("image_name",imageName)
             jsonObject.put("image",imageString)
            // The whole JSON object is sent as the single POST field "json". The response
            // callbacks do not check request code 100.
            val map = mutableMapOf<String,String>()
            map["json"] = jsonObject.toString()
            VolleyHandler.addRequestWithPostParam(this,"https://school-app.example/api_new/admin/app-admin-photo-upload.php",100,map)
        }
        else{
            showInternetUnavailable(this)
        }
    }

    /**
     * Decodes the picked image, saves a quality-50 JPEG copy under a new timestamped name in
     * folderPath, and registers that copy with the media scanner. The cursor is closed at the end
     * whenever it was opened.
     */
    private fun handleResultFromChooser(data: Intent)  {
        val selectedImage = data.data
        if (selectedImage != null) {
            val filePath = arrayOf(MediaStore.Images.Media.DATA)
            var cursor = contentResolver.query(selectedImage, filePath, null, null, null)
            if (cursor != null) {
                cursor.moveToFirst()
                val columnIndex = cursor.getColumnIndex(filePath[0])
                val picturePath = cursor.getString(columnIndex)
                var bmp = BitmapFactory.decodeFile(picturePath)
                val myDir = File(folderPath)
                imageName =addedBy+"_"+Date().time+".JPEG"
                imagePath = myDir.absolutePath + File.separator + imageName
                Glide.with(this)
                    .load(File(imagePath))
                    .error(R.drawable.teacher_logo)
                    .into(user_dp)
                if (myDir.exists() || myDir.mkdirs()) {
                    val file = File(imagePath)
                    // createNewFile returns false if the file already exists; the millisecond
                    // timestamp in the name keeps such collisions rare.
                    if (file.createNewFile()) {
                        val fout = BufferedOutputStream(FileOutputStream(file))
                        bmp.compress(Bitmap.CompressFormat.JPEG, 50, fout)
                        fout.flush()
                        fout.close()
                        galleryAddPic(imagePath)
                    } else {
                        showShortToast(this, "Unable to make image file please try again!")
                    }
                } else {
                    showShortToast(this, "Unable to access storage")
                }
            }
            cursor?.close()
        }
    }

    /**
     * Broadcasts a scan request for a single file so that gallery apps index it.
     */
    private fun galleryAddPic(path: String)  {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val f = File(path)
        val contentUri = Uri.fromFile(f)
        mediaScanIntent.data = contentUri
        sendBroadcast(mediaScanIntent)
    }

    /**
     * The progress dialog is dismissed before parsing, so a malformed reply still closes it. The
     * message is shown whatever the status. A missing status defaults to 0, which is treated as
     * failure.
     */
    override fun onLegitResponse(response: String, requestCode: Int) {
        showLog(this,response)
        if (progress?.isShowing == true) progress?.dismiss()
        try {
            val jsonObject = JSONObject(response)
            val msg = jsonObject.optString(
                "msg",
                "Unknown error occurred!"
            )
            showShortToast(this, msg)
            val status = jsonObject.optInt("status", 0)
            if (status == 1) {
                // Saving the name here lets the next onCreate load the new photo.
                sp?.edit()?.putString("photo",imageName)?.apply()
                Glide.with(this)
                    .load("http://school-app.example/media/photo/"+imageName)
                    .error(R.drawable.admin_logo)
                    .into(user_dp)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError(this)
        }
    }
    /**
     * Any network or server error gets the same generic message, and the saved photo name is left
     * unchanged.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showLog(this,error)
        if (progress?.isShowing == true) progress?.dismiss()
        showServerError(this)
    }

    /**
     * The toolbar home button acts like Back. Returning false for other items leaves them to
     * default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home->{
                onBackPressed()
                return true
            }
            else-> return false
        }
    }
}
