package net.obtefen.tv.model

import android.os.Parcel
import android.os.Parcelable

data class Channel(
    var name: String? = null,
    var logoUrl: String? = null,
    var streamUrl: String? = null,
    var tvgId: String? = null,
    var tvgName: String? = null,
    var tvgUrl: String? = null,
    var drmId: String? = null,
    var userAgent: String? = null,
    var referer: String? = null
)

class Category {
    var name: String? = null
    var channels: ArrayList<Channel>? = null
}

/** One channel's attributes while M3uParser reads its lines. */
class ChannelRaw {
    var name: String? = null
    var group: String? = null
    var logoUrl: String? = null
    var tvgId: String? = null
    var tvgName: String? = null
    var tvgUrl: String? = null
    var streamUrl: String? = null
    var userAgent: String? = null
    var referer: String? = null
    var drmType: String? = null
    var drmKey: String? = null
}

class DrmLicense {
    var id: String? = null
    var key: String? = null
    var type: String? = null
}

class Playlist(
    val categories: ArrayList<Category> = ArrayList(),
    val drmLicenses: ArrayList<DrmLicense> = ArrayList()
) {
    companion object {
        /** The saved favourite channels. */
        @JvmField
        var favorites = ArrayList<Channel>()

        /** The categories the main screen shows; PlayData's catId and chId index into them. */
        @JvmField
        var cached: Playlist? = null
    }
}

/** Where a playlist is loaded from. */
class Source(val path: String)

/** The channel to play: category index and channel index in Playlist.cached. */
class PlayData(val catId: Int, val chId: Int) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(catId)
        dest.writeInt(chId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PlayData> {
            override fun createFromParcel(source: Parcel) = PlayData(source.readInt(), source.readInt())
            override fun newArray(size: Int) = arrayOfNulls<PlayData>(size)
        }
    }
}
