/*
 * Declares a full-screen dialog that only inflates the loading layout.
 */
package com.obvovo.fragment.dialog

import com.obvovo.R

class LoadingDialog : FullScreenDialogFragment() {
    override fun getLayoutId(): Int {
        return R.layout.loading_layout
    }
}
