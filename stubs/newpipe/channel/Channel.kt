/* Stand-in for NewPipeExtractor's channel package: see stubs/newpipe/Extractor.kt. */
package org.schabi.newpipe.extractor.channel

import org.json.JSONObject
import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.Net
import org.schabi.newpipe.extractor.linkhandler.ListLinkHandler
import org.schabi.newpipe.extractor.services.youtube.YoutubeService

class ChannelInfoItem(o: JSONObject) : InfoItem(o) {
    val subscriberCount: Long = o.optLong("subscriberCount", -1)
    val streamCount: Long = o.optLong("streamCount", -1)
    val description: String? = o.optString("description")
}

class ChannelInfo private constructor(o: JSONObject) {
    val id: String? = o.optString("id")
    val url: String? = o.optString("url")
    val name: String? = o.optString("name")
    val description: String? = o.optString("description")
    val subscriberCount: Long = o.optLong("subscriberCount", -1)
    val avatars = Net.images(o.optJSONArray("avatars"))
    val banners = Net.images(o.optJSONArray("banners"))
    val tabs = List(o.getJSONArray("tabs").length()) {
        ListLinkHandler(url.orEmpty(), id.orEmpty(), listOf(o.getJSONArray("tabs").getString(it)))
    }

    companion object {
        /**
         * The service argument is unused here; the library's getInfo asks the given service for
         * its channel extractor.
         */
        fun getInfo(service: YoutubeService, url: String) = ChannelInfo(Net.obj("/np/channel?url=" + Net.enc(url)))
    }
}
