package com.jalrinix.vip.test

/**
 * Object that the Downloads page's WebView exposes to the payment page as "PayUMoney".
 */
class PayUJavaScriptInterface {

    companion object {
        // lower-case hex of the bytes, two digits each (as in a SHA-512 request hash)
        @JvmStatic
        fun bytesToHexString(bytes: ByteArray): String {
            val sb = StringBuilder(bytes.size * 2)
            for (b in bytes) {
                sb.append(String.format("%02x", b.toInt() and 0xff))
            }
            return sb.toString()
        }
    }
}
