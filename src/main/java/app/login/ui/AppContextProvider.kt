package app.login.ui

import android.content.Context
import android.os.Build
import android.provider.Settings
import net.obtefen.tv.App

object AppContextProvider {
    /** Maker, model, Android version and device id. */
    @JvmStatic
    fun describe(context: Context): String =
        "${Build.MANUFACTURER} ${Build.MODEL} (Android ${Build.VERSION.RELEASE}) " +
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

    @JvmStatic
    fun getContext(): Context = App.instance.applicationContext
}
