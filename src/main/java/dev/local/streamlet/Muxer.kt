package dev.local.streamlet

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File
import java.nio.ByteBuffer

// Joins a video-only stream and an audio-only stream into one mp4 by copying samples straight
// into a MediaMuxer, no re-encoding.
object Muxer {

    // Copy samples rather than re-encode — instant and lossless.
    fun mux(videoFile: File, audioFile: File, output: File) {
        val muxer = MediaMuxer(output.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        val videoExtractor = MediaExtractor()
        val audioExtractor = MediaExtractor()
        try {
            videoExtractor.setDataSource(videoFile.absolutePath)
            audioExtractor.setDataSource(audioFile.absolutePath)
            val videoTrack = firstTrack(videoExtractor, "video/")
            val audioTrack = firstTrack(audioExtractor, "audio/")
            require(videoTrack >= 0) { "no video track to mux" }
            require(audioTrack >= 0) { "no audio track to mux" }

            videoExtractor.selectTrack(videoTrack)
            audioExtractor.selectTrack(audioTrack)
            val videoOut = muxer.addTrack(videoExtractor.getTrackFormat(videoTrack))
            val audioOut = muxer.addTrack(audioExtractor.getTrackFormat(audioTrack))
            muxer.start()
            copyTrack(videoExtractor, muxer, videoOut)
            copyTrack(audioExtractor, muxer, audioOut)
            muxer.stop()
        } finally {
            // Release everything regardless of success — including the output muxer — so a
            // failed export never strands a native handle open.
            runCatching { muxer.release() }
            runCatching { videoExtractor.release() }
            runCatching { audioExtractor.release() }
        }
    }

    private fun firstTrack(extractor: MediaExtractor, mimePrefix: String): Int {
        for (i in 0 until extractor.trackCount)
            if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME)?.startsWith(mimePrefix) == true) return i
        return -1
    }

    // The extractor is already positioned on its selected track, so we just pump its samples.
    private fun copyTrack(extractor: MediaExtractor, muxer: MediaMuxer, destTrack: Int) {
        val buffer = ByteBuffer.allocate(1 shl 20) // 1 MB
        val info = MediaCodec.BufferInfo()
        while (true) {
            val size = extractor.readSampleData(buffer, 0)
            if (size < 0) break
            info.offset = 0
            info.size = size
            info.presentationTimeUs = extractor.sampleTime
            info.flags = sampleFlags(extractor)
            muxer.writeSampleData(destTrack, buffer, info)
            extractor.advance()
        }
    }

    // Maps the extractor's sync-sample flag to the muxer's key-frame flag.
    private fun sampleFlags(extractor: MediaExtractor): Int =
        if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
}
