package dev.local.streamlet

import java.util.Comparator
import org.schabi.newpipe.extractor.stream.SubtitlesStream

// Subtitles whose language tag starts with the device language come first.
class DeviceLanguageComparator(private val device: String?) : Comparator<SubtitlesStream> {
    override fun compare(a: SubtitlesStream, b: SubtitlesStream): Int =
        compareValues(device != null && b.languageTag?.startsWith(device) == true, device != null && a.languageTag?.startsWith(device) == true)
}
