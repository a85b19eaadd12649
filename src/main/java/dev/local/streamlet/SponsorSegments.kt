package dev.local.streamlet

// Fetch the skippable SponsorBlock segments for the given video id and, if that video is still
// the one playing, store them for the watcher and show their count in the status line.
suspend fun PlayerActivity.applySponsorSegments(id: String) {
    val skippable = SponsorBlock.segmentsFor(id)
    if (currentUrl?.let { Downloads.idOf(it) } != id) return   // the user moved on while this resolved
    sponsorSegments = skippable
    if (skippable.isNotEmpty()) b.status.text = "${b.status.text}  ·  ${skippable.size} skippable"
}
