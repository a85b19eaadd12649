/*
 * Shows a bottom bar tied to the PlayerService session through a MediaController that is built
 * asynchronously in connect(). The controller listener and the close button both call update(),
 * which shows the bar only when a controller exists, NowPlaying.item is set, the controller has
 * media items and playback is neither idle nor ended. release() undoes connect() and turns away
 * any controller that arrives afterwards.
 */
package dev.local.streamlet

import android.content.ComponentName
import android.content.Intent
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken

import com.google.common.util.concurrent.ListenableFuture

import dev.local.streamlet.databinding.ViewMiniPlayerBinding

/**
 * 영상 재생 중 화면 하단에 보이는 미니 플레이어. [PlayerService] 의 세션에
 * [MediaController] 로 연결해 재생/일시정지·닫기와 전체 화면 열기를 제공한다.
 */
class MiniPlayerBar(
    private val activity: AppCompatActivity,
    private val b: ViewMiniPlayerBinding,
) {

    private var controller: MediaController? = null
    /**
     * Holds the pending or resolved future, and its identity marks which connect() call is
     * current.
     */
    private var future: ListenableFuture<MediaController>? = null

    private val listener = object : Player.Listener {
        // Every batch of player events refreshes visibility and the play/pause icon.
        override fun onEvents(player: Player, events: Player.Events) = update()
    }

    /** 세션 컨트롤러에 연결하고 버튼 동작을 묶는다. */
    fun connect() {
        val token = SessionToken(activity, ComponentName(activity, PlayerService::class.java))
        val f = MediaController.Builder(activity, token).buildAsync()
        // This is stored before the callback is registered, so the identity check inside the
        // callback sees the current future.
        future = f
        f.addListener({
            // 해제되었거나 교체된 future 의 콜백은 새로 생긴 컨트롤러를 만지지 않고 버린다.
            if (future !== f) {
                MediaController.releaseFuture(f)
                return@addListener
            }
            // If the future failed or was cancelled, controller stays null and update() keeps the
            // bar hidden.
            val c = runCatching { f.get() }.getOrNull() ?: return@addListener
            controller = c
            c.addListener(listener)
            b.miniVideo.player = c
            update()
        }, ContextCompat.getMainExecutor(activity))

        b.root.setOnClickListener { openFull() }
        b.miniPlayPause.setOnClickListener {
            controller?.let { if (it.isPlaying) it.pause() else it.play() }
        }
        // 닫기: 미니만 접는 게 아니라 재생 자체를 내린다.
        b.miniClose.setOnClickListener {
            // Stopping and clearing leaves zero items in the idle state, so the update() below
            // hides the bar.
            controller?.run { stop(); clearMediaItems() }
            NowPlaying.clear()
            update()
        }
    }

    /** 컨트롤러를 반납한다 (세션 자체는 종료하지 않는다). */
    fun release() {
        controller?.removeListener(listener)
        controller = null
        // Because future becomes null, a callback still pending sees a mismatch and releases its
        // own controller.
        future?.let { MediaController.releaseFuture(it) }
        future = null
        b.miniVideo.player = null
    }

    private fun update() {
        val c = controller
        val nowPlaying = NowPlaying.item
        // 재생 항목이 있고 idle/ended(중지·종료) 상태가 아닐 때만 보인다.
        val show = c != null && nowPlaying != null && c.mediaItemCount > 0 &&
            c.playbackState != Player.STATE_IDLE && c.playbackState != Player.STATE_ENDED
        b.root.visibility = if (show) View.VISIBLE else View.GONE
        // This repeats the null checks from show so that c and nowPlaying smart-cast to non-null
        // below.
        if (!show || c == null || nowPlaying == null) return
        b.miniTitle.text = nowPlaying.title
        b.miniUploader.text = nowPlaying.uploader
        b.miniPlayPause.setImageResource(
            if (c.isPlaying) R.drawable.ic_pip_pause else R.drawable.ic_pip_play
        )
    }

    private fun openFull() {
        // With nothing playing, a tap on the bar does nothing.
        val v = NowPlaying.item ?: return
        activity.startActivity(Intent(activity, PlayerActivity::class.java).apply {
            putExtra("url", v.url)
            putExtra("title", v.title)
            putExtra("uploader", v.uploader)
            putExtra("meta", v.meta)
            putExtra("avatar", v.avatar)
            putExtra("thumb", v.thumb)
            putExtra("uploaderUrl", v.uploaderUrl)
            putExtra("localVideo", v.localVideo)
            putExtra("localAudio", v.localAudio)
            putExtra("musicMode", v.music)
            // 진행 중인 재생에 다시 붙도록 표시한다.
            putExtra("resumeAttach", true)
        })
    }
}
