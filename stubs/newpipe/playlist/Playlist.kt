/* Stand-in for NewPipeExtractor's playlist package: see stubs/newpipe/Extractor.kt. */
package org.schabi.newpipe.extractor.playlist

import org.json.JSONObject
import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.Net
import org.schabi.newpipe.extractor.services.youtube.YoutubeService

class PlaylistInfoItem(o: JSONObject) : InfoItem(o) {
    val uploaderName: String? = o.optString("uploaderName")
    val streamCount: Long = o.optLong("streamCount", -1)
}

class PlaylistInfo private constructor(o: JSONObject) {
    val name: String? = o.optString("name")
    val uploaderName: String? = o.optString("uploaderName")
    val thumbnails = Net.images(o.optJSONArray("thumbnails"))
    val streamCount: Long = o.optLong("streamCount", -1)

    companion object {
        // The service argument goes unused, unlike in the library's getInfo.
        fun getInfo(service: YoutubeService, url: String) = PlaylistInfo(Net.obj("/np/playlist?url=" + Net.enc(url)))
    }
}
