/*
 * Wraps the NewPipeExtractor YouTube service in one place: blocking fetches of suggestions,
 * channel info and stream info run on Dispatchers.IO, and feeds, searches and channel tabs are
 * exposed as pagers. Each pager is handed a lambda that builds its extractor, and MergedPager and
 * BiasedPager combine several of them. The home feed merges trending kiosks and, when
 * subscriptions exist, biases toward them by HOME_SUBS_SHARE. Stream pickers first keep only
 * progressive-HTTP streams that have a URL, then rank them by height, container format, audio
 * track or bitrate. The formatting helpers build display strings, and the count formatters reuse
 * formatViews by editing its " views" suffix.
 */
package dev.local.streamlet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.schabi.newpipe.extractor.ServiceList
import org.schabi.newpipe.extractor.channel.ChannelInfo
import org.schabi.newpipe.extractor.channel.tabs.ChannelTabs
import org.schabi.newpipe.extractor.linkhandler.ListLinkHandler
import org.schabi.newpipe.extractor.services.youtube.YoutubeService
import org.schabi.newpipe.extractor.stream.AudioStream
import org.schabi.newpipe.extractor.stream.AudioTrackType
import org.schabi.newpipe.extractor.stream.DeliveryMethod
import org.schabi.newpipe.extractor.stream.StreamInfo
import org.schabi.newpipe.extractor.stream.StreamInfoItem
import org.schabi.newpipe.extractor.stream.VideoStream
import org.schabi.newpipe.extractor.MediaFormat

/** Thin wrapper over NewPipeExtractor: fetching, paged feeds and stream selection. */
object Repo {

    // YouTube kiosk ids passed to getExtractorById(id, null).
    const val FEED_ALL = "all" // special case: see pagerFor
    const val FEED_GAMING = "trending_gaming"
    const val FEED_MUSIC = "trending_music"
    const val FEED_MOVIES = "trending_movies_and_shows"
    const val FEED_LIVE = "live"
    const val FEED_SUBS = "subs"

    // YouTube search content filters.
    const val SEARCH_CHANNELS = "channels"

    /**
     * The single service instance behind every extractor, search and info call in this object.
     */
    private val yt: YoutubeService = ServiceList.YouTube

    // Network fetches run on Dispatchers.IO.
    suspend fun suggestions(query: String): List<String> = withContext(Dispatchers.IO) {
        // Any failure, including a network error, yields an empty list instead of throwing.
        runCatching { yt.suggestionExtractor.suggestionList(query) }.getOrDefault(emptyList())
    }

    // Blocking network fetch, kept off the UI thread.
    suspend fun channelInfo(url: String): ChannelData = withContext(Dispatchers.IO) {
        // Exceptions from getInfo reach the caller here. Null text fields become "", and the image
        // with the greatest height is used, giving "" when there are none.
        val info = ChannelInfo.getInfo(yt, url)
        ChannelData(
            info.id.orEmpty(),
            info.url.orEmpty(),
            info.name.orEmpty(),
            info.avatars.maxByOrNull { it.height }?.url.orEmpty(),
            info.banners.maxByOrNull { it.height }?.url.orEmpty(),
            info.subscriberCount,
            // Prefer the "videos" tab, otherwise fall back to the first tab.
            info.tabs.firstOrNull { "videos" in it.contentFilters } ?: info.tabs.firstOrNull(),
            info.description.orEmpty(),
        )
    }

    /**
     * A channel's tab pagers are keyed by channel id and differ only in the ChannelTabs constant
     * they request.
     */
    fun channelVideosPager(channelId: String): Pager =
        ExtractorPager { yt.getChannelTabExtractorFromId(channelId, ChannelTabs.VIDEOS) }

    fun channelShortsPager(channelId: String): Pager =
        ExtractorPager { yt.getChannelTabExtractorFromId(channelId, ChannelTabs.SHORTS) }

    fun channelPlaylistsPager(channelId: String): PlaylistListPager =
        PlaylistListPager { yt.getChannelTabExtractorFromId(channelId, ChannelTabs.PLAYLISTS) }

    /**
     * Null strings become "" and the tallest thumbnail and avatar are chosen. The upload date
     * becomes epoch milliseconds, falling back to 0 when it is absent or the conversion throws.
     */
    private fun toItem(i: StreamInfoItem) = VideoItem(
        title = i.name ?: "",
        url = i.url ?: "",
        thumb = i.thumbnails.maxByOrNull { it.height }?.url ?: "",
        uploader = i.uploaderName ?: "",
        avatar = i.uploaderAvatars.maxByOrNull { it.height }?.url ?: "",
        durationSec = i.duration,
        viewCount = i.viewCount,
        uploaded = i.textualUploadDate ?: "",
        uploaderUrl = i.uploaderUrl.orEmpty(),
        uploadedAtMs = runCatching {
            i.uploadDate?.offsetDateTime()?.toInstant()?.toEpochMilli() ?: 0L
        }.getOrDefault(0L),
    )

    // Share of the home feed taken from subscriptions.
    const val HOME_SUBS_SHARE = 0.7

    /**
     * Passed as groupSize to MergedPager for both the shorts feed and the subscriptions feed.
     */
    private const val CHANNELS_PER_PAGE = 8

    // Merges the latest shorts from many channels.
    fun shortsFeedPager(channelIds: List<String>): Pager =
        MergedPager(channelIds.map { channelShortsPager(it) },
            groupSize = CHANNELS_PER_PAGE, pruneLongShorts = true)

    // Merged latest uploads from subbed channels, newest first.
    fun subscriptionsPager(channelIds: List<String>): Pager =
        MergedPager(channelIds.map { channelVideosPager(it) }, sortNewestFirst = true,
            groupSize = CHANNELS_PER_PAGE)


    // Pager over one tab of a channel page.
    fun channelPager(tab: ListLinkHandler): Pager =
        ExtractorPager { yt.getChannelTabExtractor(tab) }

    // Extractor counts report -1 when hidden; show blank rather than -1.
    fun formatCount(count: Long) = if (count < 0) "" else formatViews(count).removeSuffix(" views")

    /**
     * Rewrites the formatViews suffix, so 1_500 becomes "1.5K views" and then "1.5K subscribers".
     * A negative count gives "".
     */
    fun formatSubscribers(count: Long) =
        if (count < 0) "" else formatViews(count).replace(" views", " subscribers")

    // Search restricted to a single content filter.
    private fun searchExtractor(query: String, type: String) =
        yt.getSearchExtractor(query, listOf(type), "")

    /**
     * Each search pager sends a one-element content-filter list and an empty sort filter.
     */
    fun searchChannelsPager(query: String): ChannelListPager =
        ChannelListPager { searchExtractor(query, SEARCH_CHANNELS) }
    
    fun searchPlaylistsPager(query: String): PlaylistListPager =
        PlaylistListPager { searchExtractor(query, SEARCH_PLAYLISTS) }


    /**
     * Content-filter names passed to getSearchExtractor.
     */
    const val SEARCH_MUSIC = "music"
    const val SEARCH_PLAYLISTS = "playlists"
    const val SEARCH_VIDEOS = "videos"

    // Song search on YouTube Music.
    fun searchMusicPager(query: String): Pager = ExtractorPager {
        // Uses the literal filter "music_songs" instead of a constant from above.
        searchExtractor(query, "music_songs")
    }

    // Plain video search.
    fun searchPager(query: String): Pager =
        ExtractorPager { yt.getSearchExtractor(query, listOf(SEARCH_VIDEOS), "") }

    fun kioskPager(id: String): Pager = ExtractorPager {
        // Builds a new kiosk extractor on each call, with the FEED_* constants as the expected
        // ids.
        yt.kioskList.getExtractorById(id, null)
    }
 
    // Trending kiosks, biased toward subscriptions when there are any.
    fun homePager(subscriptionChannelIds: List<String> = emptyList()): Pager {
        // Merges four trending kiosks. FEED_ALL is not a kiosk and is not among them.
        val trending = MergedPager(
            listOf(FEED_GAMING, FEED_MUSIC, FEED_MOVIES, FEED_LIVE).map { kioskPager(it) },
            pruneLongShorts = true,
        )
        // With no subscriptions the plain trending merge is returned; otherwise the subscriptions
        // feed is given the HOME_SUBS_SHARE portion.
        if (subscriptionChannelIds.isEmpty()) return trending
        return BiasedPager(subscriptionsPager(subscriptionChannelIds), trending, HOME_SUBS_SHARE)
    }

    // Music-focused home: song searches for each artist name, biased over Trending Music.
    fun musicHomePager(artists: List<String> = emptyList()): Pager {
        val trendingMusic = MergedPager(listOf(kioskPager(FEED_MUSIC)), pruneLongShorts = true)
        // Normalises the artist names, so ["X - Topic", " X ", " "] becomes "X", "X", "" and then
        // ["X"] after the blank filter and distinct.
        val names = artists.map { it.removeSuffix(" - Topic").trim() }.filter { it.isNotBlank() }.distinct()
        if (names.isEmpty()) return trendingMusic
        // Song searches are grouped six at a time, where the subscription feeds use
        // CHANNELS_PER_PAGE.
        val artistUploads = MergedPager(names.map { searchMusicPager(it) }, groupSize = 6, pruneLongShorts = true)
        return BiasedPager(artistUploads, trendingMusic, HOME_SUBS_SHARE)
    }

    /**
     * FEED_ALL maps to the home feed with no subscriptions, and every other id is treated as a
     * kiosk id.
     */
    fun pagerFor(feedId: String) =
        if (feedId == FEED_ALL) homePager() else kioskPager(feedId)

    fun itemOf(item: StreamInfoItem) = toItem(item)

    /**
     * Drops related entries that are not streams, along with items whose URL was null or blank.
     */
    fun relatedOf(info: StreamInfo): List<VideoItem> =
        info.relatedItems
            .filterIsInstance<StreamInfoItem>()
            .map { toItem(it) }
            .filter { it.url.isNotBlank() }

    /**
     * Blocking fetch moved onto the IO dispatcher. Extractor exceptions propagate to the caller.
     */
    suspend fun load(url: String): StreamInfo =
        withContext(Dispatchers.IO) { StreamInfo.getInfo(yt, url) }

    // Pick the best progressive video-only stream not above maxHeight.
    fun bestVideoOnly(info: StreamInfo, maxHeight: Int): VideoStream? =
        info.videoOnlyStreams
            .filter { it.deliveryMethod == DeliveryMethod.PROGRESSIVE_HTTP && it.isUrl }
            .filter { heightOf(it).let { h -> h in 1..maxHeight } }
            .sortedWith(
                compareByDescending<VideoStream> { heightOf(it) }.thenByDescending { it.format == MediaFormat.MPEG_4 },
            )
            .firstOrNull()

    // Height if known, else parsed from the leading digits of the resolution label.
    fun heightOf(stream: VideoStream): Int =
        if (stream.height > 0) stream.height else parseResolution(stream.resolution)

    // Dedup by track id, then sort descending.
    fun audioTracks(info: StreamInfo): List<AudioTrack> =
        info.audioStreams
            .filter { it.deliveryMethod == DeliveryMethod.PROGRESSIVE_HTTP && it.isUrl }
            .mapNotNull { a ->
                val id = a.audioTrackId ?: return@mapNotNull null
                // The display name falls back from the track name to the locale's display language
                // and then to the id. The language is "" when there is no locale.
                val loc = a.audioLocale
                // Sorting descending on this flag puts original tracks first. distinctBy keeps the
                // first stream seen for each id.
                AudioTrack(id, a.audioTrackName ?: loc?.displayLanguage ?: id, loc?.language ?: "", a.audioTrackType == AudioTrackType.ORIGINAL)
            }
            .distinctBy { it.id }
            .sortedByDescending { it.isOriginal }

    // Audio choice: exact track > language match > original track > any; highest bitrate wins.
    fun bestAudio(info: StreamInfo, trackId: String? = null, preferredLanguage: String? = null): AudioStream? {
        val audio = info.audioStreams.filter { it.deliveryMethod == DeliveryMethod.PROGRESSIVE_HTTP && it.isUrl }
        // Returns null only when no progressive URL stream exists, so the fallbacks below always
        // have something to pick from.
        if (audio.isEmpty()) return null
        // A null trackId, or an id with no matching stream, gives an empty match and lets the
        // language step decide.
        val match = trackId?.let { id -> audio.filter { it.audioTrackId == id } }.orEmpty()
        val byLang = if (preferredLanguage.isNullOrBlank()) emptyList() else audio.filter { it.audioLocale?.language == preferredLanguage }
        // Falls through exact track, then language, then ORIGINAL, then all streams. For example,
        // trackId "x" with no match and language "en" with two English streams picks from those
        // two.
        val pick = match.ifEmpty { byLang.ifEmpty { audio.filter { it.audioTrackType == AudioTrackType.ORIGINAL }.ifEmpty { audio } } }
        // pick is never empty at this point, so the result is non-null.
        return pick.maxByOrNull { it.averageBitrate }
    }

    // Export audio: highest-bitrate M4A, else bestAudio.
    fun bestAudioForExport(info: StreamInfo): AudioStream? {
        // Without any M4A stream, bestAudio is called with no track or language, which picks the
        // original track or any track by bitrate.
        val m4a = info.audioStreams
            .filter { it.deliveryMethod == DeliveryMethod.PROGRESSIVE_HTTP && it.isUrl }
            .filter { it.format == MediaFormat.M4A }
        // Among the M4A streams, the highest averageBitrate wins.
        return m4a.maxByOrNull { it.averageBitrate } ?: bestAudio(info)
    }
    // Save video: .mp4 video-only, capped at chosen height. No compatible video, falls back to bestVideoOnly.
    fun bestVideoForExport(info: StreamInfo, maxHeight: Int): VideoStream? =
        info.videoOnlyStreams
            .filter { it.deliveryMethod == DeliveryMethod.PROGRESSIVE_HTTP && it.isUrl }
            .filter { it.format == MediaFormat.MPEG_4 }
            .filter { heightOf(it).let { h -> h in 1..maxHeight } }
            .maxByOrNull { heightOf(it) }
            ?: bestVideoOnly(info, maxHeight)

    /**
     * Only muxed streams, which carry both audio and video, are considered. The tallest wins, and
     * on a tie the earlier one in the list.
     */
    fun bestMuxedVideo(info: StreamInfo): VideoStream? =
        info.videoStreams
            .filter { it.deliveryMethod == DeliveryMethod.PROGRESSIVE_HTTP && it.isUrl && !it.isVideoOnly }
            .maxByOrNull { heightOf(it) }

    /**
     * Returns 0 for null or for labels without leading digits, so "1080p60" gives 1080 and "p"
     * gives 0. A height of 0 fails the 1..maxHeight filters, so such streams are never chosen by
     * the video pickers.
     */
    private fun parseResolution(res: String?): Int {
        if (res == null) return 0
        return res.takeWhile { it.isDigit() }.toIntOrNull() ?: 0
    }

    fun formatDuration(seconds: Long): String {
        if (seconds < 0) return ""
        // A duration of 0 is shown as "LIVE", while negative durations show nothing.
        if (seconds == 0L) return "LIVE"
        val h = seconds / 3600
        val m = (seconds % 3600) / 60
        val s = seconds % 60
        // 3725 gives h=1, m=2, s=5, shown as "1:02:05"; 125 has no hours and is shown as "2:05".
        return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
    }

    fun formatViews(count: Long): String = when {
        count < 0 -> ""
        // Scales by the largest matching unit to one decimal, so 1_234_567 gives "1.2M views".
        // String.format uses the default locale, so the decimal separator can vary.
        count >= 1_000_000_000 -> "%.1fB views".format(count / 1_000_000_000.0)
        count >= 1_000_000 -> "%.1fM views".format(count / 1_000_000.0)
        count >= 1_000 -> "%.1fK views".format(count / 1_000.0)
        else -> "$count views"
    }

    fun metaLine(item: VideoItem): String {
        // Blank parts are removed before joining so no separator is left dangling. For example,
        // uploader "A", view count -1 and uploaded "2 days ago" give "A  •  2 days ago".
        val parts = listOf(item.uploader, formatViews(item.viewCount), item.uploaded)
            .filter { it.isNotBlank() }
        return parts.joinToString("  •  ")
    }
}
