/*
 * Shows the image named by the "image" argument full-screen in an untitled dialog and lets the
 * user pinch to zoom. Glide loads it with a slide-in transition. A ScaleGestureDetector, fed from
 * touches on the host view, multiplies a running scale factor and applies it to both image axes.
 */
package com.jalrinix.vip.fragment.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.jalrinix.vip.R
import kotlin.math.max
import kotlin.math.min
import kotlinx.android.synthetic.main.dialog_full_image.*

class DialogFullImage : DialogFragment() {

    // Kept across gestures, so each pinch continues from the last zoom level instead of returning
    // to 1.
    private var mScaleFactor = 1.0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE,R.style.dialog_theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_full_image, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val image = arguments?.getString("image")
        if (image != null) {
            Glide.with(this)
                    .load(image)
                    .transition(GenericTransitionOptions.with(android.R.anim.slide_in_left))
                    .centerInside()
                    .into(img_full)
        }

        val mScaleDetector = ScaleGestureDetector(activity,object : ScaleGestureDetector.OnScaleGestureListener{
            override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
                // Returning true lets the detector go on to deliver onScale calls for this
                // gesture.
                return true
            }

            override fun onScale(detector: ScaleGestureDetector?): Boolean {
                mScaleFactor *= detector!!.scaleFactor

                // Clamped to 0.5..10. For example, at 8.0 a pinch factor of 1.5 gives 12.0, which
                // is stored as 10.0.
                mScaleFactor = max(0.5f, min(mScaleFactor,10.0f))

                img_full.scaleX = mScaleFactor
                img_full.scaleY = mScaleFactor
                return true;
            }

            override fun onScaleEnd(detector: ScaleGestureDetector?) {

            }
        })

        main_host.setOnTouchListener(object : View.OnTouchListener {
            // Consuming every event keeps the whole touch stream coming to this view, which the
            // detector needs to follow two-finger gestures.
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                mScaleDetector.onTouchEvent(event);
                return true;
            }
        })
    }
}
