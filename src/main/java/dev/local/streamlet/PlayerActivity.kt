package dev.local.streamlet

import android.app.PictureInPictureParams
import android.content.ComponentName
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Rational
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import androidx.recyclerview.widget.LinearLayoutManager
import coil.load
import coil.transform.CircleCropTransformation
import com.google.android.material.chip.Chip
import com.google.common.util.concurrent.ListenableFuture
import dev.local.streamlet.databinding.ActivityPlayerBinding
import java.io.File
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.schabi.newpipe.extractor.stream.StreamInfo

/**
 * The player: the video (or, in music mode, the now-playing view) with its details, chapters,
 * related videos and comments. Playback itself runs in [PlayerService]; this screen drives it
 * through [controller].
 */
class PlayerActivity : AppCompatActivity() {

    lateinit var b: ActivityPlayerBinding
    var controller: MediaController? = null
    private var future: ListenableFuture<MediaController>? = null
    /**
     * Completes once the controller connects; play awaits it, so an item opened before that still
     * starts.
     */
    private val connected = CompletableDeferred<MediaController>()
    var audioOnly = false
    var autoplay = true
    private var musicMode = false
    val feedbackHandler = Handler(Looper.getMainLooper())
    var currentUrl: String? = null
    var currentThumb: String? = null
    /**
     * Items seen on this screen, keyed by url; current() looks the playing one up here.
     */
    val windowItems = HashMap<String, VideoItem>()
    /**
     * Videos left through a related pick, popped by Back and by Prev in music mode.
     */
    val playedStack = ArrayDeque<VideoItem>()
    val streamCache = HashMap<String, StreamInfo>()
    var lastInfo: StreamInfo? = null
    var relatedItems: List<VideoItem> = emptyList()
    val relatedAdapter = VideoAdapter(
        onClick = { playRelated(it) },
        onChannel = { openChannel(it.uploaderUrl, it.uploader) },
        onLongClick = { CardMenu.show(this, it) },
    )
    var sponsorSegments: List<SponsorBlock.Segment> = emptyList()
    var musicSeekDragging = false
    private val comments = CommentAdapter { pos, c -> loadReplies(pos, c) }
    private var commentPager: CommentPager? = null
    private var loadingComments = false
    private var trackId: String? = null
    private var loadJob: Job? = null

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        b = ActivityPlayerBinding.inflate(layoutInflater); setContentView(b.root)
        musicMode = intent.getBooleanExtra("musicMode", false)
        // Music mode always plays audio only, whatever the setting.
        audioOnly = musicMode || Settings.audioOnly(this)
        autoplay = Settings.autoplay(this)
        b.related.layoutManager = LinearLayoutManager(this); b.related.adapter = relatedAdapter
        b.comments.layoutManager = LinearLayoutManager(this); b.comments.adapter = comments
        // Within 400 px of the bottom of the content, the next comment page is requested.
        b.scroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, y, _, _ ->
            if (y + v.height >= v.getChildAt(0).height - 400) loadMoreComments()
        })
        b.download.setOnClickListener { download(export = false) }
        b.saveToPhone.setOnClickListener { download(export = true) }
        b.more.setOnClickListener { current()?.let { CardMenu.show(this, it) } }
        b.uploader.setOnClickListener { current()?.let { openChannel(it.uploaderUrl, it.uploader) } }
        b.speed.text = "${SPEEDS[Settings.speedIndex(this)]}x"
        b.speed.setOnClickListener { pickSpeed() }
        b.audioTrack.setOnClickListener { pickAudioTrack() }
        if (musicMode) setUpMusic()

        val token = SessionToken(this, ComponentName(this, PlayerService::class.java))
        // The listener runs on the main executor because it touches views. If get fails,
        // controller stays null and connected never completes.
        future = MediaController.Builder(this, token).buildAsync().also { f ->
            f.addListener({
                runCatching { f.get() }.onSuccess { c ->
                    controller = c
                    c.addListener(PlayerListener(this))
                    // The saved speed is applied as soon as the controller exists.
                    c.setPlaybackSpeed(SPEEDS[Settings.speedIndex(this)])
                    b.playerView.player = c
                    connected.complete(c)
                    updateMusicPlayPause()
                }
            }, ContextCompat.getMainExecutor(this))
        }
        // Missing extras become empty strings.
        val item = VideoItem(
            intent.getStringExtra("title").orEmpty(), intent.getStringExtra("url").orEmpty(),
            intent.getStringExtra("thumb").orEmpty(), intent.getStringExtra("uploader").orEmpty(),
            intent.getStringExtra("avatar").orEmpty(), 0, -1, "", intent.getStringExtra("uploaderUrl").orEmpty(),
        )
        open(item, intent.getStringExtra("meta").orEmpty(), intent.getBooleanExtra("resumeAttach", false),
            intent.getStringExtra("localVideo"), intent.getStringExtra("localAudio"))
    }

    /** Shows [item] at once, then loads its details and hands the chosen streams to the player. */
    private fun open(item: VideoItem, meta: String = Repo.metaLine(item), attach: Boolean = false,
                     localVideo: String? = null, localAudio: String? = null) {
        // Saved before currentUrl changes, so the position goes to the video being left.
        saveHistory()
        currentUrl = item.url; currentThumb = item.thumb; windowItems[item.url] = item
        // Per-video state is reset so the last video's segments and track choice do not carry
        // over.
        sponsorSegments = emptyList(); trackId = null
        b.error.visibility = View.GONE; b.status.text = ""
        showPoster(item.thumb)
        showHeader(item.title, item.uploader, meta, item.avatar)
        NowPlaying.item = NowPlaying.Item(item.url, item.title, item.uploader, meta, item.avatar, item.thumb,
            item.uploaderUrl, localVideo, localAudio, musicMode)
        // Cancels the previous load so a slower earlier request cannot start its video over this
        // one.
        loadJob?.cancel()
        if (localVideo != null || localAudio != null) {
            // A download: play its files, with no network.
            val file = { path: String -> Uri.fromFile(File(path)).toString() }
            b.status.text = "Offline"
            loadJob = lifecycleScope.launch {
                // With both files, video is the main uri and the audio file is passed alongside;
                // with audio only it plays alone. localAudio is non-null whenever localVideo is
                // null.
                play(buildItem(item, file(localVideo ?: localAudio!!), localAudio?.takeIf { localVideo != null }?.let(file)), 0, attach)
            }
            return
        }
        loadComments(item.url)
        loadJob = lifecycleScope.launch {
            runCatching { Repo.load(item.url) }
                .onSuccess { info ->
                    streamCache[item.url] = info; lastInfo = info
                    showStats(info); showDescription(info); showChapters(info)
                    relatedItems = Repo.relatedOf(info); relatedAdapter.submit(relatedItems)
                    b.audioTrack.visibility = if (Repo.audioTracks(info).size > 1) View.VISIBLE else View.GONE
                    runCatching { mediaItemFor(item, info) }
                        .onSuccess { play(it, History.all(this@PlayerActivity).firstOrNull { h -> h.url == item.url }?.positionMs ?: 0, attach) }
                        .onFailure { showError(it) }
                    // Segments are fetched after playback has been handed off, so they never hold
                    // up the start.
                    if (Settings.sponsorBlock(this@PlayerActivity)) applySponsorSegments(Downloads.idOf(item.url))
                }
                .onFailure { if (it is CancellationException) throw it; showError(it) }
        }
    }

    private suspend fun play(item: MediaItem, startMs: Long, attach: Boolean) {
        val c = connected.await()
        // When attaching to the item already playing, it keeps going rather than restarting.
        if (attach && c.currentMediaItem?.mediaId == item.mediaId) return // join what already plays
        c.setMediaItem(item, startMs); c.prepare(); c.play()
    }

    /** Video-only plus separate audio where there are both, else the muxed stream; audio alone in audio-only mode. */
    private fun mediaItemFor(item: VideoItem, info: StreamInfo): MediaItem {
        // A null trackId leaves the choice to the saved audio language.
        val audio = Repo.bestAudio(info, trackId, Settings.audioLanguage(this))
        val video = if (audioOnly) null else Repo.bestVideoOnly(info, Settings.maxHeight(this))
        // The muxed stream is needed only when separate video and audio are not both available.
        val muxed = if (audioOnly || (video != null && audio != null)) null else Repo.bestMuxedVideo(info)
        val uri = when {
            audioOnly -> audio?.content
            video != null && audio != null -> video.content
            else -> muxed?.content ?: audio?.content
        } ?: throw IllegalStateException("No playable stream for this video.")
        val quality = when {
            audioOnly -> "Audio only"
            video != null && audio != null -> "${Repo.heightOf(video)}p"
            else -> muxed?.let { "${Repo.heightOf(it)}p" }
        }
        val track = audio?.let { a -> Repo.audioTracks(info).firstOrNull { it.id == a.audioTrackId }?.name }
        b.status.text = listOfNotNull(quality, track).joinToString("  ·  ")
        val subtitle = info.subtitles
            .sortedWith(AutoGeneratedTiebreak(EnglishTiebreak(DeviceLanguageComparator(Locale.getDefault().language))))
            .firstOrNull()
        // The audio url goes along only when the main uri is the video-only stream. Muxed or
        // audio-alone playback passes none.
        return buildItem(item, uri, audio?.content?.takeIf { uri == video?.content }, subtitle?.content, subtitle?.languageTag)
    }

    private fun buildItem(item: VideoItem, uri: String, audioUrl: String?, subtitleUrl: String? = null, subtitleLanguage: String? = null): MediaItem {
        val extras = Bundle().apply {
            // Keys are left out when there is no separate audio or subtitle.
            audioUrl?.let { putString(MergingSourceFactory.KEY_AUDIO_URL, it) }
            subtitleUrl?.let { putString(KEY_SUBTITLE_URL, it); putString(KEY_SUBTITLE_LANGUAGE, subtitleLanguage) }
        }
        // The media id is the page url; the attach check in play compares it.
        return MediaItem.Builder().setMediaId(item.url).setUri(uri)
            .setRequestMetadata(MediaItem.RequestMetadata.Builder().setMediaUri(Uri.parse(uri)).setExtras(extras).build())
            .setMediaMetadata(MediaMetadata.Builder().setTitle(item.title).setArtist(item.uploader).build())
            .build()
    }

    private fun current(): VideoItem? = currentUrl?.let { windowItems[it] }

    private fun saveHistory() {
        val item = current() ?: return
        // Saves position 0 when no controller has connected.
        History.put(this, SavedVideo.of(item, controller?.currentPosition ?: 0))
    }

    fun showPoster(thumb: String?) {
        b.poster.visibility = View.VISIBLE
        b.poster.load(thumb) { crossfade(true) }
        if (musicMode) b.music.musicArt.load(thumb) { crossfade(true) }
    }

    fun hidePoster() { b.poster.visibility = View.GONE }

    fun showHeader(title: String, uploader: String, meta: String, avatar: String?) {
        b.title.text = title; b.uploader.text = uploader; b.meta.text = meta
        b.avatar.load(avatar) { crossfade(true); transformations(CircleCropTransformation()) }
        if (musicMode) { b.music.musicTitle.text = title; b.music.musicArtist.text = uploader; updateLike() }
    }

    fun showStats(info: StreamInfo) {
        val likes = Repo.formatCount(info.likeCount)
        // Blank parts, such as hidden likes, are dropped before joining.
        b.stats.text = listOf(Repo.formatViews(info.viewCount), if (likes.isBlank()) "" else "$likes likes", info.textualUploadDate.orEmpty())
            .filter { it.isNotBlank() }.joinToString("  •  ")
    }

    fun showDescription(info: StreamInfo) { b.description.text = info.description.content.orEmpty() }

    fun showChapters(info: StreamInfo) {
        b.chapters.removeAllViews()
        for (segment in info.streamSegments) b.chapters.addView(Chip(this).apply {
            // Segment starts are in seconds; seekTo takes milliseconds.
            val ms = segment.startTimeSeconds * 1000L
            text = "${formatTime(ms)}  ${segment.title}"
            setOnClickListener { controller?.seekTo(ms) }
        })
    }

    private fun showError(t: Throwable) { b.error.text = Failures.describe(t); b.error.visibility = View.VISIBLE }

    fun handlePlaybackError(e: PlaybackException) = showError(e)

    /** Skips a SponsorBlock segment when playback enters it; in music mode also moves the seek bar. */
    private val watcher = object : Runnable {
        override fun run() {
            val c = controller ?: return
            val pos = c.currentPosition
            // Segments are [start, end) in seconds against a position in ms: start 12.5 and end 40
            // skip from 12500 up to 39999 ms, landing on 40000.
            sponsorSegments.firstOrNull { pos >= it.start * 1000 && pos < it.end * 1000 }?.let { c.seekTo((it.end * 1000).toLong()) }
            if (musicMode && !musicSeekDragging) {
                // An unknown duration is negative, so it is clamped to 0.
                val duration = c.duration.coerceAtLeast(0)
                b.music.musicSeek.max = duration.toInt(); b.music.musicSeek.progress = c.currentPosition.toInt()
                b.music.musicPos.text = formatTime(c.currentPosition); b.music.musicDur.text = formatTime(duration)
            }
            // Reposts itself every 500 ms until stopSponsorWatcher removes it.
            feedbackHandler.postDelayed(this, 500)
        }
    }

    /**
     * Removing first keeps repeated starts from running two loops.
     */
    fun startSponsorWatcher() { feedbackHandler.removeCallbacks(watcher); feedbackHandler.post(watcher) }

    fun stopSponsorWatcher() = feedbackHandler.removeCallbacks(watcher)

    fun updateMusicPlayPause() {
        if (musicMode) b.music.musicPlayPause.setImageResource(
            if (controller?.isPlaying == true) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
    }

    private fun updateLike() {
        val liked = currentUrl?.let { Liked.isLiked(this, it) } == true
        b.music.musicLike.setImageResource(if (liked) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off)
    }

    /** Plays [item], parking the current video on [playedStack] for Back. */
    fun playRelated(item: VideoItem) {
        current()?.let { playedStack.addLast(it) }
        open(item)
    }

    /** The first related video not already played. */
    fun playNextRelated() {
        // Skips the current video and any already on the stack.
        relatedItems.firstOrNull { r -> r.url != currentUrl && playedStack.none { it.url == r.url } }?.let { playRelated(it) }
    }

    fun formatTime(ms: Long): String {
        // Negative input shows 0:00; 125000 ms gives 2:05 and 3725000 ms gives 1:02:05.
        val s = ms.coerceAtLeast(0) / 1000
        return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
    }

    fun updatePipParams() {
        runCatching { setPictureInPictureParams(pipParams()) }
    }

    private fun pipParams(): PictureInPictureParams {
        val size = controller?.videoSize
        // Falls back to 16:9 while the video size is unknown.
        val ratio = if (size != null && size.width > 0 && size.height > 0) size.width.toFloat() / size.height else 16f / 9
        // Android accepts picture-in-picture ratios only between about 1:2.39 and 2.39:1.
        val clamped = ratio.coerceIn(0.42f, 2.39f)
        // Three decimals are kept; 16:9 becomes 1777/1000.
        return PictureInPictureParams.Builder().setAspectRatio(Rational((clamped * 1000).toInt(), 1000)).build()
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Only playing video enters picture-in-picture, never audio-only playback.
        if (controller?.isPlaying == true && !audioOnly) runCatching { enterPictureInPictureMode(pipParams()) }
    }

    @Deprecated("Back returns to the previous video first.")
    override fun onBackPressed() {
        // Back reopens the previous video first; with an empty stack it leaves the screen.
        val previous = playedStack.removeLastOrNull() ?: return super.onBackPressed()
        open(previous)
    }

    override fun onStop() {
        saveHistory()
        super.onStop()
    }

    override fun onDestroy() {
        stopSponsorWatcher()
        // Releases the controller, or drops the connection still pending.
        future?.let { MediaController.releaseFuture(it) }
        super.onDestroy()
    }

    private fun setUpMusic() {
        val m = b.music
        b.videoBox.visibility = View.GONE; m.root.visibility = View.VISIBLE
        m.musicSeek.setOnSeekBarChangeListener(MusicSeekBarListener(m, this))
        m.musicPlayPause.setOnClickListener { controller?.let { if (it.isPlaying) it.pause() else it.play() } }
        // Prev pops the stack without pushing the current video, unlike Next.
        m.musicPrev.setOnClickListener { playedStack.removeLastOrNull()?.let { open(it) } }
        // The queue comes first; related videos only when it has nothing next.
        m.musicNext.setOnClickListener { Queue.next(this)?.let { playRelated(it.toVideoItem()) } ?: playNextRelated() }
        m.musicLike.setOnClickListener { current()?.let { Liked.toggle(this, it); updateLike() } }
        m.musicShuffle.setOnClickListener { Queue.shuffle(this); Toast.makeText(this, "Queue shuffled", Toast.LENGTH_SHORT).show() }
        m.musicRepeat.setOnClickListener {
            val c = controller ?: return@setOnClickListener
            // Toggles only between off and repeat-one.
            c.repeatMode = if (c.repeatMode == Player.REPEAT_MODE_OFF) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
            m.musicRepeat.alpha = if (c.repeatMode == Player.REPEAT_MODE_OFF) 0.5f else 1f
        }
        m.musicMore.setOnClickListener { current()?.let { CardMenu.show(this, it) } }
        m.musicCollapse.setOnClickListener { finish() }
    }

    private fun loadComments(url: String) {
        // A new pager per video; the identity checks below drop pages from the previous one.
        commentPager = CommentPager(url)
        comments.submit(emptyList())
        loadingComments = false
        loadMoreComments()
    }

    private fun loadMoreComments() {
        val p = commentPager ?: return
        // One page loads at a time, and none once the pager is exhausted.
        if (loadingComments || p.exhausted) return
        loadingComments = true
        lifecycleScope.launch {
            // Failures are ignored; loadingComments is cleared either way so scrolling can try
            // again.
            runCatching { p.loadMore() }.onSuccess { if (p === commentPager) comments.append(it) }
            loadingComments = false
        }
    }

    private fun loadReplies(position: Int, comment: CommentItem) {
        // Comments without a replies page do nothing.
        val page = comment.repliesPage ?: return
        val p = commentPager ?: return
        lifecycleScope.launch { runCatching { p.replies(page) }.onSuccess { if (p === commentPager) comments.insertReplies(position, it) } }
    }

    private fun download(export: Boolean) {
        val item = current() ?: return
        DownloadService.start(this, item.url, item.title, item.uploader, Settings.maxHeight(this), Settings.audioOnly(this), export)
        Toast.makeText(this, if (export) "Saving to phone…" else "Downloading…", Toast.LENGTH_SHORT).show()
    }

    private fun pickSpeed() {
        AlertDialog.Builder(this).setItems(SPEEDS.map { "${it}x" }.toTypedArray()) { _, i ->
            Settings.setSpeedIndex(this, i)
            controller?.setPlaybackSpeed(SPEEDS[i])
            b.speed.text = "${SPEEDS[i]}x"
        }.show()
    }

    private fun pickAudioTrack() {
        val info = lastInfo ?: return
        val item = current() ?: return
        val tracks = Repo.audioTracks(info)
        AlertDialog.Builder(this).setItems(tracks.map { it.name }.toTypedArray()) { _, i ->
            trackId = tracks[i].id
            Settings.setAudioLanguage(this, tracks[i].language)
            lifecycleScope.launch { runCatching { mediaItemFor(item, info) }.onSuccess { play(it, controller?.currentPosition ?: 0, attach = false) }.onFailure { showError(it) } }
        }.show()
    }

    companion object {
        const val KEY_SUBTITLE_URL = "streamlet.subtitleUrl"
        const val KEY_SUBTITLE_LANGUAGE = "streamlet.subtitleLanguage"
        /**
         * Settings store an index into this list, so reordering it changes saved choices.
         */
        val SPEEDS = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)
    }
}
