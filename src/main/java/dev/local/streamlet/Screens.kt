package dev.local.streamlet

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// What the top-level screens share: opening the player and channels, video lists, chips, paging.

fun Activity.openVideo(item: VideoItem, music: Boolean = false) {
    startActivity(Intent(this, PlayerActivity::class.java).apply {
        putExtra("url", item.url); putExtra("title", item.title); putExtra("uploader", item.uploader)
        putExtra("avatar", item.avatar); putExtra("meta", Repo.metaLine(item))
        putExtra("uploaderUrl", item.uploaderUrl); putExtra("thumb", item.thumb)
        putExtra("musicMode", music)
    })
}

fun Activity.openChannel(url: String, name: String) {
    startActivity(Intent(this, ChannelActivity::class.java).putExtra("channelUrl", url).putExtra("channelName", name))
}

/** A video list: a tap plays, the avatar opens the channel, a long press opens the card menu. */
fun Activity.videoAdapter(music: Boolean = false) = VideoAdapter(
    onClick = { openVideo(it, music) },
    onChannel = { openChannel(it.uploaderUrl, it.uploader) },
    onLongClick = { CardMenu.show(this, it) },
)

/** Adds a checkable chip per label; the first is checked. */
fun ChipGroup.chips(labels: List<String>, onPick: (Int) -> Unit) {
    removeAllViews()
    labels.forEachIndexed { i, label ->
        addView(Chip(context).apply {
            text = label; isCheckable = true; isChecked = i == 0
            setOnClickListener { onPick(i) }
        })
    }
}

/**
 * One paged list on a screen: the first page behind a progress indicator, an empty or failure
 * text when nothing comes, and the next page whenever the list nears its end.
 */
class Feed(
    private val activity: AppCompatActivity,
    private val list: RecyclerView,
    private val progress: View,
    private val empty: TextView,
) {
    private var job: Job? = null
    private var more: (suspend () -> Unit)? = null
    var onFirstPage: () -> Unit = {}

    init {
        list.layoutManager = LinearLayoutManager(activity)
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                val last = (rv.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                val next = more ?: return
                if (dy > 0 && job?.isActive != true && last >= (rv.adapter?.itemCount ?: 0) - 5) {
                    job = activity.lifecycleScope.launch { runCatching { next() } }
                }
            }
        })
    }

    /** Shows [adapter]; [load] fills it with a page (the first when its argument is true) and says whether more remain. */
    fun show(adapter: RecyclerView.Adapter<*>, emptyText: String, load: suspend (Boolean) -> Boolean) {
        job?.cancel(); more = null
        list.adapter = adapter
        empty.visibility = View.GONE; progress.visibility = View.VISIBLE
        job = activity.lifecycleScope.launch {
            runCatching { load(true) }
                .onSuccess { hasMore ->
                    if (adapter.itemCount == 0) say(emptyText)
                    if (hasMore) more = { if (!load(false)) more = null }
                }
                .onFailure { if (it is CancellationException) throw it; say(Failures.describe(it)) }
            progress.visibility = View.GONE
            onFirstPage()
        }
    }

    fun videos(adapter: VideoAdapter, pager: Pager, emptyText: String) = show(adapter, emptyText) { first ->
        pager.loadMore().let { if (first) adapter.submit(it) else adapter.append(it) }
        !pager.exhausted
    }

    fun say(text: String) { empty.text = text; empty.visibility = View.VISIBLE }
}
