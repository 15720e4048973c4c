/*
 * Scales pixel sizes designed for a 720x1280 layout to the current display by one shared factor.
 * initScaleFactor must run before any other call, because scaleFactor starts at zero and every
 * scale, padding and margin helper multiplies by it, so earlier calls yield zero. The helpers
 * rewrite a view's padding and minimum size, or a params object's size and margins, in place.
 */
package com.lanbezo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Class for scaling the fundamental UI element of Android
 * based devices like sizes, paddings and margins of views.
 */
public final class ScreenScaler
{
	public static final int DESIGN_WIDTH = 720;
	public static final int DESIGN_HEIGHT = 1280;
	private static float scaleFactor;
	
	public static int scale(int value)
	{
		// The cast truncates toward zero, so with a factor of 1.5, scale(3) gives 4 rather than 5.
		return (int)(value * scaleFactor);
	}	
	
	public static float scale(float value)
	{
		return value * scaleFactor;
	}	
	
	
	private static void initScaleFactorByWidth(Context context) {
		 WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		    DisplayMetrics outMetrics = new DisplayMetrics();
		    windowManager.getDefaultDisplay().getMetrics(outMetrics);
		    int width = outMetrics.widthPixels;
		    // This variant scales against width only, so a 1080-pixel-wide screen gives 1080 / 720
		    // = 1.5.
		    scaleFactor = width / (float) DESIGN_WIDTH;
	}
	
	public static void initScaleFactor (Context context)
	{    		
	    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		int width = outMetrics.widthPixels;
		int height = outMetrics.heightPixels;
		// the longer screen side is scaled against 1280
		scaleFactor = (width > height ? width : height) / (float) DESIGN_HEIGHT;
	}
	
	/**
	 * padding的值, ImageView等padding
	 */
	@SuppressLint("NewApi")
	public static void scalePadding(View view)
	{
		
		//For TextView
		int newPaddingLeft   = (int) (view.getPaddingLeft() * scaleFactor);
		int newPaddingRight  = (int) (view.getPaddingRight() * scaleFactor);
		int newPaddingTop	= (int) (view.getPaddingTop() * scaleFactor);
		int newPaddingBottom = (int) (view.getPaddingBottom() * scaleFactor);
		view.setPadding(newPaddingLeft, newPaddingTop, newPaddingRight, newPaddingBottom);
		// 解决Button的宽高
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			int minimumHeight = view.getMinimumHeight();
			int minimumWidth = view.getMinimumWidth();
			view.setMinimumHeight((int)(minimumHeight * scaleFactor));
			view.setMinimumWidth((int)(minimumWidth * scaleFactor));
		}
	}
	
	private static boolean isNegative(int value)
	{
		return value < 0;
	}
 	
	private static void scaleLayoutParams(ViewGroup.LayoutParams params)
	{	  	    
		// The negative values are the MATCH_PARENT and WRAP_CONTENT markers, which must keep their
		// meaning, so only explicit pixel sizes are scaled.
		if (!isNegative(params.width))
			params.width  = (int)(params.width  * scaleFactor);
	    if (!isNegative(params.height))
	    	params.height = (int)(params.height * scaleFactor);
	}
	
	public static void scaleMarginLayoutParams(ViewGroup.MarginLayoutParams params)
	{
		scaleLayoutParams(params);
		
		// Margins are scaled without the sign check, so negative margins are multiplied as well.
		params.leftMargin	 = (int)(params.leftMargin   * scaleFactor);
		params.rightMargin	 = (int)(params.rightMargin  * scaleFactor);
		params.topMargin	= (int)(params.topMargin * scaleFactor);
		params.bottomMargin  = (int)(params.bottomMargin * scaleFactor);
	}
}
