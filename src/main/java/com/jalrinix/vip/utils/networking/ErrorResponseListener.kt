/*
 * Passes Volley errors to the callback, tagged with the request code it was built with, so one
 * callback can tell requests apart; with a null callback the error is dropped.
 */
package com.jalrinix.vip.utils.networking

import com.android.volley.Response
import com.android.volley.VolleyError

internal class ErrorResponseListener(private val requestCode: Int, private val callback: ResponseCallback?) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        callback?.onErrorResponse(error, requestCode)
    }
}
