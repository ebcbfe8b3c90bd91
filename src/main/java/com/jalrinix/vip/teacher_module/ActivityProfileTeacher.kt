/*
 * Shows the logged-in teacher's profile from the "teacher_login" preferences and lets the teacher
 * replace the profile photo. Tapping the photo opens a camera/gallery chooser; once Dexter grants
 * camera and storage permissions, the picked image comes back through onActivityResult. It is then
 * decoded to a Bitmap, JPEG-compressed, Base64-encoded and posted through VolleyHandler, with this
 * activity as the ResponseCallback. onLegitResponse stores imageName under "photo" and reloads the
 * picture, so imageName, written just before the request, must still hold the name that was sent.
 * The progress dialog is shown before the post and dismissed in both response callbacks.
 */
package com.jalrinix.vip.teacher_module

import android.annotation.SuppressLint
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
import android.widget.TextView

import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.jalrinix.vip.R
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showLongToast
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.hasInternet

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Date

import kotlinx.android.synthetic.main.activity_profile_teacher.*

import org.json.JSONObject

class ActivityProfileTeacher : AppCompatActivity(), ResponseCallback{

    /**
     * Non-cancelable progress dialog shown while an upload is in flight; both response callbacks
     * dismiss it.
     */
    private var progress  :ProgressDialog?  =   null
    private var sp              :SharedPreferences? =   null
    /**
     * Directory under public external storage, built in onCreate and used by getPhotoFileUri and
     * handleResultFromChooser to place image files.
     */
    private var folderPath      =   ""
    /**
     * Teacher id from the "idno" preference, sent as the upload's "id" and used as the prefix of
     * generated image names; onCreate overwrites the initial "NA", with "" if the key is missing.
     */
    private var addedBy :String?    =   "NA"
    /**
     * Most recently generated file name, shaped "<id>_<current millisecond time>.JPEG", so id T12
     * gives a name starting "T12_"; onLegitResponse persists it after a successful upload.
     */
    private var imageName       =   ""
    private var imagePath       =   ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_teacher)

        ib_back.setOnClickListener {
            finish()
        }

        progress    =   ProgressDialog(this)
        progress?.isIndeterminate   =   true
        progress?.setCancelable(false)
        progress?.setMessage("Please wait...")
        progress?.setTitle("Uploading Image")

        sp  =   getSharedPreferences("teacher_login", Context.MODE_PRIVATE)
        // Every field falls back to an empty string when its key is missing; an empty photo name
        // still builds a URL, and Glide shows teacher_logo if that load fails.
        val photo = sp?.getString("photo","")
        name.text          =   sp?.getString("name","")
        mob.text        =   sp?.getString("mobile","")
        teacher_session.text=   sp?.getString("session","")
        gender.text         =   sp?.getString("sex","")
        addedBy     =   sp?.getString("idno","")

        Glide.with(this).
                load("http://portal.example/media/photo/$photo").
                error(R.drawable.teacher_logo).
                into(user_dp)

        // Resolves to <public external storage>/<app name>/UserDP; the directory is only created
        // later, on demand.
        folderPath  =   "${Environment.getExternalStoragePublicDirectory(resources.getString(R.string.app_name))}${File.separator}UserDP"

        // Lazy, so the dialog and its inflated view are built on the first tap of the photo and
        // reused for every later tap.
        val dialog  by lazy {makeDialog()}
        user_dp.setOnClickListener {
            dialog?.show()
        }
    }

    /**
     * The camera option requests code 1 and the gallery option code 2, which onActivityResult uses
     * to choose the decoding path. The click lambdas capture dialog before it is assigned, so each
     * reads the created dialog only at click time to dismiss it.
     */
    private fun makeDialog() : Dialog?{
        var dialog  :Dialog?    =   null
        val builder = AlertDialog.Builder(this)
        @SuppressLint("InflateParams")
        val view    =   View.inflate(this, R.layout.dialog_image_selector,null)
        val head    =   view.findViewById<TextView>(R.id.head)
        head.text="Upload Image"
        view.findViewById<TextView>(R.id.camera).setOnClickListener {
            dialog?.dismiss()
            requestPermissionsAndPick(1)
        }
        view.findViewById<TextView>(R.id.gallery).setOnClickListener {
            dialog?.dismiss()
            requestPermissionsAndPick(2)
        }
        builder.setView(view)
        dialog  =   builder.create()
        return dialog
    }

    /**
     * Requests CAMERA and WRITE_EXTERNAL_STORAGE together, so both must be granted even for the
     * gallery; source 1 launches camera capture and any other value the gallery picker.
     */
    private fun requestPermissionsAndPick(source :Int){

        Dexter.withActivity(this)
                .withPermissions(
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {

                        // A permanently denied permission gets directions to the system settings;
                        // an ordinary denial only gets a short toast, and the next attempt asks
                        // again.
                        if (report.areAllPermissionsGranted()){
                            //camera
                            if (source == 1){
                                startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1)
                            }else{
                                //gallery
                                intent = Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                                startActivityForResult(intent,2)
                            }

                        }else if (report.isAnyPermissionPermanentlyDenied){
                            showShortToast(this@ActivityProfileTeacher,
                                    "You have rejected permission\n" + "Please turn on permissions at [Setting] > [Apps] > ["+resources.getString(R.string.app_name)+"] > [Permissions]")
                        }else{
                            showShortToast(this@ActivityProfileTeacher,"Unable to proceed without permission")
                        }

                    }
                    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                        // Continues the request without showing a rationale, so the system
                        // permission dialog appears straight away.
                        token?.continuePermissionRequest()
                    }
                })
                .onSameThread()

                .check()

    }


    private fun getPhotoFileUri(imageName :String) :Uri{

        val dir =File(folderPath)

        if (!dir.exists()){
            dir.mkdirs()
        }

        val path    =  "${dir.path}${File.separator}$imageName"
        val myFile  =   File(path)
        return  Uri.fromFile(myFile)

    }



    /**
     * Cancelled or failed results are ignored. For code 1 the camera returns a small Bitmap in the
     * "data" extra, which is uploaded directly; for code 2 the picked content Uri is resolved to a
     * file path. Any exception, including a failed cast, ends in a toast rather than a crash.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode  == Activity.RESULT_OK){
            when(requestCode){
                1->{
                    try {
                        if (data != null){
                            val extras  =   data.extras
                            if (extras != null){
                                val bmp : Bitmap =   extras.get("data") as Bitmap
                                uploadImageServer(bmp)
                            }
                        }

                    }catch (e   :Exception){
                        e.printStackTrace()
                        showLongToast(this,"Unable to load image !please try again")
                    }
                }
                2->{

                    try {
                        if(data != null) {
                            uploadGallery(data)
                        }else{
                            showShortToast(this,"Unable to load image !please try again")
                        }
                    }catch (e   :Exception){
                        e.printStackTrace()
                        showLongToast(this,"Unable to load image !please try again")
                    }

                }
            }

        }

    }

    /**
     * Looks up the DATA column for the picked Uri, decodes the file at that path and uploads it,
     * with use closing the cursor. A null Uri or null cursor ends silently with no message.
     */
    private fun uploadGallery(data :Intent){
        if (data.data   != null){
            val filePath    =   arrayOf(MediaStore.Images.Media.DATA)
            val c   =   contentResolver.query(data.data,filePath,null,null,null)
            if (c != null) c.use {
                c.moveToFirst()
                val columnIndex =   c.getColumnIndex(filePath[0])
                val imagePath   =   c.getString(columnIndex)
                val bmp = BitmapFactory.decodeFile(imagePath)
                uploadImageServer(bmp)
            }
        }
    }

    /**
     * Resolves the picked image the same way as uploadGallery, but instead of uploading it saves
     * the image as a new JPEG at quality 50 under folderPath and registers it with the media
     * scanner. imageName and imagePath get a freshly generated name before anything is written.
     */
    private fun handleResultFromChooser(data   : Intent){
        if (data.data != null){

            val filePath    =   arrayOf(MediaStore.Images.Media.DATA)
            val c   =   contentResolver.query(data.data,filePath,null,null,null)
            if (c != null){
                c.moveToFirst()
                val columnIndex =   c.getColumnIndex(filePath[0])
                val imagePath   =   c.getString(columnIndex)
                val bmp = BitmapFactory.decodeFile(imagePath)

                val dir =File(folderPath)
                imageName   =   "${addedBy}_${Date().time}.JPEG"
                this.imagePath= "${dir.absolutePath}${File.separator}$imageName"

                Glide.with(this).
                        load(File(this.imagePath)).
                        error(R.drawable.teacher_logo).
                        into(user_dp)

                // The mkdirs result serves as the readiness flag, and an already existing
                // directory counts as ready.
                val isDirReady   :   Boolean? =   if (!dir.exists()){
                    dir.mkdirs()
                }else{
                    true
                }

                if (isDirReady   !=  null && isDirReady){

                    val file  =   File(this.imagePath)

                    // createNewFile returns false when a file with that name already exists, which
                    // leads to the error toast instead of a write.
                    if (file.createNewFile()){
                        val bos :BufferedOutputStream    =   BufferedOutputStream(FileOutputStream(file))
                        bmp.compress(Bitmap.CompressFormat.JPEG, 50, bos)
                        bos.flush()
                        bos.close()

                        //register the saved image with the media scanner
                        galleryAddPic(this.imagePath)

                    }else    {
                        showShortToast(this,"Unable to make image file please try again!")
                    }

                }else    {
                    showShortToast(this,"Unable to access storage")
                }

            }
            c?.close()
        }
    }

    /**
     * Without network it shows a message and returns before the progress dialog appears. Otherwise
     * it compresses to JPEG at quality 50 and Base64-encodes with DEFAULT flags, which insert line
     * breaks. It then sends a JSON object with id, image_name and image as the single POST
     * parameter "json". A new name is generated for every upload and kept in imageName for
     * onLegitResponse.
     */
    private fun uploadImageServer(bmp   : Bitmap){

        if (hasInternet(this)){
            progress?.show()
            val bs  =   ByteArrayOutputStream()
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, bs)
            val encodedImage   =   Base64.encodeToString(bs.toByteArray(), Base64.DEFAULT)

            imageName    =   "${addedBy}_${Date().time}.JPEG"

            val jsonObject  =   JSONObject()
            jsonObject.put("id",addedBy)
            jsonObject.put("image_name",imageName)
            jsonObject.put("image",encodedImage)
            val map :MutableMap<String,String>  =   mutableMapOf()
            map["json"] =jsonObject.toString()
            VolleyHandler.addRequestWithPostParam(this,"https://portal.example/api_new/faculty/app-faculty-photo-upload.php",100,map)

        }else{
            showInternetUnavailable(this)
        }
    }

    /**
     * Broadcasts a media scan request for the file so gallery apps can list it.
     */
    private fun galleryAddPic(path : String){
        val mediaScannerIntent  =   Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val f   =   File(path)
        val  contentUri =   Uri.fromFile(f)
        mediaScannerIntent.data =   contentUri
        sendBroadcast(mediaScannerIntent)
    }

    /**
     * Every reply dismisses the progress dialog and toasts the server's "msg". Only status 1 saves
     * imageName as the new "photo" preference and reloads the picture from the server. A missing
     * status counts as 0, and text that does not parse as JSON shows a JSON error.
     */
    override fun onLegitResponse(response: String, requestCode: Int) {
        showLog(this,response)
        if (progress?.isShowing == true){
            progress?.dismiss()
        }

        try {

            val json    =   JSONObject(response)
            val msg     =   json.optString("msg","Unknown error occurred!")
            val status  =   json.optInt("status",0)

            showShortToast(this,msg)

            if (status  ==  1){

                //image posted to server now update shared preferences
                sp?.edit()
                        ?.putString("photo",imageName)
                        ?.apply()

                Glide.with(this).
                        load("http://portal.example/media/photo/$imageName").
                        error(R.drawable.admin_logo).
                        into(user_dp)

            }

        }catch (e   : Exception){
            e.printStackTrace()
            showJSONError(this)
        }

    }

    /**
     * A network or server failure dismisses the progress dialog and shows a generic server error,
     * leaving the preferences and the displayed photo unchanged.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showLog(this,error)
        if (progress?.isShowing == true){
            progress?.dismiss()
        }
        showServerError(this)
    }
    /**
     * The toolbar home button acts like back; any other item returns false, so it is not consumed
     * here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }
}
