package dev.local.streamlet

import java.util.Comparator

import kotlin.comparisons.compareValues

import org.schabi.newpipe.extractor.stream.VideoStream

/** Orders video streams by height, tallest first. */
class RepoBestVideoOnlyInlinedCompareByDescendingClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues(Repo.heightOf(b as VideoStream), Repo.heightOf(a as VideoStream))
}
