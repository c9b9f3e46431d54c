/*
 * Runnable that reports a failed playlist request to the host's listener and then sets the host's
 * progress bar.
 */
package net.obtefen.tv.extra

import net.obtefen.tv.model.Source
import prefs.PlaylistHost
import java.io.IOException

class FailureRunnable(
  val host: PlaylistHost,
  val source: Source,
  val error: IOException,
  val showProgress: Boolean
) : Runnable {

  override fun run() {
    val playlistEventHandler = host.listener
    // With no listener nothing is reported. A null exception message is passed on as the text
    // "null".
    playlistEventHandler?.onError(source.path, error.message.toString())
    host.setProgressbar(showProgress)
  }
}
