/*
 * Fetches the signed-in account's own channel and its full subscription list from the YouTube Data
 * API v3, sending the access token as a bearer header. Both calls run on the IO dispatcher and
 * share one OkHttp client. myChannel turns any failure into null, while subscriptions reports its
 * outcome through the sealed Result. subscriptions requests one page at a time and follows
 * nextPageToken, gathering channels until no token comes back.
 */
package dev.local.streamlet

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

/**
 * Talks to the YouTube Data API v3 with an OAuth access token from the user's Google sign-in.
 */
object YouTubeApi {

    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * A getter with no backing field, so the host lookup and concatenation run again on every
     * access.
     */
    private val BASE get() = Host.of("https://www.googleapis.com") + "/youtube/v3"

    /** The signed-in account's own channel. */
    data class Profile(val channelId: String, val name: String, val avatar: String)

    /**
     * Lets callers tell an unaccepted token apart from other failures, so they can react to each
     * differently.
     */
    sealed interface Result {
        data class Success(val channels: List<SavedChannel>) : Result

        /** HTTP 401 — the token was not accepted. */
        data object Unauthorized : Result

        /** Anything else, with a message worth showing. */
        data class Failed(val reason: String) : Result
    }

    /** The signed-in account's channel, or null if the request or parsing fails. */
    suspend fun myChannel(token: String): Profile? = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url("$BASE/channels?part=snippet&mine=true")
            .header("Authorization", "Bearer $token")
            .header("Accept", "application/json")
            .build()
        // Network, IO and JSON exceptions are caught here and become null, just like a non-success
        // status or a missing field.
        runCatching {
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@use null
                // Only the first item is used; an empty body makes the JSONObject constructor
                // throw, which runCatching turns into null.
                val item = JSONObject(response.body?.string().orEmpty())
                    .optJSONArray("items")?.optJSONObject(0)
                    ?: return@use null
                val snippet = item.optJSONObject("snippet") ?: return@use null
                val thumbs = snippet.optJSONObject("thumbnails")
                // The avatar falls back to "default" only when the "high" object is absent; if
                // "high" exists without a url, optString yields an empty string instead.
                Profile(
                    channelId = item.optString("id"),
                    name = snippet.optString("title"),
                    avatar = thumbs?.optJSONObject("high")?.optString("url")
                        ?: thumbs?.optJSONObject("default")?.optString("url").orEmpty()
                )
            }
        }.getOrNull()
    }

    /** Every channel the account is subscribed to, across all pages of the API. */
    suspend fun subscriptions(token: String): Result = withContext(Dispatchers.IO) {
        val channels = ArrayList<SavedChannel>()
        // Null on the first pass, so the first request carries no pageToken parameter.
        var page: String? = null
        do {
            val url = buildString {
                append("$BASE/subscriptions?part=snippet&mine=true&maxResults=50")
                page?.let { append("&pageToken=$it") }
            }
            val request = Request.Builder()
                .url(url)
                .header("Authorization", "Bearer $token")
                .header("Accept", "application/json")
                .build()
            // Unlike myChannel, nothing here catches exceptions, so network errors and malformed
            // JSON propagate to the caller.
            val response = client.newCall(request).execute()
            response.use {
                // Checked before the body is read; an early return drops any channels already
                // gathered from earlier pages.
                if (it.code == 401) return@withContext Result.Unauthorized
                val body = it.body?.string().orEmpty()
                if (!it.isSuccessful) {
                    // The error body carries a reason code in error.errors[0].reason and a
                    // readable sentence in error.message.
                    val err = runCatching { JSONObject(body).getJSONObject("error") }.getOrNull()
                    val message = err?.optString("message")?.takeIf(String::isNotBlank)
                    val reason = err?.optJSONArray("errors")?.optJSONObject(0)?.optString("reason")
                    // Two known reason codes get tailored text. Any other failure becomes, for
                    // example, "HTTP 403" followed by error.message, or by the first 400
                    // characters of the raw body when there is no message.
                    val friendly = when (reason) {
                        "youtubeSignupRequired" ->
                            "This Google account has no YouTube channel, so it has no " +
                                "subscriptions to sync.\n\n" +
                                "Sign in with the account you actually use on YouTube."
                        "accountSuspended" ->
                            "YouTube access for this account is disabled or suspended.\n\n" +
                                "Try the Google account you use on YouTube. If it's a school " +
                                "or work account, an admin may have turned YouTube off."
                        else -> buildString {
                            append("HTTP ").append(it.code)
                            if (message != null) append("\n\n").append(message)
                            else if (body.isNotBlank()) append("\n\n").append(body.take(400))
                        }
                    }
                    return@withContext Result.Failed(friendly)
                }
                val json = JSONObject(body)
                val items = json.optJSONArray("items")
                if (items != null) {
                    for (i in 0 until items.length()) {
                        val snippet = items.optJSONObject(i)?.optJSONObject("snippet") ?: continue
                        val channelId = snippet.optJSONObject("resourceId")?.optString("channelId").orEmpty()
                        // Entries whose channelId is missing or doesn't start with "UC" are
                        // skipped, so the result may hold fewer channels than the API listed.
                        if (!channelId.startsWith("UC")) continue
                        val thumbs = snippet.optJSONObject("thumbnails")
                        // Each entry is stamped with the clock time at which its page was parsed.
                        channels += SavedChannel(
                            id = channelId,
                            url = "https://www.youtube.com/channel/$channelId",
                            name = snippet.optString("title"),
                            avatar = thumbs?.optJSONObject("high")?.optString("url")
                                ?: thumbs?.optJSONObject("default")?.optString("url").orEmpty(),
                            savedAt = System.currentTimeMillis()
                        )
                    }
                }
                // optString returns an empty string for a missing key, so takeIf turns that into
                // null, which ends the loop.
                page = json.optString("nextPageToken").takeIf(String::isNotBlank)
            }
        } while (page != null)
        Result.Success(channels)
    }
}
