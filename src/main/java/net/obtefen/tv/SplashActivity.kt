/*
 * Splash screen, locked to sensor landscape, that checks the network, binds a view model's state
 * to an observer and runs a StartupTask on a background thread. startInitialization runs at most
 * once per instance, because `started` is set under a lock and the shown code never clears it. It
 * shows a loading status and sends the playlist request asynchronously through OkHttp, and
 * PlaylistCallback handles the reply. checkPermissions asks for a permission set chosen by API
 * level with request code 260621. onRequestPermissionsResult then calls startInitialization
 * whether or not the permission was granted. showStatus posts its show or hide runnable to the UI
 * thread, so any thread may call it.
 */
package net.obtefen.tv

import androidx.lifecycle.ViewModelProvider
import androidx.core.content.ContextCompat
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import config.PanelConfig
import android.widget.Toast
import app.focus.ActivitySplashBinding
import factory.ViewModelFactory
import androidx.appcompat.app.AppCompatActivity
import net.obtefen.tv.extra.ApiClient
import net.obtefen.tv.extra.HttpClientProvider
import net.obtefen.tv.extra.NetworkGuard
import okhttp3.Request
import prefs.PlaylistHost
import hidden.StringDecoder
import tasks.ShowStatusRunnable
import ui.ActivityTracker
import ui.HideStatusRunnable
import ui.PlaylistCallback
import ui.StartupTask
import ui.StateObserver
import ui.StateObserverAdapter
import viewmodel.SplashViewModel

class SplashActivity : AppCompatActivity() {

  lateinit var binding: ActivitySplashBinding
  lateinit var viewModel: SplashViewModel

  val playlistHost = PlaylistHost(17)

  /**
   * Read and written inside synchronized(this) in startInitialization, so a retry click, the
   * permission result and other callers cannot start two requests.
   */
  @Volatile var started = false
  @Volatile var loading = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Set before the layout is inflated, so the splash is drawn only in landscape, turning with
    // the sensor.
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

    binding = ActivitySplashBinding.inflate(layoutInflater)
    setContentView(binding.root)

    // When NetworkGuard reports that it handled the state, onCreate stops here. No retry listener,
    // view model, observer or startup thread is set up then.
    if (NetworkGuard.checkAndHandle(this, false)){
        return
    }

    binding.retryButton.setOnClickListener {
        startInitialization()
    }

    val apiService = ApiClient.apiService
    val repository = ViewModelFactory()

    viewModel = ViewModelProvider(
        this,
        ViewModelFactory(repository)
    ).get(SplashViewModel::class.java)

    // The observer is registered with this activity as owner, so state changes reach StateObserver
    // through the adapter.
    viewModel.state.observe(this, StateObserverAdapter(StateObserver(this)))
    showStatus(StringDecoder.decode("ScKit-b5a93cb7ac09b63793e5a81c4ec7f054cb8474a5ba0a8bca604e7e9bdfb6a6c8", "ScKit-b9989088f653819a"), true)
    // StartupTask runs here with 2 on a plain thread, while showError posts it with 1 on the UI
    // thread.
    Thread(StartupTask(this, 2)).start()
  }

  /**
   * Start splash initialization
   */
  fun startInitialization() {
     // Check-and-set under one lock: the first caller sets started and continues, and every later
     // call returns at once.
     synchronized(this){
            if(started){
                return
            }
            started = true
        }
    // Hides any current status first, so the loading text replaces the previous message.
    showStatus(null, false)

    showStatus(getString(R.string.loading_playlist), true)

    // trimEnd removes all trailing slashes, e.g. "host//" becomes "host", so appending the path
    // cannot produce a doubled separator.
    val baseUrl = PanelConfig.panelUrl().trimEnd('/')
    val playlistUrl = baseUrl + PanelConfig.hiddenPath(intArrayOf(220, 115, 65, 57, 64, 251, 221, 168, 138, 126, 76, 102, 23, 238, 213), 243)

    val request = Request.Builder()
      .url(playlistUrl)
      .build()

    // enqueue returns at once and PlaylistCallback receives the reply on OkHttp's thread. This
    // method therefore never waits for the network.
    HttpClientProvider().client().newCall(request).enqueue(PlaylistCallback(this))
  }

  fun showError() {
    runOnUiThread(StartupTask(this, 1))
  }

  /**
   * Runtime permissions
   */

    fun checkPermissions() {

        showStatus(null, false)
        showStatus(getString(R.string.requesting_permissions), true)

        // The API level decides both which names ok() checks and which array is requested below,
        // so the two always match.
        val sdkInt = Build.VERSION.SDK_INT
        val legacySecond = StringDecoder.decode("ScKit-dcb27edc6ede3e9e93f2ea1311d303ebf2fef28a6dfb8448393f0da44374826ddc5d2b6a67f491a75bd34bf68a8f9d6a", "ScKit-82356a4b23e58191")
        val legacyFirst  = StringDecoder.decode("ScKit-dcb27edc6ede3e9e93f2ea1311d303ebf5b4bffe15b776d7517c1f362939f44fe604e6a61172ebe58f330adba6518f30", "ScKit-82356a4b23e58191")
        val modernThird  = StringDecoder.decode("ScKit-dcb27edc6ede3e9e93f2ea1311d303eb512d61ae7b0e7b152400a43e69654c394033e6e1780124818d041ef4bd5395ff", "ScKit-82356a4b23e58191")
        val modernSecond = StringDecoder.decode("ScKit-dcb27edc6ede3e9e93f2ea1311d303ebb9e3ed950d0e69b2c4bb7bc9fee810e19ffe9442e2c31f3049d3a3c3d4e528ec", "ScKit-82356a4b23e58191")
        val modernFirst  = StringDecoder.decode("ScKit-dcb27edc6ede3e9e93f2ea1311d303eb189c6bd8af59a3df3d9bf7fc3ea1f9e629dea38e76340e6fc55972ff64962d6b", "ScKit-82356a4b23e58191")

        // Helper to check grant status quickly
        fun ok(): Boolean =

            if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                // ok() is true only when every name in the set for this API level is granted. That is
                // three names from API 33 and two below it.
                ContextCompat.checkSelfPermission(this, modernFirst) ==
                        PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, modernSecond) ==
                        PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, modernThird) ==
                        PackageManager.PERMISSION_GRANTED
            } else {
                ContextCompat.checkSelfPermission(this, legacyFirst) ==
                        PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, legacySecond) ==
                        PackageManager.PERMISSION_GRANTED
            }

        // If everything is already granted, this skips the request and goes straight to
        // startInitialization.
        var granted = ok()
        if (!granted) {
            // Request the permission set that matches this API level
            val grantedNow = ok()
            if (!grantedNow) {
                if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                    requestPermissions(
                        arrayOf(
                            modernFirst,
                            modernSecond,
                            modernThird
                        ), 260621
                    )
                }

                else

                {
                    requestPermissions(
                        arrayOf(
                            legacyFirst,
                            legacySecond
                        ), 260621
                    )
                }
            }
            // grantedNow was false to reach the request, so granted stays false and the method
            // returns below.
            granted = grantedNow
        }

        // If still not granted, don't proceed to fetch (callback will proceed after user responds)
        if (!granted) {
            return
        }

        startInitialization()
    }


    fun showStatus(msg: String?, progress: Boolean) {
        if (progress) {
            // With progress true, msg is shown. With false, msg is ignored and the status is
            // hidden.
            runOnUiThread(ShowStatusRunnable(11, this, msg))
        } else {
            runOnUiThread(HideStatusRunnable(1))
        }
    }

   override fun onBackPressed() {
    Toast.makeText(this, getString(R.string.please_use_home_initiate_exit), Toast.LENGTH_SHORT).show()
    // Back only shows the toast; the splash screen stays while startup runs.
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Only results for this method's request code 260621 are handled. Other codes are left to the
    // superclass.
    if (requestCode != 260621) {
      return
    }
    // Only the first result is checked: modernFirst from API 33, legacyFirst below it. An empty
    // result array counts as denied.
    val permissionGranted =
      grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED

    if (permissionGranted) {
        startInitialization()
        return
    }
      Toast.makeText(
          applicationContext,
          getString(R.string.storage_is_required_app_to_work_properly),
          Toast.LENGTH_LONG
      ).show()

    // even if the permission was denied, still proceed to fetch
    startInitialization()
  }

  override fun onStart() {
    super.onStart()
    // Runs on every start, including returns from the background, and gives ActivityTracker this
    // instance.
    ActivityTracker.attach(this)
  }

  companion object {
    const val INITIAL_STATE = 0
  }

}
