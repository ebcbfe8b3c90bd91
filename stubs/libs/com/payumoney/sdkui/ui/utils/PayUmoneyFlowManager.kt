// Stand-in for the PayUmoney SDK (com.payumoney.sdkui), own code written from the app's callers.
// Billing: nothing here takes or reports a payment.
package com.payumoney.sdkui.ui.utils

import android.app.Activity
import android.util.Log
import com.payumoney.core.PayUmoneySdkInitializer

object PayUmoneyFlowManager {
    const val REQUEST_CODE_PAYMENT = 10000
    const val INTENT_EXTRA_TRANSACTION_RESPONSE = "INTENT_EXTRA_TRANSACTION_RESPONSE"

    /**
     * There is no payment service here: no payment screen opens, nothing is charged and no
     * result comes back, so the app never sees a payment as paid.
     */
    fun startPayUMoneyFlow(paymentParam: PayUmoneySdkInitializer.PaymentParam, activity: Activity, style: Int, overrideResultScreen: Boolean) {
        Log.d("PayUmoneyFlowManager", "payment not available: txnid " + paymentParam.params["txnid"] + " stays unpaid")
    }
}
