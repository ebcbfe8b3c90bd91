/*
 * Shows a titleless settings dialog: the theme is set on creation, the settings_dialog layout is
 * inflated, and then its header text is filled in and its back button is wired to close the
 * dialog.
 */
package com.jalrinix.vip.fragment.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalrinix.vip.R

class DialogSetting:DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog window is built, or it has no effect.
        setStyle(
            DialogFragment.STYLE_NO_TITLE,
            R.style.dialog_theme
        )
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.settings_dialog,
            container,
            false
        )
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onCreateView, so the inflated view already exists here.
        val title = this.view!!.findViewById<TextView>(R.id.app_title_dialog)
        title.text = "Settings"
        this.view!!.findViewById<ImageView>(R.id.back_button).setOnClickListener {
            this.dismiss()
        }
    }
}
