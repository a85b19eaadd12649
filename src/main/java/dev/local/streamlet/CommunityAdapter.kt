/*
 * Holds a channel's community posts for a RecyclerView and binds each one to a row: an author and
 * date line, the text, a like count and an optional attached-video block. Tapping that block
 * passes the video id, title and thumbnail to the callback. submit replaces the whole list, and
 * append adds a later page.
 */
package dev.local.streamlet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.load
import dev.local.streamlet.databinding.ItemPostBinding

/** A channel's community posts; tapping a post's video calls [onOpenVideo]. */
class CommunityAdapter(
    private val onOpenVideo: (String, String, String?) -> Unit,
) : RecyclerView.Adapter<CommunityAdapter.VH>() {

    private val items = mutableListOf<CommunityPost>()

    fun submit(list: List<CommunityPost>) { items.clear(); items.addAll(list); notifyDataSetChanged() }
    /**
     * The old size is read before adding, so the notified range is exact. For example, 10 items
     * plus 3 new ones notifies positions 10 to 12. An empty page notifies nothing.
     */
    fun append(list: List<CommunityPost>) {
        if (list.isEmpty()) return
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemPostBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val p = items[position]
        // Blank parts are dropped, so a post with no date shows only the author.
        holder.b.author.text = listOf(p.author, p.published).filter { it.isNotBlank() }.joinToString("  •  ")
        holder.b.text.text = p.text
        holder.b.likes.text = if (p.likes > 0) "▲ ${Repo.formatCount(p.likes)}" else ""
        val id = p.videoId
        // The video block is hidden when the post has no video id or a blank one.
        holder.b.video.visibility = if (id.isNullOrBlank()) View.GONE else View.VISIBLE
        holder.b.videoTitle.text = p.videoTitle
        if (id != null) {
            holder.b.videoThumb.load(p.videoThumb) { crossfade(true) }
            holder.b.video.setOnClickListener { onOpenVideo(id, p.videoTitle, p.videoThumb) }
        }
    }

    class VH(val b: ItemPostBinding) : RecyclerView.ViewHolder(b.root)
}
