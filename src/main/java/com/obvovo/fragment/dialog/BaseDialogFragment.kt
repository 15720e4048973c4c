/*
 * Serves as the base for dialogs whose content view is inflated from the layout id each subclass
 * supplies. Both show overloads catch and ignore any exception thrown by the framework's show.
 */
package com.obvovo.fragment.dialog

import android.app.DialogFragment
import android.app.FragmentManager
import android.app.FragmentTransaction
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseDialogFragment : DialogFragment() {

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        if (inflater == null) {
            // With no inflater, the framework's default view is used instead of the layout.
            return super.onCreateView(inflater, container, savedInstanceState)
        }
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
        }

    }

    override fun show(transaction: FragmentTransaction?, tag: String?): Int {
        // Stays -1 when show throws, instead of returning the framework's result.
        var result = -1
        try {
            result = super.show(transaction, tag)
        } catch (e: Exception) {
        }

        return result
    }
}
