/*
 * Wires a bottom navigation bar so the top-level screens can switch between each other. setup
 * marks the current screen's item as selected, then attaches a listener that ignores taps on that
 * same item. Home and subscriptions both go to MainActivity with a feed name in the intent extras,
 * while the other three items open their own activity. Any screen other than MainActivity finishes
 * itself after starting the target, so only the main screen stays underneath.
 */
package dev.local.streamlet

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomnavigation.BottomNavigationView

/** Bottom navigation wiring shared by the top-level screens. */
object BottomNav {

    /**
     * Extra key whose value is FEED_HOME or FEED_SUBS, telling MainActivity which feed to show.
     */
    const val EXTRA_FEED = "openFeed"
    const val FEED_HOME = "home"
    const val FEED_SUBS = "subs"

    fun setup(activity: AppCompatActivity, nav: BottomNavigationView, selectedId: Int) {
        // This runs before the listener is attached, so the initial selection does not trigger
        // navigation.
        nav.selectedItemId = selectedId
        nav.setOnItemSelectedListener { item ->
            if (item.itemId == selectedId) return@setOnItemSelectedListener true
            when (item.itemId) {
                R.id.nav_home -> openMain(activity, FEED_HOME)
                R.id.nav_subs -> openMain(activity, FEED_SUBS)
                R.id.nav_shorts -> openChild(activity, ShortsActivity::class.java)
                R.id.nav_music -> openChild(activity, MusicActivity::class.java)
                R.id.nav_library -> openChild(activity, LibraryActivity::class.java)
                else -> return@setOnItemSelectedListener false
            }
            // Returning true shows the tapped item as selected; unknown ids return false and leave
            // the selection unchanged.
            true
        }
    }

    private fun openMain(activity: AppCompatActivity, feed: String) {
        val intent = Intent(activity, MainActivity::class.java)
        // If MainActivity is already on the back stack, CLEAR_TOP removes the screens above it and
        // SINGLE_TOP hands this intent to the existing instance instead of creating a new one.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra(EXTRA_FEED, feed)
        activity.startActivity(intent)
        if (activity !is MainActivity) activity.finish()
    }

    private fun openChild(activity: AppCompatActivity, target: Class<*>) {
        activity.startActivity(Intent(activity, target))
        // The main screen stays on the back stack; other screens are replaced.
        if (activity !is MainActivity) {
            activity.finish()
        }
    }
}
