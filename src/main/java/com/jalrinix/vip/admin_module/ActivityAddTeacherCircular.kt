/*
 * Shows a form screen for adding a circular, with a toolbar title, up navigation and a spinner of
 * teacher choices. Tapping the picture area opens a dialog that offers the camera or the gallery.
 * The dialog is built once, on the first tap, and reused after that. Each choice closes the dialog
 * and starts the chosen picker only when the permission check passes.
 */
package com.jalrinix.vip.admin_module

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView

import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.spinner.BookTypeSpinnerAdapter
import com.jalrinix.vip.utils.checkMultiplePermissions

class ActivityAddTeacherCircular : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_teacher_notice)
        setSupportActionBar(findViewById<Toolbar>(R.id.dashboard_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val title = findViewById<TextView>(R.id.app_title)
        title.text = "Add Circular"

        val classSpinner = findViewById<Spinner>(R.id.spinner_class_teacher_circular)
        // Index 0 is a prompt rather than a teacher, and "All" sits at index 1.
        val array = arrayOf("Please select teacher", "All", "Teacher 1", "Teacher 2", "Teacher 3", "Teacher 4", "Teacher 5")
        classSpinner.adapter = BookTypeSpinnerAdapter(this, array)
        // The lazy delegate calls makeDialog on the first tap and returns that same instance on
        // later taps.
        val dialog: Dialog? by lazy { makeDialog() }
        findViewById<FrameLayout>(R.id.add_pic).setOnClickListener{
            dialog?.show()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow acts as back; every other item returns false so default handling still
            // applies.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> {
                false
            }
        }
    }
    private fun makeDialog(): Dialog? {
        var dialog: Dialog? = null
        val builder = AlertDialog.Builder(this)
        val itemView = View.inflate(this, R.layout.dialog_image_selector, null).apply {
            findViewById<TextView>(R.id.camera).setOnClickListener {
                dialog?.dismiss()
                if (checkMultiplePermissions(this@ActivityAddTeacherCircular, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1)
            }
            findViewById<TextView>(R.id.gallery).setOnClickListener {
                dialog?.dismiss()
                // The gallery path asks for the same camera and storage pair as the camera path.
                if (checkMultiplePermissions(this@ActivityAddTeacherCircular, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // The pick intent replaces the activity's own intent before it is started
                    this@ActivityAddTeacherCircular.intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    startActivityForResult(this@ActivityAddTeacherCircular.intent, 2)
                }
            }
        }
        builder.setView(itemView)
        dialog = builder.create()
        return dialog
    }

}
