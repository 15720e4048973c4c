/*
 * A CategoryFragment that supplies screen-scaled padding and spacing. When its view is created, it
 * records a tracking event and sends the getAllSpecial request, whose handler sets the host
 * activity's background image.
 */
package com.obvovo.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import com.lanbezo.ui.ScreenScaler
import com.obvovo.http.HttpApi
import com.obvovo.utils.EventTracker

class SpecialFragment() : CategoryFragment() {
    /**
     * Left and right padding are 80 and the top is 22, each scaled by ScreenScaler; the bottom is
     * 0.
     */
    override fun getPadding(): Rect =
            Rect(ScreenScaler.scale(80),ScreenScaler.scale(22),ScreenScaler.scale(80),0)
    override fun getItemHorizontalSpace(): Int = ScreenScaler.scale(38)
    override fun getVerticalSpace(): Int = ScreenScaler.scale(38)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventTracker.track(activity,EventTracker.specialEvent())

        // The request goes out after super.onViewCreated has set up the view.
        sendHttpRequest();
    }
    private fun sendHttpRequest() {
        HttpApi.getAllSpecial(SendHttpRequestHandler(this));
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
