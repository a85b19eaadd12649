package dev.local.streamlet

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy

/**
 * ExoPlayer [MediaSource.Factory] 래퍼: `streamlet.audioUrl` extra 가 달린 [MediaItem]
 * 은 위임 Factory 로 만든 영상·오디오 병합 소스로 구성하고, 없거나 비어 있으면
 * 위임 결과를 그대로 쓴다.
 */
class MergingSourceFactory(
    private val delegate: MediaSource.Factory,
) : MediaSource.Factory {

    companion object {
        /** 병합할 별도 오디오 URL 을 담는 requestMetadata extras 키. */
        const val KEY_AUDIO_URL = "streamlet.audioUrl"
    }

    /**
     * Forwarded to the delegate, which builds both the video and audio sources, so both get it.
     * Returning this keeps chained calls on the wrapper.
     */
    override fun setDrmSessionManagerProvider(provider: DrmSessionManagerProvider): MediaSource.Factory {
        delegate.setDrmSessionManagerProvider(provider)
        return this
    }

    override fun setLoadErrorHandlingPolicy(policy: LoadErrorHandlingPolicy): MediaSource.Factory {
        delegate.setLoadErrorHandlingPolicy(policy)
        return this
    }

    override fun getSupportedTypes(): IntArray = delegate.getSupportedTypes()

    override fun createMediaSource(mediaItem: MediaItem): MediaSource {
        val main = delegate.createMediaSource(mediaItem)
        // Missing extras count as no audio URL.
        val audioUrl = mediaItem.requestMetadata.extras?.getString(KEY_AUDIO_URL)
        if (audioUrl.isNullOrEmpty()) return main
        // Only the URI is carried over. Other fields of the original item are not copied to the
        // audio source.
        val audio = delegate.createMediaSource(MediaItem.fromUri(audioUrl))
        // period 시간 오프셋 조정과 길이 클리핑을 켜고 두 소스를 하나로 병합한다.
        return MergingMediaSource(true, true, main, audio)
    }
}
