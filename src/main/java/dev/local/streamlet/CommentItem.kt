/*
 * Immutable data for one comment row; a non-null repliesPage enables the replies tap, and isReply
 * selects the deeper indent.
 */
package dev.local.streamlet

import org.schabi.newpipe.extractor.Page

data class CommentItem(
    val author: String,
    val avatar: String,
    val text: String,
    val isHtml: Boolean,
    val likes: Int,
    val replies: Int,
    val date: String,
    val pinned: Boolean,
    val hearted: Boolean,
    val repliesPage: Page? = null,
    val isReply: Boolean = false
)
