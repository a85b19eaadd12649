/*
 * Runs the library screen, where a chip row picks one of eight sections. The first five fill the
 * shared list through a Feed, and the last three show fixed panels for the account, settings and
 * diagnostics. The account panel drives Google sign-in, token consent and subscription sync
 * through GoogleAuth and YouTubeApi, and it can also import a Takeout CSV; the status messages of
 * sync and import land in the account text. Settings controls write straight to Settings as they
 * change. The binding is inflated in onCreate, before onStart connects the mini player to it.
 */
package dev.local.streamlet

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import dev.local.streamlet.databinding.ActivityLibraryBinding
import kotlinx.coroutines.launch

/** The library: downloads, saved, history, queue, followed channels, the Google account, settings and diagnostics. */
class LibraryActivity : AppCompatActivity() {

    private lateinit var b: ActivityLibraryBinding
    private lateinit var feed: Feed
    private var miniBar: MiniPlayerBar? = null
    /**
     * One adapter serves the Saved, History and Queue sections, and each showVideos call replaces
     * its contents.
     */
    private val videos by lazy { videoAdapter() }
    /**
     * Downloads are matched by url both to play them and, on a long press, to delete them.
     */
    private val downloads = VideoAdapter(onClick = { playDownload(it.url) }, onLongClick = { deleteDownload(it.url) })
    private val channels = ChannelListAdapter(onClick = { openChannel(it.url, it.name) })
    /**
     * The result launchers are registered as properties, so they exist before the activity starts,
     * as registration requires.
     */
    private val signIn = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onSignIn(it.data) }
    private val consent = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // The relaunch sets retried, so a second demand for consent shows a message instead of
        // opening the consent screen again.
        if (it.resultCode == RESULT_OK) sync(retried = true)
    }
    /**
     * OpenDocument gives null when the user backs out, and nothing is imported then.
     */
    private val takeout = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) say("Imported ${importTakeout(uri)} channels from Takeout.")
    }

    /**
     * A fresh mini player bar is connected on each start and released on stop, so it holds its
     * controller only while the screen is visible.
     */
    override fun onStart() { super.onStart(); miniBar = MiniPlayerBar(this, b.miniPlayer).also { it.connect() } }
    override fun onStop() { miniBar?.release(); miniBar = null; super.onStop() }

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        b = ActivityLibraryBinding.inflate(layoutInflater); setContentView(b.root)
        BottomNav.setup(this, b.nav, R.id.nav_library)
        feed = Feed(this, b.list, b.progress, b.emptyState)
        b.sections.chips(SECTIONS, ::showSection)
        b.shuffle.setOnClickListener { Queue.shuffle(this); showSection(QUEUE) }
        b.signIn.setOnClickListener { signIn.launch(GoogleAuth.signInIntent(this)) }
        b.signOut.setOnClickListener { GoogleAuth.signOut(this) { refreshAccount() } }
        b.sync.setOnClickListener { sync() }
        b.importTakeout.setOnClickListener { takeout.launch(arrayOf("text/*", "*/*")) }
        setUpSettings()
        // The text is built once, so the text shown and the text copied are the same.
        val diag = "${Failures.versionLine()}\nPackage: $packageName\nSigning SHA-1: ${GoogleAuth.signingSha1(this)}"
        b.diagText.text = diag
        b.copyDiag.setOnClickListener {
            getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("Streamlet diagnostics", diag))
            Toast.makeText(this, "Copied", Toast.LENGTH_SHORT).show()
        }
        showSection(0)
    }

    private fun showSection(i: Int) {
        b.shuffle.visibility = if (i == QUEUE) View.VISIBLE else View.GONE
        // Only Account, Settings and Diagnostics have a panel, and any other index maps to null
        // and shows the list. For example, 6 shows the settings panel and hides the list, while 1
        // hides all panels.
        val panel = mapOf(ACCOUNT to b.accountPanel, SETTINGS to b.settingsPanel, DIAGNOSTICS to b.diagPanel)[i]
        for (p in listOf(b.accountPanel, b.settingsPanel, b.diagPanel)) p.visibility = if (p == panel) View.VISIBLE else View.GONE
        b.panels.visibility = if (panel != null) View.VISIBLE else View.GONE
        b.list.visibility = if (panel == null) View.VISIBLE else View.GONE
        // The empty text is cleared here because a panel section never calls Feed, which is what
        // shows it again.
        b.emptyState.visibility = View.GONE
        when (i) {
            // Returning false tells Feed there is no next page, because the whole stored list is
            // loaded at once.
            0 -> feed.show(downloads, "Downloads play offline from here.") {
                downloads.submit(Downloads.all(this).map {
                    VideoItem(it.title, it.url, "", it.uploader, "", -1, -1, "${it.quality} · ${Downloads.humanSize(it.bytes)}")
                }); false
            }
            1 -> showVideos(Bookmarks.all(this), "Saved videos show up here.")
            2 -> showVideos(History.all(this), "Videos you watch show up here.")
            QUEUE -> showVideos(Queue.all(this), "Queue videos from a card's menu.")
            4 -> feed.show(channels, "Channels you follow show up here.") {
                // Followed channels come from local storage and are loaded whole, like downloads.
                channels.submit(Subscriptions.all(this).map { ChannelListItem(it.name, it.url, it.avatar, -1, -1, "") }); false
            }
            // Settings and Diagnostics need no branch because their panels were filled in
            // onCreate.
            ACCOUNT -> refreshAccount()
        }
    }

    private fun showVideos(list: List<SavedVideo>, emptyText: String) =
        feed.show(videos, emptyText) { videos.submit(list.map { it.toVideoItem() }); false }

    private fun playDownload(url: String) {
        // The entry is looked up again by url, and if it has been removed meanwhile, nothing
        // opens.
        val e = Downloads.all(this).firstOrNull { it.url == url } ?: return
        startActivity(Intent(this, PlayerActivity::class.java).apply {
            putExtra("url", e.url); putExtra("title", e.title); putExtra("uploader", e.uploader); putExtra("meta", e.quality)
            // Local files are passed as absolute paths, and a file that is absent gives a null
            // extra.
            putExtra("localVideo", e.videoFile?.let { Downloads.fileFor(this@LibraryActivity, it).absolutePath })
            putExtra("localAudio", e.audioFile?.let { Downloads.fileFor(this@LibraryActivity, it).absolutePath })
        })
    }

    private fun deleteDownload(url: String) {
        // The download is removed by the id derived from its url, then section 0 is drawn again to
        // reload the list.
        Downloads.remove(this, Downloads.idOf(url))
        Toast.makeText(this, "Download deleted", Toast.LENGTH_SHORT).show()
        showSection(0)
    }

    private fun refreshAccount() {
        val email = GoogleAuth.signedInEmail(this)
        val services = GoogleAuth.playServicesAvailable(this)
        // There are three states: signed in; signed out with Play services; or without Play
        // services, where only the Takeout import is offered.
        b.accountText.text = when {
            email != null -> "Signed in as $email"
            services -> "Sign in with Google to sync your YouTube subscriptions."
            else -> "Google Play services isn't on this device, so Google sign-in can't work here. " +
                "Import a Google Takeout subscriptions.csv instead."
        }
        b.signIn.visibility = if (email == null && services) View.VISIBLE else View.GONE
        b.signOut.visibility = if (email != null) View.VISIBLE else View.GONE
        // Sync is shown exactly when sign-out is, that is, while signed in.
        b.sync.visibility = b.signOut.visibility
        // The YouTube channel name is added once a token is obtained. A token result other than
        // Success, or a null channel, leaves the signed-in text as it is.
        if (email != null) lifecycleScope.launch {
            val token = (GoogleAuth.accessToken(this@LibraryActivity) as? GoogleAuth.TokenResult.Success)?.token ?: return@launch
            YouTubeApi.myChannel(token)?.let { b.accountText.text = "Signed in as $email\nYouTube channel: ${it.name}" }
        }
    }

    private fun onSignIn(data: Intent?) {
        try {
            // getResult throws ApiException when sign-in fails, so on success only the account
            // panel needs drawing again.
            GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
            refreshAccount()
        } catch (e: ApiException) {
            val dialog = AlertDialog.Builder(this).setTitle("Sign-in failed")
                .setMessage(GoogleAuth.explainSignInFailure(this, e.statusCode)).setNegativeButton("OK", null)
            // For some status codes the dialog also offers the Takeout import, which works without
            // sign-in.
            if (GoogleAuth.shouldSuggestTakeout(e.statusCode)) {
                dialog.setPositiveButton("Import Takeout file") { _, _ -> takeout.launch(arrayOf("text/*", "*/*")) }
            }
            dialog.show()
        }
    }

    /**
     * retried is carried through both retry paths, consent and a refused token, so each is tried
     * at most once per press of Sync.
     */
    private fun sync(retried: Boolean = false) {
        lifecycleScope.launch {
            when (val t = GoogleAuth.accessToken(this@LibraryActivity)) {
                is GoogleAuth.TokenResult.Success -> syncWith(t.token, retried)
                is GoogleAuth.TokenResult.NeedsConsent ->
                    if (!retried && t.intent != null) consent.launch(t.intent) else say("Google needs your consent to read subscriptions.")
                GoogleAuth.TokenResult.NotSignedIn -> say("Sign in first.")
                is GoogleAuth.TokenResult.Failed -> say(t.reason)
            }
        }
    }

    /** Adds the account's subscriptions to [Subscriptions]; a refused token is invalidated and tried once more. */
    internal suspend fun syncWith(token: String, retried: Boolean = false) {
        when (val r = YouTubeApi.subscriptions(token)) {
            is YouTubeApi.Result.Success -> {
                // Channels are added one at a time, and what happens to a channel that is already
                // followed is up to Subscriptions.add.
                r.channels.forEach { Subscriptions.add(this, it) }
                say("Synced ${r.channels.size} subscriptions.")
            }
            // The first refusal invalidates the cached token and starts sync again so that a fresh
            // token is fetched. A refusal on that retry stops with a message.
            YouTubeApi.Result.Unauthorized ->
                if (retried) say("Google didn't accept the sign-in. Sign in again.")
                else { GoogleAuth.invalidate(this, token); sync(retried = true) }
            is YouTubeApi.Result.Failed -> say(r.reason)
        }
    }

    /** Imports a Google Takeout subscriptions.csv (channel id, channel url, channel title) into [Subscriptions]. */
    internal fun importTakeout(uri: Uri): Int {
        // The whole file is read and decoded as UTF-8, and a null stream imports nothing and
        // returns 0.
        val text = contentResolver.openInputStream(uri)?.use { it.readBytes().decodeToString() } ?: return 0
        val rows = text.lines().map { line -> line.split(',', limit = 3).map { it.trim() } }
            .filter { it.size == 3 && it[0].startsWith("UC") }
        rows.forEach { (id, url, title) ->
            Subscriptions.add(this, SavedChannel(id, url.replace("http://", "https://"), title, "", System.currentTimeMillis()))
        }
        // The count is of parsed rows, not of channels that were newly added.
        return rows.size
    }

    /**
     * Every message goes to the account text, whichever section is showing.
     */
    private fun say(message: String) {
        b.accountText.text = message
    }

    private fun setUpSettings() {
        b.maxHeight.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, HEIGHTS.map { "${it}p" })
        // indexOf gives -1 for a height that is not in HEIGHTS, which falls back to the first
        // entry; a stored 900 shows as 360p.
        b.maxHeight.setSelection(HEIGHTS.indexOf(Settings.maxHeight(this)).coerceAtLeast(0))
        b.maxHeight.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // pos indexes HEIGHTS because the spinner entries were built from it in the same
            // order.
            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, id: Long) = Settings.setMaxHeight(this@LibraryActivity, HEIGHTS[pos])
            override fun onNothingSelected(p: AdapterView<*>?) {}
        }
        fun bind(box: CheckBox, value: Boolean, set: (Boolean) -> Unit) {
            // The box is checked before its listener is set, so the initial value is not written
            // back.
            box.isChecked = value
            box.setOnCheckedChangeListener { _, on -> set(on) }
        }
        bind(b.audioOnly, Settings.audioOnly(this)) { Settings.setAudioOnly(this, it) }
        bind(b.autoplay, Settings.autoplay(this)) { Settings.setAutoplay(this, it) }
        bind(b.sponsorBlock, Settings.sponsorBlock(this)) { Settings.setSponsorBlock(this, it) }
        val themes = listOf(R.id.themeSystem, R.id.themeLight, R.id.themeDark)
        // The stored theme mode indexes themes, so it must be 0, 1 or 2, in system, light, dark
        // order.
        b.theme.check(themes[Settings.themeMode(this)])
        b.theme.setOnCheckedChangeListener { _, id ->
            Settings.setThemeMode(this, themes.indexOf(id))
            // The new night mode is applied to the running app right away.
            AppCompatDelegate.setDefaultNightMode(Settings.nightMode(this))
        }
    }

    private companion object {
        /**
         * These positions are the section indices used by showSection and by the constants below:
         * 3 is Queue, and 5 to 7 are the panels.
         */
        val SECTIONS = listOf("Downloads", "Saved", "History", "Queue", "Subscriptions", "Account", "Settings", "Diagnostics")
        const val QUEUE = 3
        const val ACCOUNT = 5
        const val SETTINGS = 6
        const val DIAGNOSTICS = 7
        /**
         * Spinner positions map to these heights in this order.
         */
        val HEIGHTS = listOf(360, 480, 720, 1080, 1440, 2160)
    }
}
