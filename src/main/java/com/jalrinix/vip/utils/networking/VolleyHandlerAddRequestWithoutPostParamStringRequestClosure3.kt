package com.jalrinix.vip.utils.networking

import com.android.volley.Response

internal class VolleyHandlerAddRequestWithoutPostParamStringRequestClosure3(private val requestCode: Int) : Response.Listener<String> {
    override fun onResponse(response: String) {
        VolleyHandler.callback?.onLegitResponse(response, requestCode)
    }
}
