/* Stand-in for NewPipeExtractor's DateWrapper: see stubs/newpipe/Extractor.kt. */
package org.schabi.newpipe.extractor.localization

import java.time.OffsetDateTime

class DateWrapper(private val date: OffsetDateTime) {
    fun offsetDateTime(): OffsetDateTime = date
}
