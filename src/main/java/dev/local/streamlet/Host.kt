package dev.local.streamlet

/**
 * The `streamlet.host` setting (a JVM system property, e.g. http://127.0.0.1:41234): when set,
 * requests to YouTube, Google's APIs and SponsorBlock go to that scheme and host instead.
 */
object Host {
    /**
     * The property wins when set. Callers append the path, so the value should carry no trailing
     * slash.
     */
    fun of(real: String): String = System.getProperty("streamlet.host") ?: real
}
