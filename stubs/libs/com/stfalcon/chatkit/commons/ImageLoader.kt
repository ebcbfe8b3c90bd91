// Stand-in for the ChatKit library (com.stfalcon.chatkit), own code written from the app's callers.
package com.stfalcon.chatkit.commons

import android.widget.ImageView

/**
 * Loads a picture (avatar or dialog photo) into an ImageView; the app supplies it, so the
 * lists need no image library of their own.
 */
interface ImageLoader {
    fun loadImage(imageView: ImageView?, url: String?, payload: Any?)
}
