package com.obvovo.view

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView

/**
 * 登录页的加载动画视图, 布局中使用
 */
class AutoLottieAnimationView(context: Context, attrs: AttributeSet?) : LottieAnimationView(context, attrs)
