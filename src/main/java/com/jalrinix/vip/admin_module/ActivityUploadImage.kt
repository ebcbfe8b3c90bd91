/*
 * Lets an admin gather images from the camera or the media picker, tag them with an event head and
 * submit them. onCreate loads the event heads into the spinner through a JSON request. The chooser
 * dialog asks for permissions and then opens the camera or the picker, and onActivityResult stores
 * each image in the ImageUpload folder, in imgList and in the adapter. Tapping upload posts the
 * head and the image names. When the server answers with status 1, uploadFTP starts
 * UploadFtpRunnable on a background thread. imgList and the adapter have to stay in step, because
 * removal and the posted list both depend on imgList.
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
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.android.volley.VolleyError
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.jalrinix.vip.R
import com.jalrinix.vip.admin_module.adapter.recycler.ImageUploadAdapter
import com.jalrinix.vip.admin_module.adapter.spinner.EventSpinnerAdapter
import com.jalrinix.vip.model.ImageEventModel
import com.jalrinix.vip.model.ImageModel
import com.jalrinix.vip.utils.GridSpacingItemDecoration
import com.jalrinix.vip.utils.copyFile
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showLongToast
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import org.apache.commons.net.ftp.FTPClient
import org.json.JSONArray
import org.json.JSONObject

class ActivityUploadImage : AppCompatActivity(), ResponseCallback {

    /**
     * Set in onCreate to an ImageUpload folder inside the public external directory named after
     * the app. Camera photos and picker copies are both written here.
     */
    private var folderPath = "";
    private var imageAdapter: ImageUploadAdapter? = null
    private var sp: SharedPreferences? = null
    /**
     * onCreate replaces this with the "id" stored in the admin_login preferences, or "" if none is
     * stored. It prefixes every new image name and is posted as added_by.
     */
    private var addedBy: String? = "NA"
    /**
     * Shown when upload is tapped. It is dismissed on a missing event, on a failed or unparseable
     * insert response and on any Volley error.
     */
    var progress: ProgressDialog? = null;

    /**
     * Holds each image's name and path, oldest first. Only the names are posted; the paths locate
     * the files.
     */
    val imgList = ArrayList<ImageModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_image)
        setSupportActionBar(findViewById(R.id.dashboard_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.app_title).text = "Add Image"
        progress = ProgressDialog(this)
        progress?.isIndeterminate = true
        progress?.setCancelable(false)
        progress?.setMessage("Please wait...")
        progress?.setTitle("Uploading Images")

        // The dialog is built lazily, so the chooser view is inflated on the first tap of the add
        // tile and then reused.
        val dialog by lazy { makeDialog() }
        findViewById<RecyclerView>(R.id.rec_image_uploader).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rec_image_uploader).layoutManager = GridLayoutManager(this, 3)
        imageAdapter = ImageUploadAdapter()
        folderPath = Environment.getExternalStoragePublicDirectory(resources.getString(R.string.app_name)).toString() + File.separator + "ImageUpload"

        imageAdapter?.setOnItemTapListener(object : ImageUploadAdapter.OnItemTapListener {
            override fun onAddImage() {
                dialog?.show()
            }

            // For example, with three images, tapping position 0 (the newest) removes index 2.
            override fun onTap(position: Int) {
                // the adapter shows the newest first, imgList keeps the oldest first
                imgList.removeAt(imgList.size - 1 - position)
            }
        })
        findViewById<RecyclerView>(R.id.rec_image_uploader).adapter = imageAdapter
        findViewById<RecyclerView>(R.id.rec_image_uploader).addItemDecoration(GridSpacingItemDecoration(3, 30, false))
        // Toggles the free-text field using the selected row's text, so only a row reading "Other"
        // in any letter case shows et_other. A null view yields the text "null", which hides it.
        findViewById<Spinner>(R.id.spinner_event).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if ((view as? TextView)?.text.toString().equals("Other", ignoreCase = true)) {
                    findViewById<EditText>(R.id.et_other).visibility = View.VISIBLE
                } else {
                    if (findViewById<EditText>(R.id.et_other).visibility == View.VISIBLE) {
                        findViewById<EditText>(R.id.et_other).visibility = View.GONE
                    }
                }
            }
        }
        sp = getSharedPreferences("admin_login", Context.MODE_PRIVATE)
        addedBy = sp?.getString("id", "")
        // Event heads are requested only if the device is online when the screen opens. Request
        // code 100 uses a JSON object request, whose reply reaches the JSONObject overload of
        // onLegitResponse.
        if (hasInternet(this)) {
            VolleyHandler.addRequestWithoutPostParam(this, "http://portal.example/api_new/admin/app-image_head.php", 100, VolleyHandler.JSON_OBJECT_REQUEST)
            showLog(this, "http://portal.example/api_new/admin/app-image_head.php")
        }

        findViewById<TextView>(R.id.upload_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (hasInternet(this@ActivityUploadImage)) {
                    // The progress dialog is shown before postData so it covers the whole insert
                    // request. postData dismisses it itself if no event is selected.
                    progress?.show()
                    postData();
                } else {
                    showInternetUnavailable(this@ActivityUploadImage)
                }

            }
        })
    }

    /**
     * Builds the insert payload from the spinner choice, the stored login values and the names in
     * imgList. It sends them as one "json" POST field with request code 200, whose reply is
     * handled by the String overload of onLegitResponse.
     */
    private fun postData() {
        val uploadInfo = JSONObject()
        val selectedItem = findViewById<Spinner>(R.id.spinner_event).selectedItem as? ImageEventModel
        if (selectedItem == null) {
            // the event list has not come from the server
            progress?.dismiss()
            showShortToast(this, "Please select event")
            return
        }
        // "Other" marks a new head: its name comes from et_other and head_id is 0, which matches
        // the id of the "Other" entry appended to the spinner list.
        if (selectedItem.eventName.equals("Other", ignoreCase = true)) {
            uploadInfo.put("is_new_head", "1")
            uploadInfo.put("head", findViewById<EditText>(R.id.et_other).text)
            uploadInfo.put("head_id", 0)
        } else {
            uploadInfo.put("is_new_head", "0")
            uploadInfo.put("head", selectedItem.eventName)
            uploadInfo.put("head_id", selectedItem.id)
        }
        // Missing preference values are sent as empty strings.
        uploadInfo.put("school_id", sp?.getString("school_id", ""))
        uploadInfo.put("session", sp?.getString("session", ""))
        uploadInfo.put("added_by", addedBy)
        // Only file names go into the post. The files themselves are sent after a successful
        // insert by uploadFTP.
        uploadInfo.put("image_list", JSONArray(imgList.map {
            it.imgName
        }))
        var hashMap = HashMap<String, String>()
        hashMap.put("json", uploadInfo.toString())
        VolleyHandler.addRequestWithPostParam(this, "https://portal.example/api_new/admin/app-gallery-insert.php", 200, hashMap)

    }

    /**
     * dialog is lateinit because both click listeners refer to it before builder.create() assigns
     * it. They only run after the dialog is shown, so it is set by then.
     */
    private fun makeDialog(): Dialog {
        lateinit var dialog: Dialog
        val builder = AlertDialog.Builder(this)
        val view = View.inflate(this, R.layout.dialog_image_selector, null)
        // Each option closes the dialog before asking for permissions: 1 opens the camera, 2 opens
        // the media picker.
        view.findViewById<TextView>(R.id.camera).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                requestPermissionsAndPick(1)
            }
        })
        view.findViewById<TextView>(R.id.gallery).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                        requestPermissionsAndPick(2)
                    }
                }
        )
        builder.setView(view)
        dialog = builder.create();
        return dialog;
    }

    fun gallery() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1)
    }

    /**
     * Asks for CAMERA and WRITE_EXTERNAL_STORAGE together for either source. The picker only opens
     * when both are granted. onSameThread delivers the callbacks on the calling thread.
     */
    private fun requestPermissionsAndPick(source: Int) {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        if (report.areAllPermissionsGranted()) {
                            if (source == 1) {
                                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                // The name is addedBy, an underscore, the current time in
                                // milliseconds and ".JPEG". With addedBy "12" it reads
                                // "12_<millis>.JPEG".
                                val imageName = "${addedBy}_${Date().time}.JPEG"
                                // The entry is added before the camera opens, because the camera
                                // result carries no path. onActivityResult either shows this last
                                // entry or removes it when the result is not OK.
                                imgList.add(ImageModel(imageName, "$folderPath${File.separator}$imageName"))
                                val uri = getPhotoFileUri(imageName)

                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                                } else {
                                    val file = File(uri.path)
                                    intent.putExtra(
                                            MediaStore.EXTRA_OUTPUT,
                                            FileProvider.getUriForFile(applicationContext, packageName + ".provider", file)
                                    )
                                }
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                // The camera is launched only if some app can handle the capture
                                // intent.
                                if (intent.resolveActivity(packageManager) != null) {
                                    startActivityForResult(intent, 1)
                                }
                            } else {
                                // The pick intent is stored as this activity's intent and then
                                // launched with request code 3. Its result is handled by
                                // handleResultFromChooser.
                                intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                                startActivityForResult(this@ActivityUploadImage.intent, 3)

                            }
                        } else if (report.isAnyPermissionPermanentlyDenied) {
                            showShortToast(
                                    this@ActivityUploadImage,
                                    "You have rejected permission\n" +
                                            "Please turn on permissions at [Setting] > [Apps] > ["
                                            + resources.getString(R.string.app_name)
                                            + "] > [Permissions]"
                            );
                        } else {
                            showShortToast(
                                    this@ActivityUploadImage,
                                    "Unable to proceed without permission"
                            )
                        }
                    }

                    // Continues the request straight away, without showing any explanation first.
                    override fun onPermissionRationaleShouldBeShown(
                            permissions: List<PermissionRequest>?,
                            token: PermissionToken?
                    ) {
                        token?.continuePermissionRequest()
                    }
                })
                .onSameThread()
                .check()
    }


    /**
     * Only OK results are processed. Any exception thrown while handling one is caught and
     * reported with a long toast. Code 1 is the camera, 2 a multi-select result with clip data,
     * and 3 a single pick.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {

            try {
                when (requestCode) {
                    1 -> {
                        // Shows the entry that requestPermissionsAndPick added just before
                        // launching the camera.
                        imageAdapter?.updateList(imgList.get(imgList.size - 1).path)
                    }
                    2 -> {
                        if (data != null) {
                            getMultipleData(data)
                        } else {
                            showShortToast(
                                    this@ActivityUploadImage,
                                    "Unable to load image !please try again"
                            )
                        }
                    }
                    3 -> {
                        if (data != null) {

                            handleResultFromChooser(data)

                        } else {
                            showShortToast(
                                    this@ActivityUploadImage,
                                    "Unable to load image !please try again"
                            )
                        }
                    }


                }
            } catch (e: Exception) {
                e.printStackTrace()
                showLongToast(
                        this@ActivityUploadImage,
                        "Unable to load image !please try again"
                )
            }

        } else if (requestCode == 1 && imgList.isNotEmpty()) {
            // no photo was taken: drop the entry made for it when the camera was opened
            imgList.removeAt(imgList.size - 1)
        }
    }

    /**
     * Handles a result that has no single data URI but does have clip data. For each clip item it
     * creates a file in folderPath, named from addedBy and the current milliseconds, and copies
     * the item's path into it with copyFile.
     */
    private fun getMultipleData(data: Intent) {
        if (data.data == null && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && data.clipData != null) {
            val clipData = data.clipData
            if (clipData != null) {
                for (i in 0..clipData.itemCount - 1) {
                    val itemAt = clipData.getItemAt(i)
                    val uri = itemAt.uri
                    val newFile = File("$folderPath${File.separator}${addedBy}_${Date().time}.JPEG")
                    newFile.createNewFile()

                    copyFile(this, File(uri.path), newFile)
                }
            }
        }
    }

    /**
     * Looks up the picked image's file path through the MediaStore DATA column, then decodes it
     * into a bitmap. It re-encodes the bitmap as JPEG at quality 50 into a new file in folderPath,
     * then records the file in imgList and the adapter and asks the media scanner to index it.
     */
    private fun handleResultFromChooser(data: Intent) {
        val selectedImageUri = data.data
        if (null != selectedImageUri) {
            // Get the path from the Uri
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = contentResolver.query(selectedImageUri, filePathColumn, null, null, null)
            if (cursor != null) {
                cursor.moveToFirst()
                val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                val filePath = cursor.getString(columnIndex)
                val bitmap = BitmapFactory.decodeFile(filePath)
                val folder = File(folderPath)
                val imageName = "${addedBy}_${Date().time}.JPEG"
                val imagePath = folder.absolutePath + File.separator + imageName
                // The folder is created only when it is missing. If mkdirs fails, the image is
                // dropped and the storage toast is shown.
                val success = if (!folder.exists()) folder.mkdirs() else true
                if (success) {
                    val file = File(imagePath)
                    val created = file.createNewFile()
                    // createNewFile returns false if a file with this name already exists, so an
                    // existing file is never overwritten.
                    if (created) {
                        BufferedOutputStream(FileOutputStream(file)).use { os ->
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os)
                            os.flush()
                        }
                        imgList.add(ImageModel(imageName, imagePath))
                        imageAdapter?.updateList(imgList.get(imgList.size - 1).path)
                        galleryAddPic(imagePath)
                    } else {
                        showShortToast(this@ActivityUploadImage, "Unable to make image file please try again!")
                    }
                } else {
                    showShortToast(this@ActivityUploadImage, "Unable to access storage")
                }

            }
            // The cursor is closed whether or not a file was written.
            cursor?.close()
        }
    }


    /**
     * The toolbar's up arrow acts as the back button. Any other menu item is reported as not
     * handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }

    /**
     * Broadcasts a media-scan request for the saved file so gallery apps can list it.
     */
    private fun galleryAddPic(imagePath: String) {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val f = File(imagePath)
        val contentUri = Uri.fromFile(f)
        mediaScanIntent.data = contentUri
        sendBroadcast(mediaScanIntent)

    }

    private fun getPhotoFileUri(imageName: String): Uri {
        val mediaStorageDir = File(folderPath)

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        }

        // Return the file target for the photo based on filename
        return Uri.fromFile(File(mediaStorageDir.path + File.separator + imageName))
    }
    /**
     * Handles the insert reply. On status 1 the progress dialog stays up and the FTP upload
     * starts. Any other status dismisses it and shows the server's "msg". A parse failure
     * dismisses it and shows the JSON error.
     */
    override fun onLegitResponse(response: String, requestCode: Int) {

        showLog(this@ActivityUploadImage, response)
        try {
            val jsonobject = JSONObject(response)
            if (jsonobject.optInt("status") == 1) {
                uploadFTP();
            } else {
                if (progress != null && progress!!.isShowing) {
                    progress!!.dismiss()
                }
                val msg = jsonobject.getString("msg")
                showShortToast(this, msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (progress != null && progress!!.isShowing) {
                progress!!.dismiss()
            }
            showJSONError(this)
        }

    }

    override fun onLegitResponse(response: JSONArray, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    /**
     * Builds the spinner list from each "id" and "head" in "data" when status is 1, or toasts
     * "msg" otherwise. "Other" is appended last in both cases, so after a failed status it is the
     * only entry. A parse exception leaves the spinner without an adapter.
     */
    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this@ActivityUploadImage, response)
        try {

            val list = ArrayList<ImageEventModel>()

            if (response.optInt("status") == 1) {
                val data = response.getJSONArray("data")
                for (i in 0..data.length() - 1) {
                    val id = data.getJSONObject(i).getString("id")
                    val head = data.getJSONObject(i).getString("head")
                    list.add(ImageEventModel(id, head))
                }
            } else {
                val msg = response.getString("msg")
                showShortToast(this, msg)
            }
            list.add(ImageEventModel("0", "Other"))
            findViewById<Spinner>(R.id.spinner_event).adapter = EventSpinnerAdapter(this, list);
        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError(this)
        }
    }

    /**
     * Handles errors from both requests. The progress dialog is dismissed only if it is showing,
     * because the event-head request runs without it.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        if (progress != null && progress!!.isShowing) {
            progress!!.dismiss()
        }
        showServerError(this)
    }

    /**
     * Network work cannot run on Android's main thread, so UploadFtpRunnable runs on a new thread.
     * It is given this activity, the "credential" preferences and a new FTPClient.
     */
    private fun uploadFTP() {
        val pref = getSharedPreferences("credential", Context.MODE_PRIVATE)

        val ftp = FTPClient()

        val runnable: Runnable = UploadFtpRunnable(this@ActivityUploadImage, pref, ftp)

        val thread = Thread(runnable)
        thread.start()
    }

}
