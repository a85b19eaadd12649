package dev.local.streamlet

import android.net.Uri
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

/**
 * Holds the one ExoPlayer, so playback goes on behind every screen; PlayerActivity and the mini
 * player control it through a MediaController.
 */
class PlayerService : MediaSessionService() {

    private var session: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        val http = ChunkedDataSource.Factory(DefaultHttpDataSource.Factory())
        val sources = MergingSourceFactory(DefaultMediaSourceFactory(DefaultDataSource.Factory(this, http)))
        val player = ExoPlayer.Builder(this)
            .setMediaSourceFactory(sources)
            .setAudioAttributes(AudioAttributes.DEFAULT, true)
            .setHandleAudioBecomingNoisy(true)
            .build()
        session = MediaSession.Builder(this, player).setCallback(object : MediaSession.Callback {
            // Items from a controller arrive without their uri: rebuild it from the request metadata.
            override fun onAddMediaItems(
                s: MediaSession, c: MediaSession.ControllerInfo, items: MutableList<MediaItem>,
            ): ListenableFuture<MutableList<MediaItem>> = Futures.immediateFuture(items.map { rebuild(it) }.toMutableList())
        }).build()
    }

    /** The uri, and the subtitle track PlayerActivity chose, from what the item carries. */
    private fun rebuild(item: MediaItem): MediaItem {
        val extras = item.requestMetadata.extras
        val subtitle = extras?.getString(PlayerActivity.KEY_SUBTITLE_URL)?.let {
            MediaItem.SubtitleConfiguration.Builder(Uri.parse(it)).setMimeType(MimeTypes.TEXT_VTT)
                .setLanguage(extras.getString(PlayerActivity.KEY_SUBTITLE_LANGUAGE))
                .setSelectionFlags(C.SELECTION_FLAG_DEFAULT).build()
        }
        return item.buildUpon().setUri(item.localConfiguration?.uri ?: item.requestMetadata.mediaUri)
            .setSubtitleConfigurations(listOfNotNull(subtitle)).build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

    override fun onDestroy() {
        session?.run { player.release(); release() }
        session = null
        super.onDestroy()
    }
}
