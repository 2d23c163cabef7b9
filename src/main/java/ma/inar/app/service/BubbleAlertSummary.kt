package ma.inar.app.service

import android.os.Parcel
import android.os.Parcelable

/** What the bubble's expanded panel shows of one active alert; passed to the bubble service in its intent. */
data class BubbleAlertSummary(
    val id: String,
    val title: String,
    val severity: Int,
    val timeAgo: String,
    val agencyName: String,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeInt(severity)
        parcel.writeString(timeAgo)
        parcel.writeString(agencyName)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BubbleAlertSummary> {
            // Read in the order written above.
            override fun createFromParcel(parcel: Parcel) = BubbleAlertSummary(
                id = parcel.readString().orEmpty(),
                title = parcel.readString().orEmpty(),
                severity = parcel.readInt(),
                timeAgo = parcel.readString().orEmpty(),
                agencyName = parcel.readString().orEmpty(),
            )

            override fun newArray(size: Int) = arrayOfNulls<BubbleAlertSummary>(size)
        }
    }
}
