/*
 * Stores a saved channel and converts it to and from a JSONObject under five matching keys, so
 * fromJson reads back what toJson writes.
 */
package dev.local.streamlet

import org.json.JSONObject

/** A saved channel, convertible to and from JSON. */
data class SavedChannel(
    val id: String,
    val url: String,
    val name: String,
    val avatar: String,
    val savedAt: Long,
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("url", url)
        put("name", name)
        put("avatar", avatar)
        put("savedAt", savedAt)
    }

    companion object {
        /**
         * Missing keys don't throw: text fields become empty and savedAt becomes 0.
         */
        fun fromJson(o: JSONObject): SavedChannel = SavedChannel(
            o.optString("id"),
            o.optString("url"),
            o.optString("name"),
            o.optString("avatar"),
            o.optLong("savedAt"),
        )
    }
}
