/*
 * Shows a server-rendered page of student personal details for one class and section in a WebView.
 * The "class" and "section" intent extras and the "session" and "school_id" values from the
 * "admin_login" preferences all go into the query string of the loaded URL. A WebViewClient keeps
 * the page hidden behind the progress bar until loading finishes.
 */
package com.jalrinix.vip.admin_module

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jalrinix.vip.R
import kotlinx.android.synthetic.main.activity_view_student_detail.*

class ActivityViewStudentDetail : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_student_detail)

        val intent = intent

        if(intent!=null)
        {
            // getStringExtra gives null for a missing extra, and the string template then writes
            // the text null into the query.
            val classNo = intent.getStringExtra("class")
            val section = intent.getStringExtra("section")
            val pref = getSharedPreferences("admin_login", Context.MODE_PRIVATE)
            // Both preference reads default to an empty string, so an absent value is sent as an
            // empty parameter.
            val session = pref.getString("session", "")
            val schoolId =pref.getString("school_id", "")

            val webSettings = web_view_student_detail.getSettings()
            // Together with useWideViewPort, the page is laid out at a wide viewport and zoomed
            // out to fit the screen width.
            webSettings.loadWithOverviewMode = true
            webSettings.useWideViewPort = true
            web_view_student_detail.getSettings().setSupportZoom(true)
            web_view_student_detail.getSettings().builtInZoomControls = true
            // Pinch zoom stays available, but the on-screen zoom buttons are hidden.
            web_view_student_detail.getSettings().displayZoomControls = false
            web_view_student_detail.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            web_view_student_detail.isScrollbarFadingEnabled = false

            web_view_student_detail.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // The progress bar is swapped for the page only once loading has finished.
                    progressBar.visibility = View.GONE
                    web_view_student_detail.visibility = View.VISIBLE
                }
            }

            val url = "http://api.example/api_new/admin/app-personal_detail.php?class=$classNo&section=$section&session=$session&school_id=$schoolId"

            web_view_student_detail.loadUrl(url)

        }
    }
}
