/*
 * On each click, resolves the lazy dialog, creating it on first access, and shows it unless it is
 * null.
 */
package com.jalrinix.vip.teacher_module

import android.app.Dialog
import android.view.View

import kotlin.reflect.KProperty

internal class DialogShowClickListener(private val dialog:Lazy<Dialog?>,private val dialogMetadata:KProperty<*>):View.OnClickListener{
    override fun onClick(v: View?) {
        dialog.value?.show()
    }

}
