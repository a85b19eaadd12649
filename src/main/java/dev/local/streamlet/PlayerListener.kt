package dev.local.streamlet

import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize

class PlayerListener(private val activity: PlayerActivity) : Player.Listener {
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        activity.updatePipParams()
    }

    override fun onIsPlayingChanged(playing: Boolean) {
        activity.updatePipParams()
        // Watchdog: once playback has started, take the poster down even if onRenderedFirstFrame
        // never fires, so the screen can't stay stuck on the poster.
        if (playing && activity.audioOnly) activity.hidePoster()
        if (playing) activity.feedbackHandler.postDelayed({
            if (activity.controller?.isPlaying == true) activity.hidePoster()
        }, 2000L)
        // The SponsorBlock watcher only runs while playing.
        if (playing) activity.startSponsorWatcher() else activity.stopSponsorWatcher()
        activity.updateMusicPlayPause()
    }

    override fun onRenderedFirstFrame() {
        activity.hidePoster()
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        // A different item became current: park the prior item on the Back stack and show the new one.
        val mediaId = mediaItem?.mediaId
        if (mediaId.isNullOrBlank() || mediaId == activity.currentUrl) return
        val item = activity.windowItems[mediaId] ?: return
        activity.currentUrl?.let { prior -> activity.windowItems[prior]?.let { activity.playedStack.addLast(it) } }
        activity.currentUrl = mediaId
        activity.currentThumb = item.thumb
        activity.showPoster(item.thumb)
        activity.showHeader(item.title, item.uploader, Repo.metaLine(item), item.avatar)
        // Fill in the details from the cached stream info, if there is any.
        activity.streamCache[mediaId]?.let {
            activity.lastInfo = it; activity.showStats(it); activity.showDescription(it); activity.showChapters(it)
            activity.relatedItems = Repo.relatedOf(it); activity.relatedAdapter.submit(activity.relatedItems)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        activity.handlePlaybackError(error)
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        activity.updatePipParams()
    }

    override fun onPlaybackStateChanged(state: Int) {
        if (state != Player.STATE_ENDED) return
        val next = Queue.next(activity)
        // Play the next queued video if there is one; otherwise, with autoplay on, the next related one.
        if (next != null) activity.playRelated(next.toVideoItem())
        else if (activity.autoplay) activity.playNextRelated()
    }
}
