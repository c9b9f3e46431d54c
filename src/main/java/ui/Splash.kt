package ui

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.Observer
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import net.obtefen.tv.LoginActivity
import net.obtefen.tv.R
import net.obtefen.tv.SplashActivity
import net.obtefen.tv.extra.DownloadListener
import net.obtefen.tv.model.Release
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/** Kind 2 starts the permission check; kind 1 shows the error and the retry button. */
class StartupTask(private val activity: SplashActivity, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            2 -> activity.checkPermissions()
            else -> {
                // The retry button starts the check again.
                activity.started = false
                activity.binding.progressBar.visibility = View.GONE
                activity.binding.statusText.text = activity.getString(R.string.update_check_failed)
                activity.binding.statusText.visibility = View.VISIBLE
                activity.binding.retryButton.visibility = View.VISIBLE
            }
        }
    }
}

/**
 * Reads the update answer: a version code above the app's own downloads the update, otherwise
 * LoginActivity opens. A failed request or an unreadable answer shows the error.
 */
class PlaylistCallback(private val activity: SplashActivity) : Callback, DownloadListener {
    private var file: File? = null

    override fun onFailure(call: Call, e: IOException) {
        activity.showError()
    }

    override fun onResponse(call: Call, response: Response) {
        val release = try {
            response.use {
                if (!it.isSuccessful) throw IOException("HTTP " + it.code)
                Release.fromJson(it.body?.string().orEmpty())
            }
        } catch (e: Exception) {
            activity.showError()
            return
        }
        val own = PackageInfoCompat.getLongVersionCode(activity.packageManager.getPackageInfo(activity.packageName, 0))
        if (release.versionCode > own) {
            try {
                file = download.UpdateDownloader(activity, this).download(release.downloadUrl)
            } catch (e: IllegalArgumentException) {
                activity.showError()
            }
        } else {
            activity.runOnUiThread {
                activity.startActivity(Intent(activity, LoginActivity::class.java))
                activity.finish()
            }
        }
    }

    override fun onProgress(state: Int) {
        if (state > 0) activity.showStatus(activity.getString(R.string.downloading_update, state), true)
        if (state < 0) activity.showError()
    }

    override fun onFinished() {
        activity.showStatus(activity.getString(R.string.update_downloaded, file?.path), true)
    }
}

/** Hides the status line of the splash screen that is in front. */
class HideStatusRunnable(val kind: Int) : Runnable {
    override fun run() {
        val splash = ActivityTracker.current?.get() as? SplashActivity ?: return
        splash.binding.statusText.visibility = View.GONE
        splash.binding.progressBar.visibility = View.GONE
    }
}

/** Keeps the activity that was last started. */
object ActivityTracker {
    @JvmStatic
    var current: WeakReference<Activity>? = null

    @JvmStatic
    fun attach(activity: Activity) {
        current = WeakReference(activity)
    }
}

/** Reacts to the splash view model's state: any state but the initial one shows the error. */
class StateObserver(private val activity: SplashActivity) : (Int) -> Unit {
    override fun invoke(state: Int) {
        if (state != SplashActivity.INITIAL_STATE) activity.showError()
    }
}

class StateObserverAdapter(private val observer: (Int) -> Unit) : Observer<Int> {
    override fun onChanged(value: Int) = observer(value)
}
