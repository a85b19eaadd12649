package dev.local.streamlet

import java.util.Comparator
import org.schabi.newpipe.extractor.stream.SubtitlesStream

// When two subtitle streams tie under [preceding], the one whose language starts with "en" wins.
class EnglishTiebreak(private val preceding: Comparator<SubtitlesStream>) : Comparator<SubtitlesStream> {
    override fun compare(a: SubtitlesStream, b: SubtitlesStream): Int {
        val result = preceding.compare(a, b)
        // Only true ties fall through to the English-first ordering.
        return if (result != 0) result else compareValues(b.languageTag?.startsWith("en") == true, a.languageTag?.startsWith("en") == true)
    }
}
