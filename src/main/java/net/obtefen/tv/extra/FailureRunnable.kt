package net.obtefen.tv.extra

import net.obtefen.tv.model.Source
import prefs.AppPrefs
import java.io.IOException

class FailureRunnable(
  val objectPrefs: AppPrefs,
  val source: Source,
  val error: IOException,
  val showProgress: Boolean
) : Runnable {

  override fun run() {
    // A null listener skips onError, but the progress bar is still set.
    val playlistEventHandler = objectPrefs.listener
    playlistEventHandler?.onError(source.path, error.message.toString())
    objectPrefs.setProgressbar(showProgress)
  }
}
