// Stand-in for the PayUmoney SDK (com.payumoney.core), own code written from the app's callers.
// Billing: nothing here takes or reports a payment.
package com.payumoney.core.entity

/**
 * The outcome of a payment flow as the SDK would hand it back. The stand-in flow never makes
 * one, so no payment is ever reported as successful.
 */
class TransactionResponse(
    val transactionStatus: TransactionStatus,
    val payuResponse: String,
    val transactionDetails: String
) {
    enum class TransactionStatus {
        SUCCESSFUL, FAILED, CANCELLED
    }
}
