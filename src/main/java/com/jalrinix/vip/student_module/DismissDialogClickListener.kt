/*
 * Dismisses the dialog held in the shared reference when clicked, and does nothing while that
 * reference is null.
 */
package com.jalrinix.vip.student_module

import android.support.v7.app.AlertDialog
import android.view.View
import kotlin.jvm.internal.Ref

internal class DismissDialogClickListener(private val dialog: Ref.ObjectRef<AlertDialog?>) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.element?.dismiss()
    }
}
