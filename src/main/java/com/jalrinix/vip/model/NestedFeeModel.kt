/*
 * Groups fee entries under a header and makes the group Parcelable. writeToParcel writes the
 * header and then the typed list, and the parcel constructor reads them back in that same order.
 */
package com.jalrinix.vip.model

import android.os.Parcel
import android.os.Parcelable

data class NestedFeeModel(
    val headerName : String,
    val listData : ArrayList<FeeModel>
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<NestedFeeModel> {
        override fun createFromParcel(parcel: Parcel): NestedFeeModel {
            return NestedFeeModel(parcel)
        }

        override fun newArray(size: Int): Array<NestedFeeModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The non-null assertions throw if the parcel yields a null header or list.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.createTypedArrayList(FeeModel.CREATOR)!!
    ) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(headerName)
        parcel.writeTypedList(listData)
    }

    override fun describeContents(): Int {
        return 0
    }
}
