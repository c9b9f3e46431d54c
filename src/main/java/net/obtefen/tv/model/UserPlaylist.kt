/*
 * Holds a Gson-mapped server response with a message, two codes and a nested Data block, turned to
 * and from JSON text with a new Gson instance on each call.
 */
package net.obtefen.tv.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class UserPlaylist {
    @SerializedName("message")
    var message: String? = null

    @SerializedName("responseCode")
    var responseCode: Int? = null

    @SerializedName("statusCode")
    var statusCode: Boolean? = null

    @SerializedName("data")
    var data: Data? = Data()


    fun toJson() = Gson().toJson(this)

    companion object {
        fun fromJson(json: String) = Gson().fromJson(json, UserPlaylist::class.java)
    }

    class Data {
        @SerializedName("code")
        var code: String? = null

        @SerializedName("date")
        var date: String? = null

        @SerializedName("signature")
        var signature: String? = null
    }
}
