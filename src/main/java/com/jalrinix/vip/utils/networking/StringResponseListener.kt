/*
 * Passes a string response to the callback along with its request code; with a null callback the
 * response is ignored.
 */
package com.jalrinix.vip.utils.networking

import com.android.volley.Response

internal class StringResponseListener(private val requestCode: Int, private val callback: ResponseCallback?) : Response.Listener<String> {
    override fun onResponse(response: String) {
        callback?.onLegitResponse(response, requestCode)
    }
}
