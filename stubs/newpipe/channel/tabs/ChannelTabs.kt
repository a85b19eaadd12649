/* Stand-in for NewPipeExtractor's channel tab names: see stubs/newpipe/Extractor.kt. */
package org.schabi.newpipe.extractor.channel.tabs

object ChannelTabs {
    const val VIDEOS = "videos"
    const val SHORTS = "shorts"
    const val PLAYLISTS = "playlists"
}
