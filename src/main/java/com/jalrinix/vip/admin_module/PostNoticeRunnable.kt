/*
 * Shows the circular screen's progress dialog, then submits the prepared notice map as POST
 * parameters through VolleyHandler.
 */
package com.jalrinix.vip.admin_module

import com.jalrinix.vip.utils.networking.VolleyHandler

internal class PostNoticeRunnable(private val task: BuildNoticeTask, private val map: HashMap<String, String>) : Runnable {
    override fun run() {
        task.circular.progress?.show()
        VolleyHandler.addRequestWithPostParam(task.circular, "https://school.example/api_new/admin/app-notice_student_insert.php", 300, map)
    }

}
