package com.obvovo.fragment

import com.obvovo.activity.CategoryActivity

class FocusRequestRunnable(private val handler: DetailResponseHandler) : Runnable {

    override fun run() {
        val activity = handler.fragment.activity
        if (activity is CategoryActivity) {
            // The activity's flag asks once for the grid to take focus
            val shouldFocus = activity.focusGridOnLoad
            // Cleared before the focus call, so later loads leave focus alone until something sets
            // the flag again.
            activity.focusGridOnLoad = false
            if (shouldFocus) {
                handler.fragment.mVerticalGridView.requestFocus()
            }
        }
    }
}
