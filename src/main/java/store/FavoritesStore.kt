/*
 * Keeps the favourite channels as one JSON string in shared preferences: update toggles a channel
 * in a list the caller owns, save writes a list, and load reads it back.
 */
package store

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import net.obtefen.tv.App
import net.obtefen.tv.model.Channel

/** Favourite channels, kept as JSON in the app's preferences. */
object FavoritesStore {
    private const val KEY = "favorites"

    /** Adds [channel] when absent (true), else removes it (false). */
    @JvmStatic
    fun update(favorites: ArrayList<Channel>, channel: Channel): Boolean {
        // remove uses Channel's data-class equality, so any channel with equal fields counts as
        // present, and only the first equal entry is taken out.
        if (favorites.remove(channel)) return false
        favorites.add(channel)
        return true
    }

    @JvmStatic
    fun save(favorites: List<Channel>) {
        // apply writes to disk later, but a load that follows already sees the new value.
        preferences().edit().putString(KEY, Gson().toJson(favorites)).apply()
    }

    @JvmStatic
    fun load(): ArrayList<Channel> {
        // Without a saved entry, load returns a new empty list.
        val json = preferences().getString(KEY, null) ?: return ArrayList()
        return Gson().fromJson(json, object : TypeToken<ArrayList<Channel>>() {}.type)
    }

    private fun preferences() = App.instance.getSharedPreferences(KEY, Context.MODE_PRIVATE)
}
