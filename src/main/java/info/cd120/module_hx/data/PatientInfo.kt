/*
 * Holds six nullable, mutable patient fields and makes them Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in the same order. Adding or reordering a field means
 * changing both sides.
 */
package info.cd120.module_hx.data

import android.os.Parcel
import android.os.Parcelable

data class PatientInfo(
    var patientName: String? = "",
    var patientId: String? = "",
    var gender: Int? = null,
    var age: Int? = null,
    var portrait: String? = "",
    var patientUserId: Long? = null
) : Parcelable {
    /**
     * Reads the fields in exactly writeToParcel's order. readValue restores the boxed Int and Long
     * values, including null.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readValue(Long::class.java.classLoader) as Long?
    )

    override fun describeContents() = 0

    /**
     * writeValue is used for the numeric fields so that null survives the round trip; writeString
     * also accepts null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(patientName)
        writeString(patientId)
        writeValue(gender)
        writeValue(age)
        writeString(portrait)
        writeValue(patientUserId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PatientInfo> = object : Parcelable.Creator<PatientInfo> {
            override fun createFromParcel(source: Parcel): PatientInfo = PatientInfo(source)
            override fun newArray(size: Int): Array<PatientInfo?> = arrayOfNulls(size)
        }
    }
}
