/*
 * Shows an enquiry detail page in a WebView. The page URL carries the session and school id read
 * from the "admin_login" preferences. The WebView is configured to fit the page to the screen and
 * allow pinch zoom. The progress bar is swapped for the page once loading finishes.
 */
package com.jalrinix.vip.admin_module

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jalrinix.vip.R
import kotlinx.android.synthetic.main.activity_enquiry_detail.*

class ActivityEnquiryDetail : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enquiry_detail)
        val sp = this.getSharedPreferences("admin_login", Context.MODE_PRIVATE)
        val session = sp.getString("session", "")
        val schoolId = sp.getString("school_id", "")
        // Wide viewport plus overview mode scales the page to the screen width.
        web_view_cancel_student.settings.loadWithOverviewMode = true
        web_view_cancel_student.settings.useWideViewPort = true
        web_view_cancel_student.settings.setSupportZoom(true)
        web_view_cancel_student.settings.builtInZoomControls = true
        // Zoom works by pinch only, with no on-screen buttons.
        web_view_cancel_student.settings.displayZoomControls = false
        web_view_cancel_student.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        web_view_cancel_student.isScrollbarFadingEnabled = false
        web_view_cancel_student.webViewClient = object : WebViewClient() {
            // The progress bar is hidden and the page revealed here, after loading ends rather
            // than when it starts.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressBar.visibility = View.GONE
                web_view_cancel_student.visibility = View.VISIBLE
            }

        }
        // Session and school id travel as query parameters of a GET request.
        val url =
            "http://portal.school.example/api_new/admin/app-enquiry-detail.php?session=$session&school_id=$schoolId"
        web_view_cancel_student.loadUrl(url)
    }
}
