/*
 * Keeps one ExoPlayer alive inside a MediaSessionService and hands the same MediaSession to every
 * controller that binds. Streams go through a chunked http source and a merging media source
 * factory. Items added by a controller are rebuilt with their uri and an optional WebVTT subtitle
 * from the request metadata. A custom notification provider shows the title, the artist and the
 * session's media style, and the session and player are released together on destroy.
 */
package dev.local.streamlet

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.net.Uri
import android.os.Bundle
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.CommandButton
import androidx.media3.session.MediaNotification
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

/**
 * Holds the one ExoPlayer, so playback goes on behind every screen; PlayerActivity and the mini
 * player control it through a MediaController.
 */
class PlayerService : MediaSessionService() {

    /**
     * The session is null before onCreate and after onDestroy, and onGetSession returns it as it
     * is.
     */
    private var session: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        val http = ChunkedDataSource.Factory(DefaultHttpDataSource.Factory())
        // DefaultDataSource reads local files and content uris itself and passes network requests
        // to the chunked http source.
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
        setMediaNotificationProvider(Notifications())
    }

    /**
     * The playback notification, built with the framework's builder: media3's default provider
     * calls NotificationCompat API that the pinned androidx.core 1.6 doesn't have.
     */
    private inner class Notifications : MediaNotification.Provider {
        private val channel = MediaNotification.Provider.NotificationChannelInfo("playback", "Playback")

        override fun createNotification(
            session: MediaSession, buttons: ImmutableList<CommandButton>,
            actions: MediaNotification.ActionFactory, changed: MediaNotification.Provider.Callback,
        ): MediaNotification {
            // The system keeps one channel per id, so creating it on every call leaves a single
            // channel.
            val nm = getSystemService(NotificationManager::class.java)
            nm.createNotificationChannel(NotificationChannel(channel.id, channel.name, NotificationManager.IMPORTANCE_LOW))
            val meta = session.player.mediaMetadata
            // Because the id is fixed, each new notification replaces the last one.
            return MediaNotification(NOTIFICATION_ID, Notification.Builder(this@PlayerService, channel.id)
                .setSmallIcon(R.drawable.ic_play_overlay).setContentTitle(meta.title).setContentText(meta.artist)
                .setContentIntent(session.sessionActivity)
                .setStyle(Notification.MediaStyle().setMediaSession(session.platformToken)).build())
        }

        override fun handleCustomCommand(session: MediaSession, action: String, extras: Bundle) = false

        override fun getNotificationChannelInfo() = channel
    }

    /** The uri, and the subtitle track PlayerActivity chose, from what the item carries. */
    private fun rebuild(item: MediaItem): MediaItem {
        val extras = item.requestMetadata.extras
        // A subtitle is built only when a subtitle url was sent, and its language may be null.
        val subtitle = extras?.getString(PlayerActivity.KEY_SUBTITLE_URL)?.let {
            MediaItem.SubtitleConfiguration.Builder(Uri.parse(it)).setMimeType(MimeTypes.TEXT_VTT)
                .setLanguage(extras.getString(PlayerActivity.KEY_SUBTITLE_LANGUAGE))
                .setSelectionFlags(C.SELECTION_FLAG_DEFAULT).build()
        }
        // A uri already set on the item wins over the one in the request metadata. The subtitle
        // list is replaced, so an item without a subtitle url ends with none.
        return item.buildUpon().setUri(item.localConfiguration?.uri ?: item.requestMetadata.mediaUri)
            .setSubtitleConfigurations(listOfNotNull(subtitle)).build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

    private companion object {
        const val NOTIFICATION_ID = 1001
    }

    override fun onDestroy() {
        // The player is released before the session that wraps it.
        session?.run { player.release(); release() }
        session = null
        super.onDestroy()
    }
}
