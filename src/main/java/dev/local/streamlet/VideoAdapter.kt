/*
 * Keeps a mutable list of VideoItem rows for a RecyclerView: submit replaces the whole list and
 * redraws everything, while append adds rows at the end and reports only the inserted range. Each
 * bind fills one row's text and images and attaches the constructor's callbacks.
 */
package dev.local.streamlet

import android.view.LayoutInflater
import android.view.ViewGroup
import coil.load
import coil.transform.CircleCropTransformation
import dev.local.streamlet.databinding.ItemVideoBinding
import androidx.recyclerview.widget.RecyclerView

class VideoAdapter(
    private val onClick: (VideoItem) -> Unit,
    private val onChannel: ((VideoItem) -> Unit)? = null,
    private val onLongClick: ((VideoItem) -> Unit)? = null
) : RecyclerView.Adapter<VideoAdapter.VH>() {
    private val items = mutableListOf<VideoItem>()

    fun submit(newItems: List<VideoItem>) {
        items.clear(); items.addAll(newItems); notifyDataSetChanged()
    }

    fun append(more: List<VideoItem>) {
        if (more.isEmpty()) return
        // The start index is taken before addAll so the signal covers just the new rows: 10
        // existing plus 5 more reports positions 10 to 14.
        val start = items.size
        items.addAll(more)
        notifyItemRangeInserted(start, more.size)
    }

    class VH(val b: ItemVideoBinding) : RecyclerView.ViewHolder(b.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemVideoBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val v = items[position]
        holder.b.title.text = v.title
        holder.b.meta.text = Repo.metaLine(v)
        holder.b.duration.text = Repo.formatDuration(v.durationSec)
        holder.b.thumb.load(v.thumb) { crossfade(true) }
        holder.b.avatar.load(v.avatar) { crossfade(true); transformations(CircleCropTransformation()) }
        holder.b.root.setOnClickListener { onClick(v) }
        // Views are recycled, so listeners are cleared as well as set, or a reused row would keep
        // the previous item's handler.
        if (onLongClick != null) {
            holder.b.root.setOnLongClickListener { onLongClick.invoke(v); true }
        } else {
            holder.b.root.setOnLongClickListener(null)
        }
        // The avatar is tappable only when a callback exists and uploaderUrl is non-blank.
        if (onChannel != null && v.uploaderUrl.isNotBlank()) {
            holder.b.avatar.setOnClickListener { onChannel.invoke(v) }
        } else {
            holder.b.avatar.setOnClickListener(null)
        }
    }
}
