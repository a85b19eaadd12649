/*
 * Publishes a finished audio or video file to shared storage. publish inserts a pending MediaStore
 * row under Music/Streamlet or Movies/Streamlet, copies the bytes in, then clears the pending
 * flag. On any failure the row is deleted and null is returned.
 */
package dev.local.streamlet

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File

/** Copies a finished file into the phone's shared Music or Movies collection through MediaStore. */
object MediaExport {

    fun publishAudio(context: Context, file: File, name: String): String? = publish(
        context, file, "$name.m4a", "audio/mp4", Environment.DIRECTORY_MUSIC,
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
    )

    fun publishVideo(context: Context, file: File, name: String): String? = publish(
        context, file, "$name.mp4", "video/mp4", Environment.DIRECTORY_MOVIES,
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
    )

    /** Returns where the file was saved ("Music/Streamlet/…"), or null when it couldn't be. */
    private fun publish(context: Context, file: File, displayName: String, mime: String, folder: String, collection: Uri): String? {
        val resolver = context.contentResolver
        val dir = "$folder/Streamlet"
        // Characters not allowed in file names become underscores, so "AC/DC: Live?" plus ".m4a"
        // becomes "AC_DC_ Live_.m4a".
        val safe = displayName.replace(Regex("[\\\\/:*?\"<>|]"), "_")
        val uri = runCatching {
            resolver.insert(collection, ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, safe)
                put(MediaStore.MediaColumns.MIME_TYPE, mime)
                put(MediaStore.MediaColumns.RELATIVE_PATH, dir)
                // A pending row stays hidden from other apps until the copy finishes and the flag
                // is cleared.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            })
        }.getOrNull() ?: return null
        return runCatching {
            // A null output stream throws here and takes the failure path, just like a failed
            // copy.
            resolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
            resolver.update(uri, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null)
            "$dir/$safe"
        }.onFailure { runCatching { resolver.delete(uri, null, null) } }.getOrNull()
    }
}
