package net.obtefen.tv.extra

import net.obtefen.tv.model.Playlist
import net.obtefen.tv.model.Source

interface PlaylistListener {
    fun onPlay(source: Source, playlist: Playlist)

    fun onError(path: String, message: String)
}

interface DownloadListener {
    /** Percent done; 0 once the download has ended, -1 when it failed. */
    fun onProgress(state: Int)

    fun onFinished()
}
