/*
 * Parcelable fee row of six strings. writeToParcel and the Parcel constructor use the same field
 * order (order, month, amount, given, date, status), so any change to one must be made to the
 * other.
 */
package com.jalrinix.vip.model

import android.os.Parcel
import android.os.Parcelable

data class FeeModel(
    val order: String,
    val month: String,
    val amount: String,
    val given: String,
    val date: String,
    val status: String
) : Parcelable {
    /**
     * Named CREATOR so that Android finds it as the static CREATOR field every Parcelable needs.
     */
    companion object CREATOR : Parcelable.Creator<FeeModel> {
        override fun createFromParcel(parcel: Parcel): FeeModel {
            return FeeModel(parcel)
        }

        override fun newArray(size: Int): Array<FeeModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each read uses !!, so a parcel holding a null string throws instead of building a row;
     * writeToParcel writes only non-null fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(order)
        parcel.writeString(month)
        parcel.writeString(amount)
        parcel.writeString(given)
        parcel.writeString(date)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }
}
