/*
 * Shows PlaylistItem rows in a RecyclerView and passes the tapped item to onClick. submit replaces
 * the whole list and redraws every row, while append adds a batch at the end and signals only that
 * range, which suits paged loading.
 */
package dev.local.streamlet

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.load
import dev.local.streamlet.databinding.ItemPlaylistBinding

class PlaylistAdapter(
    private val onClick: (PlaylistItem) -> Unit,
) : RecyclerView.Adapter<PlaylistAdapter.VH>() {

    private val items = mutableListOf<PlaylistItem>()

    fun submit(list: List<PlaylistItem>) { items.clear(); items.addAll(list); notifyDataSetChanged() }
    fun append(list: List<PlaylistItem>) {
        if (list.isEmpty()) return
        // The old size is the first inserted position: with 10 rows and 5 new ones, rows 10 to 14
        // are signalled.
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemPlaylistBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.b.name.text = item.name
        // Blank parts are dropped, so a row with an empty uploader and 0 videos shows an empty
        // meta line.
        holder.b.meta.text = listOf(
            item.uploader,
            if (item.streamCount > 0) "${item.streamCount} videos" else "",
        ).filter { it.isNotBlank() }.joinToString("  •  ")
        holder.b.thumb.load(item.thumb) { crossfade(true) }
        holder.b.root.setOnClickListener { onClick(item) }
    }

    class VH(val b: ItemPlaylistBinding) : RecyclerView.ViewHolder(b.root)
}
