package com.video.editor.ext

import com.video.editor.cool.R
import com.video.editor.view.BottomDialogFragment

/** The art effects of the art panel; the first takes the effect off. */
fun artFxOptions(): List<BottomDialogFragment.Option> =
    listOf("None", "Sketch", "Comic", "Oil", "Mosaic", "Neon").mapIndexed { i, name ->
        BottomDialogFragment.Option(if (i == 0) R.drawable.ic_option_none else R.drawable.ic_option_art, name)
    }

/** The FX effects of the FX panel; the first takes the effect off. */
fun getFxOptionList(): List<BottomDialogFragment.Option> =
    listOf("None", "Shake", "Glitch", "Soul", "Shine", "Rainbow", "Mirror", "Split", "Blur", "Flash").mapIndexed { i, name ->
        BottomDialogFragment.Option(if (i == 0) R.drawable.ic_option_none else R.drawable.ic_option_fx, name)
    }
