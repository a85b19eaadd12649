package dev.local.streamlet

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope
import dev.local.streamlet.databinding.ActivityMainBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The launcher: the home feed (kiosk chips), the subscriptions feed, and search by kind. */
class MainActivity : AppCompatActivity() {

    private lateinit var b: ActivityMainBinding
    private lateinit var feed: Feed
    private var miniBar: MiniPlayerBar? = null
    private val videos by lazy { videoAdapter() }
    private val channels = ChannelListAdapter(onClick = { openChannel(it.url, it.name) })
    private val playlists = PlaylistAdapter(onClick = {
        startActivity(Intent(this, PlaylistActivity::class.java).putExtra("url", it.url).putExtra("name", it.name))
    })
    private var suggestJob: Job? = null

    /**
     * The mini bar connects on every start and is released on stop, so it holds no connection
     * while the screen is hidden.
     */
    override fun onStart() { super.onStart(); miniBar = MiniPlayerBar(this, b.miniPlayer).also { it.connect() } }
    override fun onStop() { miniBar?.release(); miniBar = null; super.onStop() }

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        // Set before the layout is inflated so the views come up in the chosen mode.
        AppCompatDelegate.setDefaultNightMode(Settings.nightMode(this))
        UploadCheckWorker.schedule(this)
        b = ActivityMainBinding.inflate(layoutInflater); setContentView(b.root)
        feed = Feed(this, b.list, b.progress, b.emptyState)
        // The splash stays up until the feed's first page arrives.
        feed.onFirstPage = { b.splash.root.visibility = View.GONE }
        b.search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(t: CharSequence?, a: Int, c: Int, d: Int) {}
            override fun onTextChanged(t: CharSequence?, a: Int, c: Int, d: Int) {}
            // Every edit asks for suggestions again; suggest cancels the request still running.
            override fun afterTextChanged(e: Editable?) { suggest(e.toString()) }
        })
        // Picking a suggestion puts its text in the field, so the search runs on that text.
        b.search.setOnItemClickListener { _, _, _, _ -> search(b.search.text.toString()) }
        // Consumes only the search action; other IME actions keep their default handling.
        b.search.setOnEditorActionListener { _, action, _ ->
            (action == EditorInfo.IME_ACTION_SEARCH).also { if (it) search(b.search.text.toString()) }
        }
        showFeed(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see the new extras.
        setIntent(intent)
        showFeed(intent)
    }

    private fun showFeed(intent: Intent) {
        val subs = intent.getStringExtra(BottomNav.EXTRA_FEED) == BottomNav.FEED_SUBS
        // The old listener is detached before setup selects the tab for this feed.
        b.nav.setOnItemSelectedListener(null)
        BottomNav.setup(this, b.nav, if (subs) R.id.nav_subs else R.id.nav_home)
        b.searchKinds.visibility = View.GONE
        val ids = Subscriptions.all(this).map { it.id }
        if (subs) {
            b.feedChips.visibility = View.GONE
            // With no followed channels the list is cleared and the loader returns false, so no
            // further page is asked for.
            if (ids.isEmpty()) { feed.show(videos, NO_SUBS) { videos.submit(emptyList()); false }; return }
            feed.videos(videos, Repo.subscriptionsPager(ids), "No uploads from your channels yet.")
            return
        }
        b.feedChips.visibility = View.VISIBLE
        val feeds = listOf(Repo.FEED_ALL to "All", Repo.FEED_GAMING to "Gaming", Repo.FEED_MUSIC to "Music",
            Repo.FEED_MOVIES to "Movies", Repo.FEED_LIVE to "Live")
        // The chip index matches the order of feeds; only "All" uses the followed channel ids.
        val pick = { i: Int ->
            val id = feeds[i].first
            feed.videos(videos, if (id == Repo.FEED_ALL) Repo.homePager(ids) else Repo.pagerFor(id), "Nothing here right now.")
        }
        b.feedChips.chips(feeds.map { it.second }, pick)
        // The first chip's feed shows at once.
        pick(0)
    }

    private fun suggest(text: String) {
        // The running request is cancelled even for blank text, so clearing the field leaves none
        // pending.
        suggestJob?.cancel()
        if (text.isBlank()) return
        suggestJob = lifecycleScope.launch {
            val list = Repo.suggestions(text)
            b.search.setAdapter(ArrayAdapter(this@MainActivity, android.R.layout.simple_dropdown_item_1line, list))
            // Shown only while the field still has focus and there is something to list.
            if (list.isNotEmpty() && b.search.hasFocus()) b.search.showDropDown()
        }
    }

    private fun search(text: String) {
        val query = text.trim()
        if (query.isEmpty()) return
        // Cancelled so a late suggestion result cannot reopen the dropdown over the results.
        suggestJob?.cancel()
        b.search.dismissDropDown()
        b.feedChips.visibility = View.GONE
        b.searchKinds.visibility = View.VISIBLE
        // Kind indexes follow the chip order below: 0 videos, 1 channels, anything else playlists.
        val pick = { kind: Int ->
            when (kind) {
                0 -> feed.videos(videos, Repo.searchPager(query), "No videos match \"$query\".")
                // One pager per pick, so later calls continue paging. The first call replaces the
                // list, later ones append, and the loader returns whether more pages remain.
                1 -> Repo.searchChannelsPager(query).let { p ->
                    feed.show(channels, "No channels match \"$query\".") { first ->
                        p.loadMore().let { if (first) channels.submit(it) else channels.append(it) }; !p.exhausted
                    }
                }
                else -> Repo.searchPlaylistsPager(query).let { p ->
                    feed.show(playlists, "No playlists match \"$query\".") { first ->
                        p.loadMore().let { if (first) playlists.submit(it) else playlists.append(it) }; !p.exhausted
                    }
                }
            }
        }
        b.searchKinds.chips(listOf("Videos", "Channels", "Playlists"), pick)
        pick(0)
    }

    private companion object {
        const val NO_SUBS = "Follow channels to see their uploads here."
    }
}
