/*
 * Holds the comment rows for a RecyclerView and binds each CommentItem into an ItemCommentBinding
 * row. submit replaces the whole list, append adds a page at the end, and insertReplies expands a
 * parent with its replies. Each of these calls the matching notify method, so the positions
 * RecyclerView sees match items. Tapping the stats line of a top-level comment that has replies
 * and a repliesPage calls onReplies with that row's current position and item.
 */
package dev.local.streamlet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import coil.load
import coil.transform.CircleCropTransformation

import dev.local.streamlet.databinding.ItemCommentBinding

/**
 * RecyclerView adapter for the comments list. The list is mutable: replies
 * can be inserted inline beneath their parent comment via [insertReplies].
 */
class CommentAdapter(
    private val onReplies: (Int, CommentItem) -> Unit
) : RecyclerView.Adapter<CommentAdapter.VH>() {

    /**
     * The adapter's own backing list; it changes only through submit, append and insertReplies.
     */
    private val items = mutableListOf<CommentItem>()

    fun submit(list: List<CommentItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun append(list: List<CommentItem>) {
        // An empty page returns early and sends no notification.
        if (list.isEmpty()) return
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    fun insertReplies(position: Int, replies: List<CommentItem>) {
        // An invalid position or an empty reply list changes nothing, and the parent keeps its
        // repliesPage.
        if (position !in items.indices || replies.isEmpty()) return
        // Clearing the replies page removes the "load replies" action from the parent.
        items[position] = items[position].copy(repliesPage = null)
        notifyItemChanged(position)
        // With a parent at 3 and 2 replies, the replies land at 4 and 5, and every later row
        // shifts down by 2.
        items.addAll(position + 1, replies)
        notifyItemRangeInserted(position + 1, replies.size)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemCommentBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        // Builds an optional pinned prefix, then the author, then a bullet and the date if the
        // date is not blank.
        holder.b.author.text = buildString {
            if (item.pinned) append("\uD83D\uDCCC ")
            append(item.author)
            if (item.date.isNotBlank()) {
                append("  •  ")
                append(item.date)
            }
        }

        holder.b.text.text = if (item.isHtml) {
            HtmlCompat.fromHtml(item.text, HtmlCompat.FROM_HTML_MODE_COMPACT).trim()
        } else {
            item.text.trim()
        }

        holder.b.stats.text = buildString {
            // The count is formatted by Repo.formatViews, with its " views" text removed.
            if (item.likes > 0) append("▲ ").append(Repo.formatViews(item.likes.toLong()).replace(" views", ""))
            if (item.replies > 0) {
                if (isNotEmpty()) append("   ")
                append(item.replies)
                // Only exactly 1 takes the singular form.
                append(if (item.replies == 1) " reply" else " replies")
            }
            if (item.hearted) {
                if (isNotEmpty()) append("   ")
                append("❤ creator")
            }
        }
        // The row is hidden when none of likes, replies or heart added any text.
        holder.b.stats.visibility = if (holder.b.stats.text.isNullOrBlank()) View.GONE else View.VISIBLE

        // Values are in dp and converted by density; at density 2.0, a reply gets 96 px and a
        // top-level comment 32 px. Padding is set on every bind because recycled rows keep the old
        // value.
        val indent = if (item.isReply) 48 else 16
        holder.b.root.setPadding(
            (indent * holder.b.root.resources.displayMetrics.density).toInt(),
            holder.b.root.paddingTop,
            holder.b.root.paddingEnd,
            holder.b.root.paddingBottom
        )

        if (item.replies > 0 && item.repliesPage != null && !item.isReply) {
            holder.b.stats.setOnClickListener {
                // The position is read at click time, because inserted replies may have shifted
                // the row since it was bound; NO_POSITION is ignored.
                val pos = holder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) onReplies(pos, items[pos])
            }
        } else {
            // Recycled holders can keep a listener from an earlier item, so this branch clears it.
            holder.b.stats.setOnClickListener(null)
            holder.b.stats.isClickable = false
        }

        if (item.avatar.isNotBlank()) {
            holder.b.avatar.load(item.avatar) {
                crossfade(true)
                transformations(CircleCropTransformation())
            }
        } else {
            // Clears any avatar left over from the item the row showed before.
            holder.b.avatar.setImageDrawable(null)
        }
    }

    class VH(val b: ItemCommentBinding) : RecyclerView.ViewHolder(b.root)
}
