package com.gs.account

import android.text.InputFilter

/**
 * Input filters of the account fields.
 */
object InputFilters {
    /** Drops Chinese (CJK U+4E00–U+9FFF) characters from what is typed or pasted. */
    fun noChineseFilter(): InputFilter = InputFilter { source, start, end, _, _, _ ->
        val kept = StringBuilder()
        for (i in start until end) {
            val c = source[i]
            if (c !in '\u4e00'..'\u9fff') kept.append(c)
        }
        if (kept.length == end - start) null else kept
    }
}
