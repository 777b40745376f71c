/*
 * Holds one note record with soft-delete, pin and lock state; a note counts as locked whenever
 * lockedHash is non-null.
 */
package com.elrino.quickcapture

data class Note(
    val id: Long = 0,
    val content: String,
    val tag: String = "随手",
    val createdAt: Long = System.currentTimeMillis(),
    val lockedHash: String? = null,
    val isDeleted: Boolean = false,
    val deletedAt: Long = 0,
    val isPinned: Boolean = false
) { val isLocked: Boolean get() = lockedHash != null }
