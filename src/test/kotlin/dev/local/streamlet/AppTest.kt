/*
 * Base class for the Robolectric tests. Before each test it points the app at the shared server
 * through the streamlet.host system property and sets up a test WorkManager. It also creates
 * PlayerService and registers its binder, so binding to that component connects to this instance;
 * after the test the service is destroyed. The helpers start activities with extras, drive the
 * main looper until a condition holds, run suspend code to completion, gather shown text, tap
 * dialog items, read the next started activity and build plain videos.
 */
package dev.local.streamlet

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.session.MediaSessionService
import androidx.work.testing.WorkManagerTestInitHelper
import dev.local.streamlet.standin.YouTubeStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What the tests share: the YouTube stand-in, the player service bound as Android binds it, waiting and looking. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()

    private val player = Robolectric.buildService(PlayerService::class.java)

    @Before
    fun bindStandInAndPlayer() {
        System.setProperty("streamlet.host", server.base)
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val service = player.create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlayerService::class.java),
            service.onBind(Intent(MediaSessionService.SERVICE_INTERFACE)))
    }

    @After
    fun releasePlayer() { player.destroy() }

    /**
     * ok is checked first, so a condition that already holds returns at once. Otherwise each round
     * runs pending main-looper work and sleeps 10 ms. After 15 seconds it fails with a message
     * naming what.
     */
    fun waitFor(what: String, ok: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!ok()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }
    }

    inline fun <reified A : Activity> start(vararg extras: Pair<String, Any>): A =
        Robolectric.buildActivity(A::class.java, Intent(app, A::class.java).apply {
            // Boolean values become boolean extras and every other value its toString; for
            // example, 5 arrives as the string extra "5".
            for ((k, v) in extras) if (v is Boolean) putExtra(k, v) else putExtra(k, v.toString())
        }).setup().get()

    fun <T> sync(block: suspend () -> T): T = runBlocking { block() }

    /** Every shown, non-empty text under [v], each followed by '|'. */
    fun texts(v: View): String = when {
        !v.isShown -> ""
        v is TextView -> if (v.text.isEmpty()) "" else "${v.text}|"
        v is ViewGroup -> (0 until v.childCount).joinToString("") { texts(v.getChildAt(it)) }
        else -> ""
    }

    /** Taps item [i] of the latest list dialog. */
    fun pick(i: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, i, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun started(): Intent = shadowOf(app).nextStartedActivity

    fun video(id: String, title: String = id) =
        VideoItem(title, "https://www.youtube.com/watch?v=$id", "", "Uploader", "", 60, 1, "", "", 0)

    companion object {
        // Being lazy and in the companion, the server starts on first use and then serves every
        // test in the process.
        val server by lazy { YouTubeStandIn().start() }
    }
}
