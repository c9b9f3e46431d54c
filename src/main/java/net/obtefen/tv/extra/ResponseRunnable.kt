/*
 * Turns a finished HTTP response into one listener call. A non-success status goes to onError with
 * the response message. A null or blank body gives a decoded error text, and otherwise M3uParser
 * parses the body. A non-empty playlist goes to onPlay, and an empty one to onError.
 */
package net.obtefen.tv.extra

import net.obtefen.tv.model.Source
import okhttp3.Response
import prefs.PlaylistHost
import hidden.StringDecoder

class ResponseRunnable(
  val response: Response,
  val bodyString: String?,
  val host: PlaylistHost,
  val source: Source,
  val showProgress: Boolean
) : Runnable {

  override fun run() {
    if (response.isSuccessful) {
      val bodyStringLocal = bodyString

      // isBlank also treats a whitespace-only body as empty, so it never reaches the parser.
      if (bodyStringLocal != null && !bodyStringLocal.isBlank()) {
        val playlist = M3uParser.parse(bodyStringLocal)
        val isEmpty = M3uParser.isEmpty(playlist)

        if (!isEmpty) {
          val playlistEventHandler = host.listener
          playlistEventHandler?.onPlay(source, playlist)
        } else {
          val playlistEventHandler = host.listener
          playlistEventHandler?.onError(source.path, StringDecoder.decode("ScKit-7345ceffdc6aedcd8191ba8e4455d785", "ScKit-5c3700d5b05b354b"))
        }
      } else {
        val playlistEventHandler = host.listener
        playlistEventHandler?.onError(source.path, StringDecoder.decode("ScKit-844d70841d60a9166f3afaebec2942d2", "ScKit-5c3700d5b05b354b"))
      }
    } else {
      val playlistEventHandler = host.listener
      playlistEventHandler?.onError(source.path, response.message)
    }

    // Runs after every branch, even when the listener is null.
    host.setProgressbar(showProgress)
  }
}
