/*
 * Admin screen that publishes a circular to one or more chosen classes, with an optional image,
 * and can then text every student in those classes. On creation it reads session, school id and
 * user id from the "admin_login" preferences and requests the class and student lists; the class
 * picker reports ticks through onClassSelected into selectionMap. Publish sends a multipart upload
 * from a background thread; its reply (code 300) either closes the screen or sends one SMS request
 * per matching student, counted in pendingSms. A success reply that brings that count to zero
 * closes the screen. The camera or gallery result sets imagePath and imageName, which the upload
 * reads later.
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
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.jalrinix.vip.R
import com.jalrinix.vip.fragment.dialog.DialogMultiClass
import com.jalrinix.vip.model.MultiClassModel
import com.jalrinix.vip.model.StudentModel
import com.jalrinix.vip.utils.checkMultiplePermissions
import com.jalrinix.vip.utils.getByteArrayFromBitmap
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showLongToast
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import com.jalrinix.vip.utils.networking.VolleyMultipartRequest
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.android.synthetic.main.activity_add_student_notice.*
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as the Volley callback for every request it makes and as the listener for the class
 * picker's tick events.
 */
class ActivityAddStudentCircular : AppCompatActivity(), ResponseCallback, DialogMultiClass.OnClassSelected {
    var progress: ProgressDialog? = null
    var sp: SharedPreferences? = null
    /**
     * "NA" in imageName means no image is chosen; postCircular checks imageName, not imagePath, to
     * decide whether to attach a file.
     */
    var imagePath: String? = "NA"
    var imageName: String? = "NA"
    private var addedBy: String? ="NA"
    private val studentList = ArrayList<StudentModel>()
    private val classList=ArrayList<MultiClassModel>()
    private var schoolID: String? = ""
    private var session: String? = "NA"
    /**
     * Keyed by the picker position, so unticking removes exactly that row; insertion order decides
     * the order of the label and of the uploaded class array.
     */
    private val selectionMap: MutableMap<Int, String> = LinkedHashMap()
    /**
     * Number of SMS requests sent but not yet answered; raised before each send and lowered on
     * each reply or error.
     */
    private val pendingSms=AtomicInteger(0)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_student_notice)
        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text = "Add Circular"

        progress = ProgressDialog(this)
        progress!!.isIndeterminate = true
        progress!!.setCancelable(false)
        progress!!.setMessage("Please wait...")
        progress!!.setTitle("Saving Data")
        // When a key is missing, getString returns "", so the "NA" starting values of session,
        // schoolID and addedBy are replaced.
        sp = getSharedPreferences("admin_login", Context.MODE_PRIVATE)
        session = sp!!.getString("session", "")
        schoolID = sp!!.getString("school_id", "")
        addedBy = sp!!.getString("id", "")
        val classArray = resources.getStringArray(R.array.school_class).toMutableList()
        classArray.add(1, "All")
        // Built only on the first tap of add_pic; makeDialog returns a nullable Dialog, hence the
        // safe call.
        val dialog by lazy { makeDialog() }
        add_pic.setOnClickListener{ dialog?.show() }
        if(hasInternet(this)){
            // Request codes 100 and 500 route the replies in onLegitResponse(JSONObject); offline,
            // both lists stay empty, so a later SMS pass finds no students.
            VolleyHandler.addRequestWithoutPostParam(this,"http://portal.example/api_new/faculty/app-student-class.php",100,VolleyHandler.JSON_OBJECT_REQUEST)
            VolleyHandler.addRequestWithoutPostParam(this,"http://portal.example/api_new/faculty/app-student-list.php?session=$session",500,VolleyHandler.JSON_OBJECT_REQUEST)
        }
        val classDialog= DialogMultiClass()
        class_tv.setOnClickListener {
            // Each opening of the picker starts a fresh selection; the label keeps its old text
            // until the next tick event.
            selectionMap.clear()
            classDialog.show(supportFragmentManager,"da")
        }
        publish.setOnClickListener {
            if (hasInternet(this)) {
                if (selectionMap.isNotEmpty()) {
                    if (con_detail.text.isNotEmpty()) {
                        // Values keep tick order, so ticking "5" and then "3" uploads ["5","3"].
                        val classes = JSONArray()
                        for (entry in selectionMap.entries) {
                            classes.put(entry.value)
                        }
                        // The dialog stays up until a response handler dismisses it.
                        progress!!.show()
                        postCircular(con_detail.text.toString(), classes)

                    } else showShortToast(this, "Please enter content to send")
                } else showShortToast(this, "Please select class")
            } else showInternetUnavailable(this)
        }
    }

    /**
     * Reads the image bytes and builds the request on a new thread; the reply goes to
     * onLegitResponse or onErrorResponse with code 300.
     */
    private fun postCircular(detailStr: String, classes: JSONArray) {
        try {
            val runnable: () -> Unit = {
                try {
                    // Only attach an image when one was taken or picked
                    val imageByteArray = if (imageName!!.equals("NA", true)) null else getByteArrayFromBitmap(File(this.imagePath))
                    // Anonymous subclass that supplies the text fields and the optional file part.
                    val request = object : VolleyMultipartRequest(Request.Method.POST, "http://portal.example/api_new/faculty/add_circular.php",
                            Response.Listener { response ->
                                val result = String(response.data)
                                onLegitResponse(result, 300)
                            },
                            Response.ErrorListener { error -> onErrorResponse(error, 300) }
                    ) {

                        // Each !! throws if its value is null; the preference reads in onCreate
                        // give "" rather than null for missing keys.
                        override fun getParams(): Map<String, String> {
                            val params = HashMap<String, String>()
                            params["class"] = classes.toString()
                            params["detail"] = detailStr
                            params["session"] = session!!

                            params["school_id"] = schoolID!!
                            params["added_by"] = addedBy!!
                            params["type"] = "multiclass"
                            return params
                        }

                        override fun getByteData(): Map<String, DataPart>? {
                            val params = HashMap<String, DataPart>()
                            if (imageByteArray != null) {
                                // The part name and file name are fixed, whatever extension
                                // imageName has; with no image the map is returned empty.
                                params.put("pdf", DataPart("circular" + ".PNG", imageByteArray, "image/*"))
                            }
                            return params
                        }
                    }
                    // 3 * 60 * 1000 = 180000 ms per attempt, retried VolleyHandler.MAX_RETRY times
                    // with the default backoff.
                    val socketTimeout = 3 * 60 * 1000// 3 minutes
                    val policy = DefaultRetryPolicy(socketTimeout, VolleyHandler.MAX_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
                    request.retryPolicy = policy
                    VolleyHandler.getInstance(this).addToRequestQueue(request)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The runnable catches its own exceptions, so the outer try only covers creating and
            // starting the thread.
            Thread(runnable).start()
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }
    /**
     * Posts the message details as a single "json" form field; the caller passes a code above 2000
     * so replies are counted against pendingSms.
     */
    private fun sendSMS(phone:String,msg:String,requestCode:Int){
        val obj=JSONObject()
        obj.put("mobile",phone)
        obj.put("str",msg)
        obj.put("session",session)
        obj.put("page","Android/Admin/StudentCircular")
        obj.put("school_id",schoolID)
        obj.put("Added_by",addedBy)
        val hashMap= hashMapOf("json" to obj.toString())
        VolleyHandler.addRequestWithPostParam(this,"http://portal.example/api_new/app_message.php",requestCode,hashMap)
    }

    /**
     * Handles string replies: code 300 is the circular upload and any code above 2000 is an SMS
     * reply.
     */
    override fun onLegitResponse(response: String, requestCode: Int) {
        showLog(this, response)
        try {
            if(requestCode==300){
                val obj = JSONObject(response)
                if (obj.optInt("status") == 1) {
                    // SMS sending is off unless the "student_circular" flag in "sms_setting" is
                    // true.
                    val sendingSMS=getSharedPreferences("sms_setting", Context.MODE_PRIVATE).getBoolean("student_circular",false)
                    if(sendingSMS){
                        // Codes start at 2005 and rise by one per message, so three matching
                        // students use 2005, 2006 and 2007; the check below relies on this start
                        // value.
                        var smsRequestCode=2005
                        for(student in studentList ){
                            // Class names are compared ignoring case against every selected value,
                            // so "v" matches a selected "V".
                            for(className in selectionMap.values.iterator()){
                                if(student.className.equals(className,true)){
                                    // Raised before the request is queued so the count is already
                                    // correct when the reply arrives.
                                    pendingSms.incrementAndGet()
                                    // The text is read from the field again here, after the upload
                                    // succeeded.
                                    sendSMS(student.phone,con_detail.text.toString(),smsRequestCode)
                                    smsRequestCode++
                                }
                            }
                        }
                        // no student of the chosen classes, so no message reply will close the screen
                        if (smsRequestCode == 2005) {
                            if (progress != null) if (progress!!.isShowing) progress!!.dismiss()
                            showShortToast(this, obj.getString("data"))
                            finish()
                        }
                    }else{
                        if (progress != null) if (progress!!.isShowing) progress!!.dismiss()
                        showShortToast(this, obj.getString("data"))
                        finish()
                    }

                } else {
                    // A status other than 1 keeps the screen open with the server's "msg" so the
                    // user can retry.
                    if (progress != null) if (progress!!.isShowing) progress!!.dismiss()
                    showShortToast(this, obj.getString("msg"))
                }
            }else if(requestCode>2000&&pendingSms.decrementAndGet()==0){
                if (progress != null) if (progress!!.isShowing) progress!!.dismiss()
                showShortToast(this,"Data saved and message sent successfully")
                finish()
            }
        } catch (e: Exception) {
            // A malformed reply or a missing "data" or "msg" key lands here and releases the
            // progress dialog.
            e.printStackTrace()
            if (progress != null) if (progress!!.isShowing) progress!!.dismiss()
            showJSONError(this)
        }
    }

    /**
     * Handles the JSON replies for the class list (100) and the student list (500) requested in
     * onCreate.
     */
    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this, response)
        try {
            if(requestCode==100){
                if(response.optInt("status")==1){
                    classList.clear()
                    // Expects data.class to be an array of plain strings.
                    val classArray=response.getJSONObject("data").getJSONArray("class")
                    for(index in 0 until classArray.length()){
                        val className=classArray.getString(index)
                        classList.add(MultiClassModel(className))
                    }
                }else showShortToast(this,response.getString("msg"))
            }else if (requestCode==500){
                if(response.optInt("status")==1){
                    studentList.clear()
                    val studentArray=response.getJSONObject("data").getJSONArray("student")
                    for(index in 0 until studentArray.length()){
                        val student=studentArray.getJSONObject(index)
                        // Fields are passed by position; a missing key throws, and the students
                        // parsed before it stay in the list that was just cleared.
                        studentList.add(StudentModel(student.getString("idno"),student.getString("admissionno"),student.getString("name"),student.getString("fname"),student.getString("fincome"),student.getString("class"),student.getString("section"),student.getString("mobile")))
                    }
                }else showShortToast(this,response.getString("msg"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError(this)
        }
    }

    /**
     * An SMS error lowers the counter but never closes the screen; any error hides the progress
     * dialog.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        if (requestCode > 2000) pendingSms.decrementAndGet()
        if (progress != null) if (progress!!.isShowing) progress!!.dismiss()
        showServerError(this)
        showLog(this, error)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }


    /**
     * The listeners capture the local dialog variable, which is assigned before the dialog can be
     * shown, so their dismiss calls reach the built dialog.
     */
    private fun makeDialog():Dialog? {
        var dialog: Dialog? = null
        // Public external folder named after the app, with a "Student Circular" subfolder; the
        // same path is built again in getPhotoFileUri and handleResultFromChooser.
        val destDirectory = File(Environment.getExternalStoragePublicDirectory(resources.getString(R.string.app_name)).toString() + File.separator + "Student Circular")
        val builder = AlertDialog.Builder(this@ActivityAddStudentCircular)
        val view = View.inflate(this@ActivityAddStudentCircular, R.layout.dialog_image_selector, null)
        val camera = view.findViewById<TextView>(R.id.camera)
        camera.setOnClickListener {
            dialog?.dismiss()
            // If a permission is missing, nothing else happens on this tap.
            if (checkMultiplePermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The name must be set before getPhotoFileUri, which builds its path from
                // imageName; for addedBy "12" it becomes "12_<millis>.PNG".
                imageName = "${addedBy}_${Date().time}.PNG"
                imagePath = destDirectory.absolutePath + File.separator + imageName
                val fileUri: Uri = getPhotoFileUri()
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
                } else {
                    val file = File(fileUri.path)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(applicationContext, packageName + ".provider", file))
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Only launched when some app can take the picture.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivityForResult(intent, 1)

                }
            }
        }
        val gallery = view.findViewById<TextView>(R.id.gallery)
        gallery.setOnClickListener {
            dialog?.dismiss()
            if (checkMultiplePermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Inside an Activity this assignment replaces the activity's own intent before it
                // is used to launch the picker.
                intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(intent, 2)
            }
        }
        builder.setView(view)
        dialog = builder.create()
        return dialog
    }

    /**
     * Code 1 means the camera already wrote to imagePath; code 2 means a gallery pick that still
     * needs copying.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == 1) {
                    // Preview is scaled to 175 by 175.
                    Glide.with(this).load(imagePath).override(175, 175).into(img_pic)
                } else if (requestCode == 2) {
                    if (data != null) {
                        handleResultFromChooser(data)
                    } else showShortToast(this, "Unable to load image !please try again")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showLongToast(this, "Unable to load image !please try again")
            }

        }
    }

    /**
     * Looks up the file path of the picked image, decodes it, shows a preview, then saves a JPEG
     * copy at quality 50 in the app folder; imageName and imagePath point at that copy, so the
     * upload sends it.
     */
    private fun handleResultFromChooser(data: Intent) {
        val uri = data.data
        if (uri != null) {
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = contentResolver.query(uri, filePathColumn, null, null, null)
            if (cursor != null) {
                // The return value of moveToFirst is not checked, so an empty cursor fails on the
                // read below and is caught in onActivityResult.
                cursor.moveToFirst()
                val imgDecodableString = cursor.getString(cursor.getColumnIndex(filePathColumn[0]))
                val bitmap = BitmapFactory.decodeFile(imgDecodableString)
                Glide.with(this).load(bitmap).override(175, 175).into(img_pic)
                val folder = File(Environment.getExternalStoragePublicDirectory(resources.getString(R.string.app_name)).toString() + File.separator + "Student Circular")
                if (folder.exists() || folder.mkdirs()) {
                    imageName = "${addedBy}_${Date().time}.JPEG"
                    imagePath = folder.absolutePath + File.separator + imageName
                    val file = File(imagePath)
                    // createNewFile returns false if the file already exists, and the user is told
                    // to try again.
                    if (file.createNewFile()) {
                        val bos = BufferedOutputStream(FileOutputStream(file))
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos)
                        bos.flush()
                        bos.close()
                        // Tells the media scanner about the copy so it appears in gallery apps.
                        galleryAddPic(imagePath!!)

                    } else showShortToast(this, "Unable to make image file please try again!")
                } else showShortToast(this, "Unable to access storage")
            }
            // Null-safe close, reached whether or not the copy succeeded.
            cursor?.close()
        }
    }

    private fun galleryAddPic(path: String) {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val f = File(path)
        val contentUri = Uri.fromFile(f)
        mediaScanIntent.data = contentUri
        this.sendBroadcast(mediaScanIntent)
    }

    /**
     * Creates the folder if needed and returns a file URI for the current imageName, so it must be
     * called after imageName is set.
     */
    private fun getPhotoFileUri(): Uri {
        val mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(resources.getString(R.string.app_name)), "Student Circular")
        if (!mediaStorageDir.exists()) mediaStorageDir.mkdirs()
        return Uri.fromFile(File(mediaStorageDir.path + File.separator + imageName))
    }

    /**
     * Adds or removes the ticked row, then rebuilds the label; ticking position 2 ("5") and then
     * position 0 ("3") shows "Class: 5,3".
     */
    override fun onClassSelected(pos: Int, str: String, isChecked: Boolean) {
        if(isChecked)
            selectionMap[pos]=str
        else
            selectionMap.remove(pos)

        // i marks the first entry, so commas go only between values.
        var i=0
        val builder=StringBuilder("Class: ")
        for(entry in selectionMap.entries){
            if(i==0) {
                builder.append(entry.value)
                i++
            }else builder.append(",").append(entry.value)
        }
        class_tv.text =builder.toString()
    }

}
