/* Stand-in for NewPipeExtractor's YouTube service: see stubs/newpipe/Extractor.kt. */
package org.schabi.newpipe.extractor.services.youtube

import org.json.JSONArray
import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.ListExtractor
import org.schabi.newpipe.extractor.Net
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.comments.CommentsExtractor
import org.schabi.newpipe.extractor.linkhandler.ListLinkHandler
import org.schabi.newpipe.extractor.stream.StreamInfoItem

/**
 * Built with no arguments here, while the library's YoutubeService constructor takes the service
 * id.
 */
class YoutubeService {
    val kioskList = KioskList()
    val suggestionExtractor = SuggestionExtractor()

    fun getSearchExtractor(query: String, contentFilter: List<String>, sortFilter: String) =
        ListExtractor<InfoItem>("/np/search?q=${Net.enc(query)}&filter=${contentFilter.firstOrNull().orEmpty()}")

    fun getChannelTabExtractorFromId(id: String, tab: String) = ListExtractor<InfoItem>("/np/tab?id=${Net.enc(id)}&tab=$tab")

    fun getChannelTabExtractor(tab: ListLinkHandler) = getChannelTabExtractorFromId(tab.id, tab.contentFilters.first())

    fun getPlaylistExtractor(url: String) = ListExtractor<StreamInfoItem>("/np/playlist?url=" + Net.enc(url))

    fun getCommentsExtractor(url: String) = CommentsExtractor("/np/comments?url=" + Net.enc(url))

    class KioskList {
        fun getExtractorById(id: String, page: Page?) = ListExtractor<StreamInfoItem>("/np/kiosk?id=${Net.enc(id)}")
    }

    class SuggestionExtractor {
        fun suggestionList(query: String): List<String> =
            JSONArray(Net.get("/np/suggest?q=" + Net.enc(query))).let { a -> List(a.length()) { a.getString(it) } }
    }
}
