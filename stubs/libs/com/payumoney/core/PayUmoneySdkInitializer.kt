// Stand-in for the PayUmoney SDK (com.payumoney.core), own code written from the app's callers.
// Billing: nothing here takes or reports a payment.
package com.payumoney.core

/**
 * Holds the payment parameters that the payment flow is started with.
 */
class PayUmoneySdkInitializer {

    class PaymentParam private constructor(val params: HashMap<String, String>, val isDebug: Boolean) {

        fun setMerchantHash(hash: String) {
            params["hash"] = hash
        }

        class Builder {
            private val params = HashMap<String, String>()
            private var isDebug = false

            fun setAmount(amount: String): Builder = put("amount", amount)

            fun setTxnId(txnId: String): Builder = put("txnid", txnId)

            fun setPhone(phone: String): Builder = put("phone", phone)

            fun setProductName(productName: String): Builder = put("productInfo", productName)

            fun setFirstName(firstName: String): Builder = put("firstName", firstName)

            fun setEmail(email: String): Builder = put("email", email)

            fun setsUrl(sUrl: String): Builder = put("surl", sUrl)

            fun setfUrl(fUrl: String): Builder = put("furl", fUrl)

            fun setUdf1(udf: String): Builder = put("udf1", udf)

            fun setUdf2(udf: String): Builder = put("udf2", udf)

            fun setUdf3(udf: String): Builder = put("udf3", udf)

            fun setUdf4(udf: String): Builder = put("udf4", udf)

            fun setUdf5(udf: String): Builder = put("udf5", udf)

            fun setUdf6(udf: String): Builder = put("udf6", udf)

            fun setUdf7(udf: String): Builder = put("udf7", udf)

            fun setUdf8(udf: String): Builder = put("udf8", udf)

            fun setUdf9(udf: String): Builder = put("udf9", udf)

            fun setUdf10(udf: String): Builder = put("udf10", udf)

            /**
             * The flag is only stored here and nothing reads it to choose a test or live payment
             * server, which is what the SDK uses it for.
             */
            fun setIsDebug(isDebug: Boolean): Builder {
                this.isDebug = isDebug
                return this
            }

            fun setKey(key: String): Builder = put("key", key)

            fun setMerchantId(merchantId: String): Builder = put("merchantId", merchantId)

            fun build(): PaymentParam = PaymentParam(HashMap(params), isDebug)

            private fun put(key: String, value: String): Builder {
                params[key] = value
                return this
            }
        }
    }
}
