package dev.local.streamlet

import java.util.Comparator

import kotlin.comparisons.compareValues

import org.schabi.newpipe.extractor.MediaFormat
import org.schabi.newpipe.extractor.stream.VideoStream

/** Honors the base order, then prefers MP4 on ties. */
class RepoBestVideoOnlyInlinedThenByDescendingClosure<T>(private val base: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val byPref = base.compare(a, b)
        return if (byPref != 0) byPref
        else compareValues(
            (b as VideoStream).format == MediaFormat.MPEG_4,
            (a as VideoStream).format == MediaFormat.MPEG_4,
        )
    }
}
