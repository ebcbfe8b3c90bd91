/*
 * Parcelable receipt of nine strings, passed whole between screens. writeToParcel and the Parcel
 * constructor list the fields in the same order (id, udate, months, total, paid, remaining,
 * paymentMode, addedBy, detail), and a change to one must be made to the other.
 */
package com.jalrinix.vip.model

import android.os.Parcel
import android.os.Parcelable

// one fee receipt; months is a comma separated list of month numbers, detail a JSON object of fee head to amount
data class ReceiptModel(
    val id: String,
    val udate: String,
    val months: String,
    val total: String,
    val paid: String,
    val remaining: String,
    val paymentMode: String,
    val addedBy: String,
    val detail: String
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ReceiptModel> {
        override fun createFromParcel(parcel: Parcel): ReceiptModel {
            return ReceiptModel(parcel)
        }

        override fun newArray(size: Int): Array<ReceiptModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each read uses !!, so a null string in any slot throws instead of building a receipt; values
     * written by this class are never null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {}

    /**
     * Amounts stay strings here; no arithmetic links total, paid and remaining.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(udate)
        parcel.writeString(months)
        parcel.writeString(total)
        parcel.writeString(paid)
        parcel.writeString(remaining)
        parcel.writeString(paymentMode)
        parcel.writeString(addedBy)
        parcel.writeString(detail)
    }

    override fun describeContents(): Int {
        return 0
    }
}
