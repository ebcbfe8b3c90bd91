/*
 * Shows the logged-in student's profile from values cached in the "login" shared preferences and
 * lets the student replace the profile photo. Tapping the photo opens a dialog that checks camera
 * and storage permissions and then starts either the camera or the gallery picker.
 * onActivityResult turns the result into a Bitmap, which uploadImageServer compresses,
 * Base64-encodes and posts through VolleyHandler, with this activity as the ResponseCallback. The
 * generated file name is kept in imageName between the upload and the reply, and it is saved to
 * preferences and reloaded into the photo view only when the reply's status is 1.
 */
package com.jalrinix.vip.student_module

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.content.Intent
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
import com.jalrinix.vip.utils.GENERIC_DATE_FORMAT
import com.jalrinix.vip.utils.SERVER_DATE_FORMAT
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.isLegitString
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLongToast
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler

import kotlinx.android.synthetic.main.activity_profile.*

import java.io.ByteArrayOutputStream
import java.util.Date

import org.json.JSONObject

class ActivityProfile : AppCompatActivity(), ResponseCallback {
    private var sp: SharedPreferences? = null
    /**
     * Replaced in onCreate by the stored "idno" value; it becomes both the "id" sent to the server
     * and the prefix of every uploaded file name.
     */
    private var addedBy: String? = "NA"
    /**
     * Set just before each upload so that onLegitResponse can store and display the same name once
     * the server accepts it.
     */
    private var imageName = ""
    private var progress: ProgressDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        sp = getSharedPreferences("login", Context.MODE_PRIVATE)
        addedBy = sp?.getString("idno", "")
        app_title.text = "Profile"
        user_name_profile.text = sp?.getString("name", "NA")
        home_text.text = sp?.getString("address", "NA")
        roll_no.text = sp?.getString("rollno", "NA")
        adm_no.text = sp?.getString("admissionno", "NA")
        // Joins class and section with a hyphen, so class "10" and section "A" display as "10-A".
        class_sec.text = "${sp?.getString("class", "NA")}-${sp?.getString("section", "NA")}"
        tv_session.text = sp?.getString("session", "NA")
        fname.text = sp?.getString("fname", "NA")
        mname.text = sp?.getString("mname", "NA")
        phone.text = sp?.getString("mobile", "NA")
        val dob = sp?.getString("dob", "NA")
        // Only a non-null value that passes isLegitString is parsed and converted from
        // SERVER_DATE_FORMAT to GENERIC_DATE_FORMAT; otherwise dob_tv keeps its layout text.
        if (dob != null && isLegitString(dob)) {
            dob_tv.text = GENERIC_DATE_FORMAT.format(SERVER_DATE_FORMAT.parse(dob))
        }
        home_address.text = sp?.getString("address", "NA")
        // Preferences hold only the photo's file name, so it is appended to the media base path;
        // if loading fails, Glide shows ic_student_60dp instead.
        val finalImage = "http://portal.example/media/photo/" + sp?.getString("photo", "")

        Glide.with(this).load(finalImage).error(R.drawable.ic_student_60dp).into(user_dp)
        // The dialog is built on the first tap and the same instance is reused on later taps.
        val dialog: Dialog? by lazy { makeDialog() }
        user_dp.setOnClickListener {
            dialog?.show()
        }
    }

    /**
     * The click listeners capture the local dialog variable before it is assigned, but they run
     * only after a tap, when it already refers to the created dialog, so dismiss closes it.
     */
    private fun makeDialog(): Dialog? {
        var dialog: Dialog? = null
        val builder =
            AlertDialog.Builder(this)
        val view = View.inflate(this, R.layout.dialog_image_selector, null)
        view.findViewById<TextView>(R.id.head).text="Upload Image"
        view.findViewById<TextView>(R.id.camera).setOnClickListener {
            dialog?.dismiss()
            // The request codes 1 and 2 passed here must match the branches in onActivityResult.
            requestPermissionsAndPick(1)
        }
        view.findViewById<TextView>(R.id.gallery).setOnClickListener {
            dialog?.dismiss()
            requestPermissionsAndPick(2)
        }
        builder.setView(view)
        dialog = builder.create()
        return dialog
    }

    // pickMode 1 opens the camera, any other value the gallery
    private fun requestPermissionsAndPick(pickMode: Int) {
        // Both permissions must be granted before either picker starts, even though the gallery
        // path does not use the camera.
        Dexter.withActivity(this)
            .withPermissions(
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        if (pickMode == 1) {
                            startActivityForResult(
                                Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                                1
                            )
                        } else {
                            intent = Intent(
                                Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            )
                            startActivityForResult(intent, 2)
                        }
                    } else if (report.isAnyPermissionPermanentlyDenied) {
                        showShortToast(
                            this@ActivityProfile,
                            "You have rejected permission\n"
                                    + "Please turn on permissions at [Setting] > [Apps] > ["
                                    + resources.getString(R.string.app_name)
                                    + "] > [Permissions]"
                        )
                    } else {
                        showShortToast(this@ActivityProfile, "Unable to proceed without permission")
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                    // Continues straight to the system permission prompt without showing any
                    // rationale of its own.
                    token?.continuePermissionRequest()
                }

            })
            .onSameThread()
            .check()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled camera or gallery screen is ignored without any message.
        if (resultCode == RESULT_OK) {
            try {
                when (requestCode) {
                    1 -> {
                        data?.extras?.let {
                            // With no output URI given, the camera returns a thumbnail Bitmap in
                            // the "data" extra. If that cast fails, the catch below shows a toast.
                            uploadImageServer(it.get("data") as Bitmap)
                        }
                    }
                    2 -> {
                        if (data != null) {
                            uploadGallery(data)
                        } else {
                            showShortToast(this, "Unable to load image !please try again")
                        }
                    }
                }

            } catch (e: Exception) {
                // Any failure from the cast, the cursor lookup or building the upload ends here
                // with a single toast.
                e.printStackTrace()
                showLongToast(this, "Unable to load image !please try again")
            }

        }


    }

    private fun uploadGallery(data: Intent) {
        data.data?.let { selectedImage ->
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = contentResolver.query(
                selectedImage,
                filePathColumn, null, null, null
            )
            if (cursor != null) cursor.use {
                cursor.moveToFirst()
                val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                val picturePath = cursor.getString(columnIndex)
                val imageBitmap = BitmapFactory.decodeFile(picturePath)
                uploadImageServer(imageBitmap)
            }
        }
    }

    private fun uploadImageServer(bitmap: Bitmap) {
        if (hasInternet(this)) {
            progress?.show()
            val baos = ByteArrayOutputStream()
            // Recompresses to JPEG at quality 50, whatever the source format was. DEFAULT Base64
            // inserts line breaks into the encoded text.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)
            val encodedImage: String = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
            // For idno "S12" and a clock value of 1234, the name is "S12_1234.JPEG".
            imageName = addedBy + "_" + Date().time + ".JPEG"
            val json = JSONObject()
            json.put("id", addedBy)
            json.put("image_name", imageName)
            json.put("image", encodedImage)
            // Request code 100; the whole payload travels as one POST parameter named "json",
            // holding the stringified object.
            VolleyHandler.addRequestWithPostParam(
                this,
                "https://portal.example/api_new/student/app-student-profile-update.php",
                100,
                mutableMapOf(
                    "json" to json.toString()
                )
            )

        } else {
            showInternetUnavailable(this)
        }

    }

    /**
     * requestCode is not checked, because this activity sends only the photo upload.
     */
    override fun onLegitResponse(response: String, requestCode: Int) {
        showLog(this, response)
        progress?.let {
            if (it.isShowing) it.dismiss()
        }
        try {
            val obj = JSONObject(response)
            // The server's "msg" is shown whether or not the upload succeeded; a missing field
            // falls back to the generic text.
            showShortToast(this, obj.optString("msg", "Unknown error occurred!"))
            if (obj.optInt("status", 0) == 1) {
                // Only status 1 commits the new name, so later visits to this screen load the
                // uploaded photo.
                sp?.edit()?.putString("photo",imageName)?.apply()
                Glide.with(this).load("http://portal.example/media/photo/" + imageName).error(R.drawable.ic_student_60dp).into(user_dp)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError(this)
        }

    }

    /**
     * A network or HTTP failure leaves the stored photo name and the displayed image unchanged.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showLog(this, error)
        progress?.let {
            if (it.isShowing) it.dismiss()
        }
        showServerError(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handles the up arrow enabled in onCreate; any other item returns false and is left to
        // default handling.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }
}
