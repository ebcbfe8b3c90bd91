/*
 * Loads a picture from the "img" intent extra into img_time_table with Glide and makes its
 * container zoomable by pinching. A ScaleGestureDetector fed from the container's touch listener
 * keeps one cumulative scale, bounded to 0.5–10, and writes it to scaleX and scaleY. Without the
 * extra, no load is started.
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

class ActivityViewTimeTable : AppCompatActivity() {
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
                    // Each call folds the gesture's incremental ratio into the total; for example
                    // 1.0 × 0.4 gives 0.4, which the clamp raises to 0.5.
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
                // Consuming every event, including the initial down, keeps the rest of the gesture
                // coming to this listener so the detector sees both pointers.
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
        // Unhandled items are reported as not consumed.
        return false
    }
}
