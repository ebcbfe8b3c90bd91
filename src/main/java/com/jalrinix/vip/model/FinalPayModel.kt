/*
 * Parcelable carrier of four Float amounts and an Int month, written and read in one fixed order:
 * feeAmt, convFee, tax, totalAmt, lastMonth. Nothing here derives totalAmt from the others; the
 * values are kept as given.
 */
package com.jalrinix.vip.model

import android.os.Parcel
import android.os.Parcelable

// amounts of one online payment and the last session month it pays for
data class FinalPayModel(
    val feeAmt: Float,
    val convFee: Float,
    val tax: Float,
    val totalAmt: Float,
    val lastMonth: Int
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<FinalPayModel> {
        override fun createFromParcel(parcel: Parcel): FinalPayModel {
            return FinalPayModel(parcel)
        }

        override fun newArray(size: Int): Array<FinalPayModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Must read in writeToParcel's order. Swapping two of the floats would not fail; it would swap
     * the amounts silently, since both have the same type.
     */
    constructor(parcel: Parcel) : this(
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readInt()
    ) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(feeAmt)
        parcel.writeFloat(convFee)
        parcel.writeFloat(tax)
        parcel.writeFloat(totalAmt)
        parcel.writeInt(lastMonth)
    }

    override fun describeContents(): Int {
        return 0
    }
}
