/*
 * Gives every subclass the same untitled full-screen dialog style, and leaves the layout and views
 * to BaseDialogFragment and the subclass.
 */
package com.obvovo.fragment.dialog

import android.app.DialogFragment
import android.os.Bundle

/**
 * 全屏对话框基类: no title, covering the whole screen; the layout draws its own background over
 * the translucent window.
 */
abstract class FullScreenDialogFragment : BaseDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run in onCreate, before the dialog is built, or it has no effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        // A dialog the framework rebuilds (after a configuration change or a restored process) has
        // lost the texts and listeners its caller set in plain fields, and the caller holds the old
        // one: it closes.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
        }
    }
}
