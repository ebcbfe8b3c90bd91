/*
 * Receives Volley network results as a JSON object, string or JSON array, or as an error, each
 * tagged with an integer request code; every handler has an empty default body, so implementers
 * override only the ones they need.
 */
package com.jalrinix.vip.utils.networking

import com.android.volley.VolleyError
import org.json.JSONArray
import org.json.JSONObject

interface ResponseCallback {
    fun onLegitResponse(response: JSONObject, requestCode: Int){}
    fun onLegitResponse(response: String, requestCode: Int){}
    fun onLegitResponse(response: JSONArray, requestCode: Int){}
    fun onErrorResponse(error: VolleyError, requestCode: Int){}
}
