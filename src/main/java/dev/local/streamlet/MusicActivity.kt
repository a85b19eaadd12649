/*
 * Runs the music screen, whose chip row holds Home, Liked and one chip per saved playlist. A pick
 * either pages a search or home mix through Feed, or lists stored songs in one page. Every list
 * shares one adapter in music mode, so songs opened from here reach the player in music mode.
 */
package dev.local.streamlet

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import dev.local.streamlet.databinding.ActivityMusicBinding

/** Music: a home mix from the artists of the Liked songs, song search, Liked songs and the user's playlists. */
class MusicActivity : AppCompatActivity() {

    private lateinit var b: ActivityMusicBinding
    private lateinit var feed: Feed
    private var miniBar: MiniPlayerBar? = null
    private val songs by lazy { videoAdapter(music = true) }

    override fun onStart() { super.onStart(); miniBar = MiniPlayerBar(this, b.miniPlayer).also { it.connect() } }
    override fun onStop() { miniBar?.release(); miniBar = null; super.onStop() }

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        b = ActivityMusicBinding.inflate(layoutInflater); setContentView(b.root)
        BottomNav.setup(this, b.nav, R.id.nav_music)
        feed = Feed(this, b.list, b.progress, b.emptyState)
        b.search.setOnEditorActionListener { _, action, _ ->
            val query = b.search.text.toString().trim()
            (action == EditorInfo.IME_ACTION_SEARCH && query.isNotEmpty()).also {
                if (it) feed.videos(songs, Repo.searchMusicPager(query), "No songs match \"$query\".")
            }
        }
        val playlists = MusicPlaylists.all(this)
        // Indices past 1 are playlists: with the chips Home, Liked and Road, index 2 opens
        // playlists[0]. The playlists are read once here, so chips and indices stay in step.
        val pick = { i: Int ->
            when (i) {
                // The home mix is seeded with the uploader of each liked song, read fresh on every
                // pick.
                0 -> feed.videos(songs, Repo.musicHomePager(Liked.all(this).map { it.uploader }), "Nothing to play right now.")
                1 -> showSongs(Liked.all(this), "Songs you like show up here.")
                else -> showSongs(playlists[i - 2].items(this), "This playlist is empty.")
            }
        }
        b.sections.chips(listOf("Home", "Liked") + playlists.map { it.name }, pick)
        // Loads Home first, matching the first chip, which starts checked.
        pick(0)
    }

    private fun showSongs(list: List<SavedVideo>, emptyText: String) =
        feed.show(songs, emptyText) { songs.submit(list.map { it.toVideoItem() }); false }
}
