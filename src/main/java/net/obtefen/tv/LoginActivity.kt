/*
 * Builds a landscape login screen and provides the helpers its background tasks use. onCreate
 * inflates the layout and hides the poster; if the network check takes over it stops there,
 * otherwise it creates the API client, sets texts and hints, fills in the saved server and name,
 * and starts two LoginUiTask threads. The other methods save the chosen package id, reload data,
 * show or dismiss a progress dialog, and post one delayed action at a time, guarded by busy.
 * onDestroy clears busy and drops every pending post on mainHandler.
 */
package net.obtefen.tv

import config.AppPrefs

import bindings.ViewBinderFactory

import listeners.ClickHandler

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import config.PanelConfig
import android.view.View

import app.focus.LoginBinding

import app.login.ui.AppContextProvider
import app.login.ui.LoginUiTask

import tasks.DelayedAction

import base.BaseActivity

import net.obtefen.tv.extra.ImageLoader
import net.obtefen.tv.extra.NetworkGuard
import net.obtefen.tv.extra.RootTvApiClient

import okhttp3.Call

import hidden.StringDecoder

class LoginActivity : BaseActivity() {

    lateinit var binding: LoginBinding
    val prefs = AppPrefs(17)
    /**
     * Stays unassigned when onCreate returns at the network check, so any later use then throws.
     */
    lateinit var api: RootTvApiClient
    var packages: List<Any> = emptyList()
    val mainHandler = Handler(Looper.getMainLooper())
    var enabled = true
    /**
     * scheduleRetry sets busy to block further retries; onDestroy clears it.
     */
    var busy = false

    companion object {
        const val DEFAULT_FLAG = 0

        /** Checks the trimmed [raw] against two fixed values. */
        @JvmStatic
        fun isPaymentLink(raw: String): Boolean {
            // Leading and trailing spaces are removed and case is ignored before both prefix
            // checks.
            val trimmed = raw.trim()
            return trimmed.startsWith(StringDecoder.decode("ScKit-e7b111f068c97b4bf9bfdcccf4a5ed38", "ScKit-4facbed782c45fcd"), ignoreCase = true) ||
                trimmed.startsWith(StringDecoder.decode("ScKit-706ec44457b55e52e0b85aba80b0292c", "ScKit-4facbed782c45fcd"), ignoreCase = true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)

        binding = ViewBinderFactory.inflate(R.layout.activity_login, layoutInflater, null) as LoginBinding
        setContentView(binding.root)

        // Runs before the network check, so the poster is hidden even when onCreate returns early.
        resetPosterView()
        // Returning here leaves api unassigned and skips all of the setup below.
        if (NetworkGuard.checkAndHandle(this, false)) return

        api = RootTvApiClient(this)
        binding.infoText.setText(StringDecoder.decode("ScKit-fda60c22eff2ea829dccf8bd63e60d19", "ScKit-771c2d5b718b61f1") + AppContextProvider.describe(this))
        binding.primaryInput.setHint(StringDecoder.decode("ScKit-ed599988e52383f61f2886470cb6c8bb", "ScKit-771c2d5b718b61f1"))
        binding.secondaryInput.setHint(StringDecoder.decode("ScKit-dc3900e677453256d2d2f86e29d1268f51c63918ab394886047f42823186727b", "ScKit-771c2d5b718b61f1"))

        loadSavedCredentials()
        binding.serverField.setOnClickListener(ClickHandler(4, this))
        // The two tasks run on separate threads, so their order relative to each other and to the
        // status text is not fixed.
        Thread(LoginUiTask(this, 7)).start()
        binding.textStatus.setText(StringDecoder.decode("ScKit-4b15c78b59ff4df2a80abe5e14385e51123c5ff17b3b6ff8d55866d11334ddbc", "ScKit-771c2d5b718b61f1"))
        Thread(LoginUiTask(this, 6)).start()
    }

    fun loadSavedCredentials() {
        val prefs = prefs.value
        val serverKey = StringDecoder.decode("ScKit-745075b3d8854ba8a476174f9ed22a1b6741fd9c19ea167d9cc9171928e5e732", "ScKit-6228990d04400706")
        val defaultServer = StringDecoder.decode("ScKit-dabe6b1f4d1cdeafe76526bbf27045f42a9bc96948eaeeb09fcdc0fdfeea6f65", "ScKit-6228990d04400706")
        val savedServer = prefs.getString(serverKey, defaultServer).toString().trim()
        val serverIsEmpty = savedServer.isBlank()
        val placeholder1 = StringDecoder.decode("ScKit-cc52b495cc13c7a9705ce0ac80ed4c95", "ScKit-6228990d04400706")
        val placeholder2 = StringDecoder.decode("ScKit-764f710463e0fdf75a9149c68a8582a5", "ScKit-6228990d04400706")
        // The saved server is used only when it is non-blank and contains neither placeholder,
        // case ignored; otherwise the decoded default is shown.
        val resolvedServer = if (!serverIsEmpty && !savedServer.contains(placeholder2, ignoreCase = true) && !savedServer.contains(placeholder1, ignoreCase = true)) {
            savedServer
        } else {
            defaultServer
        }

        val defaultName = StringDecoder.decode("ScKit-ddcb47ae1549537209534730e76448bea82da31612b4cffb7b598211be43b4b7f4d7a5ce9e497b8929a7ef8073e6b084707456a244198c2234d8104a53c76362", "ScKit-6228990d04400706")
        val nameKey = StringDecoder.decode("ScKit-745075b3d8854ba8a476174f9ed22a1bb4c2d6155614916c57927e41ca6cf5a0", "ScKit-6228990d04400706")
        // this.prefs.value reaches the same preferences the local prefs holds, since that local
        // name hides the field.
        val nameStr = this.prefs.value.getString(nameKey, defaultName).toString().trim()
        // A blank or placeholder name falls back to another decoded string, not to defaultName.
        val finalName = if (nameStr.isBlank() || nameStr.contains(placeholder2, ignoreCase = true) || nameStr.contains(placeholder1, ignoreCase = true)) StringDecoder.decode("ScKit-9895ea94532672883f27406f7426a39b1292c21741daeafc71647ab31c2db3f2461c3addb134ad6a2c465b6304c05e84d231c8812f087a08e7568f47ccb75b6de19b9ad5cdf2d56c5ea369bcedb6773f", "ScKit-6228990d04400706") else nameStr

        binding.serverField.setText(resolvedServer)
        binding.nameField.setText(finalName)
    }

    /** Cancels any pending poster load and hides the poster. */
    fun resetPosterView() {
        val poster: View = binding.imageQris
        // The view's entries are removed from ImageLoader's maps so it is no longer tracked, and a
        // pending call, if any, is cancelled.
        val call = ImageLoader.pendingCalls.remove(poster) as Call?
        if (call != null) {
            call.cancel()
        }
        val runnable = ImageLoader.pendingRunnables.remove(poster) as Runnable?
        if (runnable != null) {
            ImageLoader.mainHandler.removeCallbacks(runnable)
        }
        poster.setTag("")
        binding.imageQris.setImageDrawable(null)
        binding.imageQris.setVisibility(View.GONE)
    }

    /** Keeps the package selected in the spinner for the next register. */
    fun refreshSelectedPackage() {
        val selected = binding.spinnerPackage.selectedItem as? RootTvApiClient.PackageItem
        // Stores 0 when nothing is selected or the item is not a PackageItem.
        prefs.value.edit().putInt(RootTvApiClient.PACKAGE_ID, selected?.id ?: 0).apply()
    }

    /** Runs one task on the UI thread and another on a background thread. */
    fun reloadData() {
        runOnUiThread(LoginUiTask(this, 3))
        Thread(LoginUiTask(this, 4)).start()
    }

    /** Shows a dialog with [msg], or dismisses it when [msg] is null. */
    fun showMessage(msg: String?) {
        if (msg != null) {
            PanelConfig.showProgress(this, msg)
        } else {
            // Any exception from dismissing the dialog is ignored.
            try {
                val dialog = PanelConfig.progressDialog
                if (dialog != null) {
                    dialog.dismiss()
                }
            } catch (ignored: Exception) { }
        }
    }

    /** Runs a delayed action with [key] after three seconds, one at a time. */
    fun scheduleRetry(key: String) {
        // Blank keys are ignored, and while busy is true further calls do nothing.
        if (this.busy || key.isBlank()) return
        this.busy = true
        this.mainHandler.postDelayed(DelayedAction(6, this, key), 3000L)
    }

    override fun onDestroy() {
        this.busy = false
        // A null token removes every pending post on this handler, including a scheduled
        // DelayedAction, so none runs after destruction.
        this.mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
