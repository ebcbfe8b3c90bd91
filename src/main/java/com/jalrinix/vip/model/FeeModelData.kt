/*
 * Parcelable fee line that crosses screens in one fixed order: month as an int, feeType and
 * feeAmount as strings, isHeader as a byte, then date. The Parcel constructor must read in exactly
 * the order writeToParcel writes.
 */
package com.jalrinix.vip.model

import android.os.Parcel
import android.os.Parcelable

// one fee head of one month; month is the session month number (1 = first month of the session)
data class FeeModelData(
    val month: Int,
    val feeType: String,
    val feeAmount: String,
    val isHeader: Boolean = false,
    val date: String = ""
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<FeeModelData> {
        override fun createFromParcel(parcel: Parcel): FeeModelData {
            return FeeModelData(parcel)
        }

        override fun newArray(size: Int): Array<FeeModelData?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readByte() != 0.toByte(),
        parcel.readString()!!
    ) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(month)
        parcel.writeString(feeType)
        parcel.writeString(feeAmount)
        // The Boolean is stored as one byte, 1 or 0; the reader treats any non-zero byte as true.
        parcel.writeByte(if (isHeader) 1 else 0)
        parcel.writeString(date)
    }

    override fun describeContents(): Int {
        return 0
    }
}
