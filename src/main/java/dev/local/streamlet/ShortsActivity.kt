/*
 * Shows the latest Shorts of the followed channels, paged through Feed using the id of every
 * stored subscription.
 */
package dev.local.streamlet

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import dev.local.streamlet.databinding.ActivityShortsBinding

/** The latest Shorts of the followed channels. */
class ShortsActivity : AppCompatActivity() {

    private lateinit var b: ActivityShortsBinding
    private var miniBar: MiniPlayerBar? = null

    override fun onStart() { super.onStart(); miniBar = MiniPlayerBar(this, b.miniPlayer).also { it.connect() } }
    override fun onStop() { miniBar?.release(); miniBar = null; super.onStop() }

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        b = ActivityShortsBinding.inflate(layoutInflater); setContentView(b.root)
        BottomNav.setup(this, b.nav, R.id.nav_shorts)
        val feed = Feed(this, b.list, b.progress, b.emptyState)
        // The ids are read once at creation, so channels followed later appear only after the
        // screen is opened again.
        val ids = Subscriptions.all(this).map { it.id }
        // With no followed channels nothing is fetched, and only the message shows.
        if (ids.isEmpty()) feed.say("Follow channels to see their Shorts here.")
        else feed.videos(videoAdapter(), Repo.shortsFeedPager(ids), "No Shorts from your channels yet.")
    }
}
