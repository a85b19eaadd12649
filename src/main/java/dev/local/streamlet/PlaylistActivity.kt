/*
 * Shows one playlist. The name from the launching intent appears at once, and a coroutine fetches
 * the header to replace it with the name, uploader, video count and thumbnail. Feed pages the
 * videos alongside.
 */
package dev.local.streamlet

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import coil.load
import dev.local.streamlet.databinding.ActivityPlaylistBinding
import kotlinx.coroutines.launch

/** A playlist: its header, then its videos, paged as you scroll. */
class PlaylistActivity : AppCompatActivity() {

    private lateinit var b: ActivityPlaylistBinding
    private var miniBar: MiniPlayerBar? = null

    override fun onStart() { super.onStart(); miniBar = MiniPlayerBar(this, b.miniPlayer).also { it.connect() } }
    override fun onStop() { miniBar?.release(); miniBar = null; super.onStop() }

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        b = ActivityPlaylistBinding.inflate(layoutInflater); setContentView(b.root)
        val url = intent.getStringExtra("url").orEmpty()
        b.name.text = intent.getStringExtra("name").orEmpty()
        val feed = Feed(this, b.list, b.progress, b.emptyState)
        lifecycleScope.launch {
            // A failed header fetch leaves the intent's name and an empty meta line, and the video
            // list loads either way.
            runCatching { PlaylistRepo.header(url) }.onSuccess { h ->
                b.name.text = h.name
                // A count of 0 or less is dropped, so the line may be just the uploader.
                b.meta.text = listOf(h.uploader, if (h.streamCount > 0) "${h.streamCount} videos" else "")
                    .filter { it.isNotBlank() }.joinToString("  •  ")
                b.thumb.load(h.thumb) { crossfade(true) }
            }
        }
        feed.videos(videoAdapter(), PlaylistRepo.videosPager(url), "This playlist is empty.")
    }
}
