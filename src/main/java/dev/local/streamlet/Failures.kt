/*
 * Maps a thrown extractor or network error to a short message the user can read. describe matches
 * the error's type and otherwise falls back to the error's own text. Parse failures share one
 * message that points at the extractor dependency. versionLine supplies a fixed label for display.
 */
package dev.local.streamlet

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.schabi.newpipe.extractor.exceptions.AccountTerminatedException
import org.schabi.newpipe.extractor.exceptions.AgeRestrictedContentException
import org.schabi.newpipe.extractor.exceptions.ContentNotAvailableException
import org.schabi.newpipe.extractor.exceptions.ContentNotSupportedException
import org.schabi.newpipe.extractor.exceptions.GeographicRestrictionException
import org.schabi.newpipe.extractor.exceptions.PaidContentException
import org.schabi.newpipe.extractor.exceptions.ParsingException
import org.schabi.newpipe.extractor.exceptions.PrivateContentException
import org.schabi.newpipe.extractor.exceptions.ReCaptchaException
import org.schabi.newpipe.extractor.exceptions.SignInConfirmNotBotException
import org.schabi.newpipe.extractor.exceptions.UnsupportedContentInCountryException

/**
 * Turn extractor/network exceptions into plain-English explanations.
 */
object Failures {

    /**
     * Branches are tried from top to bottom and the first matching type wins, so a subtype must
     * stay above its supertype. For example, UnknownHostException and SocketTimeoutException are
     * both IOExceptions and would otherwise get the generic network message.
     */
    fun describe(error: Throwable): String = when (error) {
        is UnknownHostException -> "No internet connection."
        is SocketTimeoutException -> "The connection timed out. Try again."
        is ReCaptchaException ->
            "YouTube is rate-limiting this device. Wait a few minutes and try again."
        is SignInConfirmNotBotException ->
            "YouTube is asking this request to sign in. Try again later."
        is AgeRestrictedContentException ->
            "This video is age-restricted and cannot be played without an account."
        is GeographicRestrictionException ->
            "This video is not available in your country."
        is UnsupportedContentInCountryException ->
            "This content is not available in your country."
        is PrivateContentException -> "This video is private."
        is PaidContentException -> "This is paid content."
        is AccountTerminatedException -> "That channel's account has been terminated."
        is ContentNotAvailableException -> "This video is no longer available."
        is ContentNotSupportedException -> "This kind of content is not supported."
        is ParsingException -> outdatedMessage()
        is IOException -> "Network problem: ${error.message ?: "connection failed"}"
        else -> {
            // An error that wraps a ParsingException one level deep still gets the
            // outdated-extractor message. Otherwise the error's non-blank message is shown, or
            // else its class name, as in "IllegalStateException — something went wrong".
            val cause = error.cause
            if (cause is ParsingException) outdatedMessage()
            else error.message?.takeIf { it.isNotBlank() }
                ?: "${error.javaClass.simpleName} — something went wrong"
        }
    }

    /**
     * Both parse-failure paths use this text, so the same advice appears wherever a
     * ParsingException surfaces.
     */
    private fun outdatedMessage() =
        "YouTube changed something and this app can't read it any more.\n\n" +
        "Fix: bump NewPipeExtractor in app/build.gradle.kts and rebuild.\n" +
        "Currently built with bf530ea136."

    /**
     * Names the same extractor reference as outdatedMessage, so the two strings must change
     * together.
     */
    fun versionLine(): String = "Streamlet 1.2 · extractor bf530ea136"
}
