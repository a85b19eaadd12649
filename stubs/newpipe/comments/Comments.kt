/* Stand-in for NewPipeExtractor's comments package: see stubs/newpipe/Extractor.kt. */
package org.schabi.newpipe.extractor.comments

import org.json.JSONObject
import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.ListExtractor
import org.schabi.newpipe.extractor.Net
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.stream.Description

/**
 * Only a paged fetch here; the library's CommentsExtractor also reports whether comments are
 * disabled and how many there are.
 */
class CommentsExtractor(path: String) : ListExtractor<CommentsInfoItem>(path)

class CommentsInfoItem(o: JSONObject) : InfoItem(o) {
    val uploaderName: String? = o.optString("uploaderName")
    val uploaderAvatars = Net.images(o.optJSONArray("uploaderAvatars"))
    val commentText = Description(o.optString("text"),
        if (o.optBoolean("html")) Description.Type.HTML else Description.Type.PLAIN_TEXT)
    val likeCount: Int = o.optInt("likeCount")
    val replyCount: Int = o.optInt("replyCount")
    val textualUploadDate: String? = o.optString("textualUploadDate")
    val isPinned: Boolean = o.optBoolean("pinned")
    val isHeartedByUploader: Boolean = o.optBoolean("hearted")
    /** Where the replies are paged from; null when there are none. */
    val replies: Page? = o.optString("replies").takeIf { it.isNotEmpty() }?.let(::Page)
}
