/*
 * Shows ChannelListItem rows in a RecyclerView and passes the tapped item to onClick. submit
 * replaces everything and redraws the whole list, while append adds a later page and announces
 * only the new positions.
 */
package dev.local.streamlet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import coil.load
import coil.transform.CircleCropTransformation

import dev.local.streamlet.databinding.ItemChannelBinding

class ChannelListAdapter(
    private val onClick: (ChannelListItem) -> Unit,
) : RecyclerView.Adapter<ChannelListAdapter.VH>() {

    private val items = mutableListOf<ChannelListItem>()

    fun submit(list: List<ChannelListItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun append(list: List<ChannelListItem>) {
        // Returns early so that no zero-length insertion is announced.
        if (list.isEmpty()) return
        val start = items.size
        items.addAll(list)
        // With 20 rows present, appending 10 reports positions 20 to 29 as inserted.
        notifyItemRangeInserted(start, list.size)
    }

    class VH(val b: ItemChannelBinding) : RecyclerView.ViewHolder(b.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemChannelBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val c = items[position]
        holder.b.name.text = c.name

        // Blank parts are dropped so the separator only joins values that are present; a zero
        // video count leaves just the subscriber text.
        val meta = listOf(
            Repo.formatSubscribers(c.subscribers),
            if (c.videoCount > 0) "${c.videoCount} videos" else "",
        ).filter { it.isNotBlank() }.joinToString("  •  ")
        holder.b.meta.text = meta

        holder.b.description.text = c.description
        holder.b.description.visibility = if (c.description.isBlank()) View.GONE else View.VISIBLE

        if (c.avatar.isNotBlank()) {
            holder.b.avatar.load(c.avatar) {
                crossfade(true)
                transformations(CircleCropTransformation())
            }
        } else {
            // Clears the image so a recycled holder does not keep the previous row's avatar.
            holder.b.avatar.setImageDrawable(null)
        }

        holder.b.root.setOnClickListener { onClick(c) }
    }
}
