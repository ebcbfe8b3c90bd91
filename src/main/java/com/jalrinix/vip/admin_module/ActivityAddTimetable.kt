/*
 * Lets an admin choose a class and section, attach a timetable image from the camera or the
 * gallery, and upload it to the server. On creation it requests the class and section lists
 * (request code 100), which fill the class spinner and a four-column section grid; the upload
 * button posts the data with request code 200. The picker flows and onActivityResult set
 * imagePath, imageName and isImageAdded, and the upload click reads them, so an image must be
 * captured or copied before uploading. Each picker resets isImageAdded to false before launching,
 * and only a successful result sets it back to true.
 */
package com.jalrinix.vip.admin_module

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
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
import android.widget.Spinner
import android.widget.TextView
import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.spinner.BookTypeSpinnerAdapter
import com.jalrinix.vip.teacher_module.adapter.recycler.SectionAdapter
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.checkMultiplePermissions
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showLongToast
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import kotlinx.android.synthetic.main.activity_add_timetable.*
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Date

class ActivityAddTimetable: AppCompatActivity(), ResponseCallback {

    /**
     * Shown only just before the upload request; every response and error callback dismisses it if
     * it is showing.
     */
    private var progress:ProgressDialog?=null
    /**
     * Set by tapping a section tile; it stays an empty string if the server sends no sections or
     * none is tapped, and the upload sends whatever value it holds.
     */
    private var section = ""
    /**
     * Gates the upload: true only after a camera result returns OK or a gallery image has been
     * written to disk.
     */
    private var isImageAdded = false
    /**
     * Holds "NA" until a picker sets the absolute path of the file that the upload re-reads and
     * encodes.
     */
    private var imagePath = "NA"
    private var imageName = "NA"
    /**
     * Read from the "id" preference and used as the file-name prefix, so id "12" at time 1234
     * gives "12_1234.JPEG".
     */
    private var addedBy:String? = "NA"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_timetable)

        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        findViewById<TextView>(R.id.app_title).text = "Add Timetable"

        progress = ProgressDialog(this)
        progress?.isIndeterminate = true
        progress?.setCancelable(false)
        progress?.setMessage("Please wait...")
        progress?.setTitle("Saving Data")

        // The session, school id and user id come from the admin login preferences; each falls
        // back to "" when the key is missing.
        val prefs = getSharedPreferences("admin_login", Context.MODE_PRIVATE)

        val session = prefs?.getString("session","")
        val schoolId = prefs?.getString("school_id","")
        addedBy = prefs?.getString("id","")

        grid_rec.setHasFixedSize(true)
        grid_rec.layoutManager = GridLayoutManager(this,4)

        // The class list is requested only if the device is online at creation; nothing here
        // retries it later.
        if (hasInternet(this@ActivityAddTimetable)){
            VolleyHandler.addRequestWithoutPostParam(this@ActivityAddTimetable,"http://api.school-portal.example/api_new/faculty/app-student-class.php",100,VolleyHandler.JSON_OBJECT_REQUEST)
        }

        // The chooser dialog is built on the first tap of add_pic and then reused for later taps.
        val dialog by lazy {
            makeDialog()
        }

        add_pic.setOnClickListener {
            dialog?.show()
        }

        upload.setOnClickListener {
            if (hasInternet(this@ActivityAddTimetable)){
                val clazzSpinner = findViewById<Spinner>(R.id.class_spinner)

                // Position 0 is the "Please select class" placeholder that the class-list response
                // inserts, so it counts as no selection.
                if (clazzSpinner.selectedItemPosition == 0){
                    showShortToast(this@ActivityAddTimetable,"Please select class")
                }else {
                    if (isImageAdded){
                        val jsonObject = JSONObject()
                        // The saved file is decoded again and recompressed as JPEG at quality 50;
                        // Base64.DEFAULT output contains line breaks.
                        val bitmap = BitmapFactory.decodeFile(imagePath)
                        val byteArrayImage = ByteArrayOutputStream()
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayImage)
                        val base64Image = Base64.encodeToString(byteArrayImage.toByteArray(), Base64.DEFAULT)

                        jsonObject.put("class",clazzSpinner.selectedItem.toString())
                        jsonObject.put("section",section)
                        jsonObject.put("session",session)
                        jsonObject.put("school_id",schoolId)
                        jsonObject.put("image_name",imageName)
                        jsonObject.put("image",base64Image)

                        progress?.show()

                        // The whole payload travels as one form field named "json" holding the
                        // serialized object.
                        VolleyHandler.addRequestWithPostParam(this@ActivityAddTimetable,"https://api.school-portal.example/api_new/admin/app-time-table.php",200,mutableMapOf("json" to jsonObject.toString()))
                    }else {
                        showShortToast(this@ActivityAddTimetable,"Please add image to upload")
                    }
                }

            }else {
                showInternetUnavailable(this@ActivityAddTimetable)
            }
        }

    }

    /**
     * Handles a plain-text reply: it shows "msg" (or "Unknown error occurred!" if absent) and
     * closes the screen when status is 1; unparsable text shows the JSON error instead.
     */
    override fun onLegitResponse(response: String, requestCode: Int) {
        showLog(this,response)
        if (progress != null && progress!!.isShowing) {
            progress!!.dismiss()
        }
        try {
            val jsonObject = JSONObject(response)
            val message = jsonObject.optString("msg","Unknown error occurred!")
            showShortToast(this,message)
            if (jsonObject.optInt("status") == 1) {
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError(this)
        }
    }

    /**
     * Array replies are not handled here and go to the interface's own implementation.
     */
    override fun onLegitResponse(response: JSONArray, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this,response)
        if (progress != null && progress!!.isShowing) {
            progress!!.dismiss()
        }
        try {
            // Only request code 100 has a branch, so a status-1 object for any other code just
            // dismisses the progress dialog.
            if (response.optInt("status") == 1) {
                when(requestCode) {
                    // class and section lists for the pickers
                    100 -> {
                        val clazzData = ArrayList<String>()
                        val sectionData = ArrayList<String>()

                        val dataObject = response.getJSONObject("data")
                        val clazz = dataObject.getJSONArray("class")
                        // This local list shadows the section field, which is why the tap listener
                        // below writes through this@ActivityAddTimetable.
                        val section = dataObject.getJSONArray("section")
                        run {
                            var i = 0
                            while (i < clazz.length()) {
                                clazzData.add(clazz.getString(i))
                                i++
                            }
                        }

                        run {
                            var i = 0
                            while (i < section.length()) {
                                sectionData.add(section.getString(i))
                                i++
                            }
                        }

                        // Inserted after the server classes so index 0 is always the prompt that
                        // the upload check rejects.
                        clazzData.add(0,"Please select class")

                        class_spinner.adapter = BookTypeSpinnerAdapter(this,clazzData.toTypedArray())

                        // With no sections the grid is hidden and section stays "", which is then
                        // sent with the upload.
                        if (sectionData.isEmpty()){
                            section_text.visibility = View.GONE
                            grid_rec.visibility = View.GONE
                        } else {
                            section_text.visibility = View.VISIBLE
                            grid_rec.visibility = View.VISIBLE
                            val adapter = SectionAdapter(sectionData)
                            adapter.setOnItemTapListener(object :SectionAdapter.OnItemTapListener{
                                override fun onTap(sectionName: String) {
                                    this@ActivityAddTimetable.section = sectionName
                                }
                            })

                            grid_rec.adapter = adapter
                        }
                    }
                }
            } else {
                // getString throws if "msg" is missing; the catch below turns that into the JSON
                // error message.
                val msg = response.getString("msg")
                showShortToast(this,msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError(this)
        }
    }

    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showLog(this,error)
        if (progress != null && progress!!.isShowing) {
            progress!!.dismiss()
        }
        showServerError(this)
    }

    /**
     * Recomputed on each access: it creates the Timetable folder inside the public external
     * directory named after the app, then points at imageName, so imageName must be set first.
     */
    private val photoFileUri: Uri
        get() {
            val mediaStorageDirectory = File(Environment.getExternalStoragePublicDirectory(resources.getString(R.string.app_name)), "Timetable")
            if (!mediaStorageDirectory.exists()) {
                mediaStorageDirectory.mkdirs()
            }
            return Uri.fromFile(File(mediaStorageDirectory.path + File.separator + imageName))
        }

    /**
     * Builds the camera/gallery chooser. The click listeners capture the dialog variable, which is
     * only assigned at the end, so dismiss works because clicks happen after creation.
     */
    private fun makeDialog(): Dialog? {
        val dir = File(Environment.getExternalStoragePublicDirectory(resources.getString(R.string.app_name)).toString() + File.separator + "Timetable")
        var dialog: Dialog? = null
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        val viewInflated: View = View.inflate(this, R.layout.dialog_image_selector, null)
        viewInflated.findViewById<TextView>(R.id.camera).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog?.dismiss()
                // Continues only when the helper reports both camera and storage permissions; the
                // gallery option checks the same pair.
                if (checkMultiplePermissions(this@ActivityAddTimetable,Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    // The name and path are set before photoFileUri is read, because the getter
                    // builds the file from imageName.
                    imageName = addedBy + "_" + Date().time + ".PNG"
                    imagePath = dir.absolutePath + File.separator + imageName
                    val fileUri: Uri = photoFileUri
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
                    } else {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(applicationContext, packageName + ".provider", File(fileUri.path)))
                    }
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // The camera is launched only if some app can handle the capture intent;
                    // resetting the flag first means a cancelled capture leaves uploads blocked.
                    if (takePictureIntent.resolveActivity(packageManager) != null) {
                        isImageAdded = false
                        startActivityForResult(takePictureIntent, 1)
                    }
                }
            }
        })

        viewInflated.findViewById<TextView>(R.id.gallery).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog?.dismiss()
                if (checkMultiplePermissions(this@ActivityAddTimetable,Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    isImageAdded = false
                    // This assignment replaces the activity's own intent property with the picker
                    // intent.
                    intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    startActivityForResult(intent, 2)
                }
            }
        })
        builder.setView(viewInflated)
        dialog = builder.create()
        return dialog
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so isImageAdded stays false from the reset made
        // when the picker started.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                try {
                    // The camera app is expected to have written the photo to imagePath through
                    // EXTRA_OUTPUT, so that path is marked ready and previewed at 175x175.
                    isImageAdded = true

                    Glide.with(this)
                            .load(imagePath).override(175, 175).into(img_pic)
                } catch (e: Exception) {
                    e.printStackTrace()
                    showLongToast(this,"Unable to load image !please try again")
                }
            } else if (requestCode == 2){

                    try {
                        if (data != null) {
                            // The picked content URI is resolved and copied by
                            // handleResultFromChooser; a missing data intent only shows a toast.
                            handleResultFromChooser(data)
                        } else {
                            showShortToast(this, "Unable to load image !please try again")
                        }
                    } catch (e: Exception){
                        e.printStackTrace()
                        showLongToast(this,"Unable to load image !please try again")
                    }



            }
        }
    }

    // Copies the picked gallery image into the app's Timetable folder as a compressed JPEG.
    private fun handleResultFromChooser(data: Intent) {
        val selectedImageUri = data.data
        if (null != selectedImageUri) {
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            // Looks up the file-system path through the DATA column; if the query returns null,
            // nothing happens and the flag stays false.
            val cursor: Cursor? = contentResolver.query(selectedImageUri, filePathColumn, null, null, null)
            if (cursor != null) cursor.use {
                cursor.moveToFirst()
                val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                val picturePath = cursor.getString(columnIndex)
                val bitmap = BitmapFactory.decodeFile(picturePath)
                Glide.with(this)
                        .load(bitmap)
                        .override(175, 175)
                        .into(img_pic)

                val directory = File(Environment.getExternalStoragePublicDirectory(resources.getString(R.string.app_name)).toString() + File.separator + "Timetable")
                // Continues if the Timetable folder already exists or can be created; otherwise it
                // reports a storage error.
                if (directory.exists() || directory.mkdirs()) {
                    // Each pick gets a fresh timestamped ".JPEG" name, so repeated picks never
                    // overwrite an earlier copy.
                    imageName = addedBy + "_" + Date().time + ".JPEG"
                    imagePath = directory.absolutePath + File.separator + imageName
                    val pictureFile = File(imagePath)
                    // createNewFile returns false if the file already exists, which is reported
                    // instead of writing.
                    if (pictureFile.createNewFile()) {
                        BufferedOutputStream(FileOutputStream(pictureFile)).use { bufferedOutputStream ->
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bufferedOutputStream)
                            bufferedOutputStream.flush()
                        }
                        // The flag is set only after the compressed copy has been written and
                        // flushed, so the upload always re-reads a finished file.
                        isImageAdded = true
                        galleryAddPic(imagePath)
                    } else {
                        showShortToast(this@ActivityAddTimetable,"Unable to make image file please try again!")
                    }
                } else {
                    showShortToast(this@ActivityAddTimetable, "Unable to access storage")
                }
            }
        }
    }

    /**
     * Broadcasts a media-scanner request for the new file so that gallery apps can list it.
     */
    private fun galleryAddPic(path: String) {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val f = File(path)
        val contentUri = Uri.fromFile(f)
        mediaScanIntent.data = contentUri
        sendBroadcast(mediaScanIntent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like the back button; any other menu item is reported as
        // unhandled.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }
}
