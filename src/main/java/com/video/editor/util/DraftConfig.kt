/*
 * Process-wide mutable state that Java reads as plain static fields through @JvmField, with no
 * getters. Nothing here resets the fields, so each value stays until a caller overwrites it.
 */
package com.video.editor.util

/**
 * How the editor was opened: from a saved draft or not, and the aspect ratio the draft was saved with.
 */
object DraftConfig {
    @JvmField
    var isFromDraft = false

    /** Panels wait a little longer before restoring a draft's state when this is set. */
    @JvmField
    var needLongDelay = false

    /**
     * Stays 0 until a draft's ratio is set.
     */
    @JvmField
    var draftRatio = 0f

    /** How many stickers, texts, GIFs and mosaics the draft holds: panels restore them when there are any. */
    @JvmField
    var stickerCount = 0

    @JvmField
    var textCount = 0

    @JvmField
    var gifCount = 0

    @JvmField
    var mosaicCount = 0
}
