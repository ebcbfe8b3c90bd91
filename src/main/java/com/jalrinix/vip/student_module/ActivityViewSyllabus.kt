/*
 * Displays an image whose URL arrives in the "img" intent extra and lets the user pinch-zoom its
 * host view. Every touch on time_table_host goes to a ScaleGestureDetector, whose listener
 * multiplies a running scale factor by each gesture step, clamps it to 0.5–10 and applies it to
 * both axes of the host. The Home button goes back via onBackPressed.
 */
package com.jalrinix.vip.student_module

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

import com.bumptech.glide.Glide
import com.jalrinix.vip.R
import kotlinx.android.synthetic.main.activity_view_time_table.*

class ActivityViewSyllabus : AppCompatActivity(){
    // Running zoom level shared by all pinch gestures; it persists between gestures, so each new
    // pinch starts from the last zoom.
    private var mScaleFactor = 1.0f
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_time_table)

        if(intent.getStringExtra("img")!=null){
            val imageUrl = intent.getStringExtra("img")
            Glide.with(this)
                .load(imageUrl)
                .centerInside()
                .into(img_time_table)
        }

        val mScaleDetector : ScaleGestureDetector = ScaleGestureDetector(this,
            object : ScaleGestureDetector.OnScaleGestureListener{
                override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
                    return true
                }

                override fun onScale(detector: ScaleGestureDetector?): Boolean {
                    // Steps compound: at 2.0 with a step of 1.1 the factor becomes 2.2, and at 9.5
                    // with 1.2 it would be 11.4 before the clamp cuts it to 10.
                    mScaleFactor *= detector!!.scaleFactor

                    // Don't let the object get too small or too large.
                    mScaleFactor = Math.max(0.5f, Math.min(mScaleFactor, 10.0f))

                    time_table_host.scaleX = mScaleFactor
                    time_table_host.scaleY = mScaleFactor
                    return true
                }

                override fun onScaleEnd(detector: ScaleGestureDetector?) {

                }

            })

        time_table_host.setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                mScaleDetector.onTouchEvent(event)
                return true
            }
        })

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // On press Home button
                onBackPressed()
                return true
            }
        }
        return false
    }



}
