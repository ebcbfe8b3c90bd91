/*
 * Sends HTTP requests through one shared Volley queue and passes each reply or error, tagged with
 * the caller's request code, to a ResponseCallback. The queue is made lazily by whichever entry
 * point runs first, or up front by initiateVolleyObject, and is then reused. Activity requests
 * first store the activity in callback and capture it in their listeners. Fragment requests cast
 * the fragment itself and leave callback alone. Each public method builds one request (plain GET,
 * raw JSON POST, form POST, or GET with a query) and adds it to the queue.
 */
package com.jalrinix.vip.utils.networking

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.support.v4.app.Fragment
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

object VolleyHandler {

    /**
     * Null until one of the setup paths runs. Every add uses a safe call, so a request added
     * before then is dropped with no callback.
     */
    private var requestQueue: RequestQueue? = null
    /**
     * Overwritten by each activity request, so it holds the activity that most recently sent one.
     */
    internal var callback: ResponseCallback? = null

    /**
     * Choice codes for addRequestWithoutPostParam. Any other value matches no branch, so nothing
     * is queued and no callback fires.
     */
    const val STRING_REQUEST = 1
    const val JSON_OBJECT_REQUEST = 2
    const val JSON_ARRAY_REQUEST = 3
    // retries of a request given its own retry policy (an upload is not sent twice)
    const val MAX_RETRY = 0

    /**
     * Replaces any queue already made, so later requests go to the new one.
     */
    fun initiateVolleyObject(appContext: Context) {
        requestQueue = Volley.newRequestQueue(appContext)
    }

    // the handler with its queue made, for requests that answer their own listeners
    fun getInstance(ctx: Context): VolleyHandler {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(ctx.applicationContext)
        }
        return this
    }

    fun addToRequestQueue(request: Request<*>) {
        requestQueue?.add(request)
    }

    private fun getVolleyHandler(activity: Activity?) {
        // The activity must implement ResponseCallback. Otherwise, or when it is null, this cast
        // throws before any request is built.
        callback = activity as ResponseCallback
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity.getApplicationContext())
        }
    }

    // a fragment (a dialog over a screen) gets its own replies below; the screen keeps the callback for its replies
    private fun getVolleyHandler(frg: android.support.v4.app.Fragment?, ctx: Context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(ctx)
        }
    }

    fun addRequestWithoutPostParam(activity: Activity, url: String, requestCode: Int, requestType: Int) {
        getVolleyHandler(activity)
        // this request's screen answers it, even when another screen has set the callback since
        val callback = this.callback
        // All three kinds are GETs, because these constructors take no method and the JSON object
        // request gets a null body.
        when (requestType) {
            STRING_REQUEST -> {
                // The listeners receive requestCode so the callback can tell which request a reply
                // or error belongs to.
                val stringRequest = StringRequest(url,
                        StringResponseListener(requestCode, callback),
                        ErrorResponseListener(requestCode, callback))
                requestQueue?.add(stringRequest)
            }
            JSON_OBJECT_REQUEST -> {
                val jsonObjectRequest = JsonObjectRequest(url, null, Response.Listener { response ->
                    callback?.onLegitResponse(response, requestCode)
                }, com.android.volley.Response.ErrorListener { error ->
                    callback?.onErrorResponse(error, requestCode)
                })
                requestQueue?.add(jsonObjectRequest)
            }
            JSON_ARRAY_REQUEST -> {
                val jsonArrayRequest = JsonArrayRequest(url, Response.Listener { response ->
                    callback?.onLegitResponse(response, requestCode)
                }, com.android.volley.Response.ErrorListener { error ->
                    callback?.onErrorResponse(error, requestCode)
                })
                requestQueue?.add(jsonArrayRequest)
            }
        }
    }

    fun addRequestWithoutPostParam(frg: android.support.v4.app.Fragment, ctx: Context, url: String, requestCode: Int, requestType: Int) {
        getVolleyHandler(frg, ctx)
        when (requestType) {
            STRING_REQUEST -> {
                // Here the cast runs when the request is built, so a fragment that does not
                // implement ResponseCallback throws at once. The JSON branches below cast only
                // when a reply arrives.
                val stringRequest = StringRequest(url,
                        StringResponseListener(requestCode, frg as ResponseCallback),
                        ErrorResponseListener(requestCode, frg as ResponseCallback))
                requestQueue?.add(stringRequest)
            }
            JSON_OBJECT_REQUEST -> {
                val jsonObjectRequest = JsonObjectRequest(url, null, Response.Listener { response ->
                    (frg as ResponseCallback).onLegitResponse(response, requestCode)
                }, com.android.volley.Response.ErrorListener { error ->
                    (frg as ResponseCallback).onErrorResponse(error, requestCode)
                })
                requestQueue?.add(jsonObjectRequest)
            }
            JSON_ARRAY_REQUEST -> {
                val jsonArrayRequest = JsonArrayRequest(url, Response.Listener { response ->
                    (frg as ResponseCallback).onLegitResponse(response, requestCode)
                }, com.android.volley.Response.ErrorListener { error ->
                    (frg as ResponseCallback).onErrorResponse(error, requestCode)
                })
                requestQueue?.add(jsonArrayRequest)
            }
        }
    }

    fun addRequestWithRawPostParam(activity: Activity, url: String, requestCode: Int, body: String) {
        getVolleyHandler(activity)
        val callback = this.callback
        // The raw string is sent unchanged as a UTF-8 body labelled as JSON, so the caller must
        // pass valid JSON text.
        val stringRequest = object : StringRequest(Method.POST, url, Response.Listener { response ->
            callback?.onLegitResponse(response, requestCode)
        }, com.android.volley.Response.ErrorListener { error ->
            callback?.onErrorResponse(error, requestCode)
        }) {
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            override fun getBody(): ByteArray {
                return body.toByteArray(Charsets.UTF_8)
            }
        }
        requestQueue?.add(stringRequest)
    }

    fun addRequestWithPostParam(activity: Activity, url: String, requestCode: Int, map: Map<String, String>) {
        getVolleyHandler(activity)
        val callback = this.callback
        // Volley form-encodes the map returned by getParams into the POST body.
        val stringRequest = object : StringRequest(Request.Method.POST, url, Response.Listener { response ->
            callback?.onLegitResponse(response, requestCode)
        }, com.android.volley.Response.ErrorListener { error ->
            callback?.onErrorResponse(error, requestCode)
        }) {
            override fun getParams(): Map<String, String> {
                return map
            }
        }
        requestQueue?.add(stringRequest)
    }

    fun addRequestWithGETParam(activity: Activity, url: String, requestCode: Int, map: Map<String, String>) {
        getVolleyHandler(activity)
        val callback = this.callback
        // a GET carries no body, so its parameters go in the query
        val query = map.entries.joinToString("&") { Uri.encode(it.key) + "=" + Uri.encode(it.value) }
        val stringRequest = object : StringRequest(Request.Method.GET, if (query.isEmpty()) url else url + (if ('?' in url) "&" else "?") + query, Response.Listener { response ->
            callback?.onLegitResponse(response, requestCode)
        }, com.android.volley.Response.ErrorListener { error ->
            callback?.onErrorResponse(error, requestCode)
        }) {
            override fun getParams(): Map<String, String> {
                return map
            }
        }
        requestQueue?.add(stringRequest)
    }
}
