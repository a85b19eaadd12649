package dev.local.streamlet

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate

/** Simple persistent settings backed by SharedPreferences. */
object Settings {
    private const val FILE = "streamlet_prefs"
    private const val KEY_MAX_HEIGHT = "maxHeight"
    private const val KEY_AUDIO_ONLY = "audioOnly"
    private const val KEY_AUTOPLAY = "autoplay"
    private const val KEY_THEME = "themeMode"
    private const val KEY_SPONSORBLOCK = "sponsorBlock"
    private const val KEY_SPEED = "speedIndex"
    private const val KEY_AUDIO_LANG = "audioLanguage"

    // Theme: 0 = follow device (day/night), 1 = light, 2 = dark.
    const val THEME_SYSTEM = 0
    const val THEME_LIGHT = 1
    const val THEME_DARK = 2

    /**
     * All settings share one private preferences file. Renaming FILE or any KEY_ constant leaves
     * earlier values unread, and the defaults return.
     */
    private fun prefs(context: Context): SharedPreferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /** Maximum video height to allow in playback; defaults to 1080. */
    fun maxHeight(context: Context): Int = prefs(context).getInt(KEY_MAX_HEIGHT, 1080)
    /**
     * apply() updates the in-memory value at once and writes to disk in the background, so a
     * process death right after may lose the change.
     */
    fun setMaxHeight(context: Context, value: Int) =
        prefs(context).edit().putInt(KEY_MAX_HEIGHT, value).apply()

    /** Play audio only (no video). Off by default. */
    fun audioOnly(context: Context): Boolean = prefs(context).getBoolean(KEY_AUDIO_ONLY, false)
    fun setAudioOnly(context: Context, value: Boolean) =
        prefs(context).edit().putBoolean(KEY_AUDIO_ONLY, value).apply()

    /** Autoplay toggle. On by default. */
    fun autoplay(context: Context): Boolean = prefs(context).getBoolean(KEY_AUTOPLAY, true)
    fun setAutoplay(context: Context, value: Boolean) =
        prefs(context).edit().putBoolean(KEY_AUTOPLAY, value).apply()

    /** Preferred audio track language; null when unset. */
    fun audioLanguage(context: Context): String? = prefs(context).getString(KEY_AUDIO_LANG, null)
    /**
     * Passing null removes the key, so audioLanguage returns null again.
     */
    fun setAudioLanguage(context: Context, value: String?) =
        prefs(context).edit().putString(KEY_AUDIO_LANG, value).apply()

    /**
     * Stored values are not range-checked. Anything other than THEME_LIGHT or THEME_DARK makes
     * nightMode follow the system.
     */
    fun themeMode(context: Context): Int = prefs(context).getInt(KEY_THEME, THEME_SYSTEM)
    fun setThemeMode(context: Context, value: Int) =
        prefs(context).edit().putInt(KEY_THEME, value).apply()

    /** AppCompatDelegate night-mode value matching the saved theme. */
    fun nightMode(context: Context): Int = when (themeMode(context)) {
        THEME_LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
        THEME_DARK -> AppCompatDelegate.MODE_NIGHT_YES
        else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
    }

    /** SponsorBlock toggle. On by default. */
    fun sponsorBlock(context: Context): Boolean = prefs(context).getBoolean(KEY_SPONSORBLOCK, true)
    fun setSponsorBlock(context: Context, value: Boolean) =
        prefs(context).edit().putBoolean(KEY_SPONSORBLOCK, value).apply()

    /** Selected playback speed index; defaults to 2. */
    fun speedIndex(context: Context): Int = prefs(context).getInt(KEY_SPEED, 2)
    /**
     * The index is stored as given, without a range check.
     */
    fun setSpeedIndex(context: Context, value: Int) =
        prefs(context).edit().putInt(KEY_SPEED, value).apply()
}
