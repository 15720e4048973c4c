/*
 * Stores the texts and listeners given by the setters, then applies them once in onViewCreated.
 * The setters must therefore be called before the dialog is shown; later calls do not change the
 * visible views. Texts that are never set show as empty.
 */
package com.obvovo.fragment.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.obvovo.R

/**
 * The player's error dialog: a hint with the error code, a replay button and a back button. Like
 * NetErrorDialog, the settings are kept until the view is created, and either button runs its listener and
 * then closes the dialog.
 */
class PlayErrorDialog : FullScreenDialogFragment() {
    private var mHintText = ""
    private var mReplayText = ""
    private var mBackText = ""
    private var mReplayListener: View.OnClickListener? = null
    private var mBackListener: View.OnClickListener? = null

    fun setHintText(s: String) {
        mHintText = s
    }

    fun setReplayText(s: String) {
        mReplayText = s
    }

    fun setBackText(s: String) {
        mBackText = s
    }

    fun setReplayListener(listener: View.OnClickListener) {
        mReplayListener = listener
    }

    fun setBackListener(listener: View.OnClickListener) {
        mBackListener = listener
    }

    override fun getLayoutId(): Int = R.layout.fragment_play_error_dialog

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The hint text replaces the layout's text, even when it is empty.
        view!!.findViewById<TextView>(R.id.hint).text = mHintText
        setButton(view.findViewById(R.id.replay_btn), mReplayText, mReplayListener)
        setButton(view.findViewById(R.id.back_btn), mBackText, mBackListener)
    }

    private fun setButton(button: TextView, text: String, listener: View.OnClickListener?) {
        button.text = text
        // A button without a listener still closes the dialog.
        button.setOnClickListener {
            listener?.onClick(it)
            // dismissAllowingStateLoss does not throw if the host has already saved its state.
            dismissAllowingStateLoss()
        }
    }
}
