/*
 * Callback fired on paying, carrying the month count, the payment details and the pay type.
 */
package com.jalrinix.vip.fragment.meds

import com.jalrinix.vip.model.FinalPayModel

interface OnlinePaymentMed {
    fun onPayClicked(monthCount: String, finalPayModel: FinalPayModel, payType: String)
}
