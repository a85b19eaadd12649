/*
 * Wraps Google Sign-In and GoogleAuthUtil to sign the user in with the read-only YouTube scope,
 * fetch access tokens for the stored account, and explain sign-in failures. Sign-in, sign-out and
 * the sign-in intent all go through client, so they share one set of options. accessToken reuses
 * the account saved by an earlier sign-in and reports its outcome as one of four TokenResult
 * cases. A token passed to invalidate is cleared from GoogleAuthUtil's cache, so a later
 * accessToken call has to fetch it again. Failure messages include the signing certificate SHA-1
 * read from the device.
 */
package dev.local.streamlet

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.UserRecoverableAuthException
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Scope
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object GoogleAuth {
    /**
     * Requested both at sign-in and in TOKEN_REQUEST, so the two requests must stay in step.
     */
    const val SCOPE = "https://www.googleapis.com/auth/youtube.readonly"

    /**
     * Outcome of accessToken, so callers branch on a result instead of catching exceptions.
     */
    sealed interface TokenResult {
        data class Success(val token: String) : TokenResult
        // The user must grant consent before a token can be issued.
        data class NeedsConsent(val intent: Intent?) : TokenResult
        /**
         * Returned when no account is stored from an earlier sign-in.
         */
        data object NotSignedIn : TokenResult
        /**
         * Holds the exception message, or the exception's simple class name when the message is
         * null.
         */
        data class Failed(val reason: String) : TokenResult
    }

    /** False on devices without Google Play services. */
    fun playServicesAvailable(context: Context): Boolean =
        GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    /**
     * Builds a new client on each call, asking for email and the YouTube scope on top of the
     * default sign-in.
     */
    fun client(context: Context) = GoogleSignIn.getClient(
        context,
        GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestScopes(Scope(SCOPE))
            .build()
    )

    fun signInIntent(context: Context): Intent = client(context).signInIntent

    fun signedInEmail(context: Context): String? =
        GoogleSignIn.getLastSignedInAccount(context)?.email

    fun isSignedIn(context: Context): Boolean = signedInEmail(context) != null

    /**
     * onDone is a completion listener, so it runs whether sign-out succeeds or fails.
     */
    fun signOut(context: Context, onDone: () -> Unit) {
        client(context).signOut().addOnCompleteListener { onDone() }
    }

    /**
     * Invalidate a token GoogleAuthUtil handed us.
     */
    suspend fun invalidate(context: Context, token: String): Result<Unit> = withContext(Dispatchers.IO) {
        // Any exception from clearToken is returned as a failed Result rather than thrown.
        runCatching { GoogleAuthUtil.clearToken(context, token) }
    }

    /**
     * The "oauth2:" prefix followed by the scope asks GoogleAuthUtil for an OAuth2 access token.
     */
    private const val TOKEN_REQUEST = "oauth2:$SCOPE"

    /**
     * Runs on the IO dispatcher because getToken blocks the calling thread.
     */
    suspend fun accessToken(context: Context): TokenResult = withContext(Dispatchers.IO) {
        // A missing account, or an account with no Account object, ends here with NotSignedIn.
        val account = GoogleSignIn.getLastSignedInAccount(context)?.account
            ?: return@withContext TokenResult.NotSignedIn
        try {
            // Synchronous token retrieval for silent, on-device use.
            TokenResult.Success(GoogleAuthUtil.getToken(context, account, TOKEN_REQUEST))
        } catch (e: UserRecoverableAuthException) {
            // The caller can launch this intent so the user grants the scope, then call
            // accessToken again.
            TokenResult.NeedsConsent(e.intent)
        } catch (e: Exception) {
            // Every other exception becomes Failed.
            TokenResult.Failed(e.message ?: e.javaClass.simpleName)
        }
    }

    /**
     * SHA-1 of the signing cert actually on this device, which is what the
     * Cloud Console OAuth client must match.
     */
    fun signingSha1(context: Context): String = try {
        val pm = context.packageManager
        // From API 28, signingInfo gives the current APK signers; it may be null, which falls
        // through to "unavailable".
        val sigs = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                .signingInfo?.apkContentsSigners
        } else {
            @Suppress("DEPRECATION")
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
        }
        // Returns straight from the function; the surrounding catch also maps any exception to the
        // same string.
        val sig = sigs?.firstOrNull() ?: return "unavailable"
        val md = MessageDigest.getInstance("SHA-1")
            .digest(sig.toByteArray())
        // Formats each byte as two uppercase hex digits joined by colons, e.g. bytes 0x0A and 0xFF
        // become "0A:FF".
        md.joinToString(":") { "%02X".format(it) }
    } catch (e: Exception) {
        "unavailable"
    }

    /**
     * Turns a sign-in status code into a message for the user.
     */
    fun explainSignInFailure(context: Context, statusCode: Int): String = when (statusCode) {
        // Lists the package name and the live SHA-1, the two values an Android OAuth client is
        // registered with.
        CommonStatusCodes.DEVELOPER_ERROR -> buildString {
            appendLine("This build has no matching OAuth client.")
            appendLine()
            appendLine("In Google Cloud Console, create an OAuth client of type Android with:")
            appendLine()
            appendLine("• Package: dev.local.streamlet")
            appendLine("• SHA-1: ${signingSha1(context)}")
            appendLine()
            append("Then enable YouTube Data API v3. Open Diagnostics (Library tab) to copy these.")
        }
        // Non-verified apps block accounts that aren't added as testers.
        GoogleSignInStatusCodes.SIGN_IN_CANCELLED -> buildString {
            appendLine("Sign-in didn't complete.")
            appendLine()
            append("Google blocks accounts that aren't listed as testers on the Cloud project")
            append(" (\"Access blocked: has not completed the Google verification process\").")
            append(" Only the project owner can add them.")
        }
        CommonStatusCodes.NETWORK_ERROR -> "Network error during sign-in."
        else -> "Sign-in failed (code $statusCode)."
    }

    /** Takeout is suggested for every failure except a network error. */
    fun shouldSuggestTakeout(statusCode: Int): Boolean = statusCode != CommonStatusCodes.NETWORK_ERROR
}
