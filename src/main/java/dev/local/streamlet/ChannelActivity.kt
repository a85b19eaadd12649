/*
 * Shows one channel's page. It resolves the channel from the "channelUrl" extra, then fills the
 * header, the follow button and the first page of videos. A row of chips swaps the shared
 * RecyclerView between the video adapter, a community adapter and a playlist adapter, or hides it
 * to show the About text. Scrolling near the end calls maybeLoadMore, which picks the pager for
 * the open tab from the showingCommunity and showingPlaylists flags that switchTab sets. Videos
 * are kept in videoItems and videoPager, so going back to that tab needs no fetch, while
 * loadingMore stops two next-page loads from overlapping.
 */
package dev.local.streamlet

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import coil.transform.CircleCropTransformation
import com.google.android.material.chip.Chip
import dev.local.streamlet.databinding.ActivityChannelBinding
import kotlinx.coroutines.launch

/** A creator's page: header + follow button, and a tab strip switching between
 * their Videos, Shorts, Community, Playlists and About. Shorts, Community and
 * Playlists each get a fresh pager when their tab is opened. Opens [PlayerActivity]. */
class ChannelActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any other use; onStart reads b.miniPlayer from it, which Android
     * calls only after onCreate.
     */
    private lateinit var b: ActivityChannelBinding
    /**
     * Shared by the Videos and Shorts tabs. A tap opens the player and a long press shows the card
     * menu.
     */
    private val adapter = VideoAdapter(onClick = { open(it) }, onLongClick = { CardMenu.show(this, it) })
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * The pager that maybeLoadMore extends for the video adapter: videoPager on the Videos tab, or
     * the Shorts tab's pager. Callbacks compare against it by identity to tell whether a response
     * still belongs to the list on screen.
     */
    private var pager: Pager? = null
    /**
     * True while a next-page fetch runs. Every branch of maybeLoadMore returns early while it is
     * set and clears it once the fetch ends, whether it succeeded or not.
     */
    private var loadingMore = false
    /**
     * Null until loadChannel succeeds. The follow button and the Shorts, Community and Playlists
     * tabs all need its id.
     */
    private var channel: SavedChannel? = null
    private var miniBar: MiniPlayerBar? = null
    /**
     * Every video row loaded so far, first page plus appended pages. It is resubmitted whenever
     * the Videos tab is reopened.
     */
    private var videoItems: List<VideoItem> = emptyList()
    /**
     * Empty until the channel info arrives.
     */
    private var channelDescription: String = ""
     // --- tab state ---
    private var currentTab = TAB_VIDEOS
    /**
     * The Videos pager, assigned once by loadChannel and kept while other tabs replace pager.
     */
    private var videoPager: Pager? = null
    private var showingPlaylists = false
    private val playlistAdapter = PlaylistAdapter(onClick = { openPlaylist(it) })
    private var playlistPager: PlaylistListPager? = null
    private var showingCommunity = false
    private var communityPager: CommunityPager? = null
    private val communityAdapter = CommunityAdapter(
        onOpenVideo = { id, t, th -> openPostVideo(id, t, th) },
    )

    /**
     * The mini player bar is created and connected on each start and released on stop, so it
     * exists only while the activity is visible.
     */
    override fun onStart() { super.onStart(); miniBar = MiniPlayerBar(this, b.miniPlayer).also { it.connect() } }
    override fun onStop() { miniBar?.release(); miniBar = null; super.onStop() }

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        b = ActivityChannelBinding.inflate(layoutInflater); setContentView(b.root)
        layoutManager = LinearLayoutManager(this)
        b.list.layoutManager = layoutManager
        b.list.adapter = adapter
        // Only downward scrolls (dy > 0) can trigger a page load; scrolling up never fetches.
        b.list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) { if (dy > 0) maybeLoadMore() }
        })

        // A missing or blank link leaves the page with just the name from the intent and a
        // message, and builds no tabs.
        val url = intent.getStringExtra("channelUrl")
        b.name.text = intent.getStringExtra("channelName").orEmpty()
        if (url.isNullOrBlank()) {
            b.emptyState.text = "No channel link for this video."
            b.emptyState.visibility = View.VISIBLE
        } else {
            buildChannelTabs()
            b.followButton.setOnClickListener { toggleFollow() }
            b.followButton.visibility = View.GONE  // until the channel id resolves
            loadChannel(url)
        }
    }

    /**
     * Adds the five chips in this order, with only Videos checked at first. Each chip passes its
     * constant id to switchTab.
     */
    private fun buildChannelTabs() {
        for ((label, id) in listOf(
            getString(R.string.videos_tab) to TAB_VIDEOS,
            getString(R.string.shorts_tab) to TAB_SHORTS,
            getString(R.string.community_tab) to TAB_COMMUNITY,
            getString(R.string.playlists_tab) to TAB_PLAYLISTS,
            getString(R.string.about_tab) to TAB_ABOUT,
        )) {
            val chip = Chip(this).apply {
                text = label; isCheckable = true; isChecked = (id == TAB_VIDEOS)
                setChipBackgroundColorResource(R.color.surface)
                setTextColor(ContextCompat.getColor(context, R.color.text_primary))
                chipStrokeWidth = 0f
                setOnClickListener { switchTab(id) }
            }
            b.channelTabs.addView(chip)
        }
    }

    private fun switchTab(tabId: Int) {
        // onCreate always sets an adapter, so tapping the chip of the tab already open does
        // nothing and reloads nothing.
        if (currentTab == tabId && b.list.adapter != null) return
        // The flags are updated before any fetch starts, so scrolling during a first load already
        // targets the new tab's pager.
        currentTab = tabId; showingPlaylists = tabId == TAB_PLAYLISTS
        showingCommunity = tabId == TAB_COMMUNITY
        // Clears any message or About view left by the previous tab before showing the new one.
        b.emptyState.visibility = View.GONE
        b.aboutScroll.visibility = View.GONE; b.list.visibility = View.VISIBLE
        when (tabId) {
            TAB_ABOUT -> {
                // About hides the list and shows the channel description.
                b.list.visibility = View.GONE
                b.aboutText.text = channelDescription.ifBlank { "No description." }
                b.aboutScroll.visibility = View.VISIBLE
            }
            // No fetch here. If loadChannel is still running, this shows an empty list, and
            // loadChannel submits the videos later because Videos is still the current tab.
            TAB_VIDEOS -> { b.list.adapter = adapter; adapter.submit(videoItems); pager = videoPager }
            TAB_SHORTS -> {
                val id = channel?.id
                if (id.isNullOrBlank()) emptyTab("No shorts for this channel.") else {
                    b.list.adapter = adapter
                    // A new pager each time the tab opens. Assigning it to pager makes later
                    // scroll loads come from Shorts.
                    val p = Repo.channelShortsPager(id); pager = p
                    lifecycleScope.launch {
                        showLoading(true)
                        runCatching { p.loadMore() }
                            .onSuccess { if (pager === p && currentTab == TAB_SHORTS) { adapter.submit(it); if (it.isEmpty()) emptyTab("No shorts on this channel.") } }
                            .onFailure { if (pager === p && currentTab == TAB_SHORTS) showError(it) }
                        showLoading(false)
                    }
                }
            }
            TAB_COMMUNITY -> {
                val id = channel?.id
                if (id.isNullOrBlank()) emptyTab("No posts for this channel.") else {
                    b.list.adapter = communityAdapter
                    // Each opening replaces communityPager, so paging restarts from the first page
                    // of posts.
                    val p = CommunityPager(id); communityPager = p
                    lifecycleScope.launch {
                        showLoading(true)
                        runCatching { p.loadMore() }
                            .onSuccess { communityAdapter.submit(it); if (it.isEmpty()) emptyTab("No community posts on this channel.") }
                            .onFailure { showError(it) }
                        showLoading(false)
                    }
                }
            }
            else -> { // TAB_PLAYLISTS
                val id = channel?.id
                if (id.isNullOrBlank()) emptyTab("No playlists for this channel.") else {
                    b.list.adapter = playlistAdapter
                    // Each opening replaces playlistPager in the same way, starting again from its
                    // first page.
                    val p = Repo.channelPlaylistsPager(id); playlistPager = p
                    lifecycleScope.launch {
                        showLoading(true)
                        runCatching { p.loadMore() }
                            .onSuccess { playlistAdapter.submit(it); if (it.isEmpty()) emptyTab("No playlists on this channel.") }
                            .onFailure { showError(it) }
                        showLoading(false)
                    }
                }
            }
        }
    }

    /**
     * The same emptyState view carries empty-tab messages, errors and the missing-link notice;
     * each helper just overwrites its text.
     */
    private fun emptyTab(msg: String) { b.emptyState.text = msg; b.emptyState.visibility = View.VISIBLE }
    private fun showLoading(loading: Boolean) { b.progress.visibility = if (loading) View.VISIBLE else View.GONE }
    private fun showError(t: Throwable) { b.emptyState.text = Failures.describe(t); b.emptyState.visibility = View.VISIBLE }

    private fun openPlaylist(item: PlaylistItem) {
        startActivity(Intent(this, PlaylistActivity::class.java).apply {
            putExtra("url", item.url)
            putExtra("name", item.name)
        })
    }

    /**
     * Shows the button only once a non-blank id is known. The label is read from Subscriptions
     * each time, not cached.
     */
    private fun refreshFollowLabel() {
        val ch = channel ?: return
        if (ch.id.isBlank()) { b.followButton.visibility = View.GONE; return }
        b.followButton.visibility = View.VISIBLE
        val following = Subscriptions.contains(this, ch.id)
        b.followButton.setText(if (following) R.string.following else R.string.follow)
    }

    /**
     * Adds or removes the channel based on its current stored state, then re-reads that state to
     * relabel the button.
     */
    private fun toggleFollow() {
        val ch = channel ?: return
        if (ch.id.isBlank()) return
        if (Subscriptions.contains(this, ch.id)) { Subscriptions.remove(this, ch.id); Toast.makeText(this, "Unfollowed ${ch.name}", Toast.LENGTH_SHORT).show() }
        else { Subscriptions.add(this, ch); Toast.makeText(this, "Following ${ch.name}", Toast.LENGTH_SHORT).show() }
        refreshFollowLabel()
    }

    /**
     * Fetches the channel info and then, in the same coroutine, the first page of videos. The
     * progress bar stays up until both finish or fail.
     */
    private fun loadChannel(url: String) {
        b.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            runCatching { Repo.channelInfo(url) }
                .onSuccess { info ->
                    b.name.text = info.name
                    // Falls back to the URL the page was opened with when the returned URL is
                    // blank.
                    val clean = info.url.ifBlank { url }
                    // Stores the current time in milliseconds with the channel; Subscriptions.add
                    // receives this object on follow.
                    channel = SavedChannel(info.id, clean, info.name, info.avatar, System.currentTimeMillis())
                    channelDescription = info.description
                    refreshFollowLabel()
                    b.subs.text = Repo.formatSubscribers(info.subscribers)
                    if (!info.avatar.isNullOrBlank()) {
                        b.avatar.load(info.avatar) { crossfade(true); transformations(CircleCropTransformation()) }
                    }
                    if (!info.banner.isNullOrBlank()) {
                        b.banner.load(info.banner)
                    }
                    // Videos: a pager over the channel's videos tab
                    val videosTab = info.videosTab
                    if (videosTab == null) {
                        b.emptyState.text = "This channel has no video tab."
                        b.emptyState.visibility = View.VISIBLE
                    } else {
                        val p = Repo.channelPager(videosTab)
                        // Both fields point at the same pager, so scroll loads on the Videos tab
                        // extend videoItems as well as the adapter.
                        pager = p; videoPager = p
                        runCatching { p.loadMore() }
                            .onSuccess { videoItems = it; if (currentTab == TAB_VIDEOS) adapter.submit(it)
                                if (it.isEmpty()) {
                                    b.emptyState.text = "No videos here."
                                    b.emptyState.visibility = View.VISIBLE
                                }
                            }
                            .onFailure {
                                b.emptyState.text = Failures.describe(it)
                                b.emptyState.visibility = View.VISIBLE
                            }
                    }
                }
                .onFailure {
                    b.emptyState.text = Failures.describe(it)
                    b.emptyState.visibility = View.VISIBLE
                }
            b.progress.visibility = View.GONE
        }
    }

    /**
     * Loads the next page when the last visible row is near the end. Community uses a margin of 3
     * and the others 5; with 30 videos, position 25 visible triggers a load and 24 does not.
     */
    private fun maybeLoadMore() {
        if (loadingMore) return
        if (showingCommunity) {
            val p = communityPager ?: return
            // An empty adapter means there is no first page yet to extend.
            if (p.exhausted || communityAdapter.itemCount == 0) return
            if (layoutManager.findLastVisibleItemPosition() < communityAdapter.itemCount - 3) return
            loadingMore = true; b.footer.visibility = View.VISIBLE
            lifecycleScope.launch {
                runCatching { p.loadMore() }.onSuccess { communityAdapter.append(it) }
                b.footer.visibility = View.GONE; loadingMore = false
            }
            return
        }
        if (showingPlaylists) {
            val p = playlistPager ?: return
            if (p.exhausted || playlistAdapter.itemCount == 0) return
            if (layoutManager.findLastVisibleItemPosition() < playlistAdapter.itemCount - 5) return
            loadingMore = true; b.footer.visibility = View.VISIBLE
            lifecycleScope.launch {
                runCatching { p.loadMore() }.onSuccess { playlistAdapter.append(it) }
                b.footer.visibility = View.GONE; loadingMore = false
            }
            return
        }
        val p = pager ?: return
        if (p.exhausted || adapter.itemCount == 0) return
        if (layoutManager.findLastVisibleItemPosition() < adapter.itemCount - 5) return
        loadingMore = true; b.footer.visibility = View.VISIBLE
        lifecycleScope.launch {
            // A page goes into videoItems only if it came from the Videos pager, and into the
            // adapter only if its pager is still current. Failures are dropped, so the next
            // downward scroll retries.
            runCatching { p.loadMore() }.onSuccess { if (p === videoPager) videoItems = videoItems + it; if (p === pager) adapter.append(it) }
            b.footer.visibility = View.GONE; loadingMore = false
        }
    }

    private fun open(item: VideoItem) {
        startActivity(Intent(this, PlayerActivity::class.java).apply {
            putExtra("url", item.url); putExtra("title", item.title); putExtra("uploader", item.uploader)
            // The meta line is built by Repo.metaLine from the item before it is passed to the
            // player.
            putExtra("avatar", item.avatar); putExtra("meta", Repo.metaLine(item))
            putExtra("uploaderUrl", item.uploaderUrl); putExtra("thumb", item.thumb)
        })
    }

    // Community post -> the video it links to
    private fun openPostVideo(videoId: String, title: String, thumb: String?) {
        // Builds a watch URL from the bare video id. The uploader is the header text, which is the
        // intent's channelName until the channel info replaces it.
        startActivity(Intent(this, PlayerActivity::class.java).apply {
            putExtra("url", "https://www.youtube.com/watch?v=$videoId")
            putExtra("title", title)
            putExtra("uploader", b.name.text.toString())
            putExtra("thumb", thumb)
        })
    }

    /**
     * Tab ids are only compared for equality. Their order matches the chip order, and TAB_VIDEOS
     * is the starting tab.
     */
    private companion object {
        const val TAB_VIDEOS = 0
        const val TAB_SHORTS = 1
        const val TAB_COMMUNITY = 2
        const val TAB_PLAYLISTS = 3
        const val TAB_ABOUT = 4
    }
}
