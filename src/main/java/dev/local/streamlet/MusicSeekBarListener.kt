package dev.local.streamlet

import android.widget.SeekBar
import dev.local.streamlet.databinding.ViewMusicNowPlayingBinding

class MusicSeekBarListener(
    private val musicBinding: ViewMusicNowPlayingBinding,
    private val activity: PlayerActivity,
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) musicBinding.musicPos.text = activity.formatTime(progress.toLong())
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        activity.musicSeekDragging = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        activity.musicSeekDragging = false
        activity.controller?.seekTo(seekBar.progress.toLong())
    }
}
