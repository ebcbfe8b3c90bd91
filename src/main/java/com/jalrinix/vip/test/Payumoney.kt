package com.jalrinix.vip.test

import java.security.MessageDigest

object Payumoney {
    // hex digest of str with the algorithm named by type, e.g. hashCal("SHA-512", "key|txnid|...")
    fun hashCal(type: String, str: String = ""): String {
        val digest = MessageDigest.getInstance(type)
        digest.update(str.toByteArray())
        return PayUJavaScriptInterface.bytesToHexString(digest.digest())
    }
}
