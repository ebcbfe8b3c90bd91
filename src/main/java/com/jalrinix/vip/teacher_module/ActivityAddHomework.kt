/*
 * Lets a teacher pick a class, an optional section and a subject, type homework details, attach a
 * camera or gallery picture, and submit it; afterwards it may text the matching students. onCreate
 * queues JSON requests through VolleyHandler, and every answer returns to the onLegitResponse and
 * onErrorResponse overloads, routed by request code. Code 100 fills the class spinner and section
 * grid, 200 fills subjectList, 2500 sets isSMSAllowed, 500 brings the student list, and codes from
 * 5000 are SMS replies. Submitting hands a JSONObject and this activity to ImageEncodeTask on a
 * background thread. Code-300 replies either close the screen or lead to the student-list fetch
 * and the SMS fan-out, where pendingSms counts replies until the activity finishes.
 */
package com.jalrinix.vip.teacher_module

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
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.spinner.BookTypeSpinnerAdapter
import com.jalrinix.vip.model.SubjectModel
import com.jalrinix.vip.teacher_module.adapter.recycler.SectionAdapter
import com.jalrinix.vip.teacher_module.adapter.spinner.SubjectSpinnerAdapter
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
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.android.synthetic.main.activity_add_homework.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves as the click listener for the section chips and as the ResponseCallback for every request
 * it queues, so one instance receives all replies and tells them apart only by request code.
 */
class ActivityAddHomework : AppCompatActivity(), View.OnClickListener, ResponseCallback {
    /**
     * Set up in onCreate as a non-cancellable, indeterminate dialog; the string-reply and error
     * callbacks dismiss it only when it is showing.
     */
    var progress: ProgressDialog?=null
    /**
     * Maps each chip view id to a selected flag; because onClick is registered only on these four
     * chips, each tap leaves exactly one entry true.
     */
    private val sectionMap = mutableMapOf(R.id.sect_a to false, R.id.sect_na to false, R.id.sect_b to false, R.id.sect_c to false)
    /**
     * Name from the last tap in the section grid; it stays empty when nothing is tapped, is sent
     * that way, and in the SMS step then matches students of every section.
     */
    private var section = ""
    /**
     * Becomes 1 only from the code-2500 reply; while it is 0, a student-list reply just closes the
     * screen without texting anyone.
     */
    private var isSMSAllowed =0
    /**
     * Holds every subject from the code-200 reply, across all classes; the class spinner listener
     * filters it by class name.
     */
    private val subjectList = ArrayList<SubjectModel>()
    /**
     * Full path of the chosen picture, set by the camera and gallery paths; it stays NA until a
     * picture is picked.
     */
    var imagePath = "NA"
    /**
     * Bare file name, built as addedBy, an underscore, the current time in milliseconds and an
     * extension, e.g. T12_1700000000000.PNG.
     */
    var imageName = "NA"
    private var addedBy = "NA"
    /**
     * Number of SMS requests still unanswered; it is incremented before each send and decremented
     * by both the success and the error callbacks, and reaching 0 closes the screen.
     */
    private val pendingSms= AtomicInteger(0)
    /**
     * Read from the teacher_login preferences in onCreate; empty when the key is missing, and sent
     * in both the homework and the SMS payloads.
     */
    var session: String? =""
    var schoolID: String? =""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_homework)
        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text = "Assign Homework"
        progress = ProgressDialog(this)
        progress!!.isIndeterminate = true
        progress!!.setCancelable(false)
        progress!!.setMessage("Please wait...")
        progress!!.setTitle("Saving Data")
        // Four columns for the section chips supplied by the code-100 reply.
        grid_rec.setHasFixedSize(true)
        grid_rec.layoutManager = GridLayoutManager(this, 4)
        sect_na.setOnClickListener(this)
        sect_a.setOnClickListener(this)
        sect_b.setOnClickListener(this)
        sect_c.setOnClickListener(this)
        // The subject spinner starts with only the placeholder at position 0, so position 0 always
        // means no subject chosen.
        class_spinner2.adapter = SubjectSpinnerAdapter(this, arrayListOf(SubjectModel("0", "", "Please select subject")))
        class_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the class placeholder, so choosing it leaves the subject spinner
                // unchanged.
                if (position != 0 && view != null) {
                    // The class name comes from the selected row's text and is matched
                    // case-insensitively against each subject's className; picking "v" matches
                    // subjects stored for class "V".
                    val className = (view as? TextView)?.text.toString()
                    val filteredList = ArrayList<SubjectModel>()
                    for (element in subjectList) {
                        if (element.className.equals(className, true)) {
                            filteredList.add(element)
                        }
                    }
                    val newList = filteredList.toMutableList()
                    // The placeholder is put back at index 0 so the submit check's
                    // selectedItemPosition > 0 still means a real subject.
                    newList.add(0, SubjectModel("0", "", "Please select subject"))
                    // With no match, for example when the code-200 reply has not arrived yet, the
                    // spinner shows only the placeholder.
                    if (filteredList.isNotEmpty()) {
                        class_spinner2.adapter = SubjectSpinnerAdapter(this@ActivityAddHomework, newList)
                    } else {
                        class_spinner2.adapter = SubjectSpinnerAdapter(this@ActivityAddHomework, arrayListOf(SubjectModel("0", "", "Please select subject")))
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                /*  Nothing to do now   */
            }

        }
        // The picker dialog is built on the first tap and reused afterwards; lazy holds
        // makeDialog's nullable result.
        val dialog = lazy { makeDialog() }
        add_pic.setOnClickListener {
            // The dialog opens only when checkMultiplePermissions returns true for both camera and
            // storage permissions.
            checkMultiplePermissions(this@ActivityAddHomework, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).also {
                if (it) {
                    dialog.value?.show()
                }
            }
        }
        // Class/section (100) and subject (200) lists are fetched only with a connection; without
        // one, both spinners keep just their placeholders.
        if (hasInternet(this@ActivityAddHomework)) {
            VolleyHandler.addRequestWithoutPostParam(this@ActivityAddHomework, "http://school-portal.example/api_new/faculty/app-student-class.php", 100, VolleyHandler.JSON_OBJECT_REQUEST)
            VolleyHandler.addRequestWithoutPostParam(this@ActivityAddHomework, "http://school-portal.example/api_new/faculty/app-subject_assignment.php", 200, VolleyHandler.JSON_OBJECT_REQUEST)
        }
        // addedBy also prefixes image file names and goes into every payload, so it is read here,
        // before any button can be tapped.
        val sharedLoginPrefs = getSharedPreferences("teacher_login", Context.MODE_PRIVATE)
        session = sharedLoginPrefs.getString("session", "")
        schoolID = sharedLoginPrefs.getString("school_id", "")
        addedBy = sharedLoginPrefs.getString("idno", "")
        // Checks run in order: connection, class, subject, then non-empty detail; the first
        // failing check shows its own toast and nothing is sent.
        assign_homework.setOnClickListener {
            if (hasInternet(this@ActivityAddHomework)) {
                val detail = et_detail.text.toString()
                if (class_spinner.selectedItemPosition > 0) {
                    if (class_spinner2.selectedItemPosition > 0) {
                        if (detail.isEmpty())
                        {
                            showShortToast(this@ActivityAddHomework, "Please enter content details")}
                        else
                        {
                            val className = class_spinner.selectedItem.toString()
                            val subject = (class_spinner2.selectedItem as? SubjectModel)?.subject
                            val url = "http://school-portal.example/api_new/faculty/app-homework-assign.php?classname=$className&section=${section}&subjectname=$subject&detail=$detail&session=$session&school_id=$schoolID&Added_by=$addedBy&name=image_name_here.png"
                            // Seven fields make up the payload; section is empty when no grid item
                            // was tapped, and subject is null when the selected item is not a
                            // SubjectModel.
                            val jsonobj = JSONObject()
                            jsonobj.put("classname", className)
                            jsonobj.put("section", section)
                            jsonobj.put("subjectname", subject)
                            jsonobj.put("detail", detail)
                            jsonobj.put("session", session)
                            jsonobj.put("school_id", schoolID)
                            jsonobj.put("Added_by", addedBy)
                            submitWithImage(jsonobj)
                        }


                    } else {
                        showShortToast(this@ActivityAddHomework, "Please select subject")}
                } else {
                    showShortToast(this@ActivityAddHomework, "Please select class")}
            } else {
                showInternetUnavailable(this)}

        }
        // Code 2500 asks for app info, and its reply decides isSMSAllowed; without a connection
        // the flag stays 0, so no SMS goes out.
        if (hasInternet(this@ActivityAddHomework)) {
            VolleyHandler.addRequestWithoutPostParam(this@ActivityAddHomework, "http://school-portal.example/api_new/app-info.php?token_data=YOUR_TOKEN_DATA", 2500, VolleyHandler.JSON_OBJECT_REQUEST)

        }
    }

    /**
     * Runs ImageEncodeTask, given this activity and the payload, on a new thread; an exception
     * while creating or starting the thread is only printed.
     */
    private fun submitWithImage(json : JSONObject) {
        try {
            val thread = Thread(FunctionRunnable(ImageEncodeTask(this@ActivityAddHomework, json)))
            thread.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts one message for one phone number, sent as a JSON string under the single form key
     * json; callers pass codes from 5000 up so the callbacks count the reply against pendingSms.
     */
    private fun sendSMS(phone: String, msg: String, requestCode: Int) {
        val jsonobj= JSONObject()
        jsonobj.put("mobile", phone)
        jsonobj.put("str", msg)
        jsonobj.put("session", session)
        jsonobj.put("page", "Android/Teacher/AddHomework")
        jsonobj.put("school_id", schoolID)
        jsonobj.put("Added_by", addedBy)
        val jsonParams: HashMap<String, String> = HashMap<String, String>()
        jsonParams["json"] = jsonobj.toString()
        VolleyHandler.addRequestWithPostParam(this@ActivityAddHomework, "https://school-portal.example/api_new/app_message.php", requestCode, jsonParams)

    }

    /**
     * Handles plain-string replies; the progress dialog is dismissed before any parsing, whatever
     * the request code.
     */
    override fun onLegitResponse(response: String, requestCode: Int) {
        showLog(this, response)
        if (progress!=null && progress!!.isShowing)
        {
            progress!!.dismiss()}
        try {
            when (requestCode) {
               // A successful code-300 reply shows the server's data text and then requests the
               // student list as code 500, whose JSON reply drives the SMS step; otherwise it
               // shows the msg text and the screen stays open.
               300 -> {
                    val jsonObj = JSONObject(response)
                    val status = jsonObj.optInt("status", 0)
                    if (status == 1) {
                        showShortToast(this@ActivityAddHomework, jsonObj.getString("data"))
                        VolleyHandler.addRequestWithoutPostParam(this@ActivityAddHomework, "http://school-portal.example/api_new/faculty/app-student-list.php?session=$session", 500,VolleyHandler.JSON_OBJECT_REQUEST)
                    } else {
                        showShortToast(this@ActivityAddHomework, jsonObj.getString("msg"))
                    }
                }

            }

            // Each SMS request uses a code from 5000 upwards; finish once all have answered
            if (requestCode>=5000){
                if (pendingSms.decrementAndGet()==0){
                    finish()
                }
            }
        } catch (e: Exception) {
            // A malformed reply, or one missing data or msg, ends here with the JSON error toast.
            e.printStackTrace()
            showJSONError(this@ActivityAddHomework)
        }
    }
    /**
     * No JSON-array request is handled here; the call passes to the ResponseCallback default.
     */
    override fun onLegitResponse(response: JSONArray, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    /**
     * Handles JSON-object replies; any status other than 1 shows the msg text, whatever the
     * request code.
     */
    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this, response)
        try {
            if (response.optInt("status", 0) == 1) {
                when (requestCode) {
                    // Code 300 in object form shows the data text and closes at once, without the
                    // SMS step.
                    300 -> {
                        showShortToast(this@ActivityAddHomework, response.getString("data"))
                        finish()
                    }
                    500 -> {
                        if(isSMSAllowed==1)
                        {//SMS Functionality
                            // A student qualifies when the class matches the selected class
                            // case-insensitively and either the student has no section, no section
                            // was chosen, or the sections match. With class V and section A,
                            // students (V,A), (V,B) and (V,"") at indexes 0 to 2 send codes 5000
                            // and 5002, leaving pendingSms at 2.
                            val studentArray = response.getJSONObject("data").getJSONArray("student")
                            for (i in 0 until studentArray.length()) {
                                val student = studentArray.getJSONObject(i)
                                val className = student.getString("class")
                                val sectionName = student.getString("section")
                                if (className.equals(class_spinner.selectedItem.toString(), true)) {
                                    if (sectionName.isNotEmpty()) {
                                        if (section.isEmpty() || sectionName.equals(section, true)) {
                                            // Incremented before sendSMS, so the count already
                                            // includes this request when its reply is handled.
                                            pendingSms.incrementAndGet()
                                            val mobileNo = student.getString("mobile")
                                            // The code is 5000 plus the student's index in the
                                            // array, so codes are distinct within one list but
                                            // skip the indexes of students who are not texted.
                                            sendSMS(mobileNo, et_detail.text.toString(), 5000 + i)
                                        }
                                    } else {
                                        pendingSms.incrementAndGet()
                                        val mobileNo = student.getString("mobile")
                                        sendSMS(mobileNo, et_detail.text.toString(), 5000 + i)
                                    }
                                }
                            }
                            // no student to send to: nothing will answer and close the screen
                            if (pendingSms.get() == 0) finish()
                        }else{finish()}
                    }
                    2500 -> {
                        if (response.optInt("status", 0)==1){
                            // Reads data, then status-info, then homework_sms_status; a missing
                            // key throws into the JSON-error path and leaves isSMSAllowed
                            // unchanged.
                            isSMSAllowed=response.getJSONObject("data").getJSONObject("status-info").getInt("homework_sms_status")
                        }}
                    200 -> {
                        // Cleared first so a repeated reply replaces the subjects instead of
                        // adding to them.
                        subjectList.clear()
                        val subjectArray = response.getJSONArray("data")
                        for (i in 0 until subjectArray.length()) {
                            val obj = subjectArray.getJSONObject(i)
                            val subjectID = obj.getString("id")
                            val subjectClass = obj.getString("class")
                            val subjectName = obj.getString("subject")
                            subjectList.add(SubjectModel(subjectID, subjectClass, subjectName))
                        }
                    }
                    100 -> {
                        val classNames = mutableListOf<String>()
                        val sectionNames = ArrayList<String>()
                        val dataObj = response.getJSONObject("data")
                        val classArray = dataObj.getJSONArray("class")
                        val sectionArray = dataObj.getJSONArray("section")
                        for (i in 0 until classArray.length()) {
                            classNames.add(classArray.getString(i))}
                        for (j in 0 until sectionArray.length()) {
                            sectionNames.add(sectionArray.getString(j))
                        }
                        // Placeholder at index 0, so position 0 means no class and the subject
                        // filter skips it.
                        classNames.add(0, "Please select class")
                        class_spinner.adapter = BookTypeSpinnerAdapter(this@ActivityAddHomework, classNames.toTypedArray())
                        // With no sections, the label and grid are hidden and section stays empty,
                        // which matches every student in the SMS step.
                        if (sectionNames.isEmpty()) {
                            section_text.visibility = View.GONE
                            grid_rec.visibility = View.GONE
                        } else {
                            section_text.visibility = View.VISIBLE
                            grid_rec.visibility = View.VISIBLE
                            val adapter = SectionAdapter(sectionNames)
                            // A tap stores the section name, which the payload and the SMS filter
                            // read later.
                            adapter.setOnItemTapListener(object : SectionAdapter.OnItemTapListener {
                                override fun onTap(secName: String) {
                                    section = secName
                                }
                            })
                            grid_rec.adapter = adapter
                            for (name in sectionNames) {
                                showLog(this@ActivityAddHomework, name)
                            }

                        }

                    }
                }
            } else {
                showShortToast(this@ActivityAddHomework, response.getString("msg"))
            }

        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError(this@ActivityAddHomework)
        }
    }

    /**
     * Any failed request dismisses the progress dialog and shows the server error; for SMS codes
     * it also counts as an answer, so a failed text still lets the screen close once the others
     * have replied.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showLog(this@ActivityAddHomework, error)
        if (progress!=null && progress!!.isShowing)
        {
            progress!!.dismiss()}
        showServerError(this@ActivityAddHomework)
        if (requestCode >= 5000 && pendingSms.decrementAndGet() == 0) finish()
    }

    override fun onClick(v: View?) {
        // Every child of section_host goes back to the blue chip; then the tapped view turns
        // orange and only its id is marked true in sectionMap.
        val childCount = section_host.childCount
        for (i in 0 until childCount) {
            section_host.getChildAt(i).setBackgroundResource(R.drawable.chip_blue_slim)
        }
        if (v != null) {
            v.setBackgroundResource(R.drawable.chip_orange_slim)
            for (pair in sectionMap) {
                sectionMap[pair.key] = pair.key == v.id
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow acts like the back button; any other item is left unhandled.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> false
        }
    }

    /**
     * Builds the camera-or-gallery chooser. The listeners read dialog when clicked, and by then it
     * holds the created dialog, so each click closes it before acting.
     */
    private fun makeDialog(): Dialog? {
        val mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(resources.getString(R.string.app_name)).toString() + File.separator + "Homework")
        var dialog: Dialog? = null
        val dialogBuilder = AlertDialog.Builder(this@ActivityAddHomework)
        val dialogView = View.inflate(this@ActivityAddHomework, R.layout.dialog_image_selector, null)
        val camera = dialogView.findViewById<TextView>(R.id.camera)
        val gallery = dialogView.findViewById<TextView>(R.id.gallery)
        camera.setOnClickListener {
            dialog?.dismiss()
            if (checkMultiplePermissions(this@ActivityAddHomework, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // Name and path are set before getPhotoFileUri, which builds its Uri from
                // imageName; in the other order the camera would write to a file named after the
                // previous picture, or to NA.
                imageName = "${addedBy}_${Date().time}.PNG"
                imagePath = mediaStorageDir.absolutePath + File.separator + imageName
                // wrap File object into a content provider. required for API >= 24
                val fileProvider = getPhotoFileUri()
                // Below Android N the file Uri is passed directly; from N on, the file is turned
                // into a content Uri through FileProvider using the authority package name plus
                // .provider, which has to match a provider declared by the app.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileProvider)
                } else {
                    val file = File(fileProvider.path)
                    val photoURI = FileProvider.getUriForFile(applicationContext, "$packageName.provider", file)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                }
                // Read permission is granted on the output Uri, and the capture starts only if
                // some app can handle the intent.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                if (intent.resolveActivity(packageManager) != null) {
                    // With code 1, the camera has already written the photo to imagePath, so
                    // onActivityResult only loads it.
                    startActivityForResult(intent, 1)
                }
            }
        }
        gallery.setOnClickListener {
            dialog?.dismiss()
            if (checkMultiplePermissions(this@ActivityAddHomework, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                // With code 2, the picked image comes back as a content Uri in the result data.
                startActivityForResult(intent, 2)
            }
        }
        dialogBuilder.setView(dialogView)
        dialog = dialogBuilder.create()
        return dialog
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than OK returns here with no preview change.
        if (resultCode != Activity.RESULT_OK)
            return
        when (requestCode) {
            1 -> {
                try {
                    // Shown at 175 by 175 pixels; the file stays as the camera wrote it.
                    Glide.with(this@ActivityAddHomework).load(imagePath).override(175, 175).into(img_pic)
                } catch (e: Exception) {
                    e.printStackTrace()
                    showLongToast(this, "Unable to load image !please try again")
                }
            }
            2 -> {
                try {
                    if (data!=null)
                    {
                        handleResultFromChooser(data)

                    }
                else
                        showShortToast(this@ActivityAddHomework,"Unable to load image !please try again")

                } catch (e: Exception) {
                    e.printStackTrace()
                    showLongToast(this, "Unable to load image !please try again")
                }
            }

        }
    }

    private fun processData(data: Intent) {
        val extras = data.extras
        val obj = extras?.get("data")
        if (obj is Bitmap) {
            Glide.with(this@ActivityAddHomework).load(obj).override(175, 175).into(img_pic)
            val mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(resources.getString(R.string.app_name)).toString() + File.separator + "Homework")
            if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
                imageName = "${addedBy}_${Date().time}.PNG"
                imagePath = mediaStorageDir.absolutePath + File.separator + imageName
                val file = File(imagePath)
                val isImageCreated = file.createNewFile()
                if (isImageCreated) {
                    val outputStream = BufferedOutputStream(FileOutputStream(file))
                    obj.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                    outputStream.flush()
                    outputStream.close()
                    galleryAddPic(imagePath)
                } else {
                    showShortToast(this@ActivityAddHomework, "Unable to make image file please try again!")
                }
            } else {
                showShortToast(this@ActivityAddHomework, "Unable to access storage")
            }
        }

    }

    /**
     * Resolves the picked Uri to a file path through the MediaStore DATA column, decodes it,
     * previews it and writes a JPEG copy at quality 50 into the Homework folder; imagePath and
     * imageName then name that copy. A null data Uri returns without changing anything.
     */
    private fun handleResultFromChooser(data: Intent) {
        val selectedImageUri = data.data ?: return
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(selectedImageUri, projection, null, null, null)
        // use closes the cursor even when decoding or writing throws; the exception then reaches
        // onActivityResult's catch and its toast.
        if (cursor != null) cursor.use {
            cursor.moveToFirst()
            val imageColumnIndex = cursor.getColumnIndex(projection[0])
            val picturePath = cursor.getString(imageColumnIndex)
            val bitmap = BitmapFactory.decodeFile(picturePath)
            Glide.with(this@ActivityAddHomework).load(bitmap).override(175, 175).into(img_pic)
            val mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(resources.getString(R.string.app_name)).toString() + File.separator + "Homework")
            // exists() is tried first, so mkdirs runs only when the folder is missing, and a
            // failure of both shows the storage toast.
            if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
                imageName = "${addedBy}_${Date().time}.JPEG"
                imagePath = mediaStorageDir.absolutePath + File.separator + imageName
                val file = File(imagePath)
                // createNewFile returns false when a file with that name already exists, and then
                // the toast is shown instead of writing.
                val isImageCreated = file.createNewFile()
                if (isImageCreated) {
                    val outputStream = BufferedOutputStream(FileOutputStream(file))
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream)
                    outputStream.flush()
                    outputStream.close()
                    galleryAddPic(imagePath)
                } else {
                    showShortToast(this@ActivityAddHomework, "Unable to make image file please try again!")
                }
            } else {
                showShortToast(this@ActivityAddHomework, "Unable to access storage")
            }
        }
    }

    /**
     * Broadcasts a media-scanner request for the new file so it is indexed and appears in gallery
     * apps.
     */
    private fun galleryAddPic(path: String) {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val file = File(path)
        val contentUri = Uri.fromFile(file)
        mediaScanIntent.data = contentUri
        sendBroadcast(mediaScanIntent)
    }

    /**
     * Returns a file Uri for imageName inside the app-named Homework folder on shared storage,
     * creating the folder first if it is missing; it relies on imageName having been set for the
     * current capture.
     */
    private fun getPhotoFileUri(): Uri {
        val mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(resources.getString(R.string.app_name)), "Homework")
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        }
        // Return the file target for the photo based on filename
        val finalPath = mediaStorageDir.path + File.separator + imageName
        return Uri.fromFile(File(finalPath))
    }
}
