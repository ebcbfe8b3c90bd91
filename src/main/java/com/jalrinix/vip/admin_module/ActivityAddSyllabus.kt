/*
 * Lets an admin pick a class and optional section, attach one photo from the camera or gallery,
 * and post it with the session and school id as a syllabus entry. onCreate reads the admin_login
 * preferences and requests the class and section lists (request code 100); the JSONObject reply
 * fills the spinner and the section grid. The image dialog starts the camera (result code 1) or
 * the gallery (result code 2), and onActivityResult records imagePath and imageName and sets
 * isImageAdded. The upload button re-encodes that file as Base64 JPEG and posts it under request
 * code 200, whose String reply shows the message and closes the screen on status 1. Every response
 * and error callback dismisses the progress dialog if it is showing.
 */
package com.jalrinix.vip.admin_module

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.util.Base64
import android.view.MenuItem
import android.view.View
import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.spinner.BookTypeSpinnerAdapter
import com.jalrinix.vip.teacher_module.adapter.recycler.SectionAdapter
import com.jalrinix.vip.utils.checkMultiplePermissions
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showLongToast
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Date
import kotlinx.android.synthetic.main.activity_add_timetable.*
import kotlinx.android.synthetic.main.dialog_image_selector.view.*
import org.json.JSONArray
import org.json.JSONObject

class ActivityAddSyllabus: AppCompatActivity(),ResponseCallback{
    /**
     * Created in onCreate and shown only just before the upload post; callbacks dismiss it only
     * when it is showing, so the class-list reply, which never shows it, does nothing here.
     */
    private var progress:ProgressDialog?=null
    /**
     * Stays empty until a section cell is tapped, so an upload with no tap, or with no sections
     * returned, sends an empty section.
     */
    private var section:String=""

    /**
     * JSON array replies fall through to the default handling; neither request here is handled as
     * an array.
     */
    override fun onLegitResponse(response: JSONArray, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_timetable)
        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text="Add Syllabus"

        progress= ProgressDialog(this)
        progress?.isIndeterminate=true
        progress?.setCancelable(false)
        progress?.setMessage("Please wait...")
        progress?.setTitle("Saving Data")

        // Missing keys yield the "" defaults; addedBy later prefixes every image file name.
        val adminPref=getSharedPreferences("admin_login",Context.MODE_PRIVATE)
        val session=adminPref?.getString("session","")
        val schoolId=adminPref?.getString("school_id","")
        addedBy=adminPref?.getString("id","")
        grid_rec.setHasFixedSize(true)
        grid_rec.layoutManager= GridLayoutManager(this@ActivityAddSyllabus,4)
        // Without internet no adapter is set, so the spinner reports no selection (-1) and the
        // upload check below always asks for a class.
        if (hasInternet()) VolleyHandler.addRequestWithoutPostParam(this,  "http://api.syllabus.example/api_new/faculty/app-student-class.php",100,VolleyHandler.JSON_OBJECT_REQUEST)
        // The lazy delegate builds the dialog on the first tap and reuses that same instance
        // afterwards.
        val dialog:Dialog? by lazy { makeDialog() }
        add_pic.setOnClickListener(){
            dialog?.show()
        }
        upload.setOnClickListener(){
            if (hasInternet()){
                if (class_spinner.selectedItemPosition>0){
                    if (isImageAdded){
                        val syllabusObj=JSONObject()
                        // Reads whatever file imagePath names: the camera's output file or the
                        // gallery copy. It is then recompressed at JPEG quality 50.
                        val bitmap=BitmapFactory.decodeFile(imagePath)
                        val baos=ByteArrayOutputStream()
                        bitmap.compress(Bitmap.CompressFormat.JPEG,50,baos)
                        // Base64.DEFAULT wraps the output with line breaks; the server receives it
                        // inside the "json" string field.
                        val encodedImages=Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT)
                        syllabusObj.put("class",class_spinner.selectedItem.toString())
                        syllabusObj.put("section",section)
                        syllabusObj.put("session",session)
                        syllabusObj.put("school_id",schoolId)
                        syllabusObj.put("image_name",imageName)
                        syllabusObj.put("image",encodedImages)
                        progress?.show()
                        // The reply arrives in onLegitResponse(String), which does not check the
                        // request code.
                        VolleyHandler.addRequestWithPostParam(this,"https://api.syllabus.example/api_new/admin/app-syllabus-insert.php",200, mutableMapOf("json" to syllabusObj.toString()))
                    }else showShortToast("Please add image to upload")
                }else showShortToast("Please select class")

            }else showInternetUnavailable()
        }
    }

    /**
     * Handles the upload reply: status 1 closes the screen, any other status keeps it open for a
     * retry. A missing msg falls back to the default text, and unparseable text shows the JSON
     * error.
     */
    override fun onLegitResponse(response: String, requestCode: Int) {
        showLog(response)
        if (progress?.isShowing?:false)
            progress?.dismiss()
        try {
            val res=JSONObject(response)
            val msg=res.optString("msg","Unknown error occurred!")
            showShortToast(msg)
            if (res.optInt("status")==1) finish()
        }catch (e:java.lang.Exception){
            e.printStackTrace()
            showJSONError()
        }
    }

    /**
     * Only a status-1 reply to request 100 is acted on. On any other status, getString throws if
     * msg is absent, and the catch shows the JSON error.
     */
    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(response)
        if (progress?.isShowing?:false)
            progress?.dismiss()
        try {
            if (response.optInt("status") == 1) {
                if (requestCode == 100) {
                    val classList:ArrayList<String> = arrayListOf()
                    val sectionList:ArrayList<String>  = arrayListOf()
                    // getJSONObject and getJSONArray throw on missing keys, so a malformed reply
                    // leaves the spinner without an adapter.
                    val dataObj:JSONObject=response.getJSONObject("data")
                    val classArr=dataObj.getJSONArray("class")
                    val sectionArr=dataObj.getJSONArray("section")
                    for (i in 0 until classArr.length()){
                        classList.add(classArr.getString(i))
                    }
                    for (j in 0 until sectionArr.length())
                        sectionList.add(sectionArr.getString(j))
                    // Added after the server items so index 0 is always the prompt; for example,
                    // ["1","2"] becomes ["Please select class","1","2"], and choosing "2" gives
                    // position 2.
                    classList.add(0,"Please select class")
                    class_spinner.adapter= BookTypeSpinnerAdapter(this@ActivityAddSyllabus,classList.toTypedArray())
                    // With no sections the label and grid are hidden and section stays "".
                    if (sectionList.isEmpty()) {
                        section_text.visibility= View.GONE
                        grid_rec.visibility= View.GONE
                    }else{
                        section_text.visibility= View.VISIBLE
                        grid_rec.visibility= View.VISIBLE
                        val sectionAdapter= SectionAdapter(sectionList)
                        sectionAdapter.setOnItemTapListener(object : SectionAdapter.OnItemTapListener{
                            override fun onTap(sectionName: String) {
                                section=sectionName
                            }
                        })
                        grid_rec.adapter=sectionAdapter
                    }
                }

            } else {
                val errorMsg=response.getString("msg")
                showShortToast(errorMsg)
            }
        }catch (e:Exception){
            e.printStackTrace()
            showJSONError()
        }
    }

    /**
     * Covers network failures of both the class-list load and the upload.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showLog(error)
        if (progress?.isShowing?:false)
            progress?.dismiss()
        showServerError()
    }

    /**
     * Must run after imageName is set, or it points to a file named "NA". It creates the folder
     * when missing but does not check whether mkdirs succeeded.
     */
    private fun getPhotoFileUri(): Uri {
        val mediaStorageDir = File(
                Environment.getExternalStoragePublicDirectory(
                        resources.getString(R.string.app_name)
                ), "Syllabus"
        )
        if (!mediaStorageDir.exists()) mediaStorageDir.mkdirs()
        return Uri.fromFile(File(mediaStorageDir.path + File.separator + imageName))
    }
    /**
     * Builds one dialog with camera and gallery buttons. The listeners reach the dialog through
     * the captured variable, which is assigned before any tap can happen.
     */
    private fun makeDialog(): Dialog? {

        val targetDir = File(

                Environment.getExternalStoragePublicDirectory(resources.getString(R.string.app_name))
                        .toString() + File.separator + "Syllabus"
        )

        var dialog: Dialog? = null

        val builder = AlertDialog.Builder(this)

        val selectorView = View.inflate(this@ActivityAddSyllabus, R.layout.dialog_image_selector, null)

        selectorView.camera.setOnClickListener {

            dialog?.dismiss()

            if (checkMultiplePermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                // For example, addedBy "7" and time 123456 give "7_123456.PNG". The camera app
                // writes whatever format it uses; the upload recompresses the file to JPEG anyway.
                imageName = addedBy + "_" + Date().time + ".PNG"

                // Matches the file getPhotoFileUri builds, since both use the same folder and
                // imageName, so the later preview and upload read the camera's output.
                imagePath = targetDir.absolutePath + File.separator + imageName

                val photoUri = getPhotoFileUri()

                // Before N a raw file Uri is passed. From N onwards, exposing a file Uri to
                // another app throws, so a FileProvider content Uri with authority packageName +
                // ".provider" is used instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)

                } else {

                    val photoFile = File(photoUri.path)

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                            applicationContext, packageName + ".provider", photoFile
                    ))

                }

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                // When no app can capture, nothing is launched and the image state is left as it
                // was.
                if (intent.resolveActivity(packageManager) != null) {

                    // Reset before launching so a cancelled capture leaves the upload blocked.
                    isImageAdded = false

                    startActivityForResult(intent, 1)  //requestCode of camera
                }
            }
        }

        selectorView.gallery.setOnClickListener {

            dialog?.dismiss()

            if (checkMultiplePermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Same reset as for the camera, so only a completed pick re-enables the upload.
                isImageAdded = false

                intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

                startActivityForResult(intent, 2)    //requestCode of gallery
            }
        }

        builder.setView(selectorView)

        dialog = builder.create()

        return dialog
    }  //for selecting image

    private var isImageAdded=false
    private var imagePath="NA"
    private var imageName="NA"
    private var addedBy:String?="NA"

    /**
     * Non-OK results, such as a cancel, are ignored, so isImageAdded keeps the false value set
     * before launch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {

            when (requestCode) {

                1 -> {                 //for camera

                    try {

                        // No intent data is needed because the camera wrote to imagePath. The flag
                        // is set first, so it stays true even if the preview load throws.
                        isImageAdded = true

                        Glide.with(this).load(imagePath).override(175, 175).into(img_pic)    //load

                    } catch (e: Exception) {

                        e.printStackTrace()

                        showLongToast("Unable to load image !please try again")
                    }

                }

                2 -> {  //for gallery

                    try {
                        // The gallery result must carry the picked image's content Uri, which is
                        // read in handleResultFromChooser.
                        if (data != null) {

                            handleResultFromChooser(data)
                        } else showShortToast("Unable to load image !please try again")

                    } catch (e: Exception) {

                        e.printStackTrace()

                        showLongToast("Unable to load image !please try again")
                    }

                }
            }
        }
    }

    /**
     * Resolves the picked content Uri to a file path through the DATA column, decodes and previews
     * it, then writes a quality-50 JPEG copy into the Syllabus folder and points imagePath at that
     * copy.
     */
    private fun handleResultFromChooser(intentData: Intent) {

        val uri = intentData.data   //getting selected image uri

        if (uri != null) {

            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)   //columns to get from db table

            val cursor = contentResolver.query(uri, filePathColumn, null, null, null)//extracting column using resolver

            if (cursor != null) cursor.use {      //the cursor is closed also when the copy fails

                cursor.moveToFirst()      //data extracted from 1st index

                val columnIndex = cursor.getColumnIndex(filePathColumn[0])   //storing index of data

                val bitmap = BitmapFactory.decodeFile(cursor.getString(columnIndex))   //searching img in storage and decoding

                Glide.with(this@ActivityAddSyllabus).load(bitmap).override(175, 175).into(img_pic)    //load

                val desDir = File(   //setting destination directory

                        Environment.getExternalStoragePublicDirectory(resources.getString(R.string.app_name)).toString() + File.separator + "Syllabus"
                )

                // If the folder can neither be found nor created, only a toast is shown and
                // imagePath and isImageAdded keep their earlier values.
                if (desDir.exists() || desDir.mkdirs()) {
                    imageName = addedBy + "_" + Date().time + ".JPEG"
                    imagePath = desDir.absolutePath + File.separator + imageName

                    val dest = File(imagePath)

                    // createNewFile returns false if the file already exists; the millisecond
                    // timestamp in the name keeps such clashes unlikely.
                    if (dest.createNewFile()) {

                        BufferedOutputStream(FileOutputStream(dest)).use { out ->      //buffering

                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out)

                            out.flush()

                        }

                        // Set only after the copy is written, so the upload decodes the new JPEG
                        // rather than the gallery original.
                        isImageAdded = true

                        // Announces the new copy to the media scanner.
                        galleryAddPic(imagePath)

                    } else {

                        showShortToast("Unable to make image file please try again!")

                    }

                } else

                    showShortToast("Unable to access storage")

            }

        }

    } //for when image selected


    /**
     * Broadcasts a scan request for the file Uri so gallery apps index the saved image.
     */
    private fun galleryAddPic(photoPath: String?) {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val f = File(photoPath)
        val contentUri = Uri.fromFile(f)
        mediaScanIntent.data = contentUri
        sendBroadcast(mediaScanIntent)
    }


    /**
     * The toolbar up arrow behaves like Back; every other item returns false, leaving it unhandled
     * here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return false
    }





}
