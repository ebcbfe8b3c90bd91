/*
 * Each click shows the lazily built dialog, created on first click; a null dialog is skipped.
 */
package com.jalrinix.vip.admin_module

import android.app.Dialog
import android.view.View

//ON CLICK LISTENER
internal class ShowDialogClickListener(private val dialog: Lazy<Dialog?>) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.value?.show()
    }

}
