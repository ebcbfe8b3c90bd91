/*
 * Volley request that encodes its own multipart body. The text fields of getParams() come first,
 * then each DataPart from getByteData(), every part opened by the boundary line and the whole body
 * closed by the final delimiter. The response is not parsed; the raw NetworkResponse goes to the
 * listener given at construction. Subclasses supply the content by overriding getParams and
 * getByteData, and when both return null the body is only the closing delimiter.
 */
package com.jalrinix.vip.utils.networking

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

// POST as multipart/form-data: the text fields of getParams() and the files of getByteData(),
// answered with the raw NetworkResponse.
open class VolleyMultipartRequest(
    method: Int,
    url: String,
    private val listener: Response.Listener<NetworkResponse>,
    errorListener: Response.ErrorListener
) : Request<NetworkResponse>(method, url, errorListener) {

    /**
     * Built once per request from the current time. The same value appears in the content type and
     * in every part separator, so both must read this field.
     */
    private val boundary = "volley-" + System.currentTimeMillis()

    // files to send, keyed by form field name
    protected open fun getByteData(): Map<String, DataPart>? {
        return null
    }

    override fun getBodyContentType(): String {
        return "multipart/form-data;boundary=$boundary"
    }

    override fun getBody(): ByteArray {
        val bos = ByteArrayOutputStream()
        val dos = DataOutputStream(bos)
        // Volley's hook for text fields; it may return null, and subclasses override it to add
        // fields.
        val fields = getParams()
        if (fields != null) {
            for ((key, value) in fields) {
                dos.writeBytes("--$boundary\r\n")
                dos.writeBytes("Content-Disposition: form-data; name=\"$key\"\r\n\r\n")
                // Field values are written as UTF-8 bytes; the header lines around them go through
                // writeBytes.
                dos.write(value.toByteArray(Charsets.UTF_8))
                dos.writeBytes("\r\n")
            }
        }
        val data = getByteData()
        if (data != null) {
            for ((key, part) in data) {
                dos.writeBytes("--$boundary\r\n")
                // Each file part carries its form field name and its fileName, followed by a
                // Content-Type line and a blank line before the raw bytes.
                dos.writeBytes("Content-Disposition: form-data; name=\"$key\"; filename=\"${part.fileName}\"\r\n")
                dos.writeBytes("Content-Type: ${part.type}\r\n\r\n")
                dos.write(part.content)
                dos.writeBytes("\r\n")
            }
        }
        // The boundary followed by two dashes ends the body.
        dos.writeBytes("--$boundary--\r\n")
        return bos.toByteArray()
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<NetworkResponse> {
        // Every delivered response counts as success, with cache entry from its headers; the body
        // is left for the listener to read.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response))
    }

    override fun deliverResponse(response: NetworkResponse) {
        listener.onResponse(response)
    }

    // one file part: its name, bytes and content type
    class DataPart(val fileName: String, val content: ByteArray, val type: String)
}
