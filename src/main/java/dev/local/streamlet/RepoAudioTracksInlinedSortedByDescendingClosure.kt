package dev.local.streamlet

import java.util.Comparator

import kotlin.comparisons.compareValues

/** Orders audio tracks so that original tracks come first. */
class RepoAudioTracksInlinedSortedByDescendingClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((b as AudioTrack).isOriginal, (a as AudioTrack).isOriginal)
}
